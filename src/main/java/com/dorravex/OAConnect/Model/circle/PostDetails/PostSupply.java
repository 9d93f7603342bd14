/*
 * Reads a supply post from JSON: getPostJsonObject passes the string and its postImage list to
 * PostJson.detail, then copies productName and unitPrice, which become empty text when absent, and
 * returns this.
 */
package com.dorravex.OAConnect.Model.circle.PostDetails;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class PostSupply {
    private String productName;
    private String unitPrice;
    private List<String> postImage = new ArrayList<String>();

    public String getProductName() { return productName; }
    public String getUnitPrice() { return unitPrice; }
    public List<String> getPostImage() { return postImage; }

    public PostSupply getPostJsonObject(String json) {
        JSONObject detail = PostJson.detail(json, postImage);
        productName = detail.optString("productName");
        unitPrice = detail.optString("unitPrice");
        return this;
    }
}
