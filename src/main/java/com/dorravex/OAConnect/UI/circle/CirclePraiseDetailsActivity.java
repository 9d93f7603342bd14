/*
 * Pages through a post's praises into an avatar grid. Each request carries the target id, the
 * praise type and a cursor, and each page is appended to one list that the adapter reads. The
 * cursor starts from the intent's lastPraiseId and is set to the archiveId of the last entry of
 * every nonempty page, so each pull-up asks for what follows. The empty view serves as the
 * loading, error and empty state, and tapping it repeats the request.
 */
package com.dorravex.OAConnect.UI.circle;

import android.os.Bundle;
import android.widget.GridView;

import com.dorravex.OAConnect.Adapter.friend.AvatarGridAdapter;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Everyone who praised a post ("targetId", "praiseType"), as an avatar grid continued from the
 * last praise the details screen showed ("lastPraiseId"); pulling up loads the next page (020007).
 */
public class CirclePraiseDetailsActivity extends BaseNetWorkActivity {
    private PullToRefreshGridView gridView;
    private AvatarGridAdapter adapter;
    private CommonEmptyView emptyView;
    /**
     * Shared with the adapter. It only grows here and is never cleared.
     */
    private final List<Map<String, String>> praises = new ArrayList<Map<String, String>>();
    /**
     * lastPraiseId is the paging cursor. It is null until the intent or a page sets it, and null
     * is sent as "".
     */
    private String targetId, praiseType, lastPraiseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_praise_details);
        initTitleBar(getString(R.string.s2_praise_details_title), null);
        targetId = getIntent().getStringExtra("targetId");
        praiseType = getIntent().getStringExtra("praiseType");
        lastPraiseId = getIntent().getStringExtra("lastPraiseId");
        gridView = (PullToRefreshGridView) findViewById(R.id.gv_circle_details_praise_gridview);
        // Only pull-up is enabled, which is why onPullDownToRefresh is left empty.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        GridView grid = gridView.getRefreshableView();
        int spacing = DensityUtil.dip2px(1);
        // Five columns share the width left after 20dp and four gaps. For example, width 1080px at
        // density 3 gives (1080 - 60 - 12) / 5 = 201px, with integer division dropping the
        // remainder.
        int columnWidth = (getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(20) - 4 * spacing) / 5;
        grid.setNumColumns(5);
        grid.setColumnWidth(columnWidth);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        adapter = new AvatarGridAdapter(this, columnWidth, praises);
        grid.setAdapter(adapter);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        // While the adapter has no items, the grid shows emptyView in their place.
        gridView.setEmptyView(emptyView);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                request();
            }
        });
        emptyView.setOnClickListener(new CommonEmptyView.EmptyViewClickListener() {
            @Override
            public void onClickCallback() {
                request();
            }
        });
        // The loading state covers the first request, until the reply switches the view to error,
        // empty or the grid.
        emptyView.showLoading();
        request();
    }

    private void request() {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("targetId", targetId);
        attrs.addProperty("praiseType", praiseType);
        attrs.addProperty("lastPraiseId", lastPraiseId == null ? "" : lastPraiseId);
        httpPost(1, "", ResponseParser.buildRequest("020007", 1, attrs, null));
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        if (message.requestCode != 1) {
            return;
        }
        // Runs before any branch, so the pull-up indicator stops on errors and empty pages as
        // well.
        gridView.onRefreshComplete();
        if (message.response.code != 0) {
            // The cursor is not changed on failure, so the next pull or tap asks for the same page
            // again.
            emptyView.showError();
            ToastUtil.showToast(message.response.message);
            return;
        }
        JsonArray list = message.response.domains.getAsJsonArray("praiseList");
        // getAsJsonArray returns null for an absent key. An absent list and an empty one are both
        // treated as the end of the data.
        if (list == null || list.size() == 0) {
            emptyView.showEmpty();
            ToastUtil.showToastRes(R.string.pull_to_load_more_complete);
        } else {
            for (JsonElement element : list) {
                JsonObject praise = element.getAsJsonObject();
                Map<String, String> map = new HashMap<String, String>();
                map.put("archiveId", praise.get("archiveId").getAsString());
                // A missing or JSON-null headIcon becomes "", so every map holds a non-null icon
                // string.
                map.put("icon", praise.has("headIcon") && !praise.get("headIcon").isJsonNull() ? praise.get("headIcon").getAsString() : "");
                praises.add(map);
                // Updated for each element, so after the loop the cursor holds the last entry of
                // the page.
                lastPraiseId = map.get("archiveId");
            }
            // Passes the same list object that was just appended to, now holding every page loaded
            // so far.
            adapter.updateData(praises);
        }
    }
}
