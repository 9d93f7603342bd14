/*
 * Lists circle trend records stored on the device, loaded from CircleTrendsDbManager in pages of
 * 20, and loads the next page when the list is pulled up from its end. On creation it clears
 * CircleTrendsCounter and ThreadIdSet and posts three EventBus events so that other screens can
 * update. The title bar button asks for confirmation and then deletes every stored trend and
 * empties the list. Tapping an item opens CircleDetailsActivity with that item's postId. No
 * network requests are made, so networkCallBack is empty.
 */
package com.dorravex.OAConnect.UI.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Adapter.circle.trends.CircleTrendsAdapter;
import com.dorravex.OAConnect.Manager.archive.ThreadIdSet;
import com.dorravex.OAConnect.Manager.bll.circle.CircleTrendsCounter;
import com.dorravex.OAConnect.Manager.circle.CircleTrendsDbManager;
import com.dorravex.OAConnect.Model.circle.circle_trends_list_model;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CircleTrendsActivity extends BaseNetWorkActivity {
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private CommonEmptyView emptyView;

    private CircleTrendsAdapter trendsAdapter;

    private List<circle_trends_list_model> trendsList;
    /**
     * Taken once at creation and passed unchanged to every getPage call, so all pages are read
     * with the same value.
     */
    private long openTime;
    /**
     * Set when a page returns fewer than 20 rows or none; after that, pull-up only ends the
     * refresh and shows a toast.
     */
    private boolean noMoreData = false;
    /**
     * Starts at 1 and is increased by one before each further page is read.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_trends_list);
        openTime = System.currentTimeMillis();
        initViews();
        initListeners();

        // The list and adapter are created before the first page is loaded; the listeners set up
        // earlier read trendsList only when they fire.
        trendsList = new ArrayList<>();
        trendsAdapter = new CircleTrendsAdapter(CircleTrendsActivity.this);
        refreshListView.setAdapter(trendsAdapter);
        loadTrendsPage();

        notifyCircleEvents();
    }

    private void notifyCircleEvents() {
        // The counter and the ID set are cleared before the events are posted, so listeners that
        // read them see the cleared state.
        CircleTrendsCounter.getInstance().clearTrends();
        ThreadIdSet.getInstance().clear();

        EventBus.getDefault().post(new CircleNoteMsgEvent("", "", new Date(),
                4, null, CircleNoteMsgEvent.CircleNoteSource.CircleTrends));
        EventBus.getDefault().post(new CircleFragmentCircleListMsgEvent(
                "", "", new Date(), 4));
        // 更新主界面
        EventBus.getDefault().post(new MainActivityEvent("", "", new Date(),
                0, MainActivityEvent.MainActivityEventType.CircleTrendNumber));
    }

    private void initViews() {
        // 标题栏
        initTitleBarBtn(getString(R.string.circle_trends_title), R.string.chat_clear);
        // bar_btn is the title bar button from the base class, and the clear-all listener is
        // attached to it in initListeners.
        bar_btn = (Button) findViewById(R.id.bar_btn);
        refreshListView = (PullToRefreshListView) findViewById(R.id.circle_firend_listview);
        // Only pull-up from the end is enabled, which is why onPullDownToRefresh is empty.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView = refreshListView.getRefreshableView();
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);

        emptyView.setEmptyText(getString(R.string.circle_trends_list_not_data_title));
        listView.setEmptyView(emptyView);
    }

    private void loadTrendsPage() {
        List<circle_trends_list_model> data = CircleTrendsDbManager.getInstance().
                getPage(openTime, pageIndex, 20);
        // Calls refreshListView.onRefreshComplete() 100 ms later on the list's thread.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
            }
        }, 100L);
        if (null != data && data.size() > 0) {
            // Example: a page of 20 rows may be followed by more, so paging stays on; a page of 12
            // rows sets noMoreData. If the last page has exactly 20 rows, the next pull returns
            // none and sets the flag then.
            if (data.size() < 20) {
                noMoreData = true;
            }
            trendsList.addAll(data);
            trendsAdapter.setDataList(trendsList);
        } else {
            noMoreData = true;
        }
        // When nothing has been loaded at all, pulling is turned off and the empty view remains on
        // screen.
        if (trendsList.size() == 0) {
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {

    }

    private void initListeners() {
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(mContext, CircleDetailsActivity.class);
                // The clicked position is reduced by one before indexing trendsList, so clicked
                // position 1 maps to trendsList index 0.
                intent.putExtra("postId", trendsList.get(position - 1).getPostId());
                intent.putExtra("position", position - 1);
                startActivity(intent);
            }
        });
        bar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.showConfirmDialog(mContext, "确定要清空吗?", R.string.confirm, R.string.cancel,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Clearing deletes the rows in the database and the list in
                                // memory, and disables pulling because nothing is left to page.
                                CircleTrendsDbManager.getInstance().deleteAll();
                                trendsList.clear();
                                trendsAdapter.notifyDataSetChanged();
                                refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                        });
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no more data, the refresh still has to be completed so the pull indicator
                // goes away, and a toast tells the user that nothing more is available.
                if (!noMoreData) {
                    pageIndex += 1;
                    loadTrendsPage();
                } else {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete();
                        }
                    }, 100L);
                    ToastUtil.showLongToast(getString(R.string.no_loading_public));
                }
            }
        });
    }
}
