/*
 * reportEvent packs an event id, a request, its response and a timestamp into a string map and
 * posts it as a "111111" request through RequestHelper. reportUmengEvent sends a Umeng event whose
 * value is prefixed with the user's two label levels, loaded through UserLabelManager. The two
 * methods are independent and share no state.
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;

import com.dorravex.OAConnect.Model.label.LabelModel;
import com.dorravex.OAConnect.Model.label.UserLabelModel;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.net.NetworkCallBack;
import com.dorravex.OAConnect.net.RequestHelper;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StatisticsUtil {
    public static final String EVENT_1000 ="1000";
    public static final String EVENT_1001 ="1001";
    public static final String EVENT_1002 ="1002";

    public static void reportEvent(Context mContext, String eventId, JsonObject requestJson, String response) {
        // Requests with no "r" field are skipped. So are requests whose "r" equals "111111", the
        // same code passed to ResponseParser.buildRequest below.
        if (requestJson.has("r") && !"111111".equals(requestJson.get("r").getAsString())) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("os", "android");
            map.put("eventId", eventId);
            if (requestJson != null) {
                map.put("request", requestJson.toString());
            } else {
                map.put("request", "requestJson is null");
            }

            // A null response is recorded as the literal text "response is null", so the report
            // always has the field.
            if (response != null) {
                map.put("response", response);
            } else {
                map.put("response", "response is null");
            }

            map.put("datetime", DateUtil.formatDate(new Date()));

            JsonObject obj = new JsonObject();
            // The whole map travels as one string in HashMap.toString form, for example
            // "{os=android, eventId=1000, ...}", with no fixed key order.
            obj.addProperty("param", map.toString());

            // The callback is empty, so the outcome of the report, including any failure, is
            // ignored.
            RequestHelper requestHelper = new RequestHelper(mContext, new NetworkCallBack() {
                @Override
                public void networkCallBack(ResponseWrapper message) {
                }
            });
            requestHelper.sendRequest(0, "", ResponseParser.buildRequest("111111", 1, obj, null));
        }
    }

    public static void reportUmengEvent(Context mContext, String key, String content) {
        UserLabelModel userLabel = UserLabelManager.loadUserLabel();
        // Nothing is sent when no user label is stored.
        if (userLabel != null) {
            LabelModel labelModel1 = userLabel.getLevel1_model();
            LabelModel labelModel2 = userLabel.getLevel2_model();
            StringBuffer sbf = new StringBuffer();
            if (labelModel1 != null) {
                sbf.append(labelModel1.getLabel());
            }
            if (labelModel2 != null) {
                sbf.append("_").append(labelModel2.getLabel());
            }
            // The value takes the form level1_level2_content. Labels "A" and "B" with content
            // "open" give "A_B_open". With no level 1 it becomes "_B_open", and with neither level
            // it is "_open".
            sbf.append("_").append(content);

            AppLog.info("umengEvent-------" + key + "-----parameter:" + sbf.toString());

            CommonUtils.umengEventWithParam(mContext, key, sbf.toString());
        }
    }
}
