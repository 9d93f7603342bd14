/*
 * Converts the service array of a response into ZntServerListItem entries and returns an empty
 * list when the key is absent; getInstance hands out one lazily created shared instance.
 */
package com.dorravex.OAConnect.Manager.parser2;

import com.dorravex.OAConnect.Model.server.ZntServerListItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 接收地图服务数据
 */
public class ServiceListParser {

    //***********************************************接收数据处理******************************************************
    static ServiceListParser instance;

    public static ServiceListParser getInstance() {
        if (instance == null)
            instance = new ServiceListParser();
        return instance;
    }

    public List<ZntServerListItem> parseServices(JsonObject domains) {
        List<ZntServerListItem> zntServerModelList = new ArrayList<>();

        if (domains.has("service")) {
            JsonArray dataObjList = domains.getAsJsonArray("service");
            for (int i = 0; i < dataObjList.size(); i++) {
                ZntServerListItem model = new ZntServerListItem();
                JsonObject markerObj = (JsonObject) dataObjList.get(i);

                // All eight keys are read without has checks, so each entry must contain every one
                // of them; a missing key makes get return null, and the whole parse then fails
                // with NullPointerException.
                model.datetime = markerObj.get("datetime").getAsString();
                model.desc = markerObj.get("desc").getAsString();
                model.nickName = markerObj.get("nickName").getAsString();
                // sid and area are read as ints and turned back into text, so 7 and "7" both
                // become "7", and 7.9 becomes "7".
                model.sid = markerObj.get("sid").getAsInt() + "";
                model.archiveId = markerObj.get("archiveId").getAsString();
                model.area = markerObj.get("area").getAsInt() + "";
                model.headIcon = markerObj.get("headIcon").getAsString();
                model.score = markerObj.get("score").getAsFloat();

                zntServerModelList.add(model);
            }
        }

        return zntServerModelList;
    }


}
