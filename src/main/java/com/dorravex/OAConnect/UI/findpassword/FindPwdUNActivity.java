/*
 * Both buttons share one click handler. The phone number is checked first, then the view id
 * chooses between requesting an SMS code (request 1) and submitting the code and new password
 * (request 2). Requesting a code starts a 60-second countdown that disables the code button and
 * relabels it every second. A failed code request stops the countdown and restores the button at
 * once. Only a successful reset closes the screen, and onDestroy cancels the timer so it stops
 * changing the button once the activity is gone.
 */
package com.dorravex.OAConnect.UI.findpassword;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.UserInfoChecker;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;

/**
 * Password reset: phone number, SMS code (001006), new password (001007), then back to login.
 */
public class FindPwdUNActivity extends BaseNetWorkActivity implements View.OnClickListener {
    private EditText phoneEdit, codeEdit, passwordEdit;
    private Button codeButton;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pwd_activity);
        initTitleBar(getString(R.string.find_pwd_title), null);
        phoneEdit = (EditText) findViewById(R.id.et_find_pwd_phone);
        codeEdit = (EditText) findViewById(R.id.et_find_pwd_code);
        passwordEdit = (EditText) findViewById(R.id.et_find_pwd_new);
        codeButton = (Button) findViewById(R.id.bt_find_pwd_code);
        codeButton.setOnClickListener(this);
        findViewById(R.id.bt_find_pwd_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone number is validated for both buttons, so a submit also needs a valid number.
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(getString(R.string.reg_hint));
            return;
        }
        if (!UserInfoChecker.isValidPhoneNumber(phone)) {
            ToastUtil.showToast(getString(R.string.quick_login_cellphone_number_format_warning));
            return;
        }
        JsonObject attrs = new JsonObject();
        attrs.addProperty("mobilePhone", phone);
        // Any id other than the code button is treated as the submit button.
        if (v.getId() == R.id.bt_find_pwd_code) {
            if (!NetworkManager.getInstance().isAnyNetworkConnected()) {
                ToastUtil.showToast(getString(R.string.chat_net_fail));
                return;
            }
            // The network is checked before the countdown starts, so an offline tap does not lock
            // the button. The countdown starts before the request, so the button cannot be pressed
            // again while waiting for the reply.
            startCountdown();
            httpPost(1, "", ResponseParser.buildRequest(ServerConfig.RCODE_001006, 1, attrs, null));
        } else {
            String code = codeEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToast(getString(R.string.quick_login_input_verification_code_warning));
                return;
            }
            // Accepts 6 to 20 characters after trimming; for example, 5 is rejected and 20 is
            // accepted.
            if (password.length() < 6 || password.length() > 20) {
                ToastUtil.showToast(getString(R.string.layb_reg_password_hint));
                return;
            }
            attrs.addProperty("verificationCode", code);
            attrs.addProperty("loginPwd", password);
            httpPost(2, getString(R.string.progress_load), ResponseParser.buildRequest(ServerConfig.RCODE_001007, 1, attrs, null));
        }
    }

    private void startCountdown() {
        codeButton.setEnabled(false);
        codeButton.setBackgroundResource(R.drawable.verifi_disable);
        codeButton.setTextColor(getResources().getColor(R.color.white));
        // Runs for 60,000 ms in total and ticks every 1,000 ms.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds, so 59,998 ms left shows 59.
                codeButton.setText(String.format(getString(R.string.vc_review_getvc), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                codeButton.setEnabled(true);
                codeButton.setBackgroundResource(R.drawable.verifi_enable);
                codeButton.setTextColor(getResources().getColor(R.color.btn_orange1));
                codeButton.setText(R.string.layb_get_sms_code);
            }
        }.start();
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        if (message.response.code != 0) {
            // cancel alone would leave the button disabled and showing its last count. Calling
            // onFinish directly restores it at once.
            if (message.requestCode == 1 && countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
            ToastUtil.showToast(message.response.message);
            return;
        }
        // A successful code request needs no action here, and the countdown keeps running.
        if (message.requestCode == 2) {
            ToastUtil.showToast(getString(R.string.find_pwd_success));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // countDownTimer is null when no code was ever requested.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
