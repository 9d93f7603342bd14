/*
 * Fills two strings from the post's detail object through PostJson.detail, passing null so no
 * images are collected. Missing keys become "", and the method returns this for chaining.
 */
package com.dorravex.OAConnect.Model.circle.PostDetails;

import org.json.JSONObject;

public class PostBuy {
    private String productName;
    private String total;

    public String getProductName() { return productName; }
    public String getTotal() { return total; }

    public PostBuy getPostJsonObject(String json) {
        JSONObject detail = PostJson.detail(json, null);
        productName = detail.optString("productName");
        total = detail.optString("total");
        return this;
    }
}
