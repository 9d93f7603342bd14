/*
 * Base for the circle list screens: a pull-to-refresh scroll view holding a joined-circles list
 * and a recommended (industry) list, each a ScrollView_ListView with its own CircleListAdapter,
 * plus an all-circles list that this class leaves null. initViews must run before bindListeners
 * and loadCircles, since both use the views it finds, and loadCircles must run before any tap or
 * reply, because it allocates the joined and industry lists. Each network call goes through
 * sendRequest with a request code (1 joined, 2 recommended, 3 join, 4 circles by id) and
 * handleMessage dispatches on that code. A join starts from a tap in the industry adapter, which
 * stores selectedCircle before sending code 3 so the reply branch knows which circle to move.
 */
package com.dorravex.OAConnect.UI.fragment.circle;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorravex.OAConnect.Adapter.circle.CircleListAdapter;
import com.dorravex.OAConnect.Manager.bll.circle.CircleInfoManager;
import com.dorravex.OAConnect.Manager.bll.circle.CircleManager;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.circle.CircleInfoDao;
import com.dorravex.OAConnect.Manager.circleparse.CircleInfoParser;
import com.dorravex.OAConnect.Model.circle.circle_info;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.Control.ScrollView_ListView;
import com.dorravex.OAConnect.UI.circle.CirclePostListActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseCircleListFragment extends BaseFragmentCircleList {
    protected PullToRefreshScrollView refreshScrollView;
    private LinearLayout joinedNotLoginLayout;
    private Button loginButton;
    private ScrollView_ListView joinedListView;
    private View joinedEmptyView;
    protected View industryLayout;
    private ScrollView_ListView industryListView;
    protected CommonEmptyView emptyView;

    /**
     * Allocated in loadCircles; handleMessage appends to them, and the join branch moves a circle
     * from industryCircles to the front of joinedCircles.
     */
    protected List<circle_info> joinedCircles, industryCircles;
    /**
     * Left null by this class; the empty-view retry checks for null, and the join branch touches
     * it only behind the logTag check.
     */
    protected List<circle_info> allCircles;
    /**
     * Mirrors the "circleInfo" preference: true once joined circles were written to the local
     * cache, and while true loadCircles reads CircleInfoDao instead of sending request code 1.
     */
    protected boolean cacheLoaded;
    /**
     * The circle whose join button was last tapped; the code 3 branch of handleMessage reads it,
     * so it must be set before requestJoinCircle is called.
     */
    protected circle_info selectedCircle;
    protected CircleListAdapter joinedAdapter,industryAdapter,allAdapter;
    /**
     * Besides prefixing log lines, the join branch of handleMessage compares this with
     * "MyAllCircleListFragment" to decide whether to update allCircles and post the list event.
     */
    protected String logTag = "BaseCircleListFragment";

    protected void setLogTag(String s) {
        logTag = s;
    }

    protected void initViews() {

        emptyView = (CommonEmptyView) rootView.findViewById(R.id.ll_empty_view);

        refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_to_refresh_scrollview);

        joinedNotLoginLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_circle_list_has_joined_not_login);
        loginButton = (Button) rootView.findViewById(R.id.bt_my_circle_list_has_joined_not_login);
        joinedListView = (ScrollView_ListView) rootView.findViewById(R.id.lv_my_circle_list_has_joined);
        joinedEmptyView = rootView.findViewById(R.id.ll_my_circle_list_has_joined_empty_view);
        industryLayout = rootView.findViewById(R.id.my_circle_list_industry_layout);
        industryListView = (ScrollView_ListView) rootView.findViewById(R.id.lv_my_circle_list_industry);

        // 已加入
        joinedListView.setFocusable(false);
        joinedListView.setHeaderDividersEnabled(false);
        joinedListView.setFooterDividersEnabled(false);
        joinedAdapter = new CircleListAdapter(context);
        joinedListView.setAdapter(joinedAdapter);

        // 行业圈子（推荐）
        industryListView.setFocusable(false);
        industryListView.setHeaderDividersEnabled(false);
        industryListView.setFooterDividersEnabled(false);
        industryAdapter = new CircleListAdapter(context);
        industryListView.setAdapter(industryAdapter);
    }

    protected void bindListeners() {

        emptyView.setOnClickListener(new CommonEmptyView.EmptyViewClickListener() {
            @Override
            public void onClickCallback() {
                // Each retry reloads only what is still empty: joined circles only for a signed-in
                // user without a cache, recommended circles only if none arrived, and all circles
                // only when that list exists and is empty.
                if (isLoggedIn() && !cacheLoaded && joinedCircles.size() == 0)
                    requestJoinedCircles();

                if (industryCircles.size() == 0) {
                    requestRecommendedCircles();
                }

                if (allCircles != null && allCircles.size() == 0)
                    requestCirclesByCircleId("");

            }
        });

        loginButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToLogin();
                    }
                }
        );

        // 已加入Listener
        joinedListView
                .setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                Intent intent = new Intent(context, CirclePostListActivity.class);
                                // position indexes joinedCircles directly, so the rows shown must
                                // come from this list; i1 carries the circle id and i2 the whole
                                // circle.
                                intent.putExtra("i1", joinedCircles.get(position).getCircleid());
                                intent.putExtra("i2", joinedCircles.get(position));
                                startActivity(intent);

                            }
                        }
                );

        // 行业圈子（推荐）Listener
        industryListView
                .setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                Intent intent = new Intent(context, CirclePostListActivity.class);
                                intent.putExtra("i1", industryCircles.get(position).getCircleid());
                                intent.putExtra("i2", industryCircles.get(position));
                                startActivity(intent);

                            }
                        }
                );
        // 加入圈子
        industryAdapter.setOnCircleClickListener(new CircleListAdapter.OnCircleClickListener() {
            @Override
            public void onCircleClick(circle_info circleInfo) {
                // The circle is stored before the request is sent, because the code 3 branch takes
                // it from selectedCircle.
                selectedCircle = circleInfo;
                requestJoinCircle(circleInfo.getCircleid());
            }
        });
    }

    protected void loadCircles() {
        // Recommended circles are requested for every user, signed in or not; only the joined
        // section depends on sign-in.
        industryCircles = new ArrayList<circle_info>();
        requestRecommendedCircles();

        joinedCircles = new ArrayList<circle_info>();
        // A guest sees the login prompt instead of the joined list, and no joined request is sent.
        if (!isLoggedIn()) {
            joinedNotLoginLayout.setVisibility(LinearLayout.VISIBLE);
            joinedListView.setVisibility(LinearLayout.GONE);
        } else {
            joinedNotLoginLayout.setVisibility(LinearLayout.GONE);
            joinedListView.setVisibility(LinearLayout.VISIBLE);
            joinedListView.setEmptyView(joinedEmptyView);

            // 获取某人所加入的圈子信息
            // 首先检查是否缓存过圈子信息
            cacheLoaded = PreferenceUtil.getBoolean("circleInfo", false);
            // The cache path fills joinedCircles from CircleInfoDao at once and hands it to the
            // adapter; the network path fills it later in handleMessage case 1.
            if (cacheLoaded) {
                // 如果缓存过圈子信息，则从本地缓存中加载
                loadCachedCircles();
                joinedAdapter.setData(joinedCircles);
            } else {
                // 如果没有缓存过圈子信息，则发起请求获取最新的圈子信息
                requestJoinedCircles();
            }
        }
    }

    // 读取本地缓存的圈子信息
    protected void loadCachedCircles() {
        // Appends every cached row without clearing first, so it relies on loadCircles having just
        // allocated a fresh list.
        joinedCircles.addAll(CircleInfoDao.getInstance().getAll());
    }

    // 发送请求，获取已加入的圈子列表
    protected void requestJoinedCircles() {
        // The shared empty view shows loading; the request is built a second time only to log its
        // text after logTag.
        emptyView.showLoading();
        sendRequest(1, "", ResponseParser.buildRequest(
                "024006", 1,
                null, null));
        AppLog.info(logTag + ResponseParser.buildRequest("024006",
                1, null, null).toString());
    }

    // 发送请求，获取推荐的圈子列表
    protected synchronized void requestRecommendedCircles() {

        // Type 1 with the user's label levels; requestCirclesByCircleId uses the same service code
        // with type 2, and the replies are told apart by request code 2 versus 4.
        emptyView.showLoading();
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("type", 1);
        attrsObj.addProperty("level1", UserLabelManager.loadUserLabel().getLevel1());
        attrsObj.addProperty("level2", UserLabelManager.loadUserLabel().getLevel2());
        sendRequest(2, "", ResponseParser.buildRequest(
                "024005", 2,
                attrsObj, null));
        AppLog.info(logTag + ResponseParser.buildRequest("024005",
                2, attrsObj, null).toString());
    }

    // 发送请求，加入圈子
    protected void requestJoinCircle(String id) {
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("id", id);
        // Unlike the list requests, which pass an empty string, this passes a progress text with
        // "uncancel" appended as the second argument.
        sendRequest(3, getString(R.string.progress_add) + "uncancel", ResponseParser.buildRequest(
                "024003", 1,
                attrsObj, null));
        AppLog.info(logTag + ResponseParser.buildRequest("024003",
                1, attrsObj, null).toString());
    }

    // 发送请求，获取指定圈子
    protected synchronized void requestCirclesByCircleId(String id) {

        emptyView.showLoading();
        JsonObject attrsObj = new JsonObject();
        // Type 2 with a circle id; the empty-view retry passes "" as the id.
        attrsObj.addProperty("type", 2);
        attrsObj.addProperty("circleId", id);
        attrsObj.addProperty("level1", UserLabelManager.loadUserLabel().getLevel1());
        attrsObj.addProperty("level2", UserLabelManager.loadUserLabel().getLevel2());
        sendRequest(4, "", ResponseParser.buildRequest(
                "024005", 2,
                attrsObj, null));
        AppLog.info(logTag + ResponseParser.buildRequest("024005",
                2, attrsObj, null).toString());
    }

    @Override
    protected void handleMessage(ResponseWrapper message) {

        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    emptyView.setVisibility(View.GONE);
                    JsonObject domainsObj = message.response.domains;
                    // A reply without circleList, or with an empty one, leaves both the joined
                    // list and the cache as they were.
                    if (domainsObj.has("circleList")) {

                        JsonArray circleListJsonArray = domainsObj.getAsJsonArray("circleList");

                        if (circleListJsonArray != null && circleListJsonArray.size() > 0) {
                            List<circle_info> circleInfoList = null;
                            // A parse failure is only printed; circleInfoList then stays null and
                            // nothing is added, yet the cache writes below still run on the raw
                            // JSON array.
                            try {
                                circleInfoList = CircleInfoParser.getInstance().parseList(circleListJsonArray);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (circleInfoList != null && circleInfoList.size() > 0) {
                                // 标记为已加入
                                List<circle_info> tempList = new ArrayList<>();
                                for (circle_info circleInfo : circleInfoList) {
                                    // Each returned circle gets "1", the same joined mark the join
                                    // branch sets.
                                    circleInfo.setIsadd("1");
                                    tempList.add(circleInfo);
                                }
                                // Appends rather than replaces, so the list grows by this reply's
                                // circles.
                                joinedCircles.addAll(tempList);
                            }

                            joinedAdapter.setData(joinedCircles);
                            boolean isDeleteCircleInfo = CircleInfoManager.getInstance().deleteCircleInfos(circleListJsonArray);
                            boolean isAddCircleInfo = CircleInfoManager.getInstance().addCircleInfos(circleListJsonArray);
                            boolean isAddCirclePostType = CircleManager.getInstance().addCirclePostTypes(circleListJsonArray);

                            // The cache is refreshed by deleting and re-adding the circle rows and
                            // adding post types from the same array; the flag is set only if all
                            // three report success, so any failure leaves it false and the next
                            // loadCircles asks the network again.
                            if (isDeleteCircleInfo && isAddCircleInfo && isAddCirclePostType) {
                                cacheLoaded = true;
                                PreferenceUtil.putBoolean("circleInfo", true);
                            }
                        }
                    }
                } else {
                    // The error state's click runs the retry handler set in bindListeners; the
                    // server message is also shown as a toast.
                    emptyView.showError();
                    ToastUtil.showToast(message.response.message);
                }
                break;

            case 2:
                if (message.response.code == 0) {
                    emptyView.setVisibility(View.GONE);
                    JsonObject domainsObj = message.response.domains;
                    List<circle_info> circleInfoList = CircleInfoParser.getInstance().parseObject(domainsObj);
                    // A non-empty result shows the industry section and appends to
                    // industryCircles; a null or empty one hides the section.
                    if (circleInfoList != null && circleInfoList.size() > 0) {
                        industryLayout.setVisibility(View.VISIBLE);
                        industryCircles.addAll(circleInfoList);
                        industryAdapter.setData(industryCircles);
                    } else {
                        industryLayout.setVisibility(View.GONE);
                    }
                } else {
                    emptyView.showError();
                    ToastUtil.showToast(message.response.message);
                }
                break;

            case 3:
                if (message.response.code == 0) {
                    // Example: joining circle C from the recommended list marks C joined, puts it
                    // at index 0 of joinedCircles and removes it from industryCircles by equality;
                    // if C was the last recommended circle, the section is hidden.
                    selectedCircle.setIsadd("1");
                    // 点击“加入”后，把圈子显示在“已加入”内容的头位,其余位移
                    joinedCircles.add(0, selectedCircle);
                    joinedAdapter.notifyDataSetChanged();
                    // 移除已加入的推荐圈子,行业圈子
                    if (industryCircles.indexOf(selectedCircle) >= 0) {
                        industryCircles.remove(selectedCircle);
                        industryAdapter.notifyDataSetChanged();
                        if (industryCircles.size() == 0) {
                            industryLayout.setVisibility(View.GONE);
                        }
                    }
                    // 移除已加入的推荐圈子,全部圈子
                    if ("MyAllCircleListFragment".equals(logTag)) {
                        if (allCircles.indexOf(selectedCircle) >= 0) {
                            allCircles.remove(selectedCircle);
                            allAdapter.notifyDataSetChanged();
                            if (allCircles.size() == 0) {
                                // When joining empties allCircles, a new page is requested with
                                // the joined circle's id as circleId.
                                requestCirclesByCircleId(selectedCircle.getCircleid());
                            }
                        }
                    }
                    //添加至缓存,加入新加入的row
                    CircleInfoDao.getInstance().insert(selectedCircle);

                    //向圈子表中插入一条数据
                    CircleManager.getInstance().saveJoinedCircle(message.response.domains, selectedCircle.getCircleid());
                    // Local cache and circle table are written before the toast and the events are
                    // posted.
                    ToastUtil.showToast("加入成功");
                    if ("MyAllCircleListFragment".equals(logTag)) {
                        // post eventbus message
                        EventBus.getDefault().post(new CircleFragmentCircleListMsgEvent(
                                selectedCircle.getCircleid(), "", new Date(), 1, selectedCircle, "MyAllCircleListFragment"
                        ));
                    }
                    // This note event is posted on every successful join, whatever logTag is,
                    // while the list event above goes out only under the "MyAllCircleListFragment"
                    // tag.
                    EventBus.getDefault().post(new CircleNoteMsgEvent("", "", new Date(), 1, null, CircleNoteMsgEvent.CircleNoteSource.CircleMyListFragment));
                } else {
                    // On failure the selected circle stays in its list and only the server message
                    // is shown.
                    ToastUtil.showToast(message.response.message);
                }
                break;

            default:
                break;
        }


    }
}
