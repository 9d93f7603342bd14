/*
 * Runs more circle features through real screens under Robolectric, reusing the static helpers of
 * CircleJobsTest such as login, publish, until, row and send. The servers from StandInServers
 * start once per class, and each test switches accounts with login. Some data is seeded by calling
 * the server directly with attrs-built requests, and the same calls read back what the server kept
 * after a UI action. Taps that start screens are followed by next or Screens.open. After each
 * test, Screens.forgetSubscribers is called.
 */
package com.dorravex.OAConnect.UI.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.layout.receiver.ReceiveSystemNoticeMessage;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.article.ArticleReviewDetailsActivity;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.UI.me.MyPraiseListActivity;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.testsupport.Menus;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.dorravex.OAConnect.view.pullrefreshview.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static com.dorravex.OAConnect.UI.circle.CircleJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More circle jobs: the praise lists, a friend's posts, all reviews of a post, article comments from a notice, the details menu. */
@RunWith(RobolectricTestRunner.class)
public class CircleMoreJobsTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @After
    public void forget() throws Exception {
        Screens.forgetSubscribers();
    }

    /**
     * Takes keys and values alternately, so attrs("id", "77") gives {"id":"77"}. An odd number of
     * arguments throws on the last key.
     */
    static JsonObject attrs(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    /**
     * Same lookup as CircleJobsTest.myPostTab: the tab fragment is matched by its "position"
     * argument, and the pull-to-refresh list inside it is returned.
     */
    static ListView tab(FragmentActivity screen, int position) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("position") == position) return ((PullToRefreshListView) f.getView().findViewById(R.id.lv_pull_to_refresh_view)).getAdapterView();
        }
        throw new AssertionError("no tab " + position);
    }

    static View rowView(ListView list, String text) {
        // If the text is missing, row gives -1, so callers wait for the row before calling this.
        return list.getAdapter().getView(row(list, text), null, list);
    }

    /** Demo Two's card, as the friend list opens it. */
    static Contacts_UserInfo_V2 demoTwosCard() throws Exception {
        // The card is opened with the friend's archive id as its extra, and the wait lasts until
        // the profile has loaded the name.
        final Contacts_UserInfo_V2 card = Robolectric.buildActivity(Contacts_UserInfo_V2.class, new Intent(app(), Contacts_UserInfo_V2.class).putExtra("archiveId", "10002")).setup().get();
        until(() -> "Demo Two".equals(((TextView) card.findViewById(R.id.user_name)).getText().toString()));
        return card;
    }

    static MyPraiseListActivity myPraisesFromTheMeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        // Selects the me tab, then idles the looper so the tab's views exist before its praise row
        // is tapped.
        main.findViewById(R.id.rl4).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.me_zan_layout).performClick();
        return next(main, MyPraiseListActivity.class);
    }

    /**
     * The first account praises the second account's card anonymously with a note. It then checks
     * the given-praise tab of its own praise list, and the received tab as the second account.
     */
    @Test
    public void anonymousPraiseOnAFriendsCardShowsInBothPraiseLists() throws Exception {
        login("13800000001");
        final Contacts_UserInfo_V2 card = demoTwosCard();
        card.findViewById(R.id.text_praise).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.praise_dialog_anonymous)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.praise_dialog_text)).setText("种地能手");
        dialog.findViewById(R.id.praise_dialog_confirm).performClick();
        // The card's praise count turns into "1" once the server accepts the praise.
        until(() -> "1".equals(((TextView) card.findViewById(R.id.text_praise)).getText().toString()));
        card.findViewById(R.id.text_praise).performClick(); // once a day only
        assertEquals("亲，今天已经点过赞了，明天再来吧~", ShadowToast.getTextOfLatestToast());

        final MyPraiseListActivity given = myPraisesFromTheMeTab();
        until(() -> row(tab(given, 1), "种地能手") >= 0);
        String shown = texts(rowView(tab(given, 1), "种地能手"));
        // The praised user's name and the anonymous mark both show on the giver's row.
        assertTrue(shown, shown.contains("Demo Two") && shown.contains("匿名"));
        // The row's date uses the pattern with a trailing space, so only today's date part is
        // matched, not the time.
        assertTrue(shown, shown.contains(DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd "))); // the praise's date, readable
        assertEquals("我赞过的(1)", ((TextView) given.findViewById(R.id.tv_tab_right)).getText().toString());

        login("13800000002");
        final MyPraiseListActivity got = myPraisesFromTheMeTab();
        until(() -> row(tab(got, 0), "种地能手") >= 0);
        shown = texts(rowView(tab(got, 0), "种地能手"));
        // On the receiving side the row shows the anonymous mark and not the giver's name.
        assertTrue(shown, shown.contains("匿名") && !shown.contains("Demo One"));
        assertEquals("收到的赞(1)", ((TextView) got.findViewById(R.id.tv_tab_left)).getText().toString());
    }

    /**
     * Both accounts post, and the friend's card then lists only the friend's post. Tapping it
     * opens details owned by the friend.
     */
    @Test
    public void friendsCardListsOnlyTheirPostsWhichOpenTheirDetails() throws Exception {
        login("13800000002");
        publish("朋友的帖 friend");
        login("13800000001");
        publish("我的帖 friend");
        Contacts_UserInfo_V2 card = demoTwosCard();
        card.findViewById(R.id.circle_layout).performClick();
        FirendCircleListActivity theirs = next(card, FirendCircleListActivity.class);
        final ListView posts = ((PullToRefreshListView) theirs.findViewById(R.id.lv_pull_to_refresh_view)).getAdapterView();
        until(() -> row(posts, "朋友的帖 friend") >= 0);
        assertEquals(-1, row(posts, "我的帖 friend"));
        int pos = row(posts, "朋友的帖 friend");
        posts.performItemClick(null, pos, pos);
        final CircleDetailsActivity details = next(theirs, CircleDetailsActivity.class);
        until(() -> texts(details.findViewById(R.id.tv_circle_details_owner_name)).contains("Demo Two"));
    }

    /**
     * Six reviews are created straight through the server before the details open, so the details
     * list starts full.
     */
    @Test
    public void allReviewsOfAPostTakeAReviewAPraiseAndADelete() throws Exception {
        login("13800000001");
        publish("热帖 reviews");
        String id = postId("热帖 reviews");
        for (int i = 1; i <= 6; i++) StandInServers.call("021001", attrs("postId", id, "content", "评论" + i)); // as the details send them
        CircleDetailsActivity details = details("热帖 reviews");
        // The oldest review, 评论1, is left out of the details, which show the last five of the six.
        assertFalse(texts(details.findViewById(R.id.ll_circle_details_review)).contains("评论1")); // the details show the last five
        details.findViewById(R.id.tv_circle_details_more_review).performClick();
        CircleReviewDetailsActivity all = next(details, CircleReviewDetailsActivity.class);
        final ListView list = (ListView) all.findViewById(R.id.lv_circle_review_listview);
        until(() -> row(list, "评论1") >= 0 && row(list, "评论6") >= 0);
        send(all, "");
        assertEquals(app().getString(R.string.article_review_content_empty_warning), ShadowToast.getTextOfLatestToast());
        send(all, "第七条");
        until(() -> row(list, "第七条") >= 0);
        // The praise box on a row of the full list sends the praise, and the row's praise list
        // then names the praiser.
        rowView(list, "评论6").findViewById(R.id.cb_circle_praise).performClick();
        until(() -> texts(rowView(list, "评论6").findViewById(R.id.tv_circle_praise_list)).contains("Demo One"));
        // Deleting asks for confirmation, which Menus.confirm accepts. The row must then leave the
        // list.
        rowView(list, "评论1").findViewById(R.id.tv_circle_delete_review).performClick();
        Menus.confirm();
        until(() -> row(list, "评论1") < 0);

        // A fresh screen built from the same intent reloads from the server, so it reflects the
        // new review, the praise and the deletion.
        CircleReviewDetailsActivity again = Robolectric.buildActivity(CircleReviewDetailsActivity.class, all.getIntent()).setup().get(); // what the server kept
        final ListView kept = (ListView) again.findViewById(R.id.lv_circle_review_listview);
        until(() -> row(kept, "第七条") >= 0);
        assertEquals(-1, row(kept, "评论1"));
        assertTrue(texts(rowView(kept, "评论6").findViewById(R.id.tv_circle_praise_list)).contains("Demo One"));
    }

    @Test
    public void articleNoticeOpensItsCommentsWhichTakeACommentAReplyAndADelete() throws Exception {
        login("13800000001");
        // A bare Activity hosts the notice row and is what the row's tap starts the comments
        // screen from.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        ChatMessage notice = new ChatMessage();
        // The notice's JSON names the article id "77" and title, which the comments screen is
        // opened for.
        notice.setmsg_content("{\"type\":\"system_notice\",\"data\":{\"function\":\"1\",\"id\":\"77\",\"title\":\"文章评论\","
                + "\"article_title\":\"春耕备肥\",\"content\":\"你的文章有新评论\",\"time\":\"12-16 08:00\"}}");
        // the chat adapter's row for a system notice (type 25)
        View row = ReceiveSystemNoticeMessage.getInstance(chat, BaseChatEnumType.chat, new Handler(), new HashMap<>()).getLayout(null, notice, 25);
        assertEquals("春耕备肥", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        row.findViewById(R.id.linLayPanel).performClick();
        ArticleReviewDetailsActivity comments = Screens.open(chat, ArticleReviewDetailsActivity.class);
        final ListView list = (ListView) comments.findViewById(R.id.lv_circle_review_listview);
        // A single space counts as empty input and is refused with a toast.
        send(comments, " ");
        assertEquals(app().getString(R.string.article_review_content_empty_warning), ShadowToast.getTextOfLatestToast());
        send(comments, "好文章");
        until(() -> row(list, "好文章") >= 0);
        // The add-review icon on the comment aims the next send at it as a reply, which then shows
        // inside that comment's row.
        rowView(list, "好文章").findViewById(R.id.iv_circle_add_review).performClick();
        send(comments, "同意");
        until(() -> texts(rowView(list, "好文章")).contains("同意"));

        ArticleReviewDetailsActivity again = Robolectric.buildActivity(ArticleReviewDetailsActivity.class, comments.getIntent()).setup().get(); // what the server kept
        final ListView kept = (ListView) again.findViewById(R.id.lv_circle_review_listview);
        until(() -> row(kept, "好文章") >= 0 && texts(rowView(kept, "好文章")).contains("同意"));
        // Deletion happens on the reloaded screen, so the test deletes the comment the server
        // returned.
        rowView(kept, "好文章").findViewById(R.id.tv_circle_delete_review).performClick();
        Menus.confirm();
        until(() -> row(kept, "好文章") < 0);
        // Asked directly, the server returns no comments for article 77 once the only one is
        // deleted.
        assertEquals(0, StandInServers.call("050001", attrs("id", "77")).domains.getAsJsonArray("commentList").size());
    }

    /**
     * The details screen's right-hand menu collects another account's post and deletes the
     * account's own post. Both results are checked by asking the server directly.
     */
    @Test
    public void detailsMenuCollectsAnothersPostAndDeletesMyOwn() throws Exception {
        login("13800000002");
        publish("别人的帖 menu");
        login("13800000001");
        publish("我的帖 menu");
        CircleDetailsActivity other = details("别人的帖 menu");
        // The menu is a popup window, and Screens.text looks for a row labelled 删除 in it,
        // returning null when there is none.
        other.findViewById(R.id.bar_right).performClick();
        assertNull(Screens.text(shadowOf(app()).getLatestPopupWindow().getContentView(), "删除")); // only my own posts can go
        Menus.pick("收藏");
        until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // what my collected posts list (CircleMyPostListFragment's request)
        assertTrue(StandInServers.call("020002", attrs("currentPage", "0", "archiveId", "10001", "partType", "1")).domains.toString().contains("别人的帖 menu"));

        final CircleDetailsActivity mine = details("我的帖 menu");
        mine.findViewById(R.id.bar_right).performClick();
        Menus.pick("删除");
        // Deleting takes two steps, choosing the item and confirming, and the details screen then
        // finishes itself.
        Menus.confirm();
        until(mine::isFinishing);
        // Circle 1's post list, asked from the server, must still hold the other account's post
        // and no longer hold the deleted one.
        String left = StandInServers.call("020002", attrs("circleId", "1")).domains.toString();
        assertTrue(left.contains("别人的帖 menu") && !left.contains("我的帖 menu"));
    }
}
