/*
 * Walks registration, password reset, industry labels and the profile photo through real screens
 * under Robolectric. StandInServers is started once for the class, and a user label is stored
 * before each test. register() is the shared path: it fills RegisterActivity, passes
 * VerificationCodeActivity with a wrong and then the right SMS code, and returns the MainActivity
 * that follows. Later tests build on the account it creates. Helpers imported from LoginJobsTest
 * and StartTest supply here(), the login form, fragment lookup and label picking. Each screen
 * change is awaited with until() and picked up with open() or started().
 */
package com.dorravex.OAConnect.UI;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Manager.circle.CircleInfoDao;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.Register.NicknameActivity;
import com.dorravex.OAConnect.UI.Register.PhoneHasUseActivity;
import com.dorravex.OAConnect.UI.Register.RegisterActivity;
import com.dorravex.OAConnect.UI.Register.RegisterGuidePepoleActivity;
import com.dorravex.OAConnect.UI.Register.VerificationCodeActivity;
import com.dorravex.OAConnect.UI.findpassword.FindPwdUNActivity;
import com.dorravex.OAConnect.UI.fragment.login.NormalLoginFragment;
import com.dorravex.OAConnect.UI.label.IndustryLabel2Activity;
import com.dorravex.OAConnect.UI.label.IndustryLabelActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.testsupport.StandInServers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import static com.dorravex.OAConnect.UI.LoginJobsTest.here;
import static com.dorravex.OAConnect.UI.LoginJobsTest.page;
import static com.dorravex.OAConnect.UI.LoginJobsTest.passwordLogin;
import static com.dorravex.OAConnect.UI.StartTest.pick;
import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, forgotten password, industry labels and the profile photo, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @Before
    public void firstStartChoseALabel() {
        // Levels 1 and 11 are the label already chosen; the industry test expects them replaced by
        // 2 and 21.
        UserLabelManager.saveLevels(1, 11);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** RegisterActivity -> VerificationCodeActivity with the SMS code (a wrong one first); returns the MainActivity it opens. */
    static MainActivity register(String phone, String password) throws Exception {
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(form, R.id.edtPhoneNo, phone);
        type(form, R.id.edtpwd, password);
        form.findViewById(R.id.btnNext).performClick();
        // Next finishes the form for a free number; for a taken one it opens PhoneHasUseActivity
        // instead, as the first test shows.
        until(form::isFinishing);
        VerificationCodeActivity code = open(form, VerificationCodeActivity.class);
        // A wrong code goes first, to check that the server refuses it; the issued code is then
        // typed into the same screen.
        type(code, R.id.edtVC, "000000");
        code.findViewById(R.id.btnSubmit).performClick();
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(code, R.id.edtVC, StandInServers.smsCode(phone));
        code.findViewById(R.id.btnSubmit).performClick();
        until(code::isFinishing);
        // A correct code finishes the code screen and opens MainActivity, which callers use as the
        // origin of the next screen.
        return open(code, MainActivity.class);
    }

    @Test
    public void registerWithTheSmsCodeThenLogInWithThatPasswordAndChooseANickname() throws Exception {
        RegisterActivity taken = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(taken, R.id.edtPhoneNo, "13800000001");
        type(taken, R.id.edtpwd, "abc123");
        taken.findViewById(R.id.btnNext).performClick();
        until(taken::isFinishing);
        // This number is refused as taken, so Next leads to PhoneHasUseActivity, whose login
        // button starts LoginActivity.
        PhoneHasUseActivity used = open(taken, PhoneHasUseActivity.class);
        used.findViewById(R.id.btnLogin).performClick();
        started(used, LoginActivity.class);

        MainActivity main = register("13900000011", "abc123");
        RegisterGuidePepoleActivity referrer = open(main, RegisterGuidePepoleActivity.class);
        referrer.findViewById(R.id.btnCancel).performClick(); // no referrer
        until(referrer::isFinishing);
        // After registering, MainActivity opens the referrer screen; cancelling it returns to a
        // MainActivity started with source home.
        assertEquals("home", open(referrer, MainActivity.class).getIntent().getStringExtra("source"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        here();
        passwordLogin(login, "13900000011", "abc123");
        until(login::isFinishing);
        NicknameActivity nickname = open(open(login, MainActivity.class), NicknameActivity.class); // no nickname yet
        type(nickname, R.id.edtNickName, "Newcomer");
        nickname.findViewById(R.id.btnSubmit).performClick();
        until(nickname::isFinishing);
        // The chosen nickname is stored, and the phone becomes the web login name.
        assertEquals("Newcomer", LoginConfigStore.loadLoginConfig().getNickname());
        assertEquals("13900000011", LoginConfigStore.loadLoginConfig().getWebLoginName());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCodeAndOnlyTheNewOneLogsIn() throws Exception {
        String phone = "13900000012";
        // Registering first gives the reset an existing account whose old password is abc123.
        register(phone, "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        here();
        page(login, NormalLoginFragment.class).getView().findViewById(R.id.login_user_findpwd_textview).performClick();
        FindPwdUNActivity reset = open(login, FindPwdUNActivity.class);
        type(reset, R.id.et_find_pwd_phone, phone);
        reset.findViewById(R.id.bt_find_pwd_code).performClick();
        // The wait uses the StandInServers log entry for this phone's request body with result 0,
        // not a change on screen.
        until(() -> StandInServers.log().contains("{\"mobilePhone\":\"" + phone + "\"} -> r 0")); // 001006 answered
        type(reset, R.id.et_find_pwd_code, StandInServers.smsCode(phone));
        type(reset, R.id.et_find_pwd_new, "xyz789");
        reset.findViewById(R.id.bt_find_pwd_submit).performClick();
        until(reset::isFinishing);
        // Submitting the code with the new password finishes the reset screen with the success
        // toast.
        assertEquals(reset.getString(R.string.find_pwd_success), ShadowToast.getTextOfLatestToast());

        passwordLogin(login, phone, "abc123");
        // The old password now fails with a MaterialDialog; it is dismissed so the next attempt's
        // dialog is not confused with it.
        until(() -> "用户名或密码错误".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        ShadowDialog.getLatestDialog().dismiss();
        passwordLogin(login, phone, "xyz789");
        until(login::isFinishing);
        assertTrue(login.isLogin());
    }

    @Test
    public void industryChosenWhileLoggedInIsSavedWithItsCircles() throws Exception {
        register("13900000013", "abc123");
        // FragmentMe / FragmentHome "switch" open it with a plain intent
        IndustryLabelActivity labels = Robolectric.buildActivity(IndustryLabelActivity.class).setup().get();
        // submitButton becomes visible only once the labels have loaded, so picking waits for it.
        until(() -> labels.submitButton.getVisibility() == View.VISIBLE);
        pick(labels, "种植");
        labels.submitButton.performClick();
        IndustryLabel2Activity kinds = open(labels, IndustryLabel2Activity.class);
        kinds.findViewById(R.id.button_submit).performClick();
        // Submitting with nothing picked on the second screen shows a toast and keeps the screen
        // open.
        assertEquals(kinds.getString(R.string.label_selecte_not_data_toast), ShadowToast.getTextOfLatestToast());
        pick(kinds, "粮食");
        kinds.findViewById(R.id.button_submit).performClick();
        until(kinds::isFinishing);
        // Submitting the second screen finishes both label screens and stores levels 2 and 21,
        // along with the circles from the server's answer.
        assertTrue(labels.isFinishing());
        assertEquals(2, UserLabelManager.loadUserLabel().getLevel1());
        assertEquals(21, UserLabelManager.loadUserLabel().getLevel2());
        assertEquals("种植圈", CircleInfoDao.getInstance().getByCircleId("3").getCirclename()); // from the server's answer
    }

    static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Writes a black 64×48 JPEG, creating parent directories first; the height 48 is what the
        // last assertion reads back.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void profilePhotoIsCroppedUploadedAndServedBackAsTheAvatar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers.login(app, "13800000002", "123456");
        here(); // camera and storage granted
        Me_UserInfo_V2 profile = Robolectric.buildActivity(Me_UserInfo_V2.class).setup().get(); // FragmentMe's avatar row
        profile.findViewById(R.id.rl_userinfo_avatar).performClick();
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Idling the main looper lets the chooser dialog lay out its list, so position 1 has a
        // view holder to click.
        ShadowLooper.idleMainLooper();
        choice.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick(); // from the album
        Intent album = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The album request is answered with a file URI to a fresh JPEG in the cache directory,
        // which then starts a crop request.
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(new File(app.getCacheDir(), "picked.jpg")))));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The crop intent names its output file in EXTRA_OUTPUT; the test writes a JPEG there
        // before returning RESULT_OK.
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())); // what the crop screen writes
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // Once the upload finishes, the logo path becomes a server URL containing /files/; it must
        // match the head icon, and downloading it returns an image 48 pixels high.
        until(() -> LoginConfigStore.loadLoginConfig().getUserLogoPath().contains("/files/"));
        String avatar = LoginConfigStore.loadLoginConfig().getUserLogoPath();
        assertEquals(avatar, LoginConfigStore.loadLoginConfig().getLoginUserInfo().getheadIcon());
        try (InputStream in = new URL(avatar).openStream()) {
            assertEquals(48, ImageIO.read(in).getHeight()); // the stand-in serves the uploaded picture back
        }
    }
}
