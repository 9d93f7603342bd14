/*
 * Holds the fields shared by every nxin payload and writes them as child elements. toXml writes
 * the common fields in a fixed order, then calls appendFields so subclasses add their own, and
 * Smack reaches it through toXML. getType supplies the body code and getPacketId the stanza id
 * that NxinMessageSender.send uses.
 */
package com.dorravex.OAConnect.im.message.nxin;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The "nxin" payload of a message stanza: one child element per field. NxinMessageSender wraps it
 * in a Smack Message whose id is getPacketId() and whose body is getType().
 */
public abstract class NxinMessage implements ExtensionElement {

    public static final String ELEMENT = "nxin";
    public static final String NAMESPACE = "www.nxin.com";

    /**
     * Each instance starts with a fresh id; setMsgId replaces it, and getPacketId and getMessageId
     * both return this single value.
     */
    protected String msgId = NxinMessageSender.createMsgId();
    protected String from;
    protected String to;
    protected NxinChatMessageTypeEnum msgType;
    protected String body;
    protected String url;
    protected String property;
    protected String lng;
    protected String lat;
    protected String size;

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getPacketId() {
        return msgId;
    }

    public String getMessageId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setMsgType(NxinChatMessageTypeEnum msgType) {
        this.msgType = msgType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * The body code of the stanza, which selects the receiver's handler.
     */
    public abstract NxinChatMessageBodyStyle getType();

    /**
     * Fields of the subclass, written after the common ones.
     */
    protected void appendFields(XmlStringBuilder xml) {
    }

    /**
     * A location with an empty body sends its coordinates as content; for example, lng 120.1 with
     * lat 30.2 gives "120.1,30.2".
     */
    protected String getContentField() {
        if (TextUtils.isEmpty(body) && msgType == NxinChatMessageTypeEnum.location && !TextUtils.isEmpty(lng)) {
            return lng + "," + lat;
        }
        return body;
    }

    /**
     * A null or empty value writes no element at all, so an absent field is missing from the XML
     * rather than written as an empty tag.
     */
    protected static void field(XmlStringBuilder xml, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            xml.element(name, value);
        }
    }

    public CharSequence toXml() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // XmlStringBuilder(this) has already opened the nxin element with its namespace; this
        // closes the start tag so child elements can follow.
        xml.rightAngleBracket();
        if (msgType != null) {
            field(xml, "type", String.valueOf(msgType.getValue()));
        }
        field(xml, "content", getContentField());
        field(xml, "url", url);
        field(xml, "property", property);
        field(xml, "lng", lng);
        field(xml, "lat", lat);
        field(xml, "size", size);
        // stamp is the time of serialization in milliseconds, so two calls to toXml can write
        // different values.
        field(xml, "stamp", String.valueOf(System.currentTimeMillis()));
        // Subclass fields are written last, just before the nxin end tag.
        appendFields(xml);
        xml.closeElement(this);
        return xml;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        return toXml();
    }
}
