/*
 * Holds the SQLite schema for the app's local store. One getter per table returns its create-table
 * statement as a string for the caller to run, while createIndexes, markPublicAccountListTop and
 * createFileManagerTable run their SQL on the given database themselves. No statement uses "if not
 * exists", so each must run on a database that lacks that table or index, or execSQL throws. The
 * indexes refer to seven of the tables, so those tables must be created before createIndexes is
 * called.
 */
package com.dorravex.OAConnect.Data.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.ChatAccountType;

/**
 * 数据库Schema管理类
 * 统一管理数据库表结构定义、索引创建和数据更新
 * 
 * 职责：
 * 1. 提供所有表的创建SQL语句
 * 2. 提供索引创建SQL语句
 * 3. 提供数据更新及建表方法
 */
public class DatabaseSchema {

    // ==================== 表结构定义 ====================

    public static String getChatMessageTableSql() {
        // msg_msgid is UNIQUE, so a second row with the same message id fails unless the insert
        // names a conflict policy. Rows whose id is NULL never clash, because SQLite treats NULLs
        // as distinct. msg_type becomes 'msg' when an insert leaves it out.
        return "create table dbn_chat_message(msg_id INTEGER primary key autoincrement," +
                "msg_msgid text   UNIQUE,msg_content text   null,msg_url text   null,msg_from text   null,msg_to text   null," +
                "msg_property text   null,msg_isRead text   null,msg_datetime INTEGER   null,msg_source text   null," +
                "msg_path text   null,msg_state text   null,msg_body text   null,msg_msgtype text   null,msg_type text  DEFAULT('msg')  null," +
                "msg_size text   null,msg_gifpath text   null,msg_ratio text   null)";
    }

    /**
     * Returns the statement for the conversation list, which holds one row per msgList_key.
     */
    public static String getChatMessageListTableSql() {
        // msgList_top defaults to 1 and is the column that markPublicAccountListTop sets.
        // msgList_UnReadCount, msgList_datetime and msgList_topTimer are INTEGER, so sorting on
        // them compares numbers rather than text.
        return "create table dbn_chat_messagelist(msgList_id INTEGER primary key autoincrement," +
                "msg_msgid text   null,msgList_content text   null,msgList_account_type text   null,msgList_from text   null," +
                "msgList_to text   null,msgList_UnReadCount INTEGER   null,msgList_msgType text   null,msgList_publicid text   null," +
                "msgList_datetime INTEGER   null,msgList_Source text   null,msgList_top INTEGER   DEFAULT(1)    null,msgList_state text   null," +
                "msgList_type text   null,msgList_property text   null,msgList_userName text   null,msgList_headico text   null," +
                "msgList_key text   null,msgList_topTimer INTEGER   null, UNIQUE(msgList_key))";
    }

    /**
     * Returns the statement for contacts, keyed by archive id.
     */
    public static String getContactsTableSql() {
        // UNIQUE(contacts_archiveId) allows one row per archive id. contacts_isJoined becomes the
        // text '1' when an insert leaves it out.
        return "create table dbn_contacts(contacts_id INTEGER primary key autoincrement," +
                "contacts_userName text   null,contacts_jid text   null,contacts_headico text   null,contacts_mainUrl text   null," +
                "contacts_companyname text   null,contacts_departmentName text   null,contacts_postName text   null," +
                "contacts_Email text   null,contacts_Phone text   null,contacts_type text   null,contacts_state text   null," +
                "contacts_Pinying text   null,contacts_loginname text   null,contacts_customerName text   null," +
                "contacts_areaName text   null,contacts_archiveId text   null,contacts_archiveId_key text   null," +
                "contacts_customerId text   null,contacts_customerId_key text   null,contacts_AliasName text   null," +
                "contacts_Sex text   null,contacts_AreaID text   null,contacts_isInfo text   null," +
                "contacts_nickName text   null,contacts_isJoined text DEFAULT('1')  null,contacts_backgroundImg text   null," +
                "contacts_netSwitch text   null,contacts_authentication text   null, UNIQUE(contacts_archiveId))";
    }

    /**
     * Returns the statement for group membership.
     */
    public static String getGroupMemberTableSql() {
        // The composite UNIQUE(member_roomid,member_JID) lets one JID appear in many rooms but
        // only once in each. member_state starts at 0.
        return "create table dbn_group_member(member_id INTEGER primary key autoincrement," +
                "member_roomid text   null,member_JID text   null,member_name text   null,member_headico text   null," +
                "member_nickName text   null,member_remarkName text   null,member_state INTEGER DEFAULT(0)   null," +
                " UNIQUE(member_roomid,member_JID))";
    }

    /**
     * Returns the statement for chat rooms.
     */
    public static String getGroupRoomTableSql() {
        // room_roomid is UNIQUE, so each room is stored once. room_state starts at 0.
        return "create table dbn_group_room(room_id INTEGER primary key autoincrement," +
                "room_roomid text   null,room_topic text   null,room_createuser text   null,room_headico text   null," +
                "room_state INTEGER  DEFAULT(0)  null,room_pingyin text   null,room_ocr text   null, UNIQUE(room_roomid))";
    }

    /**
     * Returns the statement for group chat messages, which carry the room id and the sender's JID,
     * name and icon next to the content.
     */
    public static String getGroupChatMessageTableSql() {
        // As in the one-to-one table, msg_msgid is UNIQUE. msg_roomid is the column that
        // createIndexes indexes for per-room lookups.
        return "create table dbn_groupchat_message(msg_id INTEGER primary key autoincrement," +
                "msg_conten text   null,msg_msgid text   UNIQUE,msg_from text   null,msg_to text   null,msg_url text   null," +
                "msg_isRead text   null,msg_msgtype text   null,msg_roomid text   null,msg_datetime INTEGER   null," +
                "msg_source text   null,msg_property text   null,msg_path text   null,msg_state text   null," +
                "msg_type text   null,msg_body text   null,msg_topic text   null,msg_toJID text   null," +
                "msg_fromJID text   null,msg_fromName text   null,msg_fromIcon text   null,msg_size text   null," +
                "msg_gifpath text   null,msg_ratio text   null)";
    }

    /**
     * Returns the statement for public accounts, one row per account_accountid.
     */
    public final static String getPublicAccountTableSql() {
        // account_isEnable is the only column declared NOT NULL in these statements. An insert
        // that omits it stores 1, but an insert that passes an explicit null fails. account_mark,
        // account_clickNumber, account_order and account_isService start at 0.
        return "create table dbn_publicAccount(account_id INTEGER primary key autoincrement," +
                "account_accountid text   null,account_name text   null,account_headICO text   null,account_mainico text   null," +
                "account_manager text   null,account_contact text   null,account_type text   null,account_intro text   null," +
                "account_state INTEGER   null,account_notes text   null,account_isforce text   null," +
                "account_JID text   null,account_isEnable INTEGER DEFAULT(1) not null,account_createDate INTEGER   null," +
                "account_forceTime INTEGER   null,account_mark INTEGER  DEFAULT(0)   null,account_clickNumber INTEGER  DEFAULT(0)   null," +
                "account_order INTEGER  DEFAULT(0)   null,account_attachMenu text   null,account_adviseUrl text   null," +
                "account_messageUrl text   null,account_isService  INTEGER  DEFAULT(0)   null," +
                "account_serviceUrl text   null,account_isHidden text   null," +
                "account_py text   null, UNIQUE(account_accountid))";
    }

    /**
     * Returns the statement for public account menus, the table that
     * DatabaseCleanup.clearPublicAccountDataAndSyncFlags empties.
     */
    public final static String getPublicAccountMenuTableSql() {
        // UNIQUE(menu_accountid,menu_menuid) makes a menu id unique only within its account, so
        // two accounts may both use the same menu id.
        return "create table dbn_publicAccountMenu(menu_id INTEGER primary key autoincrement," +
                "menu_menuid text   null,menu_menufid text   null,menu_accountid text   null,menu_name text   null," +
                "menu_ico text   null,menu_type text   null,menu_command_name text   null,menu_command_value text   null," +
                "menu_notes text   null,menu_orders INTEGER   null,menu_isenable INTEGER   null,menu_level INTEGER   null, " +
                "UNIQUE(menu_accountid,menu_menuid))";
    }

    /**
     * Returns the statement for messages exchanged with public accounts.
     */
    public static String getPublicAccountChatMessageTableSql() {
        // msg_msgid is UNIQUE here as well. msg_publicid is indexed by createIndexes so that one
        // account's messages can be found quickly.
        return "create table dbn_PublicAccount_chat_message(msg_id INTEGER primary key autoincrement," +
                "msg_msgid text   UNIQUE,msg_content text   null,msg_url text   null,msg_from text   null,msg_to text   null," +
                "msg_property text   null,msg_isRead text   null,msg_datetime INTEGER   null,msg_source text   null," +
                "msg_path text   null,msg_state text   null,msg_body text   null,msg_msgtype text   null," +
                "msg_publicid text   null,msg_size text   null,msg_gifpath text   null,msg_ratio text   null)";
    }

    /**
     * Returns the statement for named version records. version_name has no UNIQUE rule, so several
     * rows may share a name, and a delete or update by name, as in DatabaseCleanup, affects all of
     * them.
     */
    public final static String getVersionTableSql() {
        return "create table dbn_version(version_id INTEGER primary key autoincrement," +
                "version_name text   null,version_number INTEGER   null,version_isNew text   null)";
    }

    /**
     * Returns the statement for name/value settings rows.
     */
    public final static String getSystemConfigTableSql() {
        // No primary key or UNIQUE column is declared, so SQLite gives each row an implicit rowid
        // and allows two rows with the same System_Name, such as two isSync rows.
        return "create table System_Config(System_Name text   null,System_Type text   null," +
                "System_Value text   null,System_Enable text   null)";
    }

    /**
     * Returns the statement for the file table. createFileManagerTable runs a statement with the
     * same twelve columns.
     */
    public final static String getFileManagerTableSql() {
        // file_Size and file_Date are text, so ordering by them compares strings, and '10' sorts
        // before '9'.
        return "create table fileManager(file_id INTEGER primary key autoincrement," +
                "file_roomID text   null,file_Name text   null,file_URL text   null,file_Extension text   null," +
                "file_Size text   null,file_IcoPath text   null,file_Date text   null,file_Author text   null," +
                "file_GUID text   null,file_Jid text   null,file_IsOwn text   null)";
    }

    /**
     * Returns the statement for labels.
     */
    public final static String getLabelTableSql() {
        // Title and code must be unique together, so a title may repeat as long as the code
        // differs.
        return "create table DBN_Lable(Lable_ID INTEGER primary key autoincrement," +
                "Lable_Title text   null,Lable_Title_PY text   null,Lable_Title_DateTimer text   null,Lable_Code text   null," +
                " UNIQUE(Lable_Title,Lable_Code))";
    }

    /**
     * Returns the statement that links contacts to labels.
     */
    public final static String getContactsLinkLabelTableSql() {
        // The UNIQUE pair of contact archive id and label code lets a contact carry many labels
        // and a label many contacts, with each pair stored only once.
        return "create table DBN_Contacts_Link_Lable(Contacts_Link_Lable_ID INTEGER primary key autoincrement," +
                "Contacts_Link_Lable_ContantArchiveId text   null,Contacts_Link_Lable_LableCode text   null," +
                "Contacts_Link_Lable_DateTimer text   null,Contacts_Link_Lable_Code text   null," +
                "Contacts_Link_Lable_Archive_id text   null, UNIQUE(Contacts_Link_Lable_ContantArchiveId,Contacts_Link_Lable_LableCode))";
    }

    /**
     * Returns the statement for the area table that DatabaseCleanup.deleteAreaData empties.
     */
    public final static String getAreaTableSql() {
        // area_id is not an autoincrement key but a nullable INTEGER declared UNIQUE, so the ids
        // come from the data being inserted.
        return "create table dbn_area(area_id INTEGER null,parent_id INTEGER null," +
                "area_code text   null,area_name text   null,area_full_code text   null," +
                "rank text   null,axis text   null,latitude text   null," +
                "longitude text   null, UNIQUE(area_id))";
    }

    /**
     * Returns the statement for dbn_Synchronous. It has no UNIQUE rule, so inserting the same
     * table, field and value twice adds two rows.
     */
    public final static String getSynchronousTableSql() {
        return "create table dbn_Synchronous(Synchronous_ID INTEGER primary key autoincrement," +
                "Synchronous_TableName text   null,Synchronous_TableFeild text   null," +
                "Synchronous_FeildValue text   null,Synchronous_State text   null)";
    }

    /**
     * Returns the statement for friend requests.
     */
    public static String getAddFriendsTableSql() {
        // UNIQUE(addfriends_fromArchiveId,addfriends_archiveId) keeps one row per sender and
        // receiver pair. A request in the other direction is a separate row. addfriends_isread
        // starts at integer 1 and addfriends_state at text '0'.
        return "create table dbn_AddFriends(addfriends_id INTEGER primary key autoincrement," +
                "addfriends_archiveId text   null,addfriends_jid text   null,addfriends_nickname text   null," +
                "addfriends_heard_icon text   null,addfriends_main_url text   null,addfriends_verifymessage text   null," +
                "addfriends_isread INTEGER  DEFAULT(1)   null,addfriends_state text  DEFAULT('0')   null," +
                "addfriends_fromArchiveId text    null,addfriends_verifyId text    null,datetimer text    null, " +
                "UNIQUE(addfriends_fromArchiveId,addfriends_archiveId))";
    }

    /**
     * Returns the statement for contacts read from the phone.
     */
    public static String getPhoneContactsTableSql() {
        // The phone number is UNIQUE, so a second insert of the same number fails unless a
        // conflict policy is given. State, sync flag and number start at 0, and visibility starts
        // at 1.
        return "create table PhoneContracts(PhoneContracts_ID INTEGER primary key autoincrement," +
                "PhoneContracts_Name text   null,PhoneContracts_PhoneNumber text   null," +
                "PhoneContracts_State INTEGER  DEFAULT(0)   null,PhoneContracts_IsSync INTEGER  DEFAULT(0)   null," +
                "PhoneContracts_NickName text   null,PhoneContracts_JID text   null,PhoneContracts_ArchivesID text   null," +
                "PhoneContracts_isVisible INTEGER  DEFAULT(1)    null,PhoneContracts_Number INTEGER  DEFAULT(0)    null, " +
                "UNIQUE(PhoneContracts_PhoneNumber))";
    }

    /**
     * Returns the statement for Programme rows, one per data_code.
     */
    public static String getProgrammeTableSql() {
        // Date and State are INTEGER columns that start at 0 when an insert leaves them out.
        return "create table Programme(ID INTEGER primary key autoincrement," +
                "Content text   null,data_code text   null,Date INTEGER  DEFAULT(0)   null,State INTEGER  DEFAULT(0)   null, UNIQUE(data_code))";
    }

    /**
     * Returns the statement for customer visits, one per data_code.
     */
    public final static String getCustomerVisitTableSql() {
        // lastVisitDate and nextVisitDate are INTEGER and default to 0, so a visit without dates
        // sorts before any real date.
        return "create table CustomerVisit(ID INTEGER primary key autoincrement,CustomerDataCode text   null,VisitContent text   null,lastVisitDate  INTEGER  DEFAULT(0)" +
                "   null,nextVisitDate  INTEGER  DEFAULT(0)   null,data_code text   null,VisitToRemind text   null, UNIQUE(data_code))";
    }

    /**
     * Returns the statement for customer records.
     */
    public static String getCustomerInfoTableSql() {
        // data_code is UNIQUE, while CustomerID is the local autoincrement key.
        return "create table CustomerInfo(CustomerID INTEGER primary key autoincrement,CustomerName text   null,CustomerPhone text   null," +
                "data_code text   null,CustomerState INTEGER   null,CustomerAddress text   null, UNIQUE(data_code))";
    }

    /**
     * Returns the statement for AlarmTimer.
     */
    public static String getAlarmTimerTableSql() {
        // No UNIQUE rule is declared, so the same SourceID may appear in several rows. Date is an
        // INTEGER column.
        return "create table AlarmTimer(ID INTEGER primary key autoincrement,Date integer   null,Content text   null," +
                "Source text   null,Title text   null,SourceID text   null)";
    }

    /**
     * Returns the statement for blocked users.
     */
    public static String getBlacklistTableSql() {
        // Blacklist_archiveId has INTEGER affinity, unlike the text archive id columns elsewhere,
        // so SQLite stores a numeric string such as '123' as the number 123. The column is UNIQUE.
        return "create table dbn_Blacklist(Blacklist__id INTEGER primary key autoincrement," +
                "Blacklist_archiveId integer   null,Blacklist_headico text   null,Blacklist_jid text   null," +
                "Blacklist_nickName text   null,Blacklist_Pinying text   null, UNIQUE(Blacklist_archiveId))";
    }

    /**
     * Returns the statement for circle posts.
     */
    public static String getCircleListTableSql() {
        // circlelist_noteid is UNIQUE. Date and counts are text, so ordering by circlelist_date
        // compares strings.
        return "create table dbn_circlelist(circlelist_id INTEGER primary key autoincrement," +
                "circlelist_circleid text   null,circlelist_noteid text   null,circlelist_archiveId text   null," +
                "circlelist_icon text   null,circlelist_nickName text   null,circlelist_classify text   null," +
                "circlelist_type text   null,circlelist_style text   null,circlelist_source text   null," +
                "circlelist_date text   null,circlelist_content text   null,circlelist_Observation text   null," +
                "circlelist_Support text   null,circlelist_IsSupport text   null, UNIQUE(circlelist_noteid))";
    }

    /**
     * Returns the statement for circle activity entries.
     */
    public static String getCircleTrendsListTableSql() {
        // Only trendsId is UNIQUE, so the same post or comment id may appear in several entries.
        return "create table dbn_circletrendslist(id INTEGER primary key autoincrement," +
                "cmtCont text   null,commentId text   null,content text   null,date text   null," +
                "fromArchiveId text   null,fromHeadIcon text   null,fromName text   null,ownerArchiveId text   null," +
                "postCont text   null,postId text   null,postImg text   null,postOwnerName text   null," +
                "replyCont text   null,replyId text   null,shareIcon text   null,shareSummary text   null," +
                "shareUrl text   null,style text   null,toArchiveId text   null,toName text   null," +
                "trendType text   null,type text   null,trendsId text   null, UNIQUE(trendsId))";
    }

    /**
     * Returns the statement for circle descriptions, one row per circle_id.
     */
    public static String getCircleInfoListTableSql() {
        // circle_date is text, so ordering by it compares strings rather than numbers.
        return "create table dbn_circle_info_list(id INTEGER primary key autoincrement," +
                "circle_id text   null,circle_name text   null,circle_subtitle text   null," +
                "circle_imgUrl text   null,circle_date text   null, UNIQUE(circle_id))";
    }

    /**
     * Returns the statement that links circles to post types.
     */
    public static String getCircleInfoPostTypeTableSql() {
        // UNIQUE(circle_id,posttypeid) stores each circle and type pair once.
        return "create table dbn_circle_info_posttype(id INTEGER primary key autoincrement," +
                "circle_id text   null,posttypeid text   null, UNIQUE(circle_id,posttypeid))";
    }

    /**
     * Returns the statement for post types, one row per posttypeid.
     */
    public static String getPostTypeInfoTableSql() {
        // isnative and url are text columns.
        return "create table dbn_posttype_info(id INTEGER primary key autoincrement," +
                "posttypeid text   null,posttypename text   null,isnative text   null,url text   null, UNIQUE(posttypeid))";
    }

    /**
     * Returns the statement for dbn_ShakeAshake.
     */
    public static String getShakeTableSql() {
        // No UNIQUE rule is declared on dataid, so the same item can be stored more than once.
        // type starts at 1.
        return "create table dbn_ShakeAshake(id INTEGER primary key autoincrement,dataid text   null," +
                "title text   null,content text   null,imageurl text   null,remark text   null,url text   null," +
                "type INTEGER  DEFAULT(1)   null,json_content text   null )";
    }

    /**
     * Returns the statement for advertisements.
     */
    public static String getAdvertisementTableSql() {
        // dataid is UNIQUE, and the start, end and show times are INTEGER, so range checks on them
        // compare numbers.
        return "create table dbn_Advertisement(id INTEGER primary key autoincrement,dataid INTEGER   null," +
                "endTime INTEGER   null,startTime INTEGER   null,imagePath text   null," +
                "linkUrl text   null,showTime INTEGER   null,type text   null," +
                "isEnable text   null,level1 INTEGER   null,level2 INTEGER   null, UNIQUE(dataid))";
    }

    /**
     * Returns the statement for collected items.
     */
    public static String getCollectionTableSql() {
        // collectID is UNIQUE, so one collected item is stored once. isSync is an INTEGER column.
        return "create table dbn_Collection(tableId INTEGER primary key autoincrement,collectID text   null," +
                "collectType INTEGER   null,originId text   null,originImg text   null," +
                "originName text   null,datetime text   null,resourceId text   null," +
                "imgUrl text   null,siteUrl text   null,content1 text   null," +
                "content2 text   null,data text   null,isSync INTEGER   null, UNIQUE(collectID) )";
    }

    /**
     * Returns the statement for services.
     */
    public static String getServiceTableSql() {
        // The table has no declared primary key, so rows use SQLite's implicit rowid. orderId is a
        // plain nullable INTEGER. serviceVersion is declared float, which gives REAL affinity, and
        // it starts at 0. serviceId is UNIQUE.
        return "create table dbn_Service(orderId INTEGER null," +
                "serviceId text   null,serviceIcon text   null,serviceDesp text   null," +
                "serviceName text   null,serviceUrl text   null,serviceIslogin text   null,serviceScale text   null," +
                "serviceType text   null,serviceLevel INTEGER   null,serviceVersion float  DEFAULT(0)  null, " +
                "UNIQUE(serviceId) )";
    }

    /**
     * Returns the statement for information items.
     */
    public static String getInformationTableSql() {
        // infoId is UNIQUE, while id is the local autoincrement key.
        return "create table dbn_Information(id INTEGER primary key autoincrement," +
                "infoId text   null,infoTitle text   null,linkUrl text   null,imgUrl text   null, " +
                "UNIQUE(infoId) )";
    }

    /**
     * Returns the statement for group-send messages.
     */
    public static String getGroupSendMessageTableSql() {
        // senddate is an INTEGER that starts at 0 when an insert leaves it out.
        return "create table dbn_GroupSendMessage(id INTEGER primary key autoincrement," +
                "msgcontent text   null,senduser text   null,senddate INTEGER  DEFAULT(0)  null, " +
                "UNIQUE(id) )";
    }

    /**
     * Returns the statement for contacts of interest.
     */
    public static String getContactInterestTableSql() {
        // userId is UNIQUE, so each user appears once.
        return "create table dbn_ContactInterest(id INTEGER primary key autoincrement," +
                "userId text   null,userIcon text   null,userName text   null, " +
                "UNIQUE(userId) )";
    }

    // ==================== 索引创建 ====================

    /**
     * 创建所有索引
     */
    public static void createIndexes(SQLiteDatabase db) {
        // This runs first, so dbn_groupchat_message must already exist. Each statement lacks "if
        // not exists", so calling createIndexes a second time throws at this line.
        db.execSQL("create index idxdbn_groupchat_message on  dbn_groupchat_message (msg_roomid);");
        // In a composite index, lookups benefit when msg_to, the leftmost column, is constrained.
        // A filter on msg_from alone cannot use it.
        db.execSQL("create index idxdbn_chat_message on  dbn_chat_message (msg_to,msg_from);");
        // Serves conversation list lookups that filter by msgList_publicid first, then by
        // msgList_from and msgList_to.
        db.execSQL("create index idxdbn_chat_messagelist on  dbn_chat_messagelist (msgList_publicid,msgList_from,msgList_to);");
        // Speeds lookups of one public account's messages by msg_publicid.
        db.execSQL("create index idxdbn_PublicAccount_chat_message on  dbn_PublicAccount_chat_message (msg_publicid);");
        // Contacts get two indexes: this one serves lookups by JID.
        db.execSQL("create index jidxdbn_contacts on  dbn_contacts (contacts_jid);");
        // Serves lookups by archive id.
        db.execSQL("create index aidxdbn_contacts on  dbn_contacts (contacts_archiveId);");
        // Serves lookups of a public account by its account id.
        db.execSQL("create index idxdbn_publicAccount on  dbn_publicAccount (account_accountid);");
        // Serves loading all menu rows of one account.
        db.execSQL("create index idxdbn_publicAccountMenu on  dbn_publicAccountMenu (menu_accountid);");
        // Serves lookups of a single menu by its id.
        db.execSQL("create index menuidxdbn_publicAccountMenu on  dbn_publicAccountMenu (menu_menuid);");
    }

    // ==================== 数据更新方法 ====================

    /**
     * 统一更新公众号会话列表置顶状态
     * 
     * @param db 数据库对象
     */
    public static void markPublicAccountListTop(SQLiteDatabase db) {
        // The value is the string form of ChatAccountType.PublicAccount concatenated between
        // quotes, so only rows whose account type was stored with exactly that string are marked.
        // The text '1' is stored as integer 1 because msgList_top has INTEGER affinity.
        String updateSql = " update dbn_chat_messagelist set msgList_top='1' "
                + "where msgList_account_type='"
                + ChatAccountType.PublicAccount.toString() + "'";
        // Runs as one UPDATE. It matches zero rows on an empty list and does not fail.
        db.execSQL(updateSql);
    }
    /**
	 * 创建文件表
	 */
	public final static void createFileManagerTable(SQLiteDatabase db){
		
		
		// Builds the same twelve columns as getFileManagerTableSql.
		String CrateTabSql="create table fileManager(file_id INTEGER primary key autoincrement" +
		",file_roomID text   null,file_Name text   null" +
		",file_URL text   null,file_Extension text   null" +
		",file_Size text   null,file_IcoPath text   null" +
		",file_Date text   null,file_Author text   null" +
		",file_GUID text   null,file_Jid text   null" +
		",file_IsOwn text   null)";
		
		// Creates the table at once. If fileManager already exists, for example because
		// getFileManagerTableSql was run earlier, execSQL throws instead.
		db.execSQL(CrateTabSql);
	}
	
}
