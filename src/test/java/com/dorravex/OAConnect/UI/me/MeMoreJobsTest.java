/*
 * More Robolectric tests of the Me tab log in and open it through MeJobsTest.meTab, then cover the
 * cover image, the QR card, completing the profile before a shake, privacy switches, clearing
 * chats and the message bell. photo writes a blank 300×160 JPEG and returns its file Uri, which
 * the tests hand to screens as a picked or cropped picture. myProfileOnTheServer makes a 002009
 * call and returns its userInfo object, so a test can compare a screen's result with what the
 * server stored. toggle opens the general settings from Me_All_Setting and finds one SlideSwitch
 * by the tag equal to its label resource.
 */
package com.dorravex.OAConnect.UI.me;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.ChatService.receive.BaseChatHandler;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Fixtures;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.bll.message.MessageFactory;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.OCR.qrcode.QrCodeDecoder;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.ShakeActivity;
import com.dorravex.OAConnect.UI.fragment.image.CoverImageDetailsFragment;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.dorravex.OAConnect.view.SlideSwitch;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonObject;
import com.google.zxing.RGBLuminanceSource;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static com.dorravex.OAConnect.UI.me.MeJobsTest.meTab;
import static com.dorravex.OAConnect.testsupport.Screens.click;
import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.pictured;
import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.text;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More of the Me tab: the cover image, my QR card, completing the profile before shake, privacy switches, the bell, clearing chats. */
@RunWith(RobolectricTestRunner.class)
public class MeMoreJobsTest {
    /**
     * Set again in every setUp; the tests use it for strings, system services and shadows.
     */
    private Application app;

    /**
     * Runs once, before the first setUp, so meTab and myProfileOnTheServer find the servers
     * already up.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @After
    public void forget() throws Exception {
        // Drops the screens a test leaves open, even when the test fails.
        Screens.forgetSubscribers();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only storage, phone state and camera are granted; no test in this class asks for
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        UserLabelManager.saveLevels(1, 0);
    }

    /** A picture at path, as the album or the crop screen leaves one. */
    private Uri photo(String path) throws Exception {
        // The parent directories are made first, because ImageIO.write does not create missing
        // directories.
        new File(path).getParentFile().mkdirs();
        // The image is all black at 300×160; only its existence and type matter to the screens
        // that read it.
        ImageIO.write(new BufferedImage(300, 160, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
        return Uri.fromFile(new File(path));
    }

    private static JsonObject myProfileOnTheServer() throws Exception {
        // Each call asks the server again, so it reflects the latest save rather than the copy in
        // the stored login config.
        return StandInServers.call("002009", new JsonObject()).domains.getAsJsonObject("userInfo");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's mode: BitmapFactory.decodeFile reads the file natively
    public void coverPhotoFromTheAlbumIsCroppedSavedOnTheServerAndShown() throws Exception {
        // Account 13800000003 is used; the drawable held here lets the final check tell the new
        // cover apart from the old one.
        MainActivity main = meTab("13800000003", "Demo Three");
        ImageView cover = (ImageView) main.findViewById(R.id.iv_me_cover_image);
        Object before = cover.getDrawable();
        // Clicking the user area opens the cover picker, which lists the server's stock covers.
        main.findViewById(R.id.me_user_layout).performClick();
        until(() -> text(main.getWindow().getDecorView(), "丰收") != null); // the server's covers (027004)
        main.findViewById(R.id.rl_cover_image_photo_album_upload).performClick();
        // The album pick is answered with a new JPEG under the cache dir, as a gallery app would
        // return one.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(photo(app.getCacheDir() + "/album/field.jpg")));
        // Idling lets the crop screen appear before its save button is searched for.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(main.getWindow().getDecorView(), app.getString(R.string.save)); // the crop screen
        until(() -> app.getString(R.string.cover_image_set_success_warning).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(myProfileOnTheServer().get("backgroundImage").getAsString().contains("/files/")); // uploaded, then 027002
        until(() -> cover.getDrawable() != before && cover.getDrawable().getAlpha() == 76); // the new cover, dimmed
    }

    @Test
    public void stockCoverBoughtWithPointsIsShownBesideMyLevel() throws Exception {
        MainActivity main = meTab("13800000002", "Demo Two");
        // Waiting for the level icon to show a picture makes sure the profile is loaded before the
        // cover picker opens.
        until(() -> pictured((ImageView) main.findViewById(R.id.iv_user_level)));
        ImageView cover = (ImageView) main.findViewById(R.id.iv_me_cover_image);
        Object before = cover.getDrawable();
        main.findViewById(R.id.me_user_layout).performClick();
        until(() -> text(main.getWindow().getDecorView(), "丰收") != null);
        ((GridView) main.findViewById(R.id.gv_cover_image_gridView)).performItemClick(null, 1, 1);
        // The private bitmap field is read by reflection, because the set button saves that
        // picture and cannot be pressed before it loads.
        Field picture = CoverImageDetailsFragment.class.getDeclaredField("bitmap"); // the cover's picture, which the set saves as mine
        picture.setAccessible(true);
        // Both the fragment and its loaded bitmap must exist before "set" is clicked; otherwise
        // there would be no picture to save.
        until(() -> main.getSupportFragmentManager().findFragmentByTag("CoverImageDetailsFragment") != null
                && picture.get(main.getSupportFragmentManager().findFragmentByTag("CoverImageDetailsFragment")) != null);
        main.findViewById(R.id.bt_cover_image_detalis_set).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick(); // 50 points
        until(() -> app.getString(R.string.cover_image_set_success_warning).equals(ShadowToast.getTextOfLatestToast()));
        // The cover counts as changed only when it is a new drawable drawn with alpha 76.
        until(() -> cover.getDrawable() != before && cover.getDrawable().getAlpha() == 76);
    }

    @Test
    public void myQrCardShowsMeAndItsCodeIsTheLinkTheScanResolvesToMe() throws Exception {
        MainActivity main = meTab("13800000003", "Demo Three");
        main.findViewById(R.id.me_ewm_icon).performClick();
        // The QR button shows its card as a plain Dialog, read here as the latest dialog shown.
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("Demo Three", ((TextView) card.findViewById(R.id.qr_code_name)).getText().toString());
        until(() -> !TextUtils.isEmpty(LoginConfigStore.loadLoginConfig().getLoginUserInfo().getWebLoginUserOCR())); // 002009 again
        // The card's QR image is fetched from the URL stored in the login config.
        BufferedImage qr = ImageIO.read(new URL(LoginConfigStore.loadLoginConfig().getLoginUserInfo().getWebLoginUserOCR()));
        // getRGB packs the pixels row by row into one int array, the form that RGBLuminanceSource
        // takes.
        int[] pixels = qr.getRGB(0, 0, qr.getWidth(), qr.getHeight(), null, 0, qr.getWidth());
        String link = QrCodeDecoder.decode(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)); // as a saved card is read
        // The decoded link must end with scanUserInfo.action?code= followed by this user's archive
        // id.
        assertTrue(link, link.endsWith("scanUserInfo.action?code=" + LoginConfigStore.loadLoginConfig().getArchiveId()));
    }

    @Test
    public void shakeAsksToCompleteTheProfileWhichRefusesDoneUntilFilledThenShakes() throws Exception {
        MainActivity main = meTab("13800000001", "Demo One"); // no avatar, no area
        // On a profile that is not complete, the shake icon asks first; the positive button opens
        // UserPerfectInfoActivity.
        main.findViewById(R.id.me_shake_icon).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        UserPerfectInfoActivity info = open(main, UserPerfectInfoActivity.class);
        // Done is refused while the avatar is missing: the toast asks for one and the screen stays
        // open.
        info.findViewById(R.id.bar_btn).performClick();
        assertEquals(app.getString(R.string.user_perfect_info_need_avatar), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        info.findViewById(R.id.rl_userinfo_avatar).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Choosing "从本地相册选取" starts the album for a result, and the test answers it with a JPEG
        // under the cache dir.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从本地相册选取");
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(photo(app.getCacheDir() + "/album/me.jpg")));
        // The album result starts a crop for a result; the test writes the cropped file itself
        // before answering it with RESULT_OK.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        photo(AppConfig.TEMP_DIR + "crop_image.jpg"); // what the crop screen writes
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        until(() -> !TextUtils.isEmpty(LoginConfigStore.loadLoginConfig().getUserLogoPath()));
        // The stored logo path must equal headIcon on the server, which shows the upload reached
        // the profile.
        assertEquals(LoginConfigStore.loadLoginConfig().getUserLogoPath(), myProfileOnTheServer().get("headIcon").getAsString());

        info.findViewById(R.id.rl_userinfo_area).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "北京市");
        // The area is picked through CityActivity, built from the recorded intent and answered by
        // hand, as in the profile test.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        CityActivity city = Robolectric.buildActivity(CityActivity.class, pick.intent).setup().get();
        ((ListView) city.findViewById(R.id.lsvCity)).performItemClick(null, 0, 0);
        shadowOf(info).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        until(() -> "北京市 东城区".equals(((TextView) info.findViewById(R.id.tv_userinfo_area)).getText().toString()));
        // The server's areaName must match the text on the screen.
        assertEquals("北京市 东城区", myProfileOnTheServer().get("areaName").getAsString());

        info.findViewById(R.id.bar_btn).performClick();
        // With avatar and area both set, done now closes the screen.
        assertTrue(info.isFinishing());
        main.findViewById(R.id.me_shake_icon).performClick();
        // The same shake icon now starts ShakeActivity with no prompt.
        started(main, ShakeActivity.class);
    }

    /**
     * Each call opens the general settings again, so a returned switch always shows its state as
     * it is freshly loaded.
     */
    private SlideSwitch toggle(Me_All_Setting all, int label) {
        click(all.getWindow().getDecorView(), app.getString(R.string.all_setting_general));
        return (SlideSwitch) open(all, Me_Setting.class).findViewById(R.id.addviewlayout).findViewWithTag(label).findViewById(R.id.slideswitch);
    }

    @Test
    public void privacySwitchesReachTheServerAndSurviveReopeningAndClearingChatsEmptiesTheList() throws Exception {
        MainActivity main = meTab("13800000002", "Demo Two");
        // A message from the peer is saved locally first, so the chat list has an entry for
        // clearing to remove.
        String me = LoginConfigStore.loadLoginConfig().getJID();
        ChatMessage got = new ChatMessage();
        got.setmsg_msgid(MessageFactory.getInstance().createMsgId());
        got.setmsg_from(me.replace("10002", "10001"));
        got.setmsg_to(me);
        got.setmsg_msgtype(NxinChatMessageTypeEnum.text);
        got.setmsg_content("明早六点装车");
        got.setmsg_datetime(System.currentTimeMillis());
        ChatMessageManager.getInstance().saveMessage(got); // as it arrives
        // btn_qrcode on the Me tab opens Me_All_Setting.
        main.findViewById(R.id.btn_qrcode).performClick();
        Me_All_Setting all = open(main, Me_All_Setting.class);

        SlideSwitch card = toggle(all, R.string.me_card_off);
        // The card switch starts on, the public setting the server holds for this account.
        assertTrue(card.getState()); // public, as the server has it
        card.performClick();
        until(() -> app.getString(R.string.me_setting_kaiguan_success).equals(ShadowToast.getTextOfLatestToast()));
        // Turning it off saves isPublic "0" on the server.
        assertEquals("0", myProfileOnTheServer().get("isPublic").getAsString());
        // Resetting the toasts stops the next wait from matching the success toast that is already
        // showing from the card switch.
        ShadowToast.reset();
        SlideSwitch verify = toggle(all, R.string.me_text_add_off);
        assertFalse(verify.getState()); // anyone may add me, as the server has it
        assertEquals("0", myProfileOnTheServer().get("isPass").getAsString());
        verify.performClick();
        until(() -> app.getString(R.string.me_setting_kaiguan_success).equals(ShadowToast.getTextOfLatestToast()));
        // Turning the verify switch on changes isPass on the server from "0" to "1".
        assertEquals("1", myProfileOnTheServer().get("isPass").getAsString());
        // Opening the screen again shows both new states, so each switch reads back what was
        // saved.
        assertFalse(toggle(all, R.string.me_card_off).getState());
        assertTrue(toggle(all, R.string.me_text_add_off).getState());

        main.findViewById(R.id.rl1).performClick();
        // rl1 shows the chat list, which must list the saved message before it is cleared.
        until(() -> text(main.getWindow().getDecorView(), "明早六点装车") != null);
        click(all.getWindow().getDecorView(), app.getString(R.string.me_setting_im));
        open(all, Me_IM_SettingActivity.class).findViewById(R.id.clear_layout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> "已成功清除所有聊天记录!".equals(ShadowToast.getTextOfLatestToast()));
        // After confirming, the stored chat list is empty, and the line that follows waits for the
        // message to go from the main screen.
        assertTrue(ChatMessageListManager.getInstance().getChatMessageLists().isEmpty());
        until(() -> text(main.getWindow().getDecorView(), "明早六点装车") == null);
    }

    @Test
    public void chosenBellIsWhatTheNextMessagePlays() throws Exception {
        Fixtures.login("bea");
        System_ConfigManager.getInstance().setDefalutSystem(); // as MainActivity does
        Map<String, Object> chime = new HashMap<>();
        // The fixture serves one internal ringtone with _id 7, titled "Chime".
        chime.put("_id", 7);
        chime.put("title", "Chime");
        Fixtures.Media.serve(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, Collections.singletonList(chime));
        List<DataSource> played = new ArrayList<>();
        // Every data source the MediaPlayer opens is recorded; MediaInfo(500, 0) gives it a 500 ms
        // length and no delay in preparing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> played.add(source) ? new ShadowMediaPlayer.MediaInfo(500, 0) : null);
        Me_All_Setting all = Robolectric.buildActivity(Me_All_Setting.class).setup().get();
        click(all.getWindow().getDecorView(), app.getString(R.string.me_new_message_title));
        Me_New_Message_Config config = open(all, Me_New_Message_Config.class);
        config.findViewById(R.id.rlBellSet).performClick();
        ((ListView) open(config, NotifyBellSetActivity.class).findViewById(R.id.lv_list)).performItemClick(null, 1, 1);
        played.clear(); // the preview

        // The process is marked cached, so notifyNewMessage treats the app as in the background
        // and plays the bell.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        ChatMessage msg = new ChatMessage();
        msg.setmsg_from("ann@im.example");
        msg.setmsg_msgtype(NxinChatMessageTypeEnum.text);
        msg.setmsg_content("在吗");
        new BaseChatHandler().notifyNewMessage("NewChat", msg);
        // The message must play exactly one source: the chosen ringtone's URI, its _id 7 added to
        // the internal audio content URI.
        assertEquals(Collections.singletonList(DataSource.toDataSource(app, Uri.parse(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/7"))), played);
    }
}
