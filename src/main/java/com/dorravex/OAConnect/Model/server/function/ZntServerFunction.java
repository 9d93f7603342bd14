/*
 * Serializable model of a titled group of function items, with a public flag and a numeric view
 * type; it offers getters only, no setters.
 */
package com.dorravex.OAConnect.Model.server.function;

import java.io.Serializable;
import java.util.List;

public class ZntServerFunction implements Serializable {
    private String title;
    private boolean isPublic;
    private int viewType;
    private List<ZntServerFunction_Item> data;

    public String getTitle() { return title; }
    public boolean isPublic() { return isPublic; }
    public int getViewType() { return viewType; }
    public List<ZntServerFunction_Item> getData() { return data; }
}
