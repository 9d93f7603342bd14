/*
 * Smack provider that flattens a nxin element into one DefaultExtensionElement keyed by name. It
 * walks parser events up to the nxin end tag, storing every attribute it meets and, for each leaf
 * child, that child's text under the child's name. NxinMessageSender.parsePacket later copies
 * these pairs into a map.
 */
package com.dorravex.OAConnect.im.message.nxin;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Parses the nxin payload into name/value pairs: attributes of nxin, the text of each child element
 * and the attributes of nested elements.
 */
public class NxinExtensionProvider extends ExtensionElementProvider<DefaultExtensionElement> {

    @Override
    public DefaultExtensionElement parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        DefaultExtensionElement element = new DefaultExtensionElement(NxinMessage.ELEMENT, NxinMessage.NAMESPACE);
        putAttributes(parser, element);
        String current = null;
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                // Attributes of every nested start tag go into the same flat map, so an attribute
                // whose name matches a field name overwrites it, or is overwritten, depending on
                // which comes later.
                putAttributes(parser, element);
                current = parser.getName();
                // Text is reset at each start tag, so only text after the innermost open tag is
                // kept.
                text.setLength(0);
            } else if (event == XmlPullParser.TEXT) {
                if (current != null) {
                    text.append(parser.getText());
                }
            } else if (event == XmlPullParser.END_TAG) {
                // A depth equal to initialDepth marks the end tag of nxin itself.
                if (parser.getDepth() == initialDepth) {
                    break;
                }
                // Only a leaf element with text is stored; for example, <content>hi</content>
                // stores content=hi. Any end tag clears current, so a parent's end tag stores
                // nothing.
                if (current != null && current.equals(parser.getName()) && text.length() > 0) {
                    element.setValue(current, text.toString());
                }
                current = null;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return element;
    }

    private static void putAttributes(XmlPullParser parser, DefaultExtensionElement element) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.setValue(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
    }
}
