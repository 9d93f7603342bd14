/*
 * Builds the XML for a group chat stanza, and toXML returns the same string as buildXml. Each
 * build first copies fields into the inherited attributes map, choosing keys by chat type and, for
 * chat messages, by message type. It then writes a receipt request element followed by the outer
 * element and one empty child element that carries the map entries as attributes. chatType must be
 * set before building, because its toString call throws on null, and msgType must also be set when
 * chatType is msg.
 */
package com.dorravex.OAConnect.im.message;

import android.text.TextUtils;

import com.dorravex.OAConnect.Util.StringUtil;

import java.util.Set;

/**
 * 群聊天消息结构
 */
public class GroupChatXmlMessage extends XmlStanza {

    /**
     * These are used as attribute names for the member icon and name; they are non-final statics,
     * so reassigning one changes the name for every instance.
     */
    public static String memberIconKey = "memberIcon";
    public static String memberNameKey = "memberName";

    public static String ownFlagKey = "isOwn";

    static {
        // Runs once when the class is initialized and sets the inherited childElementName that
        // buildXml writes as the inner element.
        childElementName = "dbnGroup";
    }

    private DBNChatTypeEnum chatType;
    private DBNMsgTypeEnum msgType;
    private String topic = "";
    private String content = "";
    private String url = "";
    private String fromJid = "";
    private String property = "";
    private String roomId = "";
    private String toJid = "";
    private String createJid = "";
    private String memberIcon = "";
    private String memberName = "";


    public DBNChatTypeEnum getChatType() {
        return chatType;
    }

    public DBNMsgTypeEnum getMsgType() {
        return msgType;
    }


    public String getTopic() {
        return topic;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getToJid() {
        return toJid;
    }

    public String getRoomId() {
        return roomId;
    }


    public String getProperty() {
        return property;
    }

    public String getMemberIcon() {
        return memberIcon;
    }

    public String getMemberName() {
        return memberName;
    }

    @Override
    public CharSequence toXML() {
        return buildXml();
    }


    @Override
    public String buildXml() {
        // Keys are only put here and never removed, so an entry from an earlier build stays in the
        // map until it is overwritten.
        fillAttributes();

        StringBuffer sbuff = new StringBuffer();


        // 添加回执
        sbuff.append(buildReceiptXml());

        // 添加自定义消息
        sbuff.append("<");
        sbuff.append(elementName);
        sbuff.append(" xmlns=\"");
        sbuff.append(namespace);
        sbuff.append("\"");
        sbuff.append(">");

        sbuff.append("<");
        sbuff.append(GroupChatXmlMessage.childElementName);
        // Attribute order follows the map's key-set iteration order.
        Set<String> keys = attributes.keySet();
        // 该循环是为节点 添加 属性值
        for (String key : keys) {
            sbuff.append(" ");
            sbuff.append(key);
            sbuff.append("=\"");
            // Values go in as stored; type, msgType, fromJID and roomId are not escaped in
            // fillAttributes, unlike content, url and property.
            sbuff.append(attributes.get(key) + "\"");
        }
        // The child always has an empty body, so all data rides in attributes; e.g. for msg and
        // text this gives the receipt request, then the outer element, then a dbnGroup child with
        // type="msg" msgType="text" fromJID, content and the member attributes.
        sbuff.append(">");
        sbuff.append("</");
        sbuff.append(GroupChatXmlMessage.childElementName);
        sbuff.append(">");

        sbuff.append("</");
        sbuff.append(elementName);
        sbuff.append(">");
        return sbuff.toString();
    }

    // 总是请求 回执
    private String buildReceiptXml() {
        StringBuilder sb = new StringBuilder();
        // The same fixed receipt request is written before every stanza, whatever its types.
        sb.append("<request xmlns=\"urn:xmpp:receipts\"></request>");
        return sb.toString();
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    private void fillAttributes() {
        // type, memberIcon and memberName are written for every chat type.
        attributes.put("type", getChatType().toString());
        attributes.put(memberIconKey, StringUtil.escape(getMemberIcon().toString()));
        attributes.put(memberNameKey, StringUtil.escape(getMemberName().toString()));

        // 一般聊天
        if (getChatType().equals(DBNChatTypeEnum.msg)) {
            attributes.put("msgType", getMsgType().toString());

            attributes.put("fromJID", getFromJid());
            if (getMsgType().equals(DBNMsgTypeEnum.emoji))
                attributes.put("content", StringUtil.escape(getContent()));
            if (getMsgType().equals(DBNMsgTypeEnum.text))
                attributes.put("content", StringUtil.escape(getContent()));
            if (getMsgType().equals(DBNMsgTypeEnum.audio)) {
                attributes.put("url", StringUtil.escape(getUrl()));
                attributes.put("property", StringUtil.escape(getProperty()));
            }
            if (getMsgType().equals(DBNMsgTypeEnum.img)) {
                attributes.put("url", StringUtil.escape(getUrl()));
                attributes.put("property", StringUtil.escape(getProperty()));
            }
            if (getMsgType().equals(DBNMsgTypeEnum.location)) {
                attributes.put("content", StringUtil.escape(getContent()));
                attributes.put("property", StringUtil.escape(getProperty()));
            }
            // roomId is added for chat messages only when it is non-empty.
            if (!TextUtils.isEmpty(getRoomId())) {
                attributes.put("roomId", getRoomId());
            }
            if (getMsgType().equals(DBNMsgTypeEnum.json)) {
                attributes.put("content", StringUtil.escape(getContent()));
                attributes.put("property", StringUtil.escape(getProperty()));
            }
        } else {
            // 创建群聊
            if (getChatType().equals(DBNChatTypeEnum.create)) {
                attributes.put("fromJID", getFromJid().toString());
                attributes.put("toJID", getToJid().toString());
                attributes.put("topic", getTopic().toString());
            }

            // 更新群聊
            if (getChatType().equals(DBNChatTypeEnum.update)) {
                attributes.put("roomId", getRoomId());
                attributes.put("fromJID", getFromJid().toString());
                attributes.put("topic", getTopic().toString());
            }

            // 邀请
            if (getChatType().equals(DBNChatTypeEnum.invite)) {
                attributes.put("roomId", getRoomId());
                attributes.put("fromJID", getFromJid().toString());
                attributes.put("toJID", getToJid().toString());
            }

            // 踢除
            if (getChatType().equals(DBNChatTypeEnum.kick)) {
                attributes.put("roomId", getRoomId());
                attributes.put("fromJID", getFromJid().toString());
                attributes.put("toJID", getToJid().toString());
            }

            // 退群
            if (getChatType().equals(DBNChatTypeEnum.quit)) {
                attributes.put("roomId", getRoomId());
                attributes.put("fromJID", getFromJid().toString());
                attributes.put("toJID", getToJid().toString());
            }

            // 解散
            if (getChatType().equals(DBNChatTypeEnum.dismiss)) {
                attributes.put("roomId", getRoomId());
                attributes.put("fromJID", getFromJid().toString());
                attributes.put("toJID", getToJid().toString());
            }
        }

    }
}
