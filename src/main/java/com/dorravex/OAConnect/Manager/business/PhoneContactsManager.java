/*
 * Keeps the device address book in step with a local phone-contacts table and cache, and stores a
 * feature switch, a version number and an added-count for that sync. syncPhoneContacts finds
 * device numbers not yet synced, saves them and returns them as a comma-separated list.
 * removeDeletedContacts drops cached numbers that are no longer on the device. Registered
 * listeners are told when the switch is turned off or when a sync finds nothing new.
 */
package com.dorravex.OAConnect.Manager.business;

import com.dorravex.OAConnect.Manager.archive.PhoneContactsCache;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PhoneContactsDAL;
import com.dorravex.OAConnect.Manager.chatroom.VersionDAL;
import com.dorravex.OAConnect.Model.PhoneContacts_Model;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.Model.Version_Model;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.System.System_ConfigManager;
import com.dorravex.System.contacts.bll.PhoneContacts;
import com.dorravex.System.contacts.model.ContactInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 手机联系人
 */
public class PhoneContactsManager {

    private static PhoneContactsManager instance;
    private String settingName = "contracts_new_fun";
    private ClickListener clickListener;
    private ImportFinishListener importFinishListener;

    private PhoneContactsManager() {

    }

    public static PhoneContactsManager getInstance() {
        if (instance == null) {
            // The lock is the PhoneContactsCache class object, and the null check is repeated
            // inside it.
            synchronized (PhoneContactsCache.class) {
                if (instance == null) {
                    instance = new PhoneContactsManager();
                }
            }
        }
        return instance;
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void setImportFinishListener(ImportFinishListener importFinshListener) {
        importFinishListener = importFinshListener;
    }

    public void initSetting() {
        System_Config_Model model = new System_Config_Model();
        model.setSystem_Name(settingName);
        model.setSystem_Type("contracts");
        model.setSystem_Enable("2.01");
        model.setSystem_Value("true");

        // The switch is written as "true" only when no row named settingName exists yet, so a
        // "false" stored by disable() survives later calls.
        if (!System_ConfigManager.getInstance().examine(settingName)) {
            System_ConfigManager.getInstance().save_System_Config(model);
        }
    }


    public boolean isEnabled() {
        try {
            System_Config_Model model = System_ConfigManager.getInstance().getModel(settingName);
            if (model != null) {
                // A missing row, any value other than "true", or an exception while reading all
                // give false.
                return model.getSystem_Value().equals("true") ? true : false;
            } else return false;
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return false;
    }

    public void disable() {
        System_Config_Model model = new System_Config_Model();
        model.setSystem_Name(settingName);
        model.setSystem_Type("contracts");
        model.setSystem_Enable("2.01");
        model.setSystem_Value("false");
        System_ConfigManager.getInstance().save_System_Config(model);

        // The listener is called after the database write, and only if one was registered.
        if (clickListener != null)
            clickListener.onClick();
    }

    public List<PhoneContacts_Model> searchContacts(String value) {
        // The term is wrapped in % on both sides, so "138" matches any name or number containing
        // "138". A % or _ in the term acts as a LIKE wildcard.
        return PhoneContactsDAL.getInstance().query("PhoneContracts_Name like ? or PhoneContracts_PhoneNumber like ?", new String[]{"%" + value + "%", "%" + value + "%"}, "");
    }


    public String syncPhoneContacts() {
        try {
            String s = "";
            HashMap<String, String> PhoneContactsList = new HashMap<>();
            HashMap<String, ContactInfo> ContactsList = PhoneContacts.getInstance().getContacts();
            for (String key : ContactsList.keySet()) {
                // Device contacts are keyed by phone number. Only numbers that isSynced rejects
                // are considered, and entries whose ContactInfo is null are skipped.
                if (!PhoneContactsDAL.getInstance().isSynced(key)) {
                    ContactInfo info = ContactsList.get(key);
                    if (info != null) {
                        PhoneContactsList.put(key, info.getName());
                        // The user's own mobile number goes into the map to save but not into the
                        // returned list; this line needs a stored login config with user info.
                        if (!key.equals(LoginConfigStore.loadLoginConfig().getLoginUserInfo().getmobilePhone())) {
                            if (!s.trim().equals(""))
                                s += ",";
                            s += key;
                        }

                    }

                }
            }

            // Deletions are applied on every pass that gets this far, whether or not new numbers
            // were found.
            removeDeletedContacts(ContactsList);

            // Example: new numbers A and B plus the user's own number give "A,B", which is saved
            // and returned. If the user's own number is the only new one, s stays empty and
            // nothing is saved. In that case the finish listener fires and "" is returned.
            if (s.trim().length() > 0) {
                PhoneContactsCache.getInstance().loadAll();

                PhoneContactsDAL.getInstance().saveContactMap(PhoneContactsList);
                return s;
            } else {
                if (importFinishListener != null)
                    importFinishListener.onImportFinish();
            }

        } catch (Exception ext) {
            ext.printStackTrace();
        }
        // Reached after an exception, or when nothing new was found.
        return "";
    }

    public void removeDeletedContacts(HashMap<String, ContactInfo> phoneContactsList) {
        HashMap<String, PhoneContacts_Model> ContactsList = PhoneContactsCache.getInstance().getContacts();
        for (String key : ContactsList.keySet()) {
            // Any cached number missing from the device map is deleted from both the table and the
            // cache.
            if (phoneContactsList.get(key) == null) {
                PhoneContactsDAL.getInstance().deleteByPhoneNumber(key);
                PhoneContactsCache.getInstance().removeByPhoneNumber(key);
            }
        }
    }

    /**
     * 同步手机联系人 无网络 不执行回调 刷新本地
     */
    public void refreshContacts() {
        // Runs only the deletion pass: no new numbers are saved and no listener is called.
        HashMap<String, ContactInfo> phoneContactsList = PhoneContacts.getInstance().getContacts();
        removeDeletedContacts(phoneContactsList);
    }


    /**
     * 获取版本
     */
    public String getVersion() {
        Version_Model version_model = VersionDAL.getInstance().getByName("PhoneContractsVersion");
        // "-1" means no version row has been saved yet.
        return version_model != null ? version_model.getversion_number() + "" : "-1";
    }


    /**
     * 执行改版
     */
    public void saveVersion(Long versionNumber) {
        Version_Model version_model = new Version_Model();
        version_model.setversion_name("PhoneContractsVersion");
        version_model.setversion_number(versionNumber);
        VersionDAL.getInstance().save(version_model);
    }


    public void setAddNumber(int phone_add_number) {
        PreferenceUtil.putInt("PhoneContractsAddName", phone_add_number);
    }

    public int getAddNumber() {
        // Returns 0 until setAddNumber has stored a value.
        int number = PreferenceUtil.getInt("PhoneContractsAddName", 0);
        return number;
    }


    /**
     * 点击事件回调
     */
    public interface ClickListener {
        void onClick();
    }

    /**
     * 联系人导入完成监听
     */
    public interface ImportFinishListener {
        void onImportFinish();
    }

}
