/*
 * Abstract base for Smack extension payloads that subclasses render by hand: buildXml returns the
 * whole XML string, and toXML hands that string to Smack unchanged. Element name and namespace
 * come from fields that subclasses can reassign, and attributes are kept in insertion order.
 */
package com.dorravex.OAConnect.im.message;

import org.jivesoftware.smack.packet.ExtensionElement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of payloads written as one nxin element with a child element carrying attributes.
 */
public abstract class XmlStanza implements ExtensionElement {

    protected static String childElementName;
    protected String elementName = "nxin";
    protected String namespace = "www.nxin.com";
    protected Map<String, String> attributes = new LinkedHashMap<String, String>();
    protected String fromJid = "";

    public String getFromJid() {
        return fromJid;
    }

    public abstract String buildXml();

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public CharSequence toXML() {
        // Structure and escaping are left to the subclass; nothing here checks the returned
        // string.
        return buildXml();
    }
}
