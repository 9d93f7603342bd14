/*
 * Sends JSON requests to the app server and returns the answers on the UI thread. httpPost encodes
 * the request, posts it on a fresh OkHttpClient with the session cookies, and stores the Call
 * under its requestCode. onPreExecute may show a progress dialog whose dismissal cancels that
 * call. Every outcome becomes a ResponseData that deliver passes to onPostExecute, which closes
 * the dialog, logs out on code 3, and hands other non-error answers to networkCallBack.
 */
package com.dorravex.OAConnect.UI;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.business.LogoutManager;
import com.dorravex.OAConnect.Manager.business.SessionManager;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StatisticsUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.net.ResponseData;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Screens that talk to the app server: one encoded JSON request per call (see UI/fragment/BaseNetworkFragment),
 * the answer delivered on the UI thread to networkCallBack.
 */
public abstract class BaseNetWorkActivity extends BaseActivity {
    /**
     * The requestCode that owns the progress dialog; 0 means no request owns it.
     */
    private int dialogRequestCode = 0;
    /**
     * Calls tracked by requestCode; a second request with the same code replaces the entry, after
     * which clearTask can no longer cancel the first.
     */
    private HashMap<Integer, Call> calls = new HashMap<Integer, Call>();

    public void httpPost(int requestCode, String progressText, JsonObject request) {
        httpPost(ServerConfig.ZNT_SERVICES_URL, requestCode, progressText, request);
    }

    public void httpPost(String url, final int requestCode, String progressText, final JsonObject request) {
        AppLog.info(initTag() + " requestCode[" + requestCode + "] " + request);
        onPreExecute(requestCode, progressText);
        // With a null media type, OkHttp sends the encoded text with no Content-Type header.
        RequestBody body = RequestBody.create(null, StringUtil.encode(request.toString()));
        Request httpRequest = new Request.Builder().url(url).post(body)
                .header("User-Agent", StringUtil.getUserAgent()).build();
        // The cookie jar closes over this request's JSON, so each request gets its own client; the
        // Stetho interceptor lets Chrome developer tools inspect the traffic.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                        // Response cookies are stored only when the request's "r" value is one
                        // that ServerConfig counts as an auth code, so the request must carry a
                        // string "r" whenever the server sets cookies.
                        if (list != null && ServerConfig.isAuthErrorCode(request.get("r").getAsString())) {
                            SessionManager.getInstance().saveCookies(list);
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        return SessionManager.getInstance().getCookies();
                    }
                }).build();
        Call call = client.newCall(httpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLog.error("error====" + e);
                ResponseData data = new ResponseData();
                // Only a cancelled call is marked as an error, which makes onPostExecute skip
                // networkCallBack; other failures reach it with an empty ResponseData.
                data.error = call.isCanceled();
                deliver(requestCode, data);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so a failed response's text can go into
                // the "1000" report.
                String bodyStr = response.body().string();
                ResponseData data;
                if (response.isSuccessful()) {
                    try {
                        data = ResponseParser.parseResponse(StringUtil.decode(bodyStr));
                    } catch (Exception e) {
                        StatisticsUtil.reportEvent(mContext, "1001", request, bodyStr);
                        data = new ResponseData();
                    }
                } else {
                    StatisticsUtil.reportEvent(mContext, "1000", request,
                            "response_code=" + response.code() + ";bodyStr=" + bodyStr);
                    data = new ResponseData();
                }
                deliver(requestCode, data);
            }
        });
        calls.put(requestCode, call);
    }

    private void deliver(int requestCode, ResponseData data) {
        final ResponseWrapper message = new ResponseWrapper();
        message.requestCode = requestCode;
        message.response = data;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPostExecute(message.requestCode, message);
            }
        });
    }

    void onPreExecute(final int requestCode, String progressText) {
        if (TextUtils.isEmpty(progressText) || isFinishing()) {
            return;
        }
        // A progress text containing "uncancel" makes the dialog non-cancelable, and the marker is
        // stripped from what is shown: "Saving...uncancel" shows "Saving...".
        boolean uncancel = progressText.contains("uncancel");
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // The old dialog's listener is removed first, so dismissing it here does not cancel
            // the request it belonged to.
            mProgressDialog.setOnDismissListener(null);
            mProgressDialog.dismiss();
        }
        mProgressDialog = DialogUtil.showProgressDialog(mContext, progressText.replace("uncancel", ""));
        if (uncancel) {
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal, by the user or by onPostExecute, cancels and forgets the call;
                // after a response the cancel has no effect and only the map entry is removed.
                clearTask(requestCode);
            }
        });
        dialogRequestCode = requestCode;
    }

    synchronized void onPostExecute(int requestCode, ResponseWrapper msg) {
        // Only the response that opened the dialog closes it; an older request's answer leaves a
        // newer dialog on screen.
        if (dialogRequestCode == requestCode && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            dialogRequestCode = 0;
        }
        // The dialog is closed before this check, so it is not left on a finishing screen; nothing
        // else runs after that.
        if (isFinishing()) {
            return;
        }
        try {
            if (msg.response.code == 3 && isLogin()) {
                LogoutManager.getInstance().logout(this);
            } else if (!msg.response.error) {
                networkCallBack(msg);
            }
        } catch (Exception e) {
            AppLog.error(initTag() + " networkCallBack: " + e);
        }
    }

    protected abstract void networkCallBack(ResponseWrapper message);

    protected void clearTask(int requestCode) {
        Call call = calls.remove(requestCode);
        if (call != null) {
            call.cancel();
        }
    }

    protected void clearAllTask() {
        for (Call call : calls.values()) {
            call.cancel();
        }
        calls.clear();
    }

    @Override
    protected void onDestroy() {
        // Cancelled calls still post to onPostExecute, marked as errors, so networkCallBack is not
        // called for them.
        clearAllTask();
        super.onDestroy();
    }
}
