/*
 * Posts a JSON request, encoded by StringUtil, to the service URL with OkHttp, optionally behind a
 * progress dialog, and hands the decoded, parsed reply to a NetworkCallBack. OkHttp's callbacks
 * build a ResponseWrapper, and postResult() moves it to the main thread, where dispatchResult()
 * closes the dialog and calls back. Calls are kept by request code in pendingCalls, so dismissing
 * the dialog cancels the matching request. Cookies are read from SessionManager and saved back to
 * it.
 */
package com.dorravex.OAConnect.net;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Manager.business.LogoutManager;
import com.dorravex.OAConnect.Manager.business.SessionManager;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;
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

public class RequestHelper {
    protected MaterialDialog progressDialog;
    /**
     * Request code of the request whose dialog is showing; reset to 0 when that result arrives.
     */
    private int dialogRequestCode = 0;
    /**
     * Keyed by request code: a reused code replaces the earlier call, and entries are removed only
     * by cancelRequest().
     */
    protected HashMap<Integer, Call> pendingCalls = new HashMap();
    /**
     * Bound to the main looper, so dispatchResult() and the callback run on the UI thread; 10 is
     * the what value that postResult() sets.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg1;
            switch(msg.what) {
                case 10:
                    ResponseWrapper vo = (ResponseWrapper)msg.obj;
                    arg1 = msg.arg1;
                    RequestHelper.this.dispatchResult(arg1, vo);
                default:
            }
        }
    };
    Context context;
    NetworkCallBack callBack;

    public RequestHelper(Context mContext, NetworkCallBack requestCallBack) {
        this.context = mContext;
        this.callBack = requestCallBack;
    }

    /**
     * Returns at once; the reply arrives later through the handler. The cookie jar also reads
     * jsonObject when the response comes in.
     */
    public void sendRequest(final int requestCode, String progressDesc, final JsonObject jsonObject) {
        AppLog.info("RequestHelper--- " + jsonObject.toString());
        this.showProgress(requestCode, progressDesc);
        AppLog.error("URL_HOST:" + ServerConfig.ZNT_SERVICES_URL);
        RequestBody body = RequestBody.create(null, StringUtil.encode(jsonObject.toString()));
        Request request = (new Request.Builder()).url(ServerConfig.ZNT_SERVICES_URL).post(body).header("User-Agent", StringUtil.userAgent()).build();
        // A new client for each request, with 30-second connect, read and write timeouts.
        OkHttpClient client = (new OkHttpClient.Builder()).connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).addNetworkInterceptor(new StethoInterceptor()).cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // The code checked is the request's own r field, not the reply's; cookies are
                // stored only when ServerConfig.isAuthErrorCode accepts it.
                String rcode = jsonObject.get("r").getAsString();
                if(cookies != null) {
                    if(ServerConfig.isAuthErrorCode(rcode)) {
                        SessionManager.getInstance().saveCookies(cookies);
                    }
                } else {
                    AppLog.error("httpPost-cookie-is null");
                }

            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return SessionManager.getInstance().getCookies();
            }
        }).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            // A failure still reaches the callback with ResponseData defaults (code -1,
            // network-error message) unless the call was cancelled.
            public void onFailure(Call call, IOException e1) {
                AppLog.error("error====" + e1.toString());
                ResponseWrapper message = new ResponseWrapper();
                message.requestCode = requestCode;
                message.response = new ResponseData();
                // error is set only when call.isCanceled() holds; dispatchResult then skips the callback
                // entirely.
                if(call.isCanceled()) {
                    message.response.error = true;
                }

                RequestHelper.this.postResult(requestCode, message);
            }

            public void onResponse(Call call, Response response) throws IOException {
                String base64Content = response.body().string();
                ResponseWrapper message = new ResponseWrapper();
                message.requestCode = requestCode;
                AppLog.info("responseInfo.base64Content = " + base64Content);
                // The body is decoded before parsing; a reply that does not parse becomes a
                // default ResponseData, so the callback sees code -1.
                String result = StringUtil.decode(base64Content);
                AppLog.info("responseInfo.result = " + result);

                ResponseData ir;
                try {
                    ir = ResponseParser.parseResponse(result);
                } catch (Exception e1) {
                    ir = new ResponseData();
                    e1.printStackTrace();
                }

                message.response = ir;
                RequestHelper.this.postResult(requestCode, message);
            }
        });
        // Stored after enqueueing, under the same code that the dialog's dismiss listener cancels.
        this.pendingCalls.put(Integer.valueOf(requestCode), call);
    }

    /**
     * An empty description shows no dialog; only one dialog is tracked, so a newer request
     * closes the old one, without cancelling its request.
     */
    void showProgress(final int requestCode, String progressDesc) {
        if(!TextUtils.isEmpty(progressDesc)) {
            if(this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.setOnDismissListener(null);
                this.progressDialog.dismiss();
            }
            // a description containing "uncancel" shows a dialog the user cannot cancel
            if(progressDesc.contains("uncancel")) {
                // The marker is removed from the shown text: "Savinguncancel" is displayed as
                // "Saving".
                this.progressDialog = DialogUtil.showDialog(this.context, progressDesc.replace("uncancel", ""));
                this.progressDialog.setCancelable(false);
            } else {
                this.progressDialog = DialogUtil.showDialog(this.context, progressDesc);
            }

            // Any dismissal, by the user or by dispatchResult(), calls cancelRequest(); for a call
            // that has already finished, this mainly removes its pendingCalls entry.
            this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    RequestHelper.this.cancelRequest(requestCode);
                }
            });
            this.dialogRequestCode = requestCode;
        }

    }

    /**
     * Closes the dialog only if it belongs to this request. A reply with code 3 while a user is
     * logged in triggers logout instead of the callback. A reply marked error is dropped, and any
     * other reply goes to the callback, whose exceptions are caught and printed.
     */
    synchronized void dispatchResult(int requestCode, ResponseWrapper message) {
        if(this.dialogRequestCode == requestCode && this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.dialogRequestCode = 0;
        }

        try {
            if(message.response.code == 3 && LoginBusiness.create(this.context).isLoggedIn()) {
                LogoutManager.getInstance().logout(this.context);
            } else if(!message.response.error) {
                this.callBack.networkCallBack(message);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * A call still in flight then fails with isCanceled() true, so no callback follows; the entry
     * is removed even when no call was found.
     */
    protected void cancelRequest(int requestCode) {
        Call handler = this.pendingCalls.get(Integer.valueOf(requestCode));
        if(handler != null) {
            handler.cancel();
        }

        this.pendingCalls.remove(Integer.valueOf(requestCode));
    }

    /**
     * Callable from any thread, because it only queues the result on the main-thread handler.
     */
    public void postResult(int requestCode, ResponseWrapper message) {
        Message obtain = Message.obtain();
        obtain.obj = message;
        obtain.arg1 = requestCode;
        obtain.what = 10;
        this.handler.sendMessage(obtain);
    }
}
