/*
 * Keeps the last logout display settings, a name, an icon string and the login type, in a private
 * SharedPreferences file. save writes them and load rebuilds a LogOutConfigModel from them. Both
 * work through a single lazily created instance whose Context comes from GlobalApplication.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorravex.OAConnect.Data.LoginType;
import com.dorravex.OAConnect.Model.LogOutConfigModel;
import com.dorravex.OAConnect.UI.GlobalApplication;

public class LogOutConfigStore {
    static LogOutConfigStore instance;

    String prefsName = "ZNTLogOutConfig";
    private static String logOutKey = "ZNTLogOutConfig-logout";
    private static SharedPreferences preferences;

    private static Context context;

    public static LogOutConfigStore getInstance() {
        if (instance == null) {
            instance = new LogOutConfigStore();
        }

        return instance;
    }

    /**
     * The context is read once here, so GlobalApplication.globalContext must already be set; save
     * and load both call getSharedPreferences on it.
     */
    public LogOutConfigStore() {
        context = GlobalApplication.globalContext;
    }

    public void save(LogOutConfigModel model) {
        synchronized (this) {
            synchronized (this) {
                preferences = context.getSharedPreferences(prefsName,
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("LogOutName", model.getLogOutName());
                editor.putString("LogOutICO", model.getLogOutICO());
                // getLoginType() must not be null. Its toString text is what load later passes to
                // LoginType.getEnum.
                editor.putString("LoginType", model.getLoginType().toString());
                // commit writes synchronously and blocks until the preferences are stored.
                editor.commit();
            }
        }

    }

    public LogOutConfigModel load() {
        synchronized (this) {
            synchronized (this) {
                preferences = context.getSharedPreferences(prefsName,
                        Context.MODE_PRIVATE);
                // Missing keys come back as empty strings, so a store that was never saved yields
                // empty name and icon, and whatever LoginType.getEnum returns for an empty type.
                String LogOutName = preferences.getString("LogOutName", "");
                String LogOutICO = preferences.getString("LogOutICO", "");
                String loginType = preferences.getString("LoginType", "");

                LogOutConfigModel model = new LogOutConfigModel();
                model.setLogOutICO(LogOutICO);
                model.setLogOutName(LogOutName);
                model.setLoginType(LoginType.getEnum(loginType));

                return model;
            }
        }


    }


}
