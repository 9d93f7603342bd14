/*
 * Turns server JSON about users into model objects: search hits become SearchUserInfo, contact
 * arrays and single contacts become Contacts_Model, and authentication entries become
 * archiveId/authentication maps. The Gson-tree path runs parseContactList into parseContact per
 * element. The raw-string path runs parseContactResult through org.json into parseContactJson.
 * Both contact paths strip the session id from the LoginConfig loaded by the constructor, so that
 * config is the state these methods share. The two contact parsers differ: the Gson one copies
 * empty values and has no defaults, while the org.json one skips empties and defaults userType and
 * contacts_state.
 */
package com.dorravex.OAConnect.Manager.parser;

import android.content.Context;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.SearchUserInfo;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactJsonParser
{
    Context context = GlobalApplication.globalContext;
    /**
     * Read once in the constructor, so a parser keeps the session id that was current when it was
     * built; a later login needs a new parser for jids to be stripped correctly.
     */
    private LoginConfig loginConfig;

    public ContactJsonParser() {
        loginConfig = LoginConfigStore.loadLoginConfig();
    }

    /**
     * The unchecked cast means the caller's T must accept SearchUserInfo, otherwise the
     * ClassCastException appears where the list is read, not here. The keys archiveId, fullSpell,
     * headIcon, jid, loginName, nickName and userType are read without a has() check. If any is
     * absent, Gson's get returns null and the whole call fails rather than skipping that entry. An
     * empty array gives an empty list.
     */
    public <T> List<T> parseSearchUsers(JsonArray arrayJson) {
        List<T> objs = new ArrayList<T>();
        SearchUserInfo model;
        // A fresh model per element keeps entries from sharing state; reusing one instance would
        // add the same object N times.
        for (int i = 0; i < arrayJson.size(); i++) {
            model = new SearchUserInfo();
            JsonObject jsonObj = arrayJson.get(i).getAsJsonObject();
            AppLog.info(jsonObj.toString());
            model.setarchiveId(jsonObj.get("archiveId").getAsString());
            if (jsonObj.has("enterpriseName")) {
                model.setenterpriseName(jsonObj.get("enterpriseName").getAsString());
            }
            // fullSpell is stored through the pinyin setter, and userType below goes into
            // contacts_type.
            model.setPinying(jsonObj.get("fullSpell").getAsString());
            model.setheadIcon(jsonObj.get("headIcon").getAsString());
            if (jsonObj.has("isEnable")) {
                model.setisEnable(jsonObj.get("isEnable").getAsString());
            }

            if (jsonObj.has("isPublic")) {
                model.setIsPublic(jsonObj.get("isPublic").getAsString());
            }
            if (jsonObj.has("mobilePhone")) {
                model.setMobilePhone(jsonObj.get("mobilePhone").getAsString());
            }

            model.setJID(jsonObj.get("jid").getAsString());
            model.setloginName(jsonObj.get("loginName").getAsString());
            model.setNickName(jsonObj.get("nickName").getAsString());
            model.setcontacts_type(jsonObj.get("userType").getAsString());
            if (jsonObj.has("remarkName")) {
                model.setRemarkname(jsonObj.get("remarkName").getAsString());
            }
            if (jsonObj.has("realName")) {
                model.setreadname(jsonObj.get("realName").getAsString());
            }
            objs.add((T) model);
        }
        return objs;
    }

    /**
     * A null array returns an empty list instead of failing. Only JSONException is caught, and it
     * leaves the entries parsed so far in the list. Gson errors such as a non-object element
     * propagate to the caller.
     */
    public <T> List<T> parseContactList(JsonArray jsonArrayAddUserList) throws Exception {
        List<T> list = new ArrayList<T>();
        try {
            if (jsonArrayAddUserList == null) return list;
            for (int i = 0; i < jsonArrayAddUserList.size(); i++) {
                Contacts_Model model;
                JsonElement jsonObj = jsonArrayAddUserList.get(i);
                model = parseContact(jsonObj);
                list.add((T) model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Each key is copied only when present, so absent keys leave the model's defaults untouched.
     * Unlike parseContactJson, empty strings are copied too, except for headIcon. userType is not
     * read here at all.
     */
    public Contacts_Model parseContact(JsonElement jsonElement) throws JSONException {
        Contacts_Model contact = new Contacts_Model();
        JsonObject jsonObj = jsonElement.getAsJsonObject();
        if (jsonObj.has("realName")) contact.setRealName(jsonObj.get("realName").getAsString());
        // String.replace removes every occurrence of the session id, not just a suffix: with jid
        // "u7@srvabc" and session id "abc", the stored jid is "u7@srv".
        if (jsonObj.has("jid")) contact.setJid(jsonObj.get("jid").getAsString().replace(loginConfig.getSessionId(), ""));
        // Only headIcon is guarded against empty strings, so an empty icon never overwrites
        // whatever default the model holds.
        if (jsonObj.has("headIcon") && StringUtil.isNotEmpty((Object) jsonObj.get("headIcon").getAsString())) contact.setHeadIcon(jsonObj.get("headIcon").getAsString());
        if (jsonObj.has("mainUrl")) contact.setMainUrl(jsonObj.get("mainUrl").getAsString());
        if (jsonObj.has("enterpriseName")) contact.setEnterpriseName(jsonObj.get("enterpriseName").getAsString());
        if (jsonObj.has("departmentName")) contact.setDepartmentName(jsonObj.get("departmentName").getAsString());
        if (jsonObj.has("postionName")) contact.setPostionName(jsonObj.get("postionName").getAsString());
        if (jsonObj.has("email")) contact.setEmail(jsonObj.get("email").getAsString());
        if (jsonObj.has("mobilePhone")) contact.setMobilePhone(jsonObj.get("mobilePhone").getAsString());
        if (jsonObj.has("contacts_state")) contact.setcontacts_state(jsonObj.get("contacts_state").getAsString());
        if (jsonObj.has("fullSpell")) contact.setFullSpell(jsonObj.get("fullSpell").getAsString());
        if (jsonObj.has("loginName")) contact.setLoginName(jsonObj.get("loginName").getAsString());
        if (jsonObj.has("isEnable")) contact.setIsEnable(jsonObj.get("isEnable").getAsString());
        if (jsonObj.has("isJoined")) contact.setIsJoined(jsonObj.get("isJoined").getAsString());
        if (jsonObj.has("customerName")) contact.setCustomerName(jsonObj.get("customerName").getAsString());
        if (jsonObj.has("areaName")) contact.setAreaName(jsonObj.get("areaName").getAsString());
        if (jsonObj.has("archiveId")) contact.setArchiveId(jsonObj.get("archiveId").getAsString());
        if (jsonObj.has("archiveId_key")) contact.setcontacts_archiveId_key(jsonObj.get("archiveId_key").getAsString());
        if (jsonObj.has("customerId")) contact.setCustomerId(jsonObj.get("customerId").getAsString());
        if (jsonObj.has("customerId_key")) contact.setCustomerId_key(jsonObj.get("customerId_key").getAsString());
        if (jsonObj.has("remarkName")) contact.setRemarkName(jsonObj.get("remarkName").getAsString());
        if (jsonObj.has("sex")) contact.setSex(jsonObj.get("sex").getAsString());
        if (jsonObj.has("areaId")) contact.setAreaId(jsonObj.get("areaId").getAsString());
        if (jsonObj.has("isPublic")) contact.setIsPublic(jsonObj.get("isPublic").getAsString());
        if (jsonObj.has("nickName")) contact.setNickName(jsonObj.get("nickName").getAsString());
        return contact;
    }

    /**
     * A positive ret makes the server's msg the message of a thrown Exception, which escapes the
     * catch because it is not a JSONException. A ret of zero or below is treated as success.
     * Malformed text, a missing ret or oaUserInfo, or a missing msg on failure all end in the
     * catch and return null. Callers must therefore handle both an exception and a null result.
     */
    public Contacts_Model parseContactResult(String strResult) throws Exception {
        Contacts_Model contact = null;
        try {
            JSONObject jsonObject = new JSONObject(strResult);
            int ret = jsonObject.getInt("ret");
            if (ret > 0) throw new Exception(jsonObject.getString("msg"));
            JSONObject jsonObj = jsonObject.getJSONObject("oaUserInfo");
            contact = parseContactJson(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contact;
    }

    /**
     * Every field is set only when the key exists and its value is non-empty, so the model never
     * holds an empty string from this path. Any missing key is simply skipped. jid is
     * session-stripped as in parseContact, and departmentName passes through StringUtil.normalize
     * before storing.
     */
    public Contacts_Model parseContactJson(JSONObject jsonObj) throws JSONException {
        Contacts_Model model = new Contacts_Model();
        if (jsonObj.has("realName") && StringUtil.isNotEmpty((Object) jsonObj.getString("realName"))) {
            model.setRealName(jsonObj.getString("realName"));
        }
        if (jsonObj.has("jid") && StringUtil.isNotEmpty((Object) jsonObj.getString("jid"))) {
            model.setJid(jsonObj.getString("jid").replace(loginConfig.getSessionId(), ""));
        }
        if (jsonObj.has("headIcon") && StringUtil.isNotEmpty((Object) jsonObj.getString("headIcon"))) {
            model.setHeadIcon(jsonObj.getString("headIcon"));
        }
        if (jsonObj.has("mainUrl") && StringUtil.isNotEmpty((Object) jsonObj.getString("mainUrl"))) {
            model.setMainUrl(jsonObj.getString("mainUrl"));
        }
        if (jsonObj.has("enterpriseName") && StringUtil.isNotEmpty((Object) jsonObj.getString("enterpriseName"))) {
            model.setEnterpriseName(jsonObj.getString("enterpriseName"));
        }
        if (jsonObj.has("departmentName") && StringUtil.isNotEmpty((Object) jsonObj.getString("departmentName"))) {
            model.setDepartmentName(StringUtil.normalize(jsonObj.getString("departmentName")));
        }
        if (jsonObj.has("postionName") && StringUtil.isNotEmpty((Object) jsonObj.getString("postionName"))) {
            model.setPostionName(jsonObj.getString("postionName"));
        }

        if (jsonObj.has("email") && StringUtil.isNotEmpty((Object) jsonObj.getString("email"))) {
            model.setEmail(jsonObj.getString("email"));
        }
        if (jsonObj.has("mobilePhone") && StringUtil.isNotEmpty((Object) jsonObj.getString("mobilePhone"))) {
            model.setMobilePhone(jsonObj.getString("mobilePhone"));
        }
        //不可为空
        if (jsonObj.has("userType") && StringUtil.isNotEmpty((Object) jsonObj.getString("userType").toString())) {
            model.setUserType(jsonObj.getString("userType").toString());
        } else {
            // With userType absent or empty, for example {"jid":"x"}, the model still gets "1", so
            // downstream code always sees a value.
            model.setUserType("1");
        }
        //不可为空
        if (jsonObj.has("contacts_state") && StringUtil.isNotEmpty((Object) jsonObj.getString("contacts_state").toString())) {
            model.setcontacts_state(jsonObj.getString("contacts_state").toString());
        } else {
            // Same fallback as userType: an absent or empty contacts_state becomes "1".
            model.setcontacts_state("1");
        }
        if (jsonObj.has("fullSpell") && StringUtil.isNotEmpty((Object) jsonObj.getString("fullSpell").toString())) {
            model.setFullSpell(jsonObj.getString("fullSpell").toString());
        }

        if (jsonObj.has("loginName") && StringUtil.isNotEmpty((Object) jsonObj.getString("loginName").toString())) {
            model.setLoginName(jsonObj.getString("loginName").toString());
        }

        if (jsonObj.has("isEnable") && StringUtil.isNotEmpty((Object) jsonObj.getString("isEnable"))) {
            model.setIsEnable(jsonObj.getString("isEnable"));
        }
        if (jsonObj.has("isJoined") && StringUtil.isNotEmpty((Object) jsonObj.getString("isJoined"))) {
            model.setIsJoined(jsonObj.getString("isJoined"));
        }
        if (jsonObj.has("customerName") && StringUtil.isNotEmpty((Object) jsonObj.getString("customerName").toString())) {
            model.setCustomerName(jsonObj.getString("customerName").toString());
        }
        if (jsonObj.has("areaName") && StringUtil.isNotEmpty((Object) jsonObj.getString("areaName").toString())) {
            model.setAreaName(jsonObj.getString("areaName").toString());
        }

        if (jsonObj.has("archiveId") && StringUtil.isNotEmpty((Object) jsonObj.getString("archiveId").toString())) {
            model.setArchiveId(jsonObj.getString("archiveId").toString());
        }
        if (jsonObj.has("archiveId_key") && StringUtil.isNotEmpty((Object) jsonObj.getString("archiveId_key").toString())) {
            model.setcontacts_archiveId_key(jsonObj.getString("archiveId_key").toString());
        }
        if (jsonObj.has("customerId") && StringUtil.isNotEmpty((Object) jsonObj.getString("customerId").toString())) {
            model.setCustomerId(jsonObj.getString("customerId").toString());
        }

        if (jsonObj.has("customerId_key") && StringUtil.isNotEmpty((Object) jsonObj.getString("customerId_key").toString())) {
            model.setCustomerId_key(jsonObj.getString("customerId_key").toString());
        }

        if (jsonObj.has("remarkName") && StringUtil.isNotEmpty((Object) jsonObj.getString("remarkName").toString())) {
            model.setRemarkName(jsonObj.getString("remarkName").toString());
        }

        if (jsonObj.has("sex") && StringUtil.isNotEmpty((Object) jsonObj.getString("sex").toString())) {
            model.setSex(jsonObj.getString("sex").toString());
        }

        if (jsonObj.has("areaId") && StringUtil.isNotEmpty((Object) jsonObj.getString("areaId").toString())) {
            model.setAreaId(jsonObj.getString("areaId").toString());
        }

        if (jsonObj.has("isPublic") && StringUtil.isNotEmpty((Object) jsonObj.getString("isPublic").toString())) {
            model.setIsPublic(jsonObj.getString("isPublic").toString());
        }

        if (jsonObj.has("nickName") && StringUtil.isNotEmpty((Object) jsonObj.getString("nickName").toString())) {
            model.setNickName(jsonObj.getString("nickName").toString());
        }
        return model;
    }

    /**
     * Thin alias that gives the same list as parseAuthentications.
     */
    public List<HashMap<String, String>> parseAuthentication(JsonObject domains) {
        return parseAuthentications(domains);
    }

    /**
     * Returns an empty list when "infos" is absent or empty. Each entry must carry both archiveId
     * and authentication, or the call fails on the missing member. Every entry yields its own map,
     * so duplicate archiveIds appear as separate list items.
     */
    public List<HashMap<String, String>> parseAuthentications(JsonObject domains) {
        List<HashMap<String, String>> UserAuthenticationList = new ArrayList<HashMap<String, String>>();
        if (domains.has("infos")) {
            JsonArray arrayJson = domains.getAsJsonArray("infos");
            if (arrayJson != null && arrayJson.size() > 0) {
                for (int i = 0; i < arrayJson.size(); i++) {
                    JsonObject jsonObj = arrayJson.get(i).getAsJsonObject();
                    AppLog.info(jsonObj.toString());
                    HashMap<String, String> UserAuthentication = new HashMap<String, String>();
                    UserAuthentication.put("archiveId", jsonObj.get("archiveId").getAsString());
                    UserAuthentication.put("authentication", jsonObj.get("authentication").getAsString());
                    UserAuthenticationList.add(UserAuthentication);
                }
            }
        }
        return UserAuthenticationList;
    }
}
