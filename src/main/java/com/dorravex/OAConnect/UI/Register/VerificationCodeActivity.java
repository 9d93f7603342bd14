/*
 * Screen where the user enters an SMS verification code for the phone number and password received
 * as extras. A "type" of 1 is the only value for which the get-code and submit buttons do
 * anything. With type 1 the resend countdown starts at once, get-code posts request code 2, and
 * submit posts the full registration as request code 4. That registration carries the code, the
 * password, device details and any location gathered so far. Permission callbacks start an SMS
 * listener that fills the code field from incoming messages, and a location lookup that fills the
 * location fields. networkCallBack restarts the countdown after a code is sent and, after a
 * successful registration, logs in and opens MainActivity. onDestroy then stops the listener and
 * the timer.
 */
package com.dorravex.OAConnect.UI.Register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Data.LoginType;
import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Model.map.LocationInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.QrCodeHelper;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.location.LocationManager;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.sms.SmsRadarManager;
import com.dorravex.OAConnect.sms.smsradar.SmsMessage;
import com.dorravex.OAConnect.sms.smsradar.SmsRadarListener;
import com.google.gson.JsonObject;

public class VerificationCodeActivity extends BaseRigisterActvity
        implements View.OnClickListener {
    private TextView phoneTip;
    private EditText codeEdit;
    private Button submitButton;
    private ImageView delIcon;
    private Button getCodeButton;
    /**
     * Get-code is disabled while a countdown runs, so a new timer is only created after the
     * previous one has finished. This field holds the one that may still be running, which
     * onDestroy cancels.
     */
    private CountDownTimer countDownTimer;

    private String phoneNo;
    private String phonePwd;
    /**
     * getInt gives 0 when the "type" extra is missing. With 0, neither get-code nor submit posts
     * anything.
     */
    private int type = 0;

    /**
     * The location values stay empty unless the location lookup succeeds before submit is tapped.
     */
    private String longitude = "";
    private String latitude = "";
    private String desc = "";
    private String province = "";
    private String city = "";
    private String district = "";



    /**
     * type类型 1-注册
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_verificationcode);
        // All three values come from the extras bundle, which this code expects to be present.
        phoneNo = getIntent().getExtras().getString("phoneNo");
        phonePwd = getIntent().getExtras().getString("phonePwd");
        type = getIntent().getExtras().getInt("type");
        initViews();
        setListeners();
        // Only type 1 locks get-code for the first 60 seconds after the screen opens.
        if (type == 1) startCountDown();
        registerPermissionListeners();
    }

    private void initViews() {
        initTitleBar("填写验证码", null);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        phoneTip = (TextView) findViewById(R.id.txtVCPhone);
        codeEdit = (EditText) findViewById(R.id.edtVC);
        getCodeButton = (Button) findViewById(R.id.btnGetVC);
        // The vc_tip format string receives the phone number, so the tip names the number the code
        // was sent to.
        phoneTip.setText(String.format(getString(R.string.vc_tip),
                phoneNo));
        delIcon = (ImageView) findViewById(R.id.imvDelIcon);
    }

    private void setListeners() {
        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        delIcon.setOnClickListener(this);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon is visible only while the code field holds text.
                if (s.length() > 0) {
                    delIcon.setVisibility(View.VISIBLE);
                } else {
                    delIcon.setVisibility(View.GONE);
                }
            }
        });
        // bar_left is supplied by the base class. Its tap goes to goBack instead of going through
        // this class's onClick switch.
        bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imvDelIcon:
                codeEdit.setText("");
                break;
            case R.id.btnGetVC:
                // The network check guards only get-code. Submit posts without it.
                if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                    if (type == 1) {
                        requestVerificationCode();
                    }
                } else {
                    ToastUtil.showToast("网络连接失败，请检查你的网络设置");
                }
                break;
            case R.id.btnSubmit:
                // Trim makes a whitespace-only code count as empty, but the code is sent
                // untrimmed.
                if (codeEdit.getText().toString().trim().equals("")) {
                    ToastUtil.showToast("请输入验证码！");
                } else {
                    if (type == 1) {
                        submitRegister();
                    }
                }
                break;
        }
    }


    public void startCountDown() {
        // The button is disabled and restyled first, so it cannot be tapped again during the
        // countdown.
        getCodeButton.setBackgroundResource(R.drawable.verifi_disable);
        getCodeButton.setTextColor(getResources().getColor(R.color.white));
        getCodeButton.setEnabled(false);

        // The timer runs 60 000 ms with a tick every 1 000 ms. onTick shows whole seconds by
        // integer division, so 42 500 ms remaining shows 42. The label counts down until onFinish
        // replaces it with the fixed text.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(String.format(getString(R.string.vc_review_getvc), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Restores the enabled look and label so a new code can be requested.
                getCodeButton.setBackgroundResource(R.drawable.verifi_enable);
                getCodeButton.setTextColor(getResources().getColor(R.color.btn_orange1));
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取验证码");
            }
        };

        countDownTimer.start();

    }

    /**
     * The two requests are independent. Denying SMS only logs an error, and denying location
     * leaves the location fields empty for submitRegister.
     */
    private void registerPermissionListeners() {
        PermissionHelper.requestSms(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                startSmsRadar();
                AppLog.debug("《======找回密码获取监听短信权限=====》");
            }

            @Override
            public void onDenied(String permission) {
                AppLog.error("《======找回密码无法获取监听短信权限=====》");
            }
        });
        PermissionHelper.requestLocationStoragePhone(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                requestLocation();
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    private void requestVerificationCode() {
        JsonObject jsonAttre = new JsonObject();
        jsonAttre.addProperty("mobilePhone", phoneNo);
        // Request code 2 is handled by case 2 in networkCallBack, which restarts the countdown
        // once the server confirms the send.
        httpPost(2, "uncancel发送中...",
                ResponseParser.buildRequest("001005", 1, jsonAttre, null));
    }



    private void submitRegister() {
        // Disabled until networkCallBack case 4 re-enables it, so a second registration cannot be
        // posted while one is pending.
        submitButton.setEnabled(false);
        JsonObject jsonAttre = new JsonObject();
        jsonAttre.addProperty("mobilePhone", phoneNo);
        jsonAttre.addProperty("verificationCode", codeEdit.getText().toString());
        jsonAttre.addProperty("loginPwd", phonePwd);
        jsonAttre.addProperty("imei", DensityUtil.getImei());
        jsonAttre.addProperty("level1", UserLabelManager.loadUserLabel().getLevel1());
        jsonAttre.addProperty("level2", UserLabelManager.loadUserLabel().getLevel2());
        jsonAttre.addProperty("longitude", longitude);
        jsonAttre.addProperty("latitude", latitude);
        jsonAttre.addProperty("desc", desc);
        jsonAttre.addProperty("province", province);
        jsonAttre.addProperty("city", city);
        jsonAttre.addProperty("district", district);
        jsonAttre.addProperty("os", DensityUtil.getOsName());
        jsonAttre.addProperty("osRelease", DensityUtil.getOsRelease());
        jsonAttre.addProperty("deviceModel", DensityUtil.getDeviceModel());

        // Request code 4 must match case 4 in networkCallBack.
        httpPost(4, "验证中..." + "uncancel",
                ResponseParser.buildRequest("001008", 3, jsonAttre, null));
        AppLog.info("registerUser");
    }



    @Override
    protected void networkCallBack(ResponseWrapper message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    Intent intent = new Intent(this, UserPwdNickActivity.class);
                    intent.putExtra("phoneNo", phoneNo);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showToast("验证码错误，请重新输入！");
                }
                submitButton.setEnabled(true);
                break;
            case 2:
                if (message.response.code == 0) {
                    ToastUtil.showToast("发送成功！");
                    // The countdown restarts only after a confirmed send. On failure the button
                    // stays enabled so the user can ask again.
                    startCountDown();
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
            case 4:
                if (message.response.code == 0) {
                    // The response is used to log in before MainActivity opens with source
                    // "Invite". finish then removes this screen.
                    LoginBusiness.create(mContext).login(message, phoneNo, LoginType.NORMAL);
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("source", "Invite");
                    intent.putExtra("from", "reg");
                    startActivity(intent);
                    finish();
                } else {
                    // On a non-zero code the server's message is shown, and the user stays here to
                    // correct the code.
                    ToastUtil.showToast(message.response.message);
                }
                // Re-enabled after both outcomes, so a failed registration can be resubmitted.
                submitButton.setEnabled(true);
                break;
        }
    }


    private void startSmsRadar() {
        AppLog.info("VerificationCodeActivity---initializeSmsRadarService");
        // Both new and updated messages are passed to the same helper together with the code
        // field.
        SmsRadarManager.register(this, new SmsRadarListener() {
            @Override
            public void onSmsReceived(SmsMessage sms) {
                QrCodeHelper.fillVerificationCode(mContext, codeEdit, sms);
            }

            @Override
            public void onSmsUpdated(SmsMessage sms) {
                QrCodeHelper.fillVerificationCode(mContext, codeEdit, sms);
            }
        });
    }



    /**
     * Counterpart of startSmsRadar, called from onDestroy so the listener does not outlive the
     * activity.
     */
    private void stopSmsRadar() {
        AppLog.info("VerificationCodeActivity---stopSmsRadarService");
        SmsRadarManager.unregister(this);
    }

    private void requestLocation() {
        // The lookup runs only with a network connection and is not retried later, so the location
        // fields may stay empty.
        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
            LocationManager locationManager = LocationManager.getInstance();
            locationManager.requestLocation(new LocationManager.LocationCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    AppLog.error("getClientLocation===VerificationCodeActivity===============errorCode[" + errorCode + "]====errorMsg:" + errorMsg);
                }

                @Override
                public void onSuccess(LocationInfo data) {
                    longitude = data.getLongitude();
                    latitude = data.getLatitude();
                    desc = data.getDesc();
                    province = data.getProvince();
                    city = data.getCity();
                    district = data.getDistrict();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results on so PermissionHelper sees the outcome of the requests made in
        // registerPermissionListeners.
        PermissionHelper.handlePermissionsResult(permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        // The SMS listener is stopped and the timer cancelled before super.onDestroy. This keeps
        // either of them from updating views of a destroyed activity.
        stopSmsRadar();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
