package com.dorravex.OAConnect.Model.circle.PostDetails;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class PostSupply {
    private String productName;
    private String total;
    private String unitPrice;
    private String phone;
    private List<String> postImage = new ArrayList<String>();

    public String getProductName() { return productName; }
    public String getUnitPrice() { return unitPrice; }
    public List<String> getPostImage() { return postImage; }

    public PostSupply getPostJsonObject(String json) {
        JSONObject post = PostJson.post(json);
        JSONObject detail = PostJson.detail(post);
        productName = detail.optString("productName");
        total = detail.optString("total");
        unitPrice = detail.optString("unitPrice");
        phone = detail.optString("phone");
        PostJson.images(post, postImage);
        return this;
    }
}
