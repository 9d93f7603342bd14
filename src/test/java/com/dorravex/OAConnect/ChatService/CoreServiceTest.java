/*
 * Checks that CoreService brings IMChatService back. The test logs in and creates the service,
 * then sends the start-chat broadcast and runs the main looper. It then expects the first service
 * started after that point to be IMChatService.
 */
package com.dorravex.OAConnect.ChatService;

import android.app.Application;
import android.content.Intent;

import com.dorravex.OAConnect.Fixtures;
import com.dorravex.OAConnect.comm.BroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    /** IMChatService announces that it went down; CoreService, while a user is logged in, starts it again. */
    @Test
    public void restartsTheChatServiceWhenItStops() {
        Fixtures.login("13800000009");
        Robolectric.buildService(CoreService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        // Services started during login and creation are cleared, so the next started service can
        // only come from the broadcast.
        shadowOf(app).clearStartedServices();

        BroadcastManager.sendStartChatServerBroadcast();
        // The broadcast is delivered through the main looper, so it must be idled before the
        // started services are checked.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("IMChatService was not restarted", started);
        assertEquals(IMChatService.class.getName(), started.getComponent().getClassName());
    }
}
