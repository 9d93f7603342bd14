/*
 * Shared counterpart for public-account messages: builds a PublicAccount_ChatMessage, saves and
 * broadcasts it, stores menu content, and acts on JSON card messages. A JSON card can start
 * playback of an audio asset or text-to-speech of the card's expand text. Build, save, broadcast
 * and menu handling synchronize on the single instance from getInstance, while handleJsonMessage
 * does not.
 */
package com.dorravex.OAConnect.Manager.bll.message;

import android.content.Context;
import android.content.Intent;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.config.ChatConstants;
import com.dorravex.OAConnect.Manager.bll.audio.AudioPlayer;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Manager.parser.PublicAccountMenuDal;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemCardModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.VoiceSpeaker;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class PublicAccountMessageHandler {
    /**
     * Only sendUpdateBroadcast uses this field, and it replaces it with a fresh Intent on every
     * call.
     */
    Intent intent;

    static PublicAccountMessageHandler instance;

    private Context context = GlobalApplication.globalContext;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static PublicAccountMessageHandler getInstance() {
        if (instance == null) {
            instance = new PublicAccountMessageHandler();
        }
        return instance;
    }

    /**
     * 构建消息
     */
    public synchronized PublicAccount_ChatMessage buildChatMessage(HashMap<String, String> chatMap, Packet packet) {
        // The packet must be a Smack Message, otherwise this cast throws ClassCastException.
        Message message = (Message) packet;
        PublicAccount_ChatMessage chatMsg = new PublicAccount_ChatMessage();
        chatMsg.setmsg_msgid(message.getPacketID());
        chatMsg.setmsg_from(StringUtil.removeResource(message.getFrom()));
        chatMsg.setmsg_to(StringUtil.removeResource(message.getTo()));
        chatMsg.setmsg_content(chatMap.get("content"));
        // Here "type" holds the numeric type, unlike PublicAccountMessageBuilder, which reads
        // "msgType". It is parsed once and reused for msg_msgtype and the public type.
        NxinChatMessageTypeEnum msgTypeEnum = NxinChatMessageTypeEnum.setNxinChatMessageType(Integer.parseInt(chatMap.get("type")));
        chatMsg.setmsg_msgtype(msgTypeEnum);
        chatMsg.setmsg_property(chatMap.get("property"));
        chatMsg.setmsg_url(chatMap.get("url"));
        // State is 0 for every type.
        chatMsg.setmsg_state(0);
        chatMsg.setmsg_isRead("0");
        chatMsg.setmsg_source("1");
        // A missing stamp falls back to the local clock in milliseconds, but a present non-numeric
        // stamp throws NumberFormatException.
        if (chatMap.get("stamp") != null) {
            chatMsg.setmsg_datetime(Long.parseLong(chatMap.get("stamp")));
        } else {
            chatMsg.setmsg_datetime(System.currentTimeMillis());
        }
        chatMsg.setmsg_publicid(chatMap.get("publicId"));
        // The public type always keeps the enum's own name, while msg_type below collapses
        // ordinary message kinds to the msg constant's name.
        chatMsg.setPublicType(msgTypeEnum.getName());
        if (chatMsg.getmsg_msgtype().isMessage()) {
            chatMsg.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
        } else {
            chatMsg.setmsg_type(chatMsg.getmsg_msgtype().getName());
        }
        // Missing size defaults to "0KB" and missing ratio to SCREEN_RATIO_TEXT.
        if (chatMap.get("size") != null) {
            chatMsg.setmsg_size(chatMap.get("size"));
        } else {
            chatMsg.setmsg_size("0KB");
        }
        if (chatMap.get("ratio") != null) {
            chatMsg.setMsg_videoRatio(chatMap.get("ratio"));
        } else {
            chatMsg.setMsg_videoRatio(ChatConstants.SCREEN_RATIO_TEXT);
        }
        return chatMsg;
    }


    /**
     * 保存消息
     */
    public synchronized void saveMessage(PublicAccount_ChatMessage chatMsg) {
        try {
            PublicAccountChatMessageManager.getInstance().insert(chatMsg);
        } catch (Exception ext) {
            // Failures are logged through AppLogger and not rethrown.
            AppLogger.logException(this, ext);
        }
    }


    /**
     * 通知更新
     */
    public synchronized void sendUpdateBroadcast(PublicAccount_ChatMessage chatMsg) {
        intent = new Intent();
        // Uses a different action from ChatMessageHandler, so receivers for one-to-one chat
        // updates do not get public-account messages. The action string doubles as the extra key.
        intent.setAction("com.nxin.zlw.PUBLIC_CHAT_UPDATE");
        intent.putExtra("com.nxin.zlw.PUBLIC_CHAT_UPDATE", chatMsg);
        context.sendBroadcast(intent);
    }

    /**
     * 更新菜单
     */
    public synchronized void handleMenuMessage(PublicAccount_ChatMessage chatMsg) {
        AppLog.debug("PublicAccount_ChatMessage.getmsg_Type:" + chatMsg.getmsg_msgtype().getName());
        AppLog.debug("PublicAccount_ChatMessage.getmsg_msgtype:" + chatMsg.getmsg_msgtype());
        // Only menu messages are stored, and the content is saved as received, without the
        // StringUtil.normalize step the builder applies.
        if (chatMsg.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.menu.getValue()) {
            PublicAccountMenuDal dal = new PublicAccountMenuDal(LoginConfigStore.loadLoginConfig(), GlobalApplication.globalContext);
            dal.saveMenu(chatMsg.getmsg_content());
        }
    }

    /**
     * 解析JSON 不需要保存数据
     */
    public void handleJsonMessage(PublicAccount_ChatMessage chatMsg) {
        // Only json-type messages are handled. Content that parseJson returns null for, or that
        // has no card data, does nothing, and nothing is saved.
        if (chatMsg.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.json.getValue()) {
            MsgDataJsonModel jsonModel = MsgDataJsonManager.getInstance().parseJson(chatMsg.getmsg_content());
            if (jsonModel != null) {
                MsgDataJsonItemCardModel jsonCardModel = jsonModel.getCardData();
                if (jsonCardModel != null) {
                    // A card whose function is audio and whose expand is non-null has its expand
                    // value played as an asset name.
                    if (StringUtil.isNotEmpty(jsonCardModel.getFunction()) && jsonCardModel.getFunction().equals(MsgDataJsonItemCardModel.function_enum.audio) && StringUtil.isNotNull(jsonCardModel.getExpand())) {
                        AudioPlayer.getInstance(GlobalApplication.globalContext).playAsset(jsonCardModel.getExpand());
                    }
                    // This check is separate from the audio one above. For txt_audio, the expand
                    // text is read aloud by VoiceSpeaker.
                    if (StringUtil.isNotEmpty(jsonCardModel.getFunction()) && jsonCardModel.getFunction().equals(MsgDataJsonItemCardModel.function_enum.txt_audio) && StringUtil.isNotNull(jsonCardModel.getExpand())) {
                        VoiceSpeaker.getInstance(GlobalApplication.globalContext).startSpeaking(jsonCardModel.getExpand());
                    }
                }
            }
        }
    }
}
