/*
 * Builds map marker models from the points array of a response and stamps every marker with the
 * type the caller passes in. getInstance returns one lazily created shared instance. parsePoints
 * returns an empty list, not null, when points is missing. The private parseItems maps an items
 * array onto ZntServerItemModel fields and accepts two different key sets for the same fields.
 */
package com.dorravex.OAConnect.Manager.parser2;

import com.dorravex.OAConnect.Model.server.ZntServerItemModel;
import com.dorravex.OAConnect.Model.server.function.ZntServerFunctionMapPoint;
import com.dorravex.OAConnect.Util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 地图点解析
 */
public class MapPointParser {
    private static MapPointParser instance;

    public static MapPointParser getInstance() {
        if (instance == null)
            instance = new MapPointParser();
        return instance;
    }

    /**
     * 解析获取点通用
     */
    public List<ZntServerFunctionMapPoint> parsePoints(JsonObject domains, String typeEnum) {
        List<ZntServerFunctionMapPoint> zntServerModelList = new ArrayList<>();

        // Without a points key the result is empty; with one, every element must be a JSON object
        // or the cast throws ClassCastException.
        if (domains.has("points")) {
            JsonArray dataObjList = domains.getAsJsonArray("points");
            for (int i = 0; i < dataObjList.size(); i++) {
                ZntServerFunctionMapPoint model = new ZntServerFunctionMapPoint();
                JsonObject markerObj = (JsonObject) dataObjList.get(i);
                if (markerObj.has("id"))
                    model.setId(markerObj.get("id").getAsString());
                if (markerObj.has("sid"))
                    model.setSid(markerObj.get("sid").getAsString());
                // origin is tested by passing the raw element to StringUtil.isValid instead of
                // using has; that element is null when the key is missing.
                if (StringUtil.isValid(markerObj.get("origin")))
                    model.setOrigin(markerObj.get("origin").getAsString());
                // The type comes from the caller, not from the JSON, so all markers from one call
                // share it.
                model.setType(typeEnum);
                // Coordinates are kept as strings; a JSON number such as 30.25 is returned as its
                // text "30.25".
                if (markerObj.has("lng"))
                    model.setLng(markerObj.get("lng").getAsString());
                if (markerObj.has("lat"))
                    model.setLat(markerObj.get("lat").getAsString());
                if (markerObj.has("tips"))
                    model.setTips(markerObj.get("tips").getAsString());
                if (markerObj.has("icon"))
                    model.setIcon(markerObj.get("icon").getAsString());

                if (markerObj.has("clickType"))
                    model.setClickType(markerObj.get("clickType").getAsInt());
                if (markerObj.has("head"))
                    model.setHead(markerObj.get("head").getAsString());
                if (markerObj.has("url"))
                    model.setUrl(markerObj.get("url").getAsString());

                zntServerModelList.add(model);
            }
        }
        return zntServerModelList;
    }

    private List<ZntServerItemModel> parseItems(JsonObject markerObj) {
        List<ZntServerItemModel> Items = new ArrayList<>();

        if (markerObj.has("items")) {
            JsonArray dataObjList = markerObj.getAsJsonArray("items");
            for (int i = 0; i < dataObjList.size(); i++) {
                JsonObject itemObj = (JsonObject) dataObjList.get(i);
                ZntServerItemModel model = new ZntServerItemModel();
                // Two key sets fill the same three fields. price, priceUnit and title are read
                // first, then data, unit and tips, so the second set wins when both are present:
                // price "5" with data "8" leaves price as "8".
                if (itemObj.has("price"))
                    model.price = itemObj.get("price").getAsString();
                if (itemObj.has("priceUnit"))
                    model.priceUnit = itemObj.get("priceUnit").getAsString();
                if (itemObj.has("title"))
                    model.Type = itemObj.get("title").getAsString();


                if (itemObj.has("data"))
                    model.price = itemObj.get("data").getAsString();
                if (itemObj.has("unit"))
                    model.priceUnit = itemObj.get("unit").getAsString();
                if (itemObj.has("tips"))
                    model.Type = itemObj.get("tips").getAsString();
                // The color value is stored in the model's id field.
                if (itemObj.has("color"))
                    model.id = itemObj.get("color").getAsString();

                Items.add(model);
            }
        }


        return Items;
    }


}
