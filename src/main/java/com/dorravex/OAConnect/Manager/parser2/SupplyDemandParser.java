/*
 * Parses two response lists. Supply and demand posts come from data into SupplyDemandModel, and
 * shops come from shopList into ZntServerListItem, the same type ServiceListParser fills.
 * getInstance returns one lazily created shared instance that keeps no parsing state.
 */
package com.dorravex.OAConnect.Manager.parser2;

import com.dorravex.OAConnect.Model.server.SupplyDemandModel;
import com.dorravex.OAConnect.Model.server.ZntServerListItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 供求设置信息接收
 */
public class SupplyDemandParser {

    //***********************************************接收数据处理******************************************************
    static SupplyDemandParser instance;

    public static SupplyDemandParser getInstance() {
        if (instance == null)
            instance = new SupplyDemandParser();
        return instance;
    }

    /**
     * 供求信息接收
     */
    public List<SupplyDemandModel> parseSupplyDemands(JsonObject domains, int type) {
        List<SupplyDemandModel> zntServerModelList = new ArrayList<>();
        // data is required: getAsJsonArray returns null when the key is absent, and the size call
        // then throws NullPointerException, whereas parseShopList returns an empty list in that
        // case.
        JsonArray dataObjList = domains.getAsJsonArray("data");
        for (int i = 0; i < dataObjList.size(); i++) {
            SupplyDemandModel model = new SupplyDemandModel();
            JsonObject markerObj = (JsonObject) dataObjList.get(i);

            // The type comes from the caller and is copied onto every entry from this call.
            model.type = type;
            // Only status_text and isSelf are optional; every other key must be present in each
            // entry, or get returns null and the parse throws.
            model.area = markerObj.get("area").getAsString();
            model.available = markerObj.get("available").getAsBoolean();
            model.content = markerObj.get("content").getAsString();
            model.datetime = markerObj.get("datetime").getAsString();
            model.id = markerObj.get("id").getAsString();
            model.image = markerObj.get("image").getAsString();
            if (markerObj.has("status_text")) {
                model.status_text = markerObj.get("status_text").getAsString();
            }
            model.title = markerObj.get("title").getAsString();
            model.total = markerObj.get("total").getAsString();
            model.unitPrice = markerObj.get("unitPrice").getAsString();
            model.url = markerObj.get("url").getAsString();
            if (markerObj.has("isSelf")) {
                model.isSelf = markerObj.get("isSelf").getAsBoolean();
            }

            zntServerModelList.add(model);
        }

        return zntServerModelList;
    }


    /**
     * 获取所有店铺数据
     */
    public List<ZntServerListItem> parseShopList(JsonObject domains) {
        List<ZntServerListItem> zntServerModelList = new ArrayList<>();

        if (domains.has("shopList")) {
            JsonArray dataObjList = domains.getAsJsonArray("shopList");
            for (int i = 0; i < dataObjList.size(); i++) {
                ZntServerListItem model = new ZntServerListItem();
                JsonObject markerObj = (JsonObject) dataObjList.get(i);

                // Shop keys are mapped onto the service item fields: businessName goes into desc,
                // shopIcon into headIcon, shopId into sid and shopName into nickName.
                model.desc = markerObj.get("businessName").getAsString();
                // area and shopId go through getAsInt and back to text, so "12" and 12 both end up
                // as "12".
                model.area = markerObj.get("area").getAsInt() + "";
                model.headIcon = markerObj.get("shopIcon").getAsString();
                model.sid = markerObj.get("shopId").getAsInt() + "";
                model.nickName = markerObj.get("shopName").getAsString();
                model.datetime = markerObj.get("datetime").getAsString();
                model.archiveId = markerObj.get("archiveId").getAsString();
                model.score = markerObj.get("score").getAsFloat();
                // distance is the only optional shop key; when it is absent the model keeps its
                // default.
                if (markerObj.has("distance")){
                    model.distance = markerObj.get("distance").getAsString();
                }

                zntServerModelList.add(model);
            }
        }

        return zntServerModelList;
    }

}
