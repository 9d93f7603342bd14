/*
 * Turns a login response into the stored LoginConfig. Each instance loads the stored config when
 * it is created, and every login overload ends in the three-argument form. That form copies the
 * token, archive id, user id, chat credentials and profile into a LoginUserModel. fillLoginConfig
 * then copies them into the config and AppConfig's static fields, and the config is saved back.
 */
package com.dorravex.OAConnect.Manager.business;

import android.content.Context;
import android.content.Intent;

import com.dorravex.OAConnect.Data.LoginType;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.LoginUserModel;
import com.dorravex.OAConnect.Model.OfUserModel;
import com.dorravex.OAConnect.Model.UserInfo;
import com.dorravex.OAConnect.UI.LoginActivity;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;

/**
 * 登录
 */
public class LoginBusiness extends BaseBLL {

    private Context context;

    private LoginConfig currentLoginConfig;

    private LoginBusiness(Context mctx) {
        context = mctx;
        currentLoginConfig = LoginConfigStore.loadLoginConfig();
    }

    /**
     * Each call builds a new instance holding the given context and a snapshot of the stored
     * config taken at that moment.
     */
    public static LoginBusiness create(Context mctx) {
        LoginBusiness instance = new LoginBusiness(mctx);
        return instance;
    }

    //普通登录
    public void login(ResponseWrapper message) {
        login(message, "", LoginType.NORMAL);
    }

    //登录类型
    public void login(ResponseWrapper message, LoginType loginType) {
        login(message, "", loginType);
    }

    //第三方平台登录：服务器 userInfo 的 loginName 作为平台昵称保存
    public void loginByPlatform(ResponseWrapper message, LoginType loginType) {
        // An empty name is passed, so the three-argument form takes userInfo's loginName whenever
        // the type is not NORMAL.
        login(message, "", loginType);
    }

    //指定登录类型
    public void login(ResponseWrapper message, String webLoginName, LoginType loginType) {
        //登录信息
        JsonObject attrsObj = message.response.attrs;
        JsonObject domainsObj = message.response.domains;
        LoginUserModel model = new LoginUserModel();

        OfUserModel ofusermodel = new OfUserModel();
        if (attrsObj.has("TOKENID")) {
            model.setTokenID(attrsObj.get("TOKENID").getAsString());
        }
        if (attrsObj.has("archiveId")) {
            model.setArchiveId(attrsObj.get("archiveId").getAsString());
        }
        if (attrsObj.has("userId_key")) {
            model.setUserID(attrsObj.get("userId_key").getAsString()); //userId
        }
        // The chat id and key are decoded when the response carries a non-empty value. Otherwise
        // the values stored by an earlier login are reused, and if none exist the fields stay
        // unset.
        if (attrsObj.has("of_id") && StringUtil.isNotEmpty(attrsObj.get("of_id").getAsString())) {
            ofusermodel.setof_id(StringUtil.decode(attrsObj.get("of_id").getAsString())); //jid
        } else {
            LoginConfig temploginConfig = LoginConfigStore.loadLoginConfig();
            if (temploginConfig != null && StringUtil.isNotEmpty(temploginConfig.getJID())) {
                ofusermodel.setof_id(temploginConfig.getJID());
            }
        }
        if (attrsObj.has("of_key") && StringUtil.isNotEmpty(attrsObj.get("of_key").getAsString())) {
            ofusermodel.setof_key(StringUtil.decode(attrsObj.get("of_key").getAsString()));
        } else {
            LoginConfig temploginConfig = LoginConfigStore.loadLoginConfig();
            if (temploginConfig != null && StringUtil.isNotEmpty(temploginConfig.getJIDPWD())) {
                ofusermodel.setof_key(temploginConfig.getJIDPWD());
            }
        }
        model.ofUser = ofusermodel;
        UserInfo info = new UserInfo();
        // headIcon, realName and nickName are read without a has() check, so the response must
        // contain them along with the userInfo object.
        JsonObject userInfoObj = domainsObj.get("userInfo").getAsJsonObject();
        info.setheadIcon(userInfoObj.get("headIcon").getAsString());
        info.setrealName(userInfoObj.get("realName").getAsString());
        info.setNickname(userInfoObj.get("nickName").getAsString());
        // The override applies only when no name was passed and the type is not NORMAL. A NORMAL
        // login with an empty name therefore leaves the stored web login name unchanged.
        if (userInfoObj.has("loginName") && StringUtil.isEmpty(webLoginName) && !LoginType.NORMAL.equals(loginType)) {
            webLoginName = userInfoObj.get("loginName").getAsString();
        }
        if (userInfoObj.has("isInvite")) {
            info.setWebInvMbl(userInfoObj.get("isInvite").getAsBoolean());
        }
        //解析标签信息并写入cache
        if (domainsObj.has("labelBusiness")) {
            BusinessLabelManager.getInstance().parseAndCache(domainsObj.get("labelBusiness").getAsString());
        }
        model.userInfo = info;
        // fillLoginConfig returns the object it was given, so the type and name set below land on
        // currentLoginConfig, which is the object that gets saved.
        loginConfig = fillLoginConfig(currentLoginConfig, model);
        // 保存本次登陆的用户名和密码，以便下次自动登陆
        if (loginType != null) {
            loginConfig.setLoginType(loginType);
        }
        if (!webLoginName.trim().equals("")) {
            loginConfig.setWebLoginName(webLoginName);
        }
        LoginConfigStore.saveLoginConfig(currentLoginConfig);
    }

    // 登陆参数

    public LoginConfig fillLoginConfig(LoginConfig loginConfig, LoginUserModel login_model) {
        // An empty token keeps the previous session id, but AppConfig.currentTokenId is
        // overwritten either way, so it can be empty while the stored session id is not.
        if (!login_model.getTokenID().equals("")) {
            loginConfig.setSessionId(login_model.getTokenID());
        }
        AppConfig.currentTokenId = login_model.getTokenID();
        loginConfig.setJID(login_model.ofUser.getof_id());
        loginConfig.setJIDPWD(login_model.ofUser.getof_key());
        AppConfig.currentJid = loginConfig.getJID();
        AppConfig.currentJidPwd = loginConfig.getJIDPWD();
        loginConfig.setUserLogoPath(login_model.userInfo.getheadIcon());
        loginConfig.setLoginUserInfo(login_model.userInfo);
        loginConfig.setArchiveId(login_model.getArchiveId());
        loginConfig.setUserID(login_model.getUserID());
        loginConfig.setWebInvMbl(login_model.userInfo.getWebInvMbl());
        loginConfig.setUserLogoOutPath(""); //退出时所带的头像
        if (login_model.userInfo != null)
            loginConfig.setNickname(login_model.userInfo.getNickname());
        PreferenceUtil.putString("username", loginConfig.getJID());
        return loginConfig;
    }

    // 判断是否处于登录状态
    public boolean isLoggedIn() {
        // Returns true only when a stored config exists and its session id is non-empty. A login
        // whose token was empty therefore still counts if an earlier session id was kept.
        return LoginConfigStore.loadLoginConfig() != null && !LoginConfigStore.loadLoginConfig().getSessionId().equals("");
    }

    // 跳转登录界面
    public void goToLoginScreen() {
        // Session过期，需要重新登陆
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("i1", "noLogin");
        context.startActivity(intent);
    }
}
