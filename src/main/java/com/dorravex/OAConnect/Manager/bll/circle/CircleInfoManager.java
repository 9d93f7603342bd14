package com.dorravex.OAConnect.Manager.bll.circle;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Manager.archive.CircleCache;
import com.dorravex.OAConnect.Manager.circle.CircleInfoDao;
import com.dorravex.OAConnect.Manager.circle.CircleInfoPosttypeDao;
import com.dorravex.OAConnect.Manager.circleparse.CircleInfoParser;
import com.dorravex.OAConnect.Model.circle.circle_info;
import com.google.gson.JsonArray;

import java.util.List;

/**
 * Applies server circle lists to the local tables and keeps CircleCache in step with them.
 */
public class CircleInfoManager {

    static CircleInfoManager instance;

    public static CircleInfoManager getInstance() {
        if (instance == null) {
            instance = new CircleInfoManager();
        }
        return instance;
    }

    public boolean addCircleInfo(JsonArray jsonArrayAddCircleList) {
        return addCircleInfos(jsonArrayAddCircleList);
    }

    public boolean deleteCircleInfo(JsonArray jsonArrayDeleteCircleList) {
        return deleteCircleInfos(jsonArrayDeleteCircleList);
    }

    //region 添加圈子
    public boolean addCircleInfos(JsonArray jsonArrayAddCircleList) {
        boolean b = false;
        try {
            AppLogger.debug(this, "--------------addCircleInfo----start----");

            CircleInfoParser dal = new CircleInfoParser();
            List<circle_info> ModelList = dal.parse(jsonArrayAddCircleList);

            // The database is written before the cache reloads, so loadAll sees the new rows.
            CircleInfoDao.getInstance().replaceAll(ModelList);
            CircleCache.getInstance().loadAll();

            AppLogger.debug(this, "--------------addCircleInfo----end----");
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.debug(this, "--------------addCircleInfo--------EX:" + e.toString() + "-------");
            b = false;
        }
        return b;
    }
    //endregion

    //region 删除圈子

    public boolean deleteCircleInfos(JsonArray jsonArrayDeleteCircleList) {
        // If an error occurs part way, deletions already done are kept and false is returned.
        boolean b = false;
        try {
            AppLogger.debug(this, "--------------deleteCircleInfo----start----");

            CircleInfoParser dal = new CircleInfoParser();
            List<circle_info> ModelList = dal.parse(jsonArrayDeleteCircleList);

            List<circle_info> list = ModelList;
            //删除圈子
            CircleInfoDao.getInstance().deleteList(list);
            // Each deleted circle also loses its post type rows and its cache entry, so neither
            // outlives the circle.
            for (int i = 0; i < list.size(); i++) {
                //删除圈子对应的贴子类型表里面的数据
                CircleInfoPosttypeDao.getInstance().delete(list.get(i).getCircleid());
                //删除该缓存里面所对应圈子的数据
                CircleCache.getInstance().removeCircle(list.get(i).getCircleid());
            }

            AppLogger.debug(this, "--------------deleteCircleInfo----end----");
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.debug(this, "--------------deleteCircleInfo--------EX:" + e.toString() + "-------");
            b = false;
        }
        return b;
    }
    //endregion

    //region 判断圈子是否存在
    public boolean isCircleExist(String circleID) {
        // True when at least one stored row has this circle id.
        List<circle_info> datalist = CircleInfoDao.getInstance().query("circlelist_circleid=?", new String[]{circleID}, "");
        return datalist.size() > 0;
    }
    //endregion

}
