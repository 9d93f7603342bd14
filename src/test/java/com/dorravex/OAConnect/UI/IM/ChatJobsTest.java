/*
 * Runs two phones through TwoPhones against StandInServers. Each test opens a ChatActivity on
 * phones.alice toward phones.bob and drives the tool box or a message menu inside phones.toBob. It
 * then waits until the receiving database holds the message under the id of the sender's last row
 * and checks its type, content and stored files. Picker screens are handled by taking the intent
 * the chat started for a result, building that activity and feeding its result back. Some tests
 * switch phones with phones.show to check the conversation list, chat rows, or a row's state after
 * a late receipt.
 */
package com.dorravex.OAConnect.UI.IM;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.bll.message.MessageFactory;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.image.ChooseImageActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.testsupport.Menus;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.dorravex.OAConnect.testsupport.TwoPhones;
import com.dorravex.OAConnect.view.ChatToolBoxView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alice sends from her ChatActivity what the chat tool box offers; bob's phone stores and lists it. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Built fresh for every test and closed after it.
     */
    TwoPhones phones;
    ChatActivity chat;
    Intent asked; // the chat's last start of a picker screen

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @Before
    public void open() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        phones = new TwoPhones();
        // The chat is opened toward the receiving phone's JID.
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("toJid", phones.bob.login.getJID())).setup().get();
        until(() -> ((TextView) chat.findViewById(R.id.bar_title)).getText().length() > 0); // bob's profile fetched (002009)
    }

    @After
    public void close() throws Exception {
        phones.close();
    }

    BaseChatMessage lastRow() {
        // Assumes messageList is not empty; an empty list gives index -1 and throws.
        return chat.messageList.get(chat.messageList.size() - 1);
    }

    /** What bob's database holds under the id of alice's last row, once it arrived. */
    ChatMessage atBob() throws Exception {
        until(() -> chat.messageList.size() > 0);
        String id = lastRow().getmsg_msgid();
        // The sent row and the received copy share one msg id, which is how this finds the
        // received copy.
        until(() -> ChatMessageManager.getInstance().getMessageByMsgId(id) != null);
        ChatMessage got = ChatMessageManager.getInstance().getMessageByMsgId(id);
        assertEquals("1", got.getmsg_source()); // received, not alice's own row
        return got;
    }

    @Test
    public void typedTextReachesBobAndHisConversationListCountsItUnread() throws Exception {
        phones.toBob(() -> {
            ((EditText) chat.findViewById(R.id.tool_box_edit)).setText("hello bob");
            chat.findViewById(R.id.tool_box_send).performClick();
        });
        ChatMessage got = atBob();
        assertEquals("hello bob", got.getmsg_content());
        assertEquals(NxinChatMessageTypeEnum.text, got.getmsg_msgtype());
        assertEquals(phones.alice.login.getJID(), got.getmsg_from());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        main.findViewById(R.id.rl1).performClick();
        // Waits for more than one child because row 0 is the ad and the conversation is row 1.
        until(() -> main.findViewById(R.id.lsvchatMessageListViewMainV2) != null
                && ((ListView) main.findViewById(R.id.lsvchatMessageListViewMainV2)).getChildCount() > 1);
        ListView list = (ListView) main.findViewById(R.id.lsvchatMessageListViewMainV2);
        View row = list.getChildAt(1); // under the ad
        assertEquals("hello bob", ((TextView) row.findViewById(R.id.chat_msg_list_item_content)).getText().toString());
        // Unread count 1: the one message not yet opened on the receiving phone.
        assertEquals("1", ((TextView) row.findViewById(R.id.chat_msg_list_item_unread)).getText().toString());
        phones.show(phones.alice);
        until(() -> { // bob's receipt took the sending mark off alice's row
            ListView rows = (ListView) chat.findViewById(R.id.chat_list);
            View mine = Screens.text(rows, "hello bob");
            while (mine != null && mine.getParent() != rows) mine = (View) mine.getParent();
            // The wait succeeds only once the row holding the text has its chat_notif_bar gone; a
            // row not yet drawn counts as not done.
            return mine != null && mine.findViewById(R.id.chat_notif_bar).getVisibility() == View.GONE;
        });
    }

    /** Taps an item of the tool box's "+" panel. */
    void more(String item) {
        chat.findViewById(R.id.tool_box_more).performClick();
        GridView grid = (GridView) chat.findViewById(R.id.tool_box_more_grid);
        // The adapter's item at each position is compared with item; performItemClick gets no
        // view, only the position.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (item.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // Reaching here means the panel has no such entry, and the test fails naming it.
        throw new AssertionError("no " + item);
    }

    @Test
    public void backClosesTheOpenPanelAndKeepsTheChat() {
        chat.findViewById(R.id.tool_box_more).performClick();
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, chat.findViewById(R.id.tool_box_more_grid).getVisibility());
        assertFalse(chat.isFinishing());
    }

    /** The screen the chat opened for a result, built from its intent. */
    <T extends Activity> T picker(Class<T> type) {
        // Consumes the chat's next start-for-result and remembers it, so answer(Activity) can
        // reply to that very request.
        asked = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), asked.getComponent().getClassName());
        return Robolectric.buildActivity(type, asked).setup().get();
    }

    void answer(Activity picker) {
        // Returns the picker's own result code and intent to the chat as if the picker had
        // finished.
        shadowOf(chat).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    void answer(int resultCode, Intent data) {
        // For pickers the test does not build: takes the next started request and answers it
        // straight away.
        asked = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(asked, resultCode, data);
    }

    static byte[] fetch(String url) throws Exception {
        // A plain OkHttp call outside the app; try-with-resources closes the response after its
        // body is read.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return r.body().bytes();
        }
    }

    static File png() throws Exception {
        // A 40 by 30 PNG in the app's files dir; the album test checks that the served image keeps
        // those sizes.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "field.png");
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(img, "png", f);
        return f;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's mode: BitmapFactory.decodeFile reads the file natively
    public void albumPictureIsUploadedAndBobGetsItsUrl() throws Exception {
        File photo = png();
        phones.toBob(() -> {
            more("照片");
            // The dialog only exists after the main looper has run the panel's click.
            ShadowLooper.idleMainLooper();
            MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
            menu.onItemSelected(menu, new View(chat), 1, menu.getItems().get(1), false); // from the album
            // Answers the album request with one picked path under imageList; the check after it
            // confirms that request went to ChooseImageActivity.
            answer(Activity.RESULT_OK, new Intent().putStringArrayListExtra("imageList", new ArrayList<>(Collections.singletonList(photo.getPath()))));
            assertEquals(ChooseImageActivity.class.getName(), asked.getComponent().getClassName());
        });
        ChatMessage got = atBob();
        assertEquals(NxinChatMessageTypeEnum.img, got.getmsg_msgtype());
        // Reads the image back from the URL the receiver got, proving the upload kept width 40 and
        // height 30.
        BufferedImage served = ImageIO.read(new URL(got.getmsg_url()));
        assertEquals(40, served.getWidth());
        assertEquals(30, served.getHeight());
    }

    @Test
    public void heldTalkButtonRecordsAVoiceClipBobCanFetch() throws Exception {
        // Bytes starting with the AMR header, written into the record file while the button is
        // held.
        byte[] clip = "#!AMR\n voice".getBytes("UTF-8");
        phones.toBob(() -> {
            chat.findViewById(R.id.tool_box_voice).performClick();
            View talk = chat.findViewById(R.id.tool_box_talk);
            talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
            // recordPath is read by reflection to find the file the recording goes to.
            Field path = ChatToolBoxView.class.getDeclaredField("recordPath");
            path.setAccessible(true);
            Files.write(new File((String) path.get(chat.toolBox)).toPath(), clip); // what the microphone recorded
            // 3 seconds pass between down and up, and the received copy is expected to carry
            // property "3".
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 0, 0));
        });
        ChatMessage got = atBob();
        assertEquals(NxinChatMessageTypeEnum.audio, got.getmsg_msgtype());
        assertEquals("3", got.getmsg_property());
        // The fetched bytes must equal the clip exactly.
        assertArrayEquals(clip, fetch(got.getmsg_url()));
    }

    /** The device's geocoder, which Robolectric leaves without addresses. */
    @Implements(Geocoder.class)
    public static class Gazetteer {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // One fixed address whatever the coordinates or max, so the property checked below is
            // known.
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, "河南省郑州市金水区");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = Gazetteer.class)
    public void currentPlaceIsSentAsALocation() throws Exception {
        phones.toBob(() -> {
            more("位置");
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(34.76);
            here.setLongitude(113.66);
            here.setTime(System.currentTimeMillis());
            // A GPS fix pushed through the LocationManager shadow; the message stores longitude
            // first, giving "113.66,34.76".
            shadowOf((LocationManager) chat.getSystemService(LocationManager.class)).simulateLocation(here);
        });
        ChatMessage got = atBob();
        assertEquals(NxinChatMessageTypeEnum.location, got.getmsg_msgtype());
        assertEquals("113.66,34.76", got.getmsg_content());
        assertEquals("河南省郑州市金水区", got.getmsg_property());
    }

    @Test
    public void pickedFileIsUploadedThenSentAsAFileCard() throws Exception {
        File doc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.txt");
        Files.write(doc.toPath(), "sow 40 pigs".getBytes("UTF-8"));
        phones.toBob(() -> {
            more("文件");
            answer(50104, new Intent().putExtra("filePath", doc.getPath())); // FileBrowseActivity's pick
            assertEquals(FileBrowseActivity.class.getName(), asked.getComponent().getClassName());
            // The chat then opens FileUpActivity, which uploads on send and finishes; its result
            // goes back to the chat.
            FileUpActivity up = picker(FileUpActivity.class);
            up.findViewById(R.id.s2_file_up_send).performClick();
            until(up::isFinishing);
            answer(up);
        });
        ChatMessage got = atBob();
        assertEquals(NxinChatMessageTypeEnum.json, got.getmsg_msgtype());
        MsgDataJsonItemModel file = (MsgDataJsonItemModel) MsgDataJsonManager.getInstance().parseJson(got.getmsg_content()).getDataModel();
        // The file card's content field is the file name, and its url serves the uploaded bytes.
        assertEquals("plan.txt", file.getcontent());
        assertEquals("sow 40 pigs", new String(fetch(file.geturl()), "UTF-8"));
    }

    @Test
    public void chosenContactCardIsSentAfterConfirming() throws Exception {
        phones.toBob(() -> {
            more("名片");
            PersonCardActivity cards = picker(PersonCardActivity.class);
            ((ListView) cards.findViewById(R.id.s2_list)).performItemClick(null, 0, 0);
            // The first list row is picked and its result handed back; a confirm dialog then
            // guards the send.
            answer(cards);
            Menus.confirm();
        });
        ChatMessage got = atBob();
        assertEquals(NxinChatMessageTypeEnum.json, got.getmsg_msgtype());
        MsgDataJsonItemModel card = (MsgDataJsonItemModel) MsgDataJsonManager.getInstance().parseJson(got.getmsg_content()).getDataModel();
        // The card id sent is the receiver's own archive id.
        assertEquals(phones.bob.login.getArchiveId(), card.getCardID());
    }

    @Test
    public void sentTextIsForwardedToBobFromItsMenu() throws Exception {
        ((EditText) chat.findViewById(R.id.tool_box_edit)).setText("feed price 3.2");
        chat.findViewById(R.id.tool_box_send).performClick();
        // Runs the send so the row exists before its id is read.
        ShadowLooper.idleMainLooper();
        String original = lastRow().getmsg_msgid();
        Screens.text(chat.findViewById(R.id.chat_list), "feed price 3.2").performLongClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picks the forward item by its label's position rather than by a fixed index.
        menu.onItemSelected(menu, new View(chat), menu.getItems().indexOf("转发"), "转发", false);
        toDemoTwo(Screens.open(chat, ShiftSendListActivity_V2.class));
        // The forward creates a new message with its own id; the latest message between the two
        // JIDs is the forwarded one.
        String forwarded = ChatMessageManager.getInstance().getLatestMessage(phones.alice.login.getJID(), phones.bob.login.getJID()).getmsg_msgid();
        assertNotEquals(original, forwarded);

        phones.show(phones.bob);
        until(() -> ChatMessageManager.getInstance().getMessageByMsgId(forwarded) != null);
        assertEquals("feed price 3.2", ChatMessageManager.getInstance().getMessageByMsgId(forwarded).getmsg_content());
    }

    /** Picks Demo Two (bob) in the forward screen and sends. */
    static void toDemoTwo(ShiftSendListActivity_V2 shift) throws Exception {
        ListView friends = (ListView) shift.findViewById(R.id.lsvShiftSend);
        // Climbs from the name's text view to the list's direct child to get its position; the bar
        // button then sends.
        View row = Screens.text(friends, "Demo Two");
        while (row.getParent() != friends) row = (View) row.getParent();
        friends.performItemClick(row, friends.getPositionForView(row), 0);
        shift.findViewById(R.id.bar_btn).performClick();
        until(shift::isFinishing);
    }

    @Test
    public void pageSentToBobFromItsMenuIsALinkCardThatOpensThePage() throws Exception {
        String url = ServerConfig.CHAT_BASE_URL + "/page/1";
        phones.toBob(() -> {
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", url)).setup().get();
            web.findViewById(R.id.bar_right).performClick();
            Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送给好友");
            until(() -> shadowOf(web).peekNextStartedActivity() != null); // once the page was read for its title
            toDemoTwo(Screens.open(web, ShiftSendListActivity_V2.class));
        });
        atBob();
        // The receiver's own chat with the sender, to see how the received card renders.
        ChatActivity bobs = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("toJid", phones.alice.login.getJID())).setup().get();
        View list = bobs.findViewById(R.id.chat_list);
        until(() -> Screens.text(list, "春耕备耕进展顺利") != null); // the card's title, not "消息不支持"
        Screens.click(list, "春耕备耕进展顺利");
        // Clicking the card starts a page with the same url that was sent.
        assertEquals(url, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
    }

    /** Bob's late receipt comes in for a text above the loaded page: the page's first row, a text that failed, stays marked failed. */
    @Test
    public void receiptForATextAboveThePageLeavesTheFirstRowsStateAlone() throws Exception {
        String alice = phones.alice.login.getJID(), bob = phones.bob.login.getJID();
        ConversationJobsTest.stored(alice, bob, "old note", 1000); // the eleventh newest: not on the page
        String old = ChatMessageManager.getInstance().getLatestMessage(alice, bob).getmsg_msgid();
        // A text saved at time 1001 with state 1, which is what the first row must still show at
        // the end.
        ChatMessageManager.getInstance().saveMessage(MessageFactory.getInstance().createChatMessage(MessageFactory.getInstance().createMsgId(),
                alice, bob, "failed note", NxinChatMessageTypeEnum.text, "", "", "", 1, "", 1001, "0KB"));
        // Nine more at times 1002 to 1010; with the failed note that makes ten rows, so the page's
        // first row is the failed note and the note at 1000 falls outside.
        for (int i = 0; i < 9; i++) ConversationJobsTest.stored(alice, bob, "note " + i, 1002 + i);
        ChatActivity page = ConversationJobsTest.chatWith(bob);
        assertEquals("failed note", page.messageList.get(0).getmsg_content());
        // The receipt broadcast names the old note's id, a message not among the loaded rows.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.nxin.zlw.CHAT_RECEIVED").putExtra("com.nxin.zlw.CHAT_RECEIVED", old));
        ShadowLooper.idleMainLooper();
        // The first row keeps state 1, so the receipt was not applied to whichever row sits at
        // index 0.
        assertEquals(1, page.messageList.get(0).getmsg_state());
    }
}
