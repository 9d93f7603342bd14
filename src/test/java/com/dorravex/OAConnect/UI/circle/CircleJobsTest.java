/*
 * Drives the circle features of a logged-in user through real screens built by Robolectric,
 * talking to the servers that StandInServers starts once per class. Each test logs in as one or
 * two accounts and posts its own uniquely worded text. It then finds rows by matching that text.
 * Background work is awaited by polling with until, which also steps the main looper. The static
 * helpers here (until, next, row, texts, login, publish, details and others) are also imported by
 * CircleMoreJobsTest. Screens are opened either through taps, with next picking up the started
 * intent, or directly with the extras a real caller would pass.
 */
package com.dorravex.OAConnect.UI.circle;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Manager.bll.circle.CircleTrendsCounter;
import com.dorravex.OAConnect.Manager.business.UploadManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.circle.CircleInfoDao;
import com.dorravex.OAConnect.Manager.circle.CircleListDao;
import com.dorravex.OAConnect.Manager.circle.CircleTrendsDbManager;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.circle.FormFile;
import com.dorravex.OAConnect.Model.circle.circle_list_model;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.fragment.circle.FragmentCircle;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.im.ChatConnection;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.dorravex.OAConnect.view.pullrefreshview.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circle jobs of a logged-in user against the stand-in server: feed, posting, post list, details, trends, reports. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {
    /**
     * Runs once before any test in the class, so every test here talks to the same server
     * processes and sees posts left by earlier tests.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Polls up to 150 rounds. Each round first checks the condition, then advances the main looper
     * by 100 ms of virtual time and sleeps 50 ms of real time so that worker threads can also
     * progress. A condition that turns true after three rounds exits at i = 3. One that never does
     * fails the final assertTrue after about 7.5 s of sleeping.
     */
    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * Intents without an explicit component are dropped. The first explicit one must name the
     * expected class. That activity is then built through Robolectric's full setup lifecycle so
     * its views and loaders run.
     */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Joins the text of every TextView in the tree depth-first, each followed by '|'. EditTexts
     * and buttons count too, so a row showing a name and a body gives "name|body|".
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The list position of the first row showing text, or -1. */
    static int row(ListView list, String text) {
        // Each row is inflated afresh with a null convertView, so the search reflects the
        // adapter's current data rather than what is on screen. It returns -1 when there is no
        // adapter yet.
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            if (v != null && texts(v).contains(text)) return i;
        }
        return -1;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Every account uses the same password. Tests call this again to switch accounts in the middle
     * of a test.
     */
    static void login(String phone) throws Exception {
        DatabaseManager.getInstance().close(); // this test's copy of the user's database, closed before the login's background writes open it
        StandInServers.login(app(), phone, "123456");
    }

    /**
     * Order matters here. The first sync must store the joined circles before the tab is shown.
     * The looper is idled so the tab's fragment transaction commits and feed() can find a visible
     * FragmentCircle. The add button is tapped once so the profile load starts, and
     * isUserInfoLoaded then signals that it finished.
     */
    static MainActivity circleTab() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        until(() -> CircleInfoDao.getInstance().getAll().size() > 0); // the first sync stores the joined circles
        main.findViewById(R.id.rl2).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        feed(main).getView().findViewById(R.id.circle_add_image).performClick(); // the first tap loads the profile
        until(main::isUserInfoLoaded);
        return main;
    }

    static FragmentCircle feed(MainActivity main) {
        // Only a visible FragmentCircle counts. Calling this before the circle tab's transaction
        // has run fails with an AssertionError.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof FragmentCircle && f.isVisible()) return (FragmentCircle) f;
        throw new AssertionError("no circle feed shown");
    }

    static ListView feedList(MainActivity main) {
        return ((PullToRefreshListView) feed(main).getView().findViewById(R.id.circle_fragment_listview)).getAdapterView();
    }

    /** Posts a plain text in circle 1 as CircleSelectPostTypeActivity.openPostType opens the composer. */
    static void publish(String text) throws Exception {
        // These are the extras the composer receives for circle 1. The wait ends only when the
        // composer finishes itself after a successful post, so a rejected post fails the wait.
        Intent intent = new Intent(app(), PostCircleActivity.class).putExtra("from", 1).putExtra("i1", "1").putExtra("i2", 1);
        final PostCircleActivity post = Robolectric.buildActivity(PostCircleActivity.class, intent).setup().get();
        type(post, R.id.cir_content, text);
        post.findViewById(R.id.bar_btn).performClick();
        until(post::isFinishing);
    }

    static ListView postList(CirclePostListActivity posts) {
        return ((PullToRefreshListView) posts.findViewById(R.id.circle_post_list_listview)).getAdapterView();
    }

    /** Circle 1's post list (a post's source line opens it so), once it shows text. */
    static CirclePostListActivity circleOne(String text) throws Exception {
        // A new post list is built on every call, and the wait fails if no row shows the text
        // within until's budget.
        final CirclePostListActivity posts = Robolectric.buildActivity(CirclePostListActivity.class, new Intent(app(), CirclePostListActivity.class).putExtra("i1", "1")).setup().get();
        until(() -> row(postList(posts), text) >= 0);
        return posts;
    }

    /** The id of circle 1's post showing text, as its post list stored it. */
    static String postId(String text) throws Exception {
        // The post list is opened first because it is what stores the loaded posts in
        // CircleListDao under source "1". The first stored post whose content contains the text
        // supplies the id.
        circleOne(text);
        for (circle_list_model m : CircleListDao.getInstance().getListBySource("1")) if (m.getContent().contains(text)) return m.getNote_Id();
        throw new AssertionError("no post " + text);
    }

    /** The details of the post showing text, opened from circle 1's post list. */
    static CircleDetailsActivity details(String text) throws Exception {
        // The same position is passed as both position and id for the click. The details screen
        // shows its root view only once the post has loaded, which is what the last wait checks.
        CirclePostListActivity posts = circleOne(text);
        int pos = row(postList(posts), text);
        postList(posts).performItemClick(null, pos, pos);
        final CircleDetailsActivity details = next(posts, CircleDetailsActivity.class);
        until(() -> details.findViewById(R.id.root).getVisibility() == View.VISIBLE);
        return details;
    }

    /**
     * This works on any screen that has the review input and reply button ids. It is used for the
     * details screen, the post list, the main screen's feed, the full review list and article
     * comments.
     */
    static void send(Activity screen, String text) {
        type(screen, R.id.review_input_edit, text);
        screen.findViewById(R.id.bt_reply_review).performClick();
    }

    /** Picks an item of the menu (收藏 / 删除 or 举报) of the row showing text. */
    static void rowMenu(Activity screen, ListView list, String text, int item, String expected) {
        // The row view is inflated afresh, and its menu area is tapped so that the MaterialDialog
        // list opens. The label at the index is asserted before selecting it, so a menu whose
        // items moved fails here instead of doing the wrong action. The index is 1 for 删除 on one's
        // own post, 1 for 举报 on another's post, and 0 for 收藏.
        list.getAdapter().getView(row(list, text), null, list).findViewById(R.id.circle_list_item_bottom_menu_lay).performClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(expected, menu.getItems().get(item));
        // The selection callback is invoked directly with a throwaway view rather than by clicking
        // a row of the dialog's list.
        menu.onItemSelected(menu, new View(screen), item, menu.getItems().get(item), false);
    }

    /**
     * Returns the post list so a caller can pick up the screen the menu item starts, such as the
     * report screen.
     */
    static CirclePostListActivity postMenu(String text, int item, String expected) throws Exception {
        CirclePostListActivity posts = circleOne(text);
        rowMenu(posts, postList(posts), text, item, expected);
        return posts;
    }

    /**
     * Goes from the circle chooser through the post-type screen to the composer, checks the
     * composer's name-length rule, then deletes the post from the feed.
     */
    @Test
    public void postThroughTheTypeChooserShowsInTheFeed() throws Exception {
        login("13800000001");
        final MainActivity main = circleTab();
        // the feed's add button opens the circle chooser this way once the profile is complete
        ChooseCircleActivity choose = Robolectric.buildActivity(ChooseCircleActivity.class, new Intent(main, ChooseCircleActivity.class).putExtra("from", 1)).setup().get();
        ListView circles = (ListView) choose.findViewById(R.id.s2_list);
        int pos = row(circles, "供求圈");
        circles.performItemClick(null, pos, pos);
        CircleSelectPostTypeActivity types = next(choose, CircleSelectPostTypeActivity.class);
        assertEquals("求购", ((TextView) types.findViewById(R.id.s2_post_type_first)).getText().toString());
        types.findViewById(R.id.s2_post_type_second).performClick();
        PostCircleActivity post = next(types, PostCircleActivity.class);
        // The composer fills the contact phone field from the logged-in account.
        assertEquals("13800000001", ((EditText) post.findViewById(R.id.ed_dh)).getText().toString());
        type(post, R.id.ed_mc, "玉米");
        type(post, R.id.ed_sl, "100");
        type(post, R.id.ed_dj, "2.5");
        type(post, R.id.cir_content, "郑州现货");
        // A two-character name is under the minimum of five, so this tap only shows the toast. The
        // six-character name below passes.
        post.findViewById(R.id.bar_btn).performClick();
        assertEquals("商品名称不能少于5个字", ShadowToast.getTextOfLatestToast());
        type(post, R.id.ed_mc, "优质玉米种子");
        post.findViewById(R.id.bar_btn).performClick();
        until(post::isFinishing);
        until(() -> row(feedList(main), "优质玉米种子") >= 0);

        rowMenu(main, feedList(main), "优质玉米种子", 1, "删除"); // and my own post can go again
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The delete dialog's positive button must be pressed, and the row then disappears from
        // the feed.
        until(() -> row(feedList(main), "优质玉米种子") < 0);
    }

    /**
     * The second account posts first so that the first account's feed has a friend's post to show.
     */
    @Test
    public void feedShowsAFriendsPostAndAsksForAProfileBeforePosting() throws Exception {
        login("13800000002");
        publish("今天天气不错 feed");
        login("13800000001");
        final MainActivity main = circleTab();
        until(() -> row(feedList(main), "今天天气不错 feed") >= 0);
        ListView list = feedList(main);
        int pos = row(list, "今天天气不错 feed");
        // The feed row names the circle the post came from.
        assertTrue(texts(list.getAdapter().getView(pos, null, list)).contains("来源:农友圈"));
        feed(main).getView().findViewById(R.id.circle_add_image).performClick(); // no avatar or area yet
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(app().getString(R.string.user_perfect_info_post_warning)));
        // The dialog does not stop a tap on the feed row from opening the post's details.
        list.performItemClick(null, pos, pos);
        final CircleDetailsActivity details = next(main, CircleDetailsActivity.class);
        until(() -> texts(details.findViewById(R.id.tv_circle_details_owner_name)).contains("Demo Two"));
    }

    @Test
    public void withoutALocationFixThePostButtonActsOnTheFirstTap() throws Exception {
        // With location and phone permissions granted the app asks for a location fix. The fix
        // never arrives, so the profile load waits for the location's time-out error.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        login("13800000001");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        // circleTab is not used, because it taps the add button early. Here the first tap on add
        // happens after the profile has loaded, and that tap must already show the profile
        // warning.
        main.findViewById(R.id.rl2).performClick();
        until(main::isUserInfoLoaded); // the token login once the location has answered: here with its time-out error
        feed(main).getView().findViewById(R.id.circle_add_image).performClick(); // no avatar or area yet
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(app().getString(R.string.user_perfect_info_post_warning)));
    }

    /**
     * Circle 3 is not joined by this account at first, so its post list shows the join button once
     * the circle info has loaded.
     */
    @Test
    public void joinACircleFromItsPostListAndQuitItFromItsInfo() throws Exception {
        login("13800000001");
        // a post's source line opens its circle this way
        final CirclePostListActivity posts = Robolectric.buildActivity(CirclePostListActivity.class, new Intent(app(), CirclePostListActivity.class).putExtra("i1", "3")).setup().get();
        final View join = posts.findViewById(R.id.circle_info_add_button);
        until(() -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        until(() -> join.getVisibility() == View.GONE);
        // The local circle record marks the circle as joined with "1".
        assertEquals("1", CircleInfoDao.getInstance().getByCircleId("3").getIsadd());
        posts.findViewById(R.id.circle_post_list_header_info).performClick();
        final CircleInfoActivity info = next(posts, CircleInfoActivity.class);
        assertEquals("种植圈", ((TextView) info.findViewById(R.id.s2_circle_info_name)).getText().toString());
        View quit = info.findViewById(R.id.s2_circle_info_quit);
        assertEquals(View.VISIBLE, quit.getVisibility());
        quit.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        until(info::isFinishing);
        // Quitting removes the circle's local record entirely rather than clearing its joined
        // flag.
        assertNull(CircleInfoDao.getInstance().getByCircleId("3"));
        // The info screen's result is replayed into the post list by hand, and the post list then
        // finishes itself.
        shadowOf(posts).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), null);
        assertTrue(posts.isFinishing());
    }

    /** A post's pictures refused by the server (a session that has expired) show the server's reason. */
    @Test
    public void refusedPictureUploadShowsTheServersReason() throws Exception {
        // The picture is three arbitrary bytes, and the session id is one the server refuses.
        File picture = new File(app().getCacheDir(), "refused.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        LoginConfig expired = new LoginConfig();
        expired.setSessionId("expired");
        // Any exception is turned into its message, so the Future carries the server's reason
        // instead of failing. A successful upload would return text starting with "uploaded",
        // which would fail the equality below.
        Future<String> upload = Executors.newSingleThreadExecutor().submit(() -> { // PostCircleActivity uploads on a worker too
            try {
                return "uploaded " + new UploadManager(app(), expired).batchUpload(new FormFile[]{new FormFile(picture, "file1", "jpg")});
            } catch (Exception e) {
                return e.getMessage();
            }
        });
        assertEquals("登录已过期", upload.get(30, TimeUnit.SECONDS));
        // The upload shows its toast through the main looper, so the looper is idled before the
        // toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
    }

    /** With circle 1's post list open, the user quits another circle: circle 1 still shows as joined, with no join button. */
    @Test
    public void quittingAnotherCircleLeavesThisPostListJoined() throws Exception {
        login("13800000001");
        // Circle 1 is already joined by this account, so the joined layout shows once the list has
        // loaded.
        final CirclePostListActivity posts = Robolectric.buildActivity(CirclePostListActivity.class, new Intent(app(), CirclePostListActivity.class).putExtra("i1", "1")).setup().get();
        final View joined = posts.findViewById(R.id.circle_info_add_nvg_layout);
        until(() -> joined.getVisibility() == View.VISIBLE);
        // The event carries circle id "2" rather than the "1" this list shows.
        EventBus.getDefault().post(new CircleFragmentCircleListMsgEvent("2", "", new Date(), 3)); // as CircleInfoActivity posts it on quitting 养猪圈
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, joined.getVisibility());
        assertEquals(View.GONE, posts.findViewById(R.id.circle_info_add_button).getVisibility());
    }

    /** The user praises a review, then reopens the post's details while the phone reports no network: the review's praise box is checked, with no network-error toast. */
    @Test
    public void reviewIPraisedStaysCheckedWhenTheDetailsOpenOffline() throws Exception {
        // Praises a review online, then rebuilds the same details screen with no active network
        // and checks that the praise is still shown without a network error.
        login("13800000001");
        publish("赞评论 offline");
        final CircleDetailsActivity details = details("赞评论 offline");
        send(details, "说得对");
        final ViewGroup reviews = (ViewGroup) details.findViewById(R.id.ll_circle_details_review);
        until(() -> texts(reviews).contains("说得对"));
        reviews.getChildAt(0).findViewById(R.id.cb_circle_details_praise).performClick();
        until(() -> texts(reviews.getChildAt(0).findViewById(R.id.tv_circle_details_praise_list)).contains("Demo One"));

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The original network info is kept and put back in the finally block, so later tests
        // still see a network.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            final CircleDetailsActivity again = Robolectric.buildActivity(CircleDetailsActivity.class, details.getIntent()).setup().get();
            until(() -> again.findViewById(R.id.root).getVisibility() == View.VISIBLE);
            View review = ((ViewGroup) again.findViewById(R.id.ll_circle_details_review)).getChildAt(0);
            assertTrue(((CheckBox) review.findViewById(R.id.cb_circle_details_praise)).isChecked());
            assertNotEquals(app().getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    /**
     * The post list's own review input and praise button, used without opening the details. The
     * details screen then confirms what the server stored.
     */
    @Test
    public void postListTakesAReviewAndAPraiseInline() throws Exception {
        login("13800000001");
        publish("围观 list");
        CirclePostListActivity posts = circleOne("围观 list");
        final ListView list = postList(posts);
        final int pos = row(list, "围观 list");
        list.getAdapter().getView(pos, null, list).findViewById(R.id.circle_list_item_bottom_observation_lay).performClick();
        assertEquals(View.VISIBLE, posts.findViewById(R.id.review_input_layout).getVisibility());
        // Empty input must be refused with a toast before anything is sent.
        send(posts, "");
        assertEquals(app().getString(R.string.article_review_content_empty_warning), ShadowToast.getTextOfLatestToast());
        send(posts, "沙发");
        // The row is re-inflated on each poll, so the new review shows once the adapter's data has
        // been updated.
        until(() -> texts(list.getAdapter().getView(pos, null, list)).contains("沙发"));
        list.getAdapter().getView(pos, null, list).findViewById(R.id.circle_list_item_bottom_support_lay).performClick();
        until(() -> texts(list.getAdapter().getView(pos, null, list).findViewById(R.id.tv_circle_list_praise)).contains("Demo One"));

        CircleDetailsActivity details = details("围观 list"); // what the server kept
        assertTrue(texts(details.findViewById(R.id.ll_circle_details_review)).contains("沙发"));
        assertEquals(1, ((GridView) details.findViewById(R.id.gv_circle_details_praise_gridview)).getAdapter().getCount());
    }

    /** The logged-in user reviews and praises the post from its details screen. */
    static void reviewAndPraise(String post, String review) throws Exception {
        final CircleDetailsActivity details = details(post);
        send(details, review);
        until(() -> texts(details.findViewById(R.id.ll_circle_details_review)).contains(review));
        details.findViewById(R.id.iv_circle_details_praise).performClick();
        until(() -> ((GridView) details.findViewById(R.id.gv_circle_details_praise_gridview)).getAdapter().getCount() == 1);
    }

    /**
     * The second account reviews and praises its own post. The first account then sees both on the
     * feed row and replies to that review from the feed.
     */
    @Test
    public void feedRowShowsAnotherUsersPraiseAndReviewAndTheReviewTakesAReply() throws Exception {
        login("13800000002");
        publish("卖仔猪 feed");
        reviewAndPraise("卖仔猪 feed", "还有货吗");

        login("13800000001");
        final MainActivity main = circleTab();
        until(() -> row(feedList(main), "卖仔猪 feed") >= 0);
        final ListView list = feedList(main);
        final int pos = row(list, "卖仔猪 feed");
        View item = list.getAdapter().getView(pos, null, list);
        assertTrue(texts(item.findViewById(R.id.tv_circle_list_praise)).contains("Demo Two"));
        ((ViewGroup) item.findViewById(R.id.ll_circle_list_review_content)).getChildAt(0).performClick(); // Demo Two：还有货吗
        send(main, "有");
        // Replies appear as the replier's name, 回复, the reviewed user's name, a full-width colon
        // and the text.
        until(() -> texts(list.getAdapter().getView(pos, null, list)).contains("Demo One回复Demo Two：有"));
    }

    @Test
    public void detailsTakeAReviewAReplyToItAndAPraise() throws Exception {
        login("13800000001");
        publish("出栏啦 details");
        final CircleDetailsActivity details = details("出栏啦 details");
        // Input made only of spaces is refused like empty input.
        send(details, "  ");
        assertEquals(app().getString(R.string.article_review_content_empty_warning), ShadowToast.getTextOfLatestToast());
        send(details, "好帖");
        final ViewGroup reviews = (ViewGroup) details.findViewById(R.id.ll_circle_details_review);
        until(() -> texts(reviews).contains("好帖"));
        // The add-review icon on the first review turns the next send into a reply to that review.
        reviews.getChildAt(0).findViewById(R.id.iv_circle_details_add_review).performClick();
        send(details, "谢谢支持");
        until(() -> texts(reviews).contains("谢谢支持"));
        details.findViewById(R.id.iv_circle_details_praise).performClick();
        final GridView praises = (GridView) details.findViewById(R.id.gv_circle_details_praise_gridview);
        until(() -> praises.getAdapter().getCount() == 1);

        // A second details screen is loaded from the server, so the review, the reply and the
        // single praise must all have been stored there.
        final CircleDetailsActivity again = details("出栏啦 details"); // what the server kept
        String shown = texts(again.findViewById(R.id.ll_circle_details_review));
        assertTrue(shown, shown.contains("好帖") && shown.contains("谢谢支持"));
        assertEquals(1, ((GridView) again.findViewById(R.id.gv_circle_details_praise_gridview)).getAdapter().getCount());
    }

    /**
     * Two accounts praise the same post, and the full praise list must then hold both.
     */
    @Test
    public void praiseListShowsEveryoneWhoPraised() throws Exception {
        login("13800000002");
        publish("求点赞 praise");
        CircleDetailsActivity details = details("求点赞 praise");
        details.findViewById(R.id.iv_circle_details_praise).performClick();
        login("13800000001");
        // The post id is read while logged in as the first account. The praise list screen needs
        // that id as its targetId extra.
        String id = postId("求点赞 praise");
        details = details("求点赞 praise");
        details.findViewById(R.id.iv_circle_details_praise).performClick();
        // as the details' "more praises" link opens it
        Intent intent = new Intent(app(), CirclePraiseDetailsActivity.class).putExtra("targetId", id).putExtra("praiseType", "1");
        CirclePraiseDetailsActivity list = Robolectric.buildActivity(CirclePraiseDetailsActivity.class, intent).setup().get();
        final GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gv_circle_details_praise_gridview)).getRefreshableView();
        until(() -> grid.getAdapter().getCount() == 2);
    }

    @Test
    public void trendsShowAnotherUsersReviewAndPraiseOfMyPost() throws Exception {
        // The chat connection is closed before the other account acts, so the review and praise
        // notices wait on the server until the first account connects again.
        ChatConnection.getInstance().closeConnection();
        login("13800000001");
        publish("我的新帖 trends");
        login("13800000002");
        reviewAndPraise("我的新帖 trends", "写得好");

        login("13800000001");
        // The notices arrive only after this connect, and the wait expects exactly two stored
        // trends, one for the review and one for the praise.
        ChatConnection.getInstance().connect(); // the pushes waited offline in Prosody
        try {
            until(() -> CircleTrendsDbManager.getInstance().getAll().size() == 2);
        } finally {
            ChatConnection.getInstance().closeConnection();
        }
        MainActivity main = circleTab();
        View bar = feed(main).getView().findViewById(R.id.circle_trends_relativelayout);
        // The '|' separators from texts are stripped so the bar's pieces read as one sentence.
        assertEquals("2条动态通知", texts(bar).replace("|", ""));
        bar.performClick();
        CircleTrendsActivity trends = next(main, CircleTrendsActivity.class);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) trends.findViewById(R.id.circle_firend_listview)).getRefreshableView();
        int review = row(list, "写得好"), praises = 0;
        assertTrue(texts(list.getAdapter().getView(review, null, list)).contains("Demo Two"));
        // Counts the rows about this post that show the praise icon. Exactly one is expected,
        // which is the praise notice.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v != null && texts(v).contains("我的新帖 trends") && v.findViewById(R.id.circle_trends_item_praise).getVisibility() == View.VISIBLE) praises++;
        }
        assertEquals(1, praises);
        // Opening the trends screen brings the unread trend count down to zero or below.
        assertTrue(CircleTrendsCounter.getInstance().getTrendsNumber() <= 0);
    }

    /**
     * Reports another account's post. Submitting without a reason must be refused, and the report
     * the server logs must carry the post id and the chosen reason's label.
     */
    @Test
    public void reportNeedsAReasonThenReachesTheServer() throws Exception {
        login("13800000002");
        publish("广告帖 report");
        login("13800000001");
        CirclePostListActivity posts = postMenu("广告帖 report", 1, "举报");
        final CirclePostReportActivity report = next(posts, CirclePostReportActivity.class);
        String id = report.getIntent().getStringExtra("postId");
        assertTrue(texts(report.findViewById(R.id.s2_report_target)).contains("Demo Two"));
        // No reason is chosen yet, so the submit tap only shows the choose-a-reason toast.
        report.findViewById(R.id.bar_btn).performClick();
        assertEquals(app().getString(R.string.s2_report_choose), ShadowToast.getTextOfLatestToast());
        RadioGroup reasons = (RadioGroup) report.findViewById(R.id.s2_report_reasons);
        reasons.getChildAt(0).performClick();
        type(report, R.id.s2_report_content, "卖假药");
        report.findViewById(R.id.bar_btn).performClick();
        until(report::isFinishing);
        assertEquals(app().getString(R.string.s2_report_success), ShadowToast.getTextOfLatestToast());
        // StandInServers.log records the received report as this exact line, built from the post
        // id and the first radio button's text.
        assertTrue(StandInServers.log().contains("report of post " + id + ": " + ((RadioButton) reasons.getChildAt(0)).getText()));
    }


    /**
     * Tabs are told apart by the "position" argument of each fragment. Tab 0 holds the account's
     * own posts and tab 1 the posts it collected.
     */
    static ListView myPostTab(CircleMyPostListActivity mine, int tab) {
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("position") == tab) return ((PullToRefreshListView) f.getView().findViewById(R.id.lv_pull_to_refresh_view)).getAdapterView();
        }
        throw new AssertionError("no tab " + tab);
    }

    @Test
    public void myPostsListMyOwnPostsAndTheOnesICollected() throws Exception {
        login("13800000002");
        publish("别人的帖 mine");
        login("13800000001");
        publish("自己的帖 mine");
        // The collect action is asynchronous, and its success toast marks that the server has it.
        postMenu("别人的帖 mine", 0, "收藏");
        until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // as the "我的帖子" row of the me tab opens it
        Intent intent = new Intent(app(), CircleMyPostListActivity.class).putExtra("UserInfo_ArchiveId", LoginConfigStore.loadLoginConfig().getArchiveId());
        final CircleMyPostListActivity mine = Robolectric.buildActivity(CircleMyPostListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The wait needs both tabs filled, and then each tab must lack the other tab's post.
        until(() -> row(myPostTab(mine, 0), "自己的帖 mine") >= 0 && row(myPostTab(mine, 1), "别人的帖 mine") >= 0);
        assertEquals(-1, row(myPostTab(mine, 0), "别人的帖 mine"));
        assertEquals(-1, row(myPostTab(mine, 1), "自己的帖 mine"));
    }
}
