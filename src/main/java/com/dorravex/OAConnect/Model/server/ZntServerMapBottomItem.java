/*
 * Mutable row inside the map panel: title, summary, value, link, and its own list of label items,
 * which may be null.
 */
package com.dorravex.OAConnect.Model.server;

import java.util.List;

public class ZntServerMapBottomItem {
    private String title;
    private String summary;
    private String value;
    private String url;
    private List<ZntServerMapBottomLabelListItem> label_item;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public List<ZntServerMapBottomLabelListItem> getLabel_item() { return label_item; }
    public void setLabel_item(List<ZntServerMapBottomLabelListItem> label_item) { this.label_item = label_item; }
}
