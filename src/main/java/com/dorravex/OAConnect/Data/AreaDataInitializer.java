/*
 * Fills the dbn_area table from the bundled data/area.json asset. initAreaData first reads the
 * version record named AreaData; if it is missing or older than versionNumber, all area rows are
 * deleted and a record carrying the current number is saved. It then parses the asset as a JSON
 * array and issues one REPLACE INTO per element inside a single DatabaseManager transaction. Any
 * exception is logged and becomes a false result.
 */
package com.dorravex.OAConnect.Data;

import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Manager.chatroom.AreaDal;
import com.dorravex.OAConnect.Manager.chatroom.VersionDAL;
import com.dorravex.OAConnect.Model.Version_Model;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.FileUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class AreaDataInitializer {


    public static final String versionName = "AreaData";
    /**
     * Raising this number makes the next run clear the area table first; a stored number equal to
     * or above it keeps existing rows.
     */
    public static final int versionNumber = 3;

    /**
     * Loads the area table from the bundled asset. Returns false when reading, parsing or
     * inserting fails.
     */
    public boolean initAreaData() {
        try {


            Version_Model model = VersionDAL.getInstance().getByName(versionName);
            // A missing record and an outdated record take the same path: delete every row, then
            // save a fresh record with versionNumber.
            if (model == null) {
                //地区数据exec  数据初始化
                AreaDal.create(GlobalApplication.globalContext).deleteAll();

                model = new Version_Model();
                model.setversion_name(versionName);
                model.setversion_number(versionNumber);
                VersionDAL.getInstance().save(model);
            } else if (model.getversion_number() < versionNumber) {

                //地区数据版本过低，重新初始化
                AreaDal.create(GlobalApplication.globalContext).deleteAll();
                model = new Version_Model();
                model.setversion_name(versionName);
                model.setversion_number(versionNumber);
                VersionDAL.getInstance().save(model);

            }


            // The asset is read and written on every call, not only after a version change;
            // REPLACE overwrites a row that clashes on a unique key instead of failing.
            String json_data = FileUtils.readAsset(GlobalApplication.globalContext, "data/area.json");
            final JsonArray jsonArray;
            try {
                JsonParser jsonParser = new JsonParser();
                // The cast throws if the top-level JSON is not an array, and the inner catch then
                // returns false.
                jsonArray = (JsonArray) jsonParser.parse(json_data);
                AppLog.info("InitAreaData===jsonArray.size:" + jsonArray.size());


                DatabaseManager.getInstance().transaction(new DatabaseManager.TransactionCallback() {
                    @Override
                    public void execute(SQLiteDatabase database) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject area_Obj = (JsonObject) jsonArray.get(i);


                            // Each JsonElement is concatenated through toString, so strings arrive
                            // quoted and numbers bare; for example area_id 5 and area_name "X"
                            // contribute 5 and "X", while a missing key contributes the text null.
                            String sql = "Replace  INTO  dbn_area (area_id,parent_id,area_code,area_name,area_full_code,axis,rank,latitude,longitude) VALUES ("
                                    + area_Obj.get("area_id") + ","
                                    + area_Obj.get("parent_id") + ","
                                    + area_Obj.get("area_code") + ","
                                    + area_Obj.get("area_name") + ","
                                    + area_Obj.get("area_full_code") + ","
                                    + area_Obj.get("axis") + ","
                                    + area_Obj.get("rank") + ","
                                    + area_Obj.get("latitude") + ","
                                    + area_Obj.get("longitude") + ");";
                            database.execSQL(sql);

                        }

                    }
                });


            } catch (Exception e) {
                AppLog.info("InitAreaData1===" + e.toString());
                e.printStackTrace();
                return false;
            }


        } catch (Exception e) {
            AppLog.info("InitAreaData2===" + e.toString());
            e.printStackTrace();
            return false;
        }

        // Only reached when reading, parsing and inserting all succeeded.
        return true;
    }


}
