package com.dorravex.OAConnect.view.pullrefreshview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 下拉刷新列表：SwipeRefreshLayout 包一个 ListView
 */
public class PullToRefreshListView extends FrameLayout {
    /** 只允许下拉刷新 */
    public static final int MODE_PULL_DOWN = 0;

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private PullRefreshListener listener;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        refreshLayout = new SwipeRefreshLayout(context);
        listView = new ListView(context);
        listView.setId(android.R.id.list);
        refreshLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    public ListView getAdapterView() {
        return listView;
    }

    /** mode：MODE_PULL_DOWN（调用方都只用下拉） */
    public void setPullRefreshListener(PullRefreshListener listener, int mode) {
        this.listener = listener;
        refreshLayout.setEnabled(mode == MODE_PULL_DOWN);
    }

    public void onRefreshComplete() {
        refreshLayout.setRefreshing(false);
    }
}
