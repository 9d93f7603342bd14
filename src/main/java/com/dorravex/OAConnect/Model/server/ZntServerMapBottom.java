/*
 * Mutable model for a panel tied to a map position. It holds a head image, a title and its link, a
 * summary, "more" text and link, a self flag, two label parts, a list of items and a LatLng
 * position. The first label part is a list of ZntServerMapBottomLabelListItem, while the third is
 * a single ZntServerMapBottomLabelThird. Items are ZntServerMapBottomItem, which reuse the same
 * label-item type. Every setter stores its argument as given, so lists and the position can be
 * null or shared with the caller.
 */
package com.dorravex.OAConnect.Model.server;

import com.amap.api.maps.model.LatLng;
import java.util.List;

public class ZntServerMapBottom {
    private String headImage;
    private String title;
    private String title_url;
    private String summary;
    private String more_text;
    private String more_url;
    /**
     * Read through isSelf rather than a get-prefixed getter.
     */
    private boolean self;
    private List<ZntServerMapBottomLabelListItem> label_first;
    private ZntServerMapBottomLabelThird label_third;
    private List<ZntServerMapBottomItem> items;
    /**
     * Holds a LatLng object rather than coordinate strings, unlike the other location holders in
     * this package.
     */
    private LatLng position;

    public String getHeadImage() { return headImage; }
    public void setHeadImage(String headImage) { this.headImage = headImage; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getTitle_url() { return title_url; }
    public void setTitle_url(String title_url) { this.title_url = title_url; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getMore_text() { return more_text; }
    public void setMore_text(String more_text) { this.more_text = more_text; }
    public String getMore_url() { return more_url; }
    public void setMore_url(String more_url) { this.more_url = more_url; }
    public void setSelf(boolean self) { this.self = self; }
    public boolean isSelf() { return self; }
    public List<ZntServerMapBottomLabelListItem> getLabel_first() { return label_first; }
    public void setLabel_first(List<ZntServerMapBottomLabelListItem> label_first) { this.label_first = label_first; }
    public ZntServerMapBottomLabelThird getLabel_third() { return label_third; }
    public void setLabel_third(ZntServerMapBottomLabelThird label_third) { this.label_third = label_third; }
    public List<ZntServerMapBottomItem> getItems() { return items; }
    public void setItems(List<ZntServerMapBottomItem> items) { this.items = items; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
}
