/*
 * Builds the general settings screen as rows added in code: three rows that open the new-message,
 * chat and clear-cache screens, and two privacy toggles. The toggles start from the saved login
 * user's isPublic flag and from the "isVerifyNewAddFriend" config entry. Flipping a toggle posts
 * "1" or "0" to the server with request code 1 or 2 and keeps the sent value in a pending field.
 * networkCallBack matches the code, stores the pending value locally on response code 0, and
 * otherwise shows the server's message.
 */
package com.dorravex.OAConnect.UI.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.Model.UserInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.SettingItemViews;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.view.SlideSwitch;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonObject;

public class Me_Setting extends BaseNetWorkActivity {
    private LinearLayout itemLayout;
    public LoginConfig loginConfig;
    private String friendVerifyValue;
    private String publicValue;
    /**
     * These hold the value last sent for each toggle and are read when the matching response
     * arrives; a second flip before the first reply replaces the value.
     */
    private String pendingPublicValue;
    private String pendingPassValue;

    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each row's tag must hold its title string resource id as text, because that is how a
            // clicked row is matched to a case; a null or non-numeric tag throws here.
            switch (Integer.parseInt(v.getTag().toString())) {
                case R.string.me_new_message_title:
                    Intent in = new Intent(Me_Setting.this,
                            Me_New_Message_Config.class);
                    startActivity(in);
                    break;
                case R.string.me_setting_im:
                    Intent intent = new Intent(Me_Setting.this,
                            Me_IM_SettingActivity.class);
                    startActivity(intent);
                    break;
                case R.string.me_setting_clear:
                    Intent intent2 = new Intent(Me_Setting.this,
                            ClearCacheActivity.class);
                    startActivity(intent2);
                    break;
                default:
                    break;
            }
        }
    };
    SlideSwitch.OnSwitchListener publicSwitchListener = new SlideSwitch.OnSwitchListener() {
        @Override
        public void onSwitchOn() {
            updatePublic("1");
        }

        @Override
        public void onSwitchOff() {
            updatePublic("0");
        }
    };
    SlideSwitch.OnSwitchListener friendVerifySwitchListener = new SlideSwitch.OnSwitchListener() {
        @Override
        public void onSwitchOn() {
            updateFriendVerify("1");
        }

        @Override
        public void onSwitchOff() {
            updateFriendVerify("0");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_setting);
        initTitleBar(getString(R.string.me_normal_setting), null);
        loadSettings();
        initViews();
    }

    private void loadSettings() {
        loginConfig = LoginConfigStore.loadLoginConfig();
        // The server's "1" maps to "true" and any other value to "false"; publicValue stays null
        // when the user info or its flag is missing.
        UserInfo loginuserinfo = loginConfig.getLoginUserInfo();
        if (loginuserinfo != null) {
            publicValue = loginuserinfo.getisPublic();
            if (publicValue != null) {
                if (publicValue.equals("1"))
                    publicValue = "true";
                else publicValue = "false";
            }
        }

        // This stays null when no entry is stored; otherwise the stored string is passed on as it
        // is.
        System_Config_Model model = System_ConfigManager.getInstance().getModel("isVerifyNewAddFriend");
        if (model != null) {
            friendVerifyValue = model.getSystem_Value();
        }
    }

    private void initViews() {
        itemLayout = (LinearLayout) findViewById(R.id.addviewlayout);

        // 加载设置条目
        itemLayout.addView(SettingItemViews.createSetTitle(R.string.me_xiaoxishezhi));
        itemLayout.addView(SettingItemViews.createSettingLine());
        itemLayout.addView(SettingItemViews.createClickableTextLeft(R.string.me_new_message_title, itemClickListener));
        itemLayout.addView(SettingItemViews.createLeftRightLine());
        itemLayout.addView(SettingItemViews.createClickableTextLeft(R.string.me_setting_im, itemClickListener));
        itemLayout.addView(SettingItemViews.createLeftRightLine());
        itemLayout.addView(SettingItemViews.createClickableTextLeft(R.string.me_setting_clear, itemClickListener));
        itemLayout.addView(SettingItemViews.createSettingLine());
        itemLayout.addView(SettingItemViews.createSetTitle(R.string.me_yinshishezhi));
        itemLayout.addView(SettingItemViews.createSettingLine());
        // The toggles are created after loadSettings has filled these values, which is why
        // onCreate calls loadSettings before initViews.
        itemLayout.addView(SettingItemViews.createToggleItem(R.string.me_card_off, publicValue, publicSwitchListener));
        itemLayout.addView(SettingItemViews.createLeftRightLine());
        itemLayout.addView(SettingItemViews.createToggleItem(R.string.me_text_add_off, friendVerifyValue, friendVerifySwitchListener));
        itemLayout.addView(SettingItemViews.createSettingLine());
    }

    private void updatePublic(String value) {
        pendingPublicValue = value;
        // Request code 1 routes the reply to the card-visibility case in networkCallBack.
        postSetting("isPublic", value, 1);
    }

    private void updateFriendVerify(String value) {
        pendingPassValue = value;
        // Request code 2 routes the reply to the friend-verification case.
        postSetting("isPass", value, 2);
    }

    /**
     * Stores the raw "1" or "0" on the user info and saves the whole login config, which
     * loadSettings maps back to "true" or "false" on the next visit.
     */
    private void saveLoginPublic(String msg) {
        String isPublic = msg;

        AppLog.info(isPublic + "------------------");
        UserInfo userinfo = loginConfig.getLoginUserInfo();
        userinfo.setisPublic(isPublic);
        loginConfig.setLoginUserInfo(userinfo);
        LoginConfigStore.saveLoginConfig(loginConfig);

    }

    private void postSetting(String key, String value, int code) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(key, value);
        // The key/value pair is the only payload field; the request code goes separately to
        // httpPost and comes back as message.requestCode.
        httpPost(code, "", ResponseParser.buildRequest("002012", 1, jsonObject, null));
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        switch (message.requestCode) {
            case 1:
                // 更改名片设置
                if (message.response.code == 0) {
                    // The local copy changes only after the server returns code 0.
                    saveLoginPublic(pendingPublicValue);
                    ToastUtil.showLongToast(getResources().getString(R.string.me_setting_kaiguan_success));
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    // Example: a pending value of "1" stores "true" and "0" stores "false", the
                    // same strings loadSettings reads back for the toggle.
                    System_Config_Model model = System_ConfigManager.getInstance().getModel("isVerifyNewAddFriend");
                    if (model != null) {
                        if (pendingPassValue.equals("1"))
                            model.setSystem_Value("true");
                        else model.setSystem_Value("false");
                    } else {
                        // When no local config exists yet, one is created with type "System" and
                        // the value that was sent.
                        model = new System_Config_Model();
                        model.System_Name = "isVerifyNewAddFriend";
                        model.System_Enable = "true";
                        model.System_Type = "System";
                        model.System_Value = pendingPassValue.equals("1") ? "true" : "false";
                    }
                    // The model is saved in both branches, whether an existing entry was updated
                    // or a new one was built.
                    System_ConfigManager.getInstance().save_System_Config(model);
                    ToastUtil.showLongToast(getResources().getString(R.string.me_setting_kaiguan_success));
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
            default:
                break;
        }
    }

}
