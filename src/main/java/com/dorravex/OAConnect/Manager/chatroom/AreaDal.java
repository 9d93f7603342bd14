/*
 * Reads and writes the dbn_area region table through the shared DatabaseManager. fromCursor maps
 * each row to a dbn_area_Model, and toContentValues maps a model back to columns. Regions are
 * ranked 1 province, 2 city, 3 district, and each row's axis string lists ancestor area ids
 * separated by '$'. Child lookups therefore match rows whose axis starts with the parent's axis.
 * getById and existsById go through queryWithFilter, and the name and flag helpers build on
 * getById; the Context is used only to create further AreaDal instances.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.dbn_area_Model;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区表 dbn_area 的数据访问。
 */
public class AreaDal {
    /**
     * Held only so the name and flag helpers can create fresh AreaDal instances with the same
     * context.
     */
    private final Context context;

    /* 创建一个新的AreaDal。 */
    public AreaDal(Context context) {
        this.context = context;
    }

    /*
     * 返回一个新的AreaDal。
     * @参数上下文应用上下文中，通常是你的应用程序或活动。
     */
    public static AreaDal create(Context context) {
        return new AreaDal(context);
    }

    /* 这是插入一组值到参数数据库中。  */
    public long insert(dbn_area_Model model) {
        ContentValues initialValues = new ContentValues();
        initialValues = toContentValues(model);
        return DatabaseManager.getInstance().insert("dbn_area", initialValues);
    }

    /*更新指定行与一组值。 */
    public long update(dbn_area_Model model) {
        // Returns the model's area_id when at least one row matched it. It returns -1 when none
        // did or the update threw, and the error is only logged.
        long RowIndex = -1;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues = toContentValues(model);
            if (DatabaseManager.getInstance().update("dbn_area", initialValues, "area_id=" + model.area_id, null) > 0) {
                RowIndex = model.area_id;
            }
        } catch (Exception ext) {
            AppLog.error("------------->CustomerDAL_Add_Ex=" + ext.toString());
        }
        return RowIndex;
    }

    /* 按area_id删除记录。  */
    public void deleteById(String id) {
        DatabaseManager.getInstance().deleteByField("dbn_area", "area_id", id);
    }

    public void deleteAll() {
        DatabaseManager.getInstance().execSQL("delete from dbn_area");
    }

    /**  根据用户ID */
    public int deleteByFromUser(String fromuser) {
        int RowIndex = 0;
        // An empty fromuser deletes nothing and returns 0; otherwise the count from
        // DatabaseManager.delete is returned.
        if (!StringUtil.isEmpty((Object) fromuser))
            RowIndex = DatabaseManager.getInstance().delete("dbn_area", "from=?", new String[] { "" + fromuser });
        return RowIndex;
    }

    /**
     *创建内容值集合对象以关联你的行。  */
    private ContentValues toContentValues(dbn_area_Model model) {
        // Writes seven columns. latitude and longitude, which fromCursor reads, are not among
        // them, so insert and update do not set them.
        ContentValues initialValues = new ContentValues();
        initialValues.put("area_id", model.area_id);
        initialValues.put("parent_id", model.parent_id);
        initialValues.put("area_code", model.area_code);
        initialValues.put("area_name", model.area_name);
        initialValues.put("area_full_code", model.area_full_code);
        initialValues.put("axis", model.axis);
        initialValues.put("rank", model.rank);
        return initialValues;
    }

    /**
     * 执行分页查询与过滤列表
     *
     * @param axis 按所属地区查询
     */
    public List<dbn_area_Model> queryPage(String axis, int currIndex, int pageSize) {
        // An empty axis returns null here, not an empty list.
        List<dbn_area_Model> list = null;
        if (!StringUtil.isEmpty((Object) axis)) {
            // currIndex is 1-based. Page 3 with pageSize 20 gives beginIndex 40, so SQLite's
            // "limit 40, 20" returns rows 41 to 60 of the area_id-descending order.
            int beginIndex = (currIndex - 1) * pageSize;
            // The pattern '$' || axis || '$%' matches rows whose axis starts with the given axis
            // wrapped in '$' characters.
            list = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<dbn_area_Model>() {
                                             @Override
                                             public dbn_area_Model mapRow(Cursor cursor) {
                                                 return fromCursor(cursor);
                                             }
                                         },
                    "select * from dbn_area where axis like '$' || ? || '$%' order by area_id desc limit ? , ? ", new String[] { "" + axis, "" + beginIndex, "" + pageSize });
        }
        return list;
    }

    /* 所有地区的省份列表，级别为1的  */
    public List<dbn_area_Model> queryProvinces() {
        // Provinces are the rank 1 rows sorted by area_code; the rank is bound as the text "1".
        List<dbn_area_Model> list = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<dbn_area_Model>() {
                                                              @Override
                                                              public dbn_area_Model mapRow(Cursor cursor) {
                                                                  return fromCursor(cursor);
                                                              }
                                                          },
                "select * from dbn_area where rank=? order by area_code   ", new String[] { "1" });
        return list;
    }

    /** 按axis查询下属的城市（级别为2）  */
    public List<dbn_area_Model> queryCities(String axis) {
        // Starts as an empty list, so an empty axis returns no cities instead of null.
        List<dbn_area_Model> list = new ArrayList<dbn_area_Model>();
        if (!StringUtil.isEmpty((Object) axis)) {
            // Matches rank 2 rows whose axis begins with the given axis followed by '$'; for
            // example, axis '$1' matches a row with axis '$1$12'.
            list = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<dbn_area_Model>() {
                                             @Override
                                             public dbn_area_Model mapRow(Cursor cursor) {
                                                 return fromCursor(cursor);
                                             }
                                         },
                    "select * from dbn_area  where axis like ? and  rank=? order by area_code   ", new String[] { axis + "$%", "2" });
        }

        return list;
    }

    /* 检查该区域下是否有城市记录. */
    public boolean hasCities(String axis) {
        int count = 0;
        boolean b = false;
        if (!StringUtil.isEmpty((Object) axis)) {
            // An empty axis gives false without querying; otherwise the result is true only when
            // the count is positive.
            count = DatabaseManager.getInstance().queryInt("select count(*)  from dbn_area where  axis like ?  and  rank=? ", new String[] { axis + "$%", "2" });

            if (count <= 0)
                b = false;
            else
                b = true;
        }
        return b;
    }

    /* 按axis查询下属的区县（级别为3），排除市辖区。  */
    public List<dbn_area_Model> queryDistricts(String axis) {
        List<dbn_area_Model> list = new ArrayList<dbn_area_Model>();
        if (!StringUtil.isEmpty((Object) axis)) {
            // Rank 3 rows under axis, leaving out any named exactly 市辖区, ordered by area_code.
            list = DatabaseManager
                    .getInstance()
                    .query(new DatabaseManager.RowMapper<dbn_area_Model>() {
                            @Override
                            public dbn_area_Model mapRow(Cursor cursor) {
                                return fromCursor(cursor);
                            }
                        },
                            "select * from dbn_area  where axis like ?  and  rank=? and area_name!='市辖区'  order by area_code   ", new String[] { axis + "$%", "3" });
        }

        return list;
    }

    /* 检查该区域下是否有区县记录。 */
    public boolean hasDistricts(String axis) {
        int count = 0;
        boolean b = false;
        if (!StringUtil.isEmpty((Object) axis)) {
            // Counts rank 3 rows with the same 市辖区 exclusion as queryDistricts.
            count = DatabaseManager.getInstance().queryInt("select count(*)  from dbn_area where  axis like ?  and  rank=? and area_name!='市辖区' ", new String[] { axis + "$%", "3" });

            if (count <= 0)
                b = false;
            else
                b = true;
        }
        return b;
    }

    /**
     * 说明：dbn_area记录统计
     *
     */

    public int count() {
        // A null argument array is passed because the statement has no placeholders.
        return DatabaseManager.getInstance().queryInt("select count(*)  from dbn_area ", (String[])null);
    }

    /*获得指定ID的区域信息。*/

    public dbn_area_Model getById(String areaID) {
        String strfield = "area_id=?";
        String[] strfieldvaluelist = new String[] { "" + areaID };

        // Uses queryWithFilter ordered by area_id descending and returns the first row, or null
        // when no row has the id.
        List<dbn_area_Model> listtl = queryWithFilter(strfield, strfieldvaluelist, "area_id");

        if (listtl.size() > 0)
            return listtl.get(0);
        else
            return null;
    }

    /*执行一个过滤列表的记录与参数过滤器。 */

    public List<dbn_area_Model> queryWithFilter(String strField, String[] strFieldValueList, String ord) {
        // Callers pass "" to omit a clause: an empty strField drops the where part and an empty
        // ord drops the ordering, which is otherwise always descending. Neither may be null,
        // because equals is called on both. strField goes into the SQL as written, with its '?'
        // placeholders filled from strFieldValueList.
        String sql = "select * from dbn_area "
                + (strField.equals("") ? "" : (" where  " + strField))
                + (ord.equals("") ? "" : ("order by  " + ord + " desc"));

        List<dbn_area_Model> list = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<dbn_area_Model>() {
            @Override
            public dbn_area_Model mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, sql, strFieldValueList);

        return list;
    }

    /*通过地区代码，获取该地区的名称. */

    public String getAreaName(String AreaID) {
        String AreaName = "";
        // An unknown id leaves AreaName empty, so the 全国 fallback below applies.
        dbn_area_Model cArea_model = create(context).getById(AreaID);
        if (cArea_model != null) {
            try {
                String axiss = cArea_model.getaxis();
                // The axis is URL-decoded and its '$' separators become '|' before splitting; for
                // example, '$1$12$123' becomes '', '1', '12', '123', which is four parts.
                String[] axisList = URLDecoder.decode(axiss).replace("$", "|").split("\\|");
                // With more than two parts, each non-empty part is looked up as an area id. Its
                // name is appended with a trailing space unless it contains 直辖, 市辖区 or 县. With two
                // parts or fewer, the area's own name is used.
                if (axisList.length > 2) {
                    for (String areaID : axisList) {
                        if (StringUtil.isNotEmpty((Object) areaID)) {
                            dbn_area_Model pArea_model = create(context).getById(areaID);
                            if (!pArea_model.getarea_name().contains("直辖")
                                    && !pArea_model.getarea_name().contains("市辖区")
                                    && !pArea_model.getarea_name().contains("县"))
                                AreaName += pArea_model.getarea_name() + " ";
                        }
                    }
                } else {
                    AreaName = cArea_model.getarea_name();
                }
            } catch (Exception ext) {
                // Any exception while decoding or looking up keeps the names gathered so far.
                ext.printStackTrace();
            }
        }

        // An empty result, including every ancestor name being filtered out, falls back to 全国.
        if (StringUtil.isEmpty((Object) AreaName)) {
            AreaName = "全国";
        }
        return AreaName;
    }

    /* 通过地区代码，获取该地区的全名.*/

    public String getFullAreaName(String AreaID) {
        String AreaName = "";
        // Builds the same way as getAreaName: filtered, space-separated ancestor names from the
        // decoded axis, or the own name for a short axis, with 全国 as the fallback.
        dbn_area_Model cArea_model = create(context).getById(AreaID);
        if (cArea_model != null) {
            try {
                String axiss = cArea_model.getaxis();
                String[] axisList = URLDecoder.decode(axiss).replace("$", "|").split("\\|");
                if (axisList.length > 2) {
                    for (String areaID : axisList) {
                        if (StringUtil.isNotEmpty((Object) areaID)) {
                            dbn_area_Model pArea_model = create(context).getById(areaID);
                            if (!pArea_model.getarea_name().contains("直辖")
                                    && !pArea_model.getarea_name().contains("市辖区")
                                    && !pArea_model.getarea_name().contains("县"))
                                AreaName += pArea_model.getarea_name() + " ";
                        }
                    }
                } else {
                    AreaName = cArea_model.getarea_name();
                }
            } catch (Exception ext) {
                ext.printStackTrace();
            }
        }

        if (StringUtil.isEmpty((Object) AreaName)) {
            AreaName = "全国";
        }
        return AreaName;
    }

    /* 判断指定ID的地区是否存在。  */

    public Boolean existsById(String id) {
        Boolean examinebol = false;
        String strfield = "area_id=?";
        String[] strfieldvaluelist = new String[] { "" + id };
        // True when queryWithFilter finds at least one row with this area_id.
        examinebol = queryWithFilter(strfield, strfieldvaluelist, "area_id").size() > 0;
        return examinebol;
    }

    /* 反序列化在你的数据库行。  */
    public dbn_area_Model fromCursor(Cursor cursor) {
        dbn_area_Model model = new dbn_area_Model();
        model.setarea_id(cursor.getInt(cursor.getColumnIndex("area_id")));
        model.setparent_id(cursor.getInt(cursor.getColumnIndex("parent_id")));
        model.setarea_code(cursor.getString(cursor.getColumnIndex("area_code")));
        model.setarea_name(cursor.getString(cursor.getColumnIndex("area_name")));
        model.setarea_full_code(cursor.getString(cursor.getColumnIndex("area_full_code")));
        model.setaxis(cursor.getString(cursor.getColumnIndex("axis")));
        model.setrank(cursor.getString(cursor.getColumnIndex("rank")));//0-国家，1-省份，2-城市，3-县
        model.setArea_lat(cursor.getString(cursor.getColumnIndex("latitude")));
        model.setArea_lng(cursor.getString(cursor.getColumnIndex("longitude")));
        // Rank "1" rows get a zoom value of "7", all other ranks "10".
        if (model.getrank().equals("1"))
            model.setArea_zoom("7");
        else
            model.setArea_zoom("10");
        return model;
    }

    /**
     * 是否为直辖城市：0 名称为空，1 直辖市，2 其他
     */
    public int getCityFlag(String cityname) {
        int cityflag = 0;
        if (!TextUtils.isEmpty(cityname)) {
            // Matching is by substring, so a name such as 北京市 gives 1; an empty or null name gives
            // 0.
            if (cityname.contains("北京") || cityname.contains("上海") || cityname.contains("天津") || cityname.contains("重庆"))
                cityflag = 1;
            else
                cityflag = 2;
        }
        return cityflag;
    }

    /**
     * 是否为直辖城市：0 地区不存在，1 直辖市，2 其他
     */
    public int getAreaFlag(String cArea) {
        int cityflag = 0;
        // Looks the id up with getById and applies the same four-name substring test to its
        // area_name; an unknown id gives 0.
        dbn_area_Model cArea_model = create(context).getById(cArea);
        if (cArea_model != null) {
            if (cArea_model.getarea_name().contains("北京") || cArea_model.getarea_name().contains("上海") || cArea_model.getarea_name().contains("天津") || cArea_model.getarea_name().contains("重庆"))
                cityflag = 1;
            else
                cityflag = 2;
        }
        return cityflag;
    }

    /**
     * 根据省获取城市
     */
    public List<dbn_area_Model> queryCitiesOfProvince(String provinceAreaId, String axis) {
        List<dbn_area_Model> CityList = null;

        // Flag 1 lists the rank 3 districts under axis, any other flag the rank 2 cities.
        if (this.getAreaFlag(provinceAreaId) == 1) {// 直辖市
            CityList = queryDistricts(axis);
        } else {
            CityList = queryCities(axis);
        }

        // Any entry whose name contains 直辖 is replaced by the districts under its own axis. They
        // are appended at the end, the entry is removed, and i is decremented so that the element
        // shifted into position i is checked next. The appended entries are also visited later in
        // the same loop.
        for (int i = 0; i < CityList.size(); i++) {
            dbn_area_Model areaM = CityList.get(i);
            if (areaM.getarea_name().contains("直辖")) {
                List<dbn_area_Model> alist = queryDistricts(areaM.getaxis());
                CityList.addAll(alist);
                CityList.remove(i);
                i--;
            }
        }
        return CityList;
    }

}
