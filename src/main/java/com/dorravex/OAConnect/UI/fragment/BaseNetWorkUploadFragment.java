/*
 * Adds file upload on top of the JSON request base. Each upload builds a URL from the stored
 * session id plus optional size and source query parameters, and sends the file through OkHttpTask
 * with user-agent and session-cookie headers. Byte progress goes to an optional listener. The
 * response string is decoded when it looks encoded, parsed into a ResponseData and handed on the
 * UI thread to the inherited handleResponse under the caller's request code, so uploads end in the
 * same handleMessage2 dispatch as ordinary posts. Network errors and parse failures arrive there
 * as a freshly constructed ResponseData.
 */
package com.dorravex.OAConnect.UI.fragment;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import android.text.TextUtils;

import com.dorravex.OAConnect.Manager.business.SessionManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Task.okhttphelper.OkHttpTask;
import com.dorravex.OAConnect.Task.okhttphelper.callback.ResponseCallback;
import com.dorravex.OAConnect.Task.okhttphelper.callback.StringResponseCallback;
import com.dorravex.OAConnect.Task.okhttphelper.progress.ProgressCallback;
import com.dorravex.OAConnect.Task.okhttphelper.params.RequestParams;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.net.ResponseData;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;

import java.io.File;
import java.util.HashMap;

/**
 * 带文件上传功能的网络请求基类
 */
public abstract class BaseNetWorkUploadFragment extends BaseNetworkFragment {
    /**
     * Keyed by request code, so a later upload that reuses a code overwrites the earlier callback
     * in the map.
     */
    protected HashMap<Integer, ResponseCallback> uploadCallbacks =
            new HashMap<Integer, ResponseCallback>();


    /**
     * Uploads with no upload source and no progress listener.
     */
    protected void uploadFileWithDesc(int requestCode, String progressDesc, String paramSize, File file) {
        this.uploadFileWithSource(requestCode, paramSize, file, null);
    }
    protected void uploadFileWithSource(int requestCode, String paramSize, File file, String uploadSource) {
        this.uploadFileWithProgress(requestCode, paramSize, file, uploadSource, null);
    }

    protected void uploadFileWithProgress(
            final int requestCode, String paramSize, File file,
            String uploadSource, final UploadProgressListener onUploadProgress
    ) {
        // Reads the stored login config on every call, and its session id becomes the tokenId
        // query parameter.
        LoginConfig lc = LoginConfigStore.loadLoginConfig();
        String strUploadSource = "";

        // A null or empty source adds no parameter.
        if (!TextUtils.isEmpty(uploadSource)) {
            strUploadSource = "uploadSource=" + uploadSource;
        }

        // For paramSize "s" and uploadSource "x" the URL becomes
        // PHONE_UPLOAD_URL?tokenId=<id>&sizeType=s&uploadSource=x, and with both null it is just
        // PHONE_UPLOAD_URL?tokenId=<id>. A null paramSize drops sizeType, but an empty one still
        // adds sizeType= with no value.
        final String path = ServerConfig.PHONE_UPLOAD_URL + "?tokenId=" + lc.getSessionId() +
                (paramSize == null ? "" : "&sizeType=" + paramSize) +
                (StringUtil.isNotEmpty(strUploadSource) ? "&" + strUploadSource : "");
        AppLog.info("requestCode " + requestCode);
        RequestParams params = new RequestParams();
        // The file is sent under the form field name file.
        params.put("file", file);

        // Sends the session cookie string as an explicit header, rather than through a cookie jar
        // as the JSON posts do.
        OkHttpTask client = new OkHttpTask.OkHttpTaskBuilder().url(path).params(params).header("User-Agent", StringUtil.getUserAgent()).header("cookie", SessionManager.getInstance().getCookieString()).progressCallback(new ProgressCallback() {

            @Override
            public void onProgress(long currentBytesCount, long totalBytesCount) {
                // The listener is optional, and with null the progress events are dropped.
                if (onUploadProgress != null) {
                    onUploadProgress.onProgress(currentBytesCount, totalBytesCount);
                }
            }
        }).build();


        ResponseCallback<String> call = new StringResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                // Casts the result to String and passes it to onResult, which does the decoding
                // and parsing.
                onResult((String) o);
            }

            public void onResult(String result) {
                final ResponseWrapper message = new ResponseWrapper();
                message.requestCode = requestCode;

                AppLog.info("responseInfo.result = " + result);

                ResponseData ir;
                try {
                    // Only results that StringUtil reports as encoded are decoded, so plain
                    // responses are parsed as they arrive.
                    if (StringUtil.isEncoded(result))
                        result = StringUtil.decode(result);

                    AppLog.info("responseInfo.resultdata = " + result);

                    ir = ResponseParser.parseResponse(result);
                } catch (Exception e) {
                    ir = new ResponseData();
                    e.printStackTrace();
                }
                message.response = ir;
                // handleResponse touches the dialog and the subclass's views, so it is posted to
                // the UI thread.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleResponse(requestCode, message);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                AppLog.error("error====" + e.toString());

                final ResponseWrapper message = new ResponseWrapper();
                message.requestCode = requestCode;

                // Network errors carry a fresh ResponseData, and this path does not set the error
                // flag itself.
                ResponseData ir = new ResponseData();
                message.response = ir;

                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleResponse(requestCode, message);
                    }
                });
            }
        };
        client.enqueue(call);
        // Recorded after enqueue, keyed by request code.
        uploadCallbacks.put(requestCode, call);
    }

    /**
     * 上传进度回调接口
     */
    public interface UploadProgressListener {
        /**
         * Receives the bytes sent so far and the total bytes, as reported by the upload task.
         */
        void onProgress(long currentBytes, long totalBytes);
    }
}
