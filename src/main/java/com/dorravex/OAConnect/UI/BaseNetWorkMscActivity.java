/*
 * Sends JSON requests to ServerConfig.ZJS_PATH_URL through OkHttp and drives a progress dialog
 * around them. httpPost encodes the body, attaches session cookies, enqueues the call and stores
 * it in httpCalls by request code. Replies are base64-decoded, parsed and handed to onPostExecute
 * on the UI thread. onPreExecute opens a dialog whose dismissal cancels the matching call.
 * onPostExecute closes that dialog and forwards results to the subclass's networkCallBack unless
 * the call was cancelled or the activity is finishing. clearAllTask, run from onDestroy, cancels
 * every stored call.
 */
package com.dorravex.OAConnect.UI;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.business.SessionManager;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.net.ResponseData;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BaseNetWorkMscActivity extends BaseNetWorkActivity
{
    protected static final int MSG_TYPE_1 = 1;
    protected static final int MSG_TYPE_2 = 2;
    protected static final int MSG_TYPE_3 = 3;
    protected static final int MSG_TYPE_4 = 4;
    protected static final int MSG_TYPE_5 = 5;
    protected static final int MSG_TYPE_6 = 6;
    protected static final int MSG_TYPE_7 = 7;
    protected static final int MSG_TYPE_8 = 8;
    protected static final int MSG_TYPE_9 = 9;
    protected static final int MSG_TYPE_100 = 100;

    protected MaterialDialog progressDialog;
    /**
     * Request code of the call that owns the open progress dialog, with 0 meaning none. Only one
     * code is tracked, so a later onPreExecute takes over the dialog.
     */
    private int dialogRequestCode = 0;

    /**
     * Pending calls by request code, used by clearTask and clearAllTask to cancel them.
     */
    protected HashMap<Integer, Call> httpCalls = new HashMap<Integer, Call>();

    @Override
    public void httpPost(final int requestCode, String taskTitle, final JsonObject jsonObject)
    {
        AppLog.info("requestCode " + requestCode);
        // The JSON text is transformed by StringUtil.encodeBody and sent with no media type.
        RequestBody body = RequestBody.create(null, StringUtil.encodeBody(jsonObject.toString()));
        Request request = new Request.Builder()
                .url(ServerConfig.ZJS_PATH_URL)
                .post(body)
                .header("User-Agent", StringUtil.getUserAgent())
                .build();
        // Each request gets its own client, whose cookie jar reads and writes the SessionManager's
        // cookies.
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                // Reads "r" from the request JSON, not from the response, so every object passed
                // to httpPost needs an "r" member. Response cookies are stored only when that
                // value passes ServerConfig.isAuthErrorCode.
                String rcode = jsonObject.get("r").getAsString();
                if (list != null && ServerConfig.isAuthErrorCode(rcode)) { //保存
                    SessionManager.getInstance().saveCookies(list);
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl httpUrl) { //携带
                // Every request carries the session's saved cookies.
                return SessionManager.getInstance().getCookies();
            }
        }).build();

        final Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppLog.error("error====" + e.toString() + e.getLocalizedMessage());
                final ResponseWrapper message = new ResponseWrapper();
                message.requestCode = requestCode;
                message.response = new ResponseData();
                // A call cancelled by clearTask or clearAllTask is marked as an error, so
                // onPostExecute skips networkCallBack. Other failures still reach networkCallBack
                // with an empty ResponseData.
                if(call.isCanceled())
                {
                    message.response.error = true;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(requestCode, message);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String base64Content = response.body().string();
                final ResponseWrapper message = new ResponseWrapper();
                message.requestCode = requestCode;
                // The body is treated as base64 text and decoded before parsing; a parse failure
                // yields an empty ResponseData instead of an exception on OkHttp's thread.
                final String result = StringUtil.decodeBase64(base64Content);
                AppLog.info("responseInfo.result = " + result);
                ResponseData responseData;
                try {
                    responseData = ResponseParser.parseResponse(result);

                } catch (Exception e) {
                    responseData = new ResponseData();
                    e.printStackTrace();
                }
                message.response = responseData;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(requestCode, message);
                    }
                });
            }
        });
        // Stored so that clearTask can cancel the call while it is still pending.
        httpCalls.put(requestCode, call);
    }

    @Override
    void onPreExecute(final int requestCode, String taskTitle) {
        // No dialog is shown for an empty title or a finishing activity. A title containing
        // "uncancel" has that marker removed and gets a non-cancellable dialog; for example
        // "Saving uncancel" shows "Saving ".
        if(!TextUtils.isEmpty(taskTitle) && !isFinishing())
        {
            if(taskTitle.contains("uncancel"))
            {
                progressDialog = DialogUtil.showProgressDialog(mContext,taskTitle.replace("uncancel",""));
                progressDialog.setCancelable(false);
            }
            else
            {
                progressDialog = DialogUtil.showProgressDialog(mContext,taskTitle);
            }
            // However the dialog is dismissed, the call with this request code is cancelled.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppLog.info("onDismiss");
                    clearTask(requestCode);
                }
            });

            dialogRequestCode = requestCode;
        }
    }

    @Override
    synchronized void onPostExecute(int requestCode, ResponseWrapper message)
    {
        AppLog.error("requestCode " + requestCode);
        AppLog.error("openCode " + dialogRequestCode);
        // Only the call that opened the dialog closes it, and that dismissal also runs the
        // listener above, which calls clearTask for this code.
        if(dialogRequestCode == requestCode)
        {
            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                dialogRequestCode = 0;
            }
        }

        // Results that arrive after the activity began finishing are dropped. Exceptions thrown by
        // the subclass handler are caught and logged rather than propagated.
        if(isFinishing())
            return;
        try {
            if (!message.response.error) {
                networkCallBack(message);
            }
        }catch (Exception e){
            e.printStackTrace();
            AppLog.error("============************&&&&&&&&&&&&&&&");
        }
    }

    @Override
    protected abstract void networkCallBack(ResponseWrapper responseInfo);

    @Override
    protected void clearTask(int requestCode)
    {
        // Cancels and forgets the call for one code; unknown codes are ignored.
        Call handler = httpCalls.get(requestCode);
        if(handler != null)
        {
            handler.cancel();
        }
        httpCalls.remove(requestCode);
    }

    @Override
    protected void clearAllTask()
    {
        AppLog.error("clearAllTask====1");
        // Cancels every stored call, then empties the map once after the loop, so the map is not
        // changed while it is being iterated.
        for(Integer key : httpCalls.keySet())
        {
            Call handler = httpCalls.get(key);
            if(handler != null)
            {
                handler.cancel();
            }
        }
        httpCalls.clear();
        AppLog.error("clearAllTask====2");
    }

    @Override
    public void onDestroy()
    {
        // Calls are cancelled before the activity is torn down, so their failure callbacks see a
        // cancelled call and skip networkCallBack.
        clearAllTask();
        super.onDestroy();
    }
}
