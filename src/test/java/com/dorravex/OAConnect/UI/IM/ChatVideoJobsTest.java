package com.dorravex.OAConnect.UI.IM;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.OCR.video.CameraPreview;
import com.dorravex.OAConnect.OCR.video.VideoRecorder;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.dorravex.OAConnect.testsupport.TwoPhones;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alice records a short video in her chat and bob's phone gets it; an empty text box sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class ChatVideoJobsTest {
    TwoPhones phones;
    ChatActivity chat;

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @Before
    public void open() throws Exception {
        // The permissions are granted before the activity is built, so the chat and the recorder
        // it opens find camera, audio, storage and phone-state access already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        phones = new TwoPhones();
        // Bob's JID goes in as the "toJid" extra, so every message sent from this chat is
        // addressed to bob.
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("toJid", phones.bob.login.getJID())).setup().get();
        until(() -> ((TextView) chat.findViewById(R.id.bar_title)).getText().length() > 0); // bob's profile fetched (002009)
    }

    @After
    public void close() throws Exception {
        phones.close();
        Screens.forgetSubscribers(); // else this test's chat also sends the next test's recorded video (EventBus)
    }

    @Test
    public void heldRecordButtonRecordsAVideoThatIsUploadedAndReachesBob() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // the phone's back camera and its 480p recording profile
        // Camera 0 gets a 480p profile of 640×480 at 30 fps and 2,000,000 bit/s video, which gives
        // the recorder a profile to set itself up from.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(3, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        // These are the recorded clip's bytes, and the file server's copy must later match them
        // byte for byte.
        byte[] clip = "\0\0\0\u0018ftypmp42 recorded frames".getBytes("UTF-8");
        // A one-element array lets the lambda pass the message id out, because a lambda can only
        // capture effectively final locals.
        String[] id = new String[1];
        phones.toBob(() -> {
            chat.findViewById(R.id.tool_box_more).performClick();
            GridView more = (GridView) chat.findViewById(R.id.tool_box_more_grid);
            assertEquals("视频", more.getAdapter().getItem(1));
            // This clicks position 1, the entry checked on the line above, which opens the
            // recorder activity.
            more.performItemClick(null, 1, 1);
            ChatVideoRecorderActivity recorder = Screens.open(chat, ChatVideoRecorderActivity.class);
            ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) recorder.findViewById(R.id.video_surfaceview)).getFakeSurfaceHolder();
            // The preview object is the first callback registered on the fake holder.
            // Robolectric's surface is never created on its own, so the next line calls
            // surfaceCreated by hand.
            CameraPreview camera = (CameraPreview) surface.getCallbacks().iterator().next();
            camera.surfaceCreated(surface); // the preview surface appears
            View press = recorder.findViewById(R.id.video_press);
            press.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
            // Idling the main looper for 3 seconds lets the timed work of the held button run.
            // This matches the 3000 ms length registered for the file below.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // The private "recorder" field is read by reflection to get the path the recorder
            // writes to, so the test can put the clip bytes there itself.
            Field f = CameraPreview.class.getDeclaredField("recorder");
            f.setAccessible(true);
            String path = ((VideoRecorder) f.get(camera)).getVideoPath();
            Files.write(new File(path).toPath(), clip); // what MediaRecorder wrote meanwhile: a 3 s clip
            // The same 3000 ms is given to both the metadata retriever and the media player for
            // this path. 3000 ms becomes 3 s, which the row shows as "0:03" and which is sent as
            // the property "3".
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
            press.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
            // Lifting the finger ends the hold. The confirm button then hands the video back to
            // the chat, and the recorder must be finishing afterwards.
            recorder.findViewById(R.id.chat_video_true).performClick();
            assertTrue(recorder.isFinishing());
            until(() -> Screens.text(chat.findViewById(R.id.chat_list), "0:03") != null); // the video row in alice's chat
            // The new row is the last entry of messageList, so its id is the id of the message
            // just sent.
            id[0] = chat.messageList.get(chat.messageList.size() - 1).getmsg_msgid();
            // the upload (token 025008, Qiniu form, transcoding poll) ends in the send; bob's phone waits for that
            until(() -> !ChatMessageManager.getInstance().getMessageByMsgId(id[0]).getmsg_url().isEmpty());
        });
        // Outside the block, the test polls until bob's side stores a message with the same id.
        until(() -> ChatMessageManager.getInstance().getMessageByMsgId(id[0]) != null);
        ChatMessage got = ChatMessageManager.getInstance().getMessageByMsgId(id[0]);
        assertEquals("1", got.getmsg_source()); // received, not alice's own row
        assertEquals(NxinChatMessageTypeEnum.video, got.getmsg_msgtype());
        assertEquals("3", got.getmsg_property());
        // The key is the URL's last path segment: a URL ending in "/abc.mp4" gives "abc.mp4",
        // which is then fetched from the server's /files/ route.
        String key = got.getmsg_url().substring(got.getmsg_url().lastIndexOf('/') + 1);
        assertArrayEquals(clip, ChatJobsTest.fetch(System.getProperty("CHAT_BASE_URL") + "/files/" + key)); // the stand-in's Qiniu got the clip
        // The cover name comes from the key, so "abc.mp4" becomes "abc_cover.jpg". The content is
        // passed as the assertion message, so a failure shows it.
        assertTrue(got.getmsg_content(), got.getmsg_content().endsWith(key.replace(".mp4", "_cover.jpg")));
    }

    @Test
    public void emptyTextBoxHidesSendAndSendsNothing() throws Exception {
        EditText box = (EditText) chat.findViewById(R.id.tool_box_edit);
        View send = chat.findViewById(R.id.tool_box_send);
        // Typing "hi" first makes the button show, so the later GONE comes from clearing the box
        // and not from the starting state.
        box.setText("hi");
        assertTrue(send.isShown());
        box.setText("");
        assertEquals(View.GONE, send.getVisibility()); // nothing typed, no send button
        // performClick calls the listener even on a GONE view, so the click reaches the send
        // handler directly.
        send.performClick(); // and a send reaching the chat anyway is refused
        // Idling lets the posted work and the toast run before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_input_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, chat.messageList.size());
        // Nothing is stored for the alice–bob pair either, not just nothing shown in the list.
        assertNull(ChatMessageManager.getInstance().getLatestMessage(phones.alice.login.getJID(), phones.bob.login.getJID()));
    }
}
