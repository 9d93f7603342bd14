/*
 * Downloads a new app package in the background and installs it once it is on disk. onHandleIntent
 * reads the package URL and version from the intent and builds the file name from the version.
 * startDownload then reads the download id saved in default shared preferences and decides whether
 * to install a finished file, start a new download or leave a running one alone. enqueueDownload
 * stores the new id and version under the same keys, so successive intents share that state.
 */
package com.dorravex.OAConnect.UI.main;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.chatroom.DownloadHelper;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.DensityUtil;

import java.io.File;

/**
 * 异步下载更新版本的服务
 */
public class VersionUpdateService  extends IntentService {

    public static final String TAG = VersionUpdateService.class.getSimpleName();

    public VersionUpdateService() {
        super("VersionUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The version forms the file name, e.g. version 2.3 gives zlw-2.3.apk.
        String apkUrl = intent.getStringExtra("APK_URL");
        String apkVersion = intent.getStringExtra("APK_VERSION");
        String tips = String.format(getString(R.string.download_app_description), getString(R.string.app_name));
        String appName = "zlw-" + apkVersion + ".apk";
        startDownload(apkUrl, apkVersion, "", tips, appName);
    }

    public void startDownload(String apkUrl, String apkVersion, String title, String description, String apkName) {
        // -1 means no download has been recorded yet, which leads straight to a new download.
        long id = PreferenceManager.getDefaultSharedPreferences(this).getLong("zlw_download_apk", -1);
        if (id != -1) {
            DownloadHelper fileDownloadManager = DownloadHelper.getInstance();
            int downloadStatus = fileDownloadManager.getDownloadStatus(id);
            // A finished download is reused only if its file for this version exists, is non-empty
            // and holds a higher versionCode than the installed app. An older package is removed
            // from the download manager, and a missing or outdated file leads to a fresh download.
            if (DownloadManager.STATUS_SUCCESSFUL == downloadStatus) {
                //判断文件是否存在
                File downloadApk = new File(AppConfig.DOWNLOAD_DIR, "zlw-" + apkVersion + ".apk");
                if (downloadApk.exists() && downloadApk.length() > 0) {
                    PackageInfo apkInfo = getPackageInfoFromFile(downloadApk.getAbsolutePath());
                    if (isNewerVersion(apkInfo)) {
                        DensityUtil.installApk(downloadApk);
                        return;
                    } else {
                        //删除下载过低版本的的数据
                        fileDownloadManager.getDownloadManager().remove(id);
                    }
                }
                enqueueDownload(apkUrl, apkVersion, title, description, apkName);
            } else if (DownloadManager.STATUS_FAILED == downloadStatus) {
                enqueueDownload(apkUrl, apkVersion, title, description, apkName);
            } else {
                AppLog.info(TAG + ":apk is already downloading");
            }
        } else {
            enqueueDownload(apkUrl, apkVersion, title, description, apkName);
        }
    }

    private void enqueueDownload(String apkUrl, String apkVersion, String title, String description, String apkName) {
        DownloadHelper fileDownloadManager = DownloadHelper.getInstance();
        long id = fileDownloadManager.enqueueDownload(apkUrl, title, description, apkName);
        AppLog.info(TAG + ":apk start download " + id);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // commit writes the id synchronously, so the next intent sees it and judges this download
        // by its status.
        editor.putLong("zlw_download_apk", id);
        editor.putString("zlw_new_version", apkVersion);
        editor.commit();
    }

    /**
     * 比较版本
     *
     * @param apkInfo apk信息
     * @return 是否比本地版本新
     */
    private boolean isNewerVersion(PackageInfo apkInfo) {
        // Returns true only when the archive belongs to this app's package and its versionCode is
        // strictly higher: 12 against an installed 11 is newer, 11 against 11 is not. A null
        // archive or a failed lookup gives false.
        if (apkInfo != null) {
            String localPackageName = getPackageName();
            if (localPackageName.equals(apkInfo.packageName)) {
                try {
                    PackageManager packageManager = this.getPackageManager();
                    PackageInfo localPackageInfo = packageManager.getPackageInfo(localPackageName, 0);
                    if (apkInfo.versionCode > localPackageInfo.versionCode) {
                        return true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * getPackageArchiveInfo returns null when the file cannot be parsed as a package, and that
     * null is passed on to isNewerVersion.
     */
    private PackageInfo getPackageInfoFromFile(String path) {
        PackageManager packageManager = this.getPackageManager();

        PackageInfo info = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info == null) {
            info = null;
        }

        return info;
    }
}
