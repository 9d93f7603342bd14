/*
 * Keeps phone contacts in memory in a HashMap keyed by phone number, behind a lazily created
 * singleton. loadAll fills the map from PhoneContactsDAL while it is empty. add,
 * removeByPhoneNumber, clear and setContacts change it afterwards. Lookups by number are direct
 * map reads, while lookup by archives id walks all values. The map is not synchronized, so callers
 * must serialize access.
 */
package com.dorravex.OAConnect.Manager.archive;

import com.dorravex.OAConnect.Manager.chatroom.PhoneContactsDAL;
import com.dorravex.OAConnect.Model.PhoneContacts_Model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 手机联系人单例缓存
 */
public class PhoneContactsCache {
    /* 实例字段  */
    private static volatile PhoneContactsCache instance;
    /* 不支持同步,你必须确保线程安全使用 */
    private HashMap<String, PhoneContacts_Model> contactsByPhone = new HashMap<String, PhoneContacts_Model>();

    private PhoneContactsCache() {
        // 什么都不做，因为这将被一个单例
    }

    /**
     * 通过PhoneContactsCache返回单人类实例.
     */
    public static PhoneContactsCache getInstance() {
        // Double-checked locking: the unlocked check skips the lock once the instance exists. The
        // second check under the lock stops two racing threads from each creating one. Because the
        // field is volatile, other threads see the finished instance.
        if (instance == null) {
            synchronized (PhoneContactsCache.class) {
                if (instance == null) {
                    instance = new PhoneContactsCache();
                }
            }
        }
        return instance;
    }

    /* 从数据库将所有联系人加载到缓存 */
    public void loadAll() {
        // Loads only while the map is empty, so a repeated call does not query again; call clear
        // first to force a reload.
        if (contactsByPhone.size() <= 0) {
            List<PhoneContacts_Model> phoneContactsList = PhoneContactsDAL.getInstance().query("", new String[0], "");
            for (PhoneContacts_Model model : phoneContactsList) {
                add(model);
            }
        }
    }

    /* 重置所有内部缓存的联系人 */
    public void setContacts(HashMap<String, PhoneContacts_Model> ContactsList) {
        // Keeps the caller's map itself, so later changes made through either reference are seen
        // by both.
        contactsByPhone = ContactsList;
    }

    /* 获取所有缓存的联系人  */
    public HashMap<String, PhoneContacts_Model> getContacts() {
        // Returns the live map, not a copy.
        return contactsByPhone;
    }

    /* 根据电话号码获取单个联系人  */
    public PhoneContacts_Model getByPhoneNumber(String PhoneNumber) {
        return contactsByPhone.get(PhoneNumber);
    }

    /* 根据存档ID获取单个联系人，找不到时返回null */
    public PhoneContacts_Model getByArchivesId(String ArchivesID) {
        PhoneContacts_Model Contacts = null;
        // Linear scan over every cached contact that returns the first whose archives id equals
        // the argument.
        Iterator<PhoneContacts_Model> iterator = contactsByPhone.values().iterator();
        while (iterator.hasNext()) {
            Contacts = iterator.next();
            if (Contacts.getPhoneContacts_ArchivesID().equals(ArchivesID)) {
                return Contacts;
            }
        }
        return null;
    }

    /* 向该集合添加一个新的联系人。*/
    public boolean add(PhoneContacts_Model model) {
        // A contact whose number is already present replaces the old entry; the result is always
        // true.
        contactsByPhone.put(model.getPhoneContacts_PhoneNumber(), model);
        return true;
    }

    /* 移除指定的联系人基于电话号码。*/
    public boolean removeByPhoneNumber(String PhoneNumber) {
        contactsByPhone.remove(PhoneNumber);
        return true;
    }

    /* 清除集合内的所有联系人。*/
    public void clear() {
        contactsByPhone.clear();
    }

    /* 手机号码给出是否找到联系人。 */
    public boolean containsPhoneNumber(String PhoneNumber) {
        return getByPhoneNumber(PhoneNumber) != null;
    }

}
