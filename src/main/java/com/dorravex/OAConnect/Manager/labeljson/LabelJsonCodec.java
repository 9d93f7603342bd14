/*
 * Converts LabelModel trees to and from Gson JSON for storage as strings. Writing and reading both
 * use the key constants, but only one level of children is handled. toJsonString adds a children
 * array to the top object only, and fromJsonObject reads children through parseLabel, which
 * ignores nested children. The public methods catch exceptions instead of throwing, returning an
 * empty string, null or a partly filled model depending on the method.
 */
package com.dorravex.OAConnect.Manager.labeljson;

import com.dorravex.OAConnect.Model.label.LabelModel;
import com.dorravex.OAConnect.Util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class LabelJsonCodec {

    /**
     * These key names are the stored format. Renaming one changes both what is written and what
     * parseLabel looks for, so strings saved earlier would lose that field.
     */
    public static final String ID_KEY = "id";
    public static final String LABEL_KEY = "label";
    public static final String LABEL_IMAGE_KEY = "labelImage";
    public static final String PRODUCT_KEY = "product";
    public static final String SITE_KEY = "site";
    public static final String ICON_KEY = "icon";
    public static final String DESKTOP_URL_KEY = "desktopUrl";
    public static final String CHILDREN_KEY = "children";
    public static final String ICON_SELECT_KEY = "iconSelect";
    public static final String ICON_UNSELECT_KEY = "iconUnselect";
    public static final String IS_LOGIN_KEY = "isLogin";

    /**
     * @param model 原始model模型
     * @return json字符串
     */
    public static String toJsonString(LabelModel model){
        // Returned unchanged when anything throws, for example for a null model or a null children
        // list.
        String result = "";
        try{
            JsonObject object = toJsonObject(model);
            /* 加入children数组json */
            object.add(CHILDREN_KEY,toJsonArray(model.getChildren()));
            result = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param model 原始model模型
     * @return json对象
     */
    public static JsonObject toJsonObject(LabelModel model){
        JsonObject object = null;
        try{
            object = new JsonObject();
            object.addProperty(ID_KEY,model.getId());
            object.addProperty(LABEL_KEY,model.getLabel());
            object.addProperty(LABEL_IMAGE_KEY,model.getLabelImage());
            object.addProperty(PRODUCT_KEY,model.getProduct());
            object.addProperty(SITE_KEY,model.getSite());
            object.addProperty(ICON_KEY,model.getIcon());
            object.addProperty(ICON_SELECT_KEY,model.getIconSelect());
            object.addProperty(ICON_UNSELECT_KEY,model.getIconUnselect());
            object.addProperty(DESKTOP_URL_KEY,model.getDesktopUrl());
            object.addProperty(IS_LOGIN_KEY,model.isLogin());
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null on failure lets UserLabelJsonCodec test the result before adding it.
            object = null;
        }
        return object;
    }

    /**
     * 自定义模型list,转换成json子节点数组
     * @param children 子节点模型list
     * @return jsonArray对象转换得到的json子节点数组
     */
    private static JsonArray toJsonArray(List<LabelModel> children){
        JsonArray jsonArray = new JsonArray();
        // A null list throws here, and toJsonString catches it.
        for(LabelModel model : children){
            JsonObject object = toJsonObject(model);
            jsonArray.add(object);
        }
        return jsonArray;
    }

    /**
     * json对象翻译成自定义模型
     * @param jsonObject json串对象
     */
    public static LabelModel fromJsonObject(JsonObject jsonObject){
        LabelModel model = new LabelModel();
        try {
            model = parseLabel(jsonObject);
            // A children value that is not an array throws here, leaving the fields parsed above
            // but no children list set by this method.
            if(jsonObject.has(CHILDREN_KEY)) {
                model.setChildren(fromJsonArray(jsonObject.getAsJsonArray(CHILDREN_KEY)));
            }else {
                // Absent children become an empty list.
                model.setChildren(new ArrayList<LabelModel>());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 自定义模型list
     * @param jsonArray 子节点模型list json数组
     */
    private static List<LabelModel> fromJsonArray(JsonArray jsonArray){
        List<LabelModel> childList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            try {
                // The cast throws for elements that are not objects, including JSON null. Such
                // elements are skipped and the rest still parse.
                JsonObject jsonObject = (JsonObject) jsonArray.get(i);
                // parseLabel ignores the children key, so each child's own children are dropped.
                childList.add(parseLabel(jsonObject));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return childList;
    }

    private static boolean hasValue(JsonObject jsonObject, String key){
        // Both an absent key and an explicit JSON null count as no value, so the model keeps its
        // default.
        return jsonObject.has(key) && !jsonObject.get(key).isJsonNull();
    }

    /**
     * Fields are read in this order. JSON null fields are skipped. A value that fails conversion
     * stops the rest, so later fields keep their defaults.
     */
    private static LabelModel parseLabel(JsonObject jsonObject){
        LabelModel model = new LabelModel();
        try {
            if(hasValue(jsonObject, LABEL_KEY)) {
                model.setLabel(jsonObject.get(LABEL_KEY).getAsString());
            }
            if(hasValue(jsonObject, PRODUCT_KEY)) {
                model.setProduct(jsonObject.get(PRODUCT_KEY).getAsString());
            }
            if(hasValue(jsonObject, ID_KEY)) {
                model.setId(jsonObject.get(ID_KEY).getAsString());
            }
            if(hasValue(jsonObject, DESKTOP_URL_KEY)) {
                model.setDesktopUrl(jsonObject.get(DESKTOP_URL_KEY).getAsString());
            }
            if(hasValue(jsonObject, ICON_KEY)) {
                model.setIcon(jsonObject.get(ICON_KEY).getAsString());
            }
            if(hasValue(jsonObject, LABEL_IMAGE_KEY)) {
                model.setLabelImage(jsonObject.get(LABEL_IMAGE_KEY).getAsString());
            }
            if(hasValue(jsonObject, SITE_KEY)) {
                model.setSite(jsonObject.get(SITE_KEY).getAsString());
            }
            if(hasValue(jsonObject, ICON_SELECT_KEY)) {
                model.setIconSelect(jsonObject.get(ICON_SELECT_KEY).getAsString());
            }
            if(hasValue(jsonObject, ICON_UNSELECT_KEY)) {
                model.setIconUnselect(jsonObject.get(ICON_UNSELECT_KEY).getAsString());
            }
            // isLogin is the only field read as a boolean and the last one read, so a conversion
            // failure here still leaves every other field set.
            if(hasValue(jsonObject, IS_LOGIN_KEY)&& StringUtil.isNotEmpty(jsonObject.get(IS_LOGIN_KEY))) {
                model.setLogin(jsonObject.get(IS_LOGIN_KEY).getAsBoolean());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return model;
    }
}
