/*
 * Uploads a video and waits until the storage service has processed it. Without a persistentId it
 * asks the server for an upload token, uploads the file through VideoStorageManager, reads the
 * persistentId from the reply and starts polling; with a persistentId it goes straight to polling.
 * Each poll runs on a one-shot Timer and asks getVideoInfo for the video and cover keys. Results
 * reach the Handler as what 200 with videoUrl and coverUrl, or what 400 with an error text, and
 * the Handler then calls the UploadListener. The listener must be set before any result arrives.
 */
package com.dorravex.OAConnect.im.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorravex.OAConnect.Manager.business.VideoStorageManager;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.net.NetworkCallBack;
import com.dorravex.OAConnect.net.RequestHelper;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VideoUploader implements Runnable {
    private String getTag() {
        return VideoUploader.class.getSimpleName();
    }
    public long pollInterval = 1500;
    public String persistentId;
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    // Cleared on success, so a later run() finds it empty and returns without
                    // polling.
                    persistentId="";
                    uploadListener.onUploadSuccess(videoUrl,coverUrl);
                    break;
                case 400:
                    String errMsg = (String) msg.obj;
                    // On a failure during polling the persistentId is still set, so the caller can
                    // pass it back to uploadVideo and resume polling without uploading the file
                    // again.
                    uploadListener.onUploadFailure(errMsg,persistentId);
                    break;
            }
        }
    };

    public UploadListener uploadListener;
    /**
     * 开启上传：
     * 1.判断是否上传到七牛成功，如果没有，重新向服务器获取凭证,上传视频
     * 2.返回成功，查询上传状态
     * @param mContext
     * @param videoFilePath
     * @param persistentId
     */
    public void uploadVideo(Context mContext,String videoFilePath, String persistentId) {
        // An empty or null id means the file was never accepted by storage, so the whole upload
        // starts over.
        if (TextUtils.isEmpty(persistentId)) {
            uploadVideoFile(mContext,videoFilePath);
        }else{
            this.persistentId = persistentId;
            pollUploadStatus(persistentId);
        }

    }
    public void uploadVideoFile(Context mContext,final String videoFilePath) {
        RequestHelper requestHelper = new RequestHelper(mContext, new NetworkCallBack() {
            @Override
            public void networkCallBack(ResponseWrapper baseNetResp) {
                // Code 0 means a token was issued; a reply with no token attribute makes
                // getAsString throw inside this callback.
                if (baseNetResp.response.code == 0) {
                    String token = baseNetResp.response.attrs.get("token").getAsString();
                    uploadToStorage(videoFilePath,token);
                } else {
                    notifyFailure(baseNetResp.response.message);
                }
            }
        });

        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("type", "video");
        attrsObj.addProperty("bucket", "znt-small-video");
        // The request attributes ask for a video token for the named bucket.
        requestHelper.sendRequest(10205, "", ResponseParser.buildRequest("025008", 1, attrsObj, null));
    }

    private String videoUrl;
    private String coverUrl;
    private void uploadToStorage(final String videoFilePath,String token) {
        VideoStorageManager.getInstance(GlobalApplication.globalContext).upload(videoFilePath, token, null, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A missing JSON body counts as failure and reports the storage library's error
                // text.
                if (response == null) {
                    AppLog.info(getTag()+"--JSONObject==null");
                    notifyFailure(info.error);
                    return;
                }
                AppLog.info(getTag()+"--JSONObject:" + response.toString());
                if (info.isOK()) {
                    try {
                        if (response != null) {
                            persistentId = response.getString("persistentId");
                            // run() fires on the handler's thread after pollInterval and then
                            // schedules a Timer with the same delay, so the first check comes
                            // about 3000 ms after the upload at the default 1500.
                            handler.postDelayed(VideoUploader.this, pollInterval);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        notifyFailure(e.getMessage());
                    }
                }else{
                    notifyFailure(info.error);
                }
            }
        });
    }
    //当前轮询次数
    int retryCount =0;

    /**
     * 轮询回调
     */
    @Override
    public void run() {
        pollUploadStatus(persistentId);
    }

    /**
     * 轮询获取持久化状态
     */
    public void pollUploadStatus(final String persistentId){
        // An empty id ends polling silently, with no callback.
        if (TextUtils.isEmpty(persistentId)) return;
        AppLog.info(getTag()+"-----persistentId:"+persistentId);
        // A fresh Timer serves each attempt and is cancelled inside its own task, so its thread
        // ends after that one run while the current task still completes.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                retryCount++;
                // Success requires exactly two entries, the video key first and the cover key
                // second.
                ArrayList<String> videoInfo = VideoStorageManager.getInstance(GlobalApplication.globalContext).getVideoInfo(persistentId);
                if (videoInfo != null && videoInfo.size()==2) {
                    // The fields are filled before message 200 is sent, so handleMessage reads the
                    // new values.
                    videoUrl="https://video-cdn.example/" + videoInfo.get(0);
                    coverUrl="https://video-cdn.example/" + videoInfo.get(1);
                    AppLog.info(getTag()+"--videoInfo--key:"+videoUrl);
                    AppLog.info(getTag()+"--videoInfo--imgUrl:"+coverUrl);
                    handler.sendEmptyMessage(200);
                    retryCount =0;
                    // Resetting to 1500 discards any value given to setPollInterval.
                    pollInterval=1500;
                } else {
                    // retryCount rises before this check, so attempts 1 and 2 poll again and
                    // attempt 3 gives up: at most three queries, about 4500 ms at the default
                    // interval.
                    if(retryCount>2){
                        retryCount =0;
                        pollInterval=1500;
                        notifyFailure("");
                    }else{
                        pollUploadStatus(persistentId);
                    }
                }
            }
        };
        timer.schedule(timerTask,pollInterval);
    }

    public void notifyFailure(String msg){
        // sendMessage hands the failure to the Handler's thread, so this method can be called from
        // the Timer and network callbacks.
        Message obtain = Message.obtain();
        obtain.what=400;
        obtain.obj=msg;
        handler.sendMessage(obtain);
    }
    /**
     * 设置轮询时间
     * @param pollInterval
     */
    public void setPollInterval(long pollInterval) {
        // Takes effect from the next scheduled delay until a poll sequence ends and restores 1500.
        this.pollInterval = pollInterval;
    }

    /**
     * 设置回调接口
     * @param iUploadVideoResult
     */
    public void setUploadListener(UploadListener iUploadVideoResult) {
        this.uploadListener = iUploadVideoResult;
    }

    /**
     * 回调接口
     */
    public interface UploadListener {
        void onUploadSuccess(String videoUrl, String cover);

        void onUploadFailure(String errMsg, String persistentId);
    }
}
