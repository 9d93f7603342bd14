/*
 * Runs a real text exchange between two accounts inside one Robolectric process. Each account logs
 * in through StandInServers.login, which stores its login as the current one. The receiver's
 * connection comes from getInstance and the sender's from the private constructor, and current()
 * swaps the static instance so the send goes over the sender's connection while incoming handling
 * runs as the receiver. The test then polls for the stored message, a posted notification and the
 * sender's receipt, and closes both connections whatever happens.
 */
package com.dorravex.OAConnect.im;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.bll.message.MessageFactory;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessage2;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;
import com.dorravex.OAConnect.testsupport.StandInServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Two accounts logged in through ChatConnection (Prosody plus the stand-in's component) exchange a text message. */
@RunWith(RobolectricTestRunner.class)
public class ChatExchangeTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    /** The process holds one ChatConnection; this makes c the one NxinMessageSender and the handlers send through. */
    private static void current(ChatConnection c) throws Exception {
        // Reflection writes ChatConnection's private static instance field, the one getInstance
        // hands out to the app code.
        Field f = ChatConnection.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, c);
    }

    @Test
    public void textMessageLandsInTheReceiversDatabaseAndItsReceiptReachesTheSender() throws Exception {
        // ServerConfig reads the XMPP port from system properties when it loads; had it loaded
        // before start() set them, the app would dial a different port, and the message says so.
        assertEquals("ServerConfig was loaded before the servers started", System.getProperty("XMPP_PORT"), String.valueOf(ServerConfig.XMPP_PORT));
        Application app = RuntimeEnvironment.getApplication();
        StandInServers.login(app, "13800000002", "123456");
        LoginConfig bobLogin = LoginConfigStore.loadLoginConfig();
        ChatConnection bob = ChatConnection.getInstance();
        // The receiver connects while its own login is the stored one; the sender's login replaces
        // it only afterwards.
        bob.connect();
        StandInServers.login(app, "13800000001", "123456");
        String alice = LoginConfigStore.loadLoginConfig().getJID();
        // A second connection is built through the private no-argument constructor, because
        // getInstance would return the receiver's.
        Constructor<ChatConnection> second = ChatConnection.class.getDeclaredConstructor();
        second.setAccessible(true);
        ChatConnection aliceConnection = second.newInstance();
        aliceConnection.connect();
        String id = MessageFactory.getInstance().createMsgId();
        NxinMessage2 msg = MessageFactory.getInstance().createSingleMessage(id, alice, bobLogin.getJID(),
                NxinChatMessageTypeEnum.text, "hello bob\n<3 & more", "", "", "", "", "0KB");
        LoginConfigStore.saveLoginConfig(bobLogin); // bob's login and database are current from here on
        try {
            current(aliceConnection);
            assertTrue(NxinMessageSender.send(msg));
            current(bob);
            ShadowNotificationManager bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            ChatMessage got = null;
            // Polls at most 100 times every 100 ms, about ten seconds, until the message is
            // stored, a notification is posted and receivedMap holds the id; the separate asserts
            // below then name whichever part is missing.
            for (int i = 0; i < 100 && (got == null || bar.size() == 0 || !GlobalApplication.receivedMap.containsKey(id)); i++) {
                Thread.sleep(100);
                got = ChatMessageManager.getInstance().getMessageByMsgId(id);
            }
            assertNotNull("bob's database has no message " + id, got);
            assertEquals("hello bob\n<3 & more", got.getmsg_content());
            assertEquals(alice, got.getmsg_from());
            assertEquals("1", got.getmsg_source());
            assertTrue("no receipt reached the sender", GlobalApplication.receivedMap.containsKey(id));
            assertEquals(1, bar.size());
            // The notification text is checked only as a suffix: a colon followed by the message
            // text.
            assertTrue(String.valueOf(bar.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith(":hello bob\n<3 & more"));
        } finally {
            aliceConnection.closeConnection();
            bob.closeConnection();
        }
    }
}
