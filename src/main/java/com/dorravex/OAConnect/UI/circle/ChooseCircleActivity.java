/*
 * Lists the circles stored locally; a tap opens the next screen for that circle and closes this
 * one. With "from" 2, the shared model is passed on to PostCircleActivity. Otherwise the circle's
 * post types decide. One type opens its composer directly, and two types open
 * CircleSelectPostTypeActivity when they form a known pair. Any other case shows a not-supported
 * toast and keeps the list open.
 */
package com.dorravex.OAConnect.UI.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorravex.OAConnect.Manager.circle.CircleInfoDao;
import com.dorravex.OAConnect.Manager.circle.CircleInfoPosttypeDao;
import com.dorravex.OAConnect.Model.circle.circle_info;
import com.dorravex.OAConnect.Model.circle.circle_info_posttype;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks one of the joined circles to post in ("from" 1) or to share a web page to ("from" 2 with
 * "shareModel"), then opens the composer for it.
 */
public class ChooseCircleActivity extends BaseActivity {
    private List<circle_info> circles;
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_title_list);
        // Any value other than 2, including a missing extra, takes the posting path.
        from = getIntent().getIntExtra("from", 1);
        initTitleBar(getString(from == 2 ? R.string.circle_share_title : R.string.circle_post_title), null);
        circles = CircleInfoDao.getInstance().getAll();
        // A null result becomes an empty list, so the loop below runs zero times and the empty
        // view shows.
        if (circles == null) {
            circles = new ArrayList<circle_info>();
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (circle_info circle : circles) {
            Map<String, Object> row = new HashMap<String, Object>();
            // A null image url becomes "", because the ViewBinder casts the value to String for
            // the loader.
            row.put("icon", circle.getImgUrl() == null ? "" : circle.getImgUrl());
            row.put("title", circle.getCirclename());
            row.put("subtitle", circle.getSubtitle());
            rows.add(row);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, rows, R.layout.s2_icon_text_item,
                new String[]{"icon", "title", "subtitle"}, new int[]{R.id.s2_item_icon, R.id.s2_item_title, R.id.s2_item_subtitle});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String text) {
                // Loads the icon through ImageLoader. Returning false for the text views leaves
                // their binding to SimpleAdapter.
                if (view instanceof ImageView) {
                    ImageLoader.display((String) data, R.drawable.image_defalut, (ImageView) view);
                    return true;
                }
                return false;
            }
        });
        ListView listView = (ListView) findViewById(R.id.s2_list);
        listView.setEmptyView(findViewById(R.id.s2_list_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions match the circles list, because the rows were built from it in the
                // same order.
                choose(circles.get(position).getCircleid());
            }
        });
    }

    private void choose(String circleId) {
        if (from == 2) {
            Intent intent = new Intent(this, PostCircleActivity.class);
            intent.putExtra("from", 2);
            intent.putExtra("i1", circleId);
            // The share model is taken from this screen's own intent and passed on.
            intent.putExtra("shareModel", getIntent().getSerializableExtra("shareModel"));
            startActivity(intent);
            finish();
            return;
        }
        // The same rule as CirclePostListActivity's post-type chooser.
        List<circle_info_posttype> types = CircleInfoPosttypeDao.getInstance().query("circle_id=? ", new String[]{circleId}, "");
        // Exactly one post type skips the type chooser.
        if (types != null && types.size() == 1) {
            CircleSelectPostTypeActivity.openPostType(this, circleId, CircleSelectPostTypeActivity.findType(types.get(0).getPosttypeid()));
            finish();
        } else if (types != null && types.size() == 2) {
            // Post type ids are stored as text and parsed here. pairName gives the same answer
            // whichever of the two comes first.
            String pair = pairName(Integer.parseInt(types.get(0).getPosttypeid()), Integer.parseInt(types.get(1).getPosttypeid()));
            if (pair == null) {
                ToastUtil.showShortToastRes(R.string.circle_post_type_unsupport);
                return;
            }
            Intent intent = new Intent(this, CircleSelectPostTypeActivity.class);
            intent.putExtra("i1", pair);
            intent.putExtra("i2", circleId);
            // The chooser receives the pair name, the circle id and both post type rows.
            intent.putExtra("i3", (Serializable) types);
            startActivity(intent);
            finish();
        } else {
            ToastUtil.showShortToastRes(R.string.circle_post_type_unsupport);
        }
    }

    private static String pairName(int one, int two) {
        // Two ids both in {4, 5} give the supply/buy pair, and two ids both in {7, 8} give the
        // job/recruit pair. For example, (5, 4) gives "SupplyBuyPost", while (4, 7) mixes the
        // groups and gives null.
        if ((one == 4 || one == 5) && (two == 4 || two == 5)) {
            return "SupplyBuyPost";
        }
        if ((one == 7 || one == 8) && (two == 7 || two == 8)) {
            return "JobRecruitPost";
        }
        return null;
    }
}
