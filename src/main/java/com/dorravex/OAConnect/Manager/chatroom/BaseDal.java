/*
 * Abstract base for data-access classes that holds a table name and a context and reads the
 * logged-in username from preferences.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.Context;

import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.OAConnect.Util.StringUtil;

/**
 * 基础数据访问DAL.
 */
public abstract class BaseDal extends BaseRecord {
    public Context context;

    /* 每个DAL对应于数据库中的某张表，此处存储表名。*/
    public String tableName;

    /*
     * 使用指定的表名创建DAL.
     */
    public BaseDal(String tableName) {
        // This constructor sets only tableName; context stays null unless assigned later.
        super();
        this.tableName = tableName;
    }

    /*
     * Default Constuctor.
     */
    public BaseDal() {
        super();
        context = GlobalApplication.globalContext;
    }

    /**
     * 获取当前登录的用户名。
     */
    public String getUsername() {
        // Reads the "username" preference, defaulting to null, and normalizes it with
        // StringUtil.normalize.
        return StringUtil.normalize(PreferenceUtil.getString("username", (String) null));
    }

}
