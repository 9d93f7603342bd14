/*
 * Drives the public-account screens under Robolectric against StandInServers, which is started
 * once for the class before any test runs. Three of the four tests begin with follow(). It
 * registers a fresh random user and follows account 9001 on its info page. Later steps check the
 * local stores (PublicAccountDAL, MenuDao), the Me tab grid of MainActivity and the screens opened
 * from it. The helpers meGrid, clickCell and action find views by their visible text through
 * Screens.text, so cells and rows are located by title rather than by position. Each asynchronous
 * result is polled with until() before the next step relies on it.
 */
package com.dorravex.OAConnect.UI.PublicAccount;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.chatroom.MenuDao;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.IM.PublicChatActivity;
import com.dorravex.OAConnect.UI.MyAppActivity;
import com.dorravex.OAConnect.UI.NoAttentionPublic.NoAttentionPublicActivity;
import com.dorravex.OAConnect.UI.fragment.FragmentMe;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.testsupport.Menus;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.text;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Public accounts against the stand-in: follow on the account page, its menus, the "Me" service grid, recommended apps, the info page's menu and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountJobsTest {
    /**
     * Used to register users and to resolve string resources such as button labels, so assertions
     * match whatever the resources hold.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        // Every test here needs the server to answer, so it must be running before any activity is
        // created.
        StandInServers.start();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass rewrites the given intent's target in place, so callers pass only extras;
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** A new user follows the seeded account 农信助手 on its page, as PublicAccountNavigator opens it for an unknown account. */
    void follow() throws Exception {
        // Builds a new phone number each run from "136" plus eight zero-padded digits of a random
        // value below 1e8. For example, 0.0123 gives 1230000, formatted as "01230000", making
        // 13601230000, so repeated runs rarely reuse a registered number.
        StandInServers.register(app, "136" + String.format("%08d", (long) (Math.random() * 1e8)), "123456");
        final PublicAccount_Account_Info page = start(PublicAccount_Account_Info.class, new Intent().putExtra("accountId", "9001"));
        // The name is filled in asynchronously, so the follow button is only looked at once the
        // page has loaded.
        until(() -> "农信助手".equals(((TextView) page.findViewById(R.id.public_account_name_textView1)).getText().toString()));
        View follow = page.findViewById(R.id.me_about_oaconnect_feedback_button1);
        // Asserting the button is shown before clicking makes the test fail clearly if the page
        // rendered without it.
        assertTrue(follow.isShown());
        follow.performClick();
        until(page::isFinishing);
        // Following closes the info page and starts PublicChatActivity for the same account id,
        // which started() reads from the page's launched intents.
        assertEquals("9001", started(page, PublicChatActivity.class).getStringExtra("accountId"));
    }

    /** The Me tab of the main screen, opened logged in (its start syncs the accounts and services). */
    static View meGrid(final MainActivity main) throws Exception {
        // rl4 switches the main screen to the Me tab; the grid exists only after that, so it is
        // polled for instead of read right after the click.
        main.findViewById(R.id.rl4).performClick();
        until(() -> main.findViewById(R.id.gridview) != null);
        return main.findViewById(R.id.gridview);
    }

    static void clickCell(View grid, String title) {
        // The found title view's parent is treated as the cell's item view; getPositionForView
        // maps the title to its adapter position, and the item id passed is 0.
        View cell = text(grid, title);
        ((GridView) grid).performItemClick((View) cell.getParent(), ((GridView) grid).getPositionForView(cell), 0);
    }

    /** The row's button when it reads label, or null. */
    static View action(ListView rows, String name, String label) {
        View title = text(rows, name);
        // Returning null while no row shows the name lets until() poll this helper.
        if (title == null) return null;
        // getChildAt takes an index among the visible children, so the adapter position is shifted
        // by the first visible position; for example, position 5 with first visible 3 is child 2.
        View row = rows.getChildAt(rows.getPositionForView(title) - rows.getFirstVisiblePosition());
        // The label is searched only inside that row, so the same call tells a remove state from
        // an add state.
        return text(row, label);
    }

    @Test
    public void accountPageFollowsTheAccountAndKeepsItsMenusAndTheMeGridShowsIt() throws Exception {
        follow();
        // After following, the local store holds account 9001 with state 1, and the first entry of
        // its menu list for argument 1 is 今日行情.
        assertEquals(1, PublicAccountDAL.getInstance().findByAccountId("9001").getaccount_state());
        assertEquals("今日行情", MenuDao.getInstance().getMenuList("9001", 1).get(0).getmenu_name());

        final MainActivity main = start(MainActivity.class, new Intent().putExtra("source", "home"));
        final View grid = meGrid(main);
        // The grid fills after the main screen's sync, so the cell is awaited before it is
        // clicked.
        until(() -> text(grid, "农信助手") != null);
        clickCell(grid, "农信助手");
        // Tapping a followed account's cell opens its chat screen with that account id.
        assertEquals("9001", started(main, PublicChatActivity.class).getStringExtra("accountId"));
    }

    @Test
    public void myAppsFromTheMeGridRemovesAndAddsBackAServiceAndRemovesTheAccountFromTheGrid() throws Exception {
        follow();
        final MainActivity main = start(MainActivity.class, new Intent().putExtra("source", "home")); // its sync brings the service 农信商城
        final View grid = meGrid(main);
        until(() -> text(grid, "农信助手") != null);
        // The cell titled by home_func_tjgd opens MyAppActivity, whose list rows carry remove or
        // add buttons.
        clickCell(grid, app.getString(R.string.home_func_tjgd));
        MyAppActivity mine = open(main, MyAppActivity.class);
        final ListView rows = (ListView) mine.findViewById(R.id.lv_list);
        // After each click the test waits for the row's label to flip rather than assuming it
        // flips at once; remove then add leaves the service followed, which the local state 1 for
        // 9002 confirms.
        until(() -> action(rows, "农信商城", app.getString(R.string.my_app_remove)) != null);
        action(rows, "农信商城", app.getString(R.string.my_app_remove)).performClick();
        until(() -> action(rows, "农信商城", app.getString(R.string.my_app_add)) != null);
        action(rows, "农信商城", app.getString(R.string.my_app_add)).performClick();
        until(() -> action(rows, "农信商城", app.getString(R.string.my_app_remove)) != null);
        assertEquals(1, PublicAccountDAL.getInstance().findByAccountId("9002").getaccount_state());

        // Removing the account drops its row from this list and also from the Me grid of the
        // MainActivity still open underneath, so both are awaited.
        action(rows, "农信助手", app.getString(R.string.my_app_remove)).performClick();
        until(() -> text(rows, "农信助手") == null);
        until(() -> text(grid, "农信助手") == null);
    }

    @Test
    public void recommendedAppsOnTheMeTabListAnUnfollowedAccountThatIsFollowedThere() throws Exception {
        // This user follows nothing, so 9001 reaches the local store only through the main
        // screen's sync.
        StandInServers.register(app, "136" + String.format("%08d", (long) (Math.random() * 1e8)), "123456");
        final MainActivity main = start(MainActivity.class, new Intent().putExtra("source", "home"));
        until(() -> PublicAccountDAL.getInstance().findByAccountId("9001") != null); // synced before the user opens the Me tab
        final View grid = meGrid(main);
        // The button is looked up inside the FragmentMe view; get() throws if no such fragment is
        // attached, which fails the test.
        main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentMe).findFirst().get()
                .getView().findViewById(R.id.bar_right).performClick(); // "推荐应用"
        NoAttentionPublicActivity recommended = open(main, NoAttentionPublicActivity.class);
        final ListView rows = (ListView) recommended.findViewById(R.id.lv_list);
        // Adding from the recommended list removes the row and starts the chat screen for 9001;
        // afterwards the earlier main screen's grid shows the account.
        action(rows, "农信助手", app.getString(R.string.my_app_add)).performClick();
        until(() -> text(rows, "农信助手") == null);
        assertEquals("9001", started(recommended, PublicChatActivity.class).getStringExtra("accountId"));
        until(() -> text(grid, "农信助手") != null);
    }

    @Test
    public void infoPageMenuClearsTheHistoryAndUnfollowingRemovesTheAccount() throws Exception {
        follow();
        // as PublicChatActivity's title button opens it
        final PublicAccountInfoAgain info = start(PublicAccountInfoAgain.class, new Intent().putExtra("accountId", "9001").putExtra("account_position", 0));
        assertEquals("农信助手", ((TextView) info.findViewById(R.id.public_account_name_textView1)).getText().toString());
        // The title bar's right button opens a menu; choosing the clear entry asks for
        // confirmation, and the toast reports the result.
        info.findViewById(R.id.bar_right).performClick();
        Menus.pick(app.getString(R.string.pop_menu_clear));
        Menus.confirm();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        // This button unfollows; after confirming, the page finishes and the account is gone from
        // the local store.
        info.findViewById(R.id.me_about_oaconnect_feedback_button3).performClick();
        Menus.confirm();
        until(info::isFinishing);
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertNull(PublicAccountDAL.getInstance().findByAccountId("9001"));
        JsonObject account = new JsonObject();
        account.addProperty("accountId", "9001");
        // Queries the server directly with code 007009 and accountId 9001 and expects its
        // publicAccount state to be 2, so the unfollow is checked on the server and not only in
        // the local store.
        assertEquals(2, StandInServers.call("007009", account).domains.getAsJsonObject("publicAccount").get("state").getAsInt());
    }
}
