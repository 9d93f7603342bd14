/*
 * Tests login flows end to end by building the login, main, splash, launcher-switch and settings
 * screens under Robolectric against servers started once per class. Each test starts with label
 * levels saved, and here supplies the permissions and the location fix the login and main screens
 * wait for. page finds a screen's visible fragment so fields can be filled, and passwordLogin
 * fills and submits the password page. The tests check results on the screens the flows open and
 * on the login config read back through LoginConfigStore.
 */
package com.dorravex.OAConnect.UI;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.LoginType;
import com.dorravex.OAConnect.Fixtures;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.IM.PublicChatActivity;
import com.dorravex.OAConnect.UI.fragment.FragmentMsg;
import com.dorravex.OAConnect.UI.fragment.login.NormalLoginFragment;
import com.dorravex.OAConnect.UI.fragment.login.QuickLoginFragment;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.UI.me.Me_All_Setting;
import com.dorravex.OAConnect.testsupport.StandInServers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by password and by SMS code, token login on restart, and logout, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        // This runs once, so all tests share the servers' accounts and logs.
        StandInServers.start();
    }

    @Before
    public void firstStartChoseALabel() {
        // Every test starts with the same label levels saved, 1 and 11.
        UserLabelManager.saveLevels(1, 11);
    }

    /**
     * This casts the view to EditText, so id must name an EditText under root.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** A location fix (LoginActivity and MainActivity wait for one) and the permissions a user grants. */
    static void here() {
        Application app = RuntimeEnvironment.getApplication();
        // These permissions are granted before the fix is simulated.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.76);
        fix.setLongitude(113.66);
        // The fix is given to the shadow location manager as a GPS reading.
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The screen's fragment of that kind, once its view is shown. */
    static <T extends Fragment> T page(FragmentActivity screen, Class<T> kind) throws Exception {
        // A one-element array is used because the lambda cannot assign a local. The loop keeps the
        // last visible match, and the wait fails if none becomes visible.
        Fragment[] found = new Fragment[1];
        until(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (kind.isInstance(f) && f.isVisible()) found[0] = f;
            }
            return found[0] != null;
        });
        return kind.cast(found[0]);
    }

    /** Types account and password into LoginActivity's first page and clicks "login". */
    static void passwordLogin(LoginActivity login, String phone, String password) throws Exception {
        View normal = page(login, NormalLoginFragment.class).getView();
        type(normal, R.id.login_accounts_edittext, phone);
        type(normal, R.id.login_password_edittext, password);
        // Sleeping 350 ms keeps this click clear of a previous one made within the button's 300 ms
        // window.
        Thread.sleep(350); // the button drops a second tap within 300 ms
        normal.findViewById(R.id.login_sumit_btn).performClick();
    }

    @Test
    public void passwordLoginFromTheMessageTabRefusesAWrongPasswordThenLogsIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        main.findViewById(R.id.rl1).performClick();
        View messages = page(main, FragmentMsg.class).getView();
        // While logged out, the Messages tab shows its own login button, which opens
        // LoginActivity.
        messages.findViewById(R.id.login_sumit_btn).performClick();
        LoginActivity login = open(main, LoginActivity.class);
        here();

        passwordLogin(login, "13800000001", "654321");
        // The wrong password shows its message in a MaterialDialog, which is dismissed before the
        // second try.
        until(() -> "用户名或密码错误".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(main.isLogin());

        passwordLogin(login, "13800000001", "123456");
        until(login::isFinishing); // back on the main screen it came from, after the data sync
        // The stored config must now hold the login name and the nickname the server returned for
        // this account.
        LoginConfig stored = LoginConfigStore.loadLoginConfig();
        assertEquals("13800000001", stored.getWebLoginName());
        assertEquals("Demo One", stored.getNickname());
        assertTrue(main.isLogin());
        // The tab's not-logged-in layout is hidden once the login has reached the main screen.
        assertEquals(View.GONE, messages.findViewById(R.id.chat_msg_list_not_login_layout).getVisibility());
    }

    @Test
    public void withoutALocationFixTheLoginPagesComeAfterTheTimeOut() throws Exception {
        // Only the location permissions are granted, and no fix is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The "noLogin" i1 extra starts the login screen directly.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("i1", "noLogin")).setup().get();
        passwordLogin(login, "13800000001", "123456"); // the pages are made when the location answers: here with its time-out error
        until(login::isFinishing);
    }

    @Test
    public void smsCodeLoginRefusesAWrongCodeThenOpensTheMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("i1", "noLogin")).setup().get();
        // The tab on the right switches to the SMS-code page.
        here();
        login.findViewById(R.id.tv_tab_right).performClick();
        View quick = page(login, QuickLoginFragment.class).getView();
        type(quick, R.id.et_cellphone_number, "13800000002");
        quick.findViewById(R.id.bt_sms_verification_code).performClick();
        // The send button stays disabled while the countdown runs.
        until(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(quick.findViewById(R.id.bt_sms_verification_code).isEnabled()); // counting down

        type(quick, R.id.et_sms_verification_code, "000000");
        quick.findViewById(R.id.bt_quick_login).performClick();
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        // smsCode returns the code the server issued to that number.
        type(quick, R.id.et_sms_verification_code, StandInServers.smsCode("13800000002"));
        quick.findViewById(R.id.bt_quick_login).performClick();
        until(login::isFinishing);
        MainActivity main = open(login, MainActivity.class);
        // The main screen opened after SMS login carries source "home", and the stored login type
        // is QUICK.
        assertEquals("home", main.getIntent().getStringExtra("source"));
        assertEquals(LoginType.QUICK, LoginConfigStore.loadLoginConfig().getLoginType());
        assertTrue(main.isLogin());
    }

    @Test
    public void storedSessionLogsInAgainWhenTheAppStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This stored login leaves the user name unset until the app's own start fills it in.
        StandInServers.login(app, "13800000002", "123456"); // what the last run left behind
        assertNotEquals("13800000002", LoginConfigStore.loadLoginConfig().getUserName());

        // The log length marks a point, so only entries added after it are searched.
        int logged = StandInServers.log().length();
        here();
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        until(splash::isFinishing);
        MainActivity main = open(splash, MainActivity.class);
        // A second fix is given once MainActivity is open, since it also waits for one.
        here();
        // token login 001001 with the stored session cookie, then the profile 002009 fills the stored login
        until(() -> "13800000002".equals(LoginConfigStore.loadLoginConfig().getUserName()));
        // The new part of the log must hold a 001001 entry with 10002.
        assertTrue(StandInServers.log().substring(logged).contains("001001 10002 "));
        assertTrue(main.isLogin());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsEndsInLogout() throws Exception {
        // "ghost" is a session the server does not know.
        Fixtures.login("ghost");
        here();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        here();
        until(() -> !main.isLogin()); // code 3 -> LogoutManager
        // The logout reopens MainActivity with close "close", and that screen opens LoginActivity.
        MainActivity closing = open(main, MainActivity.class);
        assertEquals("close", closing.getIntent().getStringExtra("close"));
        open(closing, LoginActivity.class);
    }

    @Test
    public void publicAccountShortcutAsksForLoginThenOpensTheAccountsChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the home-screen icon FragmentMsg / PublicAccountInfoAgain create for an account
        Intent shortcut = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherSwitchActivity.class)
                .putExtra("i1", 1).putExtra("i2", "9001").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LauncherSwitchActivity tapped = Robolectric.buildActivity(LauncherSwitchActivity.class, shortcut).setup().get();
        until(tapped::isFinishing);
        // While logged out, the shortcut leads to LoginActivity with i1 "noLogin".
        assertEquals("noLogin", open(tapped, LoginActivity.class).getIntent().getStringExtra("i1"));

        StandInServers.login(app, "13800000001", "123456");
        // Once logged in, the same intent goes through MainActivity to 9001's chat.
        LauncherSwitchActivity again = Robolectric.buildActivity(LauncherSwitchActivity.class, shortcut).setup().get();
        until(again::isFinishing);
        MainActivity main = open(again, MainActivity.class);
        assertEquals("9001", started(main, PublicChatActivity.class).getStringExtra("accountId"));
    }

    @Test
    public void logoutFromSettingsClearsTheLoginAndOffersTheSameAccountAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers.login(app, "13800000001", "123456");
        Me_All_Setting settings = Robolectric.buildActivity(Me_All_Setting.class).setup().get();
        settings.findViewById(R.id.bt_all_setting_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After logout the session id is the empty string.
        assertEquals("", LoginConfigStore.loadLoginConfig().getSessionId());

        MainActivity main = open(settings, MainActivity.class);
        LoginActivity login = open(main, LoginActivity.class);
        here();
        View normal = page(login, NormalLoginFragment.class).getView();
        // The account field is filled with the last login's number, and the switch-user link stays
        // enabled.
        assertEquals("13800000001", ((TextView) normal.findViewById(R.id.login_accounts_edittext)).getText().toString());
        assertTrue(normal.findViewById(R.id.login_other_user_textview).isEnabled());
    }
}
