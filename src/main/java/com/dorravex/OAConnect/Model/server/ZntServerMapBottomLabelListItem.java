/*
 * Mutable label with a type, text and color, all held as strings with no format checks.
 */
package com.dorravex.OAConnect.Model.server;

public class ZntServerMapBottomLabelListItem {
    private String type;
    private String text;
    private String color;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
}
