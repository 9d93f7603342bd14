/*
 * Sets up process-wide state when the application starts. onCreate stores the application context
 * in globalContext and clears old title preferences. It then creates the shared MediaPlayer, loads
 * the session id when a database name exists, and initialises file helpers, the iFlytek speech
 * utility and Stetho. Static helpers report whether the build is debuggable and stop the chat
 * connection and thread pool.
 */
package com.dorravex.OAConnect.UI;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.business.ChatConnectionManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.FileUtils;
import com.dorravex.OAConnect.Util.PrefUtil;
import com.facebook.stetho.Stetho;
import com.iflytek.cloud.SpeechUtility;

import java.util.HashMap;
import java.util.Map;

public class GlobalApplication extends MultiDexApplication
{
    public static Context globalContext;
	public static MediaPlayer mediaPlayer = null;

	public static HashMap<String, ImageView> audioImageView = new HashMap<String, ImageView>();
	public static HashMap<String, String> audioPlayerInfo = new HashMap<String, String>();
	/**
	 * Unlike the two maps above, this one is a ConcurrentHashMap.
	 */
	public static Map<String, String> receivedMap = new java.util.concurrent.ConcurrentHashMap<String, String>();

	/**
	 * Reads FLAG_DEBUGGABLE from the package's application info. Any exception, including
	 * globalContext still being null before onCreate, yields false.
	 */
	public static boolean isApkDebugable() {
		try {
			PackageInfo packageInfo = globalContext.getPackageManager()
					.getPackageInfo(globalContext.getPackageName(),
							PackageManager.GET_ACTIVITIES);

			if (packageInfo == null)
				return false;

			return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void stopService()
    {
        // Stops the chat connection before shutting down the thread pool.
        ChatConnectionManager chatConnectionManager = ChatConnectionManager.getInstance();
        chatConnectionManager.stop();
        ThreadPoolManager.getInstance().shutdown();
    }

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set before every other step, so static helpers such as isApkDebugable work from here on.
		globalContext = getApplicationContext();

        dealWithOldData();

		MultiDex.install(globalContext);
		mediaPlayer = new MediaPlayer();

		// The saved session id is loaded only when CommonUtils.getDbName() is non-empty.
		if(!CommonUtils.getDbName().equals(""))
		{
			AppConfig.sessionId = LoginConfigStore.loadLoginConfig().getSessionId();
		}

        FileUtils.init();
		// Application ID
		SpeechUtility.createUtility(this, "appid=" + "YOUR_APP_ID");
		Stetho.initializeWithDefaults(this);
	}


    /**
     * Blanks four old preference keys. Once the title key holds "", the guard fails on later
     * starts, so this clean-up runs only once.
     */
    private void dealWithOldData() {

        // 清除标题设置老数据
        String toolsTitleOld = PrefUtil.getString("SERVICE_APP_TITLE2_7_4", "");
        if (!TextUtils.isEmpty(toolsTitleOld)) {
            PrefUtil.putString("SERVICE_APP_TITLE2_7_4","");
            PrefUtil.putString("SERVICE_APP_ICON_SELECT2_7_4","");
            PrefUtil.putString("SERVICE_APP_ICON_NORMAL2_7_4","");
            PrefUtil.putString("SERVICE_APP_DESKTOP2_7_4","");
        }


    }
}
