/*
 * Maps a JSON array of label objects to Lable_Model instances through a single lazily created
 * parser; each element must carry lableName, lablespell and lableId.
 */
package com.dorravex.OAConnect.Manager.parser;

import android.content.Context;

import com.dorravex.OAConnect.Model.Lable_Model;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class LabelJsonParser {
    Context context = GlobalApplication.globalContext;
    static LabelJsonParser instance;

    /**
     * Creates the instance on first call and returns that same object afterwards; the check is not
     * synchronized.
     */
    public static LabelJsonParser getInstance() {
        if (null == instance) instance = new LabelJsonParser();
        return instance;
    }

    /**
     * Keys are read without has() checks, so an element missing one fails the whole call;
     * lablespell fills the title-pinyin field.
     */
    public List<Lable_Model> parseLabels(JsonArray array) {
        List<Lable_Model> list = new ArrayList<Lable_Model>();
        for (int i=0; i<array.size(); i++) {
            JsonObject jsonObj = array.get(i).getAsJsonObject();
            Lable_Model model = new Lable_Model();
            model.setLable_Title(jsonObj.get("lableName").getAsString());
            model.setLable_Title_PY(jsonObj.get("lablespell").getAsString());
            model.setLable_Code(jsonObj.get("lableId").getAsString());
            list.add(model);
        }
        return list;
    }
}
