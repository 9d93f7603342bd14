/*
 * Shows one tab of the user's praise list with pull-to-refresh and load-on-scroll paging. The
 * position argument picks the tab: 0 requests type 1 and any other value requests type 2. Each
 * load posts the page and type with request code 1, and handleMessage2 sends the reply to
 * showPraiseList or showError, then clears the loading flag. Scrolling to the last row advances
 * page and appends, while pull-to-refresh resets page to 0 and sets refreshing so the next good
 * reply replaces the rows. The scroll listener, refresh handler and reply handlers all share the
 * page, loading, refreshing and noMoreData fields.
 */
package com.dorravex.OAConnect.UI.fragment.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.blacklist.PraiseAdapter;
import com.dorravex.OAConnect.Model.me.MyPraiseListInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.fragment.BaseNetworkFragment;
import com.dorravex.OAConnect.UI.me.MyPraiseListActivity;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooter;
import com.dorravex.OAConnect.view.pullrefreshview.PullRefreshListener;
import com.dorravex.OAConnect.view.pullrefreshview.PullToRefreshListView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MyPraiseListFragment extends BaseNetworkFragment implements PullRefreshListener {
    private static final String ARG_POSITION = "position";

    private int position;
    private MyPraiseListActivity activity;
    private PullToRefreshListView pullToRefreshView;
    private ListView listView;
    private PraiseAdapter adapter;
    private CommonEmptyView emptyView;
    private List<MyPraiseListInfo.PraiseListInfo> praises = new ArrayList<>();
    private LoadMoreFooter loadMoreFooter;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    /**
     * Zero-based page sent with each request. Scrolling to the end increments it, onRefresh resets
     * it to 0, and showError steps it back after a failed load-more.
     */
    public int page = 0;
    /**
     * Holds the page whose reply had an empty list, and stays at -1 until such a reply arrives.
     */
    public int emptyPage = -1;
    public int praiseType = 1;//1:收到的赞 2：发出的赞
    /**
     * True from onRefresh starting a load until the reply. While set, showPraiseList clears the
     * old rows and showError ends the refresh animation without changing page.
     */
    private boolean refreshing;

    /**
     * Set when a reply returns an empty list. The scroll listener then shows the "complete" footer
     * text instead of sending another request.
     */
    public boolean noMoreData = false;
    /**
     * Set by showLoading before every request and cleared when a request-code-1 reply is handled.
     * Scroll loads and refreshes do nothing while it is set, so requests never overlap.
     */
    private boolean loading;

    /**
     * Stores the tab index in the arguments bundle so onCreateView can read it, including after
     * the fragment is re-created.
     */
    public static MyPraiseListFragment newInstance(int position) {
        MyPraiseListFragment fragment = new MyPraiseListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requires the fragment to have been built through newInstance; otherwise getArguments()
        // returns null here.
        position = getArguments().getInt(ARG_POSITION);
        activity = (MyPraiseListActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_my_praise_list, container, false);
        if (position == 0){
            praiseType = 1;
        }else{
            praiseType = 2;
        }

        // The list belongs to the fragment instance and outlives its view, so leftover rows are
        // dropped before initViews builds a new adapter over the same list.
        if (praises != null && praises.size() > 0){
            praises.clear();
        }

        initViews(rootView);
        setListeners();
        // Must follow initViews, because showLoading and the reply handlers use the empty view,
        // footer and adapter created there.
        loadData();
        return rootView;
    }

    private void initViews(View rootView) {
        pullToRefreshView = (PullToRefreshListView) rootView.findViewById(R.id.lv_pull_to_refresh_view);
        listView = (ListView) pullToRefreshView.getAdapterView();
        emptyView = (CommonEmptyView) rootView.findViewById(R.id.ll_empty_view);
        // The empty view is only visible while the adapter has no rows, and it also shows the
        // loading and error states.
        listView.setEmptyView(emptyView);
        // 下拉刷新
        pullToRefreshView.setPullRefreshListener(this, 0);
        refreshing = false;

        View footer = LayoutInflater.from(activity).inflate(R.layout.pull_to_refresh_footer, null, false);
        loadMoreFooter = new LoadMoreFooter(footer.findViewById(R.id.result_footer));
        loadMoreProgress = (ProgressBar) footer.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footer.findViewById(R.id.tv_load_more);
        // The footer is added as a non-selectable row and kept hidden until a load-more starts or
        // the end is reached.
        listView.addFooterView(footer, null, false);
        loadMoreFooter.hide();

        // The adapter is given the same praises list that showPraiseList appends to before calling
        // setPraises.
        adapter = new PraiseAdapter(activity, praiseType, praises);
        listView.setAdapter(adapter);
    }

    private void setListeners() {
        emptyView.setOnClickListener(new CommonEmptyView.EmptyViewClickListener() {
            @Override
            public void onClickCallback() {
                loadData();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at 4 and grows to the largest visible count seen, so paging only triggers
            // once the list is longer than a screen. Example: with 6 rows visible and 6 in total,
            // 6 > 6 is false and nothing loads.
            int maxVisible = 4;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > maxVisible){
                    maxVisible = visibleItemCount;
                }
                if (!loading){
                    // Fires when the last row, including the footer, is on screen. Example: first
                    // 10, visible 5, total 15 gives 10 + 5 == 15.
                    if (visibleItemCount > 0 && totalItemCount > maxVisible && (totalItemCount == firstVisibleItem + visibleItemCount)) {
                        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                            // The page advances before the request is sent, and showError rolls it
                            // back if that load fails.
                            page ++;
                            loadMoreFooter.show();
                            if (!noMoreData){
                                loadMoreProgress.setVisibility(View.VISIBLE);
                                loadMoreText.setText(activity.getString(R.string.pull_to_loading_more));
                                // loadData sets loading, so further onScroll callbacks do nothing
                                // until the reply arrives.
                                loadData();
                            } else{
                                loadMoreProgress.setVisibility(View.GONE);
                                loadMoreText.setText(activity.getString(R.string.pull_to_load_more_complete));
                            }
                        } else{
                            ToastUtil.showLongToast(getString(R.string.error_network));
                        }
                    }
                }
            }
        });
    }

    private void loadData(){
        showLoading();
        JsonObject dObject = new JsonObject();
        dObject.addProperty("page", page);
        dObject.addProperty("type", praiseType);
        // Request code 1 is what handleMessage2 matches to route the reply here.
        sendPost(1, "", ResponseParser.buildRequest("016003", 2, dObject, null));
    }

    @Override
    protected void handleMessage2(ResponseWrapper message) {
        // Replies with any other request code are ignored.
        if (message.requestCode == 1){
            if (message.response.code == 0){
                showPraiseList(message.response.domains.toString());
            }else{
                showError(message.response.message);
            }
            // Cleared after both success and failure so that the next scroll or refresh can run.
            if (loading){
                loading = false;
            }
        }
    }

    private void showPraiseList(String jsonStr){
        // A refresh reply replaces the list: the animation ends and the old rows are dropped
        // before the page-0 rows are added.
        if (refreshing){
            refreshing = false;
            pullToRefreshView.onRefreshComplete();
            praises.clear();
        }
        loadMoreFooter.hide();

        // The empty text is set on every reply but only appears when the adapter ends up with no
        // rows.
        if (position == 0){
            emptyView.showEmpty(getString(R.string.my_praise_list_no_receive_praise));
        }else{
            emptyView.showEmpty(getString(R.string.my_praise_list_no_send_praise));
        }

        // If parsing returns null, the list stays as it was but the adapter is still refreshed
        // below.
        MyPraiseListInfo info = JsonUtil.fromJson(jsonStr, MyPraiseListInfo.class);
        if (info != null){
            activity.setPraiseCount(position, info.getCount());
            List<MyPraiseListInfo.PraiseListInfo> praiseList = info.getPraiseList();
            if (praiseList != null){
                // An empty page marks the end. Example: if page 2 comes back empty, noMoreData
                // becomes true and emptyPage becomes 2; a non-empty page is appended.
                if (praiseList.size() == 0){
                    noMoreData = true;
                    emptyPage = page;
                }else{
                    praises.addAll(praiseList);
                }
            }


        }
        adapter.setPraises(praises);
    }

    private void showError(String message){
        ToastUtil.showLongToast(message);
        emptyView.showError();
        if (refreshing){
            refreshing= false;
            pullToRefreshView.onRefreshComplete();
        } else if (page > 0){
            page--;
        }
        loadMoreFooter.hide();
    }

    private void showLoading(){
        emptyView.showLoading();
        loading = true;
    }

    @Override
    public void scrollToTop() {
        listView.setSelection(0);
    }

    @Override
    public void onRefresh() {
        // A refresh started while a request is in flight is dismissed at once without sending
        // anything.
        if (loading){
            pullToRefreshView.onRefreshComplete();
            return;
        }
        if (NetworkManager.getInstance().isAnyNetworkConnected()){
            page = 0;
            noMoreData = false;
            refreshing = true;
            loadData();
        } else{
            ToastUtil.showLongToast(getString(R.string.error_network));
            pullToRefreshView.onRefreshComplete();
        }
    }
}
