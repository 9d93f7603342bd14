/*
 * Keeps the user's chosen label as a level-1 id, a level-2 id and optional LabelModel snapshots,
 * all stored as one JSON string produced by UserLabelJsonCodec. Every write rebuilds and
 * overwrites the whole string. getUserLabelWithModels fills in missing snapshots by looking the
 * ids up in the tree saved by NetLabelManager, so those lookups stay null until that tree exists.
 * Java monitors are reentrant, which lets updateSelectedLabel call getUserLabelWithModels and
 * saveUserLabel while it already holds LOCK.
 */
package com.dorravex.OAConnect.Manager.bll.label;

import com.dorravex.OAConnect.Manager.labeljson.UserLabelJsonCodec;
import com.dorravex.OAConnect.Model.label.LabelModel;
import com.dorravex.OAConnect.Model.label.UserLabelModel;
import com.dorravex.OAConnect.Util.PrefUtil;

/**
 * 用户标注
 */
public class UserLabelManager {

    /**
     * Changing this key makes earlier saved selections unreachable, because reads would then get
     * the empty default.
     */
    private static final String USER_LABEL_TAG_KEY = "user_label_tag2.7.5";

    static byte[] LOCK = new byte[0];

    public static String getUserLabelJson() {
        // Reads without taking LOCK and returns an empty string when nothing has been saved.
        return PrefUtil.getString(USER_LABEL_TAG_KEY, "");
    }

    public static void saveUserLabel(UserLabelModel model) {
        synchronized (LOCK) {
            String s = UserLabelJsonCodec.toJsonString(model);

            PrefUtil.putString(USER_LABEL_TAG_KEY, s);

        }
    }

    /**
     * 存储选中的标注跟2级标注
     *
     * @param l1
     * @param l2
     */
    public static void saveLevels(int l1, int l2) {
        synchronized (LOCK) {
            UserLabelModel model = new UserLabelModel();
            model.setLevel1(l1);
            model.setLevel2(l2);

            // Ids become strings by concatenation, so 12 is looked up as "12". When a lookup finds
            // nothing, a null snapshot is stored alongside the id.
            model.setLevel1_model(NetLabelManager.findLabelModel(model.getLevel1() + "", 1));
            model.setLevel2_model(NetLabelManager.findLabelModel(model.getLevel2() + "", 2));

            String s = UserLabelJsonCodec.toJsonString(model);

            PrefUtil.putString(USER_LABEL_TAG_KEY, s);
        }
    }

    /**
     * 更新已选的标注信息
     *
     * @param SERVICE_APP_TITLE
     * @param SERVICE_APP_ICON_SELECT
     * @param SERVICE_APP_ICON_NORMAL
     */
    public static void updateSelectedLabel(String SERVICE_APP_TITLE,
                                           String SERVICE_APP_ICON_SELECT,
                                           String SERVICE_APP_ICON_NORMAL) {
        synchronized (LOCK) {
            // The selection is resolved against the label tree before editing, so the save below
            // also persists any snapshots found during this read.
            UserLabelModel userLabelModel = getUserLabelWithModels();

            //选中的是2级的话
            if (userLabelModel.getLevel2() > 0) {
                LabelModel l2model = userLabelModel.getLevel2_model();
                if (l2model != null) {
                    l2model.setIconSelect(SERVICE_APP_ICON_SELECT);
                    l2model.setIconUnselect(SERVICE_APP_ICON_NORMAL);
                    l2model.setProduct(SERVICE_APP_TITLE);

                    userLabelModel.setLevel2_model(l2model);
                }
            } else {
                LabelModel l1model = userLabelModel.getLevel1_model();
                if (l1model != null) {
                    l1model.setIconSelect(SERVICE_APP_ICON_SELECT);
                    l1model.setIconUnselect(SERVICE_APP_ICON_NORMAL);
                    l1model.setProduct(SERVICE_APP_TITLE);

                    userLabelModel.setLevel1_model(l1model);
                }
            }

            saveUserLabel(userLabelModel);
        }
    }

    public static UserLabelModel getCurrentLabel() {
        // Returns the stored selection without looking up missing snapshots, unlike getHomeLabel.
        return loadUserLabel();
    }

    public static UserLabelModel getHomeLabel() {
        return getUserLabelWithModels();
    }

    public static UserLabelModel loadUserLabel() {
        synchronized (LOCK) {
            return UserLabelJsonCodec.fromJsonString(getUserLabelJson());
        }


    }

    public static boolean hasUserLabel() {
        UserLabelModel model = getUserLabelWithModels();

        // Only ids above zero count as a selection, so 0 and negative ids both mean none.
        return model != null && (model.getLevel1() > 0 || model.getLevel2() > 0);
    }

    // if model is null , use id to find
    public static UserLabelModel getUserLabelWithModels() {
        synchronized (LOCK) {
            UserLabelModel model = loadUserLabel();

            if (model != null) {
                // Looks up a snapshot only when its id is positive and no snapshot is stored; the
                // filled-in model is returned but not saved here.
                if (model.getLevel1() > 0 && model.getLevel1_model() == null) {
                    LabelModel l1 = NetLabelManager.findLabelModel(model.getLevel1() + "", 1);

                    if (l1 != null) {
                        model.setLevel1_model(l1);
                    }
                }

                if (model.getLevel2() > 0 && model.getLevel2_model() == null) {
                    LabelModel l2 = NetLabelManager.findLabelModel(model.getLevel2() + "", 2);

                    if (l2 != null) {
                        model.setLevel2_model(l2);
                    }
                }

            }

            return model;
        }
    }
}
