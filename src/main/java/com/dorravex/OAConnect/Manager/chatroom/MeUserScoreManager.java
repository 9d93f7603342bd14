/*
 * Stores and reads a single System_Config_Model entry named "MeUserScore", of type "me", through
 * the inherited System_ConfigManager methods. The entry holds a score value and a URL.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.Context;

import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.System.System_ConfigManager;

/**
 * 系统配置文件操作类
 *
 */
public class MeUserScoreManager extends System_ConfigManager {


    /*
     * 我的界面用户积分跳转
     */

    private String systemName = "MeUserScore";

    public MeUserScoreManager(Context ctx) {
        super(ctx);
    }

    public void saveMeUserScore(String MeUserScore, String url) {
        System_Config_Model m = new System_Config_Model();
        m.System_Name = systemName;
        m.System_Type = "me";
        m.System_Value = MeUserScore;
        // The URL is kept in System_Enable, so readers of getScoreConfig must take it from that
        // field.
        m.System_Enable = url;
        save_System_Config(m);
    }

    public System_Config_Model getScoreConfig() {
        System_Config_Model m = getModel(systemName);
        // A missing entry yields an empty model instead of null.
        if (m == null) {
            m = new System_Config_Model();
        }
        return m;
    }




}
