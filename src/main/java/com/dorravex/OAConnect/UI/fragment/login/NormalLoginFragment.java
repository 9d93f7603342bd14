/*
 * Runs the account-and-password login screen and the QQ/WeChat login through the Umeng social
 * library. Password login builds a signed, encrypted request in performLogin, and handleMessage2
 * handles the reply under request code 1. Third-party login runs startOAuth, then
 * fetchPlatformInfo, then loginWithThirdParty, and its reply comes back under code 3. When the
 * source argument is noLogin, a successful login first requests a data sync (code 2); SyncManager
 * then reports to messageHandler with 10003 or 10004. initData reads the launch arguments and the
 * last logged-out account on creation and on every resume.
 */
package com.dorravex.OAConnect.UI.fragment.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.AppDataInit;
import com.dorravex.OAConnect.Data.LoginType;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.business.ChatConnectionManager;
import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Manager.bll.events.EventPublisher;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.bll.sync.ConfigManager;
import com.dorravex.OAConnect.Manager.bll.sync.SyncManager;
import com.dorravex.OAConnect.Manager.chatroom.LogOutConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Model.LogOutConfigModel;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.Register.LoginBindCellphoneActivity;
import com.dorravex.OAConnect.UI.findpassword.FindPwdUNActivity;
import com.dorravex.OAConnect.UI.fragment.BaseNetworkFragment;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.System.jniEncryptInterface;
import com.google.gson.JsonObject;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

/**
 * 功能： 普通登录fragment
 */
public class NormalLoginFragment extends BaseNetworkFragment implements View.OnClickListener {
    private static final String logTag = NormalLoginFragment.class.getSimpleName();
    private ImageView userLogoImage;
    private Button submitButton;
    private EditText accountEditText;
    private EditText passwordEditText;
    private ImageView delAccountImage;
    private ImageView delPasswordImage;
    private TextView otherUserTextView;
    private TextView findPwdTextView;
    private ImageView qqLoginImage;
    private ImageView weixinLoginImage;

    /**
     * Last logged-out account as loaded by initData; the account TextWatcher compares typed text
     * with its name to choose the avatar.
     */
    private LogOutConfigModel logOutConfig;
    private SyncManager syncManager;
    private UMShareAPI shareApi;
    /**
     * Time of the last accepted QQ or WeChat tap; both buttons share it, so either one blocks the
     * other for 1000 ms.
     */
    private long lastThirdPartyClickTime;
    private LoginConfig loginConfig;
    /**
     * userInfo object from a successful password-login reply; navigateAfterLogin reads it, so it
     * must be set before that method runs.
     */
    private JsonObject userInfoJson;
    /**
     * The third-party request attributes are kept in fields because the code 3 reply reads
     * platform from them and forwards both objects to the phone-binding screen.
     */
    private JsonObject loginAttrs;
    private JsonObject loginDomains;
    /**
     * Copied from the arguments bundle by initData; the value noLogin makes a successful password
     * login sync data before navigating.
     */
    private String sourceType = "";
    private String info = "";

    private String longitude = "";
    private String latitude = "";
    private String desc = "";
    private String province = "";
    private String city = "";
    private String district = "";
    /**
     * Text from both fields saved in onPause; onResume writes it back only when restoreInputs is
     * set.
     */
    private String savedUsername = "";
    private String savedPassword = "";
    private long lastSubmitTime = 0;
    /**
     * Set by switchToOtherUser so onResume clears the prefilled logged-out account again before
     * restoring the saved text.
     */
    private boolean restoreInputs = false;
    /**
     * Progress dialog shown by startDataSync; messageHandler and onDestroyView dismiss it.
     */
    private MaterialDialog loadingDialog;

    public NormalLoginFragment() {

    }


    /**
     * Puts every value into the arguments bundle rather than into fields; initData copies them
     * back out on each creation and resume.
     */
    public NormalLoginFragment(String sourceType, String info, String longitude, String latitude, String desc, String province, String city, String district) {
        super();
        Bundle bundle = new Bundle();
        bundle.putString("SOURCE_TYPE", sourceType);
        bundle.putString("INFO", info);
        bundle.putString("LONGITUDE", longitude);
        bundle.putString("LATITUDE", latitude);
        bundle.putString("DESC", desc);
        bundle.putString("PROVINCE", province);
        bundle.putString("CITY", city);
        bundle.putString("DISTRICT", district);
        setArguments(bundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The share API is taken here, before any view click, because the QQ and WeChat handlers
        // call isInstall and doOauthVerify on it.
        shareApi = UMShareAPI.get(context);
        Config.IsToastTip = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept between view creations, so views, listeners and data are set up only on
        // the first inflation, while refreshView runs every time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login_normal, container, false);
            initViews();
            bindListeners();
            initData();
        }
        refreshView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: initData may write the logged-out name into the account field,
        // switchToOtherUser then clears it, and only then is the saved text written back.
        LoginConfigStore.clearLoginConfig();
        NetworkManager.getInstance().checkNetworkAvailable();
        initData();
        if (this.restoreInputs) {
            switchToOtherUser();
            if (StringUtil.isNotNull(this.savedUsername)) {
                accountEditText.setText(this.savedUsername);
            }
            if (StringUtil.isNotNull(this.savedPassword)) {
                passwordEditText.setText(this.savedPassword);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the typed text so that a screen opened on top does not lose it; clearInputs before
        // find-password means empty strings are saved in that case.
        this.savedUsername = accountEditText.getText().toString();
        this.savedPassword = passwordEditText.getText().toString();
    }

    private void initViews() {
        userLogoImage = (ImageView) findView(R.id.login_user_logo_circleImage);
        submitButton = (Button) findView(R.id.login_sumit_btn);
        accountEditText = (EditText) findView(R.id.login_accounts_edittext);
        passwordEditText = (EditText) findView(R.id.login_password_edittext);
        delAccountImage = (ImageView) findView(R.id.imvDelAccount);
        delPasswordImage = (ImageView) findView(R.id.imvDelPassword);
        otherUserTextView = (TextView) findView(R.id.login_other_user_textview);
        findPwdTextView = (TextView) findView(R.id.login_user_findpwd_textview);
        qqLoginImage = (ImageView) findView(R.id.iv_login_qq);
        weixinLoginImage = (ImageView) findView(R.id.iv_login_weixin);
        this.syncManager = new SyncManager();
        // Clears focus and hides the soft keyboard for both fields; the system service string used
        // here is the input method service.
        this.accountEditText.clearFocus();

        this.passwordEditText.clearFocus();
        this.restoreInputs = false;
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService("input_method");
        imm.hideSoftInputFromWindow(this.accountEditText.getWindowToken(), 0);
        imm = (InputMethodManager) this.activity.getSystemService("input_method");
        imm.hideSoftInputFromWindow(this.passwordEditText.getWindowToken(), 0);

        userLogoImage.setImageResource(R.drawable.contacts_user_default);
    }

    private void bindListeners() {
        otherUserTextView.setOnClickListener(this);
        findPwdTextView.setOnClickListener(this);
        delAccountImage.setOnClickListener(this);
        delPasswordImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        qqLoginImage.setOnClickListener(this);
        weixinLoginImage.setOnClickListener(this);

        accountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The delete icon shows only while the field has focus and holds text; losing
                // focus always hides it.
                if (hasFocus) {
                    String loginName = accountEditText.getText().toString();
                    if (TextUtils.isEmpty(loginName) || loginName.length() <= 0) {
                        delAccountImage.setVisibility(View.GONE);
                    } else {
                        delAccountImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    delAccountImage.setVisibility(View.GONE);
                }
            }
        });
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String loginPassword = passwordEditText.getText().toString();
                    if (TextUtils.isEmpty(loginPassword) || loginPassword.length() <= 0) {
                        delPasswordImage.setVisibility(View.GONE);
                    } else {
                        delPasswordImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    delPasswordImage.setVisibility(View.GONE);
                }
            }
        });
        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set from code also triggers this, so prefilling in initData makes the
                // delete icon visible even without focus.
                if (s.length() > 0) {
                    delAccountImage.setVisibility(View.VISIBLE);
                } else {
                    delAccountImage.setVisibility(View.GONE);
                }
                // Only applies when a logged-out name is stored. For a stored name abc, typing ab
                // shows the default icon and typing abc loads the stored avatar.
                if (logOutConfig != null && !TextUtils.isEmpty(logOutConfig.getLogOutName())) {
                    if (logOutConfig.getLogOutName().equals(s.toString())) {
                        loadLogOutAvatar();
                    } else {
                        userLogoImage.setImageResource(R.drawable.contacts_user_default);
                    }
                }
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    delPasswordImage.setVisibility(View.VISIBLE);
                } else {
                    delPasswordImage.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imvDelAccount:
                accountEditText.setText("");
                break;
            case R.id.imvDelPassword:
                passwordEditText.setText("");
                break;
            case R.id.login_sumit_btn:
                long ctime = System.currentTimeMillis();
                // Debounce with a 300 ms window. A tap at 1000 submits; a tap at 1200 is ignored
                // and sets lastSubmitTime to 0; a tap at 1250 then submits, because 1250 minus 0
                // is more than 300.
                if (ctime - lastSubmitTime > 300) {
                    lastSubmitTime = ctime;
                    submitLogin();
                } else {
                    lastSubmitTime = 0;
                }
                break;
            case R.id.login_other_user_textview:
                CommonUtils.umengEvent(activity, "dl_qhyh");
                switchToOtherUser();
                break;
            case R.id.login_user_findpwd_textview:
                CommonUtils.umengEvent(activity, "dl_zhmm");
                // Empties both fields before opening the find-password screen, so onPause saves
                // empty text.
                clearInputs();
                Intent it = new Intent(activity, FindPwdUNActivity.class);
                startActivity(it);
                break;
            case R.id.iv_login_qq://qq登录
                // A tap only goes on when the app for that platform is installed; otherwise a
                // warning toast is shown and no OAuth starts.
                if (System.currentTimeMillis() - lastThirdPartyClickTime > 1000) {
                    lastThirdPartyClickTime = System.currentTimeMillis();
                    if (shareApi.isInstall(activity, SHARE_MEDIA.QQ)) {
                        startOAuth(SHARE_MEDIA.QQ);
                    } else {
                        ToastUtil.showLongToast(getString(R.string.login_no_qq_client_warning));
                    }
                }
                break;
            case R.id.iv_login_weixin://微信登录
                if (System.currentTimeMillis() - lastThirdPartyClickTime > 1000) {
                    lastThirdPartyClickTime = System.currentTimeMillis();
                    if (shareApi.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                        startOAuth(SHARE_MEDIA.WEIXIN);
                    } else {
                        ToastUtil.showLongToast(getString(R.string.login_no_wx_client_warning));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void initData() {
        Bundle bundle = getArguments();
        this.sourceType = bundle.getString("SOURCE_TYPE");
        this.info = bundle.getString("INFO");
        this.longitude = bundle.getString("LONGITUDE");
        this.latitude = bundle.getString("LATITUDE");
        this.desc = bundle.getString("DESC");
        this.province = bundle.getString("PROVINCE");
        this.city = bundle.getString("CITY");
        this.district = bundle.getString("DISTRICT");
        logOutConfig = LogOutConfigStore.getInstance().load();
        // Only a logged-out account whose login type is NORMAL is prefilled. The cursor goes to
        // the end, the other-user link is enabled in blue, and the stored avatar is loaded.
        if (logOutConfig != null && !TextUtils.isEmpty(logOutConfig.getLogOutName()) && logOutConfig.getLoginType().equals(LoginType.NORMAL)) {
            accountEditText.setText(logOutConfig.getLogOutName());
            accountEditText.setSelection(logOutConfig.getLogOutName().length());
            otherUserTextView.setTextColor(getResources().getColor(R.color.login_light_blue));
            otherUserTextView.setEnabled(true);
            loadLogOutAvatar();
        }
        // Runs on every initData, including each resume, so a global pending message is shown as
        // soon as this screen appears.
        this.showPendingMessage();
    }

    /**
     * 执行登录操作
     */
    private void performLogin(final String account, final String password) {
        // Only newlines are removed here; submitLogin has already trimmed leading and trailing
        // whitespace.
        String username = account.replaceAll("\n", "");
        String userpwd = password.replaceAll("\n", "");
        JsonObject attrsObj = new JsonObject();
        // One timestamp string is both signed and sent, so sign and timestamp always come from the
        // same value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        attrsObj.addProperty("sign", jniEncryptInterface.getInstance().jnisign(this.activity, timestamp));
        attrsObj.addProperty("timestamp", timestamp);
        // Name and password go out only in encrypted form, produced by the native interface with
        // the activity as context.
        attrsObj.addProperty("loginName", jniEncryptInterface.getInstance().jniencrypt(username, this.activity));
        attrsObj.addProperty("loginPwd", jniEncryptInterface.getInstance().jniencrypt(userpwd, this.activity));
        attrsObj.addProperty("imei", DensityUtil.getImei());
        attrsObj.addProperty("level1", UserLabelManager.loadUserLabel().getLevel1());
        attrsObj.addProperty("level2", UserLabelManager.loadUserLabel().getLevel2());
        // Location and device fields come from the launch arguments and DensityUtil; the
        // third-party request sends the same set.
        attrsObj.addProperty("longitude", this.longitude);
        attrsObj.addProperty("latitude", this.latitude);
        attrsObj.addProperty("desc", this.desc);
        attrsObj.addProperty("province", this.province);
        attrsObj.addProperty("city", this.city);
        attrsObj.addProperty("district", this.district);
        attrsObj.addProperty("os", DensityUtil.getOs());
        attrsObj.addProperty("osRelease", DensityUtil.getOsRelease());
        attrsObj.addProperty("deviceModel", DensityUtil.getDeviceModel());
        // request code 1: account login
        this.sendPost(1, "登录中...uncancel", ResponseParser.buildRequest("001002", 3, attrsObj, null));
    }

    /**
     * 进行第三方授权
     *
     * @param platform
     */
    private void startOAuth(SHARE_MEDIA platform) {
        // Sets the library's dialogSwitch flag off before authorising. Cancelling does nothing,
        // and an empty result map counts as failure and shows a toast.
        Config.dialogSwitch = false;
        shareApi.doOauthVerify(activity, platform, new UMAuthListener() {
            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action,
                                   Map<String, String> data) {
                if (data != null && data.size() > 0) {
                    AppLog.info("authorize info:" + data.toString());
                    // The authorisation map is passed on so that loginWithThirdParty can read
                    // openid and unionid from it, next to the profile map.
                    fetchPlatformInfo(platform, data);
                } else {
                    ToastUtil.showToast(getString(R.string.login_fail_warning));
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                if (throwable != null) {
                    AppLog.error(logTag + throwable.getMessage());
                }
                ToastUtil.showToast(getString(R.string.login_fail_warning));
            }
        });
    }

    /**
     * 获取第三方用户信息
     *
     * @param platform 第三方平台
     * @param data     基本信息
     */
    private void fetchPlatformInfo(final SHARE_MEDIA platform, final Map<String, String> data) {
        shareApi.getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action,
                                   Map<String, String> info) {
                // An empty profile map is dropped without a toast, so the user stays on this
                // screen.
                if (info != null && info.size() > 0) {
                    AppLog.info("user info:" + info.toString());
                    loginWithThirdParty(platform, data, info);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                AppLog.error(logTag + getString(R.string.login_get_userinfo_fail_warning));
                ToastUtil.showToast(getString(R.string.login_fail_warning));
            }
        });
    }

    /**
     * 第三方登录
     *
     * @param platform 第三方平台
     * @param data     基本信息
     * @param info     其它信息
     */
    private void loginWithThirdParty(SHARE_MEDIA platform,
                                     Map<String, String> data, Map<String, String> info) {
        loginAttrs = new JsonObject();
        // A platform other than WeChat or QQ adds no platform property, and the code 3 handler
        // then skips loginByPlatform.
        if (platform == SHARE_MEDIA.WEIXIN) {
            // Platform 1 means WeChat and 2 means QQ. handleMessage2 maps the same numbers back
            // to LoginType.WX and LoginType.QQ.
            loginAttrs.addProperty("platform", 1);
        } else if (platform == SHARE_MEDIA.QQ) {
            loginAttrs.addProperty("platform", 2);
        }
        loginAttrs.addProperty("level1", UserLabelManager.loadUserLabel().getLevel1());
        loginAttrs.addProperty("level2", UserLabelManager.loadUserLabel().getLevel2());
        loginAttrs.addProperty("imei", DensityUtil.getImei());
        loginAttrs.addProperty("longitude", this.longitude);
        loginAttrs.addProperty("latitude", this.latitude);
        loginAttrs.addProperty("desc", this.desc);
        loginAttrs.addProperty("province", this.province);
        loginAttrs.addProperty("city", this.city);
        loginAttrs.addProperty("district", this.district);
        loginAttrs.addProperty("os", DensityUtil.getOs());
        loginAttrs.addProperty("osRelease", DensityUtil.getOsRelease());
        loginAttrs.addProperty("deviceModel", DensityUtil.getDeviceModel());

        loginDomains = new JsonObject();
        JsonObject userInfoObj = new JsonObject();
        // openid always comes from the authorisation map, while the profile fields come from the
        // user-info map.
        userInfoObj.addProperty("openid", data.get("openid"));

        if (platform == SHARE_MEDIA.WEIXIN) {
            userInfoObj.addProperty("unionid", data.get("unionid"));
            userInfoObj.addProperty("nickname", info.get("screen_name"));
            // sex defaults to 1 when gender is missing or not numeric, because Integer.valueOf
            // then throws and the default is kept.
            int sex = 1;
            try {
                sex = Integer.valueOf(info.get("gender"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            userInfoObj.addProperty("sex", sex);
            userInfoObj.addProperty("headimgurl", info.get("profile_image_url"));
        } else if (platform == SHARE_MEDIA.QQ) {
            userInfoObj.addProperty("nickname", info.get("screen_name"));
            userInfoObj.addProperty("gender", info.get("gender"));
            // QQ sends the same profile image URL under both figureurl keys.
            userInfoObj.addProperty("figureurl_qq_1", info.get("profile_image_url"));
            userInfoObj.addProperty("figureurl_qq_2", info.get("profile_image_url"));
        }
        loginDomains.add("info", userInfoObj);

        // request code 3: third-party login
        sendPost(3, "登录中...uncancel", ResponseParser.buildRequest("001017", 1, loginAttrs, loginDomains));
        // Builds the request a second time only to log it; the sent request and the logged one are
        // separate objects with the same content.
        AppLog.info(ResponseParser.buildRequest("001017", 1, loginAttrs,
                loginDomains).toString());
    }

    /**
     * 同步数据
     */
    private void syncData() {
        // With no network nothing is sent and no dialog appears, so the user stays on the login
        // screen after a successful login.
        if (isNetworkAvailable()) {
            JsonObject jsonAttrs = new JsonObject();
            // Sends the locally stored data, room and user versions from ConfigManager with the
            // sync request.
            jsonAttrs.addProperty("dataVersion", ConfigManager.getInstance().getDataVersion());
            jsonAttrs.addProperty("roomVersion", ConfigManager.getInstance().getRoomVersion());
            jsonAttrs.addProperty("userVersion", ConfigManager.getInstance().getUserVersion());
            // request code 2: data sync info
            sendPost(2, getString(R.string.main_loading_data) + "uncancel", ResponseParser
                    .buildRequest("001003", 3, jsonAttrs, null));
            AppLog.info("SyncData=====" + ResponseParser.buildRequest("001003", 3, jsonAttrs, null).toString());
        }
    }

    @Override
    protected void handleMessage2(ResponseWrapper message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    // The account passed on is the field text trimmed again, which matches what
                    // submitLogin sent before newline removal.
                    LoginBusiness.create(this.activity).login(message, accountEditText.getText().toString().trim(), LoginType.NORMAL);
                    // userInfo is stored before syncData or navigateAfterLogin runs, because
                    // navigation reads it now or later from handleSyncFailure.
                    userInfoJson = message.response.domains.get("userInfo").getAsJsonObject();
                    if (StringUtil.isNotNull(sourceType) && sourceType.equals("noLogin")) {
                        syncData();
                    } else {
                        navigateAfterLogin();
                    }
                } else {
                    DialogUtil.showMessageDialog(activity, message.response.message, R.string.confirm);
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    startDataSync(message.response.domains, message.response.attrs);
                } else {
                    // A failed sync reply goes through the same 10004 path as a failure reported
                    // by SyncManager.
                    messageHandler.sendEmptyMessage(10004);
                }
                break;
            case 3:
                if (message.response.code == 0) {
                    JsonObject attrsObj = message.response.attrs;
                    // Only status 1 and 2 act; any other status, or no status, leaves the user on
                    // this screen.
                    if (attrsObj.has("status")) {
                        int status = attrsObj.get("status").getAsInt();
                        if (status == 1) {//未绑定手机号
                            Intent intent = new Intent(activity, LoginBindCellphoneActivity.class);
                            // The bind screen gets both request objects as JSON strings so it can
                            // repeat the third-party login after binding.
                            intent.putExtra("attrsObj", loginAttrs.toString());
                            intent.putExtra("domainsObj", loginDomains.toString());
                            startActivity(intent);
                        } else if (status == 2) {//已绑定
                            if (loginAttrs.has("platform")) {
                                int platform = loginAttrs.get("platform").getAsInt();
                                // The platform number stored when the request was built chooses
                                // the login type recorded by LoginBusiness.
                                if (platform == 1) {
                                    LoginBusiness.create(this.activity).loginByPlatform(message, LoginType.WX);
                                } else if (platform == 2) {
                                    LoginBusiness.create(this.activity).loginByPlatform(message, LoginType.QQ);
                                }
                            }
                            EventPublisher.postLoginEvent();
                            navigateToMain("home", "", true);
                            activity.finish();
                        }
                    }
                } else {
                    ToastUtil.showLongToast(message.response.message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a non-cancellable progress dialog, loads area data, then hands the reply's domains and
     * attrs to SyncManager, which answers on messageHandler.
     */
    private void startDataSync(JsonObject domains, JsonObject attrs) {
        loadingDialog = DialogUtil.showProgressDialog(activity, R.string.main_loading_data);
        loadingDialog.setCancelable(false);
        AppDataInit.create(this.activity).initAreaData();
        this.syncManager.syncAll(domains, attrs, messageHandler);
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10003: // sync succeeded
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // On the first sync only, enabled public accounts are reordered through
                    // PublicAccountDAL, and the sync flag is set so later syncs skip this.
                    if (!syncManager.hasSynced()) {
                        List<PublicAccountModel> list = PublicAccountDAL.getInstance().listEnabledByState("1");
                        PublicAccountDAL.getInstance().batchUpdateOrder(list);
                        syncManager.setSyncing("true");
                    }
                    // MainActivity opens from here only when the stored nickname is empty; either
                    // way the chat connection starts, the login event is posted and the host
                    // activity finishes.
                    if (!StringUtil.isNotNull(LoginConfigStore.loadLoginConfig().getNickname())) {
                        navigateToMain("nickname", "login", true);
                    }
                    ChatConnectionManager.getInstance().connect();
                    EventPublisher.postLoginEvent();
                    activity.finish();
                    break;
                case 10004: // sync failed
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    handleSyncFailure();
                    break;
                default:
                    break;
            }
        }
    };

    private void handleSyncFailure() {
        // If data was synced before, navigation goes on with the earlier data, using userInfoJson
        // from the code 1 reply.
        if (syncManager.hasSynced()) {
            AppLog.info("ronnie login SyncDataFailure =====================");
            navigateAfterLogin();
            return;
        }
        // Otherwise the stored login config is cleared and a non-cancellable retry or exit dialog
        // appears, unless the activity is already finishing.
        LoginConfigStore.clearLoginConfig();
        if (!activity.isFinishing()) {
            DialogUtil.showConfirmDialog(activity, R.string.dialog_initdata_error, R.string.dialog_retry, R.string.dialog_exit, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Retry repeats the whole password login through submitLogin, not only the
                    // sync request.
                    submitLogin();
                }
            }, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    activity.finish();
                }
            }).setCancelable(false);
        }
    }

    private void submitLogin() {
        String username = accountEditText.getText().toString().trim();
        // Empty username or password, after trimming, stops with a toast before any request is
        // built.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast("用户名不能为空！");
            return;
        }
        String password = passwordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast("密码不能为空！");
            return;
        }
        loginConfig = LoginConfigStore.loadLoginConfig();
        // Puts the typed name and password onto the stored login config object before the request
        // is sent.
        this.loginConfig.setWebLoginPassword(password);
        this.loginConfig.setWebLoginName(username);
        performLogin(username, password);
    }

    private void loadLogOutAvatar() {
        // Precondition: logOutConfig is non-null; both callers check this first. The image is
        // loaded at 96 dp square with the default contact icon as placeholder.
        ImageLoader.loadImage(logOutConfig.getLogOutICO(), R.drawable.contacts_user_default, DensityUtil.dip2px(96f), DensityUtil.dip2px(96f), userLogoImage);
    }

    private void switchToOtherUser() {
        // Greys out and disables the other-user link, resets the avatar, focuses and empties both
        // fields, and marks restoreInputs for onResume.
        otherUserTextView.setTextColor(getResources().getColor(R.color.cl_gray1));
        otherUserTextView.setEnabled(false);
        userLogoImage.setImageResource(R.drawable.contacts_user_default);
        accountEditText.requestFocus();
        accountEditText.setText("");
        passwordEditText.setText("");
        restoreInputs = true;
    }

    public void showPendingMessage() {
        // The global message is cleared after showing, so the next initData does not show it
        // again.
        if (!TextUtils.isEmpty(AppConfig.pendingDialogMessage)) {
            DialogUtil.showMessageDialog(this.activity, AppConfig.pendingDialogMessage, R.string.confirm).setCancelable(false);
            AppConfig.pendingDialogMessage = "";
        }
    }

    private void clearInputs() {
        this.accountEditText.setText("");
        this.passwordEditText.setText("");
    }

    @Override
    public void onDestroyView() {
        // Dismisses a progress dialog still shown by startDataSync so it does not outlive the
        // view.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroyView();
    }

    private void navigateAfterLogin() {
        // Does nothing when no userInfo was received. The Invite screen is chosen only when
        // isInvite exists, is non-empty and reads false; otherwise home is chosen.
        if (userInfoJson != null) {
            if (StringUtil.isNotNull(userInfoJson.get("nickName").getAsString())) {
                if (userInfoJson.has("isInvite") && StringUtil.isNotNull(userInfoJson.get("isInvite").getAsString()) && !userInfoJson.get("isInvite").getAsBoolean()) {//需要强制绑定邀请码
                    navigateToMain("Invite", "", true);
                } else {//已经绑定邀请码，直接进入主页
                    navigateToMain("home", "", true);
                }
            } else {
                // A missing nickname opens the nickname screen without the isFirst extra, unlike
                // the other routes.
                navigateToMain("nickname", "login", false);
            }
            ChatConnectionManager.getInstance().connect();
            EventPublisher.postLoginEvent();
            activity.finish();
        }
    }

    private void navigateToMain(String source, String from, boolean isFirst) {
        Intent intent = new Intent();
        intent.setClass(this.activity, MainActivity.class);
        // Extras are added only when set: isFirst only when true, and source or from only when
        // non-empty.
        if (isFirst)
            intent.putExtra("isFirst", true);
        if (StringUtil.isNotNull(source)) {
            intent.putExtra("source", source);
        }
        if (StringUtil.isNotNull(from)) {
            intent.putExtra("from", from);
        }
        startActivity(intent);
    }
}
