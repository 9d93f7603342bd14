/*
 * Smack provider for XEP-0203 delay elements that stores the stamp, from and text as raw strings
 * and does not parse the timestamp. parse reads both attributes while still on the start tag, then
 * gathers text until the parser comes back to the element's own depth. DelayElement.toXML writes
 * the same three values back out, escaped.
 */
package com.dorravex.OAConnect.im.message.delay;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Keeps the raw stamp of an urn:xmpp:delay element, so a malformed stamp never drops the stanza;
 * TimeUtils parses the time from the stanza's XML.
 */
public class DelayExtensionProvider extends ExtensionElementProvider<DelayExtensionProvider.DelayElement> {

    public static final String ELEMENT = "delay";
    public static final String NAMESPACE = "urn:xmpp:delay";

    @Override
    public DelayElement parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        DelayElement delay = new DelayElement();
        // Both attributes are read before the parser advances, while it still sits on the delay
        // start tag; a missing attribute yields null, and toXML then leaves it out.
        delay.stamp = parser.getAttributeValue("", "stamp");
        delay.from = parser.getAttributeValue("", "from");
        StringBuilder text = new StringBuilder();
        // Every TEXT event is appended, so text inside any nested child also ends up in reason.
        // The loop stops on the delay end tag, whose depth equals initialDepth, or at end of
        // document when the input is truncated.
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if ((event == XmlPullParser.END_TAG && parser.getDepth() == initialDepth) || event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        delay.reason = text.toString();
        return delay;
    }

    public static class DelayElement implements ExtensionElement {
        String stamp;
        String from;
        String reason;

        public String getStamp() {
            return stamp;
        }

        public String getFrom() {
            return from;
        }

        public String getReason() {
            return reason;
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
            // The namespace comes first, then from, then stamp; each value is escaped, and a null
            // one is left out entirely.
            StringBuilder xml = new StringBuilder("<delay xmlns=\"" + NAMESPACE + "\"");
            if (from != null) {
                xml.append(" from=\"").append(StringUtils.escapeForXML(from)).append('"');
            }
            if (stamp != null) {
                xml.append(" stamp=\"").append(StringUtils.escapeForXML(stamp)).append('"');
            }
            // A null or empty reason gives a self-closing tag. Since parse stores "" when there is
            // no text, a reparsed empty delay is written back as self-closing.
            if (reason == null || reason.isEmpty()) {
                return xml.append("/>");
            }
            return xml.append('>').append(StringUtils.escapeForXML(reason)).append("</delay>");
        }
    }
}
