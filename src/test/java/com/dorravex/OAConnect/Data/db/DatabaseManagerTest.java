/*
 * Exercises the per-user database through its managers and DAOs: chat history and conversation
 * rows, contacts, interest people, rooms and members, public accounts, the circle feed, message
 * settings, and version rows kept apart per user. Before each test the shared manager state is
 * reset and alice is logged in. After each test the open-chat JID is cleared and the database
 * closed, so every test starts on a freshly opened alice database.
 */
package com.dorravex.OAConnect.Data.db;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Fixtures;
import com.dorravex.OAConnect.Manager.bll.sync.AttentionAccountManager;
import com.dorravex.OAConnect.Manager.business.LogoutManager;
import com.dorravex.OAConnect.Manager.business.ManagerReset;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomMemberManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactInterestDao;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.chatroom.VersionDAL;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Manager.circle.CircleInfoDao;
import com.dorravex.OAConnect.Manager.circle.CircleListDao;
import com.dorravex.OAConnect.Model.ChatRoomMemberModel;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Model.ContactInterestModel;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.circle.circle_info;
import com.dorravex.OAConnect.Model.circle.circle_list_model;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private static final String ME = "alice@im.example";
    private static final String BOB = "bob@im.example";

    @Before
    public void setUp() {
        // The reset must come before the login, so that no manager keeps state from the previous
        // test's database.
        ManagerReset.clearAll();
        Fixtures.login("alice");
    }

    @After
    public void tearDown() {
        // currentChatJid is global, and left set to BOB it would make later tests count bob's
        // messages as already read.
        AppConfig.currentChatJid = "";
        DatabaseManager.getInstance().close();
    }

    /**
     * Builds a text message from bob to alice with the given id, content and timestamp.
     */
    private static ChatMessage incoming(String id, String text, long time) {
        ChatMessage m = new ChatMessage();
        m.setmsg_msgid(id);
        m.setmsg_from(BOB);
        m.setmsg_to(ME);
        m.setmsg_content(text);
        m.setmsg_datetime(time);
        m.setmsg_msgtype(NxinChatMessageTypeEnum.text);
        return m;
    }

    @Test
    public void chatHistoryAndTheUnreadBadgeFollowTheOpenConversation() {
        ChatMessageManager messages = ChatMessageManager.getInstance();
        ChatMessageListManager conversations = ChatMessageListManager.getInstance();
        // saveMessage returns a positive value when the row is stored.
        assertTrue(messages.saveMessage(incoming("m1", "hi", 1000)) > 0);
        assertTrue(messages.saveMessage(incoming("m2", "there", 2000)) > 0);

        List<ChatMessage> history = messages.getMessagesDesc(BOB, ME, 0, 20);
        // Despite the method's name, the history is expected oldest first: m1 at 1000, then m2 at
        // 2000.
        assertEquals(Arrays.asList("m1", "m2"), Arrays.asList(history.get(0).getmsg_msgid(), history.get(1).getmsg_msgid()));
        // A received message is stored with source "1", and the reply checked at the end has "0".
        assertEquals("1", history.get(1).getmsg_source());
        assertEquals(2, conversations.getUnreadCount()); // the Messages tab badge

        // The unread count is zeroed first, so the 0 below proves that m3 added nothing while
        // bob's chat was open.
        conversations.clearNotification(BOB, ME);
        AppConfig.currentChatJid = BOB; // the chat with bob is open: new messages are read at once
        messages.saveMessage(incoming("m3", "again", 3000));
        assertEquals(0, conversations.getUnreadCount());
        ChatMessage reply = incoming("m4", "ok", 4000);
        reply.setmsg_from(ME);
        reply.setmsg_to(BOB);
        messages.saveMessage(reply); // my reply updates the same conversation row
        // Messages in both directions between alice and bob share one conversation row, which
        // shows the newest content.
        assertEquals(1, conversations.getChatMessageLists().size());
        assertEquals("ok", conversations.getChatMessageLists().get(0).getmsgList_content());
        // Here alice comes first and bob second, the reverse of the order used for the history
        // query.
        assertEquals("0", messages.getLatestMessage(ME, BOB).getmsg_source());
    }

    @Test
    public void syncedContactsAreListedAndUpdatedByArchiveId() {
        ContactsManager contacts = ContactsManager.getInstance();
        Contacts_Model bob = contact("a2", BOB, "Bob", "", "bob");
        // The two contacts differ in that bob has no remark and cat has the remark "Kitty".
        assertTrue(contacts.saveContacts(Arrays.asList(bob, contact("a3", "cat@im.example", "Cat", "Kitty", "cat"))));

        List<Contacts_Model> friends = contacts.findAllJoined();
        assertEquals(2, friends.size());
        // With an empty remark the nickname is shown, and with a remark set, as for cat, the
        // remark is shown.
        assertEquals("Bob", friends.get(0).getContacts_showName());
        assertEquals("Kitty", friends.get(1).getContacts_showName());

        bob.setNickName("Bobby");
        // Saving a contact with an existing archive id updates that row, so the count stays at 2
        // and the new nickname is read back by JID.
        contacts.saveContact(bob);
        assertEquals(2, contacts.countAll());
        assertEquals("Bobby", contacts.findByJid(BOB).getNickName());
    }

    private static Contacts_Model contact(String archiveId, String jid, String nick, String remark, String pinyin) {
        Contacts_Model c = new Contacts_Model();
        c.setArchiveId(archiveId);
        c.setJid(jid);
        c.setNickName(nick);
        c.setRemarkName(remark);
        c.setFullSpell(pinyin);
        // Every contact built here has user type "1".
        c.setUserType("1");
        return c;
    }

    @Test
    public void aPersonPushedAgainForTheInterestDialogIsUpdatedNotDropped() {
        ContactInterestModel person = new ContactInterestModel();
        person.setUserId("10002");
        person.setUserName("Bob");
        ContactInterestDao.getInstance().insertList(Arrays.asList(person));
        person.setUserName("Bob Farmer");
        // Inserting the same userId a second time replaces the stored name and adds no second row.
        ContactInterestDao.getInstance().insertList(Arrays.asList(person));
        List<ContactInterestModel> stored = ContactInterestDao.getInstance().getAll();
        assertEquals(1, stored.size());
        assertEquals("Bob Farmer", stored.get(0).getUserName());
    }

    @Test
    public void roomsAndTheirMembersRoundTrip() {
        ChatRoomModel room = new ChatRoomModel();
        room.setroom_roomid("r1");
        room.setroom_topic("Team");
        room.setroom_state("0");
        assertTrue(ChatRoomDal.getInstance().saveAll(Arrays.asList(room)));
        ChatRoomMemberManager members = ChatRoomMemberManager.getInstance();
        // Member lists are saved per room id, and the room itself is saved first.
        members.saveMembers(Arrays.asList(member("r1", BOB, "Bob"), member("r1", ME, "Alice")), "r1");

        assertEquals("Team", ChatRoomDal.getInstance().findByRoomId("r1").getroom_topic());
        assertEquals(2, members.getRoomMembers("r1").size());
        members.saveMembers(Arrays.asList(member("r1", BOB, "Bob")), "r1"); // a new member list replaces the old one
        assertEquals(Arrays.asList(BOB), Arrays.asList(members.getRoomMembers("r1").get(0).getmember_JID()));
        // countRoomMembers must agree with the replaced list, so the old member is no longer
        // counted.
        assertEquals(1, members.countRoomMembers("r1"));
    }

    private static ChatRoomMemberModel member(String room, String jid, String name) {
        ChatRoomMemberModel m = new ChatRoomMemberModel();
        m.setmember_roomid(room);
        m.setmember_JID(jid);
        m.setmember_name(name);
        m.setmember_nickName(name);
        return m;
    }

    @Test
    public void followedPublicAccountsAreListedUntilUnfollowed() {
        // One followed account with state 1 and an empty menu list, in the shape
        // AttentionAccountManager parses.
        JsonArray accounts = new JsonParser().parse("[{\"publicAccount\":{\"accountId\":\"pa1\",\"name\":\"Weather\","
                + "\"jid\":\"pa1@im.example\",\"state\":1},\"menulist\":[]}]").getAsJsonArray();
        assertTrue(AttentionAccountManager.getInstance().addAttentionAccounts(accounts));
        assertEquals("Weather", PublicAccountDAL.getInstance().listEnabledByState("1").get(0).getaccount_name());
        PublicAccountModel read = PublicAccountDAL.getInstance().findByAccountId("pa1");
        read.setaccount_intro(null); // as a row saved without one reads back
        PublicAccountDAL.getInstance().batchUpdateOrder(Arrays.asList(read)); // the reorder after a login's sync
        // A null intro must stay null after the batch update.
        assertNull(PublicAccountDAL.getInstance().findByAccountId("pa1").getaccount_intro());

        // Deleting with the same array removes the account row, so the lookup by id then returns
        // null.
        assertTrue(AttentionAccountManager.getInstance().deleteAttentionAccounts(accounts));
        assertNull(PublicAccountDAL.getInstance().findByAccountId("pa1"));
    }

    @Test
    public void circleFeedAndJoinedCirclesAreStored() {
        // Both posts belong to the feed source "-1", and n1 carries 2 praises.
        assertTrue(CircleListDao.getInstance().saveAll(Arrays.asList(post("n1", "1000", 2), post("n2", "2000", 0)), "-1"));
        CircleListDao.getInstance().saveAll(Arrays.asList(post("n1", "1000", 3)), "-1"); // a refresh replaces the post
        List<circle_list_model> feed = CircleListDao.getInstance().getListBySource("-1");
        assertEquals(2, feed.size());
        // The newer post n2, dated 2000, comes first, and n1 follows with the praise total of 3
        // from the refresh.
        assertEquals("n2", feed.get(0).getNote_Id());
        assertEquals(3, feed.get(1).getPraiseTotal());

        circle_info circle = new circle_info();
        circle.setCircleid("7");
        circle.setCirclename("Pigs");
        CircleInfoDao.getInstance().insert(circle); // what joining a circle does
        assertEquals("Pigs", CircleInfoDao.getInstance().getByCircleId("7").getCirclename());
        assertEquals(1, CircleInfoDao.getInstance().getAll().size());
    }

    private static circle_list_model post(String noteId, String date, int praises) {
        circle_list_model p = new circle_list_model();
        p.setNote_Id(noteId);
        p.setCircle_Id("7");
        p.setDate(date);
        // An empty JSON object as content is enough for the DAO to store the post.
        p.setContent("{}");
        p.setPraiseTotal(praises);
        return p;
    }

    @Test
    public void messageSettingsHaveDefaultsAndOneRowEach() {
        System_ConfigManager config = System_ConfigManager.getInstance();
        // Writing the defaults fills in the settings: index 1 is on and index 3 is off.
        config.setDefalutSystem();
        assertTrue(System_ConfigManager.getSystemMsgConfig(1));
        assertFalse(System_ConfigManager.getSystemMsgConfig(3));

        System_Config_Model sound = config.getModel("me_new_message_sound_slidButton");
        sound.setSystem_Value("false");
        config.save_System_Config(sound);
        // A second call to write the defaults neither overwrites the stored "false" nor adds rows,
        // so five settings remain.
        config.setDefalutSystem();
        assertFalse(System_ConfigManager.getSystemMsgConfig(1));
        assertEquals(5, config.getListAll().size());
    }

    /** A login stores the new JID as LoginBusiness does, without closing the database. */
    private static void switchTo(String jid) {
        // The database is not closed here, yet the version reads below expect the next access to
        // use the new JID's database.
        LoginConfig config = LoginConfigStore.loadLoginConfig();
        config.setJID(jid);
        LoginConfigStore.saveLoginConfig(config);
    }

    @Test
    public void versionsAreKeptPerUserDatabase() {
        VersionDAL.getInstance().saveVersion("userVersion", 5);
        // The flag is set to "1" between two saves, to show that saving a new number keeps it.
        VersionDAL.getInstance().updateIsNewByName("userVersion", "1");
        VersionDAL.getInstance().saveVersion("userVersion", 6);
        assertEquals("6", VersionDAL.getInstance().getVersionNumber("userVersion"));
        assertEquals("1", VersionDAL.getInstance().getByName("userVersion").version_isNew); // a new number keeps the flag
        // The database name is built from the logged-in user name.
        assertEquals("alice_db", CommonUtils.getDbName());

        switchTo("bob@im.example");
        // Bob's database has no version row, so the lookup returns "-1".
        assertEquals("-1", VersionDAL.getInstance().getVersionNumber("userVersion"));
        VersionDAL.getInstance().saveVersion("userVersion", 9);
        switchTo(ME);
        assertEquals("6", VersionDAL.getInstance().getVersionNumber("userVersion"));
        // Switching back to alice leaves bob's database file on disk.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("bob_db").exists());

        // Logging out moves access to the shared public database, where the version row is
        // missing.
        LogoutManager.getInstance().logout(RuntimeEnvironment.getApplication());
        assertEquals("znt_public_db", CommonUtils.getDbName());
        assertEquals("-1", VersionDAL.getInstance().getVersionNumber("userVersion"));
    }
}
