/*
 * Robolectric tests drive the Me tab and the screens it opens by clicking their views, then check
 * toasts, dialogs, started intents, the stored login config and the servers' replies. The servers
 * come from StandInServers.start, called once per class. setUp grants permissions and saves user
 * levels before each test. meTab logs in over the network, builds MainActivity, switches to the Me
 * tab and waits for the nickname to appear. Robolectric records started activities instead of
 * running them, so the tests build each child screen from the recorded intent and pass its result
 * back by hand with receiveResult.
 */
package com.dorravex.OAConnect.UI.me;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Data.config.ChatConstants;
import com.dorravex.OAConnect.Fixtures;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.bll.message.MessageFactory;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.shake.ShakeDbManager;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.ShakeActivity;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.IM.ChatActivity;
import com.dorravex.OAConnect.UI.collect.CollectActivity;
import com.dorravex.OAConnect.UI.collect.CollectionInfoActivity;
import com.dorravex.OAConnect.UI.collect.SendCollectActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.UI.main.VersionUpdateService;
import com.dorravex.OAConnect.UI.server.ServiceDetailsActivity;
import com.dorravex.OAConnect.Util.FileUtils;
import com.dorravex.OAConnect.ChatService.receive.BaseChatHandler;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.dorravex.OAConnect.view.dialog.VersionUpdateDialog;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static com.dorravex.OAConnect.testsupport.Screens.click;
import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.text;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab and what it opens: profile, service page, shake, settings, collections; the version check. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    /**
     * Set again in every setUp; the tests use it for strings, system services and shadows.
     */
    private Application app;

    /**
     * Runs once, before the first setUp, so every test that logs in through StandInServers finds
     * the servers already up.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    /**
     * JUnit runs this after failing tests too, so a failed test still leaves no screens subscribed
     * for the next one.
     */
    @After
    public void forget() throws Exception {
        Screens.forgetSubscribers(); // the screens a test leaves open
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so screens that ask for location, storage, phone
        // state or camera access find it already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // Saved in every setUp, so each test starts from the same stored levels whatever an
        // earlier test left.
        UserLabelManager.saveLevels(1, 0);
    }

    /** Logs in (as the login screen does) and opens the Me tab once it shows the server's profile. */
    static MainActivity meTab(String phone, String nickname) throws Exception {
        // Asserting code 0 stops the test here on a failed login, rather than later as a nickname
        // that never shows.
        assertEquals(0, StandInServers.login(RuntimeEnvironment.getApplication(), phone, "123456").response.code);
        // setup() takes the activity through create, start and resume, so its views exist when the
        // next line clicks them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        main.findViewById(R.id.rl4).performClick();
        // The nickname shows only once the server's profile has been drawn, so callers never read
        // a half-filled tab.
        until(() -> text(main.getWindow().getDecorView(), nickname) != null);
        return main;
    }

    @Test
    public void profileRefusesABadNicknameAndSavesTheChosenAreaToTheServer() throws Exception {
        MainActivity main = meTab("13800000003", "Demo Three");
        until(() -> "100".equals(((TextView) main.findViewById(R.id.jf_number)).getText().toString())); // points (020010)
        main.findViewById(R.id.me_user_name).performClick();
        Me_UserInfo_V2 profile = open(main, Me_UserInfo_V2.class);
        profile.findViewById(R.id.rl_userinfo_nickname).performClick();
        // The nickname row shows an input MaterialDialog; being the most recent dialog,
        // getLatestDialog returns it.
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("Demo 3");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // "Demo 3" is refused with the invalid-nickname toast, and the end of the test confirms
        // the stored nickname is still "Demo Three".
        assertEquals(app.getString(R.string.userinfo_nickname_invalid), ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.rl_userinfo_area).performClick();
        // Idling the main looper for a second lets the area dialog finish showing before its text
        // is searched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "北京市");
        // Picking a province starts CityActivity for a result; the test builds it from the
        // recorded intent, clicks row 0 and hands its result code and intent back to the profile.
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        CityActivity city = Robolectric.buildActivity(CityActivity.class, pick.intent).setup().get();
        ((ListView) city.findViewById(R.id.lsvCity)).performItemClick(null, 0, 0);
        shadowOf(profile).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        // The expected "北京市 东城区" is the chosen province followed by the city in row 0, as the
        // stored login config keeps it.
        until(() -> "北京市 东城区".equals(LoginConfigStore.loadLoginConfig().getLoginUserInfo().getareaName()));
        assertEquals("北京市 东城区", ((TextView) profile.findViewById(R.id.tv_userinfo_area)).getText().toString());

        StandInServers.login(app, "13800000003", "123456"); // the login carries no area: the Me tab asks the server (002009)
        // Leaving the Me tab through rl3 and coming back through rl4 shows the tab again after the
        // new login, so the area seen next must come from the server.
        main.findViewById(R.id.rl3).performClick();
        main.findViewById(R.id.rl4).performClick();
        until(() -> "北京市 东城区".equals(LoginConfigStore.loadLoginConfig().getLoginUserInfo().getareaName()));
        // The refused nickname never reached the stored config.
        assertEquals("Demo Three", LoginConfigStore.loadLoginConfig().getNickname());
    }

    @Test
    public void myServicePageShowsTheServersSummaryOfMyPosts() throws Exception {
        MainActivity main = meTab("13800000003", "Demo Three");
        main.findViewById(R.id.me_fw_layout).performClick();
        ServiceDetailsActivity service = open(main, ServiceDetailsActivity.class);
        until(() -> "Demo Three".equals(((TextView) service.findViewById(R.id.s2_service_name)).getText().toString()));
        // The summary is the count text the service page builds from the server's answer for this
        // account: zero of each kind.
        assertEquals("0 条供应，0 条求购", ((TextView) service.findViewById(R.id.s2_service_summary)).getText().toString());
    }

    @Test
    public void shakeIgnoresAGentleMoveAndOpensWhatAShakeMatches() throws Exception {
        // The accelerometer is added to the shadow SensorManager before MainActivity starts, so
        // the shake screen has a sensor to listen to.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity main = meTab("13800000003", "Demo Three");
        // the Me tab's own profile answer (002009), as the shake gate reads it, not a start-up request still in flight
        until(() -> "410100".equals(LoginConfigStore.loadLoginConfig().getLoginUserInfo().getAreaID()));
        main.findViewById(R.id.me_shake_icon).performClick(); // the profile is complete
        ShakeActivity shake = open(main, ShakeActivity.class);

        // A reading of (3, 2, 9.8) is the gentle move: the tip keeps its default shake_tip text.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{3, 2, 9.8f}).build());
        assertEquals(app.getString(R.string.shake_tip), ((TextView) shake.findViewById(R.id.tv_shake_tip)).getText().toString());
        // A reading of (19, 4, 9.8) counts as a shake: the vibrator starts and one matched item is
        // saved in ShakeDbManager.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{19, 4, 9.8f}).build());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        until(() -> ShakeDbManager.getInstance().getAll().size() == 1);
        String title = ShakeDbManager.getInstance().getAll().get(0).title;
        // Either title may match, so the test accepts both and reads which one was saved.
        assertTrue(title, title.equals("今日猪价") || title.equals("农资优惠"));
        // The WebViewActivity URL has to belong to the saved title: "今日猪价" goes with /page/s1 and
        // "农资优惠" with /page/s2.
        assertTrue(started(shake, WebViewActivity.class).getStringExtra("url").endsWith(title.equals("今日猪价") ? "/page/s1" : "/page/s2"));
        until(() -> text(shake.getWindow().getDecorView(), title) != null); // kept in the history list
    }

    @Test
    public void turningVibrationOffInMessageSettingsSilencesTheNextMessage() throws Exception {
        Fixtures.login("vera");
        com.dorravex.System.System_ConfigManager.getInstance().setDefalutSystem(); // as MainActivity does
        Me_All_Setting settings = Robolectric.buildActivity(Me_All_Setting.class).setup().get();
        click(settings.getWindow().getDecorView(), app.getString(R.string.me_new_message_title));
        Me_New_Message_Config config = open(settings, Me_New_Message_Config.class);
        // In this test one click on switch3 turns vibration off; idling lets the change be stored
        // before a message arrives.
        config.findViewById(R.id.switch3).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Marking the app's only process as cached makes notifyNewMessage see the app in the
        // background, the state in which it alerts the user.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        ChatMessage msg = new ChatMessage();
        msg.setmsg_from("ann@im.example");
        msg.setmsg_msgtype(NxinChatMessageTypeEnum.text);
        msg.setmsg_content("在吗");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        new BaseChatHandler().notifyNewMessage("NewChat", msg);
        // With the switch off, the message brings no vibration.
        assertFalse(shadowOf(vibrator).isVibrating());

        // A second click turns vibration on again, and the same message now vibrates, so the
        // switch alone decides.
        config.findViewById(R.id.switch3).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        new BaseChatHandler().notifyNewMessage("NewChat", msg);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void clearingTheVoiceCacheDeletesItsFiles() throws Exception {
        Fixtures.login("cleo");
        // A 2048-byte file in AppConfig.MEDIA_DIR is the voice cache the screen measures.
        File voice = new File(AppConfig.MEDIA_DIR, "a.amr");
        voice.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[2048]);
        }
        Me_All_Setting settings = Robolectric.buildActivity(Me_All_Setting.class).setup().get();
        click(settings.getWindow().getDecorView(), app.getString(R.string.me_setting_clear));
        ClearCacheActivity cache = open(settings, ClearCacheActivity.class);
        // The expected label is built with FileUtils.formatFileSize(2048), so it follows the
        // formatter's units, not a fixed string.
        until(() -> ("清除语音缓存（" + FileUtils.formatFileSize(2048) + "）").equals(((TextView) cache.findViewById(R.id.txtAudioCache)).getText().toString()));
        cache.findViewById(R.id.txtAudioCache_layout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The toast gives the space freed, the same 2048 bytes run through formatFileSize.
        until(() -> ("已成功清除" + FileUtils.formatFileSize(2048) + "空间！").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(voice.exists());
        // After deletion the label shows formatFileSize(0).
        assertEquals("清除语音缓存（" + FileUtils.formatFileSize(0) + "）", ((TextView) cache.findViewById(R.id.txtAudioCache)).getText().toString());
    }

    @Test
    public void aboutOffersUpgradeHistoryAndTheHotline() throws Exception {
        Me_All_Setting settings = Robolectric.buildActivity(Me_All_Setting.class).setup().get(); // logged out
        click(settings.getWindow().getDecorView(), app.getString(R.string.me_abount_OA_nav));
        MeAboutActivity about = open(settings, MeAboutActivity.class);
        assertNull(text(about.getWindow().getDecorView(), app.getString(R.string.me_about_development))); // for members only
        click(about.getWindow().getDecorView(), app.getString(R.string.me_about_upgrade_history));
        // The upgrade-history row opens WebViewActivity with a URL ending in
        // /team/phoneUpdateDesc.action.
        assertTrue(started(about, WebViewActivity.class).getStringExtra("url").endsWith("/team/phoneUpdateDesc.action"));
        about.findViewById(R.id.telephone_layout).performClick();
        // The hotline row starts an ACTION_DIAL intent with the tel: number filled in, not a
        // direct call.
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void collectedMessageIsListedShownAndSentIntoAChat() throws Exception {
        assertEquals(0, StandInServers.login(app, "13800000002", "123456").response.code);
        // The peer's JID is built from this user's own JID by putting "10001" in place of "10002".
        String me = LoginConfigStore.loadLoginConfig().getJID(), peer = me.replace("10002", "10001");
        ChatMessage got = new ChatMessage();
        got.setmsg_msgid(MessageFactory.getInstance().createMsgId());
        got.setmsg_from(peer);
        got.setmsg_to(me);
        got.setmsg_msgtype(NxinChatMessageTypeEnum.text);
        got.setmsg_content("明早六点装车");
        got.setmsg_property("");
        got.setmsg_datetime(System.currentTimeMillis());
        ChatMessageManager.getInstance().saveMessage(got); // as it arrived
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("toJid", peer)).setup().get();
        // The title filling in shows the chat has loaded the peer before the message text is
        // searched for.
        until(() -> ((TextView) chat.findViewById(R.id.bar_title)).getText().length() > 0);
        until(() -> text(chat.getWindow().getDecorView(), "明早六点装车") != null);
        // A long press on the message opens its menu; idling lets the menu dialog show before "收藏"
        // is clicked in it.
        text(chat.getWindow().getDecorView(), "明早六点装车").performLongClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "收藏");
        // The "收藏成功" toast confirms the message was collected.
        until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        CollectActivity list = Robolectric.buildActivity(CollectActivity.class).setup().get(); // "我的收藏" on the Me tab
        until(() -> text(list.getWindow().getDecorView(), "明早六点装车") != null);
        ((ListView) list.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        CollectionInfoActivity info = open(list, CollectionInfoActivity.class);
        // Clicking row 0 of the list opens CollectionInfoActivity, which shows the collected text.
        assertEquals("明早六点装车", ((TextView) info.findViewById(R.id.msg_text)).getText().toString());

        chat.findViewById(R.id.tool_box_more).performClick();
        ((GridView) chat.findViewById(R.id.tool_box_more_grid)).performItemClick(null, 5, 5); // 收藏
        // The collect tool starts SendCollectActivity for a result; the test builds it from that
        // intent, picks row 0 and confirms the dialog.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        SendCollectActivity send = Robolectric.buildActivity(SendCollectActivity.class, pick.intent).setup().get();
        until(() -> text(send.getWindow().getDecorView(), "明早六点装车") != null);
        ((ListView) send.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming closes the picker, so its result code and intent are set by the time they are
        // read.
        assertTrue(send.isFinishing());
        shadowOf(chat).receiveResult(pick.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        // Once the result is handed back, the chat's newest message must be the collected text,
        // with source "0".
        until(() -> "明早六点装车".equals(chat.messageList.get(chat.messageList.size() - 1).getmsg_content())
                && "0".equals(chat.messageList.get(chat.messageList.size() - 1).getmsg_source()));
    }

    @Test
    public void olderAppIsOfferedTheNewVersionWhoseDownloadIsInstalled() throws Exception {
        // Lowering the installed version name to 0.9.0 makes the server's version, 1.0.0 as
        // checked below, the newer one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        ChatConstants.FLAG_ENABLED = true; // a fresh start checks the version
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        // The version check runs after start-up, so the test waits for the update dialog to be the
        // latest dialog.
        until(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
        VersionUpdateDialog dialog = (VersionUpdateDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the text "首个版本" that comes with the new version.
        assertNotNull(text(dialog.getWindow().getDecorView(), "首个版本"));
        dialog.findViewById(R.id.version_update_confirm).performClick();
        // Confirming starts VersionUpdateService, which carries the version to fetch in
        // APK_VERSION and the download address in APK_URL.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(VersionUpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("1.0.0", service.getStringExtra("APK_VERSION"));

        // Robolectric does not run started services, so the test builds this one from the captured
        // intent; startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(VersionUpdateService.class, service).create().startCommand(0, 1);
        // The service saves its DownloadManager id under "zlw_download_apk"; -1 means no id has
        // been saved yet.
        until(() -> PreferenceManager.getDefaultSharedPreferences(app).getLong("zlw_download_apk", -1) != -1);
        long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("zlw_download_apk", -1);
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        // The download request's URI must be the same APK_URL that the service was given.
        assertEquals(service.getStringExtra("APK_URL"), shadowOf(request).getUri().toString());
        assertTrue(service.getStringExtra("APK_URL").endsWith("/files/OAConnect-1.0.0.apk"));

        ShadowDownloadManager.ShadowRequest download = shadowOf(request); // what the system's downloader does with it
        File apk = new File(download.getDestination().getPath());
        apk.getParentFile().mkdirs();
        // The APK is fetched from the request's URI into the request's destination, so the file is
        // where the app will look for it once the download reports success.
        try (InputStream in = new URL(download.getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath());
        }
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ShadowEnvironment.setExternalStorageDirectory(AppConfig.EXTERNAL_STORAGE_DIR.toPath()); // AppConfig's dirs date from the first test
        // The broadcast carries the download id; idling the main looper delivers it to
        // MainActivity's receiver.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType()); // MainActivity hands the apk to the installer
    }
}
