package com.dorravex.OAConnect.Manager.archive;

import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Two in-memory indexes over the same contacts, one keyed by normalized JID and one by archive ID.
 * They are filled from ContactsManager on construction and again on each lookup miss.
 */
public class ContactsCache {
	private static HashMap<String, Contacts_Model> contactsByJid ;				// 按JID建立的索引
	private static HashMap<String, Contacts_Model> contactsByArchiveId ;		// 按archives ID建立的联系人索引

	private static ContactsCache instance = null;
	/* 创建我的缓存,初始化缓存的数据. */
	public ContactsCache() {
		// The maps are static, so a second construction discards the indexes every caller was
		// reading.
		contactsByJid				= new HashMap<String, Contacts_Model>();
		contactsByArchiveId 		= new HashMap<String, Contacts_Model>();
		
		loadContacts();
	}
	
	/**获取到联系人的缓存数据...
	 * @return ContactsCache
	 */
	public static ContactsCache getInstance(){
		if (instance == null){
			instance = new ContactsCache();
		}
		return instance;
	}

	/* 联系人cahche加载数据 . */
	public void loadContacts(){
		// Any failure while loading is printed and swallowed. Entries put before the failure stay
		// in both indexes.
		try {
			List<Contacts_Model> contactsList = ContactsManager.getInstance().findAllUnfiltered();
			int size = contactsList.size();
			for (int i = 0; i < size; i++) {				//根据JID 和 ArchiveId建立索引
				// Preloaded JID keys are normalized. getByJid normalizes the given JID before
				// looking it up, so any form of the JID hits a preloaded entry.
				contactsByJid.put(StringUtil.normalize(contactsList.get(i).getJid()), contactsList.get(i));
				contactsByArchiveId.put(contactsList.get(i).getArchiveId(), contactsList.get(i));
			}
		} catch (Exception ext) {
			ext.printStackTrace();			
		}
	}
	
	/** 通过JID获取联系人信息*/
	public Contacts_Model getByJid(String jid){
		Contacts_Model model = contactsByJid.get(StringUtil.normalize(jid));
		// On a miss, ContactsManager is asked and a found contact is cached through put. A jid it
		// does not hold gives null and is not cached, so a repeated miss queries again.
		if (model == null && ContactsManager.getInstance().existsByJid(jid)){
			model = ContactsManager.getInstance().findByJid(jid);
			put(StringUtil.normalize(jid),model);
		}
		return model;
	}

	/** 通过archiveId获取联系人信息  */
	public Contacts_Model getByArchiveId(String archiveId){
		Contacts_Model model = contactsByArchiveId.get(archiveId);
		if (model == null){
			model = ContactsManager.getInstance().findByArchiveId(archiveId);
			// Only the archive index is filled here; the JID index is left unchanged.
			if (model != null)
				putByArchiveId(archiveId, model);
		}
		return model;
	}

	/** contactsByJid返回集合的大小。*/
	public int size() {
		return contactsByJid != null ? contactsByJid.size() : 0;
	}

	/** 我的哈希映射中移除所有映射。 */
	public void clearAll() {
		if (contactsByJid != null)
			contactsByJid.clear();
		if (contactsByArchiveId != null)
			contactsByArchiveId.clear();
	}
	
	/** 通过JID删除联系人。 */
	public void removeByJid(String jid) {
		if (contactsByJid != null)
			contactsByJid.remove(jid);
	}

	/** 通过archiveId删除联系人。 */
	public void removeByArchiveId(String archiveId) {
		if (contactsByArchiveId != null)
			contactsByArchiveId.remove(archiveId);
	}
	
	/** 插入数据到集合中，同时按JID和archiveId建立索引。*/
	public void put(String jid,Contacts_Model model) {
		if (contactsByJid != null)
			contactsByJid.put(jid, model);
		if (contactsByArchiveId != null)
			putByArchiveId(model.getArchiveId(),model);
	}
	
	/** 添加数据到集合中，指定的键/值映射..*/
	public void putByArchiveId(String archiveId,Contacts_Model model) {
		if (contactsByArchiveId != null)
			contactsByArchiveId.put(archiveId,model);
	}
}
