/*
 * Runs the scanner end to end under Robolectric with native graphics. A QR image is drawn with
 * zxing, saved as a PNG and fed to CaptureActivity through its album button. The test then checks
 * which screen the scanner starts and with which extras. The scanner intent is taken once from the
 * Messages tab menu and reused to build each new CaptureActivity, and screen subscribers are
 * forgotten after each test.
 */
package com.dorravex.OAConnect.OCR;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.IM.GroupChatActivity;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccount_Account_Info;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.testsupport.Menus;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.dorravex.OAConnect.testsupport.Screens.click;
import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The Messages tab's "+" → 扫一扫: what the scanner opens for each kind of code (fed as a picture from the album). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Started once for the class; the login and every scan lookup below go to it.
        StandInServers.start();
    }

    @After
    public void forget() throws Exception {
        Screens.forgetSubscribers();
    }

    /** Picks a picture holding the QR code of text from the scanner's album button. */
    static void scan(CaptureActivity capture, String text) throws Exception {
        // Draws the code on white at 400 by 400, the same size zxing encodes at, so each matrix
        // cell maps to one pixel.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Only set cells are painted black; the rest keeps the white from eraseColor.
                if (matrix.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        // A temporary PNG file, so the album result can hand the scanner a file Uri.
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(capture.getWindow().getDecorView(), "相册");
        // Takes the intent the album click started and answers it at once with RESULT_OK and the
        // file Uri, which runs the scanner's result handling for the picture.
        Intent album = shadowOf(capture).getNextStartedActivityForResult().intent;
        shadowOf(capture).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A scanner opened by the menu's intent scans text, closes, and has started the expected screen. */
    static Intent opens(Intent menuScan, String text, Class<?> expected) throws Exception {
        // A fresh scanner for each code, since a successful scan finishes it.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, menuScan).setup().get();
        scan(capture, text);
        until(capture::isFinishing);
        return started(capture, expected);
    }

    @Test
    public void plusMenuScanOpensAProfileAnAccountAGroupOrAPageAndRefusesUnknownCodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandInServers.login(app, "13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        // rl1 switches to the Messages tab; its button only exists once that page is built, hence
        // the wait before clicking it.
        main.findViewById(R.id.rl1).performClick();
        until(() -> main.findViewById(R.id.bar_main_chatmsglist_btn3) != null);
        main.findViewById(R.id.bar_main_chatmsglist_btn3).performClick();
        Menus.pick(app.getString(R.string.contacts_scan));
        Intent menuScan = started(main, CaptureActivity.class);
        // Every app code below is built on CHAT_BASE_URL, while the example.com address is not,
        // which is what makes it foreign.
        String base = ServerConfig.CHAT_BASE_URL;

        // One scanner takes three codes in a row: the refused code and the foreign one leave it
        // open, and only the known user's code finishes it.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, menuScan).setup().get();
        scan(capture, base + "/scanUserInfo.action?code=99999"); // no such user: 011002 refuses
        until(() -> "无法识别的二维码".equals(ShadowToast.getTextOfLatestToast()));
        scan(capture, "http://www.example.com/x"); // not the app's: shown, with a button to open it
        until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && (app.getString(R.string.text_qrcode_error_tips) + "http://www.example.com/x")
                .equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        assertFalse(capture.isFinishing()); // still scanning
        scan(capture, base + "/scanUserInfo.action?code=10003");
        until(capture::isFinishing);
        // The user code's number comes back as the archiveId extra of the profile screen.
        assertEquals("10003", started(capture, Contacts_UserInfo_V2.class).getStringExtra("archiveId"));

        assertEquals("9001", opens(menuScan, base + "/scanPublicAccount.action?code=9001", PublicAccount_Account_Info.class).getStringExtra("accountId"));

        ChatRoomModel room = new ChatRoomModel(); // a group she is in, as the group sync stores it
        room.setroom_roomid("room42");
        room.setroom_topic("养猪交流");
        room.setroom_state("0");
        // The room is written straight into ChatRoomDal before scanning; room43 is never saved and
        // so opens only as a page.
        ChatRoomDal.getInstance().save(room);
        assertEquals("room42", opens(menuScan, base + "/qr/grp?id=room42", GroupChatActivity.class).getStringExtra("chatRoomID"));
        Intent unknownGroup = opens(menuScan, base + "/qr/grp?id=room43", WebViewActivity.class); // not hers: its page, no joining
        assertEquals(base + "/qr/grp?id=room43", unknownGroup.getStringExtra("url"));

        Intent page = opens(menuScan, base + "/page/1", WebViewActivity.class);
        assertEquals(base + "/page/1", page.getStringExtra("url"));
        assertEquals(5, page.getIntExtra("from", 0)); // back from it reopens the scanner
    }
}
