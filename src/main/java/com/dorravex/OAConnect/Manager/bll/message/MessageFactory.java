package com.dorravex.OAConnect.Manager.bll.message;

import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessage2;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessage2;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;

/**
 * Builds outgoing network payloads and the matching local records. A single instance is created on
 * first use.
 */
public class MessageFactory {
    private static MessageFactory instance;

    public static MessageFactory getInstance() {


        if (instance == null) {
            instance = new MessageFactory();
        }

        return instance;
    }

    /**
     * 使用NxinMessageSender发送单聊消息
     *
     * @param msg
     * @throws Exception
     */
    public void sendSingleMessage(NxinMessage2 msg) throws Exception {

        // Send errors propagate to the caller unchanged.
        NxinMessageSender.send(msg);
    }

    /**
     * 使用NxinMessageSender发送群聊消息
     *
     * @param msg
     * @throws Exception
     */
    public void sendGroupMessage(NxinChatMessage msg) throws Exception {
        // Send errors propagate to the caller unchanged.
        NxinMessageSender.send(msg);
    }

    public String createMsgId() {
        return NxinMessageSender.createMsgId();
    }

    /**
     * 生成单聊消息
     *
     * @param msgId        消息ID
     * @param from         发信人Jid
     * @param to           收信人Jid
     * @param Body         消息内容
     * @param msgType      消息类型
     * @param Url          Url
     * @param property     property属性
     * @param longitude    lng经度
     * @param latitude     lng纬度
     * @param size         大小
     * @return chatMessage
     */
    public NxinMessage2 createSingleMessage(String msgId, String from, String to, NxinChatMessageTypeEnum msgType, String Body, String Url, String property,
                                            String longitude, String latitude, String size) {

        NxinMessage2 msg = new NxinMessage2();
        msg.setMsgId(msgId);
        msg.setFrom(from);
        msg.setTo(to);
        msg.setMsgType(msgType);
        msg.setBody(Body);
        msg.setUrl(Url);
        msg.setProperty(property);
        msg.setLng(longitude);
        msg.setLat(latitude);
        msg.setSize(size);


        // Login config is loaded on every call, so each message carries the current login JSON.
        LoginConfig loginconfig = LoginConfigStore.loadLoginConfig();
        // Looks up the recipient by bare JID, so a resource part on `to` does not affect the
        // match.
        Contacts_Model contactsModel = ContactsCache.getInstance().getByJid(StringUtil.toBareJid(to));

        // An unknown contact or one without a nickname is flagged not joined and gets the login
        // JSON. The next block does the same for known contacts marked "0". In every other case
        // isJoined and loginJson are left unset.
        if (contactsModel == null || contactsModel.getNickName() == null) {

            msg.setIsJoined("0");
            msg.setLoginJson(loginconfig.getJsonData());
        }

        // getIsJoined() is called without a null check, so a cached contact needs a non-null value
        // here.
        if (contactsModel != null && contactsModel.getIsJoined().equals("0")) {

            msg.setIsJoined("0");
            msg.setLoginJson(loginconfig.getJsonData());
        }

        return msg;
    }

    /**
     * 生成单聊消息
     *
     * @param msgId          消息ID
     * @param from           发信人Jid
     * @param to             收信人Jid
     * @param Body           消息内容
     * @param msgType        消息类型
     * @param url            Url
     * @param property       property属性
     * @param chatMessageState 消息状态
     * @param source         消息来源
     * @param datetime       发送时间
     * @param size           大小
     * @return chatMessage
     */
    public ChatMessage createChatMessage(String msgId, String from, String to, String Body, NxinChatMessageTypeEnum msgType, String url, String property, String filePath,
                                         int chatMessageState, String source, long datetime, String size) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setmsg_msgid(msgId);
        chatMessage.setmsg_from(from);
        chatMessage.setmsg_to(to);
        chatMessage.setmsg_content(Body);
        chatMessage.setmsg_msgtype(msgType);
        chatMessage.setmsg_url(url);
        chatMessage.setmsg_property(property);
        chatMessage.setmsg_state(chatMessageState);
        chatMessage.setmsg_source(source);
        chatMessage.setmsg_path(filePath);
        chatMessage.setmsg_size(size);
        chatMessage.setmsg_datetime(datetime);
        // msgType is read back and called on, so it must not be null. Types where isMessage() is
        // true are stored under the generic msg name, and all others under their own name.
        if (chatMessage.getmsg_msgtype().isMessage()) {
            chatMessage.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
        } else {
            chatMessage.setmsg_type(chatMessage.getmsg_msgtype().getName());
        }
        return chatMessage;
    }

    /**
     * 生成群聊消息
     *
     * @param msgId        消息ID
     * @param from         发信人Jid
     * @param to           收信人Jid
     * @param Body         消息内容
     * @param msgType      消息类型
     * @param Url          Url
     * @param property     property属性
     * @param longitude    lng经度
     * @param latitude     lng纬度
     * @param size         大小
     * @return chatMessage
     */
    public NxinChatMessage createGroupMessage(String msgId, String from, String to, String roomJid, NxinChatMessageTypeEnum msgType, String Body, String Url, String property,
                                              String longitude, String latitude, String size) {

        NxinChatMessage msg = new NxinChatMessage();
        msg.setMsgId(msgId);
        msg.setFrom(from);
        msg.setTo(to);
        msg.setRoomId(roomJid);
        // nxGroup marks the payload as group chat. The sender is set to `from` as well.
        msg.setBodyStyle(NxinChatMessageBodyStyle.nxGroup);
        msg.setMsgType(msgType);
        msg.setBody(Body);
        msg.setUrl(Url);
        msg.setProperty(property);
        msg.setSender(from);
        msg.setLng(longitude);
        msg.setLat(latitude);
        msg.setSize(size);
        // Head icon and nickname come from the logged-in user, not from `from`. Login config must
        // therefore be present with user info.
        msg.setHeadIcon(LoginConfigStore.loadLoginConfig().getLoginUserInfo().getheadIcon());
        msg.setNickname(LoginConfigStore.loadLoginConfig().getNickname());

        return msg;
    }

    /**
     * 生成群聊天消息
     *
     * @param msgId          消息ID
     * @param from           发信人Jid
     * @param to             收信人Jid
     * @param roomId         群Id
     * @param Body           消息内容
     * @param msgType        消息类型
     * @param url            Url
     * @param property       property属性
     * @param filePath       地址
     * @param chatMessageState 消息状态
     * @param source         消息来源
     * @param dataTime       发送时间
     * @param size           大小
     * @return chatMessage
     */
    public ChatRoomMessage createChatRoomMessage(String msgId, String from, String to, String roomId, String Body, NxinChatMessageTypeEnum msgType, String url, String property,
                                                 String filePath, int chatMessageState, String source, long dataTime, String size) {
        ChatRoomMessage chatMessage = new ChatRoomMessage();
        chatMessage.setmsg_msgid(msgId);
        chatMessage.setmsg_from(from);
        chatMessage.setmsg_to(to);
        chatMessage.setmsg_roomid(roomId);
        chatMessage.setmsg_content(Body);
        chatMessage.setmsg_msgtype(msgType);
        // Same classification as for single-chat records, so the stored type name matches across
        // both tables.
        if (chatMessage.getmsg_msgtype().isMessage()) {
            chatMessage.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
        } else {
            chatMessage.setmsg_type(chatMessage.getmsg_msgtype().getName());
        }
        chatMessage.setmsg_url(url);
        chatMessage.setmsg_property(property);
        chatMessage.setmsg_state(chatMessageState);
        chatMessage.setmsg_source(source);
        chatMessage.setmsg_path(filePath);
        chatMessage.setmsg_datetime(dataTime);
        chatMessage.setmsg_size(size);
        return chatMessage;
    }

    /**
     * 生成公众号消息
     *
     * @param msgId            消息ID
     * @param from             发信人Jid
     * @param to               收信人Jid
     * @param publicId         要发送的公众号Id
     * @param Body             消息内容
     * @param Url              Url
     * @param property         property属性
     * @param Type             消息类型
     * @param longitude        lng经度
     * @param latitude         lng纬度
     * @param size             大小
     * @return chatMessage
     */
    public NxinChatMessage2 createPublicMessage(String msgId, String from, String to, String publicId, String Body, String Url, String property,
                                                NxinChatMessageTypeEnum Type, String longitude, String latitude, String size) {

        // Network payload only, with no state or timestamp. Compare the record-building overload
        // below.
        NxinChatMessage2 msg = new NxinChatMessage2();
        msg.setMsgId(msgId);
        msg.setFrom(from);
        msg.setTo(to);
        msg.setPublicId(publicId);
        msg.setBody(Body);
        msg.setUrl(Url);
        msg.setProperty(property);
        msg.setMsgType(Type);
        msg.setLng(longitude);
        msg.setLat(latitude);
        msg.setSize(size);
        return msg;
    }

    /**
     * 生成公众号消息
     *
     * @param msgId          消息ID
     * @param from           发信人Jid
     * @param to             收信人Jid
     * @param publicId       公众号Id
     * @param Body           消息内容
     * @param msgType        消息类型
     * @param property       property属性
     * @param filePath       地址
     * @param chatMessageState 消息状态
     * @param source         消息来源
     * @param datetime       发送时间
     * @param size           大小
     * @return chatMessage
     */
    public PublicAccount_ChatMessage createPublicMessage(String msgId, String from, String to, String publicId, String Body, NxinChatMessageTypeEnum msgType, String property, String filePath, int chatMessageState, String source, long datetime,
                                                         String size) {
        // This overload takes no url parameter, and msg_url is filled from filePath.
        PublicAccount_ChatMessage chatMessage = new PublicAccount_ChatMessage();
        chatMessage.setmsg_msgid(msgId);
        chatMessage.setmsg_from(from);
        chatMessage.setmsg_to(to);
        chatMessage.setmsg_publicid(publicId);
        chatMessage.setmsg_content(Body);
        chatMessage.setmsg_msgtype(msgType);
        chatMessage.setmsg_url(filePath);
        chatMessage.setmsg_property(property);
        chatMessage.setmsg_state(chatMessageState);
        chatMessage.setmsg_source(source);
        chatMessage.setmsg_path(filePath);
        chatMessage.setmsg_datetime(datetime);
        chatMessage.setmsg_size(size);
        // Same classification rule as the other record builders.
        if (chatMessage.getmsg_msgtype().isMessage()) {
            chatMessage.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
        } else {
            chatMessage.setmsg_type(chatMessage.getmsg_msgtype().getName());
        }
        return chatMessage;
    }
}
