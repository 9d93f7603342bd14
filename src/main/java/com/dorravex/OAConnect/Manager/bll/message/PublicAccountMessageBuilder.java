/*
 * Builds a PublicAccount_ChatMessage from a public-account packet and its field map, inserts it
 * through PublicAccountChatMessageManager, and for menu messages stores the normalized content as
 * the account's menu. Unlike PublicAccountMessageHandler, it reads the numeric type from
 * "msgType", requires "stamp", and stores the raw "type" text as both public type and msg_type.
 * There is no shared instance, and each object keeps no state between calls.
 */
package com.dorravex.OAConnect.Manager.bll.message;

import android.content.Context;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.Manager.parser.PublicAccountMenuDal;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class PublicAccountMessageBuilder {
    private Context context = GlobalApplication.globalContext;

    /**
     * 构建消息
     */
    public PublicAccount_ChatMessage buildChatMessage(HashMap<String, String> chatMap, Packet packet) {
        // The packet must be a Smack Message, otherwise this cast throws ClassCastException.
        Message message = (Message) packet;
        PublicAccount_ChatMessage chatMsg = new PublicAccount_ChatMessage();
        chatMsg.setmsg_msgid(message.getPacketID());
        chatMsg.setmsg_from(StringUtil.removeResource(message.getFrom()));
        chatMsg.setmsg_to(StringUtil.removeResource(message.getTo()));
        chatMsg.setmsg_content(chatMap.get("content"));
        // "msgType" must be numeric text; a missing or malformed value throws
        // NumberFormatException.
        chatMsg.setmsg_msgtype(NxinChatMessageTypeEnum.setNxinChatMessageType(Integer
                .parseInt(chatMap.get("msgType"))));
        chatMsg.setmsg_property(chatMap.get("property"));
        chatMsg.setmsg_url(chatMap.get("url"));
        // State is 0 for every type here, with no audio special case as in ChatMessageHandler.
        chatMsg.setmsg_state(0);
        chatMsg.setmsg_isRead("0");
        chatMsg.setmsg_source("1");
        // There is no fallback for the time: a missing or non-numeric stamp throws
        // NumberFormatException.
        chatMsg.setmsg_datetime(Long.parseLong(chatMap.get("stamp")));
        chatMsg.setmsg_publicid(chatMap.get("publicId"));
        // The same "type" string fills both the public type and msg_type.
        chatMsg.setPublicType(chatMap.get("type"));
        chatMsg.setmsg_type(chatMap.get("type"));
        return chatMsg;
    }

    /**
     * 保存消息
     */
    public void saveMessage(PublicAccount_ChatMessage chatMsg) {
        try {
            PublicAccountChatMessageManager.getInstance().insert(chatMsg);
        } catch (Exception ext) {
            // Failures are logged through AppLogger and not rethrown.
            AppLogger.logException(this, ext);
        }
    }

    /**
     * 更新菜单
     */
    public void handleMenuMessage(PublicAccount_ChatMessage chatMsg) {
        AppLog.debug("PublicAccount_ChatMessage.getmsg_Type:" + chatMsg.getmsg_msgtype().getName());
        AppLog.debug("PublicAccount_ChatMessage.getmsg_msgtype:" + chatMsg.getmsg_msgtype());
        // Only menu messages are saved. The content passes through StringUtil.normalize first, and
        // a new menu store is bound to the login config loaded on each call.
        if (chatMsg.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.menu.getValue()) {
            PublicAccountMenuDal dal = new PublicAccountMenuDal(LoginConfigStore.loadLoginConfig(), GlobalApplication.globalContext);
            dal.saveMenu(StringUtil.normalize(chatMsg.getmsg_content()));
        }
    }
}
