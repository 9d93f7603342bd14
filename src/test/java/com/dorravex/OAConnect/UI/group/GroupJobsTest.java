/*
 * Robolectric tests for group creation and management, with users registered and logged in
 * directly through StandInServers. user registers a random phone, sets a nickname and logs in;
 * aliceAndBob makes Bob addable, befriends him as Alice, syncs her contacts and connects chat.
 * createGroupWithBob drives the create screen and the friend picker by hand, delivering results
 * through the shadows. The tests then check the group list as Bob, the settings screens (members,
 * QR code saved to the gallery, rename) and a file upload. The chat connection is closed after
 * each test.
 */
package com.dorravex.OAConnect.UI.group;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.OCR.qrcode.QrCodeDecoder;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.IM.FileBrowseActivity;
import com.dorravex.OAConnect.UI.IM.FileUpActivity;
import com.dorravex.OAConnect.UI.IM.GroupChatActivity;
import com.dorravex.OAConnect.UI.contacts.ContactsJobsTest;
import com.dorravex.OAConnect.UI.contacts.ContactsListActivity;
import com.dorravex.OAConnect.im.ChatConnection;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.text;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups against the stand-in and Prosody: create one from a friend, the group list, members, rename, QR code (saved to the gallery), files. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * Taken once per test instance, because JUnit builds a new instance for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by user("Bob") so a test can later log in as Bob; it stays null when no Bob was
     * registered.
     */
    private String bobPhone;

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @After
    public void hangUp() {
        ChatConnection.getInstance().closeConnection();
    }

    /**
     * setClass retargets the given intent at this screen, so an intent captured from another
     * screen keeps its extras and opens exactly this class.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Registers a user with this nickname (its profile screen's 001009), logged in afterwards; returns its archiveId. */
    String user(String nick) throws Exception {
        // "137" followed by eight random digits, zero-padded by %08d: a draw of 0.0421 gives
        // 4210000, shown as 04210000, which makes 13704210000; separate calls clash only if their
        // draws collide.
        String phone = "137" + String.format("%08d", (long) (Math.random() * 1e8));
        // The nickname is set right after registering and before the login below, whose response
        // supplies the archiveId.
        StandInServers.register(app, phone, "123456");
        JsonObject name = new JsonObject();
        name.addProperty("nickName", nick);
        StandInServers.call("001009", name);
        // Keeps the phone only for the user named "Bob"; for any other name the earlier value
        // stays.
        bobPhone = nick.equals("Bob") ? phone : bobPhone;
        return StandInServers.login(app, phone, "123456").response.attrs.get("archiveId").getAsString();
    }

    /** Alice (logged in and on Prosody afterwards) and her friend Bob, synced into her contact list. */
    void aliceAndBob() throws Exception {
        // Bob is registered first, so the 002012 call right after, with isPass "0", is made for
        // Bob while Alice does not exist yet.
        String bob = user("Bob");
        JsonObject open = new JsonObject();
        open.addProperty("isPass", "0");
        StandInServers.call("002012", open);
        // Alice is registered last, which leaves her logged in for the friend request and
        // everything after it.
        user("Alice");
        JsonObject add = new JsonObject();
        add.addProperty("archiveId", bob);
        // Sends Bob's archiveId, which user returned, as Alice's add-friend request.
        StandInServers.call("006001", add);
        final ContactsListActivity contacts = start(ContactsListActivity.class, new Intent());
        // The contacts list fills on a pull-to-refresh, which ContactsJobsTest.pull performs on
        // its layout.
        ContactsJobsTest.pull((PtrFrameLayout) contacts.findViewById(R.id.pr));
        until(() -> text(contacts.findViewById(R.id.Contacts_listView_V2), "Bob") != null);
        ChatConnection.getInstance().connect();
    }

    /** Creates the group on FragmentMsg's "create group" screen with Bob picked; returns the new room's id. */
    String createGroupWithBob() throws Exception {
        // The extras a screen gets when opened for creating, with an empty room id.
        final ChatCreateGroupActivity_V3 create = start(ChatCreateGroupActivity_V3.class, new Intent().putExtra("ChatCreateGroupActivity", "ChatMessageListMoreActivity")
                .putExtra("ChatRoom_Action", "create").putExtra("chatRoomID", ""));
        // With no members picked, confirming is refused for the empty group name.
        create.findViewById(R.id.bar_btn).performClick();
        assertEquals("群名称不能为空！", ShadowToast.getTextOfLatestToast());
        GridView members = (GridView) create.findViewById(R.id.scrollViewGridView1);
        members.performItemClick(null, members.getAdapter().getCount() - 1, 0); // the "+" cell
        Intent toPicker = shadowOf(create).getNextStartedActivityForResult().intent;
        ChatInviteFriActivity_V2 picker = start(ChatInviteFriActivity_V2.class, toPicker);
        ListView friends = (ListView) picker.findViewById(R.id.chatgroup_contacts_listView);
        // The row is the parent of the TextView that shows "Bob"; its adapter position comes from
        // getPositionForView.
        View bobRow = (View) text(friends, "Bob").getParent();
        int at = friends.getPositionForView(bobRow);
        // The child index is the adapter position minus the first visible position, because list
        // children cover only the visible rows.
        friends.performItemClick(friends.getChildAt(at - friends.getFirstVisiblePosition()), at, at);
        picker.findViewById(R.id.bar_btn).performClick();
        ShadowActivity pick = shadowOf(picker);
        shadowOf(create).receiveResult(toPicker, pick.getResultCode(), pick.getResultIntent());
        // The group name defaults to the members' nicknames joined by a comma, creator first.
        assertEquals("Alice,Bob", ((TextView) create.findViewById(R.id.txtGroupName)).getText().toString());

        create.findViewById(R.id.bar_btn).performClick();
        // The create screen finishes once the server has made the room, and then it starts the
        // chat.
        until(create::isFinishing);
        Intent chat = started(create, GroupChatActivity.class);
        return chat.getStringExtra("chatRoomID");
    }

    @Test
    public void groupCreatedFromAFriendIsMadeByTheServerAndListedInTheFriendsGroups() throws Exception {
        aliceAndBob();
        String roomId = createGroupWithBob();
        assertEquals("Alice,Bob", ChatRoomDal.getInstance().findByRoomId(roomId).getroom_topic());

        // Logging in as Bob makes the group list below load his groups.
        StandInServers.login(app, bobPhone, "123456");
        final ChatRoomList groups = start(ChatRoomList.class, new Intent()); // ContactsListActivity's "my groups"
        ContactsJobsTest.pull((PtrFrameLayout) groups.findViewById(R.id.pr));
        until(() -> text(groups.findViewById(R.id.room_list), "Alice,Bob") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the saved JPEG holds real pixels
    public void groupSettingsShowTheMembersTheQrCodeAndRenameTheGroup() throws Exception {
        aliceAndBob();
        String roomId = createGroupWithBob();
        // as GroupChatActivity's "group info" menu opens it
        final ChatCreateGroupActivity_V3 settings = start(ChatCreateGroupActivity_V3.class, new Intent().putExtra("ChatCreateGroupActivity", "GroupChatActivity")
                .putExtra("ChatRoom_Action", "msg").putExtra("chatRoomID", roomId));
        // The member count reads 2 only after the room's members have loaded.
        until(() -> "全部群成员(2)".equals(((TextView) settings.findViewById(R.id.group_all_member_textview)).getText().toString()));

        settings.findViewById(R.id.group_all_member_layout).performClick();
        final ChatRoomMemberActivity members = open(settings, ChatRoomMemberActivity.class);
        until(() -> text(members.findViewById(R.id.chatroom_member_listView), "Bob") != null);
        assertNotNull(text(members.findViewById(R.id.chatroom_member_listView), "Alice"));

        settings.findViewById(R.id.group_qcode_layout).performClick();
        GroupQcodeAcitivity qr = open(settings, GroupQcodeAcitivity.class);
        assertEquals("Alice,Bob", ((TextView) qr.findViewById(R.id.s2_qcode_name)).getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.s2_qcode_image)).getDrawable()).getBitmap();
        // The QR image decodes to a link that ends in "code=" and the room id.
        assertTrue(QrCodeDecoder.decode(code).endsWith("code=" + roomId)); // the group link the scanners read (qr/grp)
        ByteArrayOutputStream gallery = new ByteArrayOutputStream(); // what MediaStore is handed for its first new image
        // Fixes the ids the shadow content resolver gives to inserts and routes writes to the
        // images URI ending in "1" into the byte stream, so the saved JPEG can be decoded back.
        shadowOf(qr.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(qr.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
        qr.findViewById(R.id.bar_btn).performClick();
        assertEquals(app.getString(R.string.s2_qcode_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(QrCodeDecoder.decode(BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size())).endsWith("code=" + roomId));

        settings.findViewById(R.id.group_name_layout).performClick();
        // The rename screen is started for a result, whose request intent is captured to build it.
        Intent toRename = shadowOf(settings).getNextStartedActivityForResult().intent;
        final ChatUpdateGroupNameActivity rename = start(ChatUpdateGroupNameActivity.class, toRename);
        EditText name = (EditText) rename.findViewById(R.id.editor_bottom_line_Text);
        // An empty name is refused with the same toast as on the create screen.
        name.setText("");
        rename.findViewById(R.id.bar_btn).performClick();
        assertEquals("群名称不能为空！", ShadowToast.getTextOfLatestToast());
        name.setText("养猪交流");
        rename.findViewById(R.id.bar_btn).performClick();
        until(rename::isFinishing);
        // The rename screen finishes with result code 10204, and the stored room topic already
        // carries the new name.
        assertEquals(10204, shadowOf(rename).getResultCode());
        assertEquals("养猪交流", ChatRoomDal.getInstance().findByRoomId(roomId).getroom_topic());
    }

    @Test
    public void fileUploadedIntoAGroupIsListedInItsFiles() throws Exception {
        // Logs in a preset user, so this test needs neither aliceAndBob nor a created group.
        StandInServers.login(app, "13800000001", "123456");
        // The uploaded file is written to external storage and passed back as the browse result.
        File report = new File(Environment.getExternalStorageDirectory(), "report.txt");
        try (FileWriter w = new FileWriter(report)) {
            w.write("quarterly numbers");
        }
        // as GroupChatActivity's "group files" menu opens it
        final GroupFileActivity files = start(GroupFileActivity.class, new Intent().putExtra("chatRoomID", "room-files"));
        final ListView rows = (ListView) files.findViewById(R.id.s2_list);
        assertEquals(0, rows.getAdapter().getCount());
        files.findViewById(R.id.bar_btn).performClick();
        Intent toBrowse = shadowOf(files).getNextStartedActivityForResult().intent;
        // The "+" button requests FileBrowseActivity, checked through the captured intent's
        // component.
        assertEquals(FileBrowseActivity.class.getName(), toBrowse.getComponent().getClassName());
        // The browse result is answered directly with code 50104 and the file's path, which makes
        // the files screen start its upload screen.
        shadowOf(files).receiveResult(toBrowse, 50104, new Intent().putExtra("filePath", report.getAbsolutePath()));

        final FileUpActivity upload = open(files, FileUpActivity.class);
        upload.findViewById(R.id.s2_file_up_send).performClick();
        until(upload::isFinishing);
        // The files list refreshes after the upload screen finishes, and then shows the file's
        // name.
        until(() -> text(rows, "report.txt") != null);
    }
}
