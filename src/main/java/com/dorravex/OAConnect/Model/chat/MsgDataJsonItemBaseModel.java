/*
 * Three public String fields shared by the item subclasses, with no methods.
 */
package com.dorravex.OAConnect.Model.chat;

public class MsgDataJsonItemBaseModel {
    public String title;
    public String content;
    public String url;
}
