/*
 * Shows a grid of avatars for the friends held in common with one contact. onCreate sets the
 * layout and title, builds a five-column grid sized to the screen width, makes a tap on the empty
 * view send the request again, then reads "jid" and "archiveId" from the launching intent and
 * sends the first request. The answer comes back through networkCallBack under request code 9. Its
 * "infos" entries become icon/archiveId maps, appended to the list the adapter shows. The empty
 * view shows loading when a request is sent, then empty or error depending on the answer.
 */
package com.dorravex.OAConnect.UI.contacts;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.GridView;

import com.dorravex.OAConnect.Adapter.friend.AvatarGridAdapter;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.DensityUtil;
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

public class CommonFriendsActivity extends BaseNetWorkActivity
{
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridView;
    private AvatarGridAdapter mAdapter;
    private CommonEmptyView emptyView;
    /**
     * The adapter gets this same list when it is built; networkCallBack appends to it and never
     * clears it.
     */
    private List<Map<String,String>> mCommonFriendList = new ArrayList<>();
    private String jid;
    private String archiveId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_praise_details);
        initTitleBar(getResources().getString(R.string.commonfriends_list), null);
        initViews();
        setListener();
        initData();
    }

    private void initViews()
    {
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_circle_details_praise_gridview);
        // With pull-to-refresh off, the only way to request again is tapping the empty view.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        mGridView = mPullRefreshGridView.getRefreshableView();
        // This asks for 10dp side margins, 1dp spacing and 5 columns; the returned column width is
        // also handed to the adapter.
        int columnWidth = setData(mGridView, 10, 10, 1, 5 );
        mAdapter = new AvatarGridAdapter(this,columnWidth, mCommonFriendList);
        mGridView.setAdapter(mAdapter);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        mPullRefreshGridView.setEmptyView(emptyView);
    }

    /**
     * Splits the screen width, minus both margins, into columnsNum equal columns separated by
     * colWidth spacing, which is also used as row spacing. For example, on a 1080px screen where
     * dip2px gives 30px for 10 and 3px for 1, the result is (1080 - 30 - 30 - 4*3) / 5 = 201px,
     * with integer division dropping any remainder.
     */
    public int setData(GridView gridView, int leftMargin, int rightMargin, int colWidth, int columnsNum) {
        DisplayMetrics dMetrics = getResources().getDisplayMetrics();
        //计算每个item的宽度
        int mWidth = dMetrics.widthPixels - DensityUtil.dip2px(leftMargin) - DensityUtil.dip2px(rightMargin);
        int columnWidth = (mWidth- (columnsNum - 1) * DensityUtil.dip2px(colWidth)) / columnsNum;
        gridView.setNumColumns(columnsNum);//设置列数量
        gridView.setColumnWidth(columnWidth);//设置列宽
        gridView.setHorizontalSpacing(DensityUtil.dip2px(colWidth));//设置列间距
        gridView.setVerticalSpacing(DensityUtil.dip2px(colWidth));//设置行间距
        // ColorDrawable(0) is fully transparent, so a pressed cell shows no highlight.
        gridView.setSelector(new ColorDrawable(0)); // 去掉GridView选中时的背景
        return columnWidth;
    }

    private void setListener()
    {
        emptyView.setOnClickListener(new CommonEmptyView.EmptyViewClickListener()
        {
            @Override
            public void onClickCallback()
            {
                requestData();
            }
        });
    }

    private void requestData()
    {
        updateViewContent();
        JsonObject requestObject = new JsonObject();
        // archiveId takes priority when both are set; with neither, the request is sent with an
        // empty object.
        if (!TextUtils.isEmpty(archiveId)){
            requestObject.addProperty("archiveId", archiveId);
        } else if (!TextUtils.isEmpty(jid)) {
            requestObject.addProperty("jid", jid);
        }
        // Request code 9 is what networkCallBack matches to handle this answer; the log line
        // builds the same request a second time just to print it.
        httpPost(9, "", ResponseParser.buildRequest("002025", 1, requestObject, null));
        AppLog.info("" + ResponseParser.buildRequest("002025", 1, requestObject, null));
    }

    private void updateViewContent()
    {
        emptyView.showLoading();
    }

    private void initData()
    {
        Intent intent = getIntent();
        if (intent != null){
            // Either extra may be missing; requestData checks each one for emptiness before adding
            // it.
            jid = intent.getStringExtra("jid");
            archiveId = intent.getStringExtra("archiveId");
        }
        requestData();
    }

    @Override
    protected void networkCallBack(ResponseWrapper message)
    {
        // Other request codes are ignored. A non-zero code shows the error state, which a tap
        // retries, and an empty answer shows the empty state.
        if (message.requestCode == 9){
            if (message.response.code == 0){
                // Each entry in "infos" is read as an object holding "icon" and "archiveId".
                JsonArray array = message.response.domains.getAsJsonArray("infos");
                if (array.size() > 0){
                    for (int i = 0; i < array.size(); i++){
                        JsonObject object = array.get(i).getAsJsonObject();
                        Map<String,String> map = new HashMap<>();
                        JsonElement element = object.get("icon");
                        String icon_url;
                        // A JSON null icon is stored as an empty string, so the map never holds
                        // null for "icon".
                        if (element.isJsonNull()) {
                            icon_url = "";
                        } else {
                            icon_url = element.getAsString();
                        }
                        map.put("icon", icon_url);
                        map.put("archiveId", object.get("archiveId").getAsString());
                        mCommonFriendList.add(map);
                    }
                    // The adapter is given the same list instance it already holds, after the new
                    // entries are added.
                    mAdapter.updateData(mCommonFriendList);
                } else {
                    emptyView.showEmpty();
                }
            } else {
                emptyView.showError();
            }
        }
    }
}
