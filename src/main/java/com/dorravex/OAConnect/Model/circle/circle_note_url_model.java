/*
 * Plain holder for a summary and three share fields (summary, site, icon), each a String with a
 * getter and setter and no default, so unset fields read as null.
 */
package com.dorravex.OAConnect.Model.circle;

public class circle_note_url_model {
    private String summary;
    private String shareSummary;
    private String shareSite;
    private String shareIcon;

    public String getSummary() { return summary; }
    public String getShareSummary() { return shareSummary; }
    public String getShareSite() { return shareSite; }
    public String getShareIcon() { return shareIcon; }

    public void setSummary(String summary) { this.summary = summary; }
    public void setShareSummary(String shareSummary) { this.shareSummary = shareSummary; }
    public void setShareSite(String shareSite) { this.shareSite = shareSite; }
    public void setShareIcon(String shareIcon) { this.shareIcon = shareIcon; }
}
