/*
 * Follows a friend's profile page, reached from a chat and from the friend list, to its dialler,
 * card, chat, shop page and map. It then checks that a stranger's profile offers none of those
 * extras. Servers start once per class and each test signs in as the seeded account 13800000001.
 * The list-pull and screen-start helpers come from ContactsJobsTest, and screens reached by clicks
 * are followed with open and started.
 */
package com.dorravex.OAConnect.UI.contacts;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.IM.ChatActivity;
import com.dorravex.OAConnect.UI.IM.ChatMoreFunctionActivity;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.testsupport.StandInServers;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.text;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A person's page (Contacts_UserInfo_V2) beyond ContactsJobsTest: call, card, chat, and the friend's shop (seeded for Demo Two). */
@RunWith(RobolectricTestRunner.class)
public class UserInfoJobsTest {
    /**
     * Demo Two's chat jid, the toJid value the chat screens are addressed by.
     */
    static final String DEMO_TWO = "u10002@im.example";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    /**
     * Reads a TextView's text by id; the cast throws ClassCastException if the id names another
     * kind of view.
     */
    static String shown(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void friendOpenedFromTheChatIsDialledShowsTheirCardAndLeadsBackToAChat() throws Exception {
        StandInServers.login(app, "13800000001", "123456");
        // The chat opens straight on Demo Two by jid; its top-right button leads to the chat
        // details, and the avatar there leads to the profile.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("toJid", DEMO_TWO)).setup().get();
        chat.findViewById(R.id.bar_right).performClick();
        ChatMoreFunctionActivity details = open(chat, ChatMoreFunctionActivity.class);
        details.findViewById(R.id.user_icon).performClick();
        final Contacts_UserInfo_V2 card = open(details, Contacts_UserInfo_V2.class);
        until(() -> card.findViewById(R.id.user_phone_icon).isShown());

        // With both permissions granted first, the tap dials straight away instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE); // allowed earlier
        card.findViewById(R.id.user_phone_icon).performClick();
        until(() -> shadowOf(card).peekNextStartedActivity() != null);
        Intent dial = shadowOf(card).getNextStartedActivity();
        // ACTION_DIAL hands the number to the dialler without placing the call, and the data is a
        // tel: URI with Demo Two's phone.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());

        card.findViewById(R.id.tv_main_card).performClick();
        ContactsCardActivity shownCard = open(card, ContactsCardActivity.class);
        assertEquals("Demo Two", shown(shownCard, R.id.card_name));
        assertEquals("13800000002", shown(shownCard, R.id.card_phone));

        // Send-message starts the chat and also finishes the card.
        card.findViewById(R.id.contacts_user_info_sendmsg).performClick();
        assertEquals(DEMO_TWO, started(card, ChatActivity.class).getStringExtra("toJid"));
        assertTrue(card.isFinishing());
    }

    /**
     * The shop row, its page and its place come from data seeded for Demo Two. Demo Three, found
     * by phone as a stranger, has no shop row, phone icon or card entry.
     */
    @Test
    public void friendsShopOpensItsPageAndItsPlaceWhileAStrangerWithoutShopOffersNoShopCallOrCard() throws Exception {
        StandInServers.login(app, "13800000001", "123456");
        ContactsListActivity list = ContactsJobsTest.start(ContactsListActivity.class, new Intent()); // FragmentMsg's contacts button
        ContactsJobsTest.pull((PtrFrameLayout) list.findViewById(R.id.pr));
        final ListView rows = (ListView) list.findViewById(R.id.Contacts_listView_V2);
        until(() -> text(rows, "Demo Two") != null);
        int at = rows.getPositionForView(text(rows, "Demo Two"));
        rows.performItemClick(text(rows, "Demo Two"), at, at);
        final Contacts_UserInfo_V2 card = open(list, Contacts_UserInfo_V2.class);
        until(() -> card.findViewById(R.id.rl_person_shop).isShown());
        assertEquals("二号农资店", shown(card, R.id.shop_name));
        assertEquals("郑州市金水区农业路1号", shown(card, R.id.person_shop_address));

        card.findViewById(R.id.rl_person_shop).performClick();
        // The page URL is the CHAT_BASE_URL system property plus a shop path ending in Demo Two's
        // id 10002. If the property is unset, the expected value begins with "null".
        assertEquals(System.getProperty("CHAT_BASE_URL") + "/shop/10002", started(card, WebViewActivity.class).getStringExtra("url"));
        card.findViewById(R.id.personshop_position_navigation).performClick();
        Intent toMap = started(card, MapNavigationLocationActivity.class);
        // The coordinates travel as strings, and the map screen built from that same intent shows
        // the shop address as its place name.
        assertEquals("34.7579", toMap.getStringExtra("lat"));
        assertEquals("113.6654", toMap.getStringExtra("lon"));
        MapNavigationLocationActivity map = Robolectric.buildActivity(MapNavigationLocationActivity.class, toMap).setup().get();
        assertEquals("郑州市金水区农业路1号", shown(map, R.id.s2_map_poiname));

        Contacts_SearchMainActivity search = ContactsJobsTest.start(Contacts_SearchMainActivity.class, new Intent().putExtra("contacts_type", ""));
        ((EditText) search.findViewById(R.id.s2_search_edit)).setText("13800000003");
        search.findViewById(R.id.s2_search_button).performClick();
        final ListView found = (ListView) search.findViewById(R.id.s2_list);
        // Waits for exactly one search result before clicking the first row.
        until(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        final Contacts_UserInfo_V2 stranger = open(search, Contacts_UserInfo_V2.class);
        until(() -> "Demo Three".equals(shown(stranger, R.id.user_name)));
        assertTrue(stranger.findViewById(R.id.contacts_user_info_addcontacts).isShown());
        assertFalse(stranger.findViewById(R.id.rl_person_shop).isShown());
        assertFalse(stranger.findViewById(R.id.user_phone_icon).isShown());
        assertFalse(stranger.findViewById(R.id.tv_main_card).isShown());
    }
}
