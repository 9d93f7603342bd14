package com.dorravex.OAConnect.view.pullrefreshview;

/**
 * 下拉刷新回调
 */
public interface PullRefreshListener {
    void onRefresh();

    default void onLoadMore() {
    }

    default void scrollToTop() {
    }
}
