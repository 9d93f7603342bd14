/*
 * Runs a phone-number and SMS-code login screen inside a ViewPager page. The view is inflated
 * once, and the first time the page is visible the fragment copies location values from its
 * arguments and asks for SMS permission. If the permission is granted, an SMS listener fills the
 * code field automatically. The get-code button checks the number, starts a 60-second lockout and
 * posts request 1. The login button checks both fields, disables itself and posts request 2 with a
 * signed timestamp, device fields and location fields. handleMessage2 routes each response by that
 * request code.
 */
package com.dorravex.OAConnect.UI.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorravex.OAConnect.Data.LoginType;
import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Manager.bll.events.EventPublisher;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.fragment.BaseNetworkFragment;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.QrCodeHelper;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.UserInfoChecker;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.sms.SmsRadarManager;
import com.dorravex.OAConnect.sms.smsradar.SmsMessage;
import com.dorravex.OAConnect.sms.smsradar.SmsRadarListener;
import com.dorravex.System.jniEncryptInterface;
import com.google.gson.JsonObject;

/**
 * 快捷登录
 */
public class QuickLoginFragment extends BaseNetworkFragment implements View.OnClickListener {

    private EditText phoneEditText;
    private EditText verificationCodeEditText;
    private ImageView clearPhoneIcon;
    private ImageView clearCodeIcon;
    private Button getCodeButton;
    private Button loginButton;
    /**
     * Holds the timer from the latest startCountdown call so that a failed send in handleMessage2
     * and onDestroy can cancel it; it is null until the first code request.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by submitQuickLogin, so handleMessage2 passes LoginBusiness the number that was actually
     * submitted, even if the field has been edited since.
     */
    private String quickLoginPhone;

    /**
     * These six values stay empty strings until requestSmsPermission copies them from the
     * arguments; submitQuickLogin sends whatever they hold at that moment.
     */
    private String longitude = "";
    private String latitude = "";
    private String desc = "";
    private String province = "";
    private String city = "";
    private String district = "";

    /**
     * Makes requestSmsPermission run at most once per instance, from whichever of onCreateView or
     * setUserVisibleHint first sees the page visible with a view.
     */
    private boolean isSmsInitialized = false; // 标记短信服务是否已初始化

    public QuickLoginFragment() {
    }

    /**
     * requestSmsPermission reads these values back by the same upper-case keys, so the keys in
     * both places must stay identical.
     */
    public QuickLoginFragment(String longitude, String latitude, String desc, String province, String city, String district) {
        Bundle bundle = new Bundle();
        bundle.putString("LONGITUDE", longitude);
        bundle.putString("LATITUDE", latitude);
        bundle.putString("DESC", desc);
        bundle.putString("PROVINCE", province);
        bundle.putString("CITY", city);
        bundle.putString("DISTRICT", district);
        this.setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused across calls, so views and listeners are set up only on the first
        // inflate and later calls return the same tree with its text and timer state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login_quick, container, false);
            initViews();
            bindListeners();

            // 如果 Fragment 当前可见，但短信服务尚未初始化，则请求权限
            if (getUserVisibleHint() && !isSmsInitialized) {
                requestSmsPermission();
                isSmsInitialized = true;
            }
        }
        removeFromParent();
        return rootView;
    }

    /**
     * 在 ViewPager 切换时触发
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView has built rootView; in that case nothing happens
        // here, and onCreateView makes the request once the view exists.
        if (isVisibleToUser && !isSmsInitialized && rootView != null) {
            requestSmsPermission();
            isSmsInitialized = true;
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        phoneEditText = (EditText) findViewSafe(R.id.et_cellphone_number);
        clearPhoneIcon = (ImageView) findViewSafe(R.id.iv_delete_cellphone_number);
        verificationCodeEditText = (EditText) findViewSafe(R.id.et_sms_verification_code);
        clearCodeIcon = (ImageView) findViewSafe(R.id.iv_delete_sms_verification_code);
        getCodeButton = (Button) findViewSafe(R.id.bt_sms_verification_code);
        loginButton = (Button) findViewSafe(R.id.bt_quick_login);
    }

    /**
     * 绑定事件监听器
     */
    private void bindListeners() {
        clearPhoneIcon.setOnClickListener(this);
        clearCodeIcon.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // 手机号输入框焦点变化监听
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With focus, the clear icon follows whether the field has text; losing focus
                // always hides it. The text watcher below can still show it on any non-empty edit,
                // even without focus.
                if (hasFocus) {
                    String phoneNumber = phoneEditText.getText().toString();
                    if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() > 0) {
                        clearPhoneIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearPhoneIcon.setVisibility(View.GONE);
                    }
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }
            }
        });

        // 验证码输入框焦点变化监听
        verificationCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String verificationCode = verificationCodeEditText.getText().toString();
                    if (!TextUtils.isEmpty(verificationCode) && verificationCode.length() > 0) {
                        clearCodeIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearCodeIcon.setVisibility(View.GONE);
                    }
                } else {
                    clearCodeIcon.setVisibility(View.GONE);
                }
            }
        });

        // 手机号输入变化监听
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field from the icon calls setText(""), which lands here with length
                // 0 and hides the icon again.
                if (s.length() > 0) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }
            }
        });

        // 验证码输入变化监听
        verificationCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearCodeIcon.setVisibility(View.VISIBLE);
                } else {
                    clearCodeIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The case labels compare the clicked view's id against layout ids, so the clear icons and
        // both buttons are all handled by this one listener.
        switch (v.getId()) {

            case R.id.iv_delete_cellphone_number:
                phoneEditText.setText("");
                break;

            case R.id.iv_delete_sms_verification_code:
                verificationCodeEditText.setText("");
                break;

            case R.id.bt_sms_verification_code:
                // 点击获取验证码按钮：先校验手机号
                String phoneNumber=phoneEditText.getText().toString().trim();
                if(TextUtils.isEmpty(phoneNumber)){
                    ToastUtil.showToast(getString(R.string.reg_hint));
                    break;
                }

                if(!UserInfoChecker.isValidPhoneNumber(phoneNumber)){
                    ToastUtil.showToast(getString(R.string.quick_login_cellphone_number_format_warning));
                    break;
                }

                if (!NetworkManager.getInstance().isAnyNetworkConnected()) {
                    ToastUtil.showToast(getString(R.string.chat_net_fail));
                    break;
                }

                // 启动倒计时（防止重复点击）
                startCountdown();

                // 请求发送验证码
                sendVerificationCode(phoneNumber);
                break;

            case R.id.bt_quick_login:
                // 点击快捷登录按钮：先校验手机号和验证码
                String phoneNo=phoneEditText.getText().toString().trim();
                if(TextUtils.isEmpty(phoneNo)){
                    ToastUtil.showToast(getString(R.string.reg_hint));
                    break;
                }

                if(!UserInfoChecker.isValidPhoneNumber(phoneNo)){
                    ToastUtil.showToast(getString(R.string.quick_login_cellphone_number_format_warning));
                    break;
                }

                String verificationCode = verificationCodeEditText.getText().toString().trim();
                if(TextUtils.isEmpty(verificationCode)){
                    ToastUtil.showToast(getString(R.string.quick_login_input_verification_code_warning));
                    break;
                }

                if (!NetworkManager.getInstance().isAnyNetworkConnected()) {
                    ToastUtil.showToast(getString(R.string.chat_net_fail));
                    break;
                }

                // 防止重复点击：禁用登录按钮
                loginButton.setEnabled(false);

                // 提交快捷登录
                submitQuickLogin(phoneNo, verificationCode);
                break;

            default:
                break;
        }
    }

    /**
     * 读取定位参数并请求短信权限（由 ViewPager 控制调用时机）
     */
    private void requestSmsPermission() {
        // The location fields are filled here, not at creation, so a login submitted before this
        // has run sends empty strings.
        Bundle bundle = getArguments();
        longitude = bundle.getString("LONGITUDE");
        latitude = bundle.getString("LATITUDE");
        desc = bundle.getString("DESC");
        province = bundle.getString("PROVINCE");
        city = bundle.getString("CITY");
        district = bundle.getString("DISTRICT");

        // The SMS listener starts only on grant. On denial the code must be typed by hand, and no
        // second request follows because isSmsInitialized is already true.
        PermissionHelper.requestSms(hostActivity, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startSmsRadar();
                        AppLog.debug("《======快捷登录成功获取监听短信权限=====》");
                    }

                    @Override
                    public void onDenied(String permission) {
                        AppLog.error("《======快捷登录无法获取监听短信权限=====》");
                    }
                });
    }

    /**
     * 启动短信监听服务
     */
    private void startSmsRadar() {
        AppLog.info("VerificationCodeActivity---initializeSmsRadarService");
        // Both the received and the read callbacks hand the message to QrCodeHelper, which decides
        // what gets written into the code field.
        SmsRadarManager.startListening(hostActivity, new SmsRadarListener() {
            @Override
            public void onSmsReceived(SmsMessage sms) {
                QrCodeHelper.fillVerificationCode(hostActivity, verificationCodeEditText, sms);
            }

            @Override
            public void onSmsRead(SmsMessage sms) {
                QrCodeHelper.fillVerificationCode(hostActivity, verificationCodeEditText, sms);
            }
        });
    }

    /**
     * 验证码按钮倒计时
     */
    public void startCountdown() {
        getCodeButton.setBackgroundResource(R.drawable.verifi_disable);
        getCodeButton.setTextColor(getResources().getColor(R.color.white));
        getCodeButton.setEnabled(false);
        // The timer runs 60,000 ms in 1,000 ms ticks. onTick shows whole seconds by integer
        // division, so 59,400 ms left displays as 59.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(String.format(getString(R.string.vc_review_getvc), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                getCodeButton.setBackgroundResource(R.drawable.verifi_enable);
                getCodeButton.setTextColor(getResources().getColor(R.color.btn_orange1));
                getCodeButton.setEnabled(true);
                // The label is reset from a literal here, not from a string resource.
                getCodeButton.setText("获取验证码");
            }
        };
        countDownTimer.start();
    }

    /**
     * 发送验证码请求
     */
    private void sendVerificationCode(String phoneNumber) {
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("mobilePhone", phoneNumber);
        attrsObj.addProperty("codeSource", "8");

        // Request code 1 is what handleMessage2 switches on to match this response. The second
        // buildRequest call builds the same request again only so it can be logged.
        sendPost(1, "uncancel发送中...", ResponseParser.buildRequest("001013", 1, attrsObj, null));
        AppLog.info(ResponseParser.buildRequest("001013", 1, attrsObj, null).toString());
    }

    /**
     * 提交快捷登录请求
     */
    private void submitQuickLogin(String phoneNumber, String verificationCode) {
        JsonObject attrsObj = new JsonObject();
        // One timestamp string is both signed and sent, so the two values always describe the same
        // instant.
        String timestamp = System.currentTimeMillis() + "";
        attrsObj.addProperty("sign", jniEncryptInterface.getInstance().jnisign(hostActivity, timestamp));
        attrsObj.addProperty("timestamp", timestamp);
        attrsObj.addProperty("mobilePhone", phoneNumber);
        attrsObj.addProperty("verifyCode", verificationCode);
        // This is stored before the request is sent, so it is already set when the response
        // arrives.
        quickLoginPhone = phoneNumber;
        attrsObj.addProperty("imei", DensityUtil.getImei());
        // loadUserLabel is called once for each level field.
        attrsObj.addProperty("level1", UserLabelManager.loadUserLabel().getLevel1());
        attrsObj.addProperty("level2", UserLabelManager.loadUserLabel().getLevel2());
        attrsObj.addProperty("longitude", longitude);
        attrsObj.addProperty("latitude", latitude);
        attrsObj.addProperty("desc", desc);
        attrsObj.addProperty("province", province);
        attrsObj.addProperty("city", city);
        attrsObj.addProperty("district", district);
        attrsObj.addProperty("os", DensityUtil.getOs());
        attrsObj.addProperty("osRelease", DensityUtil.getOsRelease());
        attrsObj.addProperty("deviceModel", DensityUtil.getDeviceModel());
        // Request code 2 selects the login branch in handleMessage2.
        sendPost(2, "登录中...uncancel", ResponseParser.buildRequest("001020", 1, attrsObj, null));
    }

    @Override
    protected void handleMessage2(ResponseWrapper message) {
        // requestCode is the first argument that was given to sendPost: 1 for sending the code, 2
        // for login.
        switch (message.requestCode) {
            case 1: // 发送验证码回调
                // Response code 0 means success. Any other code ends the countdown and shows the
                // server's message.
                if (message.response.code == 0) {
                    ToastUtil.showToast("发送成功！");
                } else {
                    // CountDownTimer.cancel stops ticks but never calls onFinish, so onFinish is
                    // called directly to restore the button's background, colour, enabled state
                    // and text at once.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                    ToastUtil.showToast(message.response.message);
                }
                break;

            case 2: // 快捷登录回调

                int resultCode = message.response.code;
                if (resultCode == 0) {
                    // 登录成功，处理业务逻辑
                    LoginBusiness.create(hostActivity).login(message, quickLoginPhone, LoginType.QUICK);
                    EventPublisher.postLoginEvent();
                    navigateToMain("home", "", true);
                    hostActivity.finish();
                } else {
                    ToastUtil.showLongToast(message.response.message);
                }
                // 使用 null 检查避免空指针
                if (loginButton != null) {
                    loginButton.setEnabled(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 跳转到主页
     */
    private void navigateToMain(String source, String from, boolean isFirst) {
        Intent intent = new Intent();
        intent.setClass(hostActivity, MainActivity.class);
        // Extras are added only when they carry something: isFirst only when true, source and from
        // only when non-empty. The login path passes "" for from, so that extra is left out.
        if (isFirst) {
            intent.putExtra("isFirst", true);
        }
        if (StringUtil.isNotEmpty((Object) source)) {
            intent.putExtra("source", source);
        }
        if (StringUtil.isNotEmpty((Object) from)) {
            intent.putExtra("from", from);
        }
        startActivity(intent);
    }

    /**
     * 停止短信监听服务
     */
    private void stopSmsRadar() {
        AppLog.info("VerificationCodeActivity---stopSmsRadarService");
        SmsRadarManager.stopListening(hostActivity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission results on to PermissionHelper, the same helper
        // requestSmsPermission used to make the request.
        PermissionHelper.handlePermissionsResult(permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled so its callbacks stop touching getCodeButton after destruction.
        // stopSmsRadar is called even if permission was denied and listening never started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        stopSmsRadar();
        super.onDestroy();
    }
}
