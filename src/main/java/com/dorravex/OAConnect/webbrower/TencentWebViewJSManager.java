/*
 * Bridges a web page's JavaScript requests to native actions and returns results as JavaScript
 * callbacks. invoke parses a JSON request whose "m" names the page callback and whose "cmd" names
 * the action, and records cmd → m in FunctionHash. It then dispatches to permission prompts,
 * activities, host callbacks on JsInterface or uploads. Results flow through sendHandler into
 * jsHandler, which looks up the pending callback by cmd, builds {code, error, data}, removes the
 * entry and calls callbackJsFun. Upload methods read photomodel or qiniuphotomodel, so the
 * matching invoke command must have run before the host hands them picked files.
 */
package com.dorravex.OAConnect.webbrower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.ChannelTypeEnum;
import com.dorravex.OAConnect.Manager.business.UploadManager;
import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Manager.business.VideoStorageManager;
import com.dorravex.OAConnect.Manager.bll.events.EventPublisher;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.parser.PublicAccountParser;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.SharePublicAccountModel;
import com.dorravex.OAConnect.Model.UploadModel;
import com.dorravex.OAConnect.Model.circle.FormFile;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Model.webview.PhotoModel;
import com.dorravex.OAConnect.Model.webview.QiniuPhotoModel;
import com.dorravex.OAConnect.Model.webview.VideoModel;
import com.dorravex.OAConnect.OCR.CaptureActivity;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.IM.ChatActivity;
import com.dorravex.OAConnect.UI.IM.PublicChatActivity;
import com.dorravex.OAConnect.UI.IM.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccount_Account_Info;
import com.dorravex.OAConnect.UI.DialogMenuHelper;
import com.dorravex.OAConnect.UI.circle.CircleDetailsActivity;
import com.dorravex.OAConnect.UI.circle.CirclePostListActivity;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.image.ChooseImageActivity;
import com.dorravex.OAConnect.UI.map.MapGeoAreaActivity;
import com.dorravex.OAConnect.UI.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.Util.PrefUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.image.BitmapUtil;
import com.dorravex.OAConnect.Util.image.FileCopier;
import com.dorravex.OAConnect.net.NetworkCallBack;
import com.dorravex.OAConnect.net.RequestHelper;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.upload.VideoUploader;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.webbrower.Manager.webView_About_JSManager;
import com.dorravex.OAConnect.webbrower.Manager.webView_Location_JSManager;
import com.dorravex.OAConnect.webbrower.Manager.webView_PublicAccount_JS_Manager;
import com.dorravex.OAConnect.webbrower.Manager.webView_Public_JS_Manager;
import com.dorravex.OAConnect.webbrower.webInterface.JsInterface;
import com.dorravex.OAConnect.webbrower.webInterface.ShareInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentWebViewJSManager {

	/**
	 * Holds the task most recently submitted by UploadNetImage; each call replaces it.
	 */
	ThreadTask UploadNetImageTask;
	ThreadTask timerTaskObject;
	Context mContext;
	/**
	 * Maps a command name to the page's callback function name. A present key means that command
	 * is awaiting a reply: invoke ignores repeat requests for it, and jsHandler only calls back
	 * while it is present. Every access synchronizes on the map itself because invoke runs on the
	 * WebView's JavaScript thread while jsHandler and upload callbacks run elsewhere.
	 */
	HashMap<String, String> FunctionHash = new HashMap<String, String>();
	HashMap<String, CountDownTimer> FunctionCountDownTimerHash = new HashMap<String, CountDownTimer>();
	/**
	 * Options of the latest chooseImage or batchChooseImage request; null until one of them runs.
	 * UploadNetImage and uploadImageList read it later, when the host delivers the picked files.
	 */
	PhotoModel photomodel = null;
	/**
	 * Options of the latest uploadImage2Qiniu request; both uploadImageQiNiuList overloads
	 * dereference it to choose the storage bucket.
	 */
	QiniuPhotoModel qiniuphotomodel = null;
	boolean isNetShare = false;
	ShareManager shareManager;
	JsInterface js_interface;
	WebView webview;
	/**
	 * Static, so shared by every instance; uploadImageQiNiuList(List) resets both to zero at the
	 * start of each batch.
	 */
	private static int successFile = 0;
	private static int failFile = 0;

	/**
	 * The context is cast to Activity by the permission, photo-picker and startActivityForResult
	 * paths, so those commands need an Activity here.
	 */
	public TencentWebViewJSManager(Context mContext, WebView webview) {
		this.mContext = mContext;
		this.webview = webview;
		shareManager = new ShareManager(mContext);
	}

	/**
	 * Routes ShareManager outcomes into sendHandler, so share results reach the page through
	 * jsHandler like every other reply; HTTP posts requested by sharing go to the host only when a
	 * JsInterface has been set.
	 */
	public void setShareListener() {
		shareManager.setShareListener(new ShareInterface() {
			@Override
			public void sendShareHandler(int r, String errorCode, String error, String funName, int what) {
				sendHandler(r, errorCode, error, funName, what);
				AppLog.info(tag + "----sendShareHandler---");
			}

			@Override
			public void sendShareHandler(int r, String errorCode, String error, String funName, int what, String data) {
				sendHandler(r, errorCode, error, funName, what, data);
				AppLog.info(tag + "----sendShareHandler---data:" + data);
			}

			@Override
			public void callShareHttpPost(JsonObject attrsObj){
				AppLog.info(tag + "----callShareHttpPost---");
				if(js_interface!=null){
					js_interface.callHttpPost(attrsObj);
				}

			}
		});
	}

	/**
	 * Most callbacks, dialogs and activity launches go through this host interface; until it is
	 * set, callbackJsFun and many branches do nothing, and some branches call it without a null
	 * check.
	 */
	public void setCallFunJSListener(JsInterface js_interface) {
		this.js_interface = js_interface;
	}

	/**
	 * Model built by the latest jsShareNet or sendToContact request; each such request replaces
	 * it.
	 */
	SharePublicAccountModel shareModel;

	/**
	 * callback留存
	 */
	Handler jsHandler = new Handler() {
		// jsHandler was created with the no-argument Handler constructor, so it is bound to the
		// Looper of the thread that built this object, and every reply is handled there whatever
		// thread posted it. msg.what selects how "data" and other bundle keys are shaped into the
		// page's data object.
		@Override
		public void handleMessage(Message msg) {
			Bundle bundleData = msg.getData();
			// Every sendHandler overload and UploadNetImage put "f"; a message without it would
			// fail here before any lookup.
			String cmd = bundleData.get("f").toString();
			String fun;
			synchronized (FunctionHash) {
				fun = FunctionHash.get(cmd);
			}
			// A null fun means the command was never registered or was already removed, so the
			// message is dropped and the page gets nothing. Branches that call removeFunction
			// before posting therefore get no callback.
			if (fun != null) {
				// Starts the reply as {"code": r, "error": {...}} from the bundle; each case below
				// adds "data" or acts without replying.
				JsonObject ParentJson = getParentJson(bundleData);
				switch (msg.what) {
					// Location reply: latitude, longitude and desc become lat, lng and address.
					// invoke also uses 10002 for unknown commands and parse failures; those
					// bundles lack these keys, so data stays an empty object.
					case 10002://jsLocation
						JsonObject DataJson = new JsonObject();
						if (bundleData.get("latitude") != null) {
							DataJson.addProperty("lat", bundleData.get("latitude").toString().trim());
						}
						if (bundleData.get("longitude") != null) {
							DataJson.addProperty("lng", bundleData.get("longitude").toString().trim());
						}
						if (bundleData.get("desc") != null) {
							DataJson.addProperty("address", bundleData.get("desc").toString().trim());
						}
						ParentJson.add("data", DataJson);
						// Location is one-shot for the page, so updates are stopped before the
						// single callback is sent.
						AMapJsManager.getInstance().stopLocation();//停止定位
						removeFunction(cmd);
						callbackJsFun(fun, ParentJson.toString());
						break;
					// Single-image upload result from UploadNetImage or a cancelled chooseImage
					// menu; the host's progress dialog is dismissed first, whatever the outcome.
					case 19001://照片选取上传次
						js_interface.callJsDismissDialog();
						DataJson = new JsonObject();
						if (bundleData.get("uploadUrl") != null) {
							DataJson.addProperty("uploadUrl", bundleData.get("uploadUrl").toString());
						}
						if (bundleData.get("previewUrl") != null) {
							DataJson.addProperty("previewUrl", bundleData.get("previewUrl").toString());
						}
						ParentJson.add("data", DataJson);
						removeFunction(cmd);
						callbackJsFun(fun, ParentJson.toString());
						break;
					// Passes "data" to the page under the key "channel".
					case 19008:
						DataJson = new JsonObject();
						if (bundleData.get("data") != null) {
							DataJson.addProperty("channel", bundleData.get("data").toString());
						}
						ParentJson.add("data", DataJson);
						removeFunction(cmd);
						callbackJsFun(fun, ParentJson.toString());
						break;
					// Passes "data" to the page under the key "resultStr".
					case 19116:
						DataJson = new JsonObject();
						if (bundleData.get("data") != null) {
							DataJson.addProperty("resultStr", bundleData.get("data").toString());
						}
						ParentJson.add("data", DataJson);
						removeFunction(cmd);
						callbackJsFun(fun, ParentJson.toString());
						break;
					// Flattens a JSON object string into data, turning each value into a string:
					// {"url":"a","size":3} becomes {"url":"a","size":"3"}. On a parse error, keys
					// read before it stay; an empty or absent "data" leaves data out of the reply
					// entirely.
					case 19120://uploadMedia

						DataJson = new JsonObject();
						if (bundleData.get("data") != null && StringUtil.isNotEmpty(bundleData.get("data").toString())) {

							try {
								JSONObject jsonobj = new JSONObject(bundleData.get("data").toString());
								Iterator<String> keyIter = jsonobj.keys();
								String key;
								String value;
								while (keyIter.hasNext()) {
									key = keyIter.next();
									value = jsonobj.get(key).toString();
									DataJson.addProperty(key, value);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							ParentJson.add("data", DataJson);
						}

						removeFunction(cmd);
						callbackJsFun(fun, ParentJson.toString());
						break;
					// No JavaScript callback: the pending entry is cleared and the public account
					// id is handed to the host as code 19212.
					case 19212:
						removeFunction(cmd);
						Bundle data = msg.getData();
						String publicid = data.getString("data");
						if(js_interface!=null){
							js_interface.callHandler(19212,publicid);
						}
						break;
					// Copies eight named fields; getString throws at the first missing key, so
					// only the fields before it are kept. The callback fires only when code is 1;
					// with r = 0 the code prints as "0" and the page gets no reply.
					case 19222:
						 DataJson = new JsonObject();
						if (bundleData.get("data") != null) {
							try {
								JSONObject jsonObj = new JSONObject(bundleData.get("data").toString());
								DataJson.addProperty("area", ""+jsonObj.getString("area"));
								DataJson.addProperty("polygon", jsonObj.getString("polygon"));
								DataJson.addProperty("altitude", jsonObj.getString("altitude"));
								DataJson.addProperty("circumference", jsonObj.getString("circumference"));
								DataJson.addProperty("province", jsonObj.getString("province"));
								DataJson.addProperty("city", jsonObj.getString("city"));
								DataJson.addProperty("district", jsonObj.getString("district"));
								DataJson.addProperty("address", jsonObj.getString("address"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ParentJson.add("data", DataJson);
						}

						removeFunction(cmd);
						if(ParentJson.has("code")){
							if(ParentJson.get("code").toString().equals("1"))
							callbackJsFun(fun, ParentJson.toString());
						}

						break;
					// Reports the current network type name from NetworkManager as
					// data.networkType.
					case 19227://获取网络类型
						DataJson = new JsonObject();
						String strNetWrok = NetworkManager.getInstance().getNetworkTypeName();
						DataJson.addProperty("networkType", strNetWrok);
						ParentJson.add("data", DataJson);
						removeFunction(cmd);
						callbackJsFun(fun, ParentJson.toString());
						break;
					// Shows the text from "data" as a toast; no callback reaches the page.
					case 19228://显示提示
						removeFunction(cmd);
						data = msg.getData();
						ToastUtil.showToast(data.getString("data"));
						break;
					// Opens the URL from "data" in a new WebView activity; no callback reaches the
					// page.
					case 19229://打开H5
						removeFunction(cmd);
						data = msg.getData();
						String strURL=data.getString("data");
						toWebViewActivity(strURL);
						break;
					// Batch upload result from uploadImageList: "data" is parsed as a JSON array
					// and returned as data.imgList. On failure "data" is absent, so data is an
					// empty object and only code 0 and the error tell the page.
					case 19230://批量照片选取上传次
						js_interface.callJsDismissDialog();
						DataJson = new JsonObject();
						if (bundleData.get("data") != null) {
							JsonParser p=new JsonParser();
							JsonArray dataJsonList = (JsonArray)p.parse(bundleData.get("data").toString());
							DataJson.add("imgList",dataJsonList);

						}
						ParentJson.add("data", DataJson);
						removeFunction(cmd);
						callbackJsFun(fun, ParentJson.toString());
						break;
					// The navigation activity receives the whole bundle as extras, so poiname, lat
					// and lon arrive under those keys alongside r, f and error.
					case 19231://地址导航
						removeFunction(cmd);
						data = msg.getData();
						String poiname=data.getString("poiname");
						String lat=data.getString("lat");
						String lon=data.getString("lon");
						Intent intent=new Intent(mContext, MapNavigationLocationActivity.class);
						intent.putExtras(data);
						mContext.startActivity(intent);
						break;
					// Reads the URL from "data" and opens it in a new WebView activity without a
					// callback.
					case 19232:
						removeFunction(cmd);
						data = msg.getData();
						strURL=data.getString("data");
						toWebViewActivity(strURL);
						break;
					// Asks the host to close the WebView, then still calls back with code and
					// error.
					case 19236://关闭webview
						removeFunction(cmd);
						js_interface.callHandler(19236);
						callbackJsFun(fun, ParentJson.toString());
						break;
					// Returns the fixed WeChat app id string as data.appid after notifying the
					// host.
					case 19237://获取微信Appid
						removeFunction(cmd);
						js_interface.callHandler(19237);
						DataJson = new JsonObject();
						DataJson.addProperty("appid", "YOUR_WX_APP_ID");
						ParentJson.add("data", DataJson);
						callbackJsFun(fun, ParentJson.toString());
						break;
					// r = 0 means invoke rejected a parameter or WeChat is not installed, so the
					// page only gets that error. Otherwise a PayReq is built from the checked
					// fields. The pending entry is already removed, so the final payment result
					// can reach the page only through the stored WXPayCallBackBean.
					case 19238://微信支付
						removeFunction(cmd);
						if (bundleData.getInt("r", 0) == 0) {
							callbackJsFun(fun, ParentJson.toString());
							break;
						}
						IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");


						data = msg.getData();
						PayReq request = new PayReq();
						request.appId = "YOUR_WX_APP_ID";
						request.partnerId = data.getString("partnerid");
						request.prepayId= data.getString("prepayid");
						request.packageValue = data.getString("mPackage");
						request.nonceStr= data.getString("noncestr");
						request.timeStamp= data.getString("timestamp");
						request.sign= data.getString("sign");
						// sendReq returning true only means the request was handed to WeChat; the
						// bean keeps fun, partnerid and prepayid so a later result can be matched.
						// A false return replies at once with code 0 and errorCode "-4".
						if(api.sendReq(request)){
							WXPayCallBackBean bean=new WXPayCallBackBean();
							bean.fun=fun;
							bean.partnerid=data.getString("partnerid");
							bean.prepayid= data.getString("prepayid");
							setmWXPayCallBackBean(bean);
						}else{
							callbackJsFun(fun, getParentJson(0,mContext.getString(R.string.js_wx_pay_sendreq_fail),"-4").toString());
						}

						break;
					// Opens the circle post list with the id under extra "i1", then calls back.
					case 19239://打开圈子
						removeFunction(cmd);
						data = msg.getData();
						String circleId=data.getString("circleId");
						intent=new Intent(mContext,CirclePostListActivity.class);
						intent.putExtra("i1",circleId);
						mContext.startActivity(intent);
						callbackJsFun(fun, ParentJson.toString());
						break;
					// Qiniu image upload result: a JSON array string in "data" becomes
					// data.imgList. The dialog is not dismissed here because the upload methods
					// dismiss it themselves.
					case 20002://批量照片选取上传次
						removeFunction(cmd);
						DataJson = new JsonObject();
						if (bundleData.get("data") != null) {
							JsonParser p=new JsonParser();
							JsonArray dataJsonList = (JsonArray) p.parse(bundleData.get("data").toString());
							DataJson.add("imgList", dataJsonList);

						}
						ParentJson.add("data", DataJson);
						AppLog.info("JSUPLOADIMAGE2QINIU----fun---" + fun + "---ParentJson:" + ParentJson.toString());
						callbackJsFun(fun, ParentJson.toString());
						break;
					// Video upload result from dealWithVideoInfo: the uploaded video URL in "data"
					// becomes data.uploadUrl; the failure replies carry no "data".
					case 20003://uploadVideo
							removeFunction(cmd);
							Bundle data2=msg.getData();
							DataJson=new JsonObject();
							DataJson.addProperty("uploadUrl",data2.getString("data"));

						ParentJson.add("data", DataJson);
						AppLog.info("----fun---" + fun + "---ParentJson:" + ParentJson.toString());
						callbackJsFun(fun, ParentJson.toString());
						break;
					// Replies with an empty data object and also shows a long upload-error toast.
					case 162009:
						DataJson = new JsonObject();
						ParentJson.add("data", DataJson);
						removeFunction(cmd);
						callbackJsFun(fun, ParentJson.toString());
						ToastUtil.showLongToastRes(R.string.js_upload_error_1);
						break;

					// Any other what value, such as 0, 19004, 19007, 19009 or 19114, replies with
					// code, error and an empty data object.
					default:
						DataJson = new JsonObject();
						ParentJson.add("data", DataJson);
						removeFunction(cmd);
						callbackJsFun(fun, ParentJson.toString());
						break;

				}
			}
		}
	};

	/**
	 * Prefix for log lines written by this class.
	 */
	public String tag = "TencentWebViewJSManager";

	/**
	 * 处理前端消息接口
	 * @param request
	 */
	@JavascriptInterface
	public void invoke(String request) {

		// Called by the WebView on its JavaScript thread, not the UI thread. The request must be a
		// JSON object with string fields "m" and "cmd" plus per-command fields. Replies are posted
		// through sendHandler so they are handled on jsHandler's thread.
		String m = "";
		String lcmd = "";

		try {
			isBack = false;
			AppLog.info("invoke-request:" + request);
			// If "m" or "cmd" is missing, getString throws before registration, lcmd is still
			// empty, and the catch's reply finds no entry, so the page gets no reply.
			JSONObject jsonObjParent = new JSONObject(request);
			m = jsonObjParent.getString("m");
			lcmd = jsonObjParent.getString("cmd");
			AppLog.info("invoke-request-cmd:" + lcmd);
			// A second request for a command still pending returns here silently; the page cannot
			// retry it until a reply or removeFunction clears the entry.
			synchronized (FunctionHash) {
				if(FunctionHash.containsKey(lcmd)){
					return;
				}
				// Both branches store cmd → m, so every command is registered before dispatch
				// whatever the login state.
				if (LoginBusiness.create(mContext).isLoggedIn() && !lcmd.equals(JSFunctionEnum.commentArticles.toString()) && !lcmd.equals(JSFunctionEnum.replayComment.toString())) {
					FunctionHash.put(lcmd, m);
				} else {
					FunctionHash.put(lcmd, m);
				}
			}
			// Without login, only commands that webView_Public_JS_Manager verifies are dispatched;
			// others reply code 0 with errorCode "-100" via what 0, which the default case sends
			// with empty data.
			if (!LoginBusiness.create(mContext).isLoggedIn() && !webView_Public_JS_Manager.getInstract(mContext).isVerification(lcmd)) {
				sendHandler(0,"-100", mContext.getString(R.string.error_not_login), lcmd, 0);
			}
			else if (lcmd.equals(JSFunctionEnum.getLocation.toString())) {
				timerOut(lcmd);
				webView_Location_JSManager.getInstract(mContext, webview).getLocation(lcmd, jsHandler);
			} else if (lcmd.equals(JSFunctionEnum.chooseImage.toString())) {
				timerOut(lcmd);
				String sizeType = jsonObjParent.getString("sizeType");
				String maxWidth = "";
				String maxHeight = "";
				String sourceType = "";
				String uploadSource = "";
				if (jsonObjParent.has("maxWidth")) {
					maxWidth = jsonObjParent.getString("maxWidth");
				}
				if (jsonObjParent.has("maxHeight")) {
					maxHeight = jsonObjParent.getString("maxHeight");
				}
				if (jsonObjParent.has("sourceType")) {
					sourceType = jsonObjParent.getString("sourceType");
				}
				if (jsonObjParent.has("uploadSource")) {
					uploadSource = jsonObjParent.getString("uploadSource");
				}

				final String finalMaxWidth = maxWidth;
				final String finalMaxHeight = maxHeight;
				final String finalSourceType = sourceType;
				final String finalUploadSource = uploadSource;
				final String finalCmd2 = lcmd;
				// The PhotoModel is built only after camera permission is granted, so a denied
				// request leaves photomodel from the previous command.
				PermissionHelper.requestCameraGroup((Activity) mContext, new PermissionCallback() {
					@Override
					public void onGranted() {
						photomodel = new PhotoModel();
						photomodel.sizeType = sizeType;
						photomodel.maxWidth = finalMaxWidth;
						photomodel.maxHeight = finalMaxHeight;
						photomodel.sourceType = finalSourceType;
						photomodel.uploadSource = finalUploadSource;
						// sourceType "1" takes a photo, "2" opens the gallery and "3" shows a
						// choice menu; any other value opens nothing and the entry stays pending.
						// The picked image returns through the host's activity result, not through
						// this method.
						if (finalSourceType.equals("1")) {
							openCamera();
						} else if (finalSourceType.equals("2")) {
							openPhotos();
						} else if (finalSourceType.equals("3")) {
							DialogMenuHelper menuDailogDAL = new DialogMenuHelper(mContext);
							menuDailogDAL.showWebViewPhotoMenu(new DialogMenuHelper.PhotoItemClickListener() {
								@Override
								public void itemclick(int position) {
									// Menu position 2 ends the request with a "no image chosen"
									// failure on what 19001.
									if (position == 2) {
										sendHandler(0, "-1", StringUtil.getString(R.string.webview_chooseImage_not_data), finalCmd2, 19001);
									}
								}
							});
						}
					}

					// On denial the pending entry is removed without any callback, so the page
					// only sees the toast.
					@Override
					public void onDenied(String permission) {
						removeFunction(finalCmd2);
						AppLog.info("UploadManager-PermissonsUtil--onDenied:");
						ToastUtil.showToastRes(R.string.Permissons_Not_Camra);
					}
				});

			} else if (lcmd.equals(JSFunctionEnum.batchChooseImage.toString())) {
				timerOut(lcmd);
				String sizeType = jsonObjParent.getString("sizeType");
				String maxWidth = "";
				String maxHeight = "";
				String sourceType = "";
				String uploadSource = "";
				int maxCount = 9;
				if (jsonObjParent.has("maxWidth")) {
					maxWidth = jsonObjParent.getString("maxWidth");
				}
				if (jsonObjParent.has("maxHeight")) {
					maxHeight = jsonObjParent.getString("maxHeight");
				}
				if (jsonObjParent.has("sourceType")) {
					sourceType = jsonObjParent.getString("sourceType");
				}
				if (jsonObjParent.has("uploadSource")) {
					uploadSource = jsonObjParent.getString("uploadSource");
				}

				// count is capped at 9, and a non-numeric value also becomes 9: "12" gives 9,
				// "abc" gives 9, "3" gives 3. Only the upper bound is applied.
				if (jsonObjParent.has("count")) {
					try {
						maxCount = Integer.parseInt(jsonObjParent.getString("count"));
						if (maxCount > 9) {
							maxCount = 9;
						}
					} catch (Exception e) {
						e.printStackTrace();
						maxCount = 9;
					}
				}
				// Passed to the picker as the number of images already chosen, which is zero for a
				// new request.
				int nowCount = 0;
				photomodel = new PhotoModel();
				photomodel.sizeType = sizeType;
				photomodel.maxWidth = maxWidth;
				photomodel.maxHeight = maxHeight;
				photomodel.sourceType = sourceType;
				photomodel.uploadSource = uploadSource;
				photomodel.maxCount = maxCount;
				final int finalNowCount = nowCount;
				final String finalCmd1 = lcmd;
				PermissionHelper.requestCameraGroup((Activity) mContext, new PermissionCallback() {
					@Override
					public void onGranted() {
						if (photomodel.sourceType.equals("1")) {
							DensityUtil.openCameraBatch(mContext);
						} else if (photomodel.sourceType.equals("2")) {
							openPhotos(finalNowCount, photomodel.maxCount);
						} else if (photomodel.sourceType.equals("3")) {
							DialogMenuHelper menuDailogDAL = new DialogMenuHelper(mContext);
							menuDailogDAL.showSizedWebViewPhotoMenu(photomodel.maxCount,new DialogMenuHelper.PhotoItemClickListener() {
								@Override
								public void itemclick(int position) {
									if (position == 2) {
										// Menu position 2 fails the batch request on what 19230.
										sendHandler(0, "-1", StringUtil.getString(R.string.webview_chooseImage_not_data), finalCmd1, 19230);
									}
								}
							});
						}
					}

					@Override
					public void onDenied(String permission) {
						removeFunction(finalCmd1);
						ToastUtil.showToastRes(R.string.Permissons_Not_Camra);

					}
				});
			} else if (lcmd.equals(JSFunctionEnum.jsPublicAccountinfo.toString())) {
			String publicId = jsonObjParent.getString("publicId");
			removeFunction(JSFunctionEnum.jsPublicAccountinfo.toString());
			jsPublicAccountinfo(publicId);
		} else if (lcmd.equals(JSFunctionEnum.jsToPublicAccountChat.toString())) {
			String archiveId = jsonObjParent.getString("publicId");
			removeFunction(JSFunctionEnum.jsToPublicAccountChat.toString());
			ToPublicChat(archiveId);
		} else if (lcmd.equals(JSFunctionEnum.jsUserinfo.toString())) {
			// jsUserinfo removes the entry itself before posting its 19007 message.
			String archiveId = jsonObjParent.getString("archiveId");
			jsUserinfo(archiveId);
		} else if (lcmd.equals(JSFunctionEnum.jsToPersonChat.toString())) {
			removeFunction(JSFunctionEnum.jsToPersonChat.toString());
			String archiveId = jsonObjParent.getString("archiveId");
			if (!TextUtils.isEmpty(archiveId) && !"0".equals(archiveId)) {
				Contacts_Model contactsModel = ContactsManager.getInstance().findByArchiveId(archiveId);
				if(contactsModel != null && !TextUtils.isEmpty(contactsModel.getJid())){
					jsToPersonChat(contactsModel.getJid());
				}else{
					//本地无此用户时向服务器获取用户信息
					getUserInfo(archiveId);
				}
			} else {
				ToastUtil.showToast("参数有误!");
			}

		} else if (lcmd.equals(JSFunctionEnum.jsMakeCall.toString())) {
			removeFunction(JSFunctionEnum.jsMakeCall.toString());
			String phoneNo = jsonObjParent.getString("phoneNo");
			jsMakeCall(phoneNo);
		} else if (lcmd.equals(JSFunctionEnum.jsShareNet.toString())) {
			String title = jsonObjParent.getString("title");
			String desc = jsonObjParent.getString("desc");
			String imgurl = jsonObjParent.getString("imgUrl");
			String link = jsonObjParent.getString("link");
			shareModel = new SharePublicAccountModel();
			ChannelTypeEnum type = ChannelTypeEnum.ALL;
			if (jsonObjParent.has("channel")) {
				try {
					type = ChannelTypeEnum.getEnum(Integer.parseInt(jsonObjParent.getString("channel")));
					shareModel.setChannel(type);
				} catch (Exception e) {
					e.printStackTrace();
					type = ChannelTypeEnum.ALL;
				}
			}
			// Rejects the request only when all four values are empty, and separately when imgUrl
			// is not an http URL; both cases remove the entry and show a toast without a callback.
			if (StringUtil.isEmpty(title) && StringUtil.isEmpty(desc) && StringUtil.isEmpty(imgurl) && StringUtil.isEmpty(link)) {
				removeFunction(lcmd);
				ToastUtil.showToast("分享参数错误，所有参数为必填项!");
			} else if (!StringUtil.isHttpUrl(imgurl)) {
				removeFunction(lcmd);
				ToastUtil.showToast("分享参数错误，imgUrl参数必填以http开头!");
			} else {
				// An empty description is replaced by the title, so a share with only a title
				// still has body text.
				if (desc.equals("")) {
					desc = title;
				}
				shareModel.setcontent(desc);
				shareModel.settitle(title);
				shareModel.setimgurl(imgurl);
				shareModel.seturl(link);
				shareModel.setChannel(type);
				// The entry stays pending so the host's share flow can answer through the share
				// listener set by setShareListener.
				if (js_interface != null) {
					js_interface.callShareModelHandler(shareModel);
				}
			}
		} else if (lcmd.equals(JSFunctionEnum.sendToContact.toString())) {
			// Builds the same share model as jsShareNet but without validation, serializes it to
			// JSON and forwards it to the contact picker.
			String title = jsonObjParent.getString("title");
			String desc = jsonObjParent.getString("desc");
			String imgurl = jsonObjParent.getString("imgUrl");
			String link = jsonObjParent.getString("link");
			shareModel = new SharePublicAccountModel();
			shareModel.setcontent(desc);
			shareModel.settitle(title);
			shareModel.setimgurl(imgurl);
			shareModel.seturl(link);

			String jsondata = PublicAccountParser.getInstance().toJson(shareModel);

			sendToContact(jsondata);
		} else if (lcmd.equals(JSFunctionEnum.sweepQrcode.toString())) {
			// needResult must be numeric; "abc" throws NumberFormatException, which the catch
			// answers on what 10002.
			final String needResult = jsonObjParent.getString("needResult");
			if (Integer.parseInt(needResult) == 0) removeFunction(lcmd); // with needResult 1 the page gets the scan (19116)
			PermissionHelper.requestCameraGroup((Activity) mContext, new PermissionCallback() {
				@Override
				public void onGranted() {
					sweepQrcode(Integer.parseInt(needResult));
				}

				@Override
				public void onDenied(String permission) {
					removeFunction(JSFunctionEnum.sweepQrcode.toString());
					ToastUtil.showToastRes(R.string.Permissons_Not_Camra);

				}
			});
		} else if (lcmd.equals(JSFunctionEnum.commentArticles.toString())) {
			removeFunction(lcmd);
			String isComment = jsonObjParent.getString("isComment");
			if (js_interface != null) {
				js_interface.callHandler(15, isComment, m);
			}
		} else if (lcmd.equals(JSFunctionEnum.replayComment.toString())) {
			removeFunction(lcmd);
			String toNickName = jsonObjParent.getString("toNickName");
			if (js_interface != null) {
				js_interface.callHandler(16, toNickName, m);
			}
		} else if (lcmd.equals(JSFunctionEnum.measureArea.toString())) {
			// Removed at once, so this command never calls back. When GPS is already on, the area
			// activity opens without asking for permission.
			removeFunction(lcmd);

			if(!DensityUtil.isGpsEnabled(mContext)) {
				PermissionHelper.requestLocationStoragePhone((Activity) mContext, new PermissionCallback() {
					@Override
					public void onGranted() {
						// After permission, a dialog offers the system location settings on
						// confirm, while the other button still opens the area activity without
						// GPS.
						DialogUtil.showConfirmDialog(mContext,
								mContext.getResources().getString(R.string.map_not_open_gps_tips),
								R.string.dialog_yes, R.string.dialog_no, new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										//打开系统GPS设置界面
										DensityUtil.openLocationSettings(mContext);
									}
								}, new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										Intent intent = new Intent(mContext, MapGeoAreaActivity.class);
										mContext.startActivity(intent);
									}
								});
					}

					@Override
					public void onDenied(String permission) {

					}
				});
			}else{
				Intent intent = new Intent(mContext, MapGeoAreaActivity.class);
				mContext.startActivity(intent);
			}

		} else if (lcmd.equals(JSFunctionEnum.uploadVideo2Qiniu.toString())) {
			String maxSize = "0";
			String maxTime = "0";
			String bucket = "";
			String queueName = "";
			String token = "";
			VideoModel videmodel = new VideoModel();

			if (jsonObjParent.has("maxSize")) {
				maxSize = jsonObjParent.getString("maxSize");
			}
			if (jsonObjParent.has("maxTime")) {
				maxTime = jsonObjParent.getString("maxTime");
			}
			if (jsonObjParent.has("bucket")) {
				bucket = jsonObjParent.getString("bucket");
			}
			if (jsonObjParent.has("queueName")) {
				queueName = jsonObjParent.getString("queueName");
			}
			if (jsonObjParent.has("token")) {
				token = jsonObjParent.getString("token");
			}

			if (StringUtil.isEmpty(bucket)) {
				sendHandler(0, "-1", StringUtil.getString(R.string.uploadmedia_not_bucket_tips), lcmd, 19120);
			} else if (StringUtil.isEmpty(token)) {
				sendHandler(0, "-1", StringUtil.getString(R.string.uploadmedia_not_token_tips), lcmd, 19120);
			} else {
					videmodel.maxSize = Integer.parseInt(maxSize);
					videmodel.maxTimer = Integer.parseInt(maxTime);
					videmodel.bucket = bucket;
					videmodel.queueName = queueName;
					videmodel.token = token;
					// The host records the video with these limits; the entry stays pending for
					// the 19120 reply.
					js_interface.callHandler(19120,videmodel);
			}
		} else if (JSFunctionEnum.openZjsWin.toString().equals(lcmd)) {
			removeFunction(lcmd);
			js_interface.callHandler(19223,jsonObjParent.toString());
		}else if(JSFunctionEnum.closeZjsWin.toString().equals(lcmd)){
			removeFunction(lcmd);
			if(jsonObjParent.has("requestUrl")){
				js_interface.callHandler(19225,jsonObjParent.getString("requestUrl"));
			}else {
				js_interface.callHandler(19225,"");
			}
		}else if(JSFunctionEnum.showPublicEntrance.toString().equals(lcmd)){
			sendHandler(1,"", "", JSFunctionEnum.showPublicEntrance.toString(),19212,jsonObjParent.getString("publicId"));
		}else if(JSFunctionEnum.resultAreaChoice.toString().equals(lcmd)){
			removeFunction(lcmd);
			final JSONObject fin_jsonObjParent = jsonObjParent;
			PermissionHelper.requestLocationStoragePhone((Activity) mContext, new PermissionCallback() {
				@Override
				public void onGranted() {
					try {
						Intent intent = new Intent();
						if (fin_jsonObjParent.has("areaName")) {
							intent.putExtra("areaName", fin_jsonObjParent.getString("areaName") );
						}
						if (fin_jsonObjParent.has("areaId")) {
							intent.putExtra("areaId", fin_jsonObjParent.getString("areaId"));
						}
						if (fin_jsonObjParent.has("lon")) {
							intent.putExtra("lon", fin_jsonObjParent.getString("lon"));
						}
						if (fin_jsonObjParent.has("lat")) {
							intent.putExtra("lat", fin_jsonObjParent.getString("lat"));
						}
						if (fin_jsonObjParent.has("level")) {
							intent.putExtra("level", fin_jsonObjParent.getString("level"));
						}
						if (fin_jsonObjParent.has("isLocation")) {
							intent.putExtra("isLocation", fin_jsonObjParent.getString("isLocation"));
						}
						js_interface.callHandler(19224,intent);
					}catch(Exception ext){ext.printStackTrace();}
				}

				@Override
				public void onDenied(String permission) {

				}
			});
		}else if(JSFunctionEnum.openCirclePostInfo.toString().equals(lcmd)) {
			removeFunction(lcmd);
			if (jsonObjParent.has("postid")) {
				toCirclePostInfo(jsonObjParent.getString("postid"));
			}
		}else if(JSFunctionEnum.zntLogOut.toString().equals(lcmd)){//注销登录
			removeFunction(lcmd);
		}else if(JSFunctionEnum.zntShareToCircle.toString().equals(lcmd)){//分享圈子
			// Each field defaults to "" when absent, and ShareManager receives the model even when
			// every field is empty.
			removeFunction(lcmd);
			String Title="";
			String Content="";
			String Url="";
			String imageUrl="";
			if (jsonObjParent.has("title")) {
				Title = jsonObjParent.get("title").toString();
			}
			if (jsonObjParent.has("content")) {
				Content = jsonObjParent.get("content").toString();
			}
			if (jsonObjParent.has("url")) {
				Url = jsonObjParent.get("url").toString();
			}
			if (jsonObjParent.has("image_url")) {
				imageUrl = jsonObjParent.get("image_url").toString();
			}
			SharePublicAccountModel sharePublicAccountModel=new SharePublicAccountModel();
			sharePublicAccountModel.settitle(Title);
			sharePublicAccountModel.setcontent(Content);
			sharePublicAccountModel.seturl(Url);
			sharePublicAccountModel.setimgurl(imageUrl);
			shareManager.shareToCircle(sharePublicAccountModel);
		}else if(JSFunctionEnum.openH5Win.toString().equals(lcmd)) {
			// Only a non-empty requestUrl is forwarded to the 19229 case; otherwise nothing is
			// sent and the entry stays pending.
			String strURL="";
			if (jsonObjParent.has("requestUrl")) {
				strURL = jsonObjParent.get("requestUrl").toString();
			}

			if(StringUtil.isNotEmpty(strURL)){
				sendHandler(1,"", "", JSFunctionEnum.openH5Win.toString(),19229,strURL);
			}
		}else if(JSFunctionEnum.getNetworkType.toString().equals(lcmd)) {
			sendHandler(1,"", "", JSFunctionEnum.getNetworkType.toString(),19227);
		}else if(JSFunctionEnum.showToast.toString().equals(lcmd)) {
			// Only a non-empty msg is forwarded to the 19228 toast case; otherwise nothing is
			// sent.
			String showMsg="";
			if (jsonObjParent.has("msg")) {
				showMsg = jsonObjParent.get("msg").toString();
			}

			if(StringUtil.isNotEmpty(showMsg)){
				sendHandler(1,"", "", JSFunctionEnum.showToast.toString(),19228,showMsg);
			}
		}else if(JSFunctionEnum.poiNavi.toString().equals(lcmd)) {
			// poiname, lat and lon default to "" and are packed into a Bundle only after location
			// permission; denial removes the entry without a reply.
			String poiname="";
			String lat="";
			String lon="";
			if (jsonObjParent.has("poiname")) {
				poiname = jsonObjParent.get("poiname").toString();
			}
			if (jsonObjParent.has("lat")) {
				lat = jsonObjParent.get("lat").toString();
			}
			if (jsonObjParent.has("lon")) {
				lon = jsonObjParent.get("lon").toString();
			}
			final String finalPoiname = poiname;
			final String finalLat = lat;
			final String finalLon = lon;
			final String finalCmd = lcmd;
			PermissionHelper.requestLocationStoragePhone((Activity) mContext, new PermissionCallback() {
				@Override
				public void onGranted() {
					Bundle data = new Bundle();
					data.putString("poiname",finalPoiname);
					data.putString("lat",finalLat);
					data.putString("lon", finalLon);
					sendHandler(1,"", "", JSFunctionEnum.poiNavi.toString(),19231,data);
				}

				@Override
				public void onDenied(String permission) {
					removeFunction(finalCmd);
				}
			});

		}else if(JSFunctionEnum.openZnbcWin.toString().equals(lcmd)) {
			sendHandler(1,"", "", JSFunctionEnum.openZnbcWin.toString(),19232);
		}else if(JSFunctionEnum.toLogin.toString().equals(lcmd)){//打开登录页面
			// Opens the login page only when no user is logged in; the entry is cleared either way
			// without a reply.
			if(!LoginBusiness.create(mContext).isLoggedIn()){
				WebViewUtil.toLogin(mContext);
			}
			removeFunction(lcmd);
		}
		else if(JSFunctionEnum.browseImage.toString().equals(lcmd)){//图片展示
			// position is passed as text; urls, when present, must be a JSON array of strings, or
			// getJSONArray throws into the catch.
			String position="";
			List<String> imageUrls = new ArrayList<String>();
			if (jsonObjParent.has("position")) {
				position = jsonObjParent.get("position").toString();
			}
			if (jsonObjParent.has("urls")) {
				JSONArray urlsList = jsonObjParent.getJSONArray("urls");
				for(int i=0; i<urlsList.length(); i++){
					imageUrls.add(urlsList.getString(i));
				}
			}
			WebViewUtil.toBrowseImage(mContext, position, imageUrls);
			removeFunction(lcmd);
		}else if(JSFunctionEnum.publishSuccess.toString().equals(lcmd)){
			// Publishes the circle note and supply event so other screens can refresh; no
			// callback.
			removeFunction(lcmd);
			EventPublisher.postCircleNoteAndSupply();
		} else if (JSFunctionEnum.closeWin.toString().equals(lcmd)) {//关闭当前页面
			sendHandler(1,"", "", JSFunctionEnum.closeWin.toString(),19236);
		}else if (JSFunctionEnum.getWXNativeInfo.toString().equals(lcmd)) {//获取微信Appid
			sendHandler(1,"", "", JSFunctionEnum.getWXNativeInfo.toString(),19237);
		}else if(JSFunctionEnum.payWX4JRCashier.toString().equals(lcmd)){//调起微信支付
             // Without WeChat installed, replies at once with errorCode "-4" through the 19238
             // case.
             if(WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID").isWXAppInstalled()) {

				 // Each key is checked only when present: a present but empty value replies
				 // errorCode "-3" naming that key, e.g. {"partnerid":""} fails on partnerid, while
				 // an absent key stays "" and is passed on.
				 String partnerid = "";
				 if (jsonObjParent.has("partnerid")) {
					 partnerid = jsonObjParent.get("partnerid").toString();
					 if (TextUtils.isEmpty(partnerid)) {
						 sendHandler(0, "-3", String.format(StringUtil.getString(R.string.js_param_error), "partnerid"), lcmd, 19238);
						 return;
					 }
				 }
				 String prepayid = "";
				 if (jsonObjParent.has("prepayid")) {
					 prepayid = jsonObjParent.get("prepayid").toString();
					 if (TextUtils.isEmpty(prepayid)) {
						 sendHandler(0, "-3", String.format(StringUtil.getString(R.string.js_param_error), "prepayid"), lcmd, 19238);
						 return;
					 }
				 }
				 String mPackage = "";
				 if (jsonObjParent.has("mPackage")) {
					 mPackage = jsonObjParent.get("mPackage").toString();
					 if (TextUtils.isEmpty(mPackage)) {
						 sendHandler(0, "-3", String.format(StringUtil.getString(R.string.js_param_error), "mPackage"), lcmd, 19238);
						 return;
					 }
				 }
				 String noncestr = "";
				 if (jsonObjParent.has("noncestr")) {
					 noncestr = jsonObjParent.get("noncestr").toString();
					 if (TextUtils.isEmpty(noncestr)) {
						 sendHandler(0, "-3", String.format(StringUtil.getString(R.string.js_param_error), "noncestr"), lcmd, 19238);
						 return;
					 }
				 }
				 String timestamp = "";
				 if (jsonObjParent.has("timestamp")) {
					 timestamp = jsonObjParent.get("timestamp").toString();
					 if (TextUtils.isEmpty(timestamp)) {
						 sendHandler(0, "-3", String.format(StringUtil.getString(R.string.js_param_error), "timestamp"), lcmd, 19238);
						 return;
					 }
				 }

				 String sign = "";
				 if (jsonObjParent.has("sign")) {
					 sign = jsonObjParent.get("sign").toString();
					 if (TextUtils.isEmpty(sign)) {
						 sendHandler(0, "-3", String.format(StringUtil.getString(R.string.js_param_error), "sign"), lcmd, 19238);
						 return;
					 }
				 }
				 // The six values travel in a Bundle so the 19238 case can build the PayReq on
				 // jsHandler's thread.
				 Bundle data = new Bundle();
				 data.putString("partnerid", partnerid);
				 data.putString("prepayid", prepayid);
				 data.putString("mPackage", mPackage);
				 data.putString("noncestr", noncestr);
				 data.putString("timestamp", timestamp);
				 data.putString("sign", sign);
				 sendHandler(1, "", "", JSFunctionEnum.payWX4JRCashier.toString(), 19238, data);
			}else{

				 sendHandler(0,"-4", mContext.getString(R.string.js_wx_pay_sendreq_fail), lcmd, 19238);
			 }

		}else if(JSFunctionEnum.openCircleById.toString().equals(lcmd)){
             // A present but empty circleId fails via what 0; an absent one is passed on as "".
             String circleId="";
				if(jsonObjParent.has("circleId")){
					circleId=jsonObjParent.get("circleId").toString();
					if(TextUtils.isEmpty(circleId)){
						 sendHandler(0,"-1", String.format(StringUtil.getString(R.string.js_param_error), "circleId"), lcmd, 0);
						return;
					}
				}
			Bundle data = new Bundle();
			data.putString("circleId", circleId);
			sendHandler(1,"", "", JSFunctionEnum.openCircleById.toString(),19239,data);
		}else if(lcmd.equals(JSFunctionEnum.uploadImage2Qiniu.toString())){
				// Same count cap as batchChooseImage, at most 9. The gallery path uses request
				// code 20107, so the activity result can tell Qiniu uploads apart from the default
				// code 100.
				timerOut(lcmd);
			String sourceType = "";
			String bucketName = "";
			int maxCount = 9;

			if(jsonObjParent.has("sourceType")){
				sourceType=jsonObjParent.getString("sourceType");
			}
			if(jsonObjParent.has("bucketName")){
				bucketName=jsonObjParent.getString("bucketName");
			}
			if (jsonObjParent.has("count")) {
				try {
					maxCount = Integer.parseInt(jsonObjParent.getString("count"));
					if (maxCount > 9) {
						maxCount = 9;
					}
				} catch (Exception e) {
					e.printStackTrace();
					maxCount = 9;
				}
			}
			int nowCount = 0;
			qiniuphotomodel = new QiniuPhotoModel();
			qiniuphotomodel.sourceType = sourceType;
			qiniuphotomodel.bucketName = bucketName;
			qiniuphotomodel.maxCount = maxCount;

			final int finalNowCount = nowCount;
			final String finalCmd1 = lcmd;
			PermissionHelper.requestCameraGroup((Activity) mContext, new PermissionCallback() {
				@Override
				public void onGranted() {
					if (qiniuphotomodel.sourceType.equals("1")) {
						DensityUtil.openCameraUpload(mContext);
					} else if (qiniuphotomodel.sourceType.equals("2")) {
						openPhotos(finalNowCount, qiniuphotomodel.maxCount, 20107);
					} else if (qiniuphotomodel.sourceType.equals("3")) {
						DialogMenuHelper menuDailogDAL = new DialogMenuHelper(mContext);
						menuDailogDAL.showSizedUploadPhotoMenu(qiniuphotomodel.maxCount, new DialogMenuHelper.PhotoItemClickListener() {
							@Override
							public void itemclick(int position) {
								if (position == 2) {
									// Menu position 2 fails the upload request on what 20002.
									sendHandler(0, "-1", StringUtil.getString(R.string.webview_chooseImage_not_data), finalCmd1, 20002);
								}
							}
						});
					}
				}

				@Override
				public void onDenied(String permission) {
					removeFunction(finalCmd1);
					ToastUtil.showToastRes(R.string.Permissons_Not_Camra);

				}
			});



		}else if(JSFunctionEnum.closeWinConfirm.toString().equals(lcmd)){
			// Missing tips, positiveBtn or negativeBtn fall back to string resources; the host
			// shows the confirmation for code 19240.
			removeFunction(lcmd);
			String tips="";
			String positiveBtn="";
			String negativeBtn="";
			if (jsonObjParent.has("tips")) {
				tips = jsonObjParent.get("tips").toString();
			}else{
				tips=mContext.getString(R.string.webview_close_page);
			}

			if (jsonObjParent.has("positiveBtn")) {
				positiveBtn = jsonObjParent.get("positiveBtn").toString();
			}else{
				positiveBtn=mContext.getString(R.string.web_finish);
			}
			if ( jsonObjParent.has("negativeBtn")) {

				negativeBtn= jsonObjParent.get("negativeBtn").toString();
			}else{
				negativeBtn=mContext.getString(R.string.login_dialog_left_button_text);
			}

			Intent intent=new Intent();
			intent.putExtra("tips",tips);
			intent.putExtra("positiveBtn",positiveBtn);
			intent.putExtra("negativeBtn",negativeBtn);

			if(js_interface!=null){
				js_interface.callHandler(19240,intent);
			}

		}
		else if(JSFunctionEnum.uploadVideo.toString().equals(lcmd)){
			// The host starts video selection for code 20003; the entry stays pending until
			// dealWithVideoInfo replies or clears it.
			if(js_interface!=null){

				js_interface.callHandler(20003);
			}
		}
		else {
			// Unrecognized command: the entry was registered above, so the page gets code 0 with
			// an error through the 10002 case.
			sendHandler(0,"-1", StringUtil.getString(R.string.js_location_error_5), lcmd, 10002);
		}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			sendHandler(0,"-1", StringUtil.getString(R.string.js_location_error_6), lcmd, 10002);
		}
	}

	/**
	 * Set by the 19238 case after WeChat accepts a payment request and read through the getter, so
	 * the payment result can be sent to the page callback it names.
	 */
	private WXPayCallBackBean mWXPayCallBackBean;



	/**
	 * After removal, jsHandler drops further messages for this command and invoke accepts a new
	 * request for it.
	 */
	private void removeFunction(String cmd) {
		AppLog.info("UploadManager-removeFunction:" + cmd);
		synchronized (FunctionHash) {
			FunctionHash.remove(cmd);
		}
	}

	public WXPayCallBackBean getmWXPayCallBackBean() {
		return mWXPayCallBackBean;
	}

	public void setmWXPayCallBackBean(WXPayCallBackBean mWXPayCallBackBean) {
		this.mWXPayCallBackBean = mWXPayCallBackBean;
	}
	/**
	 * 获取json
	 * @param bundleData
	 * @return
	 */
	private JsonObject getParentJson(Bundle bundleData) {
		// Missing keys default to code 0 and empty strings. For r = 1 with no error the result is
		// {"code":1,"error":{"errorCode":"","msg":""}}.
		int r = 0;
		String error ="";
		String errorCode = "";

		if (bundleData.get("r") != null) {
			r = bundleData.getInt("r", 0);
		}
		if (bundleData.get("error") != null) {
			error = bundleData.get("error").toString();
		}
		if (bundleData.get("errorCode") != null) {
			errorCode = bundleData.get("errorCode").toString();
		}
		if (bundleData.get("f") != null) {
			bundleData.get("f").toString();
		}

		JsonObject ParentJson = new JsonObject();
		ParentJson.addProperty("code", r);
		JsonObject ErrorJson = new JsonObject();
		ErrorJson.addProperty("errorCode", errorCode);
		ErrorJson.addProperty("msg", error);
		ParentJson.add("error", ErrorJson);
		return ParentJson;
	}

	/**
	 * Builds the same reply shape from explicit values, used where no bundle exists, such as a
	 * failed WeChat send.
	 */
	public JsonObject getParentJson(int r, String error, String errorCode) {
		JsonObject ParentJson = new JsonObject();
		ParentJson.addProperty("code", r);
		JsonObject ErrorJson = new JsonObject();
		ErrorJson.addProperty("errorCode", errorCode);
		ErrorJson.addProperty("msg", error);
		ParentJson.add("error", ErrorJson);
		return ParentJson;
	}


	/**
	 * 回调js方法
	 *
	 * @param fun
	 * 	方法名
	 * @param data
	 * 	参数
	 */
	public synchronized void callbackJsFun(String fun, String data) {
		// The replacements act on the JSON text: the regex matches a literal backslash followed by
		// n or r, as Gson writes newlines, so "a\nb" reaches the page as "a。b". Single quotes are
		// escaped because the data is wrapped in a single-quoted JavaScript string literal.
		try {
			data=data.replaceAll("\\\\n", "。").replaceAll("\\\\r","。").replace("'", "\\'");
			// The page must define the callback under znt.fn; the host decides how this
			// javascript: URL is loaded into the WebView.
			final String weburl =  "javascript:znt.fn." + fun + "('" + data + "')";

			if(js_interface!=null){
				js_interface.callbackJsFun(weburl);
			}
		}catch(Exception ext){ext.printStackTrace();}
	}

	private void timerOut(String cmd) {

	}

	boolean isBack = false;
	//service回调，发送消息接口
	public void sendHandler(int r, String errorCode, String error, String funName, int what) {
		// Posting instead of handling inline moves every reply onto jsHandler's thread. r is 1 for
		// success and 0 for failure; funName must be the cmd registered by invoke, or the reply is
		// dropped.
		Bundle lbd = new Bundle();
		lbd.putString("error", error);
		lbd.putString("errorCode", errorCode);
		lbd.putInt("r", r);
		lbd.putString("f", funName);
		Message msg = jsHandler.obtainMessage();
		msg.what = what;
		msg.setData(lbd);
		jsHandler.sendMessage(msg);
	}

	/**
	 * Same as the overload above, plus a "data" string that the case for what shapes into the
	 * reply.
	 */
	public void sendHandler(int r, String errorCode, String error, String funName, int what, String data) {
		Bundle lbd = new Bundle();
		lbd.putString("error", error);
		lbd.putString("errorCode", errorCode);
		lbd.putInt("r", r);
		lbd.putString("f", funName);
		lbd.putString("data", data);
		Message msg = jsHandler.obtainMessage();
		msg.what = what;
		msg.setData(lbd);
		jsHandler.sendMessage(msg);
	}

	public void sendHandler(int r, String errorCode, String error, String funName, int what, Bundle data) {
		// Writes the reply keys into the caller's Bundle itself rather than a copy, so extra
		// caller keys such as poiname, lat or partnerid travel with the message.
		Bundle lbd = data;
		lbd.putString("error", error);
		lbd.putString("errorCode", errorCode);
		lbd.putInt("r", r);
		lbd.putString("f", funName);
		Message msg = jsHandler.obtainMessage();
		msg.what = what;
		msg.setData(lbd);
		jsHandler.sendMessage(msg);
	}




	//----------------------------------------JS接口--------------

	/**
	 * 获取公众号|订阅号信息
	 */
	@JavascriptInterface
	public void jsPublicAccountinfo(String data) {

		// Delegates to the public account manager, then reports success on what 19004, which the
		// default case answers with empty data.
		webView_PublicAccount_JS_Manager.getInstract(mContext).jsPublicAccountinfo(data);
		sendHandler(1, "", "", JSFunctionEnum.jsPublicAccountinfo.toString(), 19004);
	}

	/**
	 * h5页面跳转访问刷新页面
	 */
	@JavascriptInterface
	public void jsReload(String url_load) {
		// Reloads through webView_About_JSManager, then reports success on what 19114.
		webView_About_JSManager.getInstract(mContext, webview).jsReload(url_load);
		sendHandler(1, "", "", JSFunctionEnum.jsReload.toString(), 19114);
	}

	/**
	 * 打开用户信息
	 */
	@JavascriptInterface
	public void jsUserinfo(String arData) {
		// Clears the pending entry first, so the 19007 success message finds no callback and only
		// the manager's navigation takes effect.
		removeFunction(JSFunctionEnum.jsUserinfo.toString());
		webView_PublicAccount_JS_Manager.getInstract(mContext).jsUserinfo(arData);
		sendHandler(1, "", "", JSFunctionEnum.jsUserinfo.toString(), 19007);
	}

	/**
	 * 跳转好友聊天
	 */
	@JavascriptInterface
	public void jsToPersonChat(String data) {
		// A JID in local contacts opens the chat; any other non-empty JID opens the contact's info
		// page. An empty value replies code 0.
		if (!TextUtils.isEmpty(data)) {
			if (ContactsManager.getInstance().existsByJid(data)) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("toJid", data);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, Contacts_UserInfo_V2.class);
				intent.putExtra("jid", data);
				mContext.startActivity(intent);
			}
			sendHandler(1, "", "", JSFunctionEnum.jsToPersonChat.toString(), 19007);
		} else {
			sendHandler(0, "-1", "用户id为空", JSFunctionEnum.jsToPersonChat.toString(), 19007);
		}
	}


	/**
	 * 拨号
	 */
	@JavascriptInterface
	public void jsMakeCall(String phoneNo) {
		try {
			// ACTION_DIAL only fills the dialer with the number and needs no call permission; a
			// device with no dialer throws and replies code 0.
			Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
			mContext.startActivity(in);
			sendHandler(1, "", "", JSFunctionEnum.jsMakeCall.toString(), 19009);
		} catch (Exception e) {
			e.printStackTrace();
			sendHandler(0, "-1", "您的设备不支持该功能！", JSFunctionEnum.jsMakeCall.toString(), 19009);
		}
	}


	/**
	 * 打开本地相册
	 */
	public void openPhotos() {
		// Opens the system photo picker through DensityUtil with no count limits.
		DensityUtil.openPhotoPicker(mContext);
	}

	public void openPhotos(int imageSize, int imageAllSize) {
		// Uses request code 100, which the host's result handling distinguishes from 20107 used
		// for Qiniu uploads.
		openPhotos(imageSize, imageAllSize, 100);
	}

	public void openPhotos(int imageSize, int imageAllSize, int RequestCode) {
		// imageSize is the number already chosen and imageAllSize the maximum; the Activity cast
		// requires an Activity context, and the result returns to its onActivityResult with
		// RequestCode.
		Intent in = new Intent(mContext, ChooseImageActivity.class);
		in.putExtra("imageSize", imageSize);
		in.putExtra("imageAllSize", imageAllSize);
		((Activity) mContext).startActivityForResult(in, RequestCode);
	}

	/**
	 * 使用相机拍照
	 */
	public void openCamera() {
		DensityUtil.openCamera(mContext);
	}



	/**
	 * 选择媒体文件
	 */
	public void openMedia() {
		DensityUtil.openMediaPicker(mContext);
	}

	/**
	 * 扫一扫
	 */
	public void sweepQrcode(int code) {
		// Code 0 starts the scanner plainly with no result. Any other code goes through the host's
		// startActivityForResult so the scan can be returned; the code also travels as extra
		// "from".
		if (code == 0) {
			Intent in = new Intent(mContext, CaptureActivity.class);
			in.putExtra("from", code);
			mContext.startActivity(in);

		} else {
			Intent in = new Intent(mContext, CaptureActivity.class);
			in.putExtra("from", code);
			if(js_interface!=null){
				js_interface.callStartActivityForResult(in);
			}

		}

	}
	/**
	 * 打开圈子帖子详情
	 */
	private void toCirclePostInfo(String postid){
		// Opens the circle post detail screen with the id under extra "postId".
		Intent in=new Intent(mContext, CircleDetailsActivity.class);
		in.putExtra("postId",postid);
		mContext.startActivity(in);
	}

	/**
	 * 分享好友
	 */
	public void sendToContact(String str) {
		// Opens the forward list with the content marked as a JSON message and "from" set to 1;
		// nothing opens when no JsInterface is set.
		Intent in = new Intent(mContext, ShiftSendListActivity_V2.class);
		in.putExtra("keyShiftContent", str);
		in.putExtra("keyShifType", NxinChatMessageTypeEnum.json.toString());
		in.putExtra("from", 1);
		if(js_interface!=null){
			js_interface.callStartActivityForResult(in);
		}
	}

	public void UploadNetImage(final Uri originalUri) {
		if(js_interface!=null) {
			js_interface.callJsShowDialog();
		}
		// Default width and height limits come from values stored under a1 and a2, defaulting to
		// 0; sizeType "3" takes the smaller of each and the requested maximum.
		int w = PrefUtil.getInt("a1", 0);
		int h = PrefUtil.getInt("a2", 0);
		String uploadUrl = "";
		final String f = JSFunctionEnum.chooseImage.toString();
		try {
			// photomodel is null when no chooseImage request has run, so the image cannot be
			// matched to a page request.
			if (photomodel == null) {
				sendHandler(0, "-1", "选取图片失败!", f, 19001);
			} else if (!LoginBusiness.create(mContext).isLoggedIn()) {
				sendHandler(0, "-100", "无法获取用户信息!", f, 19001);
			} else {
				// sizeType "1" uploads the original file, "2" copies the already-compressed picker
				// output to a temp path, and "3" writes a scaled copy.
				if (photomodel.sizeType.equals("1")) {
					//原图上传
					String[] proj = {MediaStore.Images.Media.DATA};
					uploadUrl = BitmapUtil.getRealPath(mContext, originalUri);
					if (StringUtil.isEmpty(uploadUrl)) {
						sendHandler(0, "-1", "无法获取照片!", f, 19001);
						return;
					}
				} else if (photomodel.sizeType.equals("2")) {
					//压缩图上传
					String srcPath = BitmapUtil.getRealPath(mContext, originalUri);
					uploadUrl = BitmapUtil.createTempPath();
					boolean bs = FileCopier.copy(srcPath, uploadUrl);//压缩图已经压缩过了，拷贝到另外地方
					if (!bs) {
						sendHandler(0, "-1", "无法获取照片!", f, 19001);
						return;
					}
				} else if (photomodel.sizeType.equals("3")) {
					//指定高度和宽度
					int maxheight = (Integer.parseInt(photomodel.maxHeight));
					int maxwidth = (Integer.parseInt(photomodel.maxWidth));
					h = maxheight < h ? maxheight : h;
					w = maxwidth < w ? maxwidth : w;
					String srcPath = BitmapUtil.getRealPath(mContext, originalUri);
					uploadUrl = BitmapUtil.createTempPath();
					boolean bs = FileCopier.copyScaled(srcPath, uploadUrl, w, h);
					if (!bs) {
						sendHandler(0, "-1", "无法获取照片!", f, 19001);
						return;
					}
				}
				final String filepath = uploadUrl;

				final String uploadSource = photomodel.uploadSource;

				UploadNetImageTask = new ThreadTask();
				UploadNetImageTask.setCallback(new ThreadTask.TaskCallback() {
					@Override
					public void onRun() {
						// Created on the pool thread with the login configuration current at
						// upload time.
						UploadManager upManager = new UploadManager(mContext, LoginConfigStore.loadLoginConfig());
						try {

							if (js_interface != null) {
								js_interface.callJsShowDialog();
							}
							UploadModel uploadModel = upManager.uploadPhotoImage(filepath, uploadSource);
							Message msg;
							// Builds the Message by hand because the 19001 case reads uploadUrl
							// and previewUrl, which no sendHandler overload sets.
							msg = new Message();
							Bundle lbd = new Bundle();
							lbd.putString("m", "");
							lbd.putInt("r", 1);
							lbd.putString("f", f);
							lbd.putSerializable("UploadModel", uploadModel);
							lbd.putString("uploadUrl", uploadModel.getFilepath());
							lbd.putString("previewUrl", uploadModel.getSmallIcon());
							msg.what = 19001;
							msg.setData(lbd);
							jsHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							sendHandler(0, "-1", "上传图片失败!", f, 19001);
						}
					}
				});
				UploadNetImageTask.setTag("TencentWebViewJSManager_UploadNetImage");
				// The upload runs on the shared thread pool; the reply is posted back through
				// jsHandler.
				ThreadPoolManager.getInstance().execute(UploadNetImageTask);
			}
		} catch (Exception e) {
			sendHandler(0, "-1", "选取图片失败!", f, 19001);
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void jsPrivateRoomInvite(String jsonData) {
		// Forwards non-empty invite JSON to the host as code 12; empty input is ignored.
		if (!TextUtils.isEmpty(jsonData)) {
			if(js_interface!=null) {
				js_interface.callHandler(12, jsonData);
			}
		}
	}


	/**
	 * 打开公众号
	 */
	public void ToPublicChat(String publicid) {
		// A local account in state 1 opens its chat and one in state 2 its info page; other states
		// open nothing. An unknown id opens the info page.
		if(TextUtils.isEmpty(publicid)){
			return;
		}
		if (PublicAccountDAL.getInstance().existsAccountId(publicid)) {
			PublicAccountModel model = PublicAccountDAL.getInstance().findByAccountId(publicid);

			if (model != null && model.getaccount_state() == 1) {
				Intent in = new Intent(mContext, PublicChatActivity.class);
				in.putExtra("accountId", publicid);
				mContext.startActivity(in);
			} else if (model != null && model.getaccount_state() == 2) {
				Intent in = new Intent(mContext, PublicAccount_Account_Info.class);
				in.putExtra("accountId", publicid);
				mContext.startActivity(in);
			}
		} else {
			Intent in = new Intent(mContext, PublicAccount_Account_Info.class);
			in.putExtra("accountId", publicid);
			mContext.startActivity(in);
		}
		// The host is asked to finish even when no screen was opened for the account.
		if(js_interface!=null){
			js_interface.callFinish();
		}

	}

	/**
	 * 打开公众号
	 */
	public void ToPublicChatNew(String publicid) {
		// Delegates to WebViewUtil with this manager's context.
		WebViewUtil.ToPublicChatNew(publicid,mContext);
	}

	public void toWebViewActivity(String strURL) {
		// Delegates to WebViewUtil, which opens the URL with this manager's context.
		WebViewUtil.toWebViewActivity(strURL,mContext);
	}
	/**
	 * 图片上传
	 */
	public void uploadImageList(final List<String> imageList) {
		// Shows the host dialog here; the 19230 case dismisses it when the result arrives.
		if(js_interface!=null) {
			js_interface.callJsShowDialog();
		}
		final String f = JSFunctionEnum.batchChooseImage.toString();
		uploadImageListTask = new ThreadTask();
		uploadImageListTask.setCallback(new ThreadTask.TaskCallback() {
			@Override
			public void onRun() {
				// Each path becomes a form part named file1, file2 and so on, in list order, with
				// type "jpg".
				FormFile[] files = new FormFile[imageList.size()];
				for (int i = 0; i < imageList.size(); i++) {
					files[i] = new FormFile(new File(imageList.get(i)), "file" + (i + 1), "jpg");
				}
				UploadManager upManager = new UploadManager(mContext, LoginConfigStore.loadLoginConfig());
				try {
					// Uploads the batch with the chat size type and the uploadSource from the
					// batchChooseImage request that set photomodel.
					List<UploadModel> uploadModeList = upManager.batchUpload(files, UploadManager.SizeTypeEnum.chat, photomodel.uploadSource);
					// A null or empty result list counts as failure. Otherwise each upload becomes
					// {uploadUrl, previewUrl} in server order, sent as one JSON array string on
					// what 19230.
					if (uploadModeList != null && uploadModeList.size() > 0) {
						JsonArray dataList = new JsonArray();
						if (uploadModeList != null && uploadModeList.size() > 0) {
							for (int i = 0; i < uploadModeList.size(); i++) {
								JsonObject ImageDataJson = new JsonObject();
								ImageDataJson.addProperty("uploadUrl", uploadModeList.get(i).getFilepath());
								ImageDataJson.addProperty("previewUrl", uploadModeList.get(i).getSmallIcon());
								dataList.add(ImageDataJson);
							}
							sendHandler(1, "", "", f, 19230, dataList.toString());
						} else {
							sendHandler(0, "-1", "选取图片失败!", f, 19230);
						}
					} else {
						sendHandler(0, "-1", "选取图片失败!", f, 19230);
					}
				} catch (Exception e) {
					sendHandler(0, "-1", "选取图片失败!", f, 19230);
					e.printStackTrace();
				}
			}
		});
		uploadImageListTask.setTag("TencentWebViewJSManager_uploadImageList");
		ThreadPoolManager.getInstance().execute(uploadImageListTask);
	}

	/**
	 * Holds the task most recently submitted by uploadImageList.
	 */
	ThreadTask uploadImageListTask;

	/**
	 * 图片上传 七牛实现
	 */
	public void uploadImageQiNiuList(final List<String> imageList) {
		// First asks the server for an upload token, then uploads every image with it. The bucket
		// is qiniuphotomodel.bucketName, or "mobile-image" when that is empty.
		if(js_interface!=null) {
			js_interface.callJsShowDialog();
		}
				successFile = 0;
				failFile = 0;
				RequestHelper requestHelper = new RequestHelper(mContext, new NetworkCallBack() {

					@Override
					public void networkCallBack(ResponseWrapper message) {
						AppLog.info("requestHelper----networkCallBack--message:" + JsonUtil.toJson(message));
						// Response code 0 means success, and the token is read from the response
						// attributes. Any other code dismisses the dialog and fails on what 20002
						// with the server's message.
						if (message.response.code == 0) {
							String token = message.response.attrs.get("token").getAsString();
							upLoadImageListToQiNiu(imageList, token);
						} else {
							if (js_interface != null) {
								js_interface.callJsDismissDialog();
							}
							sendHandler(0, "-1", message.response.message, JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);
						}
					}
				});

				JsonObject attrsObj = new JsonObject();
				attrsObj.addProperty("type", "image");
				String bucketName = "";
				if(StringUtil.isEmpty(qiniuphotomodel.bucketName)) {
					bucketName="mobile-image";
				}else {
					bucketName = qiniuphotomodel.bucketName;
				}
				attrsObj.addProperty("bucket", bucketName);
				// Request type 10205 with the non-cancellable progress text; the server action
				// code and version select the token service.
				requestHelper.sendRequest(10205,
						"正在上传...uncancel",
						ResponseParser.buildRequest("025008", 1, attrsObj, null));
	}

	/**
	 * Single-image variant: copies the picker output to a temp file, obtains a token the same way,
	 * uploads it and replies with a one-element array.
	 */
	public void uploadImageQiNiuList(final Uri originalUri) {
		if(js_interface!=null) {
			js_interface.callJsShowDialog();
		}
		String uploadUrl = "";
		try {
			//压缩图上传
			String srcPath = BitmapUtil.getRealPath(mContext, originalUri);
			uploadUrl = BitmapUtil.createTempPath();
			boolean bs = FileCopier.copy(srcPath, uploadUrl);//压缩图已经压缩过了，拷贝到另外地方
			// A failed copy is thrown so the catch below replies with the upload-failed message on
			// what 20002.
			if (!bs) {
				throw new Exception("无法获取照片!");
			}

			final String filepath = uploadUrl;

			RequestHelper requestHelper = new RequestHelper(mContext, new NetworkCallBack() {

				@Override
				public void networkCallBack(ResponseWrapper message) {
					if (message.response.code == 0) {
						String token = message.response.attrs.get("token").getAsString();
						VideoStorageManager.getInstance(mContext).upload(filepath, token, null, new UpCompletionHandler() {
							@Override
							public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
								AppLog.info("-----QiNiuUploadManager--uploadImageQiNiuList:" + response);
								if (js_interface != null) {
									js_interface.callJsDismissDialog();
								}
								// Only a successful upload replies code 1; any other status
								// replies code 0 with the upload-failed message.
								if (info.isOK()) {

									JsonArray dataList = new JsonArray();
									JsonObject ImageDataJson = new JsonObject();
									String imgUrl = "";
									try {
										// uploadUrl is the key returned by the storage service,
										// not a full URL, and stays "" when the response has no
										// key.
										if (response.has("key")) {
											imgUrl = (String) response.get("key");
											AppLog.info("-----uploadImageQiNiuList--imgUrl:" + imgUrl);
										}
									} catch (org.json.JSONException e) {
										e.printStackTrace();
									}
									ImageDataJson.addProperty("uploadUrl", imgUrl);
									dataList.add(ImageDataJson);
									sendHandler(1, "", "", JSFunctionEnum.uploadImage2Qiniu.toString(), 20002, dataList.toString());
								} else {
									sendHandler(0, "-1", "上传失败", JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);
								}
							}
						});
					} else {
						if (js_interface != null) {
							js_interface.callJsDismissDialog();
						}
						sendHandler(0, "-1", message.response.message, JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);
					}
				}
			});

			JsonObject attrsObj = new JsonObject();
			attrsObj.addProperty("type", "image");
			String bucketName = "";
			if (StringUtil.isEmpty(qiniuphotomodel.bucketName)) {
				bucketName = "mobile-image";
			} else {
				bucketName = qiniuphotomodel.bucketName;
			}
			attrsObj.addProperty("bucket", bucketName);
			requestHelper.sendRequest(10205,
					"正在上传...uncancel",
					ResponseParser.buildRequest("025008", 1, attrsObj, null));

		} catch (Exception e) {
			e.printStackTrace();
			sendHandler(0, "-1", "上传失败", JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);
		}
	}

	public void upLoadImageListToQiNiu(final List<String> imageList, String token) {

		// All uploads start at once, and their completions may arrive in any order.
		final JsonArray dataList = new JsonArray();
		// An AtomicInteger counts finished uploads, and only the callback that brings the count to
		// the list size sends the reply.
		final AtomicInteger doneCount = new AtomicInteger(0);

		for (int u = 0; u < imageList.size(); u++) {

			final int finalI = u;
			VideoStorageManager.getInstance(mContext).upload(imageList.get(u), token, null, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
					AppLog.info("-----upLoadImageListToQiNiu--" + response);
					JsonObject ImageDataJson = new JsonObject();
					String imgUrl = "";
					// A failed upload still adds {"uploadUrl":""}, so the array has one entry per
					// image, in completion order rather than list order. Example: three images,
					// the second failing, give three entries, one empty, with code 1.
					if (info.isOK()) {
						try {
							if (response.has("key")) {
								imgUrl = (String) response.get("key");
								AppLog.info("-----upLoadImageListToQiNiu--imgUrl:" + imgUrl);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					ImageDataJson.addProperty("uploadUrl", imgUrl);
					dataList.add(ImageDataJson);
					// With an empty list the loop never runs and nothing is sent.
					if (doneCount.incrementAndGet() == imageList.size()) {
						if (js_interface != null) {
							js_interface.callJsDismissDialog();
						}
						sendHandler(1, "", "", JSFunctionEnum.uploadImage2Qiniu.toString(), 20002, dataList.toString());
					}
				}
			});

		}

	}
	/**
	 * 视频上传
	 */
	public void dealWithVideoInfo(final String videoFilePath) {
		// An empty path means no video was chosen: the pending uploadVideo entry is cleared
		// without a reply, so the page can call it again.
		if (TextUtils.isEmpty(videoFilePath)) {
			removeFunction(JSFunctionEnum.uploadVideo.toString());
		} else {
			if (js_interface != null) {
				js_interface.callJsShowDialog();
			}
			final VideoUploader videoToQiNiuBll = new VideoUploader();
			// The uploader checks status every 3000 ms, that is every 3 seconds, after the file is
			// sent.
			videoToQiNiuBll.setPollInterval(3000L);
			videoToQiNiuBll.setUploadListener(new VideoUploader.UploadListener() {
				@Override
				public void onUploadFailure(String errMsg, final String persistentId) {
					if (js_interface != null) {
						js_interface.callJsDismissDialog();
					}
					AppLog.info("---onUploadFailure---errMsg:" + errMsg + "---persistentId:" + persistentId);
					// A failure with a message shows it and replies code 0 on what 20003. A
					// failure without one asks the user whether to retry, and the dialog cannot be
					// cancelled by tapping outside.
					if (!TextUtils.isEmpty(errMsg)) {
						ToastUtil.showLongToast(errMsg);
						sendHandler(0, "-1", errMsg, JSFunctionEnum.uploadVideo.toString(), 20003);
					} else {
						MaterialDialog dialog = DialogUtil.showConfirmDialog(mContext,
								"视频上传失败，是否继续上传?",
								R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										// Without a persistentId the whole file is uploaded again.
										// With one, only the status polling is restarted, posted
										// to jsHandler's thread.
										if (TextUtils.isEmpty(persistentId)) {
											videoToQiNiuBll.uploadVideoFile(mContext, videoFilePath);
										} else {
											if (js_interface != null) {
												js_interface.callJsShowDialog();
											}
											jsHandler.post(new Runnable() {
												@Override
												public void run() {
													videoToQiNiuBll.pollUploadStatus(persistentId);
												}
											});

										}

									}
								}, new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										// Declining the retry replies code 0 on what 20003.
										sendHandler(0, "-1", "视频上传失败", JSFunctionEnum.uploadVideo.toString(), 20003);
									}
								});
						dialog.setCancelable(false);
					}

				}

				@Override
				public void onUploadSuccess(String videoUrl, String videoImgUrl) {
					if (js_interface != null) {
						js_interface.callJsDismissDialog();
					}
					// Only the video URL reaches the page, as data.uploadUrl; videoImgUrl is not
					// passed on.
					sendHandler(1, "", "", JSFunctionEnum.uploadVideo.toString(), 20003, videoUrl);
				}
			});
			videoToQiNiuBll.uploadVideoFile(mContext, videoFilePath);
		}
	}


	/**
	 * Pairs a page callback name with the partnerid and prepayid of a payment request that was
	 * sent to WeChat.
	 */
	public class WXPayCallBackBean{
		public String fun;
		public String partnerid;
		public String prepayid;
	}

	/**
	 * Used when a chat target is not in local contacts: requests the user record for archiveId and
	 * opens a chat with the returned JID. Every outcome ends in navigation or a toast, never in a
	 * JavaScript callback.
	 */
	private void getUserInfo(String data) {
		// 呼叫服务器请求好友信息
		RequestHelper requestHelper = new RequestHelper(mContext, new NetworkCallBack() {

			@Override
			public void networkCallBack(ResponseWrapper message) {
				// Response code 0 means success; the userInfo object's jid must be non-empty to
				// open the chat, otherwise a toast shows. Any other code shows the server's
				// message.
				if (message.response.code == 0) {
					JsonObject userObject = message.response.domains.get("userInfo").getAsJsonObject();
					if (userObject != null) {
						String jid = userObject.get("jid").getAsString();
						if (!TextUtils.isEmpty(jid)) {
							Intent intent = new Intent(mContext, ChatActivity.class);
							intent.putExtra("toJid", jid);
							mContext.startActivity(intent);
						} else {
							ToastUtil.showToast("用户id为空");
						}
					}
				} else {
					ToastUtil.showToast(message.response.message);
				}
			}
		});

		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("archiveId", data);
		requestHelper.sendRequest(10205,
				"",
				ResponseParser.buildRequest("002009", 2, jsonObject, null));
	}
}
