/*
 * Uploads one file to ServerConfig.PHONE_UPLOAD_URL and passes the parsed server reply back to the
 * activity. upload and uploadWithSource fill in null defaults and delegate to uploadWithProgress.
 * That method builds the query string from the stored session id, an optional size type and
 * source, then sends the file under the parameter name "file" with the user agent and session
 * cookie. Both success and failure end in onPostExecute on the UI thread with the request code,
 * and the callback is kept in uploadCalls under that code.
 */
package com.dorravex.OAConnect.UI;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import android.text.TextUtils;

import com.dorravex.OAConnect.Manager.business.SessionManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Task.okhttphelper.OkHttpTask;
import com.dorravex.OAConnect.Task.okhttphelper.callback.ResponseCallback;
import com.dorravex.OAConnect.Task.okhttphelper.callback.StringResponseCallback;
import com.dorravex.OAConnect.Task.okhttphelper.params.RequestParams;
import com.dorravex.OAConnect.Task.okhttphelper.progress.ProgressCallback;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.net.ResponseData;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;

import java.io.File;
import java.util.HashMap;

/**
 * &#x4E0A;&#x4F20;&#x6587;&#x4EF6;&#x7684;&#x4E00;&#x5C42;&#x5C01;&#x88C5;
 *
 */
public abstract class BaseNetWorkUploadActivity extends BaseNetWorkActivity
{
    /**
     * Upload callbacks by request code; a repeated code replaces the older entry.
     */
    protected HashMap<Integer, ResponseCallback> uploadCalls = new HashMap<>();

    /**
     * Uploads with no source and no progress listener.
     */
    protected void upload(int requestCode, String taskTitle, String sizeType, File file)
    {
        uploadWithSource(requestCode, sizeType, file, null);
    }

    protected void uploadWithSource(int requestCode, String sizeType, File file, String uploadSource)
    {
        uploadWithProgress(requestCode, sizeType, file, uploadSource, null);
    }

    protected void uploadWithProgress(final int requestCode, String sizeType, File file, String uploadSource, final UploadProgressListener onUploadProgress)
    {
        // The tokenId query value comes from the session id in the saved login config.
        LoginConfig loginConfig = LoginConfigStore.loadLoginConfig();
        String strSource = "";
        if(!TextUtils.isEmpty(uploadSource)){
            strSource = "uploadSource=" + uploadSource;
        }
        // Empty parts are left out. For example, sizeType "1" and source "chat" give
        // PHONE_UPLOAD_URL?tokenId=<id>&sizeType=1&uploadSource=chat, and with both null only
        // ?tokenId=<id> remains.
        String path = ServerConfig.PHONE_UPLOAD_URL + "?tokenId=" + loginConfig.getSessionId()
                + (sizeType == null ? "" : "&sizeType=" + sizeType)
                + (StringUtil.isNotNull(strSource) ? ("&" + strSource) : "");
        AppLog.info("requestCode " + requestCode);

        RequestParams params = new RequestParams();
        params.addFile("file", file);

        OkHttpTask client = new OkHttpTask.OkHttpTaskBuilder()
                .url(path)
                .params(params)
                .header("User-Agent", StringUtil.getUserAgent())
                .header("cookie", SessionManager.getInstance().getCookie())
                .uploadProgress(new ProgressCallback() {
                    @Override
                    public void onProgress(long currentBytesCount, long totalBytesCount) {
                        // Forwarding is skipped when no listener was given.
                        if (onUploadProgress != null) {
                            onUploadProgress.onProgress(currentBytesCount, totalBytesCount);
                        }
                    }
                })
                .build();

        ResponseCallback<String> call = new StringResponseCallback() {

            @Override
            public void onSuccess(String result) {
                ResponseWrapper message = new ResponseWrapper();
                message.requestCode = requestCode;
                AppLog.info("responseInfo.result = " + result);

                ResponseData responseData;
                try {
                    // A reply is decoded only when it passes the base64 check, so other replies
                    // are parsed as they are; any decode or parse error yields an empty
                    // ResponseData.
                    if(StringUtil.isBase64Encoded(result))
                    {
                        result = StringUtil.decodeBase64(result);
                    }
                    AppLog.info("responseInfo.resultdata = " + result);
                    responseData = ResponseParser.parseResponse(result);
                } catch (Exception e) {
                    responseData = new ResponseData();
                    e.printStackTrace();
                }
                message.response = responseData;
                final ResponseWrapper finalMessage = message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(requestCode, finalMessage);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // A transport failure produces an empty ResponseData, so the subclass sees it only
                // through that response's contents.
                AppLog.error("error====" + e.toString());
                final ResponseWrapper message = new ResponseWrapper();
                message.requestCode = requestCode;
                message.response = new ResponseData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(requestCode, message);
                    }
                });
            }
        };
        client.execute(call);
        uploadCalls.put(requestCode, call);
    }

    /**
     * Receives bytes sent so far and the total size of the upload.
     */
    public interface UploadProgressListener
    {
        void onProgress(long currentBytesCount, long totalBytesCount);
    }
}
