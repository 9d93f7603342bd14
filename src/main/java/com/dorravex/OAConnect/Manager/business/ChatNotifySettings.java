/*
 * Stores and reads per-chat notification flags in the system-config table, keyed by a chat or room
 * id with AppConfig.CHAT_MSG_LIST_NOTICE_STATE_KEY appended. Both save methods write the row
 * through System_ConfigManager and then put the same model into System_Config_CacheManager, while
 * the readers query System_ConfigManager. A stored value of "0" means notifications are on for
 * that chat, and a missing row also counts as on.
 */
package com.dorravex.OAConnect.Manager.business;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.System.System_ConfigManager;
import com.dorravex.System.System_Config_CacheManager;

/**
 * 通知设置
 */
public class ChatNotifySettings {

    /**
     * Null or blank room ids are ignored. The row type is "NewGroupChat", but the name is built
     * the same way as in saveNewChatNotify, so each id maps to a single name.
     */
    public static void saveNewGroupChatNotify(String strChatRoomID, String isNewChatNotify) {
        if (strChatRoomID != null && !strChatRoomID.trim().equals("")) {
            System_Config_Model model = new System_Config_Model();
            model.setSystem_Name(strChatRoomID + AppConfig.CHAT_MSG_LIST_NOTICE_STATE_KEY);
            model.setSystem_Value("" + isNewChatNotify);
            model.setSystem_Type("NewGroupChat");
            model.setSystem_Enable("true");
            System_ConfigManager.getInstance().save_System_Config(model);
            System_Config_CacheManager.getInstance().put(model);
        }
    }

    public static void saveNewChatNotify(String strJID, String isNewChatNotify) {
        // There is no null check here, unlike the group variant, so strJID must be non-null; a
        // blank id writes nothing.
        if (!strJID.trim().equals("")) {
            System_Config_Model model = new System_Config_Model();
            model.setSystem_Name(strJID + AppConfig.CHAT_MSG_LIST_NOTICE_STATE_KEY);
            model.setSystem_Value("" + isNewChatNotify);
            model.setSystem_Type("NewChat");
            model.setSystem_Enable("true");
            System_ConfigManager.getInstance().save_System_Config(model);
            System_Config_CacheManager.getInstance().put(model);
        }
    }

    /**
     * 返回接收接收到聊天消息提示
     */
    public static boolean shouldNotify(String strJID) {
        System_Config_Model Chat_model = System_ConfigManager.getInstance().getModel(strJID + AppConfig.CHAT_MSG_LIST_NOTICE_STATE_KEY);
        System_Config_Model System_model = System_ConfigManager.getInstance().getModel("me_new_message_notice_slidButton");
        // Example: a row of "0" with the global switch at "true" gives true. A row of "0" with the
        // switch at "false", or any other row value, gives false. No row gives true, and the
        // switch value is not consulted.
        return null == Chat_model || (Chat_model.getSystem_Value().equals("0") && System_model.getSystem_Value().equals("true"));
    }

    /**
     * 返回是否接收该用户或群聊的消息提示，未设置时为接收
     */
    public static boolean isNoticeEnabled(String strJID) {
        boolean isNotice = true;
        System_Config_Model Chat_model = System_ConfigManager.getInstance().getModel(strJID + AppConfig.CHAT_MSG_LIST_NOTICE_STATE_KEY);
        if (null != Chat_model) {
            // Only the per-chat value matters here; the global switch used by shouldNotify is not
            // consulted.
            isNotice = Chat_model.getSystem_Value().equals("0");
        }
        return isNotice;
    }

    public static System_Config_Model getChatSetting(String strJID) {
        System_Config_Model Chat_model = System_ConfigManager.getInstance().getModel(strJID + AppConfig.CHAT_MSG_LIST_NOTICE_STATE_KEY);
        return Chat_model;
    }

    /*
     * 读取群聊设置
     */
    public static System_Config_Model getChatRoomSetting(String strChatRoomID) {
        System_Config_Model Chat_model = null;
        // A blank room id skips the lookup and returns null, the same result as an id with no
        // stored row.
        if (!strChatRoomID.trim().equals("")) {
            Chat_model = System_ConfigManager.getInstance().getModel(strChatRoomID + AppConfig.CHAT_MSG_LIST_NOTICE_STATE_KEY);
        }
        return Chat_model;
    }
}
