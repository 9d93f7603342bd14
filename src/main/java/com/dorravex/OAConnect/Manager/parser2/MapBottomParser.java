/*
 * Turns the JSON object for the bottom map panel into a ZntServerMapBottom model, copying each
 * optional key only when it is present. parseMapBottom is the entry point. It hands the
 * label_first array and each item's label_item array to parseLabelFirst, and the items array to
 * parseItems. It builds the label_third object inline. One shared instance, created lazily by
 * getInstance, serves all callers; it holds no parsing state, so calls do not affect one another.
 */
package com.dorravex.OAConnect.Manager.parser2;

import com.dorravex.OAConnect.Model.server.ZntServerMapBottom;
import com.dorravex.OAConnect.Model.server.ZntServerMapBottomItem;
import com.dorravex.OAConnect.Model.server.ZntServerMapBottomLabelListItem;
import com.dorravex.OAConnect.Model.server.ZntServerMapBottomLabelThird;
import com.dorravex.OAConnect.Util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MapBottomParser {

    //***********************************************接收数据处理******************************************************
    static MapBottomParser instance;

    public static MapBottomParser getInstance() {
        if (instance == null)
            instance = new MapBottomParser();
        return instance;
    }

    /**
     * 解析mapBottom 底部地图数据
     */
    public ZntServerMapBottom parseMapBottom(JsonObject domains) {
        // Stays null when the input fails StringUtil.isValid, so callers get null rather than an
        // empty model and must check for it.
        ZntServerMapBottom model = null;
        if (StringUtil.isValid(domains)) {
            model = new ZntServerMapBottom();

            // A key is copied only when present, so an absent key leaves the model's default in
            // place; a key that is present with a JSON null value still reaches getAsString, which
            // Gson rejects with an exception.
            if (domains.has("image"))
                model.setHeadImage(domains.get("image").getAsString());
            // title and title_url must also pass StringUtil.isValid on the element itself, while
            // the other keys need only be present.
            if (domains.has("title") && StringUtil.isValid(domains.get("title")))
                model.setTitle(domains.get("title").getAsString());
            if (domains.has("summary"))
                model.setSummary(domains.get("summary").getAsString());
            if (domains.has("title_url") && StringUtil.isValid(domains.get("title_url")))
                model.setTitle_url(domains.get("title_url").getAsString());
            if (domains.has("more_text"))
                model.setMore_text(domains.get("more_text").getAsString());
            if (domains.has("more_url"))
                model.setMore_url(domains.get("more_url").getAsString());
            if (domains.has("label_first")) { // 一级列表
                // getAsJsonArray casts the value, so label_first must be an array; any other JSON
                // type raises a ClassCastException.
                model.setLabel_first(parseLabelFirst(domains.getAsJsonArray("label_first")));
            }

            if (domains.has("label_third")) { // 转三级列表
                // label_third must be an object, and its three fields are optional; navigation
                // also accepts the string "true", which Gson parses as a boolean.
                JsonObject third_json = domains.getAsJsonObject("label_third");
                ZntServerMapBottomLabelThird label_third = new ZntServerMapBottomLabelThird();
                if (third_json.has("text"))
                    label_third.setText(third_json.get("text").getAsString());
                if (third_json.has("imgUrl"))
                    label_third.setImgUrl(third_json.get("imgUrl").getAsString());
                if (third_json.has("navigation"))
                    label_third.setNavigation(third_json.get("navigation").getAsBoolean());

                model.setLabel_third(label_third); // 转三级列表
            }
            if (domains.has("items"))
                model.setItems(parseItems(domains.get("items").getAsJsonArray()));
            if (domains.has("isSelf"))
                model.setSelf(domains.get("isSelf").getAsBoolean());
        }
        return model;
    }

    /**
     * 解析items
     */
    private List<ZntServerMapBottomItem> parseItems(JsonArray items) {
        List<ZntServerMapBottomItem> listItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Each element must be a JSON object, or getAsJsonObject throws IllegalStateException
            // and the whole list is lost.
            JsonObject itemJsonObj = items.get(i).getAsJsonObject();
            ZntServerMapBottomItem itemModel = new ZntServerMapBottomItem();
            if (itemJsonObj.has("title"))
                itemModel.setTitle(itemJsonObj.get("title").getAsString());
            if (itemJsonObj.has("summary"))
                itemModel.setSummary(itemJsonObj.get("summary").getAsString());
            if (itemJsonObj.has("value"))
                itemModel.setValue(itemJsonObj.get("value").getAsString());
            if (itemJsonObj.has("url"))
                itemModel.setUrl(itemJsonObj.get("url").getAsString());

            // label_item has the same shape as label_first (type, text, color), so the same parser
            // builds both lists.
            if (itemJsonObj.has("label_item"))
                itemModel.setLabel_item(parseLabelFirst(itemJsonObj.getAsJsonArray("label_item")));


            listItems.add(itemModel);
        }
        return listItems;
    }

    /**
     * 解析label_first
     */
    private List<ZntServerMapBottomLabelListItem> parseLabelFirst(JsonArray label_first) {
        // The result keeps the array's order; an empty array yields an empty list, never null.
        List<ZntServerMapBottomLabelListItem> labelListItemList = new ArrayList<>();
        for (int i = 0; i < label_first.size(); i++) {
            JsonObject labelItemJsonObj = label_first.get(i).getAsJsonObject();
            ZntServerMapBottomLabelListItem labelListItem = new ZntServerMapBottomLabelListItem();
            // Values are taken as text, so a numeric value such as 255 comes back as the string
            // "255".
            if (labelItemJsonObj.has("type"))
                labelListItem.setType(labelItemJsonObj.get("type").getAsString()); // 类型
            if (labelItemJsonObj.has("text"))
                labelListItem.setText(labelItemJsonObj.get("text").getAsString()); // 文本
            if (labelItemJsonObj.has("color"))
                labelListItem.setColor(labelItemJsonObj.get("color").getAsString()); // 颜色

            labelListItemList.add(labelListItem);
        }
        return labelListItemList;
    }
}
