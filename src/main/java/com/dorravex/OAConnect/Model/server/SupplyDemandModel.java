/*
 * Public-field holder for a supply or demand entry. Prices, totals and dates are kept as strings;
 * it also holds availability and ownership flags.
 */
package com.dorravex.OAConnect.Model.server;

public class SupplyDemandModel {
    public int type;
    public String id;
    public String title;
    public String content;
    public String image;
    public String area;
    public String datetime;
    public String total;
    public String unitPrice;
    public String url;
    public String status_text;
    public boolean available;
    public boolean isSelf;
}
