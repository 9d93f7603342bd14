/*
 * Fills text type, title, content, the share fields and the image list from one post JSON string,
 * reading everything from the detail object that PostJson.detail returns.
 */
package com.dorravex.OAConnect.Model.circle.PostDetails;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class PostNormal {
    private int textType;
    private String title;
    private String content;
    private String shareIcon;
    private String shareSummary;
    private String shareUrl;
    private List<String> postImage = new ArrayList<String>();

    public int getTextType() { return textType; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getShareIcon() { return shareIcon; }
    public String getShareSummary() { return shareSummary; }
    public String getShareUrl() { return shareUrl; }
    public List<String> getPostImage() { return postImage; }

    public PostNormal getPostJsonObject(String json) {
        // Images are appended to postImage, which is never cleared here, so parsing twice into the
        // same instance lists each image twice.
        JSONObject detail = PostJson.detail(json, postImage);
        // optInt gives 0 when textType is absent or not a number.
        textType = detail.optInt("textType");
        title = detail.optString("title");
        // content falls back to summary only when the content key is absent, and becomes "" if
        // both are absent.
        content = detail.optString("content", detail.optString("summary"));
        shareIcon = detail.optString("shareIcon");
        shareSummary = detail.optString("shareSummary");
        shareUrl = detail.optString("shareUrl");
        return this;
    }
}
