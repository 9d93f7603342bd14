/*
 * Serializes a UserLabelModel, made of two int levels plus an optional label model for each, to a
 * JSON string and back. The label models are handed to LabelJsonCodec through toJsonObject and
 * fromJsonObject. Their children are therefore never written and come back as empty lists.
 */
package com.dorravex.OAConnect.Manager.labeljson;

import com.dorravex.OAConnect.Model.label.UserLabelModel;
import com.dorravex.OAConnect.Util.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class UserLabelJsonCodec {

    public static final String LEVEL1_MODEL_KEY = "level1_model";
    public static final String LEVEL2_MODEL_KEY = "level2_model";

    /**
     * @param model usermodel
     * @return userModel转换成json字符串的结构化字符串
     */
    public static String toJsonString(UserLabelModel model){
        String result = "";
        try{
            JsonObject object = new JsonObject();
            object.addProperty("level1",model.getLevel1());
            object.addProperty("level2",model.getLevel2());
            /* level1_Model解析 */
            if(LabelJsonCodec.toJsonObject(model.getLevel1_model())!=null) {
                object.add(LEVEL1_MODEL_KEY, LabelJsonCodec.toJsonObject(model.getLevel1_model()));
            }
            /* level2_Model解析 */
            if(LabelJsonCodec.toJsonObject(model.getLevel2_model())!=null) {
                object.add(LEVEL2_MODEL_KEY, LabelJsonCodec.toJsonObject(model.getLevel2_model()));
            }
            result = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 把json字符串转换成用户标签模型
     * @param str json字符串
     */
    public static UserLabelModel fromJsonString(String str){
        UserLabelModel model = null;
        // Empty input returns null without parsing.
        if(StringUtil.isNotEmpty((Object) str)) {
            try {
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = jsonParser.parse(str).getAsJsonObject();
                // The model is created only after the string parses as an object, so invalid JSON
                // gives null. A later failure returns a partly filled model.
                model = new UserLabelModel();
                /* level1解析拼装 */
                if(jsonObject.has("level1")){
                    // getAsInt throws on a non-numeric value, which skips every field after it.
                    model.setLevel1(jsonObject.get("level1").getAsInt());
                }
                /* level2解析拼装 */
                if(jsonObject.has("level2")){
                    model.setLevel2(jsonObject.get("level2").getAsInt());
                }
                /* level1_Model解析 */
                if(jsonObject.has(LEVEL1_MODEL_KEY)){
                    model.setLevel1_model(LabelJsonCodec.fromJsonObject(jsonObject.get(LEVEL1_MODEL_KEY).getAsJsonObject()));
                }
                /* level2_Model解析 */
                if(jsonObject.has(LEVEL2_MODEL_KEY)){
                    model.setLevel2_model(LabelJsonCodec.fromJsonObject(jsonObject.get(LEVEL2_MODEL_KEY).getAsJsonObject()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return model;
    }
}
