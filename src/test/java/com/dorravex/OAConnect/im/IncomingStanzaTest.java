/*
 * Parses hand-written message stanzas with Smack's PacketParserUtils after registering the nxin
 * and delay extension providers. It then checks what NxinMessageSender.parsePacket, the two
 * message builders and TimeUtils.getDelayTime make of them. Every stanza comes from parse(), which
 * wraps a payload in the same chat message with body 1.
 */
package com.dorravex.OAConnect.im;

import com.dorravex.OAConnect.Manager.bll.message.ChatMessageHandler;
import com.dorravex.OAConnect.Manager.bll.message.NotifyMessageBuilder;
import com.dorravex.OAConnect.Util.TimeUtils;
import com.dorravex.OAConnect.im.message.delay.DelayExtensionProvider;
import com.dorravex.OAConnect.im.message.nxin.NxinExtensionProvider;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Stanzas as Smack's reader hands them to ChatConnection, with the providers it registers. */
@RunWith(RobolectricTestRunner.class)
public class IncomingStanzaTest {

    @Before
    public void registerProvidersAsChatConnectionDoes() {
        // Providers are held in Smack's static ProviderManager; registering before each test keeps
        // the tests independent of their run order.
        ProviderManager.addExtensionProvider("nxin", "www.nxin.com", new NxinExtensionProvider());
        ProviderManager.addExtensionProvider("delay", "urn:xmpp:delay", new DelayExtensionProvider());
    }

    private static Message parse(String payload) throws Exception {
        return (Message) PacketParserUtils.parseStanza("<message to='bob@im.example' from='alice@im.example/Chat_Android' id='m1' type='chat'>"
                + "<body>1</body>" + payload + "</message>");
    }

    @Test
    public void nxinPayloadBecomesFlatMapFromChildrenAndLegacyAttributes() throws Exception {
        // Entities in the content element must come back unescaped, with the newline kept.
        HashMap<String, String> map = NxinMessageSender.parsePacket(parse("<nxin xmlns='www.nxin.com'><type>1</type>"
                + "<content>a &lt;b&gt; &amp; c\nline 2</content><stamp>1765851119117</stamp></nxin>"));
        assertEquals("1", map.get("type"));
        assertEquals("a <b> & c\nline 2", map.get("content"));
        assertEquals("1765851119117", map.get("stamp"));
        assertTrue(NxinMessageSender.isValidChatMap(map));

        // The older form, a dbnGroup child with attributes, yields the same flat map, its type and
        // fromJID attributes becoming keys.
        map = NxinMessageSender.parsePacket(parse("<nxin xmlns='www.nxin.com'><dbnGroup type='2' fromJID='carol@im.example'/></nxin>"));
        assertEquals("2", map.get("type"));
        assertEquals("carol@im.example", map.get("fromJID"));
    }

    @Test
    public void notifiedPictureAndVoiceAndAChatVoiceStartAtStateTwo() throws Exception {
        NotifyMessageBuilder builder = new NotifyMessageBuilder();
        // Types 3 and 4 both go through NotifyMessageBuilder and must start in state 2; the type
        // is passed as the assertion message so a failure names it.
        for (String type : new String[]{"3", "4"}) {
            Message message = parse("<nxin xmlns='www.nxin.com'><type>" + type + "</type><url>http://files.example/a</url></nxin>");
            assertEquals(type, 2, builder.buildNotifyMessage(NxinMessageSender.parsePacket(message), message).getmsg_state());
        }
        Message voice = parse("<nxin xmlns='www.nxin.com'><type>4</type><url>http://files.example/a.amr</url></nxin>");
        // The chat handler gives a voice message the same starting state 2.
        assertEquals(2, ChatMessageHandler.getInstance().buildChatMessage(NxinMessageSender.parsePacket(voice), voice).getmsg_state());
    }

    @Test
    public void delayStampIsKeptForTheHandlersAndABadStampDropsNothing() throws Exception {
        String nxin = "<nxin xmlns='www.nxin.com'><type>1</type><content>hi</content></nxin>";
        Message delayed = parse(nxin + "<delay xmlns='urn:xmpp:delay' from='im.example' stamp='2025-12-16T02:31:59Z'/>");
        // The delay element must survive into toXML, because getDelayTime reads the stamp from the
        // serialized text.
        String xml = delayed.toXML().toString();
        assertTrue(xml, xml.contains("delay"));
        // The UTC stamp converts to this epoch-millisecond value.
        assertEquals(1765852319000L, TimeUtils.getDelayTime(xml));

        // An unparseable stamp still leaves the nxin content readable, and getDelayTime falls back
        // to roughly the current time, within one minute.
        Message bad = parse(nxin + "<delay xmlns='urn:xmpp:delay' stamp='yesterday'/>");
        assertEquals("hi", NxinMessageSender.parsePacket(bad).get("content"));
        assertTrue(Math.abs(TimeUtils.getDelayTime(bad.toXML().toString()) - System.currentTimeMillis()) < 60000);
    }
}
