/*
 * Ends the current session through a double-checked singleton. The logout saves a record of who
 * logged out and clears credentials, caches, cookies and the database connection. It then stops
 * the push service and restarts MainActivity with a close extra. All of this runs only while the
 * stored config still has a session id, so a repeated logout only writes the two log lines.
 */
package com.dorravex.OAConnect.Manager.business;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.LogOutConfigStore;
import com.dorravex.OAConnect.Model.LogOutConfigModel;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.Util.AdCacheUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.OAConnect.Util.StringUtil;

/**
 * 注销
 */
public class LogoutManager {

    static LogoutManager instance;
    static byte[] lock = new byte[0];

    public static LogoutManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LogoutManager();
                }
            }
        }
        return instance;
    }

    /**
     * 清空配置信息.
     */
    public synchronized void logout(Context mContext) {
        // Uses "login" as the source extra passed to MainActivity.
        logout(mContext, "login");
    }

    /**
     * 清空配置信息.
     */
    public synchronized void logout(Context mContext, String source) {
        // Holds both the instance monitor and the shared lock, which is the same lock getInstance
        // uses.
        synchronized (lock) {
            AppLog.info("---logout---clear--start---");
            // 清空LoginConfig
            LoginConfig logincofig = LoginConfigStore.loadLoginConfig();
            if (logincofig != null && StringUtil.isNotEmpty(logincofig.getSessionId())) {
                //记录退出状态 如果已经退出 则忽略
                LogOutConfigModel logoutModel = new LogOutConfigModel();
                // The logout record takes the icon, web login name and login type from the config
                // loaded above, before clearLoginConfig removes the stored copy.
                logoutModel.setLogOutICO(logincofig.getUserLogoPath());
                logoutModel.setLogOutName(logincofig.getWebLoginName());
                logoutModel.setLoginType(logincofig.getLoginType());
                LogOutConfigStore.getInstance().save(logoutModel);
                AppConfig.currentJid = "";
                AppConfig.currentJidPwd = "";
                PreferenceUtil.putString("databasename", "");
                SessionManager.getInstance().clear();
                // 清除全局变量
                LoginConfigStore.clearLoginConfig();
                ManagerReset.clearAll();
                AdCacheUtil.clear();
                // 清除缓存COOKIE
                CookieSyncManager.createInstance(mContext);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
                // 关闭推送服务
                GlobalApplication.stopService();
                // 清空SQLiteOpenHelper资源
                if (DatabaseManager.getInstance() != null) {
                    DatabaseManager.getInstance().close();
                }
                // 回到之前的窗口
                Intent loginintent = new Intent(mContext, MainActivity.class);
                // NEW_TASK is set because mContext may not be an Activity, and starting an
                // activity from any other kind of context requires that flag.
                loginintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                loginintent.putExtra("close", "close");// 退出
                loginintent.putExtra("source", source);// 退出
                mContext.startActivity(loginintent);
            }
            AppLog.info("---logout---clear--end---");
        }
    }
}
