package com.dorravex.OAConnect.Manager.bll.circle;

import com.dorravex.OAConnect.Manager.chatroom.VersionDAL;
import com.dorravex.OAConnect.Model.Version_Model;

import java.util.List;

/**
 * The count is kept as rows under one key in the version table; getTrendsNumber sums their values.
 */
public class CircleTrendsCounter {

    static CircleTrendsCounter instance;
    String key = "CircleTrendsStateNumber";

    public synchronized static CircleTrendsCounter getInstance() {
        if (instance == null) {
            instance = new CircleTrendsCounter();
        }
        return instance;
    }

    private synchronized void saveVersion(String name, long value) {
        Version_Model model = new Version_Model();
        model.setversion_name(name);
        model.setversion_number(value);
        VersionDAL.getInstance().save(model);
    }

    public void addTrendsNumber(int value) {
        // Zero and negative values are dropped, so the sum never goes down except through
        // clearTrends.
        if(value>0){
            saveVersion(key,value);
        }

    }

    public int getUnreadCount() {
        return getTrendsNumber();
    }

    public synchronized int getTrendsNumber() {
        int number = 0;
        List<Version_Model> modellist = VersionDAL.getInstance().getListByName(key);
        if(modellist!=null){
            for(int i=0;i<modellist.size();i++){
                // The += narrows each long value to int, so a very large total wraps around.
                number+=modellist.get(i).getversion_number();
            }
        }
        return number;
    }

    public void clearTrends(){
        VersionDAL.getInstance().resetNumber(key);
    }


}
