/*
 * Builds one circle feed post as JSON and parses it through CircleListParser. It then adds two
 * praisers to the parsed post and renders row 0 through CircleListAdapter inside a Robolectric
 * activity. Finally it reads each text, grid and button state of the row and checks it against
 * what the post data implies.
 */
package com.dorravex.OAConnect.Adapter.circle.list;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.circleparse.CircleListParser;
import com.dorravex.OAConnect.Model.circle.circle_list_model;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPraiseInfo;
import com.dorravex.OAConnect.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CircleListAdapterTest {

    /**
     * Makes a praise entry whose archive id is the name with an "a-" prefix, so "小李" gets "a-小李".
     */
    private static CircleDetailsPraiseInfo praise(String name) {
        CircleDetailsPraiseInfo info = new CircleDetailsPraiseInfo();
        info.setArchiveId("a-" + name);
        info.setName(name);
        return info;
    }

    /**
     * The id must name a TextView in the row: any other view type throws ClassCastException, and
     * an id missing from the row throws NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedRowShowsPostImagesAndPraises() throws Exception {
        JSONArray images = new JSONArray();
        // Three image entries, each with a full and a small URL, so the row is expected to show
        // the grid with 3 items and hide the single-image view.
        for (int i = 1; i <= 3; i++) {
            images.put(new JSONObject().put("postImage", "http://127.0.0.1:9/" + i + ".jpg").put("smallImage", "http://127.0.0.1:9/s" + i + ".jpg"));
        }
        // The date is the current time minus 7,200,000 ms, sent as a string, which the row must
        // show as "2小时前". The content field is itself a JSON string carrying the circle name and
        // the detail text, and praiseTotal is 4 although only two praisers are added below.
        JSONObject post = new JSONObject().put("id", "7").put("circleId", "c1").put("nickName", "老王")
                .put("date", "" + (System.currentTimeMillis() - 2 * 3600 * 1000L)).put("style", 1).put("type", "1")
                .put("content", "{\"circleName\":\"养猪圈\",\"detail\":{\"content\":\"今天出栏\"}}")
                .put("praiseTotal", 4).put("isSupport", true).put("imgList", images);
        // The parser reads its posts from a "postList" array, so the single post is wrapped in
        // one.
        List<circle_list_model> posts = CircleListParser.getInstance().parsePostList(
                new JSONObject().put("postList", new JSONArray().put(post)).toString());
        // two of the four praisers, as the feed keeps them after a praise
        posts.get(0).getPraiseList().add(praise("小李"));
        posts.get(0).getPraiseList().add(praise("小张"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleListAdapter adapter = new CircleListAdapter(activity, "");
        adapter.setData(posts);
        // A null convertView makes the adapter inflate a fresh row, and the ListView serves only
        // as the parent.
        View row = adapter.getView(0, null, new ListView(activity));

        assertEquals("老王", text(row, R.id.circle_list_item_top_nickName_textView));
        assertEquals("今天出栏", text(row, R.id.circle_list_item_content_textView));
        assertEquals("2小时前", text(row, R.id.circle_list_item_top_date_textView));
        assertEquals("来源:养猪圈", text(row, R.id.circle_list_item_bottom_textView_source));
        GridView grid = (GridView) row.findViewById(R.id.circle_list_item_bottom_imageGridView1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.GONE, row.findViewById(R.id.circle_list_item_bottom_single).getVisibility());
        // Only the two added names appear, joined by "、" and followed by "等", while the count view
        // below shows the full total of 4.
        assertEquals("小李、小张等", text(row, R.id.tv_circle_list_praise));
        assertEquals("4", text(row, R.id.circle_list_item_bottom_support_textView));
        // Because the post is sent with isSupport true, the praise button is expected to be
        // disabled.
        assertFalse(row.findViewById(R.id.circle_list_item_bottom_support_lay).isEnabled());
    }
}
