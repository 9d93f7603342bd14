package com.dorravex.OAConnect.Model.circle.PostDetails;

import org.json.JSONObject;

public class PostBuy {
    private String productName;
    private String total;
    private String phone;

    public String getProductName() { return productName; }
    public String getTotal() { return total; }

    public PostBuy getPostJsonObject(String json) {
        JSONObject post = PostJson.post(json);
        JSONObject detail = PostJson.detail(post);
        productName = detail.optString("productName");
        total = detail.optString("total");
        phone = detail.optString("phone");
        return this;
    }
}
