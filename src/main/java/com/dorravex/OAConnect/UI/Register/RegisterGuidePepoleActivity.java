/*
 * Screen where a newly signed-in user may give a referrer's phone number before reaching the main
 * screen. Tapping submit first checks the network. An empty field then asks for confirmation. The
 * number is posted as request code 1 through the base class's httpPost, and the base class answers
 * through networkCallBack with that same code. On success it stores the invite flag in the saved
 * login config, publishes a login event and opens MainActivity. The cancel button also sets the
 * flag and posts whatever the field holds, and the "from" extra read at creation is handed on to
 * MainActivity unchanged.
 */
package com.dorravex.OAConnect.UI.Register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Manager.bll.events.EventPublisher;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.google.gson.JsonObject;

public class RegisterGuidePepoleActivity extends BaseNetWorkActivity
        implements View.OnClickListener {

    private EditText invitePhoneEdit;
    private Button submitButton;
    private ImageView deleteIcon;
    private Button cancelButton;
    /**
     * Filled from the "from" extra in onCreate and forwarded by goToMain. getStringExtra gives
     * null when the extra is absent, so null can be passed on.
     */
    private String fromPage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        fromPage = intent.getStringExtra("from");


        setContentView(R.layout.reg_guid_people);

        initViews();
        setListeners();
    }

    private void initViews() {
        initTitleBar("填写推荐人手机号", null);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        invitePhoneEdit = (EditText) findViewById(R.id.edtInvitePhone);
        deleteIcon = (ImageView) findViewById(R.id.imvDelInvitePhone);

        // The left title-bar button is hidden, so this screen offers no title-bar way back.
        bar_left.setVisibility(View.GONE);


    }

    private void setListeners() {
        deleteIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        invitePhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon is visible only while the field holds at least one character,
                // including spaces.
                if (s.length() > 0) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    private void submitInvite() {
        // Disabled to stop repeat posts. networkCallBack re-enables it for request code 1 on both
        // success and failure.
        submitButton.setEnabled(false);
        String invMbl = invitePhoneEdit.getText().toString();
        JsonObject attreJson = new JsonObject();
        attreJson.addProperty("invMbl", invMbl);
        // Request code 1 is the value networkCallBack's case 1 matches, so the two must stay in
        // step.
        httpPost(1, "uncancel" + getString(R.string.progress_commit),
                ResponseParser.buildRequest("001015", 1, attreJson, null));

        // Builds the same request a second time only so it can be logged.
        AppLog.info(ResponseParser.buildRequest("001015", 1, attreJson, null).toString());
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        switch (message.requestCode) {
            case 1:
                submitButton.setEnabled(true);
                if (message.response.code == 0) {
                    setInviteFlag(true);
                    EventPublisher.postLoginEvent();
                    goToMain();
                } else {
                    ToastUtil.showToast("提交失败，请重新提交!");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                    // Trim makes a whitespace-only entry such as "  " count as empty and open the
                    // dialog, but submitInvite still sends the untrimmed text.
                    if (invitePhoneEdit.getText().toString().trim().equals("")) {
                        showConfirmDialog();
                    } else {
                        submitInvite();
                    }
                } else {
                    ToastUtil.showToast("网络连接失败，请检查你的网络设置");
                }
                break;
            case R.id.imvDelInvitePhone:
                invitePhoneEdit.setText("");
                break;
            case R.id.btnCancel:
                // The flag is stored before the post, so it is set whatever the server replies.
                setInviteFlag(true);
                submitInvite();
                break;
        }
    }

    private void showConfirmDialog() {
        // The callback runs submitInvite, so an empty number goes out from the submit button only
        // through this dialog.
        DialogUtil.showConfirm(mContext, "您没有填写推荐人手机号，确定提交吗?", R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                submitInvite();
            }
        });
    }

    private void goToMain() {
        Intent intent = new Intent();
        intent.setClass(mContext, MainActivity.class);
        intent.putExtra("source", "home");
        intent.putExtra("from",fromPage);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from MainActivity does
        // not return here.
        finish();
    }

    /**
     * Loads the saved config, changes the one flag and saves it back. Each caller in this class
     * passes true.
     */
    private void setInviteFlag(boolean isInvite) {
        LoginConfig loginConfig = LoginConfigStore.loadLoginConfig();
        loginConfig.setWebInvMbl(isInvite);
        LoginConfigStore.saveLoginConfig(loginConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for the back key without calling super, so the default back handling is
        // skipped and the user cannot leave this screen with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
