/*
 * Fills two strings from the post's detail object through PostJson.detail without collecting
 * images. An absent key yields "", and malformed input yields an empty detail, so both fields
 * become "".
 */
package com.dorravex.OAConnect.Model.circle.PostDetails;

import org.json.JSONObject;

public class PostJob {
    private String expectPositionName;
    private String work_year;

    public String getExpectPositionName() { return expectPositionName; }
    public String getWork_year() { return work_year; }

    public PostJob getPostJsonObject(String json) {
        JSONObject detail = PostJson.detail(json, null);
        expectPositionName = detail.optString("expectPositionName");
        work_year = detail.optString("work_year");
        return this;
    }
}
