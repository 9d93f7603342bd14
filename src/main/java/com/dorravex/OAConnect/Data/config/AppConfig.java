/*
 * Central holder of app-wide settings: string keys and action names, numeric and string codes,
 * storage directory paths, and mutable static state shared across the app, plus one singleton
 * instance that carries web-login state. Most members are compile-time constants. The directory
 * paths are built once, when the class initializes, by appending fixed suffixes to the external
 * storage directory that Android's Environment reports. The public static non-final fields (the
 * cachedValue strings, the TreeMaps, the current-chat and session strings, the camera paths) are
 * read and written directly by any code, and every reader sees the last write. The instance fields
 * are reached only through getInstance and are set through its two setters.
 */
package com.dorravex.OAConnect.Data.config;

import android.os.Environment;

import com.dorravex.OAConnect.Util.StringUtil;

import java.io.File;
import java.util.TreeMap;

/**
 * Reading one of the static final String or int constants that is initialized with a literal does
 * not initialize this class, because the compiler inlines those values. Touching any other static
 * member, such as EXTERNAL_STORAGE_DIR, a cachedValue field or getInstance, runs every static
 * initializer in text order, including the Environment and StringUtil calls below. BaseConfig adds
 * no members.
 */
public class AppConfig extends BaseConfig {

    /**
     * Values in this block are compared as exact strings wherever they serve as keys. Renaming a
     * constant is harmless, but editing its value, spelling or case included, stops it matching
     * anything stored or sent under the old string.
     */
    public static final String IS_ONLINE_KEY = "is_online";
    public static final String CIRCLE_INFO_KEY = "circleInfo";
    public static final String NAME_KEY = "name";
    public static final String HEAD_ICON_KEY = "headIcon";
    public static final String MAIN_URL_KEY = "mainUrl";
    public static final String MOBILE_PHONE_KEY = "mobilePhone";
    public static final String EMAIL_KEY = "email";
    public static final String ENTERPRISE_NAME_KEY = "enterpriseName";
    public static final String REAL_NAME_KEY = "realName";
    public static final String POSITION_NAME_KEY = "postionName";
    public static final String DEPARTMENT_NAME_KEY = "departmentName";
    public static final String USER_ID_KEY = "userid";
    /**
     * The action names from here on are plain strings; most share one dotted prefix, but some,
     * such as CONTACTS_ROOM_BROADCAST_ACTION, UPDATE_CHATLIST_ACTION and
     * DOWNLOAD_DATA_BROADCAST_ACTION, do not, so no single prefix covers every action here.
     */
    public static final String GROUP_CHAT_UPDATE_ACTION = "com.nxin.zlw.GROUP_CHAT_UPDATE";
    public static final String PUBLIC_CHAT_UPDATE_ACTION = "com.nxin.zlw.PUBLIC_CHAT_UPDATE";
    public static final String CHAT_RECEIVED_ACTION = "com.nxin.zlw.CHAT_RECEIVED";
    public static final String CHAT_ACTION = "com.nxin.zlw.CHAT_ACTION";
    public static final String CLIP_ACTION = "com.nxin.zlw.CLIP_ACTION";
    public static final String SHIFT_CONTENT_KEY = "keyShiftContent";
    public static final String SHIFT_TYPE_KEY = "keyShifType";
    public static final String SHIFT_FILE_PATH_KEY = "keyShiftFilePath";
    public static final String SHIFT_MSG_ID_KEY = "keyShiftMsgId";
    public static final String DBN_ANDROID = "DBN_Android";
    public static final String DBN_IOS = "DBN_IOS";
    public static final String ZN_ANDROID = "ZN_Android";
    public static final String ZN_IOS = "ZN_IOS";
    public static final String CHAT_ROOM_CREATE_JID_KEY = "chatRoomCreateJID";
    public static final String TO_JID_KEY = "toJid";
    public static final String CHAT_ROOM_ID_KEY = "chatRoomID";
    public static final String CHAT_ROOM_TO_JID_LIST_KEY = "ChatRoom_toJIDList";
    public static final String CHAT_ROOM_ACTION_KEY = "ChatRoom_Action";
    public static final String CHAT_CREATE_GROUP_ACTIVITY = "ChatCreateGroupActivity";
    public static final String CHAT_ROOM_UPDATE_NAME_ACTION = "ChatRoom_Action_Update_Name";
    public static final String CHAT_ROOM_NAME_KEY = "ChatRoom_Name";
    public static final String CHAT_GROUP_MSG_KEY = "ChatGroupMsg";
    public static final String AREA_NAME_KEY = "areaName";
    public static final String AREA_FULL_NAME_KEY = "areaFullName";
    public static final String CUSTOMER_NAME_KEY = "customerName";
    public static final String AREA_ID_KEY = "areaID";
    public static final String LAT_KEY = "lat";
    public static final String LNG_KEY = "lng";
    public static final String ZOOM_KEY = "zoom";
    public static final String SEX_KEY = "Sex";
    public static final String IS_PUBLIC_KEY = "isPublic";
    public static final String USER_TYPE_KEY = "userType";
    public static final String NICKNAME_KEY = "nickname";
    public static final String IS_SYNC_KEY = "isSync";
    public static final String LABEL_BUSINESS_KEY = "labelBusiness";
    public static final String IS_AUTHORIZED_KEY = "isAuthorized";
    public static final String PRAISE_NUMBER_KEY = "praiseNumber";
    public static final String SCORE_NUMBER_KEY = "scoreNumber";
    public static final String BACKGROUND_IMAGE_KEY = "backgroundImage";
    public static final String NET_SWITCH_KEY = "netSwitch";
    public static final String AUTHENTICATION_KEY = "authentication";
    public static final String USER_LEVEL_KEY = "userLevel";
    public static final String USER_LEVEL_IMAGE_KEY = "userLevelImage";
    public static final String USER_LEVEL_URL_KEY = "userLevelUrl";
    public static final String CHAT_MAIN_UPDATE_ACTION = "com.nxin.zlw.CHAT_MAIN_UPDATE";
    public static final String CHAT_UPDATE_ACTION = "com.nxin.zlw.CHAT_UPDATE";
    public static final String CHATLIST_UPDATE_ACTION = "com.nxin.zlw.CHATLIST_UPDATE";
    public static final String CHATLIST_DELETE_ACTION = "com.nxin.zlw.CHATLIST_DELETE";
    public static final String PUBLIC_ACCOUNT_NEWS_ACTION = "com.nxin.zlw.PublicAccountRecommendedNews";
    public static final String CONTACTS_BROADCAST_ACTION = "com.nxin.zlw.Contacts_Broadcast";
    public static final String CONTACTS_ROOM_BROADCAST_ACTION = "Contacts_Room_Broadcast";
    public static final String CLEAR_ACCOUNT_ACTION = "com.nxin.zlw.clear_account";
    public static final String ADD_ACCOUNT_ACTION = "com.nxin.zlw.add_account";
    public static final String CANCEL_ACCOUNT_ACTION = "com.nxin.zlw.cancel_account";
    public static final String CHAT_CREATE_GROUP_ACTION = "com.nxin.zlw.ChatCreateGroupAction";
    public static final String USER_INFO_BROADCAST_ACTION = "com.nxin.zlw.UserInfo_Broadcast";
    public static final String SYNCHRONOUS_DATA_BROADCAST_ACTION = "com.nxin.zlw.SynchronousDataBroadcast";
    public static final String PHONE_CONTACTS_IS_PASS_ACTION = "com.nxin.zlw.PhoneContactsIsPassAction";
    public static final String CHAT_ROOM_BROADCAST_ACTION = "com.nxin.zlw.ChatRoom_Action";
    public static final String ME_NEW_MESSAGE_NOTICE_SWITCH_KEY = "me_new_message_notice_slidButton";
    public static final String ME_NEW_MESSAGE_SOUND_SWITCH_KEY = "me_new_message_sound_slidButton";
    public static final String ME_NEW_MESSAGE_SHOCK_SWITCH_KEY = "me_new_message_shock_slidButton";
    public static final String ME_NEW_MESSAGE_RECEIVER_SWITCH_KEY = "me_new_message_receiver_slidButton";
    public static final String USER_COOKIE_KEY = "User_Cookie";
    public static final String IS_VERIFY_NEW_ADD_FRIEND_KEY = "isVerifyNewAddFriend";
    public static final String PHONE_CONTRACTS_VERSION_KEY = "PhoneContractsVersion";
    public static final String USER_INFO_ARCHIVE_ID_KEY = "UserInfo_ArchiveId";
    public static final String BELL_NAME_KEY = "bell_name";
    public static final String NEW_CHAT_KEY = "NewChat";
    public static final String NEW_PUBLIC_CHAT_KEY = "NewPublicChat";
    public static final String NEW_GROUP_CHAT_KEY = "NewGroupChat";
    public static final String NEW_NOTIFY_CHAT_KEY = "NewNotifyChat";
    public static final String REMIND_NOTIFY_CHAT_KEY = "RemindNotifyChat";
    public static final String SYNCHRONOUS_DATA_STATE_KEY = "SynchronousDataState";
    public static final String RESULT_REQUEST_CODE_KEY = "resultRequestCode";
    public static final String CHAT_SERVICE_IM_ACTION = "com.nxin.zlw.ChatService.IMchatService";
    public static final String CHAT_CORE_SERVICE_ACTION = "com.nxin.zlw.ChatService.CoreService";
    public static final String CHAT_ONLINE_ACTION = "com.nxin.zlw.ChatService.Online";
    public static final String WEB_OA_STATE_ACTION = "com.nxin.zlw.ChatMsgListFragment.WebOAState";
    public static final String WEB_OA_SOURCE_ACTION = "com.nxin.zlw.ChatMsgListFragment.WebOASource";
    public static final String CHAT_ROOM_FILE_LIST_REF_ACTION = "com.nxin.zlw.GroupFileUpActivity.ChatRoomFileListRef";
    public static final String LOGIN_INIT_DATA_ACTION = "com.nxin.zlw.Login.InitData";
    public static final String VERIFY_USER_ACTION = "com.nxin.zlw.notify.verifyuser";
    public static final String TIME_TICK_ACTION = "com.nxin.zlw.Manager.TimeTick";
    public static final String ADD_CHAT_ROOM_MEMBER_ACTION = "com.nxin.zlw.Main.AddChatRoomMember";
    public static final String DEL_FRIEND_ACTION = "com.nxin.zlw.delfriend";
    public static final String MAP_PIG_ACTION = "com.nxin.zlw.UI.map.mappig";
    public static final String ACCOUNT_ID_KEY = "accountId";
    public static final String VERSION_TYPE_KEY = "versionType";
    public static final String LEVEL_KEY = "level";
    public static final String TYPE_KEY = "type";
    public static final String URL_KEY = "url";
    public static final String ACCOUNT_JID_KEY = "accountJid";
    public static final String COMMAND_VALUE_KEY = "commandValue";
    public static final String FROM_KEY = "from";
    public static final String FROM_INFO_KEY = "from_info";
    public static final String ACCOUNT_POSITION_KEY = "account_position";
    public static final String CIRCLE_DETAILS_ACTIVITY = "com.nxin.zlw.UI.Circle.CircleDetailsSupport";
    public static final String CIRCLE_CHOOSE_FRAGMENT_ACTIVITY = "com.nxin.zlw.UI.Circle.FragmentCircleChoose";
    public static final String GET_SERVER_PROJECT_VERSION_KEY = "GetServerProjectVersion";
    public static final String USER_INDUSTRY_SERVICE_STYLE_KEY = "UserIndustryServiceStyle";
    public static final String COLLECT_KEY = "CollectKey";
    public static final String NO_LOGIN_KEY = "noLogin";
    public static final String NO_LOGIN_PUBLIC_KEY = "noLoginPublic";
    public static final String SERVICE_APP_TITLE_KEY = "SERVICE_APP_TITLE2_7_4";
    public static final String SERVICE_APP_ICON_SELECT_KEY = "SERVICE_APP_ICON_SELECT2_7_4";
    public static final String SERVICE_APP_ICON_NORMAL_KEY = "SERVICE_APP_ICON_NORMAL2_7_4";
    public static final String SERVICE_APP_DESKTOP_KEY = "SERVICE_APP_DESKTOP2_7_4";
    public static final String PHONE_CONTRACTS_ADD_NAME_KEY = "PhoneContractsAddName";
    public static final String OATONG_CONTACTS_ACTION =  "com.oatong.v2.contacts";
    public static final String UPDATE_CHATLIST_ACTION = "UPDATE_CHATLIST";
    public static final String CHAT_MSG_LIST_POSITION_KEY = "ChatMsgListPosition";
    public static final String ACTIVITY_SOURCE_KEY = "ACTIVITY_SOURCE";
    public static final String LOGOUT_WEB_JS_ACTION = "js.logout.web";
    /**
     * Not final, so it can change at run time. 50 * 1024 is computed as an int (51,200), and the
     * long literal 1024L widens the last multiply, giving 52,428,800, which is 50 MiB; nothing
     * overflows at this size.
     */
    public static long MAX_CACHE_SIZE = 50 * 1024 * 1024L;
    public static final String DOWNLOAD_DATA_BROADCAST_ACTION = "DownLoadDataBroadcast";
    /**
     * IS_LOGIN_KEY and CHAT_MSG_LIST_NOTICE_STATE_KEY are not final, unlike the keys around them.
     * They are not inlined, reading them initializes the class, and a reassignment anywhere
     * changes the key for every later reader.
     */
    public static String IS_LOGIN_KEY = "isLogin";
    public static String CHAT_MSG_LIST_NOTICE_STATE_KEY = "ChatMsgListNoticeState";
    public static final String IS_ONLINE_WEB_ZNT_KEY = "IsOnlineWebZNT";
    public static final String VERSION_LOGIN_INIT_DATA_KEY = "VersionLoginInitData";
    public static final String ROOM_VERSION_KEY = "roomVersion";
    public static final String USER_VERSION_KEY = "userVersion";
    public static final String PUBLIC_ACCOUNT_LIST_KEY = "PublicAccountList";
    public static final String POSITION_KEY = "position";
    public static final String IS_GUIDE_PAGE_KEY = "IsGuidePage";
    public static final String LOG_OUT_NAME_KEY = "LogOutName";
    public static final String LOG_OUT_ICON_KEY = "LogOutICO";
    public static final String LOGIN_TYPE_KEY = "LoginType";
    public static final String SEARCH_CHAT_MSG_ID_KEY = "SearchChatMsgID";

    /**
     * The codes mix types. CODE_1000, CODE_00 and CODE_02 are strings and need equals, so "02"
     * matches neither "2" nor the int CODE_2; the rest are ints compared with ==. CODE_7B and
     * CODE_8B hold the same numbers as CODE_7 and CODE_8, so they cannot be told apart at run
     * time.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final String CODE_1000 = "1000";
    public static final String CODE_00 = "00";
    public static final String CODE_02 = "02";
    /**
     * Prepending this to an absolute directory path, which starts with a slash, gives three
     * slashes in a row, the usual form of a local file URI.
     */
    public static final String FILE_URL_PREFIX = "file://";//本地文件访问的路径协议
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_10000 = 10000;
    public static final int CODE_48 = 48;
    public static final int CODE_59 = 59;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_10 = 10;
    public static final int CODE_100 = 100;
    public static final int CODE_7B = 7;
    public static final int CODE_8B = 8;

    public static final String CUSTOMER_KEY = "customer";
    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";
    public static final String USER_LOGO_PATH_KEY = "USER_LOGO_PATH";
    public static final String USER_LOGO_OUT_PATH_KEY = "USER_LOGOOut_PATH";
    public static final String AUTO_LOGIN_KEY = "isAutoLogin";
    public static final String REMEMBER_KEY = "isRemember";
    public static final String REMEMBER_ACCOUNT_KEY = "isRememberAccount";
    public static final String FIRST_START_KEY = "isFirstStart";
    public static final String SESSION_ID_KEY = "sessionid";
    public static final String DATABASE_NAME_KEY = "databasename";
    public static final String ARCHIVE_ID_KEY = "ARCHIVEID";

    /**
     * Captured once at class initialization. The field is not final, but the directory strings
     * below are computed from its value at that moment, so reassigning it later changes none of
     * them. It must stay declared above them: naming it in their initializers before its
     * declaration is an illegal forward reference and would not compile.
     */
    public static File EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory();
    /**
     * Computed once, the first time this class initializes, and never refreshed.
     */
    public static final String DEVICE_INFO = StringUtil.getDeviceInfo();
    /**
     * Concatenating a File with a String uses File.toString, which is the path as given, followed
     * by the fixed suffix. Each directory ends in a slash, so a file name can be appended
     * directly, as CAMERA_TEMP_FILE does with TEMP_DIR.
     */
    public static final String MEDIA_DIR = EXTERNAL_STORAGE_DIR + "/nxin/zlw/media/";
    public static final String IMAGE_DIR = EXTERNAL_STORAGE_DIR + "/nxin/zlw/image/";
    public static final String VIDEO_DIR = EXTERNAL_STORAGE_DIR + "/nxin/zlw/video/";
    public static final String VOICE_DIR = EXTERNAL_STORAGE_DIR + "/nxin/zlw/voice/";
    public static final String FILE_DIR = EXTERNAL_STORAGE_DIR + "/nxin/zlw/file/";
    public static final String LOG_DIR = EXTERNAL_STORAGE_DIR + "/nxin/zlw/log/";
    /**
     * ZLW_DIR is the parent of every other directory in this group and of CRASH_LOG_DIR.
     */
    public static final String ZLW_DIR = EXTERNAL_STORAGE_DIR + "/nxin/zlw/";
    public static final String TEMP_DIR = EXTERNAL_STORAGE_DIR + "/nxin/zlw/temp/";
    public static final String DOWNLOAD_DIR = EXTERNAL_STORAGE_DIR + "/nxin/zlw/download/";

    /**
     * Mutable shared strings that start empty rather than null, so String methods can be called on
     * them until some code assigns null.
     */
    public static String cachedValue1 = "";
    public static String cachedValue2 = "";
    public static String cachedValue3 = "";
    public static String cachedValue4 = "";
    /**
     * Five independent maps keyed by Integer. TreeMap iterates keys in ascending order, rejects a
     * null key with NullPointerException, and is not synchronized, so use from several threads
     * needs coordination outside the map.
     */
    public static TreeMap<Integer, Boolean> CHAT_STATE_MAP_1 = new TreeMap<Integer, Boolean>();
    public static TreeMap<Integer, Boolean> CHAT_STATE_MAP_2 = new TreeMap<Integer, Boolean>();
    public static TreeMap<Integer, Boolean> CHAT_STATE_MAP_3 = new TreeMap<Integer, Boolean>();
    public static TreeMap<Integer, Boolean> CHAT_STATE_MAP_4 = new TreeMap<Integer, Boolean>();
    public static TreeMap<Integer, Boolean> CHAT_STATE_MAP_5 = new TreeMap<Integer, Boolean>();

    /**
     * Not final, unlike the action names above, so a reassignment changes this action for every
     * later reader.
     */
    public static String UPDATE_NICKNAME_ACTION = "com.nxin.zlw.userinfo.updatenickname";
    public static String cachedValue5 = "";
    public static String cachedValue6 = "";
    public static String cachedValue7 = "";
    public static String cachedValue8 = "";

    /**
     * The final modifier fixes only the array reference; any code holding the array can still
     * replace its single element.
     */
    public static final String[] SUPPORTED_APP_CODES = {"ZNBC"};
    /**
     * Mutable defaults of 640 by 480, a 4:3 ratio.
     */
    public static int DEFAULT_WIDTH = 640;
    public static int DEFAULT_HEIGHT = 480;

    public static final String LOGOUT_KEY = "logout";
    public static final String PERFECT_INFO_KEY = "perfect_info";

    public static final String WEB_USERNAME_KEY = "web_username";
    public static final String WEB_LOGIN_NAME_KEY = "Web_LoginName";
    public static final String WEB_LOGIN_USER_OCR_KEY = "Web_LoginUserOCR";
    public static final String WEB_INV_MOBILE_KEY = "Web_InvMbl";
    public static final String WEB_LOGIN_TYPE_KEY = "Web_LoginType";

    /**
     * Sits inside LOG_DIR and is built from EXTERNAL_STORAGE_DIR directly, so it uses the same
     * one-time capture.
     */
    public static final String CRASH_LOG_DIR = EXTERNAL_STORAGE_DIR + "/nxin/zlw/log/crash/";
    /** Every camera capture of request 20101 is written to this one file. */
    public static final String CAMERA_TEMP_FILE = TEMP_DIR + "camera_temp.jpg";
    /**
     * Refers to the same String object as CAMERA_TEMP_FILE.
     */
    public static final String TEMP_IMAGE_PATH = CAMERA_TEMP_FILE;
    /**
     * Starts at the camera temp file but is mutable; reassigning it rebinds only this field and
     * leaves CAMERA_TEMP_FILE and TEMP_IMAGE_PATH unchanged.
     */
    public static String cameraPhotoPath = CAMERA_TEMP_FILE;
    public static String cameraImagePath = "";

    /** The conversation on screen (empty when none) and the logged-in session. */
    public static String currentChatId = "";
    public static String currentChatJid = "";
    public static String currentChatKey = "";
    public static String currentChatName = "";
    public static String currentChatType = "";
    public static String currentJid = "";
    public static String currentJidPwd = "";
    public static String currentTokenId = "";
    public static String sessionId = "";
    public static String kickMessage = "";
    public static String pendingDialogMessage = "";

    /**
     * Created eagerly during class initialization, which the JVM runs once, so getInstance has no
     * lazy check and every call returns this same object.
     */
    private static final AppConfig INSTANCE = new AppConfig();
    /**
     * false until setWebLogin is called.
     */
    private boolean webLogin;
    /**
     * null until setWebOAConfig runs; webOASource starts empty, not null.
     */
    private com.google.gson.JsonObject webOAConfig;
    private String webOASource = "";

    /**
     * If the class is not yet initialized, the first call initializes it, which also evaluates the
     * storage paths and device info above.
     */
    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void setWebLogin(boolean webLogin) {
        this.webLogin = webLogin;
    }

    /**
     * Stores the caller's JsonObject reference rather than a copy, so later changes the caller
     * makes to that object show here. Both fields are replaced in one call, which keeps the source
     * paired with the config it arrived with. Neither argument is checked, so null is stored as
     * given.
     */
    public void setWebOAConfig(com.google.gson.JsonObject attrs, String source) {
        this.webOAConfig = attrs;
        this.webOASource = source;
    }
}
