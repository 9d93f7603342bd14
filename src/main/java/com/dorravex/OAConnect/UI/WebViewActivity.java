/*
 * Shows a web page named by the launching Intent in a WebView and connects it to native features:
 * sharing, forwarding, collecting, long-press image actions, article comments and replies, file
 * and media picking, and video upload. onCreate binds the layout, then initData reads the extras
 * and rebuilds the title bar, the WebView with its JS bridge (jsManager), the WebView clients and
 * every listener; onNewIntent destroys the old WebView and runs initData again. Background work
 * such as page scraping for shares and QR decoding posts results to messageHandler, whose `what`
 * code picks the UI action, while server replies come back through networkCallBack keyed by
 * request code. changeUrl, collection and videoModel are shared between these paths, and jsManager
 * must exist before setupCallbacks registers on it.
 */
package com.dorravex.OAConnect.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.Data.ChannelTypeEnum;
import com.dorravex.OAConnect.Data.OrcUrlInterfaceEnum;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.business.VideoStorageManager;
import com.dorravex.OAConnect.Manager.bll.message.ChatRoomNotifier;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.CollectionDao;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.parser.PublicAccountParser;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.SharePublicAccountModel;
import com.dorravex.OAConnect.Model.collection.CollectionModel;
import com.dorravex.OAConnect.Model.eventbus.domain.BaseChatMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.ChatRoomMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.DefaultMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.DetailMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.WebviewEvent;
import com.dorravex.OAConnect.Model.webview.VideoModel;
import com.dorravex.OAConnect.OCR.CaptureActivity;
import com.dorravex.OAConnect.OCR.qrcode.QrCodeDecoder;
import com.dorravex.OAConnect.OCR.qrcode.QrCodeManager;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.Control.MenuClickListener;
import com.dorravex.OAConnect.UI.Control.PopMenu;
import com.dorravex.OAConnect.UI.IM.ChatVideoRecorderActivity;
import com.dorravex.OAConnect.UI.IM.GroupChatActivity;
import com.dorravex.OAConnect.UI.IM.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.UI.PublicAccount.PopMenuCommandEnum;
import com.dorravex.OAConnect.UI.circle.ChooseCircleActivity;
import com.dorravex.OAConnect.UI.map.PigMapTradeActivity;
import com.dorravex.OAConnect.UI.me.UserPerfectInfoActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.FileUtil;
import com.dorravex.OAConnect.Util.FileUtils;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.QrCodeHelper;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.UserInfoChecker;
import com.dorravex.OAConnect.Util.image.BitmapUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.comm.BroadcastManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.ReviewInputBoxView;
import com.dorravex.OAConnect.view.dialog.LoadingDialog;
import com.dorravex.OAConnect.view.dialog.ShareDialog;
import com.dorravex.OAConnect.webbrower.ChooseImageResultActivityData;
import com.dorravex.OAConnect.webbrower.JSFunctionEnum;
import com.dorravex.OAConnect.webbrower.Manager.webView_Config_Manager;
import com.dorravex.OAConnect.webbrower.ShareManager;
import com.dorravex.OAConnect.webbrower.TencentWebViewJSManager;
import com.dorravex.OAConnect.webbrower.WebViewHtmlManager;
import com.dorravex.OAConnect.webbrower.WebViewUtil;
import com.dorravex.OAConnect.webbrower.webInterface.JsInterface;
import com.dorravex.OAConnect.webbrower.webInterface.ShareInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * 打开网页
 */
@SuppressLint("JavascriptInterface")
public class WebViewActivity extends BaseNetWorkActivity implements View.OnClickListener {
    /**
     * Value 2 of the "from" extra; the handler's circle-share branch puts the same literal 2 under
     * "from" in the bundle for ChooseCircleActivity.
     */
    public static final int FROM_CIRCLE = 2;
    /**
     * Read from the "accountId" extra; when fromType is 3 or 4 the collect paths look this id up
     * in PublicAccountDAL to fill the collection's origin.
     */
    private String                                    accountId;                                                              // 公共账号ID
    /**
     * Read from the "i9" extra; for fromType 3 and 4 a non-empty value plus a logged-in user adds
     * the menu icon to the title bar, and it is passed to ShareDialog.
     */
    private String                                    attachMenu;
    /**
     * Address of the page on screen. initData sets it from the "url" extra, and it is overwritten
     * by shouldOverrideUrlLoading, onPageFinished and JS command 19225. Scraping in shareContent,
     * back-key handling, the offline retry and the reload after login all read it.
     */
    private String                                    changeUrl                = "";                                          //链接地址
    private WebView                                   webView;                                                                //webview
    /**
     * Read from the "from" extra, -1 when absent. It selects the title-bar menu, the collection
     * origin rules and the back-key behaviour.
     */
    private int                                       fromType;                                                               //来源
    /**
     * Recreated in initWebView for each new WebView, so anything registered on it must be
     * registered again afterwards, which initData does through setupCallbacks.
     */
    TencentWebViewJSManager                           jsManager                = null;
    /**
     * Replaced by each share branch of messageHandler with the model scraped by shareContent or
     * handed over by the page script.
     */
    private SharePublicAccountModel                   shareModel               = new SharePublicAccountModel();                //分享
    /**
     * Intent extras copied into the collection's origin fields when fromType is 2, 7 or 8, and
     * used as a fallback when a public account is not found locally.
     */
    private String                                    originId, originName, originImg;
    private String                                    resourceId;
    /**
     * Read from the "isCollect" extra (false by default) and passed to ShareDialog.
     */
    private boolean                                   isCollect                = false;                                       //是否收藏
    private ClipboardManager                          clipAra;
    /**
     * Created by showLoadingDialog when a picked video starts uploading; the upload listener moves
     * its progress and dismissLoadingDialog cancels it.
     */
    private LoadingDialog                             uploadProgressDialog;
    /**
     * Uploads videoModel; its listener in setupCallbacks reports progress and the final result
     * back to the page.
     */
    VideoStorageManager                               videoUploader;
    /**
     * Set by JS command 19120 before the media picker opens; onActivityResult (request 20103)
     * fills its path and file name, and networkCallBack case 2 stores a token in it before upload.
     */
    VideoModel                                        videoModel               = null;
    /**
     * The record being collected. messageHandler case 3 or collectContent builds it, and
     * networkCallBack cases 3 and 4 mark it synced and write it to CollectionDao once the server
     * accepts it.
     */
    private CollectionModel                           collection               = null;
    /**
     * JSON of the "data" part sent by the last uploadCollection; networkCallBack case 3 copies it
     * into collection.data on success.
     */
    private String                                    collectionJson           = "";
    /**
     * The latest Intent; onNewIntent replaces it so initData reads the new extras.
     */
    private Intent                                    it                       = null;
    private LinearLayout                              webContainer;
    /**
     * Rebuilt in every initData run and wired to menuClickListener; onDestroy dismisses it.
     */
    private PopMenu                                   popMenu;
    /**
     * Shown in place of webContainer when no network is connected or a page load fails; tapping it
     * reloads changeUrl.
     */
    private LinearLayout                              notNetLayout;
    // 自定义网页分享
    ShareManager                                      shareManager;
    // 网页加载进度条
    private ProgressBar                               progressBar;
    /**
     * 分享时抓取的网页文档
     */
    private Document                                  pageDocument;
    // 分享时使用加载框
    private MaterialDialog                            loadingDialog            = null;
    /**
     * Payload from JS command 19212; tapping the chat-bubble icon passes it to
     * jsManager.ToPublicChatNew.
     */
    private String                                    publicChatInfo           = "";
    //reply
    private LinearLayout                              bottomInputBox;
    /**
     * Supplies the reply layout, edit text, divider and send button that onCreate pulls out into
     * the fields below.
     */
    private ReviewInputBoxView                        reviewInputBox;
    private LinearLayout                              replyBoxLayout;
    private EditText                                  replyEditText;
    private View                                      replyBoxView;
    private Button                                    replyButton;
    /**
     * Set by JS command 15 and cleared by 16. Sending picks commentCallback when it is true.
     */
    private boolean                                   isCommentMode            = false;
    /**
     * Set by JS command 16 and cleared by 15. Sending picks replyCallback when this is true and
     * comment mode is off.
     */
    private boolean                                   isReplyMode              = false;
    /**
     * Name of the page function that receives the reply text from buildCommentJson.
     */
    private String                                    replyCallback;
    /**
     * Name of the page function that receives a new comment. The WebView touch listener also sends
     * it in a commentArticles command while a reply box is open.
     */
    private String                                    commentCallback;
    /**
     * Name shown in the reply hint ("回复<name>:"); only a non-empty value from JS command 16
     * replaces it.
     */
    private String 	                                  	replyToName;
    /**
     * Request code used by the legacy openFileChooser; the requestCode 1 branch of
     * onActivityResult handles its result.
     */
    private static final int							  	REQUEST_IMAGE_PICKER = 1;
    private String                                    collectionStr;
    private String                                    pageData;
    //长按图片时的弹出菜单
    private String[]                                  menuItems;
    /**
     * Long-press image dialog from showShareMenu; handler case 200 swaps its items when a QR code
     * is decoded from the same image.
     */
    private MaterialDialog                            menuDialog;
    /**
     * URL of the last long-pressed image. The forward, save and collect menu actions and
     * collectContent read it.
     */
    private String                                    imageUrl                 = "";
    /**
     * Text decoded from the long-pressed image. handleScannedText consumes it and then resets it
     * to an empty string.
     */
    private String 													 scannedText = "";
    /**
     * 待处理的后续操作
     */
    private int																				pendingAction = -1;
    /**
     * 离开网页时的提示相关
     */
    private String																		dialogTips;
    /**
     * Button texts for showExitDialog, taken from the Intent that comes with JS command 19240,
     * like dialogTips.
     */
    private String																		dialogPositiveText;
    private String																		dialogNegativeText;
    /**
     * Runs UI work for results produced elsewhere. It is built with the no-argument Handler
     * constructor while the activity is constructed, so it is bound to the main looper and
     * background threads can post to it. Codes 0 to 3 match shareContent's shareType, 404 is its
     * failure, 200 carries QR text, and the rest come from JS callbacks.
     */
    private Handler																		messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Unknown codes fall through the switch and are ignored.
            switch (msg.what) {
                // Forward the scraped page to a chat contact: the model is serialised to JSON and
                // sent as a json-type message through ShiftSendListActivity_V2.
                case 0: {
                    // Close the progress dialog that shareContent opened before scraping; each
                    // share branch repeats this.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    shareModel = (SharePublicAccountModel) msg.obj;
                    // Use a fixed default image when scraping found no picture.
                    if (TextUtils.isEmpty(shareModel.getimgurl())) {
                        shareModel.setimgurl("http://files.example/public/default.png");
                    }
                    String result = PublicAccountParser.getInstance().toJson(shareModel);
                    Intent intent = new Intent(WebViewActivity.this, ShiftSendListActivity_V2.class);
                    intent.putExtra("keyShiftContent", result);
                    intent.putExtra("keyShifType", NxinChatMessageTypeEnum.json.toString());
                    startActivity(intent);
                    break;
                }
                case 1: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    shareModel = (SharePublicAccountModel) msg.obj;
                    if (TextUtils.isEmpty(shareModel.getimgurl())) {
                        shareModel.setimgurl("http://files.example/public/default.png");
                    }
                    if (!TextUtils.isEmpty(shareModel.geturl())) {
                        String url = shareModel.geturl();
                        if (url.indexOf("?") == -1) {
                            url = url + "?app=" + "com.example.app";
                        } else {
                            url = url + "&app=" + "com.example.app";
                        }
                        shareModel.seturl(url);
                    }
                    // arg1 holds the shareId given to shareContent: 0 to 4 from ShareDialog, or -1
                    // from the pop menu.
                    int shareId = msg.arg1;
                    shareManager.performShare(shareModel, shareId, false);
                    break;
                }
                // Share to a circle: the model travels as a Serializable in a bundle to
                // ChooseCircleActivity.
                case 2: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    shareModel = (SharePublicAccountModel) msg.obj;
                    if (TextUtils.isEmpty(shareModel.getimgurl())) {
                        shareModel.setimgurl("http://files.example/public/default.png");
                    }
                    Intent shareIntent = new Intent(WebViewActivity.this, ChooseCircleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("shareModel", shareModel);
                    bundle.putInt("from", 2);
                    shareIntent.putExtras(bundle);
                    startActivity(shareIntent);
                    break;
                }
                // Collect the page. For fromType 3 or 4 the origin is the public account (type 2),
                // with intent values as fallback when it is not stored locally. For 2, 7 and 8 it
                // is the intent origin (type 3), and 7 also adds resourceId. Any other fromType
                // leaves those fields as the new CollectionModel has them.
                case 3: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    shareModel = (SharePublicAccountModel) msg.obj;
                    if (TextUtils.isEmpty(shareModel.getimgurl())) {
                        shareModel.setimgurl("http://files.example/public/default.png");
                    }
                    collection = new CollectionModel();
                    if (fromType != 4 && fromType != 3) {
                        if (fromType == 2) {
                            collection.collectType = 3;
                            collection.originId = originId;
                            collection.originName = originName;
                            collection.originImg = originImg;
                        } else if (fromType == 8) {
                            collection.collectType = 3;
                            collection.originId = originId;
                            collection.originName = originName;
                            collection.originImg = originImg;
                        } else if (fromType == 7) {
                            collection.collectType = 3;
                            collection.originId = originId;
                            collection.originName = originName;
                            collection.originImg = originImg;
                            collection.resourceId = resourceId;
                        }
                    } else {
                        PublicAccountModel publicAccountModel = PublicAccountDAL.getInstance().findByAccountId(accountId);
                        if (publicAccountModel != null) {
                            collection.collectType = 2;
                            collection.originId = accountId;
                            collection.originName = publicAccountModel.getaccount_name();
                            collection.originImg = publicAccountModel.getaccount_headICO();
                        } else {
                            collection.collectType = 2;
                            collection.originId = accountId;
                            collection.originName = originName;
                            collection.originImg = originImg;
                        }
                    }
                    // A random UUID has 36 characters including 4 dashes, so the id is 32 hex
                    // characters.
                    collection.collectID = UUID.randomUUID().toString().replace("-", "");
                    // Milliseconds since the epoch, as text.
                    collection.datetime = "" + System.currentTimeMillis();
                    collection.content1 = shareModel.gettitle();
                    collection.imgUrl = shareModel.getimgurl();
                    collection.siteUrl = shareModel.geturl();
                    uploadCollection(collection);
                    break;
                }
                // Join a chat room described by the JSON string from JS command 12 under
                // "roominfo". The room is saved, an invite message is sent, the group chat opens
                // and this activity finishes. A missing required key throws before save, so
                // nothing is stored and the activity stays open.
                case 12:
                    try {
                        ChatRoomModel chatRoomModel = new ChatRoomModel();
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        JSONObject roomObject = jsonObject.getJSONObject("roominfo");
                        chatRoomModel.setroom_roomid(roomObject.getString("roomid"));
                        chatRoomModel.setroom_topic(roomObject.getString("topic"));
                        chatRoomModel.setroom_createuser(roomObject.getString("createuser"));
                        // "roomicon" is optional and becomes an empty string when absent; the
                        // other keys are read with getString and must be present.
                        if (roomObject.has("roomicon")) {
                            chatRoomModel.setroom_headico(roomObject.getString("roomicon"));
                        } else {
                            chatRoomModel.setroom_headico("");
                        }
                        chatRoomModel.setRoom_qcode_url(roomObject.getString("ocr"));
                        chatRoomModel.setroom_pingyin(roomObject.getString("py"));
                        ChatRoomDal.getInstance().save(chatRoomModel);
                        updateRoomInfo(roomObject.getString("roomid"), roomObject.getString("topic"));
                        if (!TextUtils.isEmpty(chatRoomModel.getroom_roomid())) {
                            Intent intent = new Intent(WebViewActivity.this, GroupChatActivity.class);
                            intent.putExtra("chatRoomID", chatRoomModel.getroom_roomid());
                            startActivity(intent);
                        }
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 22:
                    jsManager.ToPublicChat((String) msg.obj);
                    break;
                // Sent by JS command 19212: while online, rebuild the title with the page title
                // and the chat-bubble icon, whose clicks go to onClick's bar_right_chatBubbles
                // case.
                case 201:
                    if (webView != null && NetworkManager.getInstance().isAnyNetworkConnected()) {
                        initTitleBarWithoutClick(webView.getTitle(), R.drawable.msg_public_chat, null);
                        bar_right_chatBubbles.setOnClickListener(WebViewActivity.this);
                    }
                    break;
                // Share requested by the page script through callShareModelHandler. Channel ALL
                // goes to jsShareNet and ends here; any other channel gets the app parameter added
                // and is mapped to a performShare index (WX 0, WX_CIRCLE 1, QQ 2, SMS 3, QZONE 4,
                // ALIPAY 5) with the script flag true. Other channels do nothing.
                case 19008:
                    final SharePublicAccountModel vo = (SharePublicAccountModel) msg.obj;
                    shareModel = vo;
                    // Channels are compared through toString, so only the ALL constant's name
                    // sends this path to jsShareNet.
                    if (shareModel.getChannel().toString().equals(ChannelTypeEnum.ALL.toString())) {
                        if (!TextUtils.isEmpty(vo.geturl())) {
                            String url = vo.geturl();
                            if (url.indexOf("?") == -1) {
                                url = url + "?app=" + "com.example.app";
                            } else {
                                url = url + "&app=" + "com.example.app";
                            }
                            vo.seturl(url);
                        }
                        shareManager.jsShareNet(vo);
                        return;
                    }
                    if (!TextUtils.isEmpty(shareModel.geturl())) {
                        String url = shareModel.geturl();
                        if (url.indexOf("?") == -1) {
                            url = url + "?app=" + "com.example.app";
                        } else {
                            url = url + "&app=" + "com.example.app";
                        }
                        shareModel.seturl(url);
                    }
                    switch (shareModel.getChannel()) {
                        case WX:
                            shareManager.performShare(shareModel, 0, true);
                            break;
                        case WX_CIRCLE:
                            shareManager.performShare(shareModel, 1, true);
                            break;
                        case QQ:
                            shareManager.performShare(shareModel, 2, true);
                            break;
                        case SMS:
                            shareManager.performShare(shareModel, 3, true);
                            break;
                        case QZONE:
                            shareManager.performShare(shareModel, 4, true);
                            break;
                        case ALIPAY:
                            shareManager.performShare(shareModel, 5, true);
                            break;
                        default:
                            break;
                    }
                    break;
                // Text of a page alert, posted by onJsAlert and shown in a native message dialog.
                case 19220:
                	DialogUtil.showMessageDialog(mContext, (String)msg.obj, R.string.confirm);
                	break;
                // Reply mode, from JS command 16: closes the emoji panel and keyboard, shows the
                // reply box with the reply button label, forces the keyboard up, and puts
                // replyToName in the hint.
                case 16:
                    reviewInputBox.hideKeyboard();
                    reviewInputBox.hidePanel();
                    replyBoxLayout.setVisibility(View.VISIBLE);
                    replyButton.setText(getResources().getString(R.string.chat_huifu));
                    showReplyKeyboard();
                    replyEditText.setHint("回复" + replyToName + ":");
                    break;
                // Comment mode, from JS command 15: obj "1" shows the box and focuses the input
                // without popping the keyboard. Any other value, or an empty one, hides the box.
                case 15:
                    reviewInputBox.hideKeyboard();
                    reviewInputBox.hidePanel();
                    replyEditText.setHint(R.string.article_review_tips);
                    replyButton.setText(getResources().getString(R.string.article_review_replyname_review));
                    String isShow = (String) msg.obj;
                    if (!TextUtils.isEmpty(isShow)) {
                        if (isShow.equals("1")) {
                            ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            replyEditText.requestFocus();
                            replyBoxLayout.setVisibility(View.VISIBLE);
                        } else {
                            replyBoxLayout.setVisibility(View.GONE);
                        }
                    } else {
                        replyBoxLayout.setVisibility(View.GONE);
                    }
                    break;
                // QR text decoded from a long-pressed image. A non-empty result adds a fourth item
                // that showShareMenu's case 3 maps to handleScannedText. The decode finishes after
                // the menu opens, so the item is added to the open dialog; an empty result leaves
                // three items.
                case 200:
                    // handle scanned text
                    String text = (String)msg.obj;
                    if(!TextUtils.isEmpty(text)){
                        scannedText = text;
                        menuItems = new String[] { "发送给朋友", "保存至手机", "收藏","识别图中二维码" };
                        if(menuDialog !=null)menuDialog.setItems(menuItems);
                    }
                    break;
                // Posted for JS command 20003; leaves the JS-bridge callback and starts the
                // recorder flow.
                case 202:
                	startVideoRecord();
                	break;
                // shareContent's failure path: closes the progress dialog and reports a network
                // error.
                case 404:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast(mContext.getResources().getString(R.string.net_error));
                    break;
                case 19223:
                	jsManager.openMedia();
                	break;
            }
        }
    };
    /**
     * 是否已经暂停
     */
    private boolean                                   isPaused                 = false;

    /**
     * Handles pop-menu commands by their value: forward, share, sharecircle and collection call
     * shareContent with types 0, 1, 2 and 3, and copy puts the page URL on the clipboard. A null
     * commandValue would throw here. It always returns false.
     */
    MenuClickListener       menuClickListener       = new MenuClickListener() {
                                                          @Override public boolean OnClick(final String commandType, final String commandName, final String commandValue, final String menuTitle) {
                                                              AppLog.info(commandValue);
                                                              if (commandValue.equals(PopMenuCommandEnum.forward.toString())) {
                                                                  if (!TextUtils.isEmpty(webView.getUrl())) {
                                                                      shareContent(0, -1);
                                                                  }
                                                              } else if (commandValue.equals(PopMenuCommandEnum.share.toString())) {
                                                                  if (!TextUtils.isEmpty(webView.getUrl())) {
                                                                      shareContent(1, -1);
                                                                  }
                                                              } else if (commandValue.equals(PopMenuCommandEnum.copy.toString())) {
                                                                  clipAra = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                                  clipAra.setText(webView.getUrl());
                                                                  ToastUtil.showToast("已复制");
                                                              } else if (commandValue.equals(PopMenuCommandEnum.sharecircle.toString())) {
                                                                  LoginConfig logincofig = LoginConfigStore.loadLoginConfig();
                                                                  String usrimagepath = logincofig.getUserLogoPath();
                                                                  String usernickname = logincofig.getNickname();
                                                                  String usercellphonenum = logincofig.getLoginUserInfo().getmobilePhone();
                                                                  String userareaid = logincofig.getLoginUserInfo().getAreaID();
                                                                  String userareaname = logincofig.getLoginUserInfo().getareaName();
                                                                  // Because && binds tighter than ||, the second term
                                                                  // means "a logo path is set but is not a network
                                                                  // path". Any missing logo, local logo, empty or
                                                                  // default nickname, area id "0" or empty area name
                                                                  // asks the user to complete the profile instead of
                                                                  // sharing to the circle.
                                                                  if (TextUtils.isEmpty(usrimagepath) || !TextUtils.isEmpty(usrimagepath) && !FileUtil.isNetPath(usrimagepath) || TextUtils.isEmpty(usernickname) || UserInfoChecker.isDefaultNickname(usernickname, usercellphonenum) || "0".equals(userareaid) || TextUtils.isEmpty(userareaname)) {
                                                                      DialogUtil.showConfirmDialogRes(mContext, R.string.user_perfect_info_share_warning, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                                                                          @Override public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                                                                              Intent intent = new Intent(mContext, UserPerfectInfoActivity.class);
                                                                              startActivity(intent);
                                                                          }
                                                                      });
                                                                  } else {
                                                                      if (!TextUtils.isEmpty(webView.getUrl())) {
                                                                          shareContent(2, -1);
                                                                      }
                                                                  }

                                                              } else if (commandValue.equals(PopMenuCommandEnum.collection.toString())) {
                                                                  if (!TextUtils.isEmpty(webView.getUrl())) {
                                                                      shareContent(3, -1);
                                                                  }
                                                              }
                                                              return false;
                                                          }
                                                      };

    /**
     * The views must be bound before initData, because initWebView adds the WebView to
     * webContainer and wires replyButton. mContext must be set before VideoStorageManager and
     * ShareManager are built with it. EventBus registration here is undone in onDestroy.
     */
    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a 32-bit RGBA window surface for the web content.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.public_account_webview);
        webContainer = (LinearLayout) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        bottomInputBox = (LinearLayout) findViewById(R.id.ll_bottom_input_box);
        notNetLayout = (LinearLayout) findViewById(R.id.webview_not_net_layout);
        reviewInputBox = new ReviewInputBoxView(this);
        bottomInputBox.addView(reviewInputBox.getRootView());
        replyBoxLayout = reviewInputBox.getInputLayout();
        replyEditText = reviewInputBox.getEditText();
        replyBoxView = reviewInputBox.getLineView();
        replyButton = reviewInputBox.getSendButton();
        mContext = this;
        it = getIntent();
        videoUploader = new VideoStorageManager(mContext);
        shareManager = new ShareManager(mContext);
        initData();
        EventBus.getDefault().register(this);
    }
    
    /**
     * Runs when the activity receives a new Intent while it already exists: the old WebView is
     * destroyed and initData builds a new one from the new extras. EventBus stays registered from
     * onCreate.
     */
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		it = intent;
        releaseWebView();
        initData();
	}

	/**
     * 初始化数据
     */
    private void initData() {
        // Copies the extras into fields, then rebuilds in a fixed order. The title bar comes
        // first. initWebView creates the WebView and jsManager. configWebView attaches the clients
        // and starts loading changeUrl. setupCallbacks registers on jsManager, so it must follow
        // initWebView. If `it` is null, the previous field values are reused.
        if (it != null) {
            // 获取链接地址
            changeUrl = it.getStringExtra("url");
            AppLog.info("url_load===" + changeUrl);
            // 经常需要判断这个来源
            fromType = it.getIntExtra("from", -1);
            accountId = it.getStringExtra("accountId");
            attachMenu = it.getStringExtra("i9");
            resourceId = it.getStringExtra("resourceId");
            originId = it.getStringExtra("originId");
            originName = it.getStringExtra("originName");
            originImg = it.getStringExtra("originImg");
            isCollect = it.getBooleanExtra("isCollect", false);
        }
        initTitleBar();
        initWebView();
        configWebView();
        popMenu = new PopMenu(mContext);
        popMenu.setOnMenuClickListener(menuClickListener);
        setupCallbacks();
        updateNetworkView();
    }

    /**
     * Shows the web container when any network is connected, and the offline layout otherwise;
     * onPageFinished calls it again after each page.
     */
    private void updateNetworkView() {
        if (!NetworkManager.getInstance().isAnyNetworkConnected()) {
            webContainer.setVisibility(View.GONE);
            notNetLayout.setVisibility(View.VISIBLE);
        } else {
            webContainer.setVisibility(View.VISIBLE);
            notNetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Registers listeners on the uploader, the JS bridge, the share manager and the offline
     * layout. It is called from initData after each new jsManager, because the listeners are set
     * on that instance.
     */
    private void setupCallbacks() {
        videoUploader.setUploadListener(new VideoStorageManager.UploadListener() {

            // The bar is set to 100 and the dialog closes one second (1000 ms) later. Only HTTP
            // status 200 with a non-null JSON body reports success (state 1) with that JSON to
            // uploadVideo2Qiniu; otherwise the error text from the response info is sent with code
            // -1.
            @Override public void onComplete(final ResponseInfo Info, final JSONObject jsonObj) {
                uploadProgressDialog.setProgress(100);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        dismissLoadingDialog();
                        if (Info.statusCode==200 && jsonObj != null) {
                            JsonObject jsonObject = new JsonObject();
                            jsManager.sendHandler(1, "", "", JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, jsonObj.toString());
                        } else {
                            jsManager.sendHandler(0, "-1", Info.error, JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, "");
                        }
                    }
                }, 1000);
            }

			// percent is scaled and truncated, so 0.456 becomes 45.6 and then 45.
			@Override
			public void onProgress(double percent) {
                double dpercent = percent*100;
                int iprogress = (int)dpercent;
				uploadProgressDialog.setProgress(iprogress);				
			}

			// Only closes the progress dialog; no result is sent to the page on this path.
			@Override
			public void onFailure() {
                  WebViewActivity.this.dismissLoadingDialog();
			}
        });
        jsManager.setCallFunJSListener(new JsInterface() {
            // Code 19120 stores the video description from the page and opens the media picker.
            // The later 20103 branch of onActivityResult fills in the chosen file.
            @Override public void callHandler(int what, Object object) {
                switch (what) {
                    case 19120:
                        videoModel = (VideoModel)object;
                        jsManager.openMedia();
                        break;
                }
            }

            // 19236 closes the page. 20003 goes through messageHandler (202) to request camera and
            // microphone permission and start recording.
            @Override
            public void callHandler(int what) {
                switch (what) {
                    case 19236:
                        finish();
                        break;
                    case 20003:
                    	messageHandler.sendEmptyMessage(202);
                    	break;
                }
            }
            // 19240 arms an exit confirmation: pendingAction 0 makes handleBack show
            // showExitDialog with the texts from the Intent extras "tips", "positiveBtn" and
            // "negativeBtn".
            @Override
            public void callHandler(int what, Intent it) {
                switch (what) {
                    case 19240: 
                    	pendingAction = 0;
                    	dialogTips = it.getStringExtra("tips");
                    	dialogPositiveText = it.getStringExtra("positiveBtn");
                    	dialogNegativeText = it.getStringExtra("negativeBtn");
                    	break;
                }
            }

            // Loads the given string in the WebView through webView.post, so it runs on the
            // WebView's thread. webView is checked again inside the runnable because
            // releaseWebView may null it between posting and running.
            @Override public void callbackJsFun(final String fun) {
                try {
                    AppLog.info(fun);
                    if (webView != null && StringUtil.isNotNull(fun) && StringUtil.isNotNull(fun)) {
                        final String sweburl  = fun;
                        webView.post(new Runnable() {
							
							@Override
							public void run() {
								synchronized(this) {
									if (webView != null && sweburl != null) {
										webView.loadUrl(sweburl);
									}
								}
							}
						});
                        
                    }
                } catch (Exception ext) {
                    ext.printStackTrace();
                }

            }

            // Codes with a string value. 12 and 22 go to messageHandler (room join, public chat).
            // 19212 swaps the right button for the chat bubble. 19223 opens PigMapTradeActivity
            // with the value and finishes. 19225 loads the value as the new page and broadcasts a
            // close-map event. 19226 is only logged.
            @Override public void callHandler(int what, String value) {
                if (what == 12) {
                    messageHandler.obtainMessage(12, StringUtil.normalize(value)).sendToTarget();
                } else if (what == 22) {
                    messageHandler.obtainMessage(22, value).sendToTarget();
                } else if (what == 19212) {
                    // 点击右上角公共账号图标的事件
                    if (bar_right != null) {
                        bar_right.setVisibility(View.GONE);
                    }
                    messageHandler.sendEmptyMessage(201);
                    publicChatInfo = value;
                }else if (what == 19223) {
                    Intent it1 = new Intent(mContext, PigMapTradeActivity.class);
	                it1.putExtra("data",value);
	                startActivity(it1);
	                WebViewActivity.this.finish();    
                }else if(what == 19225){
                	changeUrl = value;
                	AppLog.error("webview=====================close---zjs");
                    if (webView != null && StringUtil.isNotNull(changeUrl)) {
                    	final String sweburl = changeUrl;
                    	webView.post(new Runnable() {  
                            public void run() {
                            	if (sweburl != null) {
                            		AppLog.error("webview=====================close---zjs:" + sweburl);
                            		webView.loadUrl(sweburl);
                            	}
                            }
                    	});
                    }
                    
                	BroadcastManager.sendCloseMapBroadcast(mContext);
                }else if(what == 19226){
                	AppLog.info("circle -postid:"+value);
                }
            }

            // The progress dialog is created once and reused; it is the same loadingDialog field
            // the share flows open and the handler dismisses.
            @Override public void callJsShowDialog() {

                if (loadingDialog == null) {
                    loadingDialog = DialogUtil.showProgressDialog(mContext, "正在上传...");
                } else {
                    loadingDialog.show();
                }
            }

            @Override public void callJsDismissDialog() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            // Request code 1, so the reply lands in networkCallBack case 1, which shows the points
            // and growth toast.
            @Override public void callHttpPost(final JsonObject attrsObj) {
                // JS回调使用
                AppLog.info(initTag() + "-----callHttpPost---");
                httpPost(1, null, ResponseParser.buildRequest("017001", 2, attrsObj, null));
            }

            // 15 enters comment mode only when changeUrl is in the app's domain. 16 enters reply
            // mode; an empty value keeps the previous replyToName.
            @Override public void callHandler(int what, String value, String callback) {

                switch (what) {
                    case 15:
                        // 评论文章 可以对文章做任何的操作
                        if (FileUtil.isAppDomainUrl(changeUrl)) {
                            isCommentMode = true;
                            isReplyMode = false;
                            commentCallback = callback;
                            messageHandler.obtainMessage(15, value).sendToTarget();
                        }
                        break;
                    case 16:
                        // 回复评论，只能对评论中的评论做任何操作
                        isReplyMode = true;
                        isCommentMode = false;
                        replyCallback = callback;
                        if (value.equals("")) {
                            messageHandler.obtainMessage(what).sendToTarget();
                        } else {
                            replyToName = value;
                            messageHandler.obtainMessage(what, value).sendToTarget();
                        }
                        break;
                }
            }

            // Started with request code 100. No branch in onActivityResult tests that code, so its
            // result reaches only ChooseImageResultActivityData and the resultCode checks for
            // RESULT_SCAN and 210.
            @Override public void callStartActivityForResult(final Intent intent) {
                startActivityForResult(intent, 100);
            }

            @Override public void callFinish() {
                finish();
            }

			// Hands the model to messageHandler code 19008, which chooses the share channel on the
			// main thread.
			@Override
			public void callShareModelHandler(
					SharePublicAccountModel shareModel) {
				messageHandler.obtainMessage(19008, shareModel).sendToTarget();
			}
        });
        // Passes share results from ShareManager straight to the page through
        // jsManager.sendHandler. Share posts use request code 1, like callHttpPost.
        shareManager.setShareListener(new ShareInterface() {

            @Override public void sendShareHandler(final int state, final String errorCode, final String error, final String funName, final int what) {
                jsManager.sendHandler(state, errorCode, error, funName, what);
                AppLog.info(initTag() + "---shareManager--sendShareHandler---");
            }

            @Override public void sendShareHandler(final int state, final String errorCode, final String error, final String funName, final int what, final String data) {
                jsManager.sendHandler(state, errorCode, error, funName, what, data);
                AppLog.info(initTag() + "--shareManager---sendShareHandler---data:" + data);
            }

            @Override public void callShareHttpPost(final JsonObject attrsObj) {
                //调用网络请求
                AppLog.info(initTag() + "--shareManager---callShareHttpPost---");
                httpPost(1, null, ResponseParser.buildRequest("017001", 2, attrsObj, null));
            }
        });

        // Tapping the offline layout reloads changeUrl; onPageFinished then hides the layout again
        // if the network is back.
        notNetLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                if (webView != null) {
                    webView.loadUrl(changeUrl);
                }
            }
        });
    }
    
    /**
     * 启动视频录像
     */
    private void startVideoRecord() {
    	// Permission results come through PermissionHelper. The granted path still checks
    	// RECORD_AUDIO and CAMERA itself before opening the recorder tagged "webView_js"; a denial
    	// is only logged.
    	PermissionHelper.requestVideo((Activity)mContext, new PermissionCallback() {
			
			@Override
			public void onGranted() {
				if (CommonUtils.hasPermission(mContext, "android.permission.RECORD_AUDIO") && CommonUtils.hasPermission(mContext, "android.permission.CAMERA")) {
					Intent i = new Intent(mContext, ChatVideoRecorderActivity.class);
	    			i.putExtra("page_tag", "webView_js");
	    			startActivity(i);
				}				
			}
			
			@Override
			public void onDenied(String permission) {
				AppLog.info(initTag()+"------onDenied---" + permission);
			}
		});
    }

    /**
     * Creates a fresh WebView that fills webContainer and a new jsManager bound to it. The
     * title-bar and reply-button click listeners all go to this activity's onClick.
     */
    private void initWebView() {
        webView = new WebView(this);
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        jsManager = new TencentWebViewJSManager(this, webView);
        //init listener
        bar_right.setOnClickListener(this);
        bar_left.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // While the reply box is shown in reply mode and a comment callback exists, a
                // touch on the page sends the page a command such as
                // {"m":"<commentCallback>","cmd":"commentArticles","isComment":1}. Returning false
                // lets the touch still reach the page.
                if (replyBoxLayout != null
                        && !TextUtils.isEmpty(commentCallback)
                        && replyBoxLayout.getVisibility() == View.VISIBLE
                        && isReplyMode && !isCommentMode) {
                    String jsfun = "{";
                    jsfun = jsfun + "\"m" + "\":";
                    jsfun = jsfun + "\"" + commentCallback + "\",";
                    jsfun = jsfun + "\"cmd\":" + "\"" + "commentArticles" + "\",";
                    jsfun = jsfun + "\"isComment\":1";
                    jsfun = jsfun + "}";
                    jsManager.invoke(jsfun);
                }
                return false;
            }
        });

    }
    
    /**
     * 按显示类型刷新头部
     */
    private void initTitleBar() {
    	// The chat bubble is hidden first so a rebuild after login or a new Intent starts without
    	// it. The menu icon appears for fromType 2, 7 and 8 when logged in, and for 3 and 4 only
    	// when logged in and attachMenu is non-empty; every other value gets a plain bar.
    	if (bar_right_chatBubbles != null) {
    		bar_right_chatBubbles.setVisibility(View.GONE);
    	}
        switch (fromType) {
            case 6:
                initTitleBarWithoutClick("", null, null);
                break;
            case 1:
                initTitleBarWithoutClick("", null, null);
                break;
            case 2:
                if (isLogin()) {
                    initTitleBarWithoutClick("", null, R.drawable.ic_menu);
                } else {
                    initTitleBarWithoutClick("", null, null);
                }
                break;
            case 3:
                if (isLogin() && !TextUtils.isEmpty(attachMenu)) {
                    initTitleBarWithoutClick("", null, R.drawable.ic_menu);
                } else {
                    initTitleBarWithoutClick("", null, null);
                }
                break;
            case 4:
                if (isLogin() && !TextUtils.isEmpty(attachMenu)) {
                    initTitleBarWithoutClick("", null, R.drawable.ic_menu);
                } else {
                    initTitleBarWithoutClick("", null, null);
                }
                break;
            case 5:
                initTitleBarWithoutClick("", null, null);
                break;
            case 7:
                if (isLogin()) {
                    initTitleBarWithoutClick("", null, R.drawable.ic_menu);
                } else {
                    initTitleBarWithoutClick("", null, null);
                }
                break;
            case 8:
                if (isLogin()) {
                    initTitleBarWithoutClick("", null, R.drawable.ic_menu);
                } else {
                    initTitleBarWithoutClick("", null, null);
                }
                break;
            default:
                initTitleBarWithoutClick("", null, null);
                break;
        }


    }

    /**
     * Pauses the WebView and records the pause for onResume.
     */
    @Override public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        isPaused = true;
    }

    /**
     * The isPaused guard means the WebView is resumed only after a matching onPause.
     */
    @Override public void onResume() {
        super.onResume();
        if (isPaused) {
            if (webView != null) {
                webView.onResume();
            }
            isPaused = false;
        }
    }

    /**
     * The view is removed from its container before destroy, and the field is nulled so callbacks
     * that check webView for null do nothing afterwards.
     */
    private void releaseWebView() {
    	synchronized(this) {
	    	if (webContainer != null) {
	    		webContainer.removeView(webView);
	    	}
	        if (webView != null) {
	        	webView.removeAllViews();
	        	webView.destroy();
	        	webView = null;
	        }
    	}
    }

    /**
     * Uses the same window mode as comment mode, then forces the keyboard open on the reply field.
     */
    private void showReplyKeyboard() {
        ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        replyEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(replyEditText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Unregisters from EventBus, dismisses every dialog and the pop menu so no window stays
     * attached to the finishing activity, and destroys the WebView.
     */
    @Override 
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (uploadProgressDialog != null) {
            uploadProgressDialog.dismiss();
        }
        if (popMenu != null) {
            popMenu.dismiss();
        }
        this.releaseWebView();
        super.onDestroy();
    }
    
    /**
     * Builds the long-press menu for imageUrl. Index 0 forwards the image URL to a chat, 1 saves
     * it, 2 collects it, and 3 exists only after handler case 200 added the QR item.
     */
    private void showShareMenu() {    	
    	menuItems = new String[] { "发送给朋友", "保存至手机", "收藏"};
    	menuDialog = DialogUtil.showListDialog(mContext, menuItems, new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View view, int which,
					CharSequence text) {
				switch(which) {
					case 0: // 转发
						if (!TextUtils.isEmpty(imageUrl)) {
							Intent intent = new Intent(WebViewActivity.this, ShiftSendListActivity_V2.class);
							intent.putExtra("keyShifType", NxinChatMessageTypeEnum.img.toString());
							intent.putExtra("keyShiftContent", imageUrl);
							intent.putExtra("keyShiftFilePath", "");
							startActivity(intent);
						}
						break;
					case 1: // 保存
						ImageLoader.loadBitmap(mContext, imageUrl, new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap bitmap,
									GlideAnimation<? super Bitmap> glideAnimation) {
								if (bitmap != null) {
									String fileName= imageUrl.substring(imageUrl.lastIndexOf("/"),imageUrl.length());
									try {
										BitmapUtil.saveBitmap(bitmap, AppConfig.IMAGE_DIR+fileName);
										ToastUtil.showToast("图片已存至"+ AppConfig.IMAGE_DIR+"目录下");
									} catch (Exception e) {
										e.printStackTrace();
										ToastUtil.showLongToast("图片获取失败");
									}
								} else {
									ToastUtil.showLongToast("图片获取失败");
								}
							}
						});
						break;
					case 2: // 收藏
						collectContent();
						break;
                    case 3:
                        handleScannedText();
                        break;
				}
			}
    	});
    	
    }

    /**
     * Collects the long-pressed image as collectType 4 with message type 3. The origin is the
     * public account for fromType 3 and 4, otherwise the logged-in user. The request goes out only
     * when imageUrl is non-empty, with request code 4, and networkCallBack marks the record
     * synced.
     */
    private void collectContent() {
    	if(NetworkManager.getInstance().isAnyNetworkConnected()){
        collection = new CollectionModel();
        int collectType = 4;
        JsonObject domain = new JsonObject();
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        String collectID = java.util.UUID.randomUUID().toString().replace("-", "");
        object.addProperty("collectID", collectID);
        collection.collectID = collectID;
        object.addProperty("collectType", collectType);
        collection.collectType = collectType;
        if (fromType == 4 || fromType == 3) {
            PublicAccountModel publicAccountModel = PublicAccountDAL.getInstance().findByAccountId(accountId);
            if (publicAccountModel != null) {
                collection.originId = accountId;
                collection.originName = publicAccountModel.getaccount_name();
                collection.originImg = publicAccountModel.getaccount_headICO();
                object.addProperty("originId", accountId);
                object.addProperty("originName", publicAccountModel.getaccount_name());
                object.addProperty("originImg", publicAccountModel.getaccount_headICO());
            } else {
                collection.originId = accountId;
                collection.originName = originName;
                collection.originImg = originImg;
                object.addProperty("originId", accountId);
                object.addProperty("originName", originName);
                object.addProperty("originImg", originImg);
            }
        } else {
            object.addProperty("originId", LoginConfigStore.loadLoginConfig().getArchiveId());
            collection.originId = LoginConfigStore.loadLoginConfig().getArchiveId();
            object.addProperty("originName", LoginConfigStore.loadLoginConfig().getNickname());
            collection.originName = LoginConfigStore.loadLoginConfig().getNickname();
            object.addProperty("originImg", LoginConfigStore.loadLoginConfig().getUserLogoPath());
            collection.originImg = LoginConfigStore.loadLoginConfig().getUserLogoPath();
        }
        String datetime = System.currentTimeMillis() + "";
        object.addProperty("datetime", datetime);
        collection.datetime = datetime;
        JsonObject data = new JsonObject();
        JsonObject object1 = new JsonObject();
        
        data.addProperty("msgType", 3);
        if (!TextUtils.isEmpty(imageUrl)) {
        	object1.addProperty("url", imageUrl);
        	data.add("data", object1);
        	object.add("data", data);
        	array.add(object);
        	domain.add("collect", array);
        	collection.data = data.toString();
        	httpPost(4, null, ResponseParser.buildRequest("026001", 2, null, domain));
            AppLog.info("" + ResponseParser.buildRequest("026001", 2, null, domain));
        } 
    	} else {
    		ToastUtil.showToast(getResources().getString(R.string.net_error));
    	}
    }
    
    private void handleScannedText() {
        // Any text containing "http" counts as a link. Other text is shown as a toast.
        if (scannedText.toLowerCase().indexOf("http") > -1 || scannedText.toLowerCase().indexOf("https") > -1) {
            if (FileUtil.isAppDomainUrl(scannedText)) {
                if (scannedText.contains("qr/grp")) {
                    int index = scannedText.indexOf("=");
                    String orcRoomId = scannedText.substring(index + 1);
                    if (ChatRoomDal.getInstance().exists(StringUtil.normalize(orcRoomId))) {
                        EventBus.getDefault().post(new ChatRoomMsgEvent("", "", null, 4));
                        Intent intent = new Intent(WebViewActivity.this, GroupChatActivity.class);
                        intent.putExtra("chatRoomID", StringUtil.normalize(orcRoomId));
                        startActivity(intent);
                        WebViewActivity.this.finish();
                    } else {
                        if (webView != null)
                            webView.loadUrl(scannedText);
                    }
                } else if (QrCodeManager.getInstance().isWebPageUrl(scannedText) == false) {
                    // 识别内容
                    handleScanResult(scannedText);
                } else {
                    // 加载URL
                    if (webView != null)
                        webView.loadUrl(scannedText);
                }
            } else {
                QrCodeHelper.showQrCodeResult(mContext, scannedText);
            }
        } else {
            ToastUtil.showToast(scannedText);
        }
        scannedText = "";
    }
    
    /**
     * Resolves an app-domain code link on the server: user links use method 011002, public-account
     * links 011001, and the code is the normalised text after the first "=". The reply arrives as
     * request code 5.
     */
    private void handleScanResult(String result) {
        String method = "";
        int index = result.indexOf("=");
        String orcRoomId = result.substring(index + 1);
        if (result.contains("scanUserInfo.action")) {
            method = "011002";
        } else if (result.contains("scanPublicAccount.action")) {
            method = "011001";
        }
        JsonObject domain = new JsonObject();
        domain.addProperty("code", StringUtil.normalize(orcRoomId));
    	httpPost(5, getString(R.string.progress_load), ResponseParser.buildRequest(method, 1, domain, null));
        AppLog.info(ResponseParser.buildRequest(method, 1, domain, null) + "");
    }


    /**
     * setWebViewConfig returns the WebView to use, so the field is reassigned. The clients and
     * listeners are attached before setCookie_JSInterface_Config and the final loadUrl so the
     * first page already goes through them.
     */
    @SuppressLint("NewApi") private void configWebView() {
        webView = webView_Config_Manager.getInstract().setWebViewConfig(webView, mContext);
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

            }

            @Override public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                AppLog.info("url_load:" + url.toLowerCase());
                // Links starting with "http" (which includes "https") get cookies synced and load
                // in place. Returning true for every URL means other schemes are dropped rather
                // than handed to the WebView.
                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                    AppLog.info("url_load:shouldOverrideUrlLoading");
                    changeUrl = url;
                    WebViewUtil.webviewSyncCookie(changeUrl);
                    view.loadUrl(changeUrl);
                }
                return true;
            }

            @Override public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                synchronized(this) {
	                if (webView != null) {
		                webView.getSettings().setBlockNetworkImage(false);
		                if (!TextUtils.isEmpty(view.getTitle())) {
		                    // The title goes in the bar unless the URL contains the host
		                    // FileUtil.getHost finds in the title, so a title that is only the
		                    // page's address is not shown.
		                    String host = FileUtil.getHost(view.getTitle());
		                    if (!url.contains(host)) {
		                        bar_title.setText(view.getTitle());
		                    }
		                }
		                changeUrl = url;
		                updateNetworkView();
	                }
                }
            }

            // Any load error swaps the page for the offline layout.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webContainer.setVisibility(View.GONE);
                notNetLayout.setVisibility(View.VISIBLE);
            }

            @Override public void onReceivedSslError(WebView arg0, SslErrorHandler arg1, SslError arg2) {
                // 证书有误时不继续加载
                arg1.cancel();
            }

        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(final View v) {
                WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
                // If the result is a IMAGE_TYPE or SRC_IMAGE_ANCHOR_TYPE
                if (hitTestResult != null ) {
                	int type = hitTestResult.getType();
	                // Only image hits count. The menu needs a logged-in user, a non-empty image
	                // URL and a network; it opens at once while the QR decode runs in the
	                // background. Returning false leaves default long-press handling in place.
	                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
	                    // Get the Extra
	                    // (the image URL)
	                    imageUrl = hitTestResult.getExtra();
	                    if (isLogin() && !TextUtils.isEmpty(imageUrl) && NetworkManager.getInstance().isAnyNetworkConnected()) {
	                        showShareMenu();
	                        recognizeQrImage(imageUrl);
	                    }
	                }
                }
                return false;
            }
        });
        webView.setWebChromeClient(new FileChooserChromeClient());
        webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				try {
					// Downloads are handed to whatever app handles ACTION_VIEW for the URL; if
					// none can start, the exception path shows a toast.
					Uri uri = Uri.parse(url);   
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch(Exception e) {
					e.printStackTrace();
					ToastUtil.showLongToastRes(R.string.toast_no_open);
				}
			}
		});
        webView = webView_Config_Manager.getInstract().setCookie_JSInterface_Config(webView, changeUrl, jsManager);
        webView.loadUrl(changeUrl);
    }

    /**
     * Collection Upload
     */
    private void uploadCollection(final CollectionModel collection) {
        // Wraps the record as {"collect":[{collectID, collectType, origin fields, datetime,
        // "data":{id, imgUrl, siteUrl, content1, content2}}]} and posts it with request code 3.
        // The data JSON is kept in collectionJson so the success branch can store it.
        if (collection != null) {
            JsonObject domain = new JsonObject();
            JsonArray array = new JsonArray();
            JsonObject object = new JsonObject();
            object.addProperty("collectID", collection.collectID);
            object.addProperty("collectType", collection.collectType);
            object.addProperty("originId", collection.originId);
            object.addProperty("originImg", collection.originImg);
            object.addProperty("originName", collection.originName);
            object.addProperty("datetime", collection.datetime);
            JsonObject object1 = new JsonObject();
            object1.addProperty("id", collection.resourceId);
            object1.addProperty("imgUrl", collection.imgUrl);
            object1.addProperty("siteUrl", collection.siteUrl);
            object1.addProperty("content1", collection.content1);
            object1.addProperty("content2", collection.content2);
            object.add("data", object1);
            array.add(object);
            domain.add("collect", array);
            collectionJson = object1.toString();
            AppLog.info("datajson-------" + collectionJson);
            httpPost(3, null, ResponseParser.buildRequest("026001", 2, null, domain));
            AppLog.info("" + ResponseParser.buildRequest("026001", 2, null, domain));
        }
    }
    // 识别图片中的二维码
    private void recognizeQrImage(String string) {

        // Glide delivers the bitmap on the main thread, so decoding runs on a new thread, and the
        // text (possibly empty) is posted back as handler code 200. A null bitmap ends the
        // attempt.
        ImageLoader.loadBitmap(mContext, string, new SimpleTarget<Bitmap>() {
            @Override public void onResourceReady(final Bitmap bitmap, final GlideAnimation<? super Bitmap> glideAnimation) {
                if (bitmap != null) {
                    new Thread(new Runnable() {
                        @Override public void run() {
                            String res;
                            QrCodeDecoder.init();
                            res = QrCodeDecoder.decode(bitmap);
                            messageHandler.obtainMessage(200, res).sendToTarget();
                        }
                    }).start();
                }
            }
        });

    }

    /**
     * 处理选择图片和拍照之后的库的结果
     */

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // The share SDK sees every result first. ChooseImageResultActivityData then processes the
        // request and reports image uploads back to the page. After that the branches below check
        // the request code, then RESULT_SCAN and 210 as result codes, and finally the
        // version-dependent file-chooser cases.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        AppLog.info("onActivityResult-----0");
        ChooseImageResultActivityData chooseImageResultActivityData = new ChooseImageResultActivityData(mContext);
        chooseImageResultActivityData.setUploadImageListener(new ChooseImageResultActivityData.UploadImageListener() {

            @Override
            public void UploadImageFinish(int state, String msg, List<String> imageList) {
                if (state == 1) {
                    jsManager.uploadImageList(imageList);
                } else {
                    jsManager.sendHandler(state, "-1", msg, JSFunctionEnum.batchChooseImage.toString(), 19230);
                }
            }

            @Override
            public void UploadImageQiNiuFinish(int state, String msg, List<String> imageList) {
                if (state == 1) {
                    jsManager.uploadImageQiNiuList(imageList);
                } else {
                    jsManager.sendHandler(state, "-1", msg, JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);
                }
            }
        });
        chooseImageResultActivityData.getChooseImageResultData(requestCode,
                resultCode, intent);
        AppLog.info("onActivityResult-----1----:" + requestCode + "---------" + resultCode);
        Uri result;
        if (requestCode == 1) {
            if (null == uploadMessage)
                return;
            // Legacy chooser: a cancelled result sends null. An OK result with no data means the
            // camera was used, so cameraImageUri (set in openFileChooser) is sent. The callback is
            // cleared so the next chooser can set it.
            result = resultCode != RESULT_OK ? null : (intent == null || intent.getData() == null ? cameraImageUri : intent.getData());
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (requestCode == 20102) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Uri ImagePath = intent.getData();
                    if (ImagePath != null) {
                        jsManager.UploadNetImage(ImagePath);
                    } else {
                        jsManager.sendHandler(0, "-1", "没有选取图片", JSFunctionEnum.chooseImage.toString(), 19001, "");
                    }
                } else {
                    jsManager.sendHandler(0, "-1", "没有选取图片", JSFunctionEnum.chooseImage.toString(), 19001, "");
                }
            } else {
                jsManager.sendHandler(0, "-1", "没有选取图片", JSFunctionEnum.chooseImage.toString(), 19001, "");
            }
        } else if (requestCode == 20101) {

            if (resultCode == RESULT_OK) {
                try {
                    String filepath = AppConfig.TEMP_IMAGE_PATH;
                    File temp = new File(filepath);
                    Uri tempUri = Uri.fromFile(temp);
                    if (tempUri != null) {
                        jsManager.UploadNetImage(tempUri);
                    } else {
                        jsManager.sendHandler(0, "-1", "没有选取图片", JSFunctionEnum.chooseImage.toString(), 19001, "");
                    }
                } catch (Exception ext) {
                    jsManager.sendHandler(0, "-1", "没有选取图片", JSFunctionEnum.chooseImage.toString(), 19001, "");
                    ext.printStackTrace();
                }
            } else {
                jsManager.sendHandler(0, "-1", "没有选取图片", JSFunctionEnum.chooseImage.toString(), 19001, "");
            }
        } else if (requestCode == 20106) {
            if (resultCode == RESULT_OK) {
                try {
                    String filepath = AppConfig.TEMP_IMAGE_PATH;
                    File temp = new File(filepath);
                    Uri tempUri = Uri.fromFile(temp);
                    if (tempUri != null) {
                        AppLog.info("js_manager.uploadImageQiNiuList(tempUri)");
                        jsManager.uploadImageQiNiuList(tempUri);
                    } else {
                        jsManager.sendHandler(0, "-1", "没有选取图片", JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);
                    }
                } catch (Exception ext) {
                    jsManager.sendHandler(0, "-1", "没有选取图片", JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);
                    ext.printStackTrace();
                }
            } else {
                jsManager.sendHandler(0, "-1", "没有选取图片", JSFunctionEnum.uploadImage2Qiniu.toString(), 20002);
            }
        } else if (requestCode == 20103) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        try {
                            showLoadingDialog();
	                        String filePath = BitmapUtil.getPathFromUri(mContext, uri);
	                        if (filePath != null) {
	                        	// The file name is the text after the last "/", e.g.
	                        	// "/sdcard/DCIM/v.mp4" gives "v.mp4"; both go into the videoModel
	                        	// set by JS command 19120.
	                        	String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
	                        	videoModel.path = filePath;
	                        	videoModel.fileName = fileName;
	                        	videoUploader.uploadVideo(videoModel);
	                        } else {
	                        	jsManager.sendHandler(0, "-1", "媒体获取错误", JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, "");
	                        }
                        } catch(Exception ext) {
                            AppLog.info(ext.getMessage() + "[七牛closeProgressBarDialog]");
                            dismissLoadingDialog();
                            ext.printStackTrace();
                            jsManager.sendHandler(0, "-1", ext.getMessage(), JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, "");
                        }
                    } else {
                        jsManager.sendHandler(0, "-1", "没有选取媒体", JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, "");
                    }
                } else {
                    jsManager.sendHandler(0, "-1", "没有选取媒体", JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, "");
                }
            } else {
                jsManager.sendHandler(0, "-1", "没有选取媒体", JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, "");
            }
        } else if (resultCode == CaptureActivity.RESULT_SCAN) {
            String orcResut = intent.getStringExtra("i1");
            if (!TextUtils.isEmpty(orcResut)) {
                jsManager.sendHandler(1, "", "", JSFunctionEnum.sweepQrcode.toString(), 19116, orcResut);
            } else {
                jsManager.sendHandler(0, "-1", "没有获取到信息", JSFunctionEnum.sweepQrcode.toString(), 19116);
            }
        } else if (resultCode == 210) {
            int from = intent.getIntExtra("from", 0);
            jsManager.sendHandler(from, "", "", JSFunctionEnum.sendToContact.toString(), 19117);
        } else {

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if (requestCode == 1 && uploadMessage != null) {
                    result = null;
                    if (requestCode == REQUEST_IMAGE_PICKER && uploadMessage != null) {
                        if (resultCode != RESULT_OK) {
                            result = null;
                        } else {
                            try {
                                result = intent == null ? cameraImageUri : intent.getData();
                            } catch (Exception e) {
                                AppLog.error("activity :" + e);
                            }
                        }
                        uploadMessage.onReceiveValue(result);
                        uploadMessage = null;
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, intent);
                }
            } else if (requestCode == 2) {
                if (filePathCallback != null) {
                    result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    if (result != null) {
                        filePathCallback.onReceiveValue(new Uri[] { result });
                    } else {
                        filePathCallback.onReceiveValue(new Uri[] {});
                    }
                    filePathCallback = null;
                }
            }
        }
    }
	/**
	 * Set by openContentChooser; the requestCode 2 branch hands the picked Uri to it exactly once
	 * and then clears it.
	 */
	public ValueCallback<Uri[]> filePathCallback;
    private static final int REQUEST_FILE_CHOOSER = 1;
    /**
     * Needs a network and an http(s) changeUrl; otherwise it only shows an error toast. The page
     * is fetched with Jsoup on a background thread, and a share model is built from its
     * description, image and title. The result is posted with shareType as `what` and shareId as
     * arg1, or code 404 on any exception.
     */
    private void shareContent(final int shareType, final int shareId) {
    	if(NetworkManager.getInstance().isAnyNetworkConnected() && changeUrl.startsWith("http")){
    		loadingDialog = DialogUtil.showProgressDialogRes(mContext, R.string.progress_load_data);
	        new Thread(new Runnable() {
	
	            @Override public void run() {
	                try {
	                    Connection connection = Jsoup.connect(changeUrl);
	                    if (FileUtil.isAppDomainUrl(changeUrl)) {
	                        // App-domain pages get the session id and the URL-encoded user id as
	                        // cookies so the server returns the same content the logged-in user
	                        // sees.
	                        connection.cookie("ticketCookie", LoginConfigStore.loadLoginConfig().getSessionId()).cookie("personId", URLEncoder.encode(StringUtil.nullToEmpty(LoginConfigStore.loadLoginConfig().getUserID())));
	                    }
	                    // 60 * 1000 = 60000 ms timeout; ignoreContentType lets non-HTML responses
	                    // be parsed instead of rejected.
	                    pageDocument = connection.timeout(60 * 1000).ignoreContentType(true).get();
	
	                    SharePublicAccountModel shareModel = new SharePublicAccountModel();
	                    shareModel.seturl(changeUrl);
	
	                    // Finds meta tags whose name contains "description" or "Description".
	                    Pattern patternet = Pattern.compile("[dD]escription");
	                    Elements es = pageDocument.getElementsByAttributeValueMatching("name", patternet);
	
	                    if (es != null && es.size() > 0) {
	                        // Tags are stripped and then all spaces removed, e.g. "<b>Hello</b>
	                        // world" becomes "Helloworld"; the result is cut to its first 30
	                        // characters.
	                        String content = es.first().attr("content").trim().replaceAll("<[^>]*>", "");
	                        content = content.replaceAll(" ", "");
	                        if (!TextUtils.isEmpty(content)) {
	                            if (content.length() > 30) {
	                                content = content.substring(0, 30);
	                            }
	                            shareModel.setcontent(content);
	                        } else {
	                            shareModel.setcontent(String.format(getString(R.string.share_content_tips), getString(R.string.app_name)));
	                        }
	
	                    } else {
	                        Element bodyEl = pageDocument.body();//获取body elements
	                        String bodyElsContent = bodyEl.text().trim();
	                        bodyElsContent = bodyElsContent.replaceAll("<[^>]*>", "");

	                        bodyElsContent = bodyElsContent.replaceAll("&nbsp", "");
	                        bodyElsContent = bodyElsContent.replaceAll(" ", "");
	                        // Without a description, the body text with tags, "&nbsp" and spaces
	                        // removed is used, cut to 72 characters; if that is empty, a text made
	                        // from the app name is used.
	                        if (bodyElsContent.length() > 72) {
	                            bodyElsContent = bodyElsContent.substring(0, 72);
	                        }
	                        if (!TextUtils.isEmpty(bodyElsContent)) {
	                            shareModel.setcontent(bodyElsContent.trim());
	                        } else {
	                            shareModel.setcontent(String.format(getString(R.string.share_content_tips), getString(R.string.app_name)));
	                        }
	                    }
	                    //获取配置信息
	                    JSONObject jsonObject = WebViewHtmlManager.getInstance().getPageConfig(pageDocument);
	                    if (jsonObject != null && !TextUtils.isEmpty(jsonObject.getString("img"))) {
	                        shareModel.setimgurl(jsonObject.getString("img"));
	                    } else {
	
	                        // Matches class values containing "img_max" or "conT", or ending with
	                        // "con"; no match gives the default image.
	                        String crawPicPattern = "img_max|con$|conT";
	                        Pattern pattern = Pattern.compile(crawPicPattern.trim());
	                        Elements elements = pageDocument.getElementsByAttributeValueMatching("class", pattern);
	
	                        if (elements != null && elements.size() > 0) {
	                            int size = elements.size();
	                            // Stops at the first matching element that gives a non-default
	                            // image; otherwise the last element tried sets the image.
	                            for (int index = 0; index < size; index++) {
	                                Element element = elements.get(index);
	                                fillShareImage(shareModel, element);
	                                if (!TextUtils.isEmpty(shareModel.getimgurl()) && !"http://files.example/public/default.png".equals(shareModel.getimgurl())) {
	                                    break;
	                                }
	                            }
	                        } else {
	                            shareModel.setimgurl("http://files.example/public/default.png");
	                        }
	                    }
	
	                    if (jsonObject != null && !TextUtils.isEmpty(jsonObject.getString("title"))) {
	                        shareModel.settitle(jsonObject.getString("title"));
	                    } else {
	                        Elements es1 = pageDocument.getElementsByTag("title");
	                        if (es1 != null && es1.size() > 0) {
	                            Element titleElement = es1.get(0);
	                            List<Node> nodes = titleElement.childNodes();
	                            if (nodes != null && nodes.size() > 0) {
	                                shareModel.settitle(nodes.get(0).toString().trim());
	                            } else {
	                                shareModel.settitle(getResources().getString(R.string.share_title_tips));
	                            }
	                        } else {
	                            shareModel.settitle(getResources().getString(R.string.share_title_tips));
	                        }
	                    }
	                    // shareType becomes `what` (0 forward, 1 channel share, 2 circle, 3
	                    // collect) and shareId becomes arg1.
	                    messageHandler.obtainMessage(shareType, shareId, -1, shareModel).sendToTarget();
	                } catch (Exception ex) {
                        messageHandler.obtainMessage(404).sendToTarget();
	                    ex.printStackTrace();
	                }
	            }
	        }).start();
    	} else {
    		ToastUtil.showToast(mContext.getResources().getString(R.string.net_error));
    	}
    }

    /**
     * Only the element's first child is checked: an <img> with a non-empty src sets that src, and
     * anything else sets the default image. An element with no children leaves the model
     * unchanged.
     */
    private void fillShareImage(final SharePublicAccountModel crawlerVO, final Element element) {
        if (element != null) {
            List<Node> nodes = element.childNodes();
            int index = 0;
            Node node = null;
            if (index < nodes.size()) {
                node = nodes.get(index);
                if (node instanceof Element) {
                    Element element2 = (Element) node;
                    if ("img".equals(element2.tagName())) {
                        String imgSrc = element2.attr("src");
                        if (!TextUtils.isEmpty(imgSrc)) {
                            crawlerVO.setimgurl(imgSrc);
                        } else {
                            crawlerVO.setimgurl("http://files.example/public/default.png");
                        }
                    } else {
                        crawlerVO.setimgurl("http://files.example/public/default.png");
                    }
                } else {
                    crawlerVO.setimgurl("http://files.example/public/default.png");
                }

            }

        } else {
            AppLog.info("99999");
            crawlerVO.setimgurl("http://files.example/public/default.png");
        }

    }

    /**
     * Non-back keys go to the default handling. Back is always consumed. fromType 5 and 6, an
     * empty changeUrl, and URLs containing "mail" but not "qlw" go straight to handleBack.
     * Otherwise the WebView goes back in its history if it can and the key is not a repeat; a held
     * key (repeat count above 0) leaves the page through handleBack.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (fromType == 6) {
            handleBack();
        } else if (fromType == 5) {
            handleBack();
        } else {
            if (!TextUtils.isEmpty(changeUrl)) {
                if (changeUrl.contains("mail") && !changeUrl.contains("qlw")) {
                    handleBack();
                } else {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack() && event.getRepeatCount() == 0) {
                            webView.goBack();
                            AppLog.info("webview==================goBack->url:" + changeUrl);
                            return true;
                        } else {
                            handleBack();
                            return true;
                        }
                    }

                }
            } else {
                handleBack();
            }
        }
        return true;
    }
    
    /**
     * Replaces this page with the scanner, used when fromType is 5.
     */
    private void openCaptureScreen() {
    	Intent intent2 = new Intent(this, CaptureActivity.class);
        startActivity(intent2);
        finish();
    }

    public void handleBack() {
    	// Scanner origin returns to the scanner. An exit confirmation armed by JS command 19240
    	// (pendingAction 0) is shown first. Otherwise the page just closes.
    	if(fromType == 5) {
    		openCaptureScreen();
    	} else if (pendingAction == 0) {
    		showExitDialog();
    	} else {
    		finish();
    	}
    }

    /**
     * Handles the title-bar buttons, the chat bubble and the reply send button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                reviewInputBox.hideKeyboard();
                reviewInputBox.hidePanel();
                if (fromType == 3) {
                    handleBack();
                } else if (fromType == 5) {
                	handleBack();
                } else {
                    handleBack();
                }
                break;
            case R.id.bar_right:
                // 顶部的分享按钮
                AppLog.info("webview界面分享的来源from：" + fromType);
                ShareDialog dialog = new ShareDialog(mContext, fromType, attachMenu, isCollect,false, new ShareDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(int type, int id) {
                        // type 1：分享到各渠道；2：转发到朋友圈、转发给好友、收藏、复制
                        if (type == 1) {
                            // Channel shares pass the dialog's id 0 to 4 as shareId, which the
                            // handler's case 1 hands to performShare unchanged.
                            switch (id) {
                                case 0:
                                    if (!TextUtils.isEmpty(webView.getUrl())) {
                                        shareContent(1, id);
                                    }
                                    break;
                                case 1:
                                    if (!TextUtils.isEmpty(webView.getUrl())) {
                                        shareContent(1, id);
                                    }
                                    break;
                                case 2:
                                    if (!TextUtils.isEmpty(webView.getUrl())) {
                                        shareContent(1, id);
                                    }
                                    break;
                                case 3:
                                    if (!TextUtils.isEmpty(webView.getUrl())) {
                                        shareContent(1, id);
                                    }
                                    break;
                                case 4:
                                    if (!TextUtils.isEmpty(webView.getUrl())) {
                                        shareContent(1, id);
                                    }
                                    break;
                                default:
                                    break;


                            }
                        } else if (type == 2) {
                            // Item 0 shares to the circle after the same profile check as the pop
                            // menu, 1 forwards, 2 collects and 3 copies the URL. The first three
                            // first send users who are not logged in to login.
                            switch (id) {
                                case 0:
                                    if (!isLogin()) {
                                        toLoginActivity();
                                    } else {
                                        LoginConfig logincofig = LoginConfigStore.loadLoginConfig();
                                        String usrimagepath = logincofig.getUserLogoPath();
                                        String usernickname = logincofig.getNickname();
                                        String usercellphonenum = logincofig.getLoginUserInfo().getmobilePhone();
                                        String userareaid = logincofig.getLoginUserInfo().getAreaID();
                                        String userareaname = logincofig.getLoginUserInfo().getareaName();
                                        if (TextUtils.isEmpty(usrimagepath) || !TextUtils.isEmpty(usrimagepath) && !FileUtil.isNetPath(usrimagepath) || TextUtils.isEmpty(usernickname) || UserInfoChecker.isDefaultNickname(usernickname, usercellphonenum) || "0".equals(userareaid) || TextUtils.isEmpty(userareaname)) {
                                            DialogUtil.showConfirmDialogRes(mContext, R.string.user_perfect_info_share_warning, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                                                @Override public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                                                    Intent intent = new Intent(mContext, UserPerfectInfoActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                        } else {
                                            if (!TextUtils.isEmpty(webView.getUrl())) {
                                                shareContent(2, -1);
                                            }
                                        }

                                    }
                                    break;
                                case 1:
                                    if (!isLogin()) {
                                        toLoginActivity();
                                    } else {
                                        if (!TextUtils.isEmpty(webView.getUrl())) {
                                            shareContent(0, -1);
                                        }
                                    }
                                    break;
                                case 2:
                                    if (!isLogin()) {
                                        toLoginActivity();
                                    } else {
                                        if (!TextUtils.isEmpty(webView.getUrl())) {
                                            shareContent(3, -1);
                                        }
                                    }
                                    break;
                                case 3:
                                    clipAra = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    clipAra.setText(webView.getUrl());
                                    ToastUtil.showToast("已复制");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                });
                if (!isFinishing()) {
                    dialog.show();
                }
                break;

            case R.id.bar_right_chatBubbles:		//点击右上角公共账号图标
                jsManager.ToPublicChatNew(publicChatInfo);
                break;
            case R.id.bt_reply_review:
                if (!TextUtils.isEmpty(replyEditText.getText().toString().trim())) {
                    // The 500-character limit counts the untrimmed text, while the empty check
                    // uses the trimmed text.
                    if (replyEditText.getText().toString().length() > 500) {
                        ToastUtil.showToast("字数不能超过500");
                        return;
                    }
                    if (isCommentMode) {
                        jsManager.callbackJsFun(commentCallback, buildCommentJson().toString());
                        replyEditText.setText("");
                        reviewInputBox.hideKeyboard();
                        reviewInputBox.hidePanel();
                    } else if (isReplyMode) {
                        jsManager.callbackJsFun(replyCallback, buildCommentJson().toString());
                        replyEditText.setText("");
                        reviewInputBox.hideKeyboard();
                        reviewInputBox.hidePanel();
                    }
                } else {
                    ToastUtil.showToast("内容不能为空");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the reply to the page, e.g. {"code":1,"error":"","data":{"content":"nice"}} with the
     * trimmed input as content.
     */
    private JsonObject buildCommentJson() {
        JsonObject ParentJson = new JsonObject();
        ParentJson.addProperty("code", 1);
        ParentJson.addProperty("error", "");
        JsonObject DataJson = new JsonObject();
        DataJson.addProperty("content", replyEditText.getText().toString().trim());
        ParentJson.add("data", DataJson);
        return ParentJson;
    }
    
    /**
     * Sends the invite message for the joined room through ChatRoomNotifier.
     */
    private void updateRoomInfo(String roomid,String topic){
        ChatRoomNotifier.getInstance().sendInviteMessage(roomid, topic);
    }

    /**
     * Server replies by request code: 1 share or page post, 2 upload token, 3 page collection, 4
     * image collection, 5 QR code lookup.
     */
    @Override
    protected void networkCallBack(final ResponseWrapper message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    // The toast joins integralTip and growthTip with three spaces; if neither is
                    // present the text is empty.
                    String shareToast = "";
                    JsonObject attrs = message.response.attrs;
                  //分享结果总的返回处理
                    if(attrs.has("integralTip")){
                        shareToast = attrs.get("integralTip").getAsString();
                    }
                    if(attrs.has("growthTip")){
                        shareToast = shareToast+"   "+attrs.get("growthTip").getAsString();
                    }
                    ToastUtil.showShareResultToast(mContext,shareToast);
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
            // Image collection from collectContent succeeded: the record is marked synced and
            // updated in the DAO by its collect id.
            case 4:
                if (message.response.code == 0) {
                    collection.isSync = 1;
                    CollectionDao.getInstance().updateByCollectId(collection);
                    ToastUtil.showToast("收藏成功");
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;

            // Page collection succeeded: the stored record also gets the data JSON kept by
            // uploadCollection.
            case 3:
                if (message.response.code == 0) {
                    if (collection != null) {
                        collection.isSync = 1;
                        collection.data = collectionJson;
                        CollectionDao.getInstance().updateByCollectId(collection);
                        ToastUtil.showToast("收藏成功");
                    }
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
            case 5:
                if (message.response.code == 0) {
                    JsonObject attrsObject = message.response.attrs;
                    // Code 0 opens a public account or a user profile, depending on the returned
                    // type and id.
                    if (attrsObject.get("type").getAsString().equals(OrcUrlInterfaceEnum.publicURL.getType())) {
                        QrCodeManager.getInstance().openPublicAccount(WebViewActivity.this, attrsObject.get("id").getAsString());
                    } else if (attrsObject.get("type").getAsString().equals(OrcUrlInterfaceEnum.personURL.getType())) {
                        QrCodeManager.getInstance().openUserInfo(WebViewActivity.this, attrsObject.get("id").getAsString());
                    }
                } else if (message.response.code == 1) {
                    // Codes 1 and 2 load the URL returned by the server in this page.
                    JsonObject attrsObject = message.response.attrs;
                    if (webView != null)
                        webView.loadUrl(attrsObject.get("url").getAsString());
                } else if (message.response.code == 2) {
                    JsonObject attrsObject = message.response.attrs;
                    if (webView != null)
                        webView.loadUrl(attrsObject.get("url").getAsString());
                }
                else if (message.response.code == 5) {
                    // Code 5 loads a fixed portal page.
                    if (webView != null)
                        webView.loadUrl("http://portal.example/");
                }
                break;
            case 2:
                if (message.response.code == 0){
                    try{
                        // The upload token is stored in the pending video model and the upload
                        // starts. A missing token or model ends in the catch, which closes the
                        // dialog and reports the error to the page.
                        String token = message.response.attrs.get("token").getAsString();
                        videoModel.token = token;
                        videoUploader.uploadVideo(videoModel);
                    }catch (Exception ext) {
                    	dismissLoadingDialog();
                        ext.printStackTrace();
                        jsManager.sendHandler(0, "-1", ext.getMessage(), JSFunctionEnum.uploadVideo2Qiniu.toString(), 19120, "");
                    }
                }
                break;
        }
    }

    /**
     * Builds a new bridge on the current WebView for each event. Type 1 is reported as success and
     * type 3 as failure to the function named by event.mid with code 19222; other types are
     * ignored.
     */
    public void onEventMainThread(DetailMsgEvent event){
        final TencentWebViewJSManager manger = new TencentWebViewJSManager(mContext, webView);
        if(event.type == 1){
            manger.sendHandler(1, "", "", event.mid, 19222, event.content);
        }else if(event.type == 3){
            manger.sendHandler(0, "-1", "", event.mid, 19222, event.content);
        }
    }

    /**
     * Payment results (type 0) go to the function stored in the pending WXPayCallBackBean. Result
     * 0 sends success with app id, partner id and prepay id, -2 reports a cancel, and anything
     * else reports errStr. The bean is cleared so a repeated event does nothing.
     */
    public void onEventMainThread(WebviewEvent event){
    	if (event.type == 0) {
    		TencentWebViewJSManager.WXPayCallBackBean wXPayCallBack = jsManager.getmWXPayCallBackBean();
    		if (wXPayCallBack != null) {
	    		switch (event.result) {
	    			case 0:
	    				JsonObject ParentJson = jsManager.getParentJson(1, "", "");
	    				JsonObject DataJson = new JsonObject();
	    	        	DataJson.addProperty("appid", "YOUR_WECHAT_APP_ID");
	    	        	DataJson.addProperty("partnerid", wXPayCallBack.partnerid);
	    	        	DataJson.addProperty("prepayid", wXPayCallBack.prepayid);
	    	        	ParentJson.add("data", DataJson);
	    	        	jsManager.callbackJsFun(wXPayCallBack.fun, ParentJson.toString());
	    				break;
	    			case -2:
	    				ParentJson = jsManager.getParentJson(0, "用户取消", "-2");
	    				jsManager.callbackJsFun(wXPayCallBack.fun, ParentJson.toString());
	    				break;
	    			default:
	    				ParentJson = jsManager.getParentJson(0, event.errStr, "-1");
	    				jsManager.callbackJsFun(wXPayCallBack.fun, ParentJson.toString());
	    				break;
	    		}
	    		jsManager.setmWXPayCallBackBean(null);
    		}
    	}
    }

    /**
     * 处理一些默认的事件分发
     * @param msg
     */
    public void onEventMainThread(DefaultMsgEvent msg){
    	// After login, the title bar is rebuilt and the WebView configuration and cookies are
    	// applied again before changeUrl reloads, so the page sees the new session.
    	if (msg.type == MsgEvent.TYPE_LOGIN) {
    		
    		if (webView != null) {
	    		initTitleBar();
		        webView = webView_Config_Manager.getInstract().setWebViewConfig(webView, mContext);	        
		        webView = webView_Config_Manager.getInstract().setCookie_JSInterface_Config(webView, changeUrl, jsManager);
		        webView.loadUrl(changeUrl);
    		}
    	}
    }

    /**
     * 展示上传进度条
     */
    private void showLoadingDialog() {
        // A new progress dialog is created for each upload and replaces any earlier one in the
        // field.
        uploadProgressDialog = new LoadingDialog(mContext);
        uploadProgressDialog.show();
    }
    
    /**
     * Cancels the upload dialog if one was ever created.
     */
    private void dismissLoadingDialog() {
		if (uploadProgressDialog != null) {
			uploadProgressDialog.cancel();
		}
    }

    /**
     * 请求上传Token
     */
    private void requestUploadToken() {
        // Requests an upload token for videoModel's bucket, adding queueName only when it is set;
        // the reply is handled as request code 2.
        JsonObject attrs = new JsonObject();	
        attrs.addProperty("bucket", videoModel.bucket);
        if (StringUtil.isNotNull(videoModel.queueName)) {
        	attrs.addProperty("queueName", videoModel.queueName);
        }
        AppLog.info("webview-upload-token:"+ResponseParser.buildRequest("025008",1,attrs,null));
        httpPost(2, null, ResponseParser.buildRequest("025008", 1, attrs, null));
    }

    /**
     * Only jsVideoInfo events act: the recorded file path goes to jsManager; the duration is only
     * logged.
     */
    public void onEventMainThread(BaseChatMsgEvent event) {
        if (event != null) {
            if (event.getEventType() != -1) {
                if (event.getEventType() == event.jsVideoInfo) {
                    String videoTimer = event.getVideoTime();
                    String videoFilePath = event.getVideoPath();
                    AppLog.info(initTag() + "----videoTimer:" + videoTimer + "----videoFilePath:" + videoFilePath);
                    jsManager.dealWithVideoInfo(videoFilePath);
                }
            }
        }
    }
    
    /**
     * The confirm callback finishes the activity; the texts were set by JS command 19240.
     */
    public void showExitDialog() {
    	DialogUtil.showConfirmDialog(mContext, dialogTips, dialogPositiveText, dialogNegativeText, new MaterialDialog.SingleButtonCallback() {
			
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				finish();
			}
		});
    }

    /**
     * Chrome client that handles JS dialogs, the progress bar and file choosing for both the
     * legacy and the Lollipop-and-later chooser APIs.
     */
    class FileChooserChromeClient extends WebChromeClient {
    	
    	/**
    	 * The alert is confirmed at once so the page script goes on, and its text is shown through
    	 * handler code 19220. Returning true stops the WebView from showing its own dialog.
    	 */
    	@Override
    	public boolean onJsAlert(WebView view, String url, String message,
    			JsResult result) {
    		if(!WebViewActivity.this.isFinishing()){
    			messageHandler.obtainMessage(19220, message).sendToTarget();
    			result.confirm();
            }
    		return true;
    	}
    	
		    /**
		     * Shows a native confirm dialog that cannot be cancelled, so the JsResult is settled
		     * only by the confirm or cancel button.
		     */
		    @Override
		    public boolean onJsConfirm(WebView arg0, String arg1, final String arg2, final JsResult arg3) {
		    	if(!WebViewActivity.this.isFinishing()){
			    	DialogUtil.showConfirmCancelDialog(WebViewActivity.this, arg2, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
		
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							arg3.confirm();
						}
					}, new MaterialDialog.SingleButtonCallback() {
		
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							arg3.cancel();
						}
			    	 }).setCancelable(false);
		    	}
		        return true;
		    }

        @Override public void onProgressChanged(WebView view, int newProgress) {

            // At 100 the bar hides; any lower value shows it again and sets the value.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Returns an empty full-size frame as the view shown while video loads.
         */
        @Override public View getVideoLoadingProgressView() {

            FrameLayout frameLayout = new FrameLayout(WebViewActivity.this);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        /**
         * Returning true means the app will deliver the chosen files to filePath;
         * openContentChooser keeps it for onActivityResult.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePath,
                WebChromeClient.FileChooserParams fileChooserParams) {
            openContentChooser(filePath);
            return true;
        }
        
        /**
         * Legacy chooser signature, not an override. It keeps the callback and prepares a camera
         * output file in a pictures subfolder, then opens a content picker that offers the camera
         * as an extra choice, using request code REQUEST_IMAGE_PICKER.
         */
        public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType) {

            uploadMessage = uploadMsg;
            File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AndroidExampleFolder");

            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }
            // The file name is "_" plus the current milliseconds plus an extension taken from the
            // folder name by FileUtils.getExtension.
            File file = new File(imageStorageDir + File.separator + "_" + String.valueOf(System.currentTimeMillis()) + "." + FileUtils.getExtension(imageStorageDir.getName()));

            cameraImageUri = Uri.fromFile(file);

            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

            final Intent i = new Intent(Intent.ACTION_GET_CONTENT);

            i.setType("*/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);

            Intent chooserIntent = Intent.createChooser(i, WebViewActivity.this.getString(R.string.webview_file_browser_title));


            // EXTRA_INITIAL_INTENTS puts the camera capture intent beside the apps that handle
            // ACTION_GET_CONTENT.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });

            WebViewActivity.this.startActivityForResult(chooserIntent, REQUEST_IMAGE_PICKER);
        }

        /**
         * Shorter legacy signature; passes an empty accept type to the two-argument form.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        /**
         * Three-argument legacy signature; the capture hint is ignored.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        /**
         * Opens a plain content chooser with request code 2, which onActivityResult handles on the
         * Lollipop-and-later path.
         */
        private void openContentChooser(ValueCallback<Uri[]> uploadMsg) {
            filePathCallback = uploadMsg;

            final Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, WebViewActivity.this.getString(R.string.webview_file_browser_title));
            WebViewActivity.this.startActivityForResult(chooserIntent, 2);
        }
    }

    /**
     * Raw-typed callback for the legacy chooser; onActivityResult sends it one Uri or null and
     * then clears it.
     */
    private ValueCallback uploadMessage;
    /**
     * Used as the result when the legacy chooser returns without data, which is the camera case.
     */
    private Uri             cameraImageUri; // 相机拍摄图片的输出文件的路径
}
