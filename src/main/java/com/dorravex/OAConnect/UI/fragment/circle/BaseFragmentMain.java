/*
 * Adapts BaseNetworkFragment to the method names the main-screen tab fragments call. Each alias
 * forwards to one inherited member, and the pull-to-refresh callbacks go to refresh and
 * onLoadMore. Each network reply fans out to three response hooks, so subclasses override those
 * hooks rather than handleMessage2.
 */
package com.dorravex.OAConnect.UI.fragment.circle;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dorravex.OAConnect.UI.fragment.BaseNetworkFragment;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Base of the main screen's tabs: the names those fragments call for the BaseFragment/BaseNetworkFragment members.
 */
public abstract class BaseFragmentMain extends BaseNetworkFragment {
    protected FragmentActivity context;
    protected View fragmentView;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Both the own context field and the inherited activity field get the host activity, so
        // code in either class sees the same FragmentActivity; context stays null until onAttach
        // runs.
        context = getActivity();
        activity = context;
    }

    protected void sendRequest(int code, String progressText, JsonObject req) {
        sendPost(code, progressText, req);
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    public void toLogin() {
        gotoLogin();
    }

    public void goToLogin() {
        gotoLogin();
    }

    public void goLogin() {
        gotoLogin();
    }

    /**
     * prepareRootView, onViewReady, onRootViewReady, refreshData and loadOnShow all delegate to
     * removeFromParent; they differ only in the name the caller uses.
     */
    protected void prepareRootView() {
        removeFromParent();
    }

    protected void onViewReady() {
        removeFromParent();
    }

    protected void onRootViewReady() {
        removeFromParent();
    }

    protected void refreshData() {
        removeFromParent();
    }

    protected void loadOnShow() {
        removeFromParent();
    }

    protected void updateFragmentState() {
        // fragmentView must not be null here. Android refuses to add a view that still has a
        // parent, so detaching the cached view lets it be placed in a new container.
        ViewGroup parent = (ViewGroup) fragmentView.getParent();
        if (parent != null) {
            parent.removeView(fragmentView);
        }
    }

    protected void setHeader(String title, String btnText) {
        setTitleBarWithButton(title, btnText);
    }

    public void showFragment(Fragment f) {
        addFragment(f);
    }

    public void refresh() {
    }

    public void onLoadMore() {
    }

    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        refresh();
    }

    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        onLoadMore();
    }

    /**
     * Every reply reaches handleMessage, then onServerResponse, then handleResponse, so a subclass
     * overriding several of them sees the same message in that order.
     */
    @Override
    protected void handleMessage2(ResponseWrapper m) {
        handleMessage(m);
        onServerResponse(m);
        handleResponse(m);
    }

    protected void handleMessage(ResponseWrapper m) {
    }

    protected void onServerResponse(ResponseWrapper m) {
    }

    protected void handleResponse(ResponseWrapper m) {
    }
}
