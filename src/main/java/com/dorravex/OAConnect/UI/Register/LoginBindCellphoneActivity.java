/*
 * Binds a phone number to a third-party login and then logs the user in. On create it reads two
 * JSON objects from the intent and asks for SMS permission; once granted, incoming or sent SMS
 * fill the code field. Sending a code starts a 60-second button countdown and posts request 1.
 * Binding merges phone and code into the intent's attrs and posts request 2 with the domains.
 * networkCallBack branches on the request code: a successful bind logs in by platform, broadcasts
 * login events, opens the main screen and finishes. onDestroy cancels the timer and stops SMS
 * listening.
 */
package com.dorravex.OAConnect.UI.Register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorravex.OAConnect.Data.LoginType;
import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Manager.bll.events.EventPublisher;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.QrCodeHelper;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.sms.SmsRadarManager;
import com.dorravex.OAConnect.sms.smsradar.SmsMessage;
import com.dorravex.OAConnect.sms.smsradar.SmsRadarListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * 绑定手机页面
 */
public class LoginBindCellphoneActivity extends BaseNetWorkActivity implements View.OnClickListener {
    private EditText phoneEditText;
    private EditText codeEditText;
    private ImageView deletePhoneButton;
    private ImageView deleteCodeButton;
    private Button sendCodeButton;
    private Button bindButton;

    /**
     * A new timer is made on each send; only the latest is kept for cancel in onDestroy, and the
     * send button stays disabled while one runs.
     */
    private CountDownTimer countDownTimer;

    //从页面获取到的jsonObject对象
    private JsonObject attrsObj;
    /**
     * Sent as the fourth argument of the bind request; stays null when the intent lacks either
     * JSON extra.
     */
    private JsonObject domainsObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_bind_cellphone);

        initTitleBar(getString(R.string.login_bind_cellphone_title), null);

        //init views
        bindViews();
        // Runs after bindViews because the listeners use the view fields.
        setListeners();

        //init data
        parseIntentAndCheckPermission();
    }

    private void bindViews() {
        phoneEditText = (EditText) findViewById(R.id.et_cellphone_number);
        deletePhoneButton = (ImageView) findViewById(R.id.iv_delete_cellphone_number);
        codeEditText = (EditText) findViewById(R.id.et_sms_verification_code);
        deleteCodeButton = (ImageView) findViewById(R.id.iv_delete_sms_verification_code);
        sendCodeButton = (Button) findViewById(R.id.bt_sms_verification_code);
        bindButton = (Button) findViewById(R.id.bt_bind_cellphone);
    }

    private void setListeners() {
        deletePhoneButton.setOnClickListener(this);
        deleteCodeButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        // The delete icon shows only while the field has focus and text; losing focus always hides
        // it.
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if ( hasFocus ) {
                    String phoneNumber = phoneEditText.getText().toString();
                    if ( !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() > 0) {
                        deletePhoneButton.setVisibility(View.VISIBLE);
                    } else {
                        deletePhoneButton.setVisibility(View.GONE);
                    }
                } else {
                    deletePhoneButton.setVisibility(View.GONE);
                }
            }
        });

        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if ( hasFocus ) {
                    String verificationCode = codeEditText.getText().toString();
                    if ( !TextUtils.isEmpty(verificationCode) && verificationCode.length() > 0) {
                        deleteCodeButton.setVisibility(View.VISIBLE);
                    } else {
                        deleteCodeButton.setVisibility(View.GONE);
                    }
                } else {
                    deleteCodeButton.setVisibility(View.GONE);
                }
            }
        });

        // Keeps the icon in step with typing; clearing the field through the delete icon also
        // fires this and hides it.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ( s.length() > 0) {
                    deletePhoneButton.setVisibility(View.VISIBLE);
                } else {
                    deletePhoneButton.setVisibility(View.GONE);
                }
            }
        });

        // Same rule for the code field: visible only while it holds text.
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ( s.length() > 0) {
                    deleteCodeButton.setVisibility(View.VISIBLE);
                } else {
                    deleteCodeButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // All four buttons share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.iv_delete_cellphone_number:
                phoneEditText.setText("");
                break;
            case R.id.iv_delete_sms_verification_code:
                codeEditText.setText("");
                break;
            case R.id.bt_sms_verification_code:
                // Trimmed, so a number of only spaces counts as empty.
                String phoneNumber = phoneEditText.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.showToast(getString(R.string.login_bind_cellphone_input_number_warning));

                } else if (!NetworkManager.getInstance().isAnyNetworkConnected()) {
                    ToastUtil.showToast(getString(R.string.chat_net_fail));
                } else {
                    // The countdown starts before the request, so the button stays locked for 60
                    // seconds even if the request then fails.
                    startCountDown();
                    requestVerificationCode(phoneNumber);
                }
                break;
            case R.id.bt_bind_cellphone:
                // Checks run in order: number, then code, then network; only the first failing one
                // shows a toast.
                String phoneNo = phoneEditText.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNo)){
                    ToastUtil.showToast(getString(R.string.login_bind_cellphone_input_number_warning));
                }
                else {
                    String verificationCode = codeEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(verificationCode)) {
                        ToastUtil.showToast(getString(R.string.login_bind_cellphone_input_verification_code_warning));
                    }
                    else if (!NetworkManager.getInstance().isAnyNetworkConnected()) {
                        ToastUtil.showToast(getString(R.string.chat_net_fail));
                    }
                    else {
                        // Disabled until the bind response arrives; networkCallBack turns it back
                        // on, which blocks double submits.
                        bindButton.setEnabled(false);
                        bindCellphone(phoneNo, verificationCode);
                    }
                }
                break;
        }
    }

    /* ----------- data methods--------------- */

    /**
     * 解析页面传递过来的jsonObject并且判断是否获取读短信的权限
     */
    private void parseIntentAndCheckPermission() {
        Intent intent = getIntent();
        // Both extras must be non-empty to be parsed; otherwise attrsObj stays null, and
        // bindCellphone needs it set.
        if ( intent != null ) {
            String attrsJson = intent.getStringExtra("attrsObj");
            String domainsJson = intent.getStringExtra("domainsObj");
            if ( !TextUtils.isEmpty(attrsJson) && !TextUtils.isEmpty(domainsJson)  ) {
                JsonParser parser = new JsonParser();
                // The cast throws if the extra parses to JSON that is not an object.
                attrsObj = (JsonObject) parser.parse(attrsJson);
                domainsObj = (JsonObject) parser.parse(domainsJson);
            } else {
                AppLog.error("绑定手机号jsonObject参数传递失败!");
            }
        }

        //打开判断短息读取权限
        PermissionHelper.requestSms(this, new PermissionCallback() {
            // SMS listening starts only after permission is granted; on denial the user types the
            // code by hand.
            @Override
            public void onGranted() {
                initSmsRadar();
                AppLog.debug("《======快捷绑定手机号成功获取监听短信权限=====》");
            }

            @Override
            public void onDenied(String permission) {
                AppLog.error("《======快捷绑定手机号无法获取监听短信权限=====》");
            }
        });
    }

    /**
     * 初始化短信监听
     */
    private void initSmsRadar() {
        AppLog.info("VerificationCodeActivity---initializeSmsRadarService");

        // Sent and received SMS are both passed to QrCodeHelper to fill the code field.
        SmsRadarManager.initializeSmsRadarService(this, new SmsRadarListener() {
            @Override
            public void onSmsSent(SmsMessage sms) {
                QrCodeHelper.fillVerificationCode(mContext,
                        codeEditText, sms);
            }

            @Override
            public void onSmsReceived(SmsMessage sms) {
                QrCodeHelper.fillVerificationCode(mContext,
                        codeEditText, sms);
            }
        });
    }

    public void startCountDown(){
        sendCodeButton.setBackgroundResource(R.drawable.verifi_disable);
        sendCodeButton.setTextColor(getResources().getColor(R.color.white));
        sendCodeButton.setEnabled(false);//设置按钮不可以点击
        // Runs 60000 ms with a tick each 1000 ms; the label shows whole seconds left, e.g. 58700
        // ms gives 58.
        countDownTimer = new CountDownTimer(60000, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(String.format(getString(R.string.vc_review_getvc), millisUntilFinished/1000));
            }

            @Override
            public void onFinish() {
                // Restores the enabled look and text so a new code can be asked for.
                sendCodeButton.setBackgroundResource(R.drawable.verifi_enable);
                sendCodeButton.setTextColor(getResources().getColor(R.color.btn_orange1));
                sendCodeButton.setEnabled(true);//设置按钮可以点击
                sendCodeButton.setText("获取验证码");
            }
        };
        countDownTimer.start();
    }

    // 请求服务器向手机号发送短信验证码
    private void requestVerificationCode(String phoneNumber) {
        // This local attrsObj shadows the field, so asking for a code never changes the data used
        // for binding.
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("mobilePhone", phoneNumber);
        attrsObj.addProperty("codeSource", "7");
        // Request code 1 is the key networkCallBack uses to route this response.
        httpPost(1, "uncancel发送中...", ResponseParser.buildRequest("001013", 1, attrsObj, null));
        // Builds the request a second time only to log it.
        AppLog.info( ResponseParser.buildRequest("001013", 1, attrsObj, null).toString());
    }

    /**
     * 上传、绑定手机号
     * @param phoneNumber
     * @param verificationCode
     */
    private void bindCellphone(String phoneNumber, String verificationCode) {
        // Writes into the field object itself, so a retry just overwrites the same three keys.
        attrsObj.addProperty("mobilePhone", phoneNumber);
        attrsObj.addProperty("verificationCode", verificationCode);
        attrsObj.addProperty("codeSource", "7");

        // Request code 2 routes the reply to the bind branch of networkCallBack.
        httpPost(2, "绑定中...uncancel", ResponseParser.buildRequest("001018", 1, attrsObj, domainsObj));
        AppLog.info(ResponseParser.buildRequest("001018", 1, attrsObj, domainsObj).toString());
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        switch (message.requestCode) {
            case 1:
            // Response code 0 means the code was sent; any other code shows the server's message.
            if(message.response.code == 0) {
                ToastUtil.showToast("发送成功！");
            }
            else {
                ToastUtil.showToast(message.response.message);
            }
            break;
            case 2:
                //绑定手机号
                int resultCode = message.response.code;
                if (resultCode == 0) {
                    //绑定成功,此处要调取登录的方法：
                    if (attrsObj != null && attrsObj.has("platform")) {
                        // Platform 1 logs in as WX and 2 as QQ; a missing or other platform skips
                        // this login but still goes on to the events and main screen.
                        int platform = attrsObj.get("platform").getAsInt();
                        if (platform == 1) {
                            LoginBusiness.create(LoginBindCellphoneActivity.this).login(message, LoginType.WX);
                        } else if (platform == 2) {
                            LoginBusiness.create(LoginBindCellphoneActivity.this).login(message, LoginType.QQ);
                        }
                    }
                    // Publishes the login event before opening the main screen.
                    EventPublisher.postLoginEvent();

                    // 第三方登录成功，直接进入首页
                    navigateToMain("home", "", true);
                    EventBus.getDefault().post(new MsgEvent("", "", new Date(), 6));
                    // Closes the binding screen once the main screen has been started.
                    finish();
                } else if (resultCode == -1) {
                    //提示异常
                    Intent intent = new Intent(LoginBindCellphoneActivity.this, LoginBindCellphoneAbnormalActivity.class);
                    startActivity(intent);
                } else if (resultCode == -2) {
                    //提示手机号已绑定别的微信用户
                    ToastUtil.showLongToast(getString(R.string.login_bind_cellphone_already_bind_warning));
                } else if (resultCode == -3) {
                    //提示手机当前微信用户已绑定别的手机号
                    ToastUtil.showLongToast(getString(R.string.login_bind_cellphone_account_already_bind_warning));
                } else {
                    ToastUtil.showLongToast(message.response.message);
                }

                // Runs after every bind outcome, so a failed bind can be retried.
                if ( bindButton != null ) {
                    bindButton.setEnabled(true);
                }
                break;
        }
    }

    /**
     * 主页面跳转
     */
    private void navigateToMain(String source, String from, boolean isFirst) {
        // 自动进入主页面代码
        Intent intent = new Intent();
        // isFirst is put only when true, and source and from only when non-empty; the caller here
        // passes an empty from, so that extra is left out.
        intent.setClass(LoginBindCellphoneActivity.this, MainActivity.class);
        if (isFirst) {
            intent.putExtra("isFirst", true);
        }
        if(StringUtil.isNotEmpty(source)) {
            intent.putExtra("source", source);
        }
        if(StringUtil.isNotEmpty(from)) {
            intent.putExtra("from", from);
        }
        startActivity(intent);
    }

    /**
     * 停止短信监听
     */
    private void stopSmsRadar() {
        AppLog.info("VerificationCodeActivity---stopSmsRadarService");
        // Called from onDestroy so the SMS listener does not outlive the screen.
        SmsRadarManager.stopSmsRadarService(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Besides the superclass handling, forwards the results to PermissionHelper, which is the
        // helper that received the SMS request.
        PermissionHelper.handlePermissionsResult(permissions, grantResults);
    }

    @Override
    public void onDestroy() {

        // Cancelling stops ticks from writing to the button after the screen is gone;
        // super.onDestroy runs last.
        if ( countDownTimer != null) {
            countDownTimer.cancel();
        }
        stopSmsRadar();
        super.onDestroy();
    }
}
