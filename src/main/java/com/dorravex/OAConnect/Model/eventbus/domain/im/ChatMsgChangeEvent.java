/*
 * Carries a chat message change: an integer code from the 20–27 constants, plus optional payloads
 * for a one-to-one, public-account or chat-room message. The constructor sets only type; the
 * payload fields are public and are assigned afterwards.
 */
package com.dorravex.OAConnect.Model.eventbus.domain.im;

import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.Model.eventbus.domain.BaseMsgEvent;

public class ChatMsgChangeEvent extends BaseMsgEvent {
    public static final int type_msg_update = 20;//更新
    public static final int type_msg_new = 21;//新增
    public static final int type_msg_delete = 22;//删除
    public static final int type_msg_verify = 23;//校验
    public static final int type_msg_chat_receive = 24;//接收单聊消息
    public static final int type_msg_group_receive = 25;//接收群消息
    public static final int type_msg_public_receive = 26;//接收公众号消息
    public static final int type_msg_chatroom_receive = 27;//接收聊天室消息

    public int type;
    /**
     * -1 is the initial value while no insert position has been assigned.
     */
    public int addPosition = -1;
    public ChatMessage chatMsg;
    public PublicAccount_ChatMessage publicChatMsg;
    public String ChatMsg_RoomId;

    public ChatRoomMessage chatRoomMsg;
    public String chatRoomType;
    public String ChatRoom_CreateJID;//创建人jid

    public String ChatMsg_TOJID;//消息发往jid
    /**
     * Sets only type; every payload field starts null and addPosition starts at -1.
     */
    public ChatMsgChangeEvent(int intType){
        this.type=intType;
    }
}
