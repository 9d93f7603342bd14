package com.dorravex.OAConnect.UI;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.Register.RegisterActivity;
import com.dorravex.OAConnect.UI.fragment.FragmentHome;
import com.dorravex.OAConnect.UI.fragment.FragmentMe;
import com.dorravex.OAConnect.UI.fragment.FragmentMsg;
import com.dorravex.OAConnect.UI.fragment.FragmentServer;
import com.dorravex.OAConnect.UI.fragment.circle.FragmentCircle;
import com.dorravex.OAConnect.UI.fragment.login.NormalLoginFragment;
import com.dorravex.OAConnect.UI.fragment.login.QuickLoginFragment;
import com.dorravex.OAConnect.UI.label.IndustryLabel2Activity;
import com.dorravex.OAConnect.UI.label.IndustryLabelActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.testsupport.StandInServers;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.dorravex.OAConnect.testsupport.Screens.throughGuide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit runs this once, before any test of the class, and the servers then stay up for every
     * test in it.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    /** The screens built here stay subscribed to the app-wide EventBus; later tests must not reach them. */
    @After
    public void dropSubscribers() throws Exception {
        // Reflection clears the bus's private static default instance, so the next
        // EventBus.getDefault() builds a fresh bus. Without this, activities left registered by
        // this test would receive events posted in later tests.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper (and waits in real time for the stand-in's replies) until done() holds. */
    static void until(Callable<Boolean> done) throws Exception {
        // There are at most 100 rounds of 100 ms of looper time plus 50 ms of real sleep, so a
        // condition gets about 5 s of wall time before the final check. The real sleep lets
        // replies arriving on other threads land.
        for (int i = 0; i < 100 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The condition is checked once more so that one which never held fails here, instead of
        // the caller going on with a screen that is not ready.
        assertTrue(done.call());
    }

    /** The activity the given one opened, as the system would start it. */
    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // Started intents are popped in the order they were recorded. Ones without a component are
        // passed over until an explicit one appears.
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity(); // permission requests and the like
        }
        // The class name must match exactly. setup() then creates, starts and resumes the activity
        // with that same intent, as a real launch would.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Taps the grid cell whose title equals label exactly, passing the child index as both
     * position and id. Only children currently laid out are searched, so a label not on screen
     * ends the test with an AssertionError naming it.
     */
    static void pick(Activity screen, String label) {
        GridView grid = (GridView) screen.findViewById(R.id.industry_label_gridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (label.equals(((TextView) item.findViewById(R.id.industry_label_title)).getText().toString())) {
                grid.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no label " + label);
    }

    /**
     * Returns the first fragment in the support manager's list that reports isVisible, or null
     * when none does. Hidden tab pages are skipped, so after a tab click this gives the page that
     * tab shows.
     */
    static Fragment visible(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void firstStartChoosesAnIndustryThenTheGuideLeadsANewUserToTheLoginAndOnToTheFiveTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash finishes on its own; until advances the looper past its delay.
        until(splash::isFinishing);

        final IndustryLabelActivity labels = next(splash, IndustryLabelActivity.class);
        // The test waits for the button to show before picking, because pick reads the grid as it
        // stands at that moment.
        until(() -> labels.submitButton.getVisibility() == View.VISIBLE);
        pick(labels, "养殖");
        labels.submitButton.performClick();
        IndustryLabel2Activity kinds = next(labels, IndustryLabel2Activity.class);
        pick(kinds, "养猪");
        kinds.findViewById(R.id.button_submit).performClick();
        // Submitting the second level finishes both label screens.
        assertTrue(kinds.isFinishing());
        assertTrue(labels.isFinishing());

        LoginActivity login = next(throughGuide(next(kinds, GuidePageActivity.class)), LoginActivity.class); // not logged in
        LoginJobsTest.here();
        LoginJobsTest.passwordLogin(login, "13800000002", "654321"); // the login carries the chosen label
        // The wrong password comes back as a MaterialDialog showing the server's message. It is
        // dismissed before the second attempt, and the login screen stays open.
        until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "用户名或密码错误".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(login.isFinishing());
        LoginJobsTest.passwordLogin(login, "13800000002", "123456");
        until(login::isFinishing);

        MainActivity main = next(login, MainActivity.class);
        // One second of looper time lets the main screen's start tasks run before the selected tab
        // is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With the 养殖/养猪 choice, the third tab starts selected and is titled 猪联网.
        assertTrue(main.findViewById(R.id.imageview3).isSelected());
        assertEquals("猪联网", ((TextView) main.findViewById(R.id.rl3_title)).getText().toString());
        // tabs and pages are parallel arrays: clicking tabs[i] must leave pages[i] as the first
        // visible fragment. For example, rl3 must show FragmentHome.
        int[] tabs = {R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5};
        Class<?>[] pages = {FragmentMsg.class, FragmentCircle.class, FragmentHome.class, FragmentMe.class, FragmentServer.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(pages[i], visible(main).getClass());
        }
        assertTrue(main.isLogin());
    }

    @Test
    public void loggedOutMessageTabOffersRegisterAndLoginWhichRefusesAnEmptyAccount() throws Exception {
        // The screen is built directly with source home and no login, skipping the splash.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        main.findViewById(R.id.rl1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View page = visible(main).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.chat_msg_list_not_login_layout).getVisibility());
        page.findViewById(R.id.registor_sumit_btn).performClick();
        next(main, RegisterActivity.class);
        page.findViewById(R.id.login_sumit_btn).performClick();

        final LoginActivity login = next(main, LoginActivity.class);
        assertEquals("账号登录", ((TextView) login.findViewById(R.id.tv_tab_left)).getText().toString());
        assertEquals("快捷登录", ((TextView) login.findViewById(R.id.tv_tab_right)).getText().toString());
        LoginJobsTest.here(); // the login pages wait for a location fix
        // The test waits until both login fragments are added. Index 0 is the account login and
        // index 1 the quick login, matching the left and right tab titles.
        until(() -> login.getSupportFragmentManager().getFragments().size() == 2);
        List<Fragment> pages = login.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof NormalLoginFragment);
        assertTrue(pages.get(1) instanceof QuickLoginFragment);
        // Submitting with an empty account field is refused with a toast, and the screen stays
        // open.
        pages.get(0).getView().findViewById(R.id.login_sumit_btn).performClick();
        assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
