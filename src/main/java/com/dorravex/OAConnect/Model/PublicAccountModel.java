/*
 * Holds one public account's record as public fields, each paired with a getter and setter, and
 * can be passed through Java serialization. The flags are mixed in type: isEnable and isService
 * are ints, while isforce, isHidden and isCanFocus are Strings, so comparisons must match each
 * field's type. Three fields start non-zero, so a new instance is enabled and has its order and
 * click count set to -1.
 */
package com.dorravex.OAConnect.Model;

import com.dorravex.OAConnect.Data.AccountMarkEnum;
import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape. Adding, removing or
 * retyping a field changes it, and earlier serialized copies then fail to deserialize.
 */
public class PublicAccountModel implements Serializable {
    /**
     * Unlike account_accountid, this is an int, and it reads 0 until setaccount_id runs.
     */
    public int account_id;
    public String account_accountid;
    public String account_name;
    public String account_headICO;
    public String account_mainico;
    public String account_manager;
    public String account_contact;
    public String account_type;
    public String account_intro;
    /**
     * An int state that reads 0 until set.
     */
    public int account_state;
    public String account_notes;
    /**
     * Kept as a String; its getter returns it as stored, with no conversion.
     */
    public String account_isforce;
    public String account_JID;
    /**
     * Defaults to 1, so an account counts as enabled until set otherwise.
     */
    public int account_isEnable = 1;
    /**
     * This and account_forceTime are longs that read 0 until set.
     */
    public long account_createDate;
    public long account_forceTime;
    /**
     * Starts null; no default AccountMarkEnum value is chosen.
     */
    public AccountMarkEnum account_mark;
    /**
     * -1 here and in account_clickNumber is the starting value, distinct from any 0 a setter may
     * later store.
     */
    public int account_order = -1;
    public int account_clickNumber = -1;
    public String account_attachMenu;
    public String account_adviseUrl;
    public String account_messageUrl;
    public String account_serviceUrl;
    /**
     * An int, unlike the String flags around it; it reads 0 until set.
     */
    public int account_isService;
    public String account_isHidden;
    public String account_py;
    public String account_isCanFocus;

    public int getaccount_id() { return account_id; }
    public void setaccount_id(int account_id) { this.account_id = account_id; }
    public String getaccount_accountid() { return account_accountid; }
    public void setaccount_accountid(String account_accountid) { this.account_accountid = account_accountid; }
    public String getaccount_name() { return account_name; }
    public void setaccount_name(String account_name) { this.account_name = account_name; }
    public String getaccount_headICO() { return account_headICO; }
    public void setaccount_headICO(String account_headICO) { this.account_headICO = account_headICO; }
    public String getaccount_mainico() { return account_mainico; }
    public void setaccount_mainico(String account_mainico) { this.account_mainico = account_mainico; }
    public String getaccount_manager() { return account_manager; }
    public void setaccount_manager(String account_manager) { this.account_manager = account_manager; }
    public String getaccount_contact() { return account_contact; }
    public void setaccount_contact(String account_contact) { this.account_contact = account_contact; }
    public String getaccount_type() { return account_type; }
    public void setaccount_type(String account_type) { this.account_type = account_type; }
    public String getaccount_intro() { return account_intro; }
    public void setaccount_intro(String account_intro) { this.account_intro = account_intro; }
    public int getaccount_state() { return account_state; }
    public void setaccount_state(int account_state) { this.account_state = account_state; }
    public String getaccount_notes() { return account_notes; }
    public void setaccount_notes(String account_notes) { this.account_notes = account_notes; }
    public String getaccount_isforce() { return account_isforce; }
    public void setaccount_isforce(String account_isforce) { this.account_isforce = account_isforce; }
    public String getaccount_JID() { return account_JID; }
    public void setaccount_JID(String account_JID) { this.account_JID = account_JID; }
    public int getaccount_isEnable() { return account_isEnable; }
    public void setaccount_isEnable(int account_isEnable) { this.account_isEnable = account_isEnable; }
    public long getaccount_createDate() { return account_createDate; }
    public void setaccount_createDate(long account_createDate) { this.account_createDate = account_createDate; }
    public long getaccount_forceTime() { return account_forceTime; }
    public void setaccount_forceTime(long account_forceTime) { this.account_forceTime = account_forceTime; }
    /**
     * Returns null when no mark has been set.
     */
    public AccountMarkEnum getaccount_mark() { return account_mark; }
    public void setaccount_mark(AccountMarkEnum account_mark) { this.account_mark = account_mark; }
    public int getaccount_order() { return account_order; }
    public void setaccount_order(int account_order) { this.account_order = account_order; }
    public int getaccount_clickNumber() { return account_clickNumber; }
    public void setaccount_clickNumber(int account_clickNumber) { this.account_clickNumber = account_clickNumber; }
    public String getaccount_attachMenu() { return account_attachMenu; }
    public void setaccount_attachMenu(String account_attachMenu) { this.account_attachMenu = account_attachMenu; }
    public String getaccount_adviseUrl() { return account_adviseUrl; }
    public void setaccount_adviseUrl(String account_adviseUrl) { this.account_adviseUrl = account_adviseUrl; }
    public String getaccount_messageUrl() { return account_messageUrl; }
    public void setaccount_messageUrl(String account_messageUrl) { this.account_messageUrl = account_messageUrl; }
    /**
     * This accessor pair and those for account_isService and account_isCanFocus spell Account with
     * a capital A, unlike the rest. Anything that looks up accessors by name must use that exact
     * casing.
     */
    public String getAccount_serviceUrl() { return account_serviceUrl; }
    public void setAccount_serviceUrl(String account_serviceUrl) { this.account_serviceUrl = account_serviceUrl; }
    public int getAccount_isService() { return account_isService; }
    public void setAccount_isService(int account_isService) { this.account_isService = account_isService; }
    public String getaccount_isHidden() { return account_isHidden; }
    public void setaccount_isHidden(String account_isHidden) { this.account_isHidden = account_isHidden; }
    public String getaccount_py() { return account_py; }
    public void setaccount_py(String account_py) { this.account_py = account_py; }
    /**
     * Like account_isHidden, this flag is a String, so any test against it compares text rather
     * than numbers.
     */
    public String getAccount_isCanFocus() { return account_isCanFocus; }
    public void setAccount_isCanFocus(String account_isCanFocus) { this.account_isCanFocus = account_isCanFocus; }
}
