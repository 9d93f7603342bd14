/*
 * Reads a job post from JSON: getPostJsonObject passes the string to PostJson.detail with a null
 * list, copies jobName and salaryRange (empty text when a key is missing), and returns this.
 */
package com.dorravex.OAConnect.Model.circle.PostDetails;

import org.json.JSONObject;

public class PostRecruit {
    private String jobName;
    private String salaryRange;

    public String getJobName() { return jobName; }
    public String getSalaryRange() { return salaryRange; }

    public PostRecruit getPostJsonObject(String json) {
        JSONObject detail = PostJson.detail(json, null);
        jobName = detail.optString("jobName");
        salaryRange = detail.optString("salaryRange");
        return this;
    }
}
