/*
 * Gives fragments an asynchronous JSON-over-HTTP request cycle tied to one optional progress
 * dialog. httpPost encodes the JSON, posts it with a fresh OkHttp client whose cookie jar reads
 * and writes SessionManager's cookies, and records the Call in callMap under the caller's request
 * code. The callback decodes and parses the body, reports unexpected statuses and parse failures
 * as statistics events, and posts the result to the UI thread. There the dialog is closed, a
 * logged-in user is logged out on response code 3, error responses are dropped, and anything else
 * goes to the subclass's handleMessage2. Dismissing the dialog cancels its request, and destroying
 * the view cancels all of them.
 */
package com.dorravex.OAConnect.UI.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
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

public abstract class BaseNetworkFragment extends BaseFragment {
    /**
     * pendingRequestCode uses 0 as its empty value, which none of these constants take.
     */
    protected static final int REQUEST_CODE_1 = 1;
    protected static final int REQUEST_CODE_2 = 2;
    protected static final int REQUEST_CODE_3 = 3;
    protected static final int REQUEST_CODE_4 = 4;
    protected static final int REQUEST_CODE_5 = 5;
    protected static final int REQUEST_CODE_6 = 6;
    protected static final int REQUEST_CODE_100 = 100;


    /**
     * Only one dialog exists at a time, because showProgress dismisses the current one before
     * showing the next.
     */
    protected MaterialDialog progressDialog;

    /**
     * Holds the request code whose dialog is showing. The dialog is dismissed only when the
     * finishing request matches it, so an older request finishing late leaves a newer dialog open.
     */
    private int pendingRequestCode = 0;

    /**
     * Holds one Call per request code. Reusing a code overwrites the entry without cancelling the
     * earlier call.
     */
    protected HashMap<Integer, Call> callMap = new HashMap<Integer, Call>();


    protected void sendPost(int requestCode, String progressDesc, JsonObject jsonObject) {
        // Posts to the default services endpoint.
        String url = ServerConfig.ZNT_SERVICES_URL;
        httpPost(url, requestCode, progressDesc, jsonObject);
    }

    public void httpPost(String url, final int requestCode, String progressDesc, final JsonObject jsonObject) {
        // jsonObject must be non-null, because the cookie jar and the statistics reports read it
        // again later.
        AppLog.info("BaseNetworkFragment-requestCode[" + requestCode + "]httpPost:" + jsonObject.toString());

        // Shows the dialog first, and an empty progressDesc sends the request with no dialog.
        showProgress(requestCode, progressDesc);

        // A null media type sends the encoded text with no Content-Type header.
        RequestBody body = RequestBody.create(null, StringUtil.encode(jsonObject.toString()));

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("User-Agent", StringUtil.getUserAgent())
                .build();

        // 超时均为 30 秒
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                        // Reads field r of the request JSON, not the response, and throws if the
                        // request lacks it. Cookies are stored only when that value passes
                        // ServerConfig.isAuthErrorCode.
                        String rcode = jsonObject.get("r").getAsString();

                        if (list != null && ServerConfig.isAuthErrorCode(rcode)) {
                            SessionManager.getInstance().saveCookies(list);
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        // Every request built here sends whatever cookies SessionManager currently
                        // holds, whatever the URL.
                        return SessionManager.getInstance().getCookies();
                    }
                }) //设置cookie管理器
                .build();

        // Each post builds a new client, so connection pools and settings are not shared between
        // posts.
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppLog.error("error====" + e.toString());

                final ResponseWrapper message = new ResponseWrapper();
                message.requestCode = requestCode;

                ResponseData ir = new ResponseData();
                message.response = ir;
                // A cancelled call, such as one stopped by dismissing its dialog, sets the error
                // flag so handleResponse stops before handleMessage2. Other failures carry a blank
                // ResponseData.
                if (call.isCanceled()) {
                    message.response.error = true;
                }
                try {
                    // Skips delivery when the fragment is detached or its activity is finishing.
                    // The try catches anything thrown while posting.
                    if (getActivity() != null && getActivity().isFinishing() == false) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleResponse(requestCode, message);
                            }
                        });
                    }
                } catch (Exception ext) {
                    ext.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final ResponseWrapper message = new ResponseWrapper();
                message.requestCode = requestCode;

                // The body is read once here, before the status check, and reused for parsing and
                // for the statistics reports.
                final String bodyStr = response.body().string();

                ResponseData ir;
                if (response.isSuccessful()) {
                    try {
                        // isSuccessful covers 200 to 299, so a status such as 204 is reported here
                        // and its body is still parsed.
                        if (response.code() != 200) {
                            StatisticsUtil.reportEvent(hostActivity, "1000", jsonObject,
                                    "response_code=" + response.code() + ";bodyStr=" + bodyStr);
                        }

                        String resultResponse = StringUtil.decode(bodyStr);
                        AppLog.info(getPageName() + "----resultResponse--" + resultResponse);

                        ir = ResponseParser.parseResponse(resultResponse);
                    } catch (Exception e) {
                        // A decode or parse failure is reported with the raw body, and handling
                        // goes on with a blank ResponseData.
                        StatisticsUtil.reportEvent(hostActivity, "1001", jsonObject, bodyStr);

                        ir = new ResponseData();
                        e.printStackTrace();
                    }
                } else {
                    // Statuses outside 200 to 299 are reported with their code and body and are
                    // never parsed.
                    StatisticsUtil.reportEvent(hostActivity, "1000", jsonObject,
                            "response_code=" + response.code() + ";bodyStr=" + bodyStr);

                    ir = new ResponseData();
                }
                message.response = ir;
                try {
                    if (getActivity() != null && getActivity().isFinishing() == false) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Passes the request JSON and the raw body along so that a failure
                                // in handleMessage2 can be reported.
                                handleResponseWithBody(requestCode, message, jsonObject, bodyStr);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        callMap.put(requestCode, call);
    }

	/*
	 *  Progress
	 */

    void showProgress(final int requestCode, String progressDesc) {
        // An empty description shows no dialog and leaves pendingRequestCode unchanged.
        if (!TextUtils.isEmpty(progressDesc)) {
            if (getActivity() != null && getActivity().isFinishing() == false) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // The old listener is cleared first so that dismissing that dialog does not
                    // cancel the earlier request.
                    progressDialog.setOnDismissListener(null);
                    progressDialog.dismiss();
                }
                // The text uncancel is a marker. For "Loading uncancel" the dialog shows "Loading
                // " and cannot be cancelled with the back key.
                if (progressDesc.contains("uncancel")) {
                    progressDialog = DialogUtil.showProgressDialog(hostActivity, progressDesc.replace("uncancel", ""));
                    progressDialog.setCancelable(false);
                } else {
                    progressDialog = DialogUtil.showProgressDialog(hostActivity, progressDesc);
                }
                // Any dismissal, whether by the user or by handleResponse, cancels the Call stored
                // for this code and removes it from callMap.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AppLog.info("onDismiss");
                        cancelRequest(requestCode);
                    }
                });
                pendingRequestCode = requestCode;
            }
        }
    }

    /**
     * Does nothing once the fragment is detached or its activity is finishing, so no dialog or
     * subclass code runs then.
     */
    synchronized void handleResponse(int requestCode, ResponseWrapper message) {
        if (getActivity() != null && getActivity().isFinishing() == false) {
            // This dismissal fires the dismiss listener, which calls cancelRequest for this code
            // and so removes its callMap entry.
            if (pendingRequestCode == requestCode && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                pendingRequestCode = 0;
            }

            try {
                // 特殊处理返回出错信息
                if (message.response.code == 3 && isLoggedIn()) {
                    // Logs out and returns without calling handleMessage2.
                    LogoutManager.getInstance().logout(hostActivity);
                    return;
                }

                // 如果请求失败，不处理
                if (message.response.error) {
                    return;
                }

                // Exceptions from the subclass handler are caught and only printed.
                handleMessage2(message);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same flow as handleResponse, except that a handler exception is also reported as a
     * statistics event with the request JSON and the raw body.
     */
    synchronized void handleResponseWithBody(int requestCode, ResponseWrapper message, JsonObject requestObj, String bodyStr) {
        if (getActivity() != null && getActivity().isFinishing() == false) {
            if (pendingRequestCode == requestCode && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                pendingRequestCode = 0;
            }

            try {
                // 特殊处理返回出错信息
                if (message.response.code == 3 && isLoggedIn()) {
                    LogoutManager.getInstance().logout(hostActivity);
                    return;
                }

                // 如果请求失败，不处理
                if (message.response.error) {
                    return;
                }

                handleMessage2(message);

            } catch (Exception e) {
                e.printStackTrace();

                StatisticsUtil.reportEvent(hostActivity, "1002", requestObj,
                        bodyStr + "_Exception:" + e.toString());
            }

        }
    }


    /**
     * Called on the UI thread with the parsed response. message.requestCode tells the subclass
     * which request it answers.
     */
    protected abstract void handleMessage2(ResponseWrapper message);


    protected void cancelRequest(int requestCode) {
        Call handler = callMap.get(requestCode);
        if (handler != null) {
            handler.cancel();
        }
        // Removes the entry even when no call was stored, so repeated calls for the same code do
        // nothing further.
        callMap.remove(requestCode);
    }

    protected void cancelAllRequests() {
        // Iterates the key set without changing the map, and clearing it only afterwards avoids
        // modifying it mid-loop.
        for (Integer key : callMap.keySet()) {
            Call handler = callMap.get(key);

            if (handler != null) {
                handler.cancel();
            }
        }
        callMap.clear();
    }

    @Override
    public void onDestroyView() {
        // Pending calls then fail as cancelled, which sets their error flag so handleMessage2 is
        // skipped.
        cancelAllRequests();
        super.onDestroyView();
    }
}
