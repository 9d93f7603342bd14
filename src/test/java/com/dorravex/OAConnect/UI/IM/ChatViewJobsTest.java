package com.dorravex.OAConnect.UI.IM;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.business.UploadManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.CollectionDao;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Model.UploadModel;
import com.dorravex.OAConnect.OCR.qrcode.QrCodeDecoder;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.image.ImageShowBigActivity;
import com.dorravex.OAConnect.UI.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.UI.video.VideoPlayActivity;
import com.dorravex.OAConnect.im.message.sender.ImageMessageSender;
import com.dorravex.OAConnect.im.message.sender.JsonMessageSender;
import com.dorravex.OAConnect.im.message.sender.LocationMessageSender;
import com.dorravex.OAConnect.im.message.sender.VideoMessageSender;
import com.dorravex.OAConnect.testsupport.Menus;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.dorravex.OAConnect.testsupport.TwoPhones;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alice sends a file, place, picture or video over Prosody; bob taps it in his chat with her and its screen does its job. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatViewJobsTest {
    /**
     * The one application context, used for files, strings, permissions and the package manager in
     * every test.
     */
    final Application app = RuntimeEnvironment.getApplication();
    TwoPhones phones;
    ChatActivity chat; // bob's chat with alice
    /**
     * Set inside the block that receiveAndTap passes to toBob, and read by the tests afterwards to
     * look up bob's copy.
     */
    String msgId;

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @Before
    public void open() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageDirectory(AppConfig.EXTERNAL_STORAGE_DIR.toPath()); // AppConfig's dirs date from the first test
        phones = new TwoPhones();
    }

    @After
    public void close() throws Exception {
        phones.close();
    }

    /** Alice sends; once it reached bob's phone he opens his chat with her and taps the view with this id in her message. */
    void receiveAndTap(TwoPhones.Action aliceSends, int tapped) throws Exception {
        String bobJid = phones.bob.login.getJID(), aliceJid = phones.alice.login.getJID();
        phones.toBob(() -> {
            aliceSends.run();
            // The id is taken from the newest stored message from alice to bob, which is the one
            // just sent, while still inside the block.
            msgId = ChatMessageManager.getInstance().getLatestMessage(aliceJid, bobJid).getmsg_msgid();
        });
        // Bob's copy is polled for under the same id.
        until(() -> ChatMessageManager.getInstance().getMessageByMsgId(msgId) != null);
        // The chat is built only after the message is stored, with alice as "toJid", so the list
        // loads it as the newest row.
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("toJid", aliceJid)).setup().get();
        ListView rows = (ListView) chat.findViewById(R.id.chat_list);
        // This waits until rows are laid out and the last one contains the view to tap, since the
        // row may not be inflated right after setup.
        until(() -> rows.getChildCount() > 0 && rows.getChildAt(rows.getChildCount() - 1).findViewById(tapped) != null);
        rows.getChildAt(rows.getChildCount() - 1).findViewById(tapped).performClick();
    }

    UploadModel upload(File f) throws Exception {
        // Every upload in this class goes through uploadPhotoImage, the text file and the video
        // included, with an empty second argument. The returned UploadModel supplies the stored
        // path.
        return UploadManager.create(app, phones.alice.login).uploadPhotoImage(f.getPath(), "");
    }

    @Test
    public void receivedFileIsDownloadedThenOffersToOpen() throws Exception {
        // The file has known bytes, so the downloaded copy can be compared with it.
        File doc = Files.write(new File(app.getFilesDir(), "plan.txt").toPath(), "sow 40 pigs".getBytes("UTF-8")).toFile();
        receiveAndTap(() -> {
            UploadModel model = upload(doc);
            // The name is set on the model so that the forwarded JSON carries "plan.txt", which
            // the download screen must show.
            model.setFileName(doc.getName());
            String json = MsgDataJsonManager.getInstance().buildFileForwardJson(model);
            new JsonMessageSender(phones.bob.login.getJID(), null, json, app.getString(R.string.chat_chat_file), doc.getPath(), BaseChatEnumType.chat).send(0, null);
        }, R.id.cha_img_linear);
        FileLoadActivity load = Screens.open(chat, FileLoadActivity.class);
        assertEquals("plan.txt", ((TextView) load.findViewById(R.id.txtFileName)).getText().toString());
        // The open button stays hidden until the download completes, so the test polls for it to
        // show.
        assertEquals(View.GONE, load.findViewById(R.id.btnFileOpen).getVisibility());
        load.findViewById(R.id.btnFileLoad).performClick();
        until(() -> load.findViewById(R.id.btnFileOpen).getVisibility() == View.VISIBLE);
        assertEquals("文件下载完成！", ShadowToast.getTextOfLatestToast());
        // The download lands in AppConfig.FILE_DIR under the same name and must match the sent
        // bytes.
        assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(new File(AppConfig.FILE_DIR, "plan.txt").toPath()));
        load.findViewById(R.id.btnFileOpen).performClick();
        Intent view = shadowOf(load).getNextStartedActivity();
        // The open button must start ACTION_VIEW on a path ending in the file name. The intent's
        // text serves as the failure message.
        assertTrue(view.toString(), Intent.ACTION_VIEW.equals(view.getAction()) && view.getData().getPath().endsWith("/plan.txt"));
    }

    @Test
    public void receivedPlaceIsShownAndHandedToAnInstalledMapApp() throws Exception {
        // Longitude is passed before latitude: the checks below expect 113.66 as the longitude and
        // 34.76 as the latitude.
        receiveAndTap(() -> new LocationMessageSender(phones.bob.login.getJID(), null, "113.66", "34.76", "河南省郑州市金水区", BaseChatEnumType.chat).send(0, null),
                R.id.chatting_click_area);
        MapNavigationLocationActivity map = Screens.open(chat, MapNavigationLocationActivity.class);
        assertEquals("河南省郑州市金水区", ((TextView) map.findViewById(R.id.s2_map_poiname)).getText().toString());
        // Both camera coordinates are compared to within 1e-6.
        assertEquals(34.76, map.aMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(113.66, map.aMap.getCameraPosition().target.longitude, 1e-6);
        map.findViewById(R.id.s2_map_navigate).performClick(); // no map app yet: refused
        assertEquals(app.getString(R.string.s2_map_no_app), ShadowToast.getTextOfLatestToast());

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Once a package under this name is registered with the package manager, the navigate
        // button shows a choice dialog instead of the toast.
        shadowOf(app.getPackageManager()).installPackage(amap);
        map.findViewById(R.id.s2_map_navigate).performClick();
        MaterialDialog apps = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Choosing the first item starts an activity whose data URI is the route.
        apps.onItemSelected(apps, new View(map), 0, apps.getItems().get(0), false);
        String route = shadowOf(map).getNextStartedActivity().getData().toString();
        // The route must carry the same place as the map target: dlat=34.76 for latitude and
        // dlon=113.66 for longitude.
        assertTrue(route, route.startsWith("androidamap://route?") && route.contains("dlat=34.76&dlon=113.66"));
    }

    @Test
    public void receivedPlaceWithoutALatitudeOpensNoMap() throws Exception {
        // Here the latitude is the empty string, and the tap must start no activity.
        receiveAndTap(() -> new LocationMessageSender(phones.bob.login.getJID(), null, "113.66", "", "郑州", BaseChatEnumType.chat).send(0, null),
                R.id.chatting_click_area);
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    /** A picture of the QR code of text. */
    File qrPicture(String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // A white 400×400 canvas, on which only the set QR modules are painted black.
        bitmap.eraseColor(Color.WHITE);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // i walks the 400×400 grid row by row, with x = i % 400 and y = i / 400. For example, i =
        // 401 is pixel (1, 1).
        for (int i = 0; i < 400 * 400; i++) if (matrix.get(i % 400, i / 400)) bitmap.setPixel(i % 400, i / 400, Color.BLACK);
        File f = new File(app.getFilesDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the black and white modules decode back unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Opens the viewer's menu and picks an item once the menu has all items (the QR entry comes after decoding). */
    void menu(ImageShowBigActivity big, int item) throws Exception {
        big.findViewById(R.id.pageMenuView).performClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Item indexes count in the full four-item list: 1 saves, 2 collects and 3 reads the QR
        // code.
        until(() -> menu.getItems().size() == 4);
        menu.onItemSelected(menu, new View(big), item, menu.getItems().get(item), false);
    }

    @Test
    public void receivedPictureIsSavedCollectedAndItsQrCodeOpensTheProfile() throws Exception {
        // The card URL is built from the server base and alice's archive id. Decoding the QR code
        // must give back exactly this string.
        String card = ServerConfig.CHAT_BASE_URL + "/scanUserInfo.action?code=" + phones.alice.login.getArchiveId();
        File picture = qrPicture(card);
        receiveAndTap(() -> new ImageMessageSender(app, phones.bob.login.getJID(), null, null, upload(picture).getFilepath(), BaseChatEnumType.chat).send(0, null),
                R.id.chat_image); // an uploaded picture, as forwarding sends one
        ImageShowBigActivity big = Screens.open(chat, ImageShowBigActivity.class);
        String url = ChatMessageManager.getInstance().getMessageByMsgId(msgId).getmsg_url();
        // The viewer receives the message's URL as its "imageUri" extra, and with one picture the
        // page counter reads "1/1".
        assertEquals(url, big.getIntent().getStringExtra("imageUri"));
        assertEquals("1/1", ((TextView) big.findViewById(R.id.pageNumberTextView)).getText().toString());

        menu(big, 1); // 保存至手机
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已存至"));
        // The saved file is named after the URL's last segment, in IMAGE_DIR. Decoding its QR code
        // shows that the saved bytes are the sent picture.
        File saved = new File(AppConfig.IMAGE_DIR, url.substring(url.lastIndexOf('/') + 1));
        assertEquals(card, QrCodeDecoder.decode(BitmapFactory.decodeStream(new FileInputStream(saved))));

        menu(big, 2); // 收藏
        until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first entry of the first synced collection page (page 1, 10 per page) must contain
        // the picture's URL.
        assertTrue(CollectionDao.getInstance().getSyncedPage(1, 10).get(0).data.contains(url));

        menu(big, 3); // 识别图中二维码
        // peek leaves the started intent in the queue, so the next line can still read it.
        until(() -> shadowOf(big).peekNextStartedActivity() != null); // after 011002
        // The opened profile must carry alice's archive id, the same one encoded in the QR code.
        assertEquals(phones.alice.login.getArchiveId(), Screens.started(big, Contacts_UserInfo_V2.class).getStringExtra("archiveId"));
    }

    @Test
    public void receivedVideoPlaysAfterAskingOnMobileDataAndKeepsTheDownload() throws Exception {
        byte[] clip = "ftypmp42 moov".getBytes("UTF-8");
        File video = Files.write(new File(app.getFilesDir(), "clip.mp4").toPath(), clip).toFile();
        receiveAndTap(() -> {
            // The cover is a QR picture of the text "cover". Both files are uploaded before the
            // message is built from their stored paths.
            UploadModel cover = upload(qrPicture("cover")), uploaded = upload(video);
            VideoMessageSender sender = new VideoMessageSender(video.getPath(), "7", phones.bob.login.getJID(), null, BaseChatEnumType.chat);
            sender.send(2, sender.createMessage(cover.getFilepath(), uploaded.getFilepath()));
        }, R.id.chat_from_video_image);
        // The first tap asks before playing on mobile data, and confirming lets playback open.
        assertEquals(app.getString(R.string.video_msg_tips), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        Menus.confirm();
        VideoPlayActivity play = Screens.open(chat, VideoPlayActivity.class);
        // String.valueOf turns a still-null path into "null", which fails the prefix check, so the
        // poll keeps waiting until the path lies under FILE_DIR.
        until(() -> String.valueOf(ChatMessageManager.getInstance().getMessageByMsgId(msgId).getmsg_path()).startsWith(AppConfig.FILE_DIR)); // kept
        File kept = new File(ChatMessageManager.getInstance().getMessageByMsgId(msgId).getmsg_path());
        assertArrayEquals(clip, Files.readAllBytes(kept.toPath()));
        VideoView player = (VideoView) play.findViewById(R.id.s2_video_view);
        // The player must be given the kept local file's URI, built the same way with
        // Uri.fromFile.
        assertEquals(Uri.fromFile(kept).toString(), shadowOf(player).getVideoURIString());
    }
}
