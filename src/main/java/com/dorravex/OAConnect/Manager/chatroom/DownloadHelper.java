/*
 * Wraps the Android system DownloadManager in one shared instance built from
 * GlobalApplication.globalContext, which must be set before the first getInstance call.
 * enqueueDownload builds a request that saves the file as filename inside AppConfig.DOWNLOAD_DIR,
 * shows it in the downloads UI, and fills an empty title or description from string resources. The
 * returned download id is the key that getDownloadStatus, getLocalUri and getDownloadedUri take to
 * look that download up again.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.GlobalApplication;

import java.io.File;

/**
 * 使用DownloadHelper类enqueueDownload方法开始下载
 * 获取下载状态使用getDownloadStatus进行获取
 * 获取文件Uri通过getDownloadedUri获取
 * 获取文件路径通过getLocalUri获取
 */
public class DownloadHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built helper to
     * other threads.
     */
    private volatile static DownloadHelper instance = null;

    private DownloadManager downloadManager;

    private DownloadHelper() {
        downloadManager = (DownloadManager) GlobalApplication.globalContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * 取得单件实例
     *
     * @return
     */
    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating a helper.
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    public long enqueueDownload(String url,String title,String description,String filename){
        DownloadManager.Request request = buildRequest(url,title,description,filename);
        // Returns the system's id for the queued download; keep it to query status or the file
        // later.
        return downloadManager.enqueue(request);
    }

    private DownloadManager.Request buildRequest(String url,String title,String description,String filename) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setDestinationUri(Uri.fromFile(new File(AppConfig.DOWNLOAD_DIR, filename)))
                .setVisibleInDownloadsUi(true);
        // TextUtils.isEmpty treats null and empty alike, so either one falls back to the resource
        // text.
        if (TextUtils.isEmpty(title)) {
            request.setTitle(GlobalApplication.globalContext.getString(R.string.download_title));
        } else {
            request.setTitle(title);
        }
        if (TextUtils.isEmpty(description)) {
            request.setDescription(GlobalApplication.globalContext.getString(R.string.download_file_description));
        } else {
            request.setDescription(description);
        }
        return request;
    }

    public int getDownloadStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Yields one of DownloadManager's STATUS_ values; the finally block closes the
                // cursor even on this early return.
                return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // -1 means the manager has no row for this id.
        return -1;
    }

    public String getLocalUri(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Returns the local URI column as text, while getDownloadedUri asks the manager
                // for a Uri instead.
                return cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public Uri getDownloadedUri(long downloadId){
        return downloadManager.getUriForDownloadedFile(downloadId);
    }

    public DownloadManager getDownloadManager(){
        return downloadManager;
    }

}
