/*
 * Reads a disease post from JSON: getPostJsonObject hands the string and its postImage list to
 * PostJson.detail, copies keys from the returned object into the fields, and returns this.
 */
package com.dorravex.OAConnect.Model.circle.PostDetails;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class PostPigDisease {
    public String summary;
    private String sickPhaseTitle;
    private String content;
    private List<String> postImage = new ArrayList<String>();

    public String getSickPhaseTitle() { return sickPhaseTitle; }
    public String getContent() { return content; }
    public List<String> getPostImage() { return postImage; }

    public PostPigDisease getPostJsonObject(String json) {
        JSONObject detail = PostJson.detail(json, postImage);
        sickPhaseTitle = detail.optString("sickPhaseTitle");
        content = detail.optString("content");
        // Must come after the content line, because a missing summary key takes the parsed content
        // as its value.
        summary = detail.optString("summary", content);
        return this;
    }
}
