/*
 * Checks BaseChatMessage.getType, the row-kind number chosen from the message class, its
 * msg_source and its message type, and for json messages also the type and childType fields of the
 * content. Each case pairs a built message with the expected number, and the loop asserts them one
 * by one.
 */
package com.dorravex.OAConnect.Model.chat;

import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseChatMessageTest {
    private static final String FILE = "{\"type\":\"forwarding\",\"childType\":\"file\",\"data\":{\"title\":\"文件\",\"url\":\"http://f/a.pdf\"}}";
    private static final String LINK = "{\"type\":\"forwarding\",\"data\":{\"title\":\"t\",\"url\":\"http://x\"}}";
    private static final String CARD = "{\"type\":\"card\",\"data\":{\"title\":\"个人名片\",\"id\":\"a2\",\"cardType\":\"1\"}}";
    private static final String HTML = "{\"type\":\"html\",\"data\":[{\"title\":\"t\",\"url\":\"http://x\"}]}";
    private static final String PUSH = "{\"type\":\"push\",\"data\":[{\"title\":\"t\",\"url\":\"http://x\"}]}";
    private static final String NOTICE = "{\"type\":\"notice\",\"data\":[{\"title\":\"t\",\"content\":\"c\"}]}";

    /**
     * Sets the three fields getType reads and returns the same object, so cases can be written
     * inline.
     */
    private static BaseChatMessage msg(BaseChatMessage m, String source, NxinChatMessageTypeEnum type, String content) {
        m.setmsg_source(source);
        m.setmsg_msgtype(type);
        m.setmsg_content(content);
        return m;
    }

    /** The row type that BaseChatAdapter/PublicChatAdapter inflate for each kind of message (sent "0", received "1"). */
    @Test
    public void eachMessageKindGetsItsChatRow() {
        // Source "2" with text gives 20. Otherwise each sent and received pair differs by one:
        // image is 3 sent and 4 received. A forwarding content with childType file gives 17 and
        // 18, where a plain forwarding link gives 13 and 14. html, push and notice give 16, 21 and
        // 22 on PublicAccount_ChatMessage, but a push in an ordinary ChatMessage gives the
        // received link row 14. kick, invite and verified share 19, and command, an unknown json
        // type and text that isn't JSON all give 0.
        Object[][] cases = {
                {msg(new ChatMessage(), "2", text, ""), 20},
                {msg(new ChatMessage(), "0", text, "hi"), 1}, {msg(new ChatMessage(), "1", msg, "hi"), 2},
                {msg(new ChatMessage(), "0", img, ""), 3}, {msg(new ChatRoomMessage(), "1", img, ""), 4},
                {msg(new ChatMessage(), "0", audio, ""), 5}, {msg(new ChatMessage(), "1", audio, ""), 6},
                {msg(new ChatMessage(), "0", video, ""), 7}, {msg(new ChatMessage(), "1", video, ""), 8},
                {msg(new ChatMessage(), "0", location, ""), 11}, {msg(new ChatMessage(), "1", location, ""), 12},
                {msg(new ChatMessage(), "0", json, LINK), 13}, {msg(new ChatMessage(), "1", json, LINK), 14},
                {msg(new ChatMessage(), "0", json, FILE), 17}, {msg(new ChatRoomMessage(), "1", json, FILE), 18},
                {msg(new ChatMessage(), "0", json, CARD), 23}, {msg(new ChatMessage(), "1", json, CARD), 24},
                {msg(new PublicAccount_ChatMessage(), "1", json, HTML), 16},
                {msg(new PublicAccount_ChatMessage(), "1", json, PUSH), 21},
                {msg(new PublicAccount_ChatMessage(), "1", json, NOTICE), 22},
                {msg(new ChatMessage(), "1", json, PUSH), 14}, // a push forwarded into a chat
                {msg(new ChatMessage(), "1", json, "{\"type\":\"system_notice\",\"data\":[{\"title\":\"t\"}]}"), 25},
                {msg(new ChatMessage(), "1", json, "{\"type\":\"system_praises\",\"data\":[{\"title\":\"t\"}]}"), 26},
                {msg(new ChatMessage(), "1", json, "{\"type\":\"system\",\"data\":{\"title\":\"v2\"}}"), 27},
                {msg(new ChatRoomMessage(), "1", kick, "x"), 19}, {msg(new ChatRoomMessage(), "1", invite, "x"), 19},
                {msg(new ChatMessage(), "1", verified, "x"), 19},
                {msg(new ChatMessage(), "1", command, "x"), 0},
                {msg(new ChatMessage(), "1", json, "{\"type\":\"unknown\"}"), 0},
                {msg(new ChatMessage(), "1", json, "not json"), 0},
        };
        for (Object[] c : cases) {
            BaseChatMessage m = (BaseChatMessage) c[0];
            // The failure message names the class, source, type and content, so a failing case can
            // be found in the table.
            assertEquals(m.getClass().getSimpleName() + " " + m.getmsg_source() + " " + m.getmsg_msgtype() + " " + m.getmsg_content(),
                    c[1], m.getType());
        }
    }
}
