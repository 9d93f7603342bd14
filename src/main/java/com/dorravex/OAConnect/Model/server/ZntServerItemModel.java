/*
 * Public-field holder with a type, id, price and price unit, all strings.
 */
package com.dorravex.OAConnect.Model.server;

public class ZntServerItemModel {
    public String Type;
    public String id;
    public String price;
    public String priceUnit;
}
