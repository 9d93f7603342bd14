/*
 * Holder for one pop-up menu entry: four strings and an int icon, set by the constructor but
 * public and writable.
 */
package com.dorravex.OAConnect.Model;

public class AbstractPopMenuModel {
    public String type;
    public String command;
    public String value;
    public String title;
    public int icon;

    public AbstractPopMenuModel(String type, String command, String value, String title, int icon) {
        this.type = type;
        this.command = command;
        this.value = value;
        this.title = title;
        this.icon = icon;
    }
}
