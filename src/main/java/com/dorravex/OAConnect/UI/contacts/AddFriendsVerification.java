/*
 * Lets the user edit a verification message and send a friend request to the contact whose archive
 * id and name arrive in the launching intent. initView prefills the editor with "我是" followed by
 * the logged-in user's real name, or the nickname when the real name is empty. The text watcher
 * added in setListener keeps verMessage in step with the editor and shows length and character
 * warnings. Tapping the title bar button posts request "006002" with archiveId, verifyMessage and
 * remark, and a successful reply closes the screen.
 */
package com.dorravex.OAConnect.UI.contacts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.UserInfoChecker;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

public class AddFriendsVerification extends BaseNetWorkActivity implements
        View.OnClickListener {
    /**
     * Read from the intent extra "archiveld" and sent as archiveId.
     */
    private String archiveld = "";
    /**
     * Read from the intent and sent as the request's remark.
     */
    private String contactsName = "";
    private ImageView imvNNDelIcon;
    private EditText me_userinfoeditText1;
    /**
     * Trimmed editor text, or empty when only the bare prefix "我是" is left.
     */
    private String verMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addfridensverification);
        archiveld = this.getIntent().getStringExtra("archiveld");
        contactsName = this.getIntent().getStringExtra("contactsName");
        AppLogger.info("archiveld", archiveld);
        initView();
        setListener();
    }

    private void initView() {
        initTitleBarBtn(getString(R.string.add_friends_verification),
                "发送");
        // bar_btn is a field inherited from the base activity, set up by initTitleBarBtn.
        bar_btn = (Button) findViewById(R.id.bar_btn);
        me_userinfoeditText1 = (EditText) findViewById(R.id.me_userinfoeditText1);

        String userName = LoginConfigStore.loadLoginConfig()
                .getLoginUserInfo().getrealName();
        if (StringUtil.isEmpty((Object) userName)) {
            userName = LoginConfigStore
                    .loadLoginConfig().getLoginUserInfo().getNickname();
        }

        // The greeting is filled in before setListener adds the watcher, so verMessage is set
        // from it here as well.
        me_userinfoeditText1.setText("我是" + userName);
        String greeting = me_userinfoeditText1.getText().toString().trim();
        verMessage = greeting.equals("我是") ? "" : greeting;
        // Puts the cursor after the prefilled greeting.
        me_userinfoeditText1.setSelection(me_userinfoeditText1.getText()
                .toString().length());

        imvNNDelIcon = (ImageView) findViewById(R.id.imvNNDelIcon);
    }

    private void setListener() {
        bar_btn.setOnClickListener(this);
        imvNNDelIcon.setOnClickListener(this);
        me_userinfoeditText1.addTextChangedListener(new TextWatcher() {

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
                // The clear icon shows only while there is text.
                if (s.length() > 0) {
                    imvNNDelIcon.setVisibility(View.VISIBLE);
                } else {
                    imvNNDelIcon.setVisibility(View.GONE);
                }

                if (me_userinfoeditText1.getText().toString().trim().equals("我是")) {
                    verMessage = "";
                } else {
                    verMessage = me_userinfoeditText1.getText().toString()
                            .trim();
                }

                try {
                    // Encoding as GBK and decoding as ISO-8859-1 gives one char per GBK byte, so a
                    // Chinese character counts 2 and an ASCII character counts 1. Example: "我是"
                    // plus 9 letters counts 4 + 9 = 13, with no toast, while 11 Chinese characters
                    // count 22 > 20 and trigger the toast. The text itself is never trimmed.
                    String temp = new String(me_userinfoeditText1.getText().toString().getBytes("GBK"), "ISO8859_1");
                    if (temp.length() < 0 || temp.length() > 20) {
                        ToastUtil.showToast("请输入0-20位字符！");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Only a warning; sending is still allowed.
                if (isSpecialString(me_userinfoeditText1)) {
                    ToastUtil.showToast("验证内容不能超过20位字符，支持汉字、字母、数字、标点符号");
                }
            }

        });

    }

    // 发送好友申请
    private void sendRequest() {
        // The request sends whatever verMessage holds; neither the length nor the character checks
        // are applied here.
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("archiveId", archiveld);
        attrsObj.addProperty("verifyMessage", verMessage);
        attrsObj.addProperty("remark", contactsName);

        // Request code 1 is matched in networkCallBack.
        httpPost(1, getString(R.string.progress_fasong),
                ResponseParser.buildRequest("006002", 1, attrsObj, null));
        AppLog.debug(ResponseParser.buildRequest("006002", 1, attrsObj, null).toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bar_btn:
                CommonUtils.hideKeyboard(this);
                sendRequest();
                break;

            case R.id.imvNNDelIcon:

                // Clearing the text fires the watcher, which hides the icon and empties
                // verMessage.
                me_userinfoeditText1.setText("");
                break;
        }
    }

    public boolean isSpecialString(EditText edt) {
        return UserInfoChecker.containsSpecialChars(edt.getText().toString());
    }


    @Override
    protected void networkCallBack(ResponseWrapper message) {
        switch (message.requestCode){
            case 1:
                // On success the screen closes; on failure the server message is shown and the
                // user can retry.
                if(message.response.code == 0){
                    finish();
                }else{
                    ToastUtil.showToast(message.response.message);
                }
                break;
            default:break;
        }
    }
}
