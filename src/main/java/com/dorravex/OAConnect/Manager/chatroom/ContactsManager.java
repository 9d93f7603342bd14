/*
 * Stores and queries contact rows in the dbn_contacts SQLite table through the shared
 * DatabaseManager, and keeps the in-memory ContactsCache in step with most writes. Single-row
 * writes map a Contacts_Model to columns with toContentValues. Reads map each row back through
 * cursorToContact, which also derives the display name. Most list queries append joinedFilter, so
 * only rows whose contacts_isJoined is '1' are returned. The batch methods return false without
 * writing when the list is empty or no login user id is set; otherwise they run inside
 * DatabaseManager transactions.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.SearchUserInfo;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.ContactsEvent;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人数据管理类
 */
public class ContactsManager extends BaseDal {
	/**
	 * Created lazily by getInstance, so the login config read in the constructor comes from the
	 * first call.
	 */
	private static ContactsManager instance = null;
	private String logTag = "Contacts_Manager";
	/**
	 * Has spaces on both sides so it can follow a "where" or an "and" directly, and limits rows to
	 * those whose contacts_isJoined is '1'.
	 */
	private String joinedFilter = " contacts_isJoined='1' ";
	/**
	 * Supplies the current user's JID that deleteContacts passes to
	 * ChatMessageListManager.deleteChat.
	 */
	private LoginConfig loginConfig;

	// 构造函数
	public ContactsManager() {
		// Hands the table name to BaseDal; buildDeleteSql reads the inherited tableName field,
		// while the other methods name dbn_contacts directly in their SQL.
		super("dbn_contacts");
		// The login config is read here. deleteContacts reads it again so it uses the current
		// JID.
		loginConfig = LoginConfigStore.loadLoginConfig();
	}

	/**
	 * Creates the instance on the first call only; every later call returns that same object.
	 */
	public static ContactsManager getInstance() {
		if (instance == null) {
			instance = new ContactsManager();
		}
		return instance;
	}

	/**
	 * 添加或更新一条联系人记录（按archiveId判断是否已存在）
	 */
	public long saveContact(Contacts_Model model) {
		// The cache, the chat-room member remark name and both events are updated before the
		// database write, so they change even when the update that follows touches no row.
		updateCache(model);
        ChatRoomMemberManager.getInstance().updateRemarkName(model.getJid(),model.getRemarkName());
        // Carries the archive id, the model itself and the code 2 to ContactsEvent subscribers.
        EventBus.getDefault().post(new ContactsEvent(model.getArchiveId(),"",new Date(),2,model));
        EventBus.getDefault().post(new ChatMessageEvent("", "", new Date(), 6));
		long rowId = 0;
		// Picks insert or update by archiveId. For a new archiveId the result is the row id from
		// DatabaseManager.insert. For an existing one it is the model's own contacts_id, or -1
		// when no row changed.
		if (!existsByArchiveId(model.getArchiveId())) {
			ContentValues initialValues = new ContentValues();
			// toContentValues builds its own object, so the empty ContentValues created above is
			// replaced.
			initialValues = toContentValues(model);
			rowId = DatabaseManager.getInstance().insert("dbn_contacts", initialValues);
		} else {
			rowId = updateByArchiveId(model);
		}
		return rowId;
	}

	private void updateCache(Contacts_Model model) {
		try {
			ContactsCache.getInstance().put(model.getJid(), model);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据联系人id更新
	 */
	public long updateById(Contacts_Model model) {
		// Stays -1 unless the update changes at least one row; only then is the model's id
		// returned and the cache refreshed.
		long rowId = -1;
		ContentValues initialValues = new ContentValues();
		initialValues = toContentValues(model);
		int count = DatabaseManager.getInstance().update("dbn_contacts", initialValues, "contacts_id=" + model.getContacts_id(), null);
		if (count > 0) {
			rowId = model.getContacts_id();
			updateCache(model);
		}
		return rowId;
	}

	/**
	 * Inserts without checking whether the archiveId already exists, and leaves the cache and
	 * event bus unchanged, unlike saveContact.
	 */
	public long insertContact(Contacts_Model model) {
		long rowId = 0;
		ContentValues initialValues = new ContentValues();
		initialValues = toContentValues(model);
		rowId = DatabaseManager.getInstance().insert("dbn_contacts", initialValues);
		return rowId;
	}

	/**
	 * Changes every row with the model's archiveId. The return is the model's contacts_id field,
	 * not a row count, so a model built without that id returns whatever default it holds.
	 */
	public long updateByArchiveId(Contacts_Model model) {
		long rowId = -1;
		ContentValues initialValues = new ContentValues();
		initialValues = toContentValues(model);
		int count = DatabaseManager.getInstance().update("dbn_contacts", initialValues,
				"contacts_archiveId=?", new String[] { "" + model.getArchiveId() });
		if (count > 0) {
			rowId = model.getContacts_id();
			updateCache(model);
		}
		return rowId;
	}

	/**
	 * Runs the same update, return rule and cache refresh as updateByArchiveId.
	 */
	public long updateByArchiveIdAgain(Contacts_Model model) {
		long rowId = -1;
		ContentValues initialValues = new ContentValues();
		initialValues = toContentValues(model);
		int count = DatabaseManager.getInstance().update("dbn_contacts", initialValues,
				"contacts_archiveId=?", new String[] { "" + model.getArchiveId() });
		if (count > 0) {
			rowId = model.getContacts_id();
			updateCache(model);
		}
		return rowId;
	}

	/**
	 * Writes only the joined flag, matched by JID, and returns the number of rows changed. Any
	 * value other than '1' hides the contact from every query that uses joinedFilter.
	 */
	public long updateJoinedState(String jid, String isJoined) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("contacts_isJoined", isJoined);
		long count = DatabaseManager.getInstance().update("dbn_contacts",
				initialValues, "contacts_jid=?", new String[] { "" + jid });
		if (count > 0) {
			// Runs only after a successful update, and copies the new flag into the cached model
			// for that JID.
			Contacts_Model  model=ContactsCache.getInstance().getByJid(jid);
			model.setIsJoined(isJoined);
			updateCache(model);
		}
		return count;
	}

	/**
	 * Reloads the whole cache from storage after the delete instead of removing a single entry.
	 */
	public void deleteById(String contacts_id) {
		DatabaseManager.getInstance().deleteByColumn("dbn_contacts",
				"contacts_id", contacts_id);
		ContactsCache.getInstance().loadContacts();
	}

	public void deleteByJid(String contacts_jid) {
		DatabaseManager.getInstance().deleteByColumn("dbn_contacts",
				"contacts_jid", contacts_jid);
		ContactsCache.getInstance().loadContacts();
	}

	/**
	 * Deletes with raw SQL, reloads the cache, then sets the matching phone-contact state to 2.
	 * The order matters because the reload must see the row already gone.
	 */
	public void deleteByArchiveId(String contacts_archiveId) {
		DatabaseManager.getInstance().execSQL(buildDeleteSql(contacts_archiveId));
		ContactsCache.getInstance().loadContacts();
		PhoneContactsDAL.getInstance().updateState(contacts_archiveId,2);
	}
	
	/**
	 * Doubles single quotes in the id; for example, A'1 becomes 'A''1' inside the where clause.
	 */
	public String buildDeleteSql(String contacts_archiveId) {
		return "delete from "+tableName+" where  contacts_archiveId='"+escapeSql(contacts_archiveId)+"' ";
	}

	/**
	 * Removes every row, whatever its joined flag, and empties the cache to match.
	 */
	public void deleteAll() {
		DatabaseManager.getInstance().execSQL("delete from dbn_contacts");
        ContactsCache.getInstance().clearAll();
	}

	/**
	 * Returns 0 without querying when fromUser is empty. Otherwise it counts rows by
	 * contacts_userName, with no joined filter.
	 */
	public int countByFromUser(String fromUser) {
		int count = 0;
		if (!StringUtil.isEmpty(fromUser)) {
			count = DatabaseManager.getInstance().count("dbn_contacts",
					"contacts_userName=?", new String[] { "" + fromUser });
		}
		return count;
	}

	/**
	 * contacts_id is not written, so updates built from this map leave a row's id as it is.
	 */
	private ContentValues toContentValues(Contacts_Model model) {
		ContentValues cv = new ContentValues();
		cv.put("contacts_userName", model.getRealName());
		// The JID is normalized on write, and cursorToContact normalizes it on read, so the stored
		// and loaded forms agree.
		cv.put("contacts_jid", StringUtil.normalize(model.getJid()));
		cv.put("contacts_headico", model.getHeadIcon());
		cv.put("contacts_mainUrl", model.getMainUrl());
		cv.put("contacts_companyname", model.getEnterpriseName());
		cv.put("contacts_departmentName", model.getDepartmentName());
		cv.put("contacts_postName", model.getPostionName());
		cv.put("contacts_Email", model.getEmail());
		cv.put("contacts_Phone", model.getMobilePhone());
		cv.put("contacts_type", model.getUserType());
		cv.put("contacts_state", model.getcontacts_state());
		cv.put("contacts_Pinying", model.getFullSpell());
		cv.put("contacts_loginname", model.getLoginName());
		cv.put("contacts_customerName", model.getCustomerName());
		cv.put("contacts_areaName", model.getAreaName());
		cv.put("contacts_archiveId", model.getArchiveId());
		cv.put("contacts_archiveId_key", model.getcontacts_archiveId_key());
		cv.put("contacts_customerId", model.getCustomerId());
		cv.put("contacts_customerId_key", model.getCustomerId_key());
		cv.put("contacts_AliasName", model.getRemarkName());
		cv.put("contacts_Sex", model.getSex());
		cv.put("contacts_AreaID", model.getAreaId());
		// contacts_isInfo holds the model's IsPublic value; the phone clauses in
		// buildSearchCondition only match rows where it is '1'.
		cv.put("contacts_isInfo", model.getIsPublic());
		cv.put("contacts_nickName", model.getNickName());
		cv.put("contacts_isJoined", model.getIsJoined());
		cv.put("contacts_netSwitch", model.getNetSwitch());
		cv.put("contacts_backgroundImg", model.getBackgroundImg());
		cv.put("contacts_authentication", model.getAuthentication());
		return cv;
	}

	/**
	 * Returns null rather than an empty list when userName is empty. The offset comes from a
	 * 1-based page number: pageIndex 3 with numPerPage 20 gives start 40, so rows 41 to 60 are
	 * returned, newest contacts_id first.
	 */
	public List<Contacts_Model> findPage(String userName, int pageIndex,
			int numPerPage) {
		List<Contacts_Model> list = null;
		if (!StringUtil.isEmpty(userName)) {
			list = new ArrayList<Contacts_Model>();
			int start = (pageIndex - 1) * numPerPage;
			list = DatabaseManager.getInstance().queryList(
					new DatabaseManager.RowMapper() {
						@Override
						public Object mapRow(Cursor rs) {
							return cursorToContact(rs);
						}
					},
					"select * from dbn_contacts where contacts_userName=? and "+ joinedFilter + "order by contacts_id desc limit ? , ? ",
					new String[] { "" + userName, "" + start, "" + numPerPage });
		}
		return list;
	}
	/**
	 * Returns joined contacts ordered by pinyin ascending.
	 */
	public List<Contacts_Model> findAllJoined() {
		String sql = "select * from dbn_contacts where "+ joinedFilter + " order by contacts_Pinying  asc";
		List<Contacts_Model> list = new ArrayList<Contacts_Model>();
		list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor rs) {
						return cursorToContact(rs);
					}
				}, sql, null);
		return list;
	}

	/**
	 * Ignores the joined flag, so this is the only full listing that also returns rows whose
	 * contacts_isJoined is not '1'.
	 */
	public List<Contacts_Model> findAllUnfiltered() {
		String sql = "select * from dbn_contacts  order by contacts_Pinying  asc";
		List<Contacts_Model> list = new ArrayList<Contacts_Model>();
		list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor rs) {
						return cursorToContact(rs);
					}
				}, sql, null);
		return list;
	}

	// 获取所有的联系人
	public List<Contacts_Model> findAllWithJid() {
		// The test contacts_jid!='' also drops rows whose JID is NULL, because SQL comparisons
		// with NULL are never true.
		String sql = "select * from dbn_contacts where contacts_jid!='' and " + joinedFilter + " order by contacts_Pinying  asc";
		List<Contacts_Model> list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor rs) {
						return cursorToContact(rs);
					}
				}, sql, null);
		return list;
	}

	// 根据联系人类型获取所有的联系人
	public List<Contacts_Model> findByUserType(String UserType) {
		// UserType is pasted verbatim into in(...), so callers pass an already formatted list; for
		// example, "1,3" gives contacts_type in(1,3). An empty string applies no type filter, and
		// a null one throws from equals.
		String strcontacts_type = " and " + joinedFilter;
		if (!UserType.equals("")) {
			strcontacts_type = " and contacts_type in(" + UserType + ") and "+ joinedFilter;
		}
		String sql = "select * from dbn_contacts where contacts_jid!='' "+ strcontacts_type + " order by contacts_Pinying  asc";
		List<Contacts_Model> list = new ArrayList<Contacts_Model>();
		list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor rs) {
						return cursorToContact(rs);
					}
				}, sql, null);
		return list;
	}

	// 按姓名或者手机号码搜索联系人
	public List<Contacts_Model> search(String search_value, boolean isPhoneALL) {
		// isPhoneALL selects exact phone matching instead of prefix matching. The condition group
		// must follow "where 1=1", because buildSearchCondition starts with " and (".
		String sql = "select * from dbn_contacts where 1=1 "
				+ buildSearchCondition(search_value, isPhoneALL)
				+ " and " + joinedFilter + "  order by contacts_Pinying  asc";
		AppLog.info(sql);
		List<Contacts_Model> list = DatabaseManager.getInstance()
				.queryList(new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor rs) {
						return cursorToContact(rs);
					}
				}, sql, null);
		return list;
	}

	// 根据拼音搜索
	public List<Contacts_Model> searchByPinyin(String search_value, String Pinyin) {
		List<Contacts_Model> list = new ArrayList<Contacts_Model>();
		String strPinyin = "";
		// "#" selects rows with an empty pinyin; any other value is a pinyin prefix. A null Pinyin
		// throws here, since this method catches nothing.
		if (Pinyin.trim().equals("#")) {
			strPinyin = " and  contacts_Pinying=''";
		} else {
			strPinyin = " and contacts_Pinying like'" + escapeSql(Pinyin) + "%'";
		}

		// Unlike the listing methods, this sorts descending and also excludes rows whose
		// contacts_state is '2'.
		String sql = "select * from dbn_contacts where 1=1 "
				+ buildSearchClause(search_value) + strPinyin
				+ "  and contacts_state!='2' and " + joinedFilter + " order by contacts_Pinying  desc";
		list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor rs) {
						return cursorToContact(rs);
					}
				}, sql, null);
		return list;
	}

	// 根据拼音搜索，过滤坏数据
	public List<Contacts_Model> searchByPinyinWithJid(String search_value,
			String Pinyin) {
		// Stays null if building or running the query throws, whereas searchByPinyinAndType
		// returns an empty list in that case.
		List<Contacts_Model> list = null;
		String strPinyin = "";
		try {
			if (Pinyin.trim().equals("#")) {
				strPinyin = " and contacts_Pinying=''";
			} else {
				strPinyin = " and contacts_Pinying like'" + escapeSql(Pinyin) + "%'";
			}
			String sql = "select * from dbn_contacts where 1=1 "
					+ buildSearchClause(search_value) + strPinyin
					+ "     and contacts_jid!='' and " + joinedFilter + " order by contacts_Pinying  desc";
			list = DatabaseManager.getInstance().queryList(
					new DatabaseManager.RowMapper() {
						@Override
						public Object mapRow(Cursor rs) {
							return cursorToContact(rs);
						}
					}, sql, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	// 根据拼音和类型搜索联系人
	public List<Contacts_Model> searchByPinyinAndType(String search_value,
			String Pinyin, String contacts_type) {
		List<Contacts_Model> list = new ArrayList<Contacts_Model>();
		try {
			String strcontacts_type = "";
			// joinedFilter is added only together with a non-empty contacts_type, so an empty type
			// returns rows whatever their joined flag.
			if (!contacts_type.equals("")) {
				strcontacts_type = " and contacts_type in(" + contacts_type
						+ ") and " + joinedFilter;
			}
			String strPinyin = "";
			if (Pinyin.trim().equals("#")) {
				strPinyin = " and contacts_Pinying=''";
			} else {
				strPinyin = " and contacts_Pinying like'" + escapeSql(Pinyin) + "%'";
			}
			String sql = "select * from dbn_contacts where 1=1 "
					+ buildSearchClause(search_value) + strPinyin + "    "
					+ strcontacts_type + "  order by contacts_Pinying  desc";
			list = DatabaseManager.getInstance()
					.queryList(new DatabaseManager.RowMapper() {
						@Override
						public Object mapRow(Cursor rs) {
							return cursorToContact(rs);
						}
					}, sql, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	// 根据拼音查找联系人
	public List<Contacts_Model> findByPinyinPrefix(String search_value) {
		// Matches contacts whose pinyin begins with search_value; SQLite LIKE ignores ASCII case
		// by default, so "z" also matches "Zhang".
		String sql = "select * from dbn_contacts where contacts_Pinying like'"
				+ escapeSql(search_value) + "%' and " + joinedFilter  + " order by contacts_Pinying  desc";
		List<Contacts_Model> list = new ArrayList<Contacts_Model>();
		list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor rs) {
						return cursorToContact(rs);
					}
				}, sql, null);
		return list;
	}

	// 根据拼音首字母查找联系人
	public List<Contacts_Model> findByPinyinInitial(String search_value) {
		String strcontacts_Pinying = "";
		// "#" collects rows with no pinyin or with a first character outside lowercase a to z.
		// "9abc" and "Zhang" both land here, and "Zhang" also matches the "z" branch because LIKE
		// ignores case.
		if (search_value.trim().equals("#")) {
			strcontacts_Pinying = "(contacts_Pinying='' or (contacts_Pinying!='' and substr(contacts_Pinying,1,1) not in('a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z')))";
		} else {
			strcontacts_Pinying = "contacts_Pinying like'" + escapeSql(search_value)
					+ "%' and contacts_Pinying!=''";
		}
		String sql = "select * from dbn_contacts where " + strcontacts_Pinying
				+ " and contacts_jid!='' and " + joinedFilter  + " order by contacts_Pinying  asc";
		List<Contacts_Model> list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor rs) {
						return cursorToContact(rs);
					}
				}, sql, null);
		return list;
	}

	// 根据类型和拼音查找
	public List<Contacts_Model> findByPinyinAndType(String search_value,
			String contacts_type) {
		// As in searchByPinyinAndType, the joined filter comes only with a type list, so an empty
		// contacts_type ignores the flag.
		List<Contacts_Model> list = new ArrayList<Contacts_Model>();
		String strcontacts_type = "";
		if (!contacts_type.equals("")) {
			strcontacts_type = " and contacts_type in(" + contacts_type
					+ ") and " + joinedFilter;
		}
		String strcontacts_Pinying = "";
		if (search_value.trim().equals("#")) {
			strcontacts_Pinying = "   contacts_Pinying=''";
		} else {
			strcontacts_Pinying = "   contacts_Pinying like'" + escapeSql(search_value)
					+ "%'";
		}
		String sql = "select * from dbn_contacts where "
				+ strcontacts_Pinying + " " + strcontacts_type
				+ " order by contacts_Pinying  desc";
		list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor rs) {
						return cursorToContact(rs);
					}
				}, sql, null);
		return list;
	}

	// 获取联系人总记录数
	public int countAll() {
		// Counts joined rows only, so it matches findAllJoined rather than findAllUnfiltered.
		int count = DatabaseManager.getInstance().queryInt(
				"select count(*)  from dbn_contacts where "+joinedFilter, (String[]) null);
		return count;
	}

	// 自定义条件查询
	public List<Contacts_Model> queryWhere(String strField,
			String[] strFieldValueList, String order) {
		// strField and order are raw SQL fragments, and strFieldValueList binds the ? placeholders
		// in strField. A non-empty order always gets " desc" appended; for example, "contacts_id"
		// becomes "order by contacts_id desc".
		List<Contacts_Model> list = new ArrayList<Contacts_Model>();
		String sql = "select * from dbn_contacts "
				+ (strField.trim().equals("") ? "" : " where  " + strField)
				+ (order.trim().equals("") ? "" : " order by  " + order + " desc");
		list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor rs) {
						return cursorToContact(rs);
					}
				}, sql, strFieldValueList);
		return list;
	}

	// 根据JID查找联系人
	public Contacts_Model findByJid(String contacts_jid) {
		// Returns a new empty Contacts_Model when no row matches, while findByArchiveId returns
		// null, so callers test the two results differently.
		List<Contacts_Model> list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor rs) {
						return cursorToContact(rs);
					}
				}, "select * from dbn_contacts where contacts_jid='" + escapeSql(contacts_jid) + "'", null);
		return list.size() > 0 ? list.get(0) : new Contacts_Model();
	}

	// 根据archiveId查找联系人
	public Contacts_Model findByArchiveId(String contacts_archiveId) {
		List<Contacts_Model> list = DatabaseManager.getInstance()
				.queryList(new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor rs) {
						return cursorToContact(rs);
					}
				}, "select * from dbn_contacts where contacts_archiveId='"+ escapeSql(contacts_archiveId) + "'", null);
		return list.size() > 0 ? list.get(0) : null;
	}

	// 判断联系人是否已经存在
	public Boolean existsByJid(String contacts_jid) {
		// Checks through queryWhere with no joined filter, so a contact that has not joined still
		// counts as existing.
		Boolean isExists = false;
		String strfield = "contacts_jid=?";
		String[] strfieldvaluelist = new String[] { "" + contacts_jid };
		if (queryWhere(strfield, strfieldvaluelist, "").size() > 0) {
			isExists = true;
		}
		return isExists;
	}

	// 判断联系人archiveId是否已经存在
	public Boolean existsByArchiveId(String contacts_archiveId) {
		Boolean isExists = false;
		String strfield = " contacts_archiveId=?";
		String[] strfieldvaluelist = new String[] { "" + contacts_archiveId };
		if (queryWhere(strfield, strfieldvaluelist, "").size() > 0) {
			isExists = true;
		}
		return isExists;
	}

	// 判断联系人JID和archiveId是否已经存在
	public Boolean existsByJidAndArchiveId(String contacts_jid,
			String contacts_archiveId) {
		Boolean isExists = false;
		String strfield = "contacts_jid=? and contacts_archiveId=?";
		String[] strfieldvaluelist = new String[] { "" + contacts_jid,
				"" + contacts_archiveId };
		if (queryWhere(strfield, strfieldvaluelist, "").size() > 0) {
			isExists = true;
		}
		return isExists;
	}

	// 根据archiveId获取Jid
	public String getJidByArchiveId(String contacts_archiveId) {
		String strfield = " contacts_archiveId=?";
		String[] strfieldvaluelist = new String[] { "" + contacts_archiveId };
		List<Contacts_Model> list = queryWhere(strfield, strfieldvaluelist, "");
		return list.size() > 0 ? list.get(0).getJid() : null;
	}

	/**
	 * REPLACE lists only ten columns. When it meets a row that conflicts under the table's unique
	 * constraints, SQLite deletes that row and inserts a new one, so columns not listed here are
	 * not carried over.
	 */
	public boolean saveSearchUsers(final List<SearchUserInfo> SearchUserInfoList) {
		boolean isbool = false;
		// An empty list or an empty login user id returns false with nothing written.
		if (SearchUserInfoList.size() > 0 && !CommonUtils.getLoginUserId().equals("")) {
			isbool = DatabaseManager.getInstance().runInTransaction(
					new DatabaseManager.TransactionCallback() {
						@Override
						public void execute(SQLiteDatabase database) {
							for (SearchUserInfo model : SearchUserInfoList) {
								String sql = "Replace  INTO  dbn_contacts (contacts_jid,contacts_userName,contacts_headico,contacts_Pinying,contacts_type,contacts_archiveId,contacts_AliasName,contacts_nickName,contacts_Phone,contacts_isInfo)"
										+ " VALUES ('"
										+ escapeSql(model.getJID())
										+ "','"
										+ escapeSql(model.getrealName())
										+ "','"
										+ escapeSql(model.getheadIcon())
										+ "','"
										+ escapeSql(model.getPinying())
										+ "','"
										+ escapeSql(model.getcontacts_type())
										+ "','"
										+ escapeSql(model.getarchiveId())
										+ "','"
										+ escapeSql(model.getRemarkname())
										+ "','"
										+ escapeSql(model.getNickName())
										+ "','"
										+ escapeSql(model.getMobilePhone())
										+ "','"
										+ escapeSql(model.getIsPublic()) + "');";
								database.execSQL(sql);
							}
						}
					});
			// The cache is filled only when the transaction reports success, with a model built
			// from the same ten fields written above.
			if(isbool){
				for (SearchUserInfo model : SearchUserInfoList) {
					Contacts_Model _contact = new Contacts_Model();
					_contact.setJid(model.getJID());
					_contact.setRealName(model.getrealName());
					_contact.setHeadIcon(model.getheadIcon());
					_contact.setFullSpell(model.getPinying());
					_contact.setUserType(model.getcontacts_type());
					_contact.setArchiveId(model.getarchiveId());
					_contact.setRemarkName(model.getRemarkname());
					_contact.setNickName(model.getNickName());
					_contact.setMobilePhone(model.getMobilePhone());
					_contact.setIsPublic(model.getIsPublic());
					ContactsCache.getInstance().put(model.JID, _contact);
				}
			}
		}
		return isbool;
	}
	/**
	 * Deletes each contact by archiveId and then REPLACEs it inside one transaction callback. Each
	 * deleteByArchiveId also reloads the cache and updates phone-contact state. An exception on
	 * one row is printed and the loop continues. After success the cached entries are removed
	 * rather than refreshed, so they are loaded again from the table.
	 */
	public boolean saveContacts(final List<Contacts_Model> ContactsUserInfoList) {
		boolean isbool = false;
		if (ContactsUserInfoList.size() > 0 && !CommonUtils.getLoginUserId().equals("")) {
			isbool = DatabaseManager.getInstance().runInTransaction(
					new DatabaseManager.TransactionCallback() {
						@Override
						public void execute(SQLiteDatabase database) {
							if (ContactsUserInfoList.size() > 0) {
								for (Contacts_Model model : ContactsUserInfoList) {
									deleteByArchiveId(model.getArchiveId());
								}
							}
							for (Contacts_Model model : ContactsUserInfoList) {
								try {
									String sql = "Replace  INTO  dbn_contacts (contacts_jid,contacts_userName,contacts_headico,contacts_Pinying,contacts_type,contacts_archiveId,contacts_AliasName,contacts_nickName,contacts_Phone,contacts_isInfo,contacts_authentication)"
											+ " VALUES ('"
											+ escapeSql(model.getJid())
											+ "','"
											+ escapeSql(model.getRealName())
											+ "','"
											+ escapeSql(model.getHeadIcon())
											+ "','"
											+ escapeSql(model.getFullSpell())
											+ "','"
											+ escapeSql(model.getUserType())
											+ "','"
											+ escapeSql(model.getArchiveId())
											+ "','"
											+ escapeSql(model.getRemarkName())
											+ "','"
											+ escapeSql(model.getNickName())
											+ "','"
											+ escapeSql(model.getMobilePhone())
											+ "','"
											+ escapeSql(model.getIsPublic())
											+ "','"
											+ escapeSql(model.getAuthentication())
											+ "');";
									database.execSQL(sql);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
			if(isbool){
				for (Contacts_Model model : ContactsUserInfoList) {
					ContactsCache.getInstance().removeByJid(model.getJid());
				}
			}
		}
		return isbool;
	}
	/**
	 * Re-reads the login config before deleting chats. The cache and chat-list removal run first,
	 * outside the transaction, and an exception there stops that loop but does not stop the
	 * database delete below.
	 */
	public boolean deleteContacts(final List<Contacts_Model> ContactsUserInfoList) {
		boolean isbool = false;
		if (ContactsUserInfoList.size() > 0 && !CommonUtils.getLoginUserId().equals("")) {
			loginConfig = LoginConfigStore.loadLoginConfig();
			try {
				for (Contacts_Model model : ContactsUserInfoList) {
					// A model with an archiveId but no JID has its JID looked up from the stored
					// row; if no row is found, it is skipped here.
					if(!model.getArchiveId().equals("") && model.getJid().equals("")){
						Contacts_Model temp_model=ContactsManager.getInstance().findByArchiveId(model.getArchiveId());
						if(temp_model!=null) {
							ContactsCache.getInstance().removeByJid(temp_model.getJid());
							ChatMessageListManager.getInstance().deleteChat(temp_model.getJid(), loginConfig.getJID());
						}
					}else {
						ContactsCache.getInstance().removeByJid(model.getJid());
						ChatMessageListManager.getInstance().deleteChat(model.getJid(), loginConfig.getJID());
					}
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}

			isbool = DatabaseManager.getInstance().runInTransaction(
					new DatabaseManager.TransactionCallback() {
						@Override
						public void execute(SQLiteDatabase database) {
							// 按archiveId批量删除
							String sql = "DELETE FROM   dbn_contacts where contacts_archiveId=?";
							// Compiles the statement once and reuses it for every model;
							// clearBindings resets the parameter between runs. bindString rejects
							// a null archiveId, so each model must carry one.
							SQLiteStatement stmt = database.compileStatement(sql);
							try {
								for (Contacts_Model model : ContactsUserInfoList) {
									stmt.bindString(1, model.getArchiveId());
									stmt.execute();
									stmt.clearBindings();
								}
							} finally {
								// Closing in finally releases the statement even when one of the
								// deletes throws.
								stmt.close();
							}
							// Marks each archiveId's phone-contact state as 2 inside the same
							// callback, after all the deletes have run.
							for (Contacts_Model model : ContactsUserInfoList) {
								PhoneContactsDAL.getInstance().updateState(model.getArchiveId(),2);
							}
						}
					});
		}
		return isbool;
	}
	/**
	 * Joins the label link table on archiveId and selects only b2.*, so cursorToContact sees
	 * exactly the contact columns. No joined filter is applied.
	 */
	public List<Contacts_Model> findByLabel(String LableID) {
		final String SQL = "select b2.* from DBN_Contacts_Link_Lable b1 inner join dbn_contacts b2 on  b1.Contacts_Link_Lable_ContantArchiveId=b2.contacts_archiveId " +
				"where  b1.Contacts_Link_Lable_LableCode=? order by b2.contacts_Pinying asc";

		List<Contacts_Model> list = new ArrayList<Contacts_Model>();
		list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor rs) {
						return cursorToContact(rs);
					}
				}, SQL, new String[] { LableID });
		return list;
	}
	// 得到联系人各个字段数据
	private Contacts_Model cursorToContact(Cursor rs) {
		Contacts_Model model = new Contacts_Model();
		model.setContacts_id(rs.getInt(rs.getColumnIndex("contacts_id")));
		model.setRealName(rs.getString(rs.getColumnIndex("contacts_userName")));
		model.setJid(StringUtil.normalize(rs.getString(rs.getColumnIndex("contacts_jid"))));
		model.setHeadIcon(rs.getString(rs.getColumnIndex("contacts_headico")));
		model.setMainUrl(rs.getString(rs.getColumnIndex("contacts_mainUrl")));
		model.setEnterpriseName(rs.getString(rs.getColumnIndex("contacts_companyname")));
		model.setDepartmentName(rs.getString(rs.getColumnIndex("contacts_departmentName")));
		model.setPostionName(rs.getString(rs.getColumnIndex("contacts_postName")));
		model.setEmail(rs.getString(rs.getColumnIndex("contacts_Email")));
		model.setMobilePhone(rs.getString(rs.getColumnIndex("contacts_Phone")));
		model.setUserType(rs.getString(rs.getColumnIndex("contacts_type")));
		model.setcontacts_state(rs.getString(rs.getColumnIndex("contacts_state")));
		model.setFullSpell(rs.getString(rs.getColumnIndex("contacts_Pinying")));
		model.setLoginName(rs.getString(rs.getColumnIndex("contacts_loginname")));
		model.setCustomerName(rs.getString(rs.getColumnIndex("contacts_customerName")));
		model.setAreaName(rs.getString(rs.getColumnIndex("contacts_areaName")));
		model.setArchiveId(rs.getString(rs.getColumnIndex("contacts_archiveId")));
		model.setcontacts_archiveId_key(rs.getString(rs.getColumnIndex("contacts_archiveId_key")));
		model.setCustomerId(rs.getString(rs.getColumnIndex("contacts_customerId")));
		model.setCustomerId_key(rs.getString(rs.getColumnIndex("contacts_customerId_key")));
		try {
			model.setRemarkName(rs.getString(rs.getColumnIndex("contacts_AliasName")));
			model.setSex(rs.getString(rs.getColumnIndex("contacts_Sex")));
			model.setAreaId(rs.getString(rs.getColumnIndex("contacts_AreaID")));
			model.setIsPublic(rs.getString(rs.getColumnIndex("contacts_isInfo")));
			model.setNickName(rs.getString(rs.getColumnIndex("contacts_nickName")));
			// The display name prefers a non-empty remark name; for example, remark "" with nick
			// "Lee" gives "Lee". A null remark throws here, and that leaves the display name and
			// every later field unset.
			if (!model.getRemarkName().equals("")) {
				model.setContacts_showName(model.getRemarkName());
			} else {
				model.setContacts_showName(model.getNickName());
			}
			model.setIsJoined(rs.getString(rs.getColumnIndex("contacts_isJoined")));
			model.setBackgroundImg(rs.getString(rs.getColumnIndex("contacts_backgroundImg")));
			model.setNetSwitch(rs.getString(rs.getColumnIndex("contacts_netSwitch")));
			model.setAuthentication(rs.getString(rs.getColumnIndex("contacts_authentication")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return model;
	}

	// 拼接查询的字段值
	private String buildSearchClause(String search_value) {
		return buildSearchCondition(search_value, false);
	}

	// 拼接查询的字段值
	private String buildSearchCondition(String search_value, boolean isPhoneAll) {
		// Builds one OR group: a substring match on nick and alias names, a prefix match on
		// pinyin, and a phone match limited to rows where contacts_isInfo is '1'. In prefix mode
		// the length test runs in SQL: "138" matches phones starting with 138, while "13" has
		// length 2 and skips the phone match.
		String strWh = " and (";
		strWh += "  contacts_nickName like'%" + escapeSql(search_value) + "%'";
		strWh += " or contacts_AliasName like'%" + escapeSql(search_value) + "%'";
		if (isPhoneAll) {
			strWh += " or (contacts_Phone ='" + escapeSql(search_value)
					+ "'  and contacts_isInfo='1')";
		} else {
			strWh += " or (length('" + escapeSql(search_value)
					+ "')>=3 and contacts_Phone like'" + escapeSql(search_value)
					+ "%'  and contacts_isInfo='1')";
		}
		strWh += " or contacts_Pinying like'" + escapeSql(search_value) + "%') ";
		AppLog.info(strWh);
		return strWh;
	}

	// 转义SQL字符串字面量中的单引号，null保持为null
	private static String escapeSql(Object value) {
		// Only single quotes are doubled; for example, it's becomes it''s. A % or _ still acts as
		// a LIKE wildcard. A null result is concatenated into the SQL as the text null.
		return value == null ? null : value.toString().replace("'", "''");
	}

	/**
	 * 按archiveId批量更新联系人的认证状态
	 */
	public boolean updateAuthentication(final List<HashMap<String,String>> userAuthenticationList){
		// Each map must hold "authentication" and "archiveId" keys; a missing key is written as
		// the text 'null'. A failing row is printed and skipped. The cache is not updated, so
		// cached models keep their old authentication until they are reloaded.
		boolean isbool = false;
		if (userAuthenticationList.size() > 0 && !CommonUtils.getLoginUserId().equals("")) {
			isbool = DatabaseManager.getInstance().runInTransaction(
					new DatabaseManager.TransactionCallback() {
						@Override
						public void execute(SQLiteDatabase database) {
							if (userAuthenticationList.size() > 0) {
								for (HashMap<String,String> temp : userAuthenticationList) {
									try {
										String sql = "update  dbn_contacts set contacts_authentication='"+escapeSql(temp.get("authentication"))+"' " +
												"where contacts_archiveId='"+escapeSql(temp.get("archiveId"))+"'";
										database.execSQL(sql);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
		}
		return isbool;
	}
}
