/*
 * Handles chat-room tasks through a lazily created singleton. It rebuilds pinyin for visible rooms
 * and changes a room icon, then broadcasts the change. It also keeps a per-room "show member
 * names" switch in the system-config table, stored with the room as its name and showMemberNameKey
 * as its type. The getter falls back to showMemberNameEnabled when the room has no stored row.
 */
package com.dorravex.OAConnect.Manager.business;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.System.System_ConfigManager;

import java.util.List;

/**
 * 群聊
 */
public class ChatRoomBusiness extends BaseBLL {

    private static ChatRoomBusiness _instance = null;
    /**
     * Default used for a room with no stored setting.
     */
    private boolean showMemberNameEnabled = true;
    private String showMemberNameKey = "isShowMemberName";

    private ChatRoomBusiness() {
    }

    public static ChatRoomBusiness getInstance() {
        if (null == _instance)
            _instance = new ChatRoomBusiness();
        return _instance;
    }

    /**
     * 更新所有群聊拼音.
     */
    public void updateAllChatRoomTopics() {
        // Any exception, including one raised for a single room, ends the whole loop and is only
        // printed, so the remaining rooms keep their old pinyin.
        try {
            List<ChatRoomModel> chatroom_model = ChatRoomDal.getInstance().getAllVisible();
            AppLogger.debug(this, "UpdateAllChatRoomTopicPY-siez:" + chatroom_model.size());
            for (ChatRoomModel room_model : chatroom_model) {
                ChatRoomDal.getInstance().updatePinyin(room_model.getroom_roomid(), room_model.getroom_topic());
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * 修改群聊头像
     */
    public void updateRoomIcon(String strChatRoomID, String roomico) {
        // The database is written first, so the reloaded model already carries the new icon. The
        // broadcasts fire only when the room exists: first the room event with updateICO and the
        // room id, then the message-list refresh.
        ChatRoomDal.getInstance().updateHeadIco(strChatRoomID, roomico);
        ChatRoomModel model = ChatRoomDal.getInstance().findByRoomId(strChatRoomID);
        if (model != null) {
            model.setroom_headico(roomico);
            EventBroadcaster.sendChatRoomMessageEvent(NxinChatMessageTypeEnum.updateICO, "", "", model.getroom_roomid());
            EventBroadcaster.sendChatMessageListUpdateEvent();
        }
    }

    /**
     * 群聊成员显示名称
     */
    public boolean isShowMemberName(String roomName) {
        System_Config_Model model = System_ConfigManager.getInstance().getModel(roomName, showMemberNameKey);
        if (model != null) {
            // The lookup uses both name and type, matching the row setShowMemberName writes; any
            // stored value other than "true" reads as false.
            return model.getSystem_Value().equals("true");
        }
        return showMemberNameEnabled;
    }

    public void setShowMemberName(boolean showMemberName, String roomName) {
        // 存入DB
        System_Config_Model model = new System_Config_Model();
        model.setSystem_Name(roomName);
        model.setSystem_Type(showMemberNameKey);
        if (showMemberName) {
            model.setSystem_Value("true");
        } else {
            model.setSystem_Value("false");
        }
        // Only the database is written here, not System_Config_CacheManager, and the enable column
        // is left unset.
        System_ConfigManager.getInstance().save_System_Config(model);
    }
}
