/*
 * Hosts the app's bottom-tab shell: five tab views switch a set of lazily created fragments inside
 * one content container by hiding every existing fragment and then adding or showing the chosen
 * one in a single transaction. On create, and on a plain new intent, it resets local data and
 * fires numbered HTTP requests whose replies all return through networkCallBack, keyed by the
 * request code given to httpPost. A full data sync runs through SyncManager, which reports back to
 * syncHandler by message codes. EventBus events drive login, logout, unread badges and fragment
 * resets, and clipboard text with a fixed prefix can trigger a server lookup and a link dialog.
 */
package com.dorravex.OAConnect.UI.main;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.AppDataInit;
import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Data.config.ChatConstants;
import com.dorravex.OAConnect.Manager.archive.CarLogManager;
import com.dorravex.OAConnect.Manager.business.AccountBusiness;
import com.dorravex.OAConnect.Manager.business.AddFriendsManager;
import com.dorravex.OAConnect.Manager.business.AdvertisementManager;
import com.dorravex.OAConnect.Manager.business.BusinessLabelManager;
import com.dorravex.OAConnect.Manager.business.ChatConnectionManager;
import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Manager.business.TabStateManager;
import com.dorravex.OAConnect.Manager.bll.circle.CircleManager;
import com.dorravex.OAConnect.Manager.bll.circle.CircleTrendsCounter;
import com.dorravex.OAConnect.Manager.bll.events.EventPublisher;
import com.dorravex.OAConnect.Manager.bll.label.NetLabelManager;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.bll.router.IntentRouter;
import com.dorravex.OAConnect.Manager.bll.sync.ConfigManager;
import com.dorravex.OAConnect.Manager.bll.sync.SyncManager;
import com.dorravex.OAConnect.Manager.chatroom.AddFriendsDao;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.parser.ContactJsonParser;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.Model.UserInfo;
import com.dorravex.OAConnect.Model.Version_Model;
import com.dorravex.OAConnect.Model.eventbus.domain.DefaultMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.Model.label.UserLabelModel;
import com.dorravex.OAConnect.Model.map.LocationInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.UI.LoginActivity;
import com.dorravex.OAConnect.UI.Register.RegisterGuidePepoleActivity;
import com.dorravex.OAConnect.UI.fragment.FragmentHome;
import com.dorravex.OAConnect.UI.fragment.FragmentMe;
import com.dorravex.OAConnect.UI.fragment.FragmentMsg;
import com.dorravex.OAConnect.UI.fragment.FragmentServer;
import com.dorravex.OAConnect.UI.fragment.circle.FragmentBestCircle;
import com.dorravex.OAConnect.UI.fragment.circle.FragmentCircle;
import com.dorravex.OAConnect.UI.fragment.circle.FragmentCircleList;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.AdCacheUtil;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.FileUtil;
import com.dorravex.OAConnect.Util.IntPrefStore;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.PrefUtil;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.BitmapUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.location.LocationHelper;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.Notify.NotifyManager;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.dialog.ServiceDialog;
import com.dorravex.OAConnect.view.dialog.VersionUpdateDialog;
import com.dorravex.OAConnect.webbrower.WebViewUtil;
import com.dorravex.System.System_ConfigManager;
import com.dorravex.System.clipboard.ClipboardUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also receives list refresh callbacks from the message fragment through onRefresh, which recounts
 * the message badge.
 */
public class MainActivity extends BaseNetWorkActivity implements FragmentMsg.ParentCallback {
  /**
   * Clipboard text read on each resume; showChainDialog reads its sixth character and clears it
   * when either dialog button is pressed.
   */
  private String clipboardText;
  /**
   * Holds the sync state; its isSyncing flag is set to "true" by the 10003 handler after a
   * finished sync, and it decides whether a progress dialog is shown and when the chat connection
   * is opened.
   */
  private SyncManager syncTask;
  private LogReceiver logReceiver;
  /**
   * Registered in onCreate for download-complete broadcasts and unregistered in onDestroy when
   * non-null.
   */
  private DownloadCompleteReceiver downloadReceiver;
  /**
   * Current label levels taken from UserLabelManager, 0 while no current label exists. Joined as
   * decimal strings they form the key for the ad timestamp, ad sizes and shown service dialogs;
   * for example 3 and 5 give "35".
   */
  private int level1, level2;
  /**
   * Returned by getBottomBar; onKeyDown makes it visible again after closing a circle panel.
   */
  private LinearLayout bottomBar;

  /**
   * Tab containers; their view ids are the menu ids passed to switchTab, and only the first one
   * also gets the long-click listener.
   */
  private RelativeLayout tab1Layout;
  private RelativeLayout tab2Layout;
  private RelativeLayout tab3Layout;
  private RelativeLayout tab4Layout;
  private RelativeLayout tab5Layout;

  /**
   * Tab icons in tab order; selectTabIndex marks at most one of them selected through
   * tabIconViews.
   */
  private ImageView tabIcon1;
  private ImageView tabIcon2;
  private ImageView tabIcon3;
  private ImageView tabIcon4;
  private ImageView tabIcon5;

  /**
   * Tab titles in tab order; the third one's text and color are also rewritten by
   * updateHomeTabStyle from the home label.
   */
  private TextView tabTitle1;
  private TextView tabTitle2;
  private TextView tabTitle3;
  private TextView tabTitle4;
  private TextView tabTitle5;


  /**
   * Badges for the message tab and the circle tab, hidden when the count is zero.
   */
  private TextView msgUnreadView;
  private TextView circleUnreadView;
  /**
   * Progress dialog that startSyncTask shows only while no sync has finished; it is closed by the
   * 10003 or 10004 handler.
   */
  private MaterialDialog loadingDialog;
  /**
   * Each fragment is created on first selection and afterwards only hidden or shown; setting a
   * field back to null after removing its fragment makes switchTab build a fresh one.
   */
  private FragmentMe meFragment;
  private FragmentCircle circleFragment;
  private FragmentBestCircle bestCircleFragment;
  private FragmentCircleList circleListFragment;
  private FragmentMsg msgFragment;
  private FragmentHome homeFragment;
  private FragmentServer serverFragment;

  /**
   * Time of the last counted click on the message tab, seeded in onCreate; a later click within
   * 800 ms of it asks for the unread-message position.
   */
  private long lastTabClickTime=0;

  /**
   * Set once the 002009 reply has been parsed and stored, and reset on login or logout; read
   * through isUserInfoLoaded.
   */
  private boolean userInfoLoaded = false;
  /**
   * Set when an intent carries close=close; passed to requestLocationLogin, which then skips
   * locating.
   */
  private boolean logoutFlag = false;
  /**
   * Gates the notification cancel and badge recount in onResume; set after the first data load in
   * onCreate.
   */
  private boolean needReload=false;

  /**
   * Index lists 0 to 4 in tab order, filled by initTabViews and walked by selectTabIndex.
   */
  ArrayList<ImageView> tabIconViews = new ArrayList<>();
  ArrayList<TextView> tabTitleViews = new ArrayList<>();

  /**
   * Order matters here: the views must be bound before the home tab is styled, and EventBus
   * registration comes after the receiver so every event handler below can reach bound views.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

    // One SyncManager per activity instance, shared by requestSyncData, startSyncTask, syncHandler
    // and showSyncErrorDialog.
    syncTask = new SyncManager();
    // The home tab is the default selection; the switchTab call at the end shows it unless the
    // intent routes elsewhere.
    TabStateManager.getInstance().setCurrentTab(R.id.rl3);

    lastTabClickTime=System.currentTimeMillis();
    Intent intentdata = getIntent();
    String source = intentdata.getStringExtra("source");
    if (intentdata != null) {
      // A close extra marks a logout: fragments are removed, the login screen is opened and this
      // activity is finished.
      String close = intentdata.getStringExtra("close");
      if (close != null && close.equals("close")) {
        logoutFlag = true;
        removeAllFragments();
        Intent in = new Intent(mContext, LoginActivity.class);
        startActivity(in);
        finish();
      }
    }
    PreferenceUtil.put("g2", false);
    // Resetting the circle choice makes the circle tab first open the plain circle view; switchTab
    // reads this key for that tab.
    PrefUtil.putString("com.nxin.zlw.UI.Circle.FragmentCircleChoose", "FragmentCircle");
    IntentRouter.routeLogin(intentdata, mContext);
    // Must run before refreshHomeTab, which writes to tabTitle3 and tabIcon3.
    initTabViews();
    refreshHomeTab();

    // Receiver and EventBus registrations are both released in onDestroy.
    registerDownloadReceiver();
    EventBus.getDefault().register(this);

    // needReload is set only after the first load so that onResume recounts badges from freshly
    // reset data.
    loadInitData();
    needReload=true;
    // Any source other than empty or "home" goes through handleLaunchSource, which selects the
    // home tab, followed by chat routing; otherwise the stored tab is shown.
    if (StringUtil.isNotEmpty(source) && !source.equals("home")) {
      handleLaunchSource(intentdata);
      IntentRouter.routeChat(intentdata, mContext);
    } else {
      switchTab(TabStateManager.getInstance().getCurrentTab());
    }
  }

  /**
   * Because onCreate sets needReload before the first resume, every resume cancels notifications
   * and recounts both badges, then checks the clipboard.
   */
  @Override
  protected void onResume() {
    super.onResume();

    if(needReload) {
      NotifyManager.cancelNotify(this);
      refreshMsgUnread();
      refreshCircleUnread();
    }

    // The clipboard is read on each resume so text copied in another app can open the link dialog
    // on return.
    clipboardText = ClipboardUtils.getTextFromClipboard(mContext);
    checkClipboard(clipboardText);
    AppLog.info(initTag() + "---clipContent--" + clipboardText);
  }


  /**
   * Shared by all five tabs and also handed to the circle fragments, so their sub-tab ids reach
   * switchTab through it too. Any exception while switching is printed and swallowed, so a bad tab
   * id never closes the activity.
   */
  private View.OnClickListener tabClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      // A view already in selected state is ignored, so nothing is rebuilt or logged for it.
      if (v.isSelected()) {
        return;
      }
      try {
        switchTab(v.getId());

        // Example: with the stored time at 0, a click at 1000 ms stores 1000; a click at 1500 ms
        // is within 800 ms and publishes the unread-position event, leaving the stored time at
        // 1000, so a click at 1700 ms publishes again.
        if(v.getId()==tab1Layout.getId()){
          long secondTime = System.currentTimeMillis();
          if (secondTime - lastTabClickTime > 800) {
            // 两次点击间隔大于800毫秒时只记录本次点击时间
            lastTabClickTime = secondTime;
          }else{
            EventPublisher.sendUnreadMessagePositionEvent();
            AppLog.info("main---sendToUnReadChatMessageListPostionEventBus");
          }
        }

      } catch (Exception ext) {
        ext.printStackTrace();
      }
    }
  };

  /**
   * Only the message tab publishes a long-click event.
   */
  private View.OnLongClickListener tabLongClickListener = new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(View v) {
      if(v.getId()==tab1Layout.getId()) {
        EventPublisher.publishMessageTabLongClick();
      }
      // Returning false leaves the long press unconsumed, so the click listener can still run when
      // the finger lifts.
      return false;
    }
  };


  /**
   * Binds the tab views and builds the index lists; the add order fixes the indexes selectTabIndex
   * uses: message 0, circle 1, home 2, me 3, service 4.
   */
  private void initTabViews() {
    tab1Layout = (RelativeLayout) findViewById(R.id.rl1);
    tab2Layout = (RelativeLayout) findViewById(R.id.rl2);
    tab3Layout = (RelativeLayout) findViewById(R.id.rl3);
    tab4Layout = (RelativeLayout) findViewById(R.id.rl4);
    tab5Layout = (RelativeLayout) findViewById(R.id.rl5);

    tab1Layout.setOnClickListener(tabClickListener);
    tab1Layout.setOnLongClickListener(tabLongClickListener);

    tab2Layout.setOnClickListener(tabClickListener);

    tab3Layout.setOnClickListener(tabClickListener);

    tab4Layout.setOnClickListener(tabClickListener);

    tab5Layout.setOnClickListener(tabClickListener);


    bottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);


    tabIcon1 = (ImageView) findViewById(R.id.imageview1);
    tabIcon2 = (ImageView) findViewById(R.id.imageview2);
    tabIcon3 = (ImageView) findViewById(R.id.imageview3);
    tabIcon4 = (ImageView) findViewById(R.id.imageview4);
    tabIcon5 = (ImageView) findViewById(R.id.imageview5);

    // Clearing first keeps each list at five entries if the views are bound again.
    tabIconViews.clear();
    tabIconViews.add(tabIcon1);
    tabIconViews.add(tabIcon2);
    tabIconViews.add(tabIcon3);
    tabIconViews.add(tabIcon4);
    tabIconViews.add(tabIcon5);

    msgUnreadView = (TextView) findViewById(R.id.txtMsgUnreadCount);
    circleUnreadView = (TextView) findViewById(R.id.txtCircleTrendsUnreadCount);

    tabTitle1 = (TextView) findViewById(R.id.rl1_title);
    tabTitle2 = (TextView) findViewById(R.id.rl2_title);
    tabTitle3 = (TextView) findViewById(R.id.rl3_title);
    tabTitle4 = (TextView) findViewById(R.id.rl4_title);
    tabTitle5 = (TextView) findViewById(R.id.rl5_title);

    tabTitleViews.clear();
    tabTitleViews.add(tabTitle1);
    tabTitleViews.add(tabTitle2);
    tabTitleViews.add(tabTitle3);
    tabTitleViews.add(tabTitle4);
    tabTitleViews.add(tabTitle5);


  }

  /**
   * Restyles the home tab for whichever tab is currently stored, for example after a label change
   * event.
   */
  private void refreshHomeTab() {
    int id = TabStateManager.getInstance().getCurrentTab();
    updateHomeTabStyle(id);
  }


  /**
   * Styles only the home tab. With a home label it shows the label's product name and loads the
   * selected or unselected icon URL, with a local drawable as fallback; without one it sets a
   * fixed title and color and leaves the icon as it is.
   */
  private void updateHomeTabStyle(int resid) {
    UserLabelModel labelModel = UserLabelManager.getHomeLabel();
    if (labelModel != null) {
      tabTitle3.setText(labelModel.getProduct());
      // The home tab gets the theme color only when the target id is the home tab, so the title
      // looks unselected while any other tab is chosen.
      if (resid == R.id.rl3) {
        tabTitle3.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
        ImageLoader.loadImage(labelModel.getIconSelect(), R.drawable.ic_home_selected, tabIcon3);
      } else {
        tabTitle3.setTextColor(ContextCompat.getColor(mContext, R.color.font_tab));

        ImageLoader.loadImage(labelModel.getIconUnselect(), R.drawable.ic_home, tabIcon3);
      }

    } else {
      tabTitle3.setText("主页");
      if (resid == R.id.rl3) {
        tabTitle3.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
      } else {
        tabTitle3.setTextColor(ContextCompat.getColor(mContext, R.color.font_tab));
      }
    }

  }

  /**
   * Listens for DownloadManager completions so a finished APK download can be installed from
   * onDownloadComplete.
   */
  private void registerDownloadReceiver() {
    downloadReceiver = new DownloadCompleteReceiver();
    IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    registerReceiver(downloadReceiver, intentFilter);
  }

  public void doNothing() {

  }

  /**
   * 清理本地数据
   */
  private void clearLocalData() {
    // Each AppDataInit step is created anew from the application context. An exception from any
    // step skips the remaining steps, including the sync request, and is only printed.
    try {
      AppDataInit.create(getApplicationContext()).initAreaData();
      AppDataInit.create(getApplicationContext()).start(null);
      AppDataInit.create(getApplicationContext()).initGroupMemberCache();
     AppDataInit.create(getApplicationContext()).initErrorMessageState();
      CircleManager.getInstance().clearData();
      System_ConfigManager.getInstance().setDefalutSystem();
      // The sync request goes after the reset, sending the versions ConfigManager now holds.
      requestSyncData();
    } catch (Exception ext) {
      ext.printStackTrace();
    }
  }

  /**
   * Sends the location plus device identity as request 001001 under code 1; empty strings stand in
   * when permission or locating fails. Nothing is sent while logged out. A successful reply is
   * handled as a token login, which then requests user info.
   */
  private void uploadLocation(String longitude, String latitude, String desc, String province, String city, String district) {
    if (isLogin()) {
      JsonObject attrs = new JsonObject();
      attrs.addProperty("longitude", longitude);
      attrs.addProperty("latitude", latitude);
      attrs.addProperty("desc", desc);
      attrs.addProperty("province", province);
      attrs.addProperty("city", city);
      attrs.addProperty("district", district);

      attrs.addProperty("imei", DensityUtil.getImei());
      attrs.addProperty("os", DensityUtil.getOsName());
      attrs.addProperty("osRelease", DensityUtil.getOsRelease());
      attrs.addProperty("deviceModel", DensityUtil.getDeviceModel());

      httpPost(1, null, ResponseParser.buildRequest("001001", 1, attrs, null));
      AppLog.error("main--tokenLogin---getuser====" + ResponseParser.buildRequest("001001", 1, attrs, null).toString());
    }
  }


  /**
   * Sends the three stored data versions as 001003 under code 2; the reply starts the sync or
   * posts 10004 on failure.
   */
  private void requestSyncData() {
    if (isLogin()) {


      String progressTitle = "";
      JsonObject jsonAttrs = new JsonObject();
      jsonAttrs.addProperty("dataVersion", ConfigManager.getInstance().getDataVersion());
      jsonAttrs.addProperty("roomVersion", ConfigManager.getInstance().getRoomVersion());
      jsonAttrs.addProperty("userVersion", ConfigManager.getInstance().getUserVersion());

      // Before any finished sync a progress title is passed; after one, the chat connection is
      // opened at once and the title stays empty.
      if (!syncTask.isSyncing()) {
        progressTitle = getString(R.string.main_loading_data) + "uncancel";
      } else {
        ChatConnectionManager.getInstance().connect();
      }
      httpPost(2, progressTitle, ResponseParser.buildRequest("001003", 3, jsonAttrs, null));

    }
  }

  /**
   * Same 002009 request the token-login reply sends; its reply under code 3 stores the user info.
   */
  public void requestCircleStatus() {
    httpPost(3, null, ResponseParser.buildRequest("002009", 2, null, null));
  }

  /**
   * Sends empty attributes as 006005 under code 5; the reply's verifyList drives the
   * friend-request badge.
   */
  private void requestVerifyUser() {
    JsonObject attrsObj = new JsonObject();
    httpPost(5, "", ResponseParser.buildRequest("006005", 1, attrsObj, null));
    AppLog.info("" + ResponseParser.buildRequest("006005", 1, attrsObj, null));
  }

  /**
   * Requests 003009 with isInit false under code 10; networkCallBack saves the reply's domains
   * through NetLabelManager.
   */
  private void requestSystemConfig() {
    JsonObject obj = new JsonObject();
    obj.addProperty("isInit", false);
    httpPost(10, "", ResponseParser.buildRequest("003009", 1, obj, null));
  }

  /**
   * Resets local data, then requests ads for the current label, the version check when enabled and
   * the system config, and finally asks for location, storage and phone permissions before the
   * token login location upload.
   */
  private void loadInitData() {
    clearLocalData();

    // 主页广告数据
    if (UserLabelManager.getCurrentLabel() != null) {
      level1 = UserLabelManager.getCurrentLabel().getLevel1();
      level2 = UserLabelManager.getCurrentLabel().getLevel2();
    }
    AppLog.info(initTag() + "---loginInitData-----level1:" + level1 + "--level2:" + level2);
    JsonObject adObject = new JsonObject();
    // The last ad timestamp is stored under the label key, and "0" is sent when none is stored;
    // for example, the first run with levels 3 and 5 sends datetime "0", and the code 6 reply
    // later stores its datetime under "35".
    System_Config_Model timer_model = System_ConfigManager.getInstance().getModel("" + level1 + level2);
    String strTimer = "0";
    if (timer_model != null) {
      strTimer = timer_model.getSystem_Value();
    }
    adObject.addProperty("datetime", strTimer);
    adObject.addProperty("level1", level1);
    // level2 is sent only when positive, so a label without a second level asks for first-level
    // ads only.
    if (level2 > 0) {
      adObject.addProperty("level2", level2);
    }
    httpPost(6, null, ResponseParser.buildRequest("010002", 3, adObject, null));

    // The version check runs only while this static flag is set; the cancel button of an optional
    // update sets it to false.
    if (ChatConstants.FLAG_ENABLED) {
      JsonObject attrsObj = new JsonObject();
      attrsObj.addProperty("versionId", AppConfig.DEVICE_INFO);
      attrsObj.addProperty("phoneType", "1");
      httpPost(4, null, ResponseParser.buildRequest("007006", 1, attrsObj, null));
    }

    requestSystemConfig();
    // On grant, locating is skipped while logoutFlag is set; on denial an empty location is still
    // uploaded, so the token login request goes out regardless.
    PermissionHelper.requestLocationStoragePhone(this,new PermissionCallback(){

      @Override
      public void onGranted() {
        requestLocationLogin(logoutFlag);
      }

      @Override
      public void onDenied(String permission) {
        uploadLocation("","","","","","");
      }
    });

  }

  /**
   * Acts only on a non-empty source: "launcher" also asks for the user label, and every source
   * selects the home tab and routes public-account intents.
   */
  private void handleLaunchSource(Intent intentdata) {
    String source = intentdata.getStringExtra("source");
    if (!TextUtils.isEmpty(source)) {
      if (source.equals("launcher")) {
        requestUserLabel();
      }
      switchTab(R.id.rl3);
      IntentRouter.routePublic(intentdata, mContext);
    }
  }

  /**
   * Sends the current label's two levels as 003010 under code 8; a current label must exist here.
   * Code 8 falls to the default branch of networkCallBack.
   */
  private void requestUserLabel() {
    UserLabelModel userLabelModel = UserLabelManager.getCurrentLabel();
    JsonObject attrsObj = new JsonObject();
    attrsObj.addProperty("label1", userLabelModel.getLevel1());
    attrsObj.addProperty("label2", userLabelModel.getLevel2());
    httpPost(8, "", ResponseParser.buildRequest("003010", 1, attrsObj, null));
  }


  /**
   * Runs once per stored config: a marker entry named authentication is saved before the 001004
   * request, so later logins skip it while examine reports that entry.
   */
  private void requestAuthentication() {
    if (!System_ConfigManager.getInstance().examine("authentication")) {
      System_Config_Model systemConfigModel = new System_Config_Model();
      systemConfigModel.setSystem_Name("authentication");
      systemConfigModel.setSystem_Value("authentication");
      System_ConfigManager.getInstance().save_System_Config(systemConfigModel);
      JsonObject attrsObj = new JsonObject();
      attrsObj.addProperty("field", "authentication");
      httpPost(9, "", ResponseParser.buildRequest("001004", 1, attrsObj, null));
    }
  }


  @Override
  protected void networkCallBack(ResponseWrapper message) {
    // Dispatches every reply by the request code passed to httpPost. Replies with a non-zero
    // response code are ignored, except under code 2, where they post 10004 to show the retry
    // dialog.
    switch (message.requestCode) {
      case 1: // token登录
        // A successful location upload completes the token login, then user info is requested
        // under code 3.
        if (message.response.code == 0) {
          LoginBusiness.create(mContext).login(message);
          httpPost(3, null, ResponseParser.buildRequest("002009", 2, null, null));
          AppLog.debug(ResponseParser.buildRequest("002009", 2, null, null).toString());
        }
        break;
      case 2:
        AppLog.error("syncData-----------REQUEST_CODE_2---r:" + message.response.code);
        if (message.response.code == 0) {
          startSyncTask(message.response.domains, message.response.attrs);
        } else {
          syncHandler.sendEmptyMessage(10004);
        }
        break;
      case 3:
        if (message.response.code == 0) {
          JsonObject domains = message.response.domains;
          // userInfo is read without a presence check. The parsed user becomes the login user, and
          // its name, nickname and head icon are copied into the stored login config.
          JsonObject oblect = domains.getAsJsonObject("userInfo").getAsJsonObject();

          UserInfo loginmodel = AccountBusiness.getInstance(mContext).parseUserInfo(oblect);
          LoginConfig logincofig = LoginConfigStore.loadLoginConfig();
          logincofig.setLoginUserInfo(loginmodel);
          logincofig.setUserName(loginmodel.getLoginName());
          logincofig.setNickname(loginmodel.getNickname());
          logincofig.setUserLogoPath(loginmodel.getheadIcon());

          // labelBusiness is optional and saved only when present.
          if (domains.has("labelBusiness")) {
            BusinessLabelManager.getInstance().saveLabelBusiness(domains.get("labelBusiness").getAsString());
          }

          LoginConfigStore.saveLoginConfig(logincofig);
          userInfoLoaded = true;
        }
        break;
      case 4: // 版本检查
        AppLog.info(initTag() + "---007006---" + JsonUtil.toJson(message.response));

        if (message.response.code == 0) {
          JsonObject attars = message.response.attrs;
          // The raw attributes are kept under "a4"; confirming an update removes them.
          PrefUtil.putString("a4", attars.toString());

          // appUrl, newVersion, desc and force must all be present; force is parsed as an integer,
          // where 1 means forced.
          String appurl = attars.get("appUrl").getAsString();
          String newVersion = attars.get("newVersion").getAsString();
          String desc = attars.get("desc").getAsString();
          String force = attars.get("force").getAsString();
          Version_Model model = new Version_Model();
          model.setversion_desc(desc);//升级描述
          model.setApkUrl(appurl);
          model.setNewVersion(newVersion);
          model.setversion_force(Integer.parseInt(force));
          // Set from the response code, which is 0 in this branch; showUpdateDialog requires 0.
          model.setversion_id(message.response.code);
          // The prompt is skipped when newVersion equals the version saved by declining: declining
          // 2.0 stores "2.0", and a later reply naming 2.0 shows nothing.
          String oldVersion = PrefUtil.getString("NEW_APK_VERSION", "");
          if (!oldVersion.equals(newVersion)) {
            showUpdateDialog(model);
          }
        }

        break;
      case 5:
        if (message.response.code == 0) {
          boolean isNetDate = false;
          JsonObject domainObject = message.response.domains;
          // Only a non-empty verifyList is handed to AddFriendsManager; its result decides whether
          // the unread count is recounted.
          JsonArray domainArray = domainObject.getAsJsonArray("verifyList");
          if (domainArray != null && domainArray.size() > 0) {
            isNetDate = AddFriendsManager.getInstance().verifyFriends(domainArray);
          }

          // The unread count is read on a pool thread and posted as 3801, so the fragment refresh
          // runs on the main thread.
          if (isNetDate) {
            ThreadTask taskObject = new ThreadTask();
            taskObject.setTaskName("MainActivity_addFriedsLocalCode");
            taskObject.setCallback(new ThreadTask.TaskCallback() {
              @Override
              public void onRun() {
                int number = AddFriendsDao.getInstance().countUnread();
                syncHandler.obtainMessage(3801, number).sendToTarget();
              }
            });
            ThreadPoolManager.getInstance().execute(taskObject);

          }

        }
        break;
      case 6:
        AppLog.info(initTag() + "---010002---" + JsonUtil.toJson(message.response));

        if (message.response.code == 0) {
          JsonObject attrs = message.response.attrs;
          if (attrs != null) {
            // The reply's datetime becomes the timestamp sent with the next ad request for this
            // label.
            if (attrs.has("datetime")) {
              System_Config_Model model = new System_Config_Model();
              model.setSystem_Name("" + level1 + level2);
              model.setSystem_Value(attrs.get("datetime").getAsString());
              System_ConfigManager.getInstance().save_System_Config(model);
            }

            // Ad sizes are cached under the label key plus a suffix, for example "35adheight" and
            // "35adwidth".
            if (attrs.has("height")) {
              AdCacheUtil.putInt("" + level1 + level2 + "adheight", attrs.get("height").getAsInt());
            }

            if (attrs.has("width")) {
              AdCacheUtil.putInt("" + level1 + level2 + "adwidth", attrs.get("width").getAsInt());
            }
          }

          JsonObject domain = message.response.domains;
          if (domain != null) {
            // Ads are saved only when the reply carries domains.
            AdvertisementManager.getInstance().saveAdvertisement(domain);
          }

        }
        break;
      case 7:
        if (message.response.code == 0) {
          JsonObject domains = message.response.domains;
          // Code 7 and code 10 handle their replies the same way, saving the domains through
          // NetLabelManager.
          NetLabelManager.saveLabelData(domains);
        }
        break;
      case 9:
        if (message.response.code == 0) {
          JsonObject domains = message.response.domains;
          ContactJsonParser jsonManager = new ContactJsonParser();
          // Authentication flags for contacts are parsed from the reply into maps and pushed to
          // ContactsManager.
          List<HashMap<String, String>> userAuthenticationList = jsonManager.parseAuthentication(domains);
          ContactsManager.getInstance().updateAuthentication(userAuthenticationList);
        }
        break;
      case 10:
        if (message.response.code == 0) {
          JsonObject domains = message.response.domains;
          NetLabelManager.saveLabelData(domains);
        }
        break;

      case 100:
        // A clipboard lookup reply opens the link dialog only when it carries attributes.
        if (message.response.code == 0 && message.response.attrs != null) {
          JsonObject attrs = message.response.attrs;
          showChainDialog(attrs);
        }
        break;
      default:
        break;
    }
  }

  /**
   * 暗号指令弹窗
   */
  private void showChainDialog(JsonObject attrs) {
    // Missing keys leave empty strings. Both buttons clear the stored clipboard text; the system
    // clipboard is cleared too, except when login is needed and the user is logged out, in which
    // case the dialog stays open and the login screen opens.
    String imgUrl = "";
    String openUrl = "";
    String chain_text1 = "";
    String chain_text2 = "";
    String chain_text3 = "";

    if (attrs.has("imgUrl")) {
      imgUrl = attrs.get("imgUrl").getAsString();
    }
    if (attrs.has("text1")) {
      chain_text1 = attrs.get("text1").getAsString();
    }

    if (attrs.has("text2")) {
      chain_text2 = attrs.get("text2").getAsString();
    }

    if (attrs.has("text3")) {
      chain_text3 = attrs.get("text3").getAsString();
    }

    if (attrs.has("openUrl")) {
      openUrl = attrs.get("openUrl").getAsString();
    }

    final ZntChainDialog chainDialog = new ZntChainDialog(mContext, R.style.PhotoSelectDialog, imgUrl, chain_text1, chain_text2, chain_text3);
    // Neither back nor an outside touch closes it, so one of the two buttons must be used.
    chainDialog.setCancelable(false);
    chainDialog.setCanceledOnTouchOutside(false);
    chainDialog.setLeftButton(mContext.getString(R.string.reg_quxiao), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing the system clipboard keeps the next resume from opening the same dialog again.
        clipboardText = "";
        ClipboardUtils.setTextToClipboard(mContext, initTag(), "");
        chainDialog.dismiss();
      }
    });

    // A final copy lets the anonymous listener use the URL.
    final String finalOpenUrl = openUrl;
    chainDialog.setRightButton(mContext.getString(R.string.view_immediately), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The sixth character of the copied text selects the mode: "Y" needs login and anything
        // else opens directly. Text shorter than six characters, or null, counts as "Y"; for
        // example "abcdeN" opens without login.
        String substring = clipboardText != null && clipboardText.length() >= 6 ? clipboardText.substring(5, 6) : "Y";
        clipboardText = "";
        if (substring.equals("Y")) {   //需要登录

          if (isLogin()) {

            chainDialog.dismiss();
            WebViewUtil.toWebViewActivity(finalOpenUrl, mContext);
            ClipboardUtils.setTextToClipboard(mContext, initTag(), "");

          } else {
            toLoginActivity();
          }

        } else { //不需要登录
          chainDialog.dismiss();
          WebViewUtil.toWebViewActivity(finalOpenUrl, mContext);
          ClipboardUtils.setTextToClipboard(mContext, initTag(), "");
        }
      }
    });
    chainDialog.show();

  }

  /**
   * Shows the progress dialog only while no sync has finished; syncAll reports back through
   * syncHandler message codes.
   */
  private void startSyncTask(JsonObject domains, JsonObject attrs) {
    AppLogger.error("syncData-----------SyncDataThread");
    // 显示进度条
    if (!syncTask.isSyncing()) {
      loadingDialog = DialogUtil.showProgressDialog(mContext, R.string.main_loading_data);
      loadingDialog.setCancelable(false);
    }
    syncTask.syncAll(domains, attrs, syncHandler);
  }
  /**
   * Created on the thread that builds the activity, so its messages are handled there; pool tasks
   * post 3801 to reach the UI.
   */
  private Handler syncHandler = new Handler() {
    public void handleMessage(Message msg) {
      AppLogger.error("syncData-----------SyncDataThread---handler:" + msg.what);
      switch (msg.what) {
        // Forwards a message list update from the sync as a chat list update event.
        case 2002:
          EventBroadcaster.sendChatMessageListUpdateEvent();
          break;
        case 3801:
          if (msgFragment != null) {
            msgFragment.refreshUnread();
          }
          break;
        case 10003:
          // On the first finished sync only, public accounts in state "1" are reordered, the flag
          // is set, and the chat connection is opened; later syncs connect already in
          // requestSyncData.
          if (!syncTask.isSyncing()) {
            List<PublicAccountModel> list = PublicAccountDAL.getInstance().listEnabledByState("1");
            PublicAccountDAL.getInstance().batchUpdateOrder(list);
            syncTask.setSyncing("true");
            ChatConnectionManager.getInstance().connect();
          }

          // Every finished sync broadcasts the list update, closes the progress dialog and
          // publishes the sync-finished event.
          EventBroadcaster.sendChatMessageListUpdateEvent();
          if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
          }
          EventPublisher.sendSyncFinishedEvent();
          break;
        case 10004:
          // A failed sync closes the progress dialog and may offer a retry.
          AppLogger.error("syncData-----------SyncDownloadDataFailure");
          if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
          }

          showSyncErrorDialog();
          break;
        case 11207:
          // Closes the base class progress dialog, not loadingDialog.
          dismissLoadingDialog();
          break;
        default:
          break;
      }
    }
  };

  private void showSyncErrorDialog() {
    // The retry dialog appears only while no sync has finished and the user is logged in; later
    // failures pass silently.
    if (!syncTask.isSyncing() && LoginBusiness.create(mContext).isLoggedIn()) {
      // Skipped while the activity is finishing, so no dialog is attached to a closing window.
      if (!((Activity) mContext).isFinishing()) {
        DialogUtil.showConfirmDialog(mContext, R.string.dialog_initdata_error, R.string.dialog_retry, R.string.dialog_exit,
                new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Retry sends the sync request again, which returns through code 2.
                    requestSyncData();
                  }
                }, new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Exit removes fragments and finishes, as the app cannot run without the
                    // initial data.
                    removeAllFragments();
                    finish();
                  }
                }).setCancelable(false);
      }
    }
  }

  private void showUpdateDialog(final Version_Model model) {
    if (model != null) {
      // A dialog appears only for a successful version reply with a non-empty APK URL.
      if (model.getversion_id() == 0 && !TextUtils.isEmpty(model.getApkUrl())) {
        // Forced update: confirming starts the download service, clears "a4" and closes this
        // activity, and the dialog is not cancelable.
        if (model.getversion_force() == 1) {//强制升级
          VersionUpdateDialog dialog = new VersionUpdateDialog(mContext, model.getversion_desc(), getString(R.string.text_upgrade_cancel));
          dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The download service receives the APK URL and new version; onDownloadComplete
              // later looks for the matching file.
              Intent serviceIntent = new Intent(MainActivity.this, VersionUpdateService.class);
              serviceIntent.putExtra("APK_URL", model.getApkUrl());
              serviceIntent.putExtra("APK_VERSION", model.getNewVersion());
              startService(serviceIntent);
              PrefUtil.remove("a4");
              removeAllFragments();
              finish();
            }
          }).show();
          dialog.setForce(true).setCancelable(false);
        } else {
          VersionUpdateDialog dialog = new VersionUpdateDialog(mContext, model.getversion_desc(), getString(R.string.text_upgrade_cancel));
          dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      Intent serviceIntent = new Intent(MainActivity.this, VersionUpdateService.class);
                      serviceIntent.putExtra("APK_URL", model.getApkUrl());
                      serviceIntent.putExtra("APK_VERSION", model.getNewVersion());
                      startService(serviceIntent);
                      PrefUtil.remove("a4");
                    }
                  }
          ).setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Declining an optional update turns off the version check and stores the declined
              // version, so case 4 skips the prompt for that same version.
              ChatConstants.FLAG_ENABLED = false;
              PrefUtil.putString("NEW_APK_VERSION", model.getNewVersion());

              DialogUtil.showAlertDialog(mContext, R.string.version_update_warm_prompt
                      , R.string.version_update_button_name, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                          dialog.dismiss();
                        }
                      }
              );

            }
          }).show();
          dialog.setCancelable(false);
        }
      }
    }
  }

  private void switchTab(int menuId) {
    // The chosen id is stored before anything else so the login/logout handler and refreshHomeTab
    // see it.
    TabStateManager.getInstance().setCurrentTab(menuId);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // All existing fragments are hidden in the same transaction, so exactly the target one ends up
    // visible after commit.
    hideAllFragments(transaction);
    // Runs before selectTabIndex, so for regular tabs the title colors set by selectTabIndex win;
    // sub-tab ids skip selectTabIndex and leave the home title unselected.
    updateHomeTabStyle(menuId);
    switch (menuId) {
      // Sub-tab ids come from the circle fragments through tabClickListener; each branch closes
      // another circle fragment's open panel first and records the choice the circle tab reads
      // later.
      case R.id.bar_tab1://圈
        if (bestCircleFragment != null) {
          if (bestCircleFragment.getPanelHelper().getPanelView().getVisibility() == View.VISIBLE) {
            bestCircleFragment.getPanelHelper().getPanelView().setVisibility(View.GONE);
            bestCircleFragment.getPanelHelper().resetPanel();
          }
        }
        if (circleFragment == null) {
          circleFragment = new FragmentCircle();
          circleFragment.setTabClickListener(tabClickListener);
          transaction.add(R.id.content, circleFragment);
        } else {
          circleFragment.updateTabStyle(1);
          transaction.show(circleFragment);
          // The header is shown again because onKeyDown and the panel flow can leave it hidden.
          circleFragment.getHeaderView().setVisibility(View.VISIBLE);
        }
        PrefUtil.putString("com.nxin.zlw.UI.Circle.FragmentCircleChoose", "FragmentCircle");
        break;
      case R.id.bar_tab3:// 最佳

        if (circleFragment != null) {
          if (circleFragment.getPanelHelper().getPanelView().getVisibility() == View.VISIBLE) {
            circleFragment.getPanelHelper().getPanelView().setVisibility(View.GONE);
            circleFragment.getPanelHelper().resetPanel();
          }
        }
        if (bestCircleFragment == null) {
          bestCircleFragment = new FragmentBestCircle();
          bestCircleFragment.setTabClickListener(tabClickListener);
          transaction.add(R.id.content, bestCircleFragment);
        } else {
          bestCircleFragment.updateTabStyle(3);
          transaction.show(bestCircleFragment);
        }
        PrefUtil.putString("com.nxin.zlw.UI.Circle.FragmentCircleChoose", "FragmentBestCircleList");
        break;

      // The list view closes open panels in both other circle fragments before showing itself.
      case R.id.bar_tab2://圈子列表
        if (circleFragment != null) {
          if (circleFragment.getPanelHelper().getPanelView().getVisibility() == View.VISIBLE) {
            circleFragment.getPanelHelper().getPanelView().setVisibility(View.GONE);
            circleFragment.getPanelHelper().resetPanel();
          }
        }
        if (bestCircleFragment != null) {
          if (bestCircleFragment.getPanelHelper().getPanelView().getVisibility() == View.VISIBLE) {
            bestCircleFragment.getPanelHelper().getPanelView().setVisibility(View.GONE);
            bestCircleFragment.getPanelHelper().resetPanel();
          }
        }
        if (circleListFragment == null) {
          circleListFragment = new FragmentCircleList();
          circleListFragment.setTabClickListener(tabClickListener);
          transaction.add(R.id.content, circleListFragment);
        } else {
          circleListFragment.updateTabStyle(2);
          transaction.show(circleListFragment);
        }
        PrefUtil.putString("com.nxin.zlw.UI.Circle.FragmentCircleChoose", "FragmentCircleList");
        break;
      case R.id.rl1://消息
        selectTabIndex(0);
        if (msgFragment == null) {
          msgFragment = new FragmentMsg();
          transaction.add(R.id.content, msgFragment);
        } else {
          transaction.show(msgFragment);
        }
        break;
      case R.id.rl2://圈

        selectTabIndex(1);
        // The stored choice picks the circle view: "FragmentCircle", also the default, gives the
        // plain view, "FragmentBestCircleList" the best view, and anything else, such as
        // "FragmentCircleList", the list view.
        if (PrefUtil.getString("com.nxin.zlw.UI.Circle.FragmentCircleChoose", "FragmentCircle").equals("FragmentCircle")) {
          if (circleFragment == null) {
            circleFragment = new FragmentCircle();
            circleFragment.setTabClickListener(tabClickListener);
            transaction.add(R.id.content, circleFragment);
          } else {
            circleFragment.updateTabStyle(1);
            transaction.show(circleFragment);
          }
        } else if (PrefUtil.getString("com.nxin.zlw.UI.Circle.FragmentCircleChoose", "FragmentCircle").equals("FragmentBestCircleList")) {
          if (bestCircleFragment == null) {
            bestCircleFragment = new FragmentBestCircle();
            bestCircleFragment.setTabClickListener(tabClickListener);
            transaction.add(R.id.content, bestCircleFragment);
          } else {
            bestCircleFragment.updateTabStyle(3);
            transaction.show(bestCircleFragment);
          }
        } else {
          if (circleListFragment == null) {
            circleListFragment = new FragmentCircleList();
            circleListFragment.setTabClickListener(tabClickListener);
            transaction.add(R.id.content, circleListFragment);
          } else {
            circleListFragment.updateTabStyle(2);
            transaction.show(circleListFragment);
          }
        }
        break;
      case R.id.rl3://主页
        // Indexes follow tabIconViews: home is 2, service 4 and me 3.
        selectTabIndex(2);
        if (homeFragment == null) {
          homeFragment = new FragmentHome();
          transaction.add(R.id.content, homeFragment);
        } else {
          transaction.show(homeFragment);
        }
        break;
      case R.id.rl5: //服务
        selectTabIndex(4);
        if (serverFragment == null) {
          serverFragment = new FragmentServer();
          transaction.add(R.id.content, serverFragment);
        } else {
          transaction.show(serverFragment);
        }
        break;
      case R.id.rl4://我
        selectTabIndex(3);
        if (meFragment == null) {
          meFragment = new FragmentMe();
          transaction.add(R.id.content, meFragment);
        } else {
          transaction.show(meFragment);
        }
        break;

      default:
        break;
    }
    // Committing while allowing state loss keeps tab switches from failing when they happen after
    // the state has been saved, such as from event handlers.
    transaction.commitAllowingStateLoss();
  }

  public void selectTabIndex(int position) {
    // Exactly the icon at position is selected; an out-of-range position such as -1 leaves every
    // icon unselected and every title in the normal color.
    for (int i = 0; i < tabIconViews.size(); i++) {
      if (position == i) {
        tabIconViews.get(i).setSelected(true);
      } else {
        tabIconViews.get(i).setSelected(false);
      }
    }

    for (int i = 0; i < tabTitleViews.size(); i++) {
      if (position == i) {
        tabTitleViews.get(i).setTextColor(ContextCompat.getColor(mContext, R.color.theme));
      } else {
        tabTitleViews.get(i).setTextColor(ContextCompat.getColor(mContext, R.color.font_tab));
      }
    }
  }

  /**
   * Lets fragments hide or show the bottom bar, for example while a circle input panel is open.
   */
  public LinearLayout getBottomBar() {
    return bottomBar;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // A close extra is a logout: when it comes from the me tab, that tab is shown and the activity
    // stays; otherwise the login screen opens and this activity finishes.
    if (intent != null) {
      String close = intent.getStringExtra("close");
      String source = intent.getStringExtra("source");
      if (close != null && close.equals("close")) {
        logoutFlag = true;
        if (StringUtil.isNotEmpty(source) && source.equals("me")) {
          switchTab(R.id.rl4);
        } else {
          removeAllFragments();
          Intent in = new Intent(mContext, LoginActivity.class);
          startActivity(in);
          finish();
        }
      }

      String from = intent.getStringExtra("from");
      // An invite source hands off to the register guide with source "home" and closes this
      // activity, skipping all other routing.
      if (StringUtil.isNotEmpty(source) && source.equals("Invite")) {
        Intent intent_activity = new Intent();
        intent_activity.setClass(GlobalApplication.globalContext, RegisterGuidePepoleActivity.class);
        intent_activity.putExtra("source", "home");
        intent_activity.putExtra("from", from);
        startActivity(intent_activity);
        finish();
      } else {
        if (StringUtil.isNotEmpty(source) && !source.equals("home")) {

          if (StringUtil.isNotEmpty(source) && source.equals("launcher")) {
            requestUserLabel();
            // The home fragment is removed and nulled so switchTab builds a new one for the label
            // just requested.
            if (homeFragment != null) {
              FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
              transaction.remove(homeFragment);
              transaction.commitAllowingStateLoss();
              homeFragment = null;
            }
            switchTab(R.id.rl3);
          } else {
            handleLaunchSource(intent);
            IntentRouter.routeChat(intent, mContext);
          }

        } else {
          // No source, or "home", reshows the stored tab and reloads all initial data, as onCreate
          // does.
          switchTab(TabStateManager.getInstance().getCurrentTab());
          needReload = true;
          loadInitData();
        }
      }
    }
    super.onNewIntent(intent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the result code is checked: 100 from any started activity selects the service tab.
    if (resultCode == 100) {
      switchTab(R.id.rl5);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // On each finger down, the keyboard is hidden when an EditText has focus and the touch lies
    // outside it; the event is still passed on normally.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View view = getCurrentFocus();
      if (isTouchOutsideEdit(view, ev)) {
        hideKeyboard(view.getWindowToken());
      }
    }

    return super.dispatchTouchEvent(ev);
  }


  @Override
  public void onBackPressed() {
    View view = getCurrentFocus();
    // With a visible EditText focused, back hides the keyboard and clears and hides the circle
    // panel input instead of leaving.
    if (isEditTextFocused(view)) {
      hideKeyboard(view.getWindowToken());
      if (circleFragment != null) {
        circleFragment.getPanelHelper().clearPanelInput();
        circleFragment.getPanelHelper().getPanelView().setVisibility(View.GONE);
      }

    } else {
      // Otherwise the task moves to the background, so the activity and its fragments stay alive
      // instead of being finished.
      moveTaskToBack(true);
    }
  }

  private boolean isEditTextFocused(View view) {
    // True only for a visible EditText; null focus or any other view gives false.
    if (view != null && view instanceof EditText) {
      int location[] = {0, 0};
      view.getLocationInWindow(location);
      if (view.getVisibility() == View.VISIBLE) {
        return true;
      } else
        return false;
    }
    return false;

  }

  private boolean isTouchOutsideEdit(View view, MotionEvent event) {
    if (view != null && view instanceof EditText) {
      int location[] = {0, 0};
      view.getLocationInWindow(location);
      // Example: an EditText at left 10, top 200, 100 wide and 40 tall spans x 10 to 110 and y 200
      // to 240; a touch at (50, 220) is inside and keeps the keyboard, while points on the edges
      // count as outside.
      int left = location[0], top = location[1], bottom = top + view.getHeight(),
              right = left + view.getWidth();
      if (event.getX() > left && event.getX() < right && event.getY() > top
              && event.getY() < bottom) {
        // click inside EditText.don't hide input
        // method.
        return false;
      } else {
        return true;
      }
    }
    return false;
  }

  private void hideKeyboard(IBinder token) {
    if (token != null) {
      InputMethodManager im = (InputMethodManager)
              getSystemService(INPUT_METHOD_SERVICE);
      // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
      im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back is handled in order: pop the fragment back stack, then close an open circle or
      // best-circle panel, each consuming the key.
      if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
        popBackStackFragment();
        return true;
      }

      // Closing the circle panel also restores the bottom bar and header; the best-circle branch
      // restores only the bottom bar.
      if (circleFragment != null && circleFragment.isVisible()) {
        if (circleFragment.getPanelHelper().getPanelView().getVisibility() == View.VISIBLE) {
          circleFragment.getPanelHelper().getPanelView().setVisibility(View.GONE);
          circleFragment.getPanelHelper().resetPanel();
          getBottomBar().setVisibility(View.VISIBLE);
          circleFragment.getHeaderView().setVisibility(View.VISIBLE);
          return true;
        }

      }

      if (bestCircleFragment != null && bestCircleFragment.isVisible()) {
        if (bestCircleFragment.getPanelHelper().getPanelView().getVisibility() == View.VISIBLE) {
          bestCircleFragment.getPanelHelper().getPanelView().setVisibility(View.GONE);
          bestCircleFragment.getPanelHelper().resetPanel();
          getBottomBar().setVisibility(View.VISIBLE);
          return true;
        }
      }

    }
    // Anything not consumed above falls through to the default key handling.
    return super.onKeyDown(keyCode, event);
  }

  public void popBackStackFragment() {
    getSupportFragmentManager().popBackStack();
  }


  /**
   * Hides each of the seven fragments that exists; it never adds or removes any.
   */
  private void hideAllFragments(FragmentTransaction transaction) {
    if (homeFragment != null) {
      transaction.hide(homeFragment);
    }

    if (circleFragment != null) {
      transaction.hide(circleFragment);
    }

    if (msgFragment != null) {
      transaction.hide(msgFragment);
    }
    if (meFragment != null) {
      transaction.hide(meFragment);
    }

    if (circleListFragment != null) {
      transaction.hide(circleListFragment);
    }
    if (bestCircleFragment != null) {
      transaction.hide(bestCircleFragment);
    }
    if (serverFragment != null) {
      transaction.hide(serverFragment);
    }
  }

  public boolean isUserInfoLoaded() {
    return userInfoLoaded;
  }

  private void dismissLoadingDialog() {
    // Closes the base class progress dialog, used by onDestroy and message 11207.
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }

  }

  private void removeAllFragments() {

    // Removes every fragment the manager reports, including ones not held in fields; callers that
    // need rebuilt fragments must also null the fields, as the login/logout handler does.
    List<Fragment> fs = getSupportFragmentManager().getFragments();
    if (fs != null && fs.size() > 0) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      for (Fragment f : fs) {
        if (f != null) {
          transaction.remove(f);
        }
      }
      transaction.commitAllowingStateLoss();
    }

  }

  @Override
  public void onDestroy() {

    // Releases the dialog, the receiver and the EventBus registration made in onCreate, before the
    // superclass teardown.
    dismissLoadingDialog();
    if (downloadReceiver != null) {
      unregisterReceiver(downloadReceiver);
    }
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  class LogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Only logs the received action.
      AppLog.info(initTag() + "---onReceive--action:" + intent.getAction());
    }
  }


  private class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
        // -1 stands for a broadcast without a download id, and never matches a stored id unless -1
        // is stored.
        long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        onDownloadComplete(downloadApkId);
      }
    }
  }

  private void onDownloadComplete(long downloadApkId) {

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.globalContext);
    // The expected download id and version are read from default preferences, with -1 and an empty
    // string when none are stored.
    long download_id = sp.getLong("zlw_download_apk", -1L);
    String apk_version = sp.getString("zlw_new_version", "");
    // Ids are compared as decimal strings, so only the download stored under that key triggers an
    // install.
    if (String.valueOf(downloadApkId).equals(String.valueOf(download_id))) {
      File file = new File(AppConfig.DOWNLOAD_DIR, "zlw" + "-" + apk_version + ".apk");
      // An existing, non-empty APK named after the stored version is installed; otherwise a
      // download-failure toast is shown.
      if (file.exists() && file.length() > 0) {
        DensityUtil.installApk(file);
      } else {
        ToastUtil.showLongToast(GlobalApplication.globalContext.getString(R.string.download_fail_warning));
      }
    }
  }

  public void checkClipboard(String clipData) {
    // Only non-empty text that starts with the fixed prefix and has at least six characters is
    // treated as a link order.
    if (!TextUtils.isEmpty(clipData)) {
      if (clipData.startsWith("#智农链#") && clipData.length() >= 6) {
        handleClipboardOrder(clipData);
      }
    }
  }

  private void handleClipboardOrder(String clipData) {
    // The URL is the text after the first full-width opening bracket up to, but not including, the
    // last character; for example "x【abc】" gives "abc".
    int startIndex = clipData.indexOf("【");
    String url = clipData.substring(startIndex + 1, clipData.length() - 1);
    AppLog.info(initTag() + "---requestClipboardData:" + url);
    // Only app-domain URLs are requested, as code 100, whose reply opens the link dialog.
    if (FileUtil.isAppDomainUrl(url)) {
      JsonObject attrs = new JsonObject();
      httpPost(url, 100, null, ResponseParser.buildRequest("", 1, attrs, null));
    }

  }


  public void refreshMsgUnread() {
    int msgUnreadCount = ChatMessageListManager.getInstance().getUnreadCount();
    // Example: 5 unread shows " 5 ", 150 shows " 99+ ", and 0 hides the badge.
    if (msgUnreadCount > 0) {
      msgUnreadView.setVisibility(View.VISIBLE);
      msgUnreadView.setText("" + msgUnreadCount);
      if (msgUnreadCount < 100) {
        msgUnreadView.setText(" " + msgUnreadCount + " ");
      } else {
        msgUnreadView.setText(" 99+ ");
      }
    } else {
      msgUnreadView.setVisibility(View.GONE);
    }
  }

  public void onEventMainThread(MsgEvent event) {
    // Only type 1 with mid "lable" restyles the home tab.
    if (event.type == 1) {
      if ("lable".equals(event.mid)) {
        refreshHomeTab();
      }
    }
  }

  public void onEventMainThread(DefaultMsgEvent event) {
    // Login and logout drop every fragment and null the fields so each tab is rebuilt for the new
    // user; the cover image file is deleted and the ad cache cleared.
    if (event.type == MsgEvent.TYPE_LOGIN || event.type == MsgEvent.TYPE_LOGOUT) {
      // 清除所有Fragment
      removeAllFragments();

      circleFragment = null;
      bestCircleFragment = null;
      msgFragment = null;
      homeFragment = null;
      meFragment = null;
      serverFragment = null;
      circleListFragment = null;

      userInfoLoaded = false;

      // 删除封面图片文件
      String coverImagePath = BitmapUtil.getCoverImagePath();
      File file = new File(coverImagePath);
      if (file.exists() && file.length() > 0) {
        file.delete();
      }
      int menuId = TabStateManager.getInstance().getCurrentTab();
      // Circle sub-tab ids map to the circle tab, since those ids carry no tab index; any other
      // stored tab is shown again.
      if (menuId == R.id.bar_tab1 || menuId == R.id.bar_tab2 || menuId == R.id.bar_tab3) {
        switchTab(R.id.rl2);
      } else {
        switchTab(menuId);
      }
      AdCacheUtil.clear();
    }
    // Logout also restyles the home tab from the current label.
    if (event.type == MsgEvent.TYPE_LOGOUT) {
      refreshHomeTab();
    }

    if (event.type == MsgEvent.TYPE_LOGIN) {
      AppLog.error("main------------------login---EventBus");
      // Login locates without checking logoutFlag, then requests the contact authentication once
      // per stored config.
      PermissionHelper.requestLocationStoragePhone(this, new PermissionCallback() {

        @Override
        public void onGranted() {
          requestLocationLogin(false);
        }

        @Override
        public void onDenied(String permission) {
          uploadLocation("", "", "", "", "", "");
        }
      });
      requestAuthentication();
    }
  }

  public void onEventMainThread(MainActivityEvent event) {
    // Dispatches each MainActivityEvent type by comparing integer values; unmatched types do
    // nothing.
    if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.SyncDataEvent.getValue()) {
      requestSyncData();
    } else if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.TokenLoginEvent.getValue()) {
      PermissionHelper.requestLocationStoragePhone(this, new PermissionCallback() {

        @Override
        public void onGranted() {
          requestLocationLogin(logoutFlag);
        }

        @Override
        public void onDenied(String permission) {
          uploadLocation("", "", "", "", "", "");
        }
      });
    } else if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.Verifyuser.getValue()) {
      requestVerifyUser();
    } else if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.CircleTrendNumber.getValue()) {
      refreshCircleUnread();
    } else if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.FinishMain.getValue()) {
      finish();
    } else if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.RefaceMainHomeIcon.getValue()) {
      refreshHomeTab();
    } else if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.ServerIsNullFragment.getValue()) {

      // Removes the circle and service fragments in one transaction and nulls their fields, so the
      // next selection builds them anew.
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

      if (circleFragment != null) {
        transaction.remove(circleFragment);
      }

      if (bestCircleFragment != null) {
        transaction.remove(bestCircleFragment);
      }

      if (circleListFragment != null) {
        transaction.remove(circleListFragment);
      }

      if (serverFragment != null) {
        transaction.remove(serverFragment);
      }

      transaction.commitAllowingStateLoss();

      circleFragment = null;
      bestCircleFragment = null;
      circleListFragment = null;
      serverFragment = null;

    } else if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.ShowServiceDialog.getValue()) {
      // showId stays -1 when the content is empty or has no id.
      int showId = -1;
      if (UserLabelManager.getCurrentLabel() != null) {
        level1 = UserLabelManager.getCurrentLabel().getLevel1();
        level2 = UserLabelManager.getCurrentLabel().getLevel2();
      }
      String data = event.content;
      if (!TextUtils.isEmpty(data)) {
        JsonParser parser = new JsonParser();
        // The content must be JSON with a "data" object; the id is read from that object.
        JsonObject object = parser.parse(data).getAsJsonObject().get("data").getAsJsonObject();
        if (object.has("id")) {
          showId = object.get("id").getAsInt();
        }
      }

      // 同一标签下已显示过的服务弹窗不再显示
      int id = IntPrefStore.getInt("" + level1 + level2 + showId, 0);
      // Example: levels 3 and 5 with id 7 read the key "357", which defaults to 0 and so shows the
      // dialog; once 7 is stored under that key, it stays hidden.
      if (id != showId && !TextUtils.isEmpty(data)) {
        ServiceDialog serviceDialog = new ServiceDialog(mContext, data, "" + level1 + level2);
        serviceDialog.show();
      }
    } else if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.SendCarAddLog.getValue()) {
      sendCarAddLog();
    }
  }

  private void requestLocationLogin(boolean isClose) {
    // Does nothing while isClose is set or offline, so no location and no token login request is
    // sent in those cases.
    if (!isClose) {
      if (NetworkManager.getInstance().isConnected()) {
        // Both a located fix and a locating failure end in uploadLocation, the failure with empty
        // strings.
        LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback() {
          @Override
          public void onFailure(int errorCode, String errorMsg) {
            uploadLocation("", "", "", "", "", "");
          }

          @Override
          public void onSuccess(LocationInfo info) {
            String longitude = info.getLongitude();
            String latitude = info.getLatitude();
            String desc = info.getDesc();
            String province = info.getProvince();
            String city = info.getCity();
            String district = info.getDistrict();
            uploadLocation(longitude, latitude, desc, province, city, district);
          }

        });
      }
    }
  }

  private void refreshCircleUnread() {
    // Same badge rules as the message badge: 1 to 99 shown padded, 100 or more as " 99+ ", and 0
    // or less hidden.
    long msgUnreadCount = CircleTrendsCounter.getInstance().getUnreadCount();
    if (msgUnreadCount > 0) {
      circleUnreadView.setVisibility(View.VISIBLE);
      circleUnreadView.setText("" + msgUnreadCount);
      if (msgUnreadCount < 100) {
        circleUnreadView.setText(" " + msgUnreadCount + " ");
      } else {
        circleUnreadView.setText(" 99+ ");
      }
    } else {
      circleUnreadView.setVisibility(View.GONE);
    }
  }

  /**
   * 接受EventBus事件未读取列表更新
   */
  public void onEventMainThread(ChatMsgChangeEvent event) {
    // Only these seven message change types recount the message badge; others are just logged.
    if (event != null) {
      AppLog.info(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type);
      int type = event.type;
      if (type == ChatMsgChangeEvent.type_msg_delete || type == ChatMsgChangeEvent.type_msg_update || type == ChatMsgChangeEvent.type_msg_verify || type == ChatMsgChangeEvent.type_msg_chat_receive || type == ChatMsgChangeEvent.type_msg_group_receive
              || type == ChatMsgChangeEvent.type_msg_public_receive || type == ChatMsgChangeEvent.type_msg_chatroom_receive) {
        refreshMsgUnread();
      }
    }
  }


  /**
   * 消息列表更新回调
   */
  @Override
  public void onRefresh() {
    // Called by the message fragment through ParentCallback whenever its list updates.
    AppLog.info(initTag() + "---onMsgListUpdate---");
    refreshMsgUnread();
  }


  private void sendCarAddLog() {

    // The log is posted under code 101 whether or not locating succeeds; coordinates are added
    // only on success.
    LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback() {
      @Override
      public void onFailure(int errorCode, String errorMsg) {

        JsonObject attrsObj = new JsonObject();
        // Log content is read from CarLogManager when the location callback fires, not when the
        // event arrives.
        attrsObj.addProperty("content", CarLogManager.getInstance().getLogContent());

        httpPost("https://orders.example/nos/order/addLog.do", 101, "", attrsObj);

      }

      @Override
      public void onSuccess(LocationInfo info) {

        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("content", CarLogManager.getInstance().getLogContent());
        attrsObj.addProperty("lng", info.getLongitude());
        attrsObj.addProperty("lat", info.getLatitude());

        httpPost("https://orders.example/nos/order/addLog.do", 101, "", attrsObj);

      }
    });
  }

}
