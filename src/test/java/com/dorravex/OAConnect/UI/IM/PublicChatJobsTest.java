package com.dorravex.OAConnect.UI.IM;

import android.app.Application;
import android.content.Intent;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccount_Account_Info;
import com.dorravex.OAConnect.im.ChatConnection;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dorravex.OAConnect.testsupport.Screens.until;

/** A public account's chat: its menu sends a command that the stand-in's component answers. */
@RunWith(RobolectricTestRunner.class)
public class PublicChatJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void menuCommandIsAnsweredInTheAccountsChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers.register(app, "137" + String.format("%08d", (long) (Math.random() * 1e8)), "123456");
        ChatConnection.getInstance().connect();
        try {
            PublicAccount_Account_Info page = Robolectric.buildActivity(PublicAccount_Account_Info.class,
                    new Intent(app, PublicAccount_Account_Info.class).putExtra("accountId", "9001")).setup().get();
            until(() -> page.findViewById(R.id.me_about_oaconnect_feedback_button1).isShown());
            page.findViewById(R.id.me_about_oaconnect_feedback_button1).performClick(); // follow
            until(page::isFinishing);
            PublicChatActivity chat = Screens.open(page, PublicChatActivity.class);
            until(() -> Screens.text(chat.findViewById(R.id.publicMenu), "今日行情") != null); // the menus came with the follow
            Screens.click(chat.findViewById(R.id.publicMenu), "今日行情");
            until(() -> Screens.text(chat.findViewById(R.id.chat_list), "今日生猪均价 15.2 元/公斤，玉米 2.6 元/公斤。") != null);
        } finally {
            ChatConnection.getInstance().closeConnection();
        }
    }
}
