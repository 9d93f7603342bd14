/*
 * Fills title, content, summary and the image list from one post JSON string through
 * PostJson.detail, and returns this.
 */
package com.dorravex.OAConnect.Model.circle.PostDetails;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class PostInquiry {
    public String summary;
    private String title;
    private String content;
    private List<String> postImage = new ArrayList<String>();

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public List<String> getPostImage() { return postImage; }

    public PostInquiry getPostJsonObject(String json) {
        JSONObject detail = PostJson.detail(json, postImage);
        title = detail.optString("title");
        content = detail.optString("content");
        // summary falls back to the already-read content when its key is absent. Example: detail
        // {"content":"x"} gives summary "x".
        summary = detail.optString("summary", content);
        return this;
    }
}
