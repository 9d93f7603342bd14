/*
 * Provides two group-room helpers on one lazily created instance: passing a room's newly added
 * members to BroadcastManager, and storing a local note in the group message store that says the
 * user joined by QR code.
 */
package com.dorravex.OAConnect.Manager.bll.message;

import android.content.Context;

import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.comm.BroadcastManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

import java.util.HashMap;

public class ChatRoomNotifier {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    static ChatRoomNotifier instance;
    private Context context = GlobalApplication.globalContext;

    public static ChatRoomNotifier getInstance() {
        if (instance == null) {
            instance = new ChatRoomNotifier();
        }
        return instance;
    }

    /**
     * Like ChatRoomHandler.sendRoomInfo, but skips the broadcast unless both toJID and roomId are
     * present; exceptions are printed, not rethrown.
     */
    public void sendRoomInfoMessage(HashMap<String, String> chatRoomMap) {
        try {
            if (chatRoomMap.get("toJID") != null && chatRoomMap.get("roomId") != null) {
                String toJID = chatRoomMap.get("toJID");
                String roomID = chatRoomMap.get("roomId");
                BroadcastManager.sendAddChatRoomMemberBroadcast(context, roomID, toJID);
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * Stores a local invite entry recording that the logged-in user joined by scanning a QR code.
     * Sender and recipient are both the user's own JID, isOwn stays false, and nothing is sent
     * over the network. The message id comes from MessageFactory.createMsgId.
     */
    public void sendInviteMessage(String roomid,String topic){
        ChatRoomMessage model = new ChatRoomMessage();
        model.setmsg_msgid(MessageFactory.getInstance().createMsgId());
        model.setmsg_content("你通过扫描二维码加入群聊");
        model.setmsg_datetime(System.currentTimeMillis());
        model.setmsg_from(LoginConfigStore.getInstance().getJID());
        model.setmsg_msgtype(NxinChatMessageTypeEnum.invite);
        model.setmsg_property("");
        model.setmsg_roomid(roomid);
        model.setmsg_source("1");

        // Invite notes start at state 0 and marked unread.
        model.setmsg_state(0);

        model.setmsg_isRead("0");
        model.setmsg_to(LoginConfigStore.getInstance().getJID());

        // Uses the same mapping as ChatRoomHandler.buildChatRoomMessage: chat-message kinds get
        // the msg string, other kinds their own name.
        if (model.getmsg_msgtype().isMessage()) {
            model.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
        } else {
            model.setmsg_type(model.getmsg_msgtype().getName());
        }

        model.setmsg_url("");
        model.setmsg_topic(topic);
        model.setmsg_fromJID(LoginConfigStore.getInstance().getJID());
        model.setIsOwn(false);
        model.setmsg_to(LoginConfigStore.getInstance().getJID());
        model.setmsg_fromIcon("");
        model.setmsg_fromName("");
        // Only a local insert; store exceptions reach the caller, unlike
        // ChatRoomHandler.saveMessage, which swallows them.
        GroupChatMessageManager.getInstance().insertMessage(model);
    }
}
