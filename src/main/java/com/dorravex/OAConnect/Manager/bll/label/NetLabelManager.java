/*
 * Persists a server-sent label tree as a single JSON string in preferences and rebuilds LabelModel
 * lists from it on every read. saveNetInfos overwrites the stored object, getNetInfos reparses its
 * "infos" array through LabelJsonCodec, and findLabelModel searches that fresh list. The write and
 * the read both hold LOCK, so neither can run while the other is in progress. syncCircles forwards
 * circle additions and deletions to the circle managers, and recordFuncClick reports a statistics
 * event.
 */
package com.dorravex.OAConnect.Manager.bll.label;

import android.content.Context;

import com.dorravex.OAConnect.Manager.bll.circle.CircleInfoManager;
import com.dorravex.OAConnect.Manager.bll.circle.CircleManager;
import com.dorravex.OAConnect.Manager.labeljson.LabelJsonCodec;
import com.dorravex.OAConnect.Model.label.LabelModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.PrefUtil;
import com.dorravex.OAConnect.Util.StatisticsUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class NetLabelManager {
    public NetLabelManager() {
    }

    /**
     * Zero-length array used only as a monitor; it is a different object from
     * UserLabelManager.LOCK, so holding one never blocks the other.
     */
    static byte[] LOCK = new byte[0];
    private static final String NET_LABEL_TAG_KEY = "net_label_tag";

    public static void saveLabelData(JsonObject domain) {
        saveNetInfos(domain);
    }

    public static void saveNetInfos(JsonObject domain) {
        synchronized (LOCK) {
            if(domain!=null){

                // The whole object is stored, including keys other than "infos"; a null argument
                // leaves the previously saved string untouched.
                PrefUtil.putString(NET_LABEL_TAG_KEY, domain.toString());

            }
        }
    }

    /**
     * find one model in list
     *
     * @param id
     * @return
     */
    public static LabelModel findLabelModel(String id, int level) {
        // Level 1 compares only top-level ids; any other level value searches only the direct
        // children of each top-level entry, so deeper nodes are never reached. For example, with
        // id "5" and level 2, entries A(children 3, 7) and B(children 5) return B's child 5.
        // Returns null when nothing matches or nothing is stored.
        LabelModel m = null;

        List<LabelModel> list = getNetInfos();

        for (LabelModel i : list) {
            // level 1 only
            if (level == 1) {
                if (i.getId().equals(id)) {
                    m = i;
                    break;
                }
            } else {
                // m is overwritten on each pass, so the loop must stop at the first non-null
                // result.
                m = findLabelInList(id, i.getChildren());

                if (m != null) {
                    break;
                }
            }
        }

        return m;
    }

    /**
     * Linear scan that returns the first entry with an equal id, or null when none matches.
     */
    private static LabelModel findLabelInList(String id, List<LabelModel> list) {
        for (LabelModel i : list) {
            if (i.getId().equals(id)) {
                return i;
            }
        }

        return null;
    }

    public static List<LabelModel> getNetInfos() {
        AppLog.debug("******************getNetInfos*******************");

        synchronized (LOCK) {
            List<LabelModel> labels = new ArrayList<LabelModel>();
            // The empty default means nothing has been saved yet, and the method then returns an
            // empty list.
            String s = PrefUtil.getString(NET_LABEL_TAG_KEY, "");

            if (StringUtil.isNotEmpty((Object) s)) {

                JsonParser parser = new JsonParser();
                // Parsing happens outside the try, so a stored string that is not a JSON object
                // throws to the caller; only errors inside the "infos" loop are caught.
                JsonObject obj = parser.parse(s).getAsJsonObject();


                if (obj.has("infos")) {
                    try {
                        JsonArray jsonArray = obj.getAsJsonArray("infos");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.size(); i++) {

                                JsonObject infoJson = jsonArray.get(i).getAsJsonObject();

                                LabelModel model = LabelJsonCodec.fromJsonObject(infoJson);
                                labels.add(model);
                            }
                        }
                    } catch (Exception e) {
                        // Entries decoded before the failing one stay in the returned list, and
                        // the remaining entries are dropped.
                        e.printStackTrace();
                    }
                }
            }

            return labels;
        }
    }

    /**
     * sync joined circle
     *
     * @param jsonDomains
     */
    public static void syncCircles(JsonObject jsonDomains) {
        // add first, then delete
        if (jsonDomains.has("addCircle")) {
            // Additions are applied before deletions and go to both CircleInfoManager and
            // CircleManager; deletions go only to CircleInfoManager.
            JsonArray jsonArrayAddCircleInfoList = jsonDomains.getAsJsonArray("addCircle");

            CircleInfoManager.getInstance().addCircleInfos(jsonArrayAddCircleInfoList);
            CircleManager.getInstance().addCircleInfos(jsonArrayAddCircleInfoList);
        }

        if (jsonDomains.has("deleteCircle")) {
            JsonArray jsonArrayDeleteCircleInfoList = jsonDomains.getAsJsonArray("deleteCircle");

            CircleInfoManager.getInstance().deleteCircleInfos(jsonArrayDeleteCircleInfoList);
        }
    }

    /**
     * 记录功能点击功能
     * @param mContext
     */
    public static void recordFuncClick(Context mContext,String content) {
        // The event name is fixed; content is passed as the event's value.
        StatisticsUtil.reportUmengEvent(mContext, "znt_x_func_click",content);

    }
}
