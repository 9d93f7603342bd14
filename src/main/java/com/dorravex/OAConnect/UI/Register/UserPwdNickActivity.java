/*
 * Registration screen that collects a password and an optional referrer number for the phone
 * number passed in the "phoneNo" extra, then posts the registration as request code 2. On creation
 * it asks for location, storage and phone permissions. Once they are granted, a location lookup
 * fills six location fields that submitRegister later reads, so a submit made before the lookup
 * returns sends them as empty strings. When the response code is zero, networkCallBack logs the
 * user in through LoginBusiness and opens MainActivity with fixed source and from extras. Any
 * other code shows the server's message instead.
 */
package com.dorravex.OAConnect.UI.Register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Data.LoginType;
import com.dorravex.OAConnect.Manager.business.AccountBusiness;
import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.map.LocationInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkUploadActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.location.LocationManager;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;

public class UserPwdNickActivity extends BaseNetWorkUploadActivity implements
        View.OnClickListener {
    private TextView nickTipView;
    private EditText pwdEdit;
    private EditText invitePhoneEdit;
    private Button submitButton;
    private ImageView pwdDeleteIcon, pwdShowIcon;
    /**
     * Starts empty and is replaced by the "phoneNo" extra, which is null when the extra is
     * missing. It is sent as mobilePhone and used for login.
     */
    String phoneNo = "";
    AccountBusiness registerTask;

    LoginConfig loginConfig;

    private RelativeLayout leftBar;
    /**
     * Tracks which input type the password field was last given. It starts false, so the first tap
     * on the show icon switches to visible text.
     */
    boolean passwordVisible = false;

    /**
     * The location values start empty and are overwritten only by a successful lookup in
     * requestLocation. submitRegister reads whatever they hold at the moment of the tap.
     */
    private String longitude = "";
    private String latitude = "";
    private String desc = "";
    private String province = "";
    private String city = "";
    private String district = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_userpwdnick);
        Intent intent = getIntent();
        if (intent != null) {
            phoneNo = intent.getStringExtra("phoneNo");
        }
        initViews();
        setListeners();
        registerTask = new AccountBusiness(this);
        loginConfig = LoginConfigStore.loadLoginConfig();

        // The null check comes before equals so a missing extra cannot throw. The nick tip text
        // changes only when "from" is exactly "login".
        if (intent != null && intent.getStringExtra("from") != null) {
            if (intent.getStringExtra("from").equals("login")) {
                nickTipView.setText(getResources().getString(R.string.reg_nick_tip));
            }
        }
        // Location is looked up only after the permissions are granted. A denial does nothing,
        // leaving every location field empty for the request.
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

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 初始化View控件
     */
    void initViews() {
        initTitleBar("填写昵称", null);
        pwdEdit = (EditText) findViewById(R.id.edtPWD);
        invitePhoneEdit = (EditText) findViewById(R.id.edtInvitePhone);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        pwdDeleteIcon = (ImageView) findViewById(R.id.imvPWDDelIcon);
        pwdShowIcon = (ImageView) findViewById(R.id.imvPWDShow);
        nickTipView = (TextView) findViewById(R.id.nick_tip);
        leftBar = (RelativeLayout) findViewById(R.id.bar_left);
        // The left bar is hidden here, so the click listener attached in setListeners only has
        // effect if the bar is shown again.
        leftBar.setVisibility(View.GONE);

    }

    void setListeners() {
        pwdDeleteIcon.setOnClickListener(this);
        pwdShowIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        leftBar.setOnClickListener(this);
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Shows the delete icon while the password field has any text and hides it when
                // the field is empty.
                if (s.length() > 0) {
                    pwdDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    pwdDeleteIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                // Moves the whole task to the background rather than finishing this activity, so
                // registration is not lost.
                moveTaskToBack(true);
                break;
            case R.id.btnSubmit:
                // Any exception from the network check or from building the request is only
                // printed, so the tap ends with no message to the user.
                try {
                    if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                        submitRegister();
                    } else {
                        ToastUtil.showToast("网络连接失败，请检查你的网络设置");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.imvPWDDelIcon:
                pwdEdit.setText("");
                break;
            case R.id.imvPWDShow:
                togglePasswordVisibility();
                break;

        }
    }

    /**
     * 显示或者隐藏密码
     */
    private void togglePasswordVisibility() {
        // Each tap flips both the icon and the input type and records the new state, keeping the
        // three in step.
        if (!passwordVisible) {
            pwdShowIcon.setBackgroundResource(R.drawable.register_password_show_ic);
            // Combining the text class with the visible-password variation shows the characters.
            // The branch below returns to the masked variation.
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordVisible = true;
        } else {
            pwdShowIcon.setBackgroundResource(R.drawable.register_password_hide_ic);
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordVisible = false;
        }
    }


    private void submitRegister() {
        // Milliseconds since the epoch, written as a decimal string and sent as the timestamp
        // field.
        String timestamp = System.currentTimeMillis() + "";
        JsonObject jsonAttrs = new JsonObject();
        jsonAttrs.addProperty("mobilePhone", phoneNo);
        // The password and referrer number are sent exactly as typed, with no trimming and no
        // emptiness check.
        jsonAttrs.addProperty("loginPwd", pwdEdit.getText().toString());
        jsonAttrs.addProperty("invMbl", invitePhoneEdit.getText().toString());
        jsonAttrs.addProperty("timestamp", timestamp);
        jsonAttrs.addProperty("imei", DensityUtil.getImei());
        // loadUserLabel is called once for each level value.
        jsonAttrs.addProperty("level1", UserLabelManager.loadUserLabel().getLevel1());
        jsonAttrs.addProperty("level2", UserLabelManager.loadUserLabel().getLevel2());
        jsonAttrs.addProperty("longitude", longitude);
        jsonAttrs.addProperty("latitude", latitude);
        jsonAttrs.addProperty("desc", desc);
        jsonAttrs.addProperty("province", province);
        jsonAttrs.addProperty("city", city);
        jsonAttrs.addProperty("district", district);
        jsonAttrs.addProperty("os", DensityUtil.getOsName());
        jsonAttrs.addProperty("osRelease", DensityUtil.getOsRelease());
        jsonAttrs.addProperty("deviceModel", DensityUtil.getDeviceModel());

        AppLog.debug("registerUser");
        // Request code 2 is the value matched by case 2 in networkCallBack.
        httpPost(2, "uncancel" + getString(R.string.progress_load),
                ResponseParser.buildRequest("001008", 3, jsonAttrs, null));
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        switch (message.requestCode) {
            case 2:
                if (message.response.code == 0) {
                    // The whole response wrapper goes to the login step before MainActivity
                    // starts. Finishing afterwards drops this screen from the back stack.
                    LoginBusiness.create(mContext).login(message, phoneNo, LoginType.NORMAL);
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("source", "nickname");
                    intent.putExtra("from", "reg");
                    startActivity(intent);

                    finish();
                } else {
                    // On a non-zero code the server's own message text is shown, and the user
                    // stays on this screen to retry.
                    ToastUtil.showToast(message.response.message);
                }
                break;
        }
    }


    private void requestLocation() {
        // The lookup runs only when a network is connected. This class makes no later retry, so
        // without a network the location fields stay empty.
        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
            LocationManager locationManager = LocationManager.getInstance();
            locationManager.requestLocation(new LocationManager.LocationCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    AppLog.error("getClientLocation===UserPwdNickActivity===============errorCode[" + errorCode + "]====errorMsg:" + errorMsg);
                }

                @Override
                public void onSuccess(LocationInfo data) {
                    // A successful lookup replaces all six values together, so a later submit
                    // sends one consistent location.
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
    public void onDestroy() {
        super.onDestroy();
    }

}
