/*
 * Persists the signed-in user's login settings and profile as PreferenceUtil key-value pairs and
 * rebuilds a LoginConfig from them. saveLoginConfig first writes the account, session and flag
 * keys. It then writes either the profile fields of the attached UserInfo or a fixed set of blank
 * defaults. loadLoginConfig reads the same keys back into a new LoginConfig and UserInfo on each
 * call. The password is stored through Encrypt and decrypted on load, and save, load and clear are
 * static synchronized on the class.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.util.Log;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.LoginType;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.UserInfo;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.System.Encrypt.Encrypt;

public class LoginConfigStore {


    /**
     * Used as the source label in this class's log messages.
     */
    static String tag = "LoginConfigDAL";

    /** The stored login config (the same as loadLoginConfig()). */
    public static LoginConfig getInstance() {
        // Each call builds a new object from storage, so edits to the returned config are kept
        // only if it is passed to saveLoginConfig.
        return loadLoginConfig();
    }

    /**
     * Returns the whole LoginConfig, not a UserInfo; the profile is reached through
     * getLoginUserInfo().
     */
    public static LoginConfig getUserInfo() {
        return loadLoginConfig();
    }


    public static synchronized void clearLoginConfig() {
        AppLog.info("logout--" + tag + "-ClearLoginConfig");
        // No keys are reset one by one here. A later loadLoginConfig sees whatever
        // PreferenceUtil.clear() leaves and fills absent keys from its own defaults.
        PreferenceUtil.clear();
    }

    /**
     * 将登录信息保存到preferences中。
     *
     * @param loginConfig
     */
    public static synchronized void saveLoginConfig(LoginConfig loginConfig) {
        PreferenceUtil.putValue("web_username",
                loginConfig.getUserName());
        // getJID() must not be null; these calls sit outside the try block, so an exception here
        // stops the save. The database name is the JID with a fixed host suffix removed, and a JID
        // without that suffix is stored unchanged.
        PreferenceUtil.putValue("databasename",
                loginConfig.getJID().replace("@https://chat.app.example", ""));
        PreferenceUtil.putValue("sessionid",
                loginConfig.getSessionId());
        PreferenceUtil.putValue("username",
                loginConfig.getJID());
        // Only the encrypted form is stored. loadLoginConfig decrypts it when the stored value is
        // non-empty.
        PreferenceUtil.putValue("password",
                Encrypt.encrypt(loginConfig.getJIDPWD()));
        PreferenceUtil.putValue("isAutoLogin",
                loginConfig.isAutoLogin());
        PreferenceUtil.putValue("isRemember",
                loginConfig.isRemember());
        PreferenceUtil.putValue("isRememberAccount",
                loginConfig.isRememberAccount());
        PreferenceUtil.putValue("is_online",
                loginConfig.isOnline());
        PreferenceUtil.putValue("isFirstStart",
                loginConfig.isFirstStart());
        PreferenceUtil.putValue("ARCHIVEID",
                loginConfig.getArchiveId());

        PreferenceUtil.putValue("logout",
                loginConfig.getLogOut());
        PreferenceUtil.putValue("userid",
                loginConfig.getUserID());
        PreferenceUtil.putValue("nickname",
                loginConfig.getNickname());
        PreferenceUtil.putValue("Web_LoginName",
                loginConfig.getWebLoginName());

        // Web_InvMbl is written only while the stored value is false. When it is true, or absent
        // and so read as true, the existing value stays.
        if (!PreferenceUtil.getValue("Web_InvMbl", true)) {
            PreferenceUtil.putValue("Web_InvMbl",
                    loginConfig.getWebInvMbl());   /*邀请手机联系人*/
        }

        // getLoginType() must not be null. Its toString text is parsed back by LoginType.getEnum
        // on load.
        PreferenceUtil.putValue("Web_LoginType", loginConfig.getLoginType().toString());

        // Only the profile keys are inside the try. On a failure the account keys above and any
        // profile keys already put stay written, and the remaining ones are skipped.
        try {
            UserInfo loginuserinfo = loginConfig.getLoginUserInfo();

            if (loginuserinfo != null) {

                PreferenceUtil.putValue("name",
                        loginuserinfo.getrealName());
                PreferenceUtil.putValue("USER_LOGO_PATH",
                        loginuserinfo.getheadIcon());
                PreferenceUtil.putValue("headIcon",
                        loginuserinfo.getheadIcon());
                PreferenceUtil.putValue("mainUrl",
                        loginuserinfo.getmainUrl());

                AppLogger.info(tag, "USER_LOGO_PATH=" + loginuserinfo
                        .getheadIcon());
                PreferenceUtil.putValue(
                        "USER_LOGOOut_PATH",
                        loginConfig.getUserLogoOutPath());
                PreferenceUtil.putValue("mobilePhone",
                        loginuserinfo.getmobilePhone());
                PreferenceUtil.putValue("email",
                        loginuserinfo.getemail());
                PreferenceUtil.putValue("enterpriseName",
                        loginuserinfo.getenterpriseName());

                PreferenceUtil.putValue("departmentName",
                        loginuserinfo.getdepartmentName());
                PreferenceUtil.putValue("postionName",
                        loginuserinfo.getpostionName());

                PreferenceUtil.putValue("realName",
                        loginuserinfo.getrealName());

                PreferenceUtil.putValue("areaName",
                        loginuserinfo.getareaName());
                PreferenceUtil.putValue("customerName",
                        loginuserinfo.getcustomerName());

                PreferenceUtil.putValue("areaID",
                        loginuserinfo.getAreaID());
                PreferenceUtil.putValue("Sex",
                        loginuserinfo.getSex());
                PreferenceUtil.putValue("isPublic",
                        loginuserinfo.getisPublic());
                PreferenceUtil.putValue("userType",
                        loginuserinfo.getuserType());
                PreferenceUtil.putValue("Web_LoginUserOCR",
                        loginuserinfo.getWebLoginUserOCR());
                // getisAuthorized() must hold an integer string such as "1". Otherwise parseInt
                // throws, the catch logs it, and the keys after this one are not written.
                PreferenceUtil.putValue("isAuthorized",
                        Integer.parseInt(loginuserinfo.getisAuthorized()));
                PreferenceUtil.putValue("backgroundImage",
                        loginuserinfo.getBackgroundImage());


                PreferenceUtil.putValue("netSwitch",
                        loginuserinfo.getNetSwitch());
                PreferenceUtil.putValue("authentication",
                        loginuserinfo.getAuthentication());

                PreferenceUtil.putValue("userLevel",
                        loginuserinfo.getLevel());
                PreferenceUtil.putValue("userLevelImage",
                        loginuserinfo.getLevelImage());
                PreferenceUtil.putValue("userLevelUrl",
                        loginuserinfo.getLevelUrl());
            } else {

                // With no UserInfo, the profile keys are reset to blanks or fixed values. Several
                // of these match the load defaults, such as isAuthorized and userLevel -1 and
                // netSwitch "1". Web_LoginName is cleared even though it was set above.
                PreferenceUtil.putValue("name",
                        "");
                PreferenceUtil.putValue("Web_LoginName",
                        "");
                PreferenceUtil.putValue("headIcon",
                        "");
                // In both branches USER_LOGOOut_PATH comes from the config itself, not from
                // UserInfo.
                PreferenceUtil.putValue(
                        "USER_LOGOOut_PATH",
                        loginConfig.getUserLogoOutPath());
                PreferenceUtil.putValue("mainUrl",
                        "");
                PreferenceUtil.putValue("USER_LOGO_PATH",
                        "");
                PreferenceUtil.putValue("mobilePhone",
                        "");
                PreferenceUtil.putValue("email",
                        "");
                PreferenceUtil.putValue("enterpriseName",
                        "");
                PreferenceUtil.putValue("departmentName",
                        "");
                PreferenceUtil.putValue("postionName",
                        "");
                PreferenceUtil.putValue("realName",
                        "");
                PreferenceUtil.putValue("areaName",
                        "");
                PreferenceUtil.putValue("customerName",
                        "");

                PreferenceUtil.putValue("areaID",
                        "");
                PreferenceUtil.putValue("Sex",
                        "1");
                PreferenceUtil.putValue("isPublic",
                        "0");
                PreferenceUtil.putValue("userType",
                        "");

                // The literal text "null" here matches the default loadLoginConfig uses for this
                // key.
                PreferenceUtil.putValue("Web_LoginUserOCR",
                        "null");

                PreferenceUtil.putValue("labelBusiness",
                        "");

                PreferenceUtil.putValue("isAuthorized",
                        -1);
                PreferenceUtil.putValue("backgroundImage",
                        "");
                PreferenceUtil.putValue("netSwitch",
                        "1");
                PreferenceUtil.putValue("authentication",
                        "");

                PreferenceUtil.putValue("userLevel",
                        -1);
                PreferenceUtil.putValue("userLevelImage",
                        "");
                PreferenceUtil.putValue("userLevelUrl",
                        "");


            }
        } catch (Exception ext) {
            Log.e("SaveLoginConfig", "SaveLoginConfig="
                    + ext.toString());
        }

    }

    /**
     * 加载登录信息，自动登录使用。
     *
     * @return
     */
    public static synchronized LoginConfig loadLoginConfig() {
        // Builds fresh objects on each call. Keys that were never saved come back as the defaults
        // passed to getValue; on a new install, for example, isFirstStart and is_online both read
        // as true.
        LoginConfig loginConfig = new LoginConfig();
        loginConfig.setUserName(PreferenceUtil.getValue(
                "web_username", (String) null));
        loginConfig.setJID(PreferenceUtil.getValue(
                "username", (String) null));
        // The stored value is decrypted only when it is non-empty. Otherwise JIDPWD keeps the
        // LoginConfig default.
        if (StringUtil.isNotEmpty((Object) PreferenceUtil.getValue(
                "password", (String) null)))
            loginConfig.setJIDPWD(Encrypt.decrypt(PreferenceUtil.getValue(
                    "password", (String) null)));
        loginConfig.setSessionId(PreferenceUtil.getValue(
                "sessionid", (String) null));
        loginConfig.setUserLogoPath(PreferenceUtil.getValue(
                "USER_LOGO_PATH", (String) null));
        loginConfig.setUserLogoOutPath(PreferenceUtil.getValue(
                "USER_LOGOOut_PATH", (String) null));
        // Only this read is guarded. If it throws, isRemember keeps the LoginConfig default and
        // loading continues.
        try {
            loginConfig.setRemember(PreferenceUtil.getValue(
                    "isRemember", false));
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        loginConfig.setRememberAccount(PreferenceUtil.getValue(
                "isRememberAccount", false));
        loginConfig.setFirstStart(PreferenceUtil.getValue(
                "isFirstStart", true));
        loginConfig.setArchiveId(PreferenceUtil.getValue(
                "ARCHIVEID", (String) null));

        // The web URL is never persisted, so it always starts empty here.
        loginConfig.setLoginWebURL("");
        loginConfig.setOnline(PreferenceUtil.getValue(
                "is_online", true));

        loginConfig.setLogOut(PreferenceUtil.getValue(
                "logout", false));
        loginConfig.setUserID(PreferenceUtil.getValue(
                "userid", (String) null));

        loginConfig.setNickname(PreferenceUtil.getValue(
                "nickname", (String) null));


        loginConfig.setWebLoginName(PreferenceUtil.getValue(
                "Web_LoginName", (String) null));
        loginConfig.setWebInvMbl(PreferenceUtil.getValue(
                "Web_InvMbl", true));

        loginConfig.setLoginType(LoginType.getEnum(PreferenceUtil.getValue("Web_LoginType", "")));


        // A profile is always attached, even when saveLoginConfig wrote the blank defaults.
        UserInfo loginuserinfo = new UserInfo();
        loginuserinfo.setrealName(PreferenceUtil.getValue(
                "realName", (String) null));
        loginuserinfo.setmobilePhone(PreferenceUtil.getValue(
                "mobilePhone", (String) null));
        loginuserinfo.setenterpriseName(PreferenceUtil.getValue(
                "enterpriseName", (String) null));
        loginuserinfo.setdepartmentName(PreferenceUtil.getValue(
                "departmentName", (String) null));
        loginuserinfo.setpostionName(PreferenceUtil.getValue(
                "postionName", (String) null));
        loginuserinfo.setrealName(PreferenceUtil.getValue(
                "realName", (String) null));
        loginuserinfo.setemail(PreferenceUtil.getValue(
                "email", (String) null));
        // saveLoginConfig writes the same icon under both headIcon and USER_LOGO_PATH. The second
        // is read into setUserLogoPath above.
        loginuserinfo.setheadIcon(PreferenceUtil.getValue(
                "headIcon", (String) null));
        loginuserinfo.setmainUrl(PreferenceUtil.getValue(
                "mainUrl", (String) null));


        loginuserinfo.setareaName(PreferenceUtil.getValue(
                "areaName", (String) null));
        loginuserinfo.setcustomerName(PreferenceUtil.getValue(
                "customerName", (String) null));
        loginuserinfo.setAreaID(PreferenceUtil.getValue(
                "areaID", (String) null));
        loginuserinfo.setSex(PreferenceUtil.getValue("Sex", (String) null));
        loginuserinfo.setisPublic(PreferenceUtil.getValue(
                "isPublic", (String) null));
        loginuserinfo.setuserType(PreferenceUtil.getValue(
                "userType", (String) null));

        // The nickname is copied from the config just read, so it comes from the "nickname" key
        // rather than a profile key.
        loginuserinfo.setNickname(loginConfig.getNickname());
        loginuserinfo
                .setWebInvMbl(PreferenceUtil
                        .getValue("Web_InvMbl",
                                true));
        loginuserinfo
                .setWebLoginUserOCR(PreferenceUtil
                        .getValue("Web_LoginUserOCR",
                                "null"));
        // isAuthorized is saved as an int but held on UserInfo as a string. A stored 1 becomes
        // "1", and a missing key becomes "-1".
        loginuserinfo
                .setisAuthorized(PreferenceUtil.getValue("isAuthorized", -1) + "");
        loginuserinfo.setNetSwitch(PreferenceUtil.getValue("netSwitch", "1"));
        loginuserinfo.setBackgroundImage(PreferenceUtil.getValue("backgroundImage", ""));
        loginuserinfo.setAuthentication(PreferenceUtil.getValue("authentication", ""));

        // userLevel is read as an int with -1 when absent, the same value the blank-profile save
        // writes.
        loginuserinfo.setLevel(PreferenceUtil.getValue("userLevel", -1));
        loginuserinfo.setLevelImage(PreferenceUtil.getValue("userLevelImage", ""));
        loginuserinfo.setLevelUrl(PreferenceUtil.getValue("userLevelUrl", ""));

        loginConfig.setLoginUserInfo(loginuserinfo);

        return loginConfig;
    }



}
