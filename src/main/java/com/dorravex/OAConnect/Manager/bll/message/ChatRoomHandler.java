/*
 * Applies group-room events, given as string maps parsed from incoming packets, to the local room,
 * member, message and chat-list stores, and sends in-app broadcasts and outgoing group control
 * messages. Create and join handlers save or reopen a room record, then call sendRoomInfo and
 * sendCreateGroupBroadcast. Leave, quit and dismiss handlers remove members and close or delete
 * the room, depending on whether an affected JID is the logged-in user's. buildChatRoomMessage
 * turns a map and its packet into a ChatRoomMessage for saveMessage. The send*Message methods
 * build NxinChatMessage packets for ServerConfig.COMPONENT_HOST and send them only while the room
 * or member is still known locally.
 */
package com.dorravex.OAConnect.Manager.bll.message;

import android.content.Context;
import android.content.Intent;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.GroupDataCodeEnum;
import com.dorravex.OAConnect.Data.config.ChatConstants;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.business.ChatNotifySettings;
import com.dorravex.OAConnect.Manager.business.ChatRoomBusiness;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomMemberManager;
import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.comm.BroadcastManager;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.im.message.DBNChatTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Packet;

public class ChatRoomHandler {

    /**
     * Application context read when the handler is constructed; used to send broadcasts and to
     * limit them to this app's own package.
     */
    private Context context = GlobalApplication.globalContext;
    /**
     * Holds the last broadcast Intent built; each send method replaces it before use, so no extras
     * carry over from one call to the next.
     */
    Intent intent;

    /**
     * Returns a fresh handler on every call rather than a shared one; a handler keeps only the
     * context and the last intent, so separate instances behave alike.
     */
    public static ChatRoomHandler getInstance() {
        ChatRoomHandler instance = new ChatRoomHandler();
        return instance;
    }

    /**
     * Persists one group message; any exception from the store is logged and swallowed, so callers
     * never see a failed insert.
     */
    public void saveMessage(final ChatRoomMessage chatRoomMsg) {
        try {
            GroupChatMessageManager.getInstance().insertMessage(chatRoomMsg);
        } catch (Exception ext) {
            AppLogger.logException(this, ext);
        }
    }

    /**
     * Deletes every local trace of the message's room in order: chat-list entry, stored messages,
     * room record, then members. One try block covers all four, so an exception skips the
     * remaining deletes and is only logged.
     */
    public void deleteRoomData(ChatRoomMessage chatRoomMsg) {
        try {
            ChatMessageListManager.getInstance().deleteByRoomId(chatRoomMsg.getmsg_roomid());
            GroupChatMessageManager.getInstance().deleteRoomMessages(chatRoomMsg.getmsg_roomid());
            ChatRoomDal.getInstance().delete(chatRoomMsg.getmsg_roomid());
            ChatRoomMemberManager.getInstance().deleteRoomMembers(chatRoomMsg.getmsg_roomid());
        } catch (Exception ext) {
            AppLogger.logException(this, ext);
        }
    }

    /**
     * Removes the single member row that matches both the message's room id and the given jid;
     * failures are only logged.
     */
    public void removeMember(ChatRoomMessage chatRoomMsg, String jid) {
        try {
            ChatRoomMemberManager.getInstance().deleteByRoomAndJid(chatRoomMsg.getmsg_roomid(), jid);
        } catch (Exception ext) {
            AppLogger.logException(this, ext);
        }
    }

    /**
     * Puts the whole message in an extra whose key equals the action string, and limits delivery
     * to this app's package with setPackage.
     */
    public void sendRoomUpdateBroadcast(ChatRoomMessage chatMsg) {
        intent = new Intent();
        intent.setAction("com.nxin.zlw.GROUP_CHAT_UPDATE");
        intent.putExtra("com.nxin.zlw.GROUP_CHAT_UPDATE", chatMsg);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Announces a created or joined room; the ChatRoom_Action extra is always the create type,
     * whichever handler calls this.
     */
    public void sendCreateGroupBroadcast(String RoomID, String createJID) {
        intent = new Intent();
        intent.setAction("com.nxin.zlw.ChatCreateGroupAction");
        intent.putExtra("ChatRoom_Action", DBNChatTypeEnum.create.toString());
        intent.putExtra("chatRoomID", RoomID);
        intent.putExtra("chatRoomCreateJID", createJID);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Does nothing without fromJID. With a non-empty topic the room is stored with state "0", a
     * pinyin sort key and, if given, an icon, then announced. A missing or empty topic is treated
     * as a join and passed to handleJoinRoom.
     */
    public void handleCreateRoom(HashMap<String, String> chatRoomMap) {
        ChatRoomModel room_model;
        String roomIcon;
        room_model = new ChatRoomModel();
        roomIcon = chatRoomMap.get("roomIcon");
        if (chatRoomMap.get("fromJID") != null) {
            room_model.setroom_createuser(chatRoomMap.get("fromJID"));
            room_model.setroom_roomid(chatRoomMap.get("roomId"));
            room_model.setroom_state("0");
            if (chatRoomMap.get("topic") != null && !chatRoomMap.get("topic").equals("") && !chatRoomMap
                    .get("topic").equals("")) {
                room_model.setroom_topic(chatRoomMap.get("topic"));
                // If pinyin conversion throws, "#" becomes the sort key so the room can still be
                // saved.
                try {
                    String room_pingyin = StringUtil.getPinyin(room_model.getroom_topic());
                    room_model.setroom_pingyin(room_pingyin);
                } catch (Exception ext) {
                    ext.printStackTrace();
                    room_model.setroom_pingyin("#");
                }

                if(com.dorravex.OAConnect.Util.StringUtil.isNotEmpty(roomIcon)){
                    room_model.setroom_headico(roomIcon);
                }

                // New room: the notify setting ("0") and the member broadcast follow only when
                // save returns a positive value. Known room: it is reopened by setting its state
                // back to "0", then the member broadcast is sent. The create broadcast below goes
                // out in both cases, even when the save fails.
                if (ChatRoomDal.getInstance().findByRoomId(room_model.getroom_roomid()) == null) {
                    if (ChatRoomDal.getInstance().save(room_model) > 0) {
                        ChatNotifySettings.saveNewGroupChatNotify(room_model.getroom_roomid(), "0");
                        sendRoomInfo(chatRoomMap);
                    }
                } else {
                    ChatRoomDal.getInstance().updateState(room_model.getroom_roomid(), "0");
                    sendRoomInfo(chatRoomMap);
                }
                String RoomID = room_model.getroom_roomid();
                String createJID = room_model.getroom_createuser();
                sendCreateGroupBroadcast(RoomID, createJID);
            } else {
                handleJoinRoom(chatRoomMap);
            }
        }
    }

    /**
     * Only the stored topic changes; the pinyin and createuser values go on a local model that is
     * never saved, and the topic copied into the freshly loaded model is not written back either.
     */
    public void updateRoomTopic(HashMap<String, String> chatRoomMap) {

        ChatRoomModel room_model;
        room_model = new ChatRoomModel();
        if (chatRoomMap.get("fromJID") != null) {
            room_model.setroom_createuser(chatRoomMap.get("fromJID"));
            room_model.setroom_roomid(chatRoomMap.get("roomId"));
            if (chatRoomMap.get("topic") != null && !chatRoomMap.get("topic").equals("")) {
                room_model.setroom_topic(chatRoomMap.get("topic"));
                try {
                    String room_pingyin = StringUtil.getPinyin(room_model.getroom_topic());
                    room_model.setroom_pingyin(room_pingyin);
                } catch (Exception ext) {
                    ext.printStackTrace();
                    room_model.setroom_pingyin("#");
                }
                ChatRoomDal.getInstance().updateTopic(room_model.room_roomid, room_model.room_topic);

                ChatRoomModel model = ChatRoomDal.getInstance().findByRoomId(room_model.room_roomid);

                if (model != null) {
                    model.setroom_topic(room_model.room_topic);
                }
            }
        }
    }

    /**
     * Same save-or-reopen flow as handleCreateRoom, without topic, pinyin, icon or notify setting.
     * roomId is dereferenced directly, so a map with fromJID but no roomId throws
     * NullPointerException.
     */
    public void handleJoinRoom(HashMap<String, String> chatRoomMap) {

        ChatRoomModel room_model;
        room_model = new ChatRoomModel();

        if (chatRoomMap.get("fromJID") != null) {
            room_model.setroom_createuser(chatRoomMap.get("fromJID"));
            room_model.setroom_roomid(chatRoomMap.get("roomId"));
            room_model.setroom_state("0");

            if (!chatRoomMap.get("roomId").equals("")) {
                if (!ChatRoomDal.getInstance().exists(room_model.getroom_roomid())) {
                    if (ChatRoomDal.getInstance().save(room_model) > 0) {
                        sendRoomInfo(chatRoomMap);
                    }
                } else {
                    ChatRoomDal.getInstance().updateState(room_model.getroom_roomid(), "0");
                    sendRoomInfo(chatRoomMap);
                }
                String RoomID = room_model.getroom_roomid();
                String createJID = room_model.getroom_createuser();
                sendCreateGroupBroadcast(RoomID, createJID);
            }
        }
    }

    /**
     * Passes the map's roomId and toJID to BroadcastManager unchecked, nulls included; exceptions
     * are printed, not rethrown.
     */
    public void sendRoomInfo(HashMap<String, String> chatRoomMap) {
        try {
            String toJID = chatRoomMap.get("toJID");
            String roomID = chatRoomMap.get("roomId");
            BroadcastManager.sendAddChatRoomMemberBroadcast(context, roomID, toJID);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * toJID is a comma-separated list. Listed JIDs that are still members have their rows deleted.
     * If the logged-in user is still a member, its row is marked deleted, the room is closed and
     * the method returns, so later JIDs are skipped. Example: "a,me,b" deletes a, closes the room
     * for me and leaves b untouched.
     */
    public void handleMemberLeave(HashMap<String, String> chatRoomMap) {
        if (chatRoomMap.get("toJID") != null && chatRoomMap.get("roomId") != null) {
            String toJID = chatRoomMap.get("toJID");
            String roomID = chatRoomMap.get("roomId");
            String[] toJIDList = toJID.split(",");

            for (String jid : toJIDList) {
                if (ChatRoomMemberManager.getInstance().isMemberInRoom(jid, roomID)) {
                    if (jid.equals(LoginConfigStore.getInstance().getJID())) {
                        ChatRoomMemberManager.getInstance().markMemberDeleted(roomID, jid);
                        ChatRoomDal.getInstance().markClosed(roomID);
                        return;
                    }
                    ChatRoomMemberManager.getInstance().deleteFromRoomRaw(roomID, jid);
                }
                // Reached for the logged-in user only when it was no longer a member:
                // deleteByMemberId runs with the room id and the room is marked closed.
                if(jid.equals(LoginConfigStore.getInstance().getJID())){
                    ChatRoomMemberManager.getInstance().deleteByMemberId(roomID);
                    ChatRoomDal.getInstance().markClosed(roomID);
                }
            }
        }
    }

    /**
     * Leaving members come in fromJID, also comma-separated. Each row still present is deleted.
     * For the logged-in user, deleteByMemberId runs with the room id and clearRoomLocal deletes
     * the room record, where handleMemberLeave only closes it. The loop continues past the user's
     * own JID.
     */
    public void handleMemberQuit(HashMap<String, String> chatRoomMap) {
        if (chatRoomMap.get("fromJID") != null && chatRoomMap.get("roomId") != null) {
            String toJID = chatRoomMap.get("fromJID");
            String roomID = chatRoomMap.get("roomId");

            String[] toJIDList = toJID.split(",");

            for (String jid : toJIDList) {
                if (ChatRoomMemberManager.getInstance().isMemberInRoom(jid, roomID)) {
                    ChatRoomMemberManager.getInstance().deleteFromRoomRaw(roomID, jid);
                }
                if(jid.equals(LoginConfigStore.getInstance().getJID())){
                    ChatRoomMemberManager.getInstance().deleteByMemberId(roomID);
                    clearRoomLocal(roomID);
                }
            }
        }
    }

    /**
     * If the logged-in user sent the dismiss, the room and its chat-list entry are deleted and
     * listeners are told the list changed; otherwise the room is marked closed. Either way the
     * sender's member row is marked deleted when the room has members, and clearRoomLocal then
     * deletes the room record.
     */
    public void handleRoomDismiss(HashMap<String, String> chatRoomMap) {
        if (chatRoomMap.get("roomId") != null && chatRoomMap.get("fromJID") != null) {
            String roomID = chatRoomMap.get("roomId");
            String formJID = chatRoomMap.get("fromJID");
            if(formJID != null && formJID.equals(LoginConfigStore.getInstance().getJID())){
                ChatRoomDal.getInstance().delete(roomID);
                ChatMessageListManager.getInstance().deleteByRoomId(roomID);
                EventBroadcaster.sendChatMessageListUpdateEvent();
            } else {
                ChatRoomDal.getInstance().markClosed(roomID);
            }
            if (ChatRoomMemberManager.getInstance().hasRoomMembers(roomID)) {
                ChatRoomMemberManager.getInstance().markMemberDeleted(roomID, formJID);
            }
            clearRoomLocal(roomID);
        }
    }
    /**
     * Deletes only the room record, and only for a non-null, non-empty id; member and message
     * stores are left alone.
     */
    public void clearRoomLocal(String roomID) {
        if (roomID != null && !roomID.equals("")) {
            ChatRoomDal.getInstance().delete(roomID);
        }
    }

    /**
     * Changes the icon only when both roomId and roomIcon are present and non-empty by the util
     * check.
     */
    public void handleRoomIcon(HashMap<String, String> chatRoomMap) {
        if (chatRoomMap.get("roomId") != null && chatRoomMap.get("roomIcon") != null) {
            String roomid = chatRoomMap.get("roomId");
            String roomIcon = chatRoomMap.get("roomIcon");

            if(com.dorravex.OAConnect.Util.StringUtil.isNotEmpty(roomid) && com.dorravex.OAConnect.Util.StringUtil.isNotEmpty(roomIcon)){
                ChatRoomBusiness.getInstance().updateRoomIcon(roomid,roomIcon);
            }
        }
    }

    /**
     * Stamps the message with the local receive time. type must be a decimal integer, or parseInt
     * throws NumberFormatException. content, memberIcon and memberName are decoded with
     * StringUtil.decodeText, and each missing one becomes an empty string.
     */
    public ChatRoomMessage buildChatRoomMessage(HashMap<String, String> chatRoomMap, Packet packet) {
        ChatRoomMessage model = new ChatRoomMessage();
        if (packet.getPacketID() != null) {
            model.setmsg_msgid(packet.getPacketID());
        } else {
            model.setmsg_msgid("");
        }
        if (chatRoomMap.get("content") != null) {
            model.setmsg_content(StringUtil.decodeText(chatRoomMap.get("content")));
        } else {
            model.setmsg_content("");
        }
        model.setmsg_datetime(System.currentTimeMillis());
        model.setmsg_from(chatRoomMap.get("fromJID"));
        model.setmsg_msgtype(NxinChatMessageTypeEnum.setNxinChatMessageType(Integer.parseInt(chatRoomMap.get("type"))));
        model.setmsg_property(chatRoomMap.get("property"));
        model.setmsg_roomid(chatRoomMap.get("roomId"));
        model.setmsg_source("1");

        // Initial state by kind: audio gets 2, image gets 0, other kinds keep the model's default.
        if (model.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.audio.getValue()) {
            model.setmsg_state(2);
        }

        if (model.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.img.getValue()) {
            model.setmsg_state(0);
        }

        model.setmsg_isRead("0");
        model.setmsg_to(packet.getTo());

        // Kinds that count as chat messages share the generic msg type string; all other kinds
        // keep their own name.
        if (model.getmsg_msgtype().isMessage()) {
            model.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
        } else {
            model.setmsg_type(model.getmsg_msgtype().getName());
        }

        model.setmsg_url(chatRoomMap.get("url"));
        model.setmsg_topic(chatRoomMap.get("topic"));
        model.setmsg_fromJID(chatRoomMap.get("fromJID"));
        model.setmsg_toJID(chatRoomMap.get("toJID"));

        String isOwn = chatRoomMap.get("isOwn");
        if(isOwn != null && isOwn.equals("true")){
            model.setIsOwn(true);
        } else {
            model.setIsOwn(false);
        }

        // A chat message whose sender equals the packet recipient gets source "0" and is
        // readdressed to ServerConfig.COMPONENT_HOST; all others keep source "1" and the packet's
        // to.
        if (model.getmsg_from().equals(model.getmsg_to())) {
            if (model.getmsg_msgtype().isMessage()) {
                model.setmsg_source("0");
                model.setmsg_to(ServerConfig.COMPONENT_HOST);
            }
        }

        if (chatRoomMap.get("memberIcon") != null) {
            model.setmsg_fromIcon(StringUtil.decodeText(chatRoomMap.get("memberIcon")));
        } else {
            model.setmsg_fromIcon("");
        }

        if (chatRoomMap.get("memberName") != null) {
            model.setmsg_fromName(StringUtil.decodeText(chatRoomMap.get("memberName")));
        } else {
            model.setmsg_fromName("");
        }

        // A missing size defaults to "0KB", and a missing ratio below defaults to
        // ChatConstants.SCREEN_RATIO_TEXT.
        if (chatRoomMap.get("size") != null) {
            model.setmsg_size(chatRoomMap.get("size"));
        } else {
            model.setmsg_size("0KB");
        }

        if(chatRoomMap.get("ratio") != null){
            model.setMsg_videoRatio(chatRoomMap.get("ratio"));
        } else {
            model.setMsg_videoRatio(ChatConstants.SCREEN_RATIO_TEXT);
        }

        return model;
    }

    /**
     * Every result code, known or not, ends in handleRoomDismiss, so the branches differ only in
     * which comparison matched; code must be non-null.
     */
    public void dispatchEvent(String code, HashMap<String, String> chatRoomMap) {
        if (code.equals(GroupDataCodeEnum.CreateRoomError.value())) {
            handleRoomDismiss(chatRoomMap);
        } else if (code.equals(GroupDataCodeEnum.MemberNotInRoom.value())) {
            handleRoomDismiss(chatRoomMap);
        } else if (code.equals(GroupDataCodeEnum.MemberInRoom.value())) {
            handleRoomDismiss(chatRoomMap);
        } else if (code.equals(GroupDataCodeEnum.NotRoomAdmin.value())) {
            handleRoomDismiss(chatRoomMap);
        } else if (code.equals(GroupDataCodeEnum.NotRoom.value())) {
            handleRoomDismiss(chatRoomMap);
        } else if (code.equals(GroupDataCodeEnum.DismissRoom.value())) {
            handleRoomDismiss(chatRoomMap);
        } else {
            handleRoomDismiss(chatRoomMap);
        }
    }

    /**
     * Returns without sending when the room is not stored locally. The text names the user's
     * nickname and the room topic, and the message goes out only if the room still exists.
     */
    public void sendQuitMessage(String RoomID) {

        NxinChatMessage msgpack = new NxinChatMessage();
        msgpack.setTo(ServerConfig.COMPONENT_HOST);
        msgpack.setType(NxinChatMessageTypeEnum.quit);
        msgpack.setRoomId(RoomID);
        msgpack.setFrom(getUsername());
        ChatRoomModel room = ChatRoomDal.getInstance().findByRoomId(RoomID);
        if (room == null) {
            return;
        }
        msgpack.setContent(String.format("%s退出了%s群组", LoginConfigStore.getInstance().getNickname(), room
                .getroom_topic()));

        if (ChatRoomDal.getInstance().exists(RoomID)) {
            NxinMessageSender.send(msgpack);
        }
    }

    /**
     * The kick text puts the member's name in parentheses; it is sent only when the room is stored
     * and toJID is still a local member of it.
     */
    public void sendKickMessage(String RoomID, String toJID, String name) {

        NxinChatMessage msgpack = new NxinChatMessage();
        msgpack.setTo(ServerConfig.COMPONENT_HOST);
        msgpack.setType(NxinChatMessageTypeEnum.kick);
        msgpack.setRoomId(RoomID);
        msgpack.setFrom(getUsername());
        msgpack.setToJid(toJID);
        ChatRoomModel room = ChatRoomDal.getInstance().findByRoomId(RoomID);
        if (room == null) {
            return;
        }
        msgpack.setContent("(" + name + ")" + "被踢出了" + room.getroom_topic
                () + "群组");
        if (ChatRoomMemberManager.getInstance().isMemberInRoom(toJID, RoomID)) {
            NxinMessageSender.send(msgpack);
        }
    }

    /**
     * The dismiss message carries no text and is sent only while the room is known locally.
     */
    public void sendDismissMessage(String RoomID) {

        NxinChatMessage msgpack = new NxinChatMessage();
        msgpack.setTo(ServerConfig.COMPONENT_HOST);
        msgpack.setType(NxinChatMessageTypeEnum.dismiss);
        msgpack.setRoomId(RoomID);
        msgpack.setFrom(getUsername());
        if (ChatRoomDal.getInstance().exists(RoomID)) {
            NxinMessageSender.send(msgpack);
        }
    }

    /**
     * Reads the stored username preference, or null when it is unset; used as the sender of every
     * outgoing control message.
     */
    public String getUsername() {
        return PreferenceUtil.getString("username", (String) null);
    }
}
