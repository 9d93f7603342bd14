/*
 * Shows the circle post feed in a pull-to-refresh list, first from the rows cached by
 * CircleListDao under circle id "-1" and then from the network, and lets the user praise, comment
 * on, reply to, collect, delete or report posts from that list. Every server call goes through
 * sendRequest with a request code, and handleResponse dispatches on that code: 1 list page, 2
 * delete, 3 praise, 4 post comment, 5 comment reply, 6 collect. The paging fields (pageIndex,
 * reachedEnd, emptyPageIndex, loading, refreshing) are shared by the scroll listener, onRefresh,
 * the EventBus handler and the list response handler. The action fields (postReviewType,
 * selectedPosition, replyPosition, selectedCircle, pendingContent, collectModel) are set before a
 * request goes out and read when its response arrives, so a second action started before that
 * response overwrites what the response will use.
 */
package com.dorravex.OAConnect.UI.fragment.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Adapter.circle.list.CircleListAdapter;
import com.dorravex.OAConnect.Adapter.circle.list.listener.CircleListAdapterListener;
import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Manager.bll.circle.CircleTrendsCounter;
import com.dorravex.OAConnect.Manager.bll.circle.SyncTimeBll;
import com.dorravex.OAConnect.Manager.bll.circle.WorkYearsLookup;
import com.dorravex.OAConnect.Manager.bll.circle.SalaryLookup;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.chatroom.CollectionDao;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.circle.CircleListDao;
import com.dorravex.OAConnect.Manager.circleparse.CircleNoteParser;
import com.dorravex.OAConnect.Manager.circleparse.CircleUrlParser;
import com.dorravex.OAConnect.Manager.circleparse.CircleListParser;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostBuy;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostInquiry;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostJob;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostPigDisease;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostRecruit;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostSupply;
import com.dorravex.OAConnect.Model.circle.circle_list_model;
import com.dorravex.OAConnect.Model.circle.circle_note_normal_model;
import com.dorravex.OAConnect.Model.circle.circle_note_url_model;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostReviewInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPraiseInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsReviewInfo;
import com.dorravex.OAConnect.Model.collection.CollectionModel;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.circle.ChooseCircleActivity;
import com.dorravex.OAConnect.UI.circle.CircleDetailsActivity;
import com.dorravex.OAConnect.UI.circle.CirclePostReportActivity;
import com.dorravex.OAConnect.UI.circle.CircleTrendsActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.UI.me.UserPerfectInfoActivity;
import com.dorravex.OAConnect.Util.FileUtil;
import com.dorravex.OAConnect.Util.UserInfoChecker;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.LoginPrompt;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.dorravex.OAConnect.view.ReviewInputBoxView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooter;
import com.dorravex.OAConnect.view.pullrefreshview.PullRefreshListener;
import com.dorravex.OAConnect.view.pullrefreshview.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Fragment that is its own click listener, adapter listener and pull-refresh listener, so adapter
 * rows and the list header call back into the methods below.
 */
public class BaseFragmentCircle extends BaseFragmentCircleList implements View.OnClickListener, CircleListAdapterListener, PullRefreshListener {
    private PullToRefreshListView pullRefreshListView;
    private CircleListAdapter circleListAdapter;
    private ListView listView;
    /**
     * Record built by collectPost and finished by the code 6 response; only the most recent
     * collect is kept.
     */
    private CollectionModel collectModel;

    private ImageView addImage;

    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    /**
     * Wraps the list footer so the load-more row can be shown while a page loads and hidden once
     * it arrives or fails.
     */
    private LoadMoreFooter footerHolder;

    private RelativeLayout trendsLayout;
    private TextView trendsText;

    private CommonEmptyView emptyView;
    /**
     * True from showLoadingState until a code 1 response of either outcome; while true the scroll
     * listener starts no further page.
     */
    private boolean loading;
    /**
     * Set by onRefresh and by the new-post event; the list response and failure handlers clear it
     * and stop the pull spinner.
     */
    private boolean refreshing;


    private LinearLayout bottomInputBox;
    private ReviewInputBoxView reviewInputBox;
    private LinearLayout inputContainer;
    private EditText replyEditText;
    private View inputBackgroundView;
    private Button replySendButton;
    private KeyboardListenLayout rootLayout;

    /**
     * Feed index read by the code 3 praise response; praisePost, setReplyTarget and
     * showPostActions all write it.
     */
    private int selectedPosition;
    /**
     * Index into selectedCircle's comment list, used by sendCommentReply and by the code 5
     * response.
     */
    private int replyPosition;
    /**
     * Post that new comments and replies attach to; null until setReplyTarget or showPostActions
     * picks a row.
     */
    private circle_list_model selectedCircle;

    /**
     * Set when a page comes back empty and cleared by onRefresh and the new-post event; while set,
     * reaching the bottom requests nothing.
     */
    public boolean reachedEnd = false;
    /**
     * 0 means the first page or a refresh; the scroll listener raises it by one before each
     * load-more request.
     */
    public int pageIndex = 0;
    /**
     * pageIndex whose response was empty, used to show the end-of-list toast once; -1 until an
     * empty page arrives.
     */
    public int emptyPageIndex = -1;
    /**
     * Text of the last comment or reply sent, kept so the response handler appends exactly what
     * was sent.
     */
    public String pendingContent = "";
    /**
     * The list object handed to the adapter; responses and events change it in place and then
     * refresh the adapter.
     */
    private List<circle_list_model> circleList;

    /**
     * "1" makes the send button post a comment on selectedCircle; any other value sends a reply to
     * the comment at replyPosition.
     */
    private String postReviewType = "1";
    /**
     * JSON text of the collected item's data, written into collectModel only when the server
     * confirms the collect.
     */
    private String collectData = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup run only for the first call; later calls reuse the cached view, so
        // listeners and the EventBus registration are added once per fragment instance and undone
        // in onDestroy.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_circle, container, false);
            rootView = fragmentView;
            // Order matters: initViews fills the fields that initListeners attaches to, and
            // initAdapter goes last because it reads trendsLayout and starts the first request.
            initTabs();
            initViews();
            initListeners();
            initAdapter();
            EventBus.getDefault().register(this);
        }
        // Runs on every call, including those that reuse the cached view.
        updateFragmentState();
        return fragmentView;
    }

    private void initViews() {
        rootLayout = (KeyboardListenLayout) fragmentView.findViewById(R.id.root);
        addImage = (ImageView) fragmentView.findViewById(R.id.circle_add_image);
        // Tab 1 shows the add button and tab 3 hides it; for any other tab the layout's own
        // visibility stays.
        if (getCurrentTab() == 1) {
            addImage.setVisibility(View.VISIBLE);
        } else if (getCurrentTab() == 3) {
            addImage.setVisibility(View.GONE);
        }
        trendsLayout = (RelativeLayout) fragmentView.findViewById(R.id.circle_trends_relativelayout);
        trendsText = (TextView) fragmentView.findViewById(R.id.circle_trends_content);

        pullRefreshListView = (PullToRefreshListView) fragmentView.findViewById(R.id.circle_fragment_listview);
        listView = pullRefreshListView.getAdapterView();
        pullRefreshListView.setPullRefreshListener(this, 0);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        this.emptyView = (CommonEmptyView) fragmentView.findViewById(R.id.ll_empty_view);
        // The empty view appears whenever the adapter has no rows, and also displays the loading,
        // empty and error states set by showLoadingState and the response handlers.
        listView.setEmptyView(emptyView);
        View footer = LayoutInflater.from(activity).inflate(R.layout.pull_to_refresh_footer, null, false);
        footerHolder = new LoadMoreFooter(footer.findViewById(R.id.result_footer));
        loadMoreProgress = (ProgressBar) footer.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footer.findViewById(R.id.tv_load_more);
        // Added once as the last row, so it sits at position circleList.size() and counts in the
        // scroll listener's total.
        listView.addFooterView(footer, null, true);

        // init input area
        bottomInputBox = (LinearLayout) fragmentView.findViewById(R.id.ll_bottom_input_box);
        // The reply box is built in code and put into the bottom container; its parts are cached
        // in fields so the list, the responses and PanelHelper can show, hide and reset it.
        reviewInputBox = new ReviewInputBoxView(activity);
        bottomInputBox.addView(reviewInputBox.getRootView());
        inputContainer = reviewInputBox.getInputLayout();
        replyEditText = reviewInputBox.getEditText();
        inputBackgroundView = reviewInputBox.getLineView();
        replySendButton = reviewInputBox.getSendButton();
    }

    private void initListeners() {
        trendsLayout.setOnClickListener(this);
        addImage.setOnClickListener(this);
        replySendButton.setOnClickListener(this);

        emptyView.setOnClickListener(new CommonEmptyView.EmptyViewClickListener() {
            @Override
            public void onClickCallback() {
                // Retries the request with the current pageIndex, so after a failed refresh it
                // asks for page 0 again.
                requestCircleList();
            }
        });
        rootLayout.setOnKeyboardStateChangedListener(new KeyboardListenLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // State -2 gives the input line the normal colour and -3 the focus colour; any
                // other state leaves the colour as it is.
                if (state == -2) {
                    inputBackgroundView.setBackgroundColor(getResources().getColor(R.color.edittext_normal));
                } else if (state == -3) {
                    inputBackgroundView.setBackgroundColor(getResources().getColor(R.color.edittext_focus));
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past circleList.size() belong to the footer row, so tapping it
                // opens nothing.
                if (position < circleList.size()) {
                    // An open reply box is closed first, with the bottom bar and add button
                    // restored, before the details screen opens.
                    if (inputContainer.getVisibility() == View.VISIBLE) {
                        inputContainer.setVisibility(View.GONE);
                        reviewInputBox.reset();
                        ((MainActivity) activity).getBottomBar().setVisibility(View.VISIBLE);
                        if (getCurrentTab() == 1) {
                            addImage.setVisibility(View.VISIBLE);
                        }
                    }
                    Intent intent = new Intent(activity, CircleDetailsActivity.class);
                    // The details screen gets the post's note id and its feed position.
                    intent.putExtra("postId", circleList.get(position).getNote_Id());
                    intent.putExtra("position", position);
                    activity.startActivity(intent);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at 4 and grows to the largest visible count seen, so loading more only fires
            // once the list is longer than a screen: with 7 rows visible, total 7 at the bottom
            // does nothing, but total 12 with first 5 and 7 visible triggers.
            int maxVisibleItems = 4;

            @Override
            public void onScrollStateChanged(AbsListView arg0, int status) {
                // Any change in scroll state closes an open reply box in the same way as a row
                // tap.
                if (inputContainer.getVisibility() == View.VISIBLE) {
                    inputContainer.setVisibility(View.GONE);
                    reviewInputBox.reset();
                    ((MainActivity) activity).getBottomBar().setVisibility(View.VISIBLE);
                    if (getCurrentTab() == 1) {
                        addImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int first, int visible, int total) {

                if (visible > maxVisibleItems) {
                    maxVisibleItems = visible;
                }
                // first + visible == total means the last row, which is the footer, is on screen.
                if (!loading && visible > 0 && total > maxVisibleItems && total == (first + visible)) {

                    if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                        // pageIndex rises even after the end is reached, so the toast matches only
                        // the first bottom hit after the empty page: empty page at 3, next hit
                        // makes 4 and toasts, later hits 5 and 6 stay silent.
                        pageIndex++;
                        if (!reachedEnd) {
                            footerHolder.show();
                            loadMoreProgress.setVisibility(View.VISIBLE);
                            loadMoreText.setText(activity.getString(R.string.pull_to_loading_more));
                            requestCircleList();
                        } else {
                            footerHolder.hide();
                            if (pageIndex == emptyPageIndex + 1) {
                                ToastUtil.showLongToast(activity.getString(R.string.pull_to_load_more_complete));
                            }
                        }

                    } else {
                        // Without a network, pageIndex is left unchanged and nothing is requested.
                        ToastUtil.showLongToast(activity.getString(R.string.error_network));
                    }
                }
            }

        });

    }

    private void initAdapter() {
        updateTrendsNotice();
        circleList = new ArrayList<>();
        // Replaces the new empty list with the cached rows so the feed shows at once; this same
        // list object is the one later cleared and appended to.
        circleList = CircleListDao.getInstance().getListBySource("-1");
        circleListAdapter = new CircleListAdapter(activity, "");
        circleListAdapter.setListener(this);
        circleListAdapter.setData(circleList);
        listView.setAdapter(circleListAdapter);
        // Then asks the server for page 0, since pageIndex starts at 0.
        requestCircleList();
    }

    private void updateTrendsNotice() {
        if (CircleTrendsCounter.getInstance().getTrendsNumber() > 0) {
            trendsLayout.setVisibility(View.VISIBLE);
            // A count of 3 gives the text "3条动态通知"; a count of 0 or less hides the banner.
            trendsText.setText(CircleTrendsCounter.getInstance().getTrendsNumber() + "条动态通知");
        } else {
            trendsLayout.setVisibility(View.GONE);
        }
    }

    private void requestCircleList() {
        // Sets loading before the request so a scroll in the meantime cannot start a second page.
        showLoadingState();
        JsonObject dObject = new JsonObject();
        if (getCurrentTab() == 3) {
            // Only tab 3 adds jing = 1 to the request.
            dObject.addProperty("jing", 1);
        }
        // LabelBusiness
        if (!isLoggedIn() && UserLabelManager.hasUserLabel()) {
            dObject.addProperty("labelBusiness", UserLabelManager.loadUserLabel().getLevel1());
        }
        dObject.addProperty("partType", 0);
        dObject.addProperty("circleId", "-1");
        dObject.addProperty("archiveId", "" + LoginConfigStore.loadLoginConfig().getArchiveId());
        // Page 0 asks for the newest posts with version "0"; later pages send the date of the last
        // row as the cursor, e.g. last row dated D gives postVersion D, falling back to "0" when
        // the list is empty.
        if (pageIndex == 0) {
            dObject.addProperty("pushType", 1);// refresh
            dObject.addProperty("postVersion", "0");
        } else {
            dObject.addProperty("pushType", 0);// load more
            if (circleList.size() > 0)
                dObject.addProperty("postVersion", circleList.get(circleList.size() - 1).getDate());
            else
                dObject.addProperty("postVersion", "0");
        }
        // Request code 1 sends the reply to handleCircleListResponse through handleResponse.
        sendRequest(1, "", ResponseParser.buildRequest("020002", 3, dObject, null));
    }

    @Override
    public void praisePost(int position, String postId) {
        // Remembers the feed row so the code 3 response updates it.
        selectedPosition = position;

        JsonObject dObject = new JsonObject();
        dObject.addProperty("postPraiseType", "1");
        dObject.addProperty("targetId", postId);
        // Code 3 request; the progress text is passed with the "uncancel" prefix as written.
        sendRequest(3, "uncancel" + activity.getString(R.string.progress_fasong), ResponseParser.buildRequest("023001", 1, dObject, null));
    }

    private void sendPostReview(String postReviewContent) {
        JsonObject dObject = new JsonObject();
        // Needs selectedCircle set by setReplyTarget; the text is kept in pendingContent for the
        // code 4 response.
        dObject.addProperty("postId", selectedCircle.getNote_Id());
        dObject.addProperty("content", postReviewContent);
        pendingContent = postReviewContent;
        sendRequest(4, "", ResponseParser.buildRequest("021001", 1, dObject, null));
    }

    public void sendCommentReply(String replyContent) {
        if (selectedCircle == null) {
            ToastUtil.showLongToast("请选择要回复的评论");
        } else {
            // Here replyPosition indexes the selected post's comment list, not the feed, as set
            // by setReplyTarget. An out-of-range index is logged and nothing is sent.
            if (replyPosition >= selectedCircle.getCommentList().size()) {
                AppLog.error(getLogTag() + ":Invalid index" + replyPosition + ",size is" + selectedCircle.getCommentList().size());
            } else {
                CircleDetailsReviewInfo reviewInfo = selectedCircle.getCommentList().get(replyPosition);
                JsonObject dObject = new JsonObject();
                dObject.addProperty("commentId", reviewInfo.getId());
                dObject.addProperty("toReplyArchiveId", reviewInfo.getArchiveId());
                dObject.addProperty("content", replyContent);
                pendingContent = replyContent;
                sendRequest(5, "", ResponseParser.buildRequest("022001", 1, dObject, null));
                AppLogger.debug("保存贴子评论回复：" + ResponseParser.buildRequest("022001", 1, dObject, null));
            }
        }
    }


    @Override
    protected void handleResponse(ResponseWrapper message) {
        // Dispatches on the code given to sendRequest; a response code of 0 means success in each
        // branch.
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    handleCircleListResponse(message.response.domains.toString());
                    updateTrendsNotice();
                } else {
                    onListLoadFailed();
                }
                // Cleared after success and failure alike, so the next bottom scroll can load
                // again.
                if (loading)
                    loading = false;
                break;
            case 2:
                if (message.response.code == 0) {// delete success
                    String postId = "";
                    // The deleted post's id comes from the response attrs; without an id attribute
                    // the probe below carries an empty note id.
                    if (message.response.attrs.has("id")) {
                        postId = message.response.attrs.get("id").getAsString().trim();
                    }
                    // A probe holding only the note id; List.remove matches it by equals, so
                    // removal finds a row only when equals compares note ids.
                    circle_list_model model = new circle_list_model();
                    model.setNote_Id(postId);

                    circleList.remove(model);
                    circleListAdapter.setData(circleList);
                    CircleListDao.getInstance().deleteByNoteId(postId);
                }
                break;
            case 3:
                if (message.response.code == 0) {// praise success
                    // selectedPosition is shared with setReplyTarget and showPostActions. The row
                    // updated here is whichever position was chosen most recently, not necessarily
                    // the one praised.
                    circle_list_model model = circleList.get(selectedPosition);
                    // The praise is applied locally: the support flag is set, the temp count rises
                    // by one, the row is saved to the cache and the current user is put first in
                    // the praise list.
                    model.setIsSupport("true");
                    model.setTempPraiseTotal(model.getTempPraiseTotal() + 1);
                    CircleListDao.getInstance().insert(model);
                    List<CircleDetailsPraiseInfo> CircleListPraiseList = model.getPraiseList();
                    CircleDetailsPraiseInfo CircleListModel = new CircleDetailsPraiseInfo();
                    CircleListModel.setArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());
                    CircleListModel.setHeadIcon(LoginConfigStore.loadLoginConfig().getUserLogoPath());
                    CircleListModel.setName(LoginConfigStore.loadLoginConfig().getNickname());
                    CircleListPraiseList.add(0, CircleListModel);
                    circleListAdapter.setData(circleList);
                    if (!TextUtils.isEmpty(message.response.message)) {
                        ToastUtil.showShareToast(activity, message.response.message);
                    }
                } else {
                    ToastUtil.showLongToast(message.response.message);
                }
                break;
            case 4:
                if (message.response.code == 0) {// reply success
                    String id = message.response.attrs.get("id").getAsString();
                    // The reply text is the one kept in pendingContent when the request was sent,
                    // so clearing the edit box in the meantime does not empty the appended comment.
                    appendPostReview(id, pendingContent);
                    if (!TextUtils.isEmpty(message.response.message)) {
                        ToastUtil.showShareToast(activity, message.response.message);
                    }
                } else {// reply failed
                    ToastUtil.showToast(message.response.message);
                }
                // Re-enabled after success and failure, undoing the disable done in onClick before
                // sending.
                replySendButton.setEnabled(true);
                break;
            case 5:
                if (message.response.code == 0) {
                    // Returns the send button to commenting on the post after a successful reply.
                    postReviewType = "1";
                    // 回复评论回调
                    String id = message.response.attrs.get("id").getAsString();
                    // replyPosition picks which comment receives the appended reply.
                    appendCommentReply(id, replyPosition, pendingContent);
                } else {// reply failed
                    ToastUtil.showToast(message.response.message);
                }

                replySendButton.setEnabled(true);
                break;
            case 6:
                if (message.response.code == 0) {
                    // Marks the latest collect record as synced and stores its data JSON, then
                    // updates the stored record by its collect id.
                    collectModel.isSync = 1;
                    collectModel.data = collectData;
                    CollectionDao.getInstance().updateByCollectId(collectModel);
                    ToastUtil.showToast("收藏成功");
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
        }
    }

    private void handleCircleListResponse(String jsonStr) {
        boolean isDel = false;
        // A pull refresh ends here so the spinner stops.
        if (refreshing) {
            refreshing = false;
            pullRefreshListView.onRefreshComplete();
        }

        // The first page replaces the list rather than appending to it.
        if (pageIndex == 0) {
            isDel = true;
        }
        footerHolder.hide();
        // Sets the text the empty view shows if the list is still empty after this response.
        emptyView.showError(getString(R.string.circle_list_not_data_title));

        List<circle_list_model> jsonList = CircleListParser.getInstance().parsePostList(jsonStr);
        if (jsonList != null) {
            // An empty page marks the end and remembers its page; list and cache are left as they
            // were, so a refresh that returns nothing keeps the old rows.
            if (jsonList.size() == 0) {
                reachedEnd = true;
                emptyPageIndex = pageIndex;
            } else {
                // Memory and the "-1" cache are cleared only when the new first page has rows.
                if (isDel) {
                    circleList.clear();
                    CircleListDao.getInstance().deleteByCircleId("-1");
                }
                circleList.addAll(jsonList);
                // New rows are appended in memory and cached under circle id "-1"; a null parse
                // result changes neither.
                CircleListDao.getInstance().saveAll(jsonList, "-1");
            }

        }
        // The current time in milliseconds is saved as the sync time after each successful list
        // response, including empty ones.
        SyncTimeBll.getInstance().saveSyncTime("" + System.currentTimeMillis());

        circleListAdapter.setData(circleList);
        // After a first page the list jumps back to the top row.
        if (pageIndex == 0)
            listView.setSelection(0);
    }


    private void onListLoadFailed() {
        // Switches the empty view to its empty state; pageIndex keeps the value it was raised to.
        emptyView.showEmpty();
        if (refreshing) {
            refreshing = false;
            pullRefreshListView.onRefreshComplete();

        }
        footerHolder.hide();
    }

    private void showLoadingState() {
        emptyView.showLoading();
        loading = true;
    }

    /**
     * What MainActivity uses to close an open reply box on Back.
     */
    public class PanelHelper {
        /**
         * Returns the reply box's input layout, the part shown while a reply is being written.
         */
        public View getPanelView() {
            return reviewInputBox.getInputLayout();
        }

        public void clearPanelInput() {
            reviewInputBox.reset();
        }

        /**
         * Closes the reply box and restores the bottom bar, plus the add button on tab 1, the same
         * steps as the list's own close.
         */
        public void resetPanel() {
            clearPanelInput();
            getPanelView().setVisibility(View.GONE);
            ((MainActivity) activity).getBottomBar().setVisibility(View.VISIBLE);
            if (getCurrentTab() == 1) {
                addImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A new helper per call; it reads the fragment's fields when used, so every instance acts on
     * the same reply box.
     */
    public PanelHelper getPanelHelper() {
        return new PanelHelper();
    }

    public void appendPostReview(String id, String replyContent) {
        // Clears and closes the reply box before adding the comment, and restores the bottom bar
        // and add button.
        replyEditText.setText("");
        reviewInputBox.reset();
        reviewInputBox.hidePanel();
        reviewInputBox.getInputLayout().setVisibility(View.GONE);
        ((MainActivity) activity).getBottomBar().setVisibility(View.VISIBLE);
        if (getCurrentTab() == 1) {
            addImage.setVisibility(View.VISIBLE);
        }

        // 向列表中添加回复
        CircleDetailsReviewInfo postReviewInfo = new CircleDetailsReviewInfo();
        postReviewInfo.setContent(replyContent);
        postReviewInfo.setPostId(selectedCircle.getNote_Id());
        postReviewInfo.setId(id);
        postReviewInfo.setArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());
        postReviewInfo.setHeadIcon(LoginConfigStore.loadLoginConfig().getUserLogoPath());
        postReviewInfo.setName(LoginConfigStore.loadLoginConfig().getNickname());
        postReviewInfo.setCreateDate("" + new Date().getTime());
        postReviewInfo.setAnimation(false);
        postReviewInfo.setPostReplyVos(null);
        selectedCircle.getCommentList().add(postReviewInfo);
        selectedCircle.setTempCommentTotal(selectedCircle.getTempCommentTotal() + 1);
        circleListAdapter.notifyDataSetChanged();
    }

    public void appendCommentReply(String id, int position, String replyContent) {
        replyEditText.setText("");
        reviewInputBox.reset();
        reviewInputBox.hidePanel();
        reviewInputBox.getInputLayout().setVisibility(View.GONE);
        ((MainActivity) activity).getBottomBar().setVisibility(View.VISIBLE);
        if (getCurrentTab() == 1) {
            addImage.setVisibility(View.VISIBLE);
        }
        // position indexes selectedCircle's comment list; the reply names the current user as
        // replier and that comment's author as the one replied to, and is added to that comment's
        // reply list.
        CircleDetailsReviewInfo clickReplyInfo = selectedCircle.getCommentList().get(position);
        CircleDetailsPostReviewInfo replyReviewInfo = new CircleDetailsPostReviewInfo();
        replyReviewInfo.setId(id);
        replyReviewInfo.setReplyArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());// replier
        replyReviewInfo.setToReplyArchiveId(clickReplyInfo.getArchiveId());// reply to
        replyReviewInfo.setReplyName(LoginConfigStore.loadLoginConfig().getNickname());
        replyReviewInfo.setToReplyName(clickReplyInfo.getName());
        replyReviewInfo.setContent(replyContent);
        clickReplyInfo.getPostReplyVos().add(replyReviewInfo);
        selectedCircle.setTempCommentTotal(selectedCircle.getTempCommentTotal() + 1);
        circleListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_add_image:
                // A logged-out user gets the login prompt instead of the post flow.
                if (!isLoggedIn()) {
                    LoginPrompt.show(activity);
                } else {
                    // When MainActivity has not loaded the user's info yet, it is asked to request
                    // it and no screen opens.
                    if (!((MainActivity) activity).isUserInfoLoaded()) {
                        ((MainActivity) activity).requestCircleStatus();
                    } else {
                        // 验证用户信息
                        LoginConfig loginConfig = LoginConfigStore.loadLoginConfig();
                        String userImagePath = loginConfig.getUserLogoPath();
                        String userNickname = loginConfig.getNickname();
                        String userCellphoneNum = loginConfig.getLoginUserInfo().getmobilePhone();
                        String userAreaId = loginConfig.getLoginUserInfo().getAreaID();
                        String userAreaName = loginConfig.getLoginUserInfo().getareaName();

                        // Posting needs a profile image path that exists as a file, a nickname, a
                        // nickname and phone that pass UserInfoChecker, an area id other than "0"
                        // and an area name; any gap opens the profile screen after confirmation.
                        if (TextUtils.isEmpty(userImagePath) || (!TextUtils.isEmpty(userImagePath) && !FileUtil.fileExists(userImagePath))
                                || TextUtils.isEmpty(userNickname) || UserInfoChecker.hasProfileProblem(userNickname, userCellphoneNum)
                                || "0".equals(userAreaId) || TextUtils.isEmpty(userAreaName)) {
                            DialogUtil.showConfirmDialog(activity, R.string.user_perfect_info_post_warning,
                                    R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            Intent intent = new Intent(activity, UserPerfectInfoActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                        } else {
                            Intent intent = new Intent(activity, ChooseCircleActivity.class);
                            // from = 1 is passed to the circle chooser as is.
                            intent.putExtra("from", 1);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.bt_reply_review:
                if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                    if (!TextUtils.isEmpty(replyEditText.getText().toString())) {
                        // The button stays disabled until the code 4 or code 5 response re-enables
                        // it, which blocks double sends.
                        replySendButton.setEnabled(false);
                        // postReviewType decides whether the text becomes a post comment or a
                        // reply to a comment.
                        if ("1".equals(postReviewType)) {
                            sendPostReview(replyEditText.getText().toString());
                        } else {
                            sendCommentReply(replyEditText.getText().toString());
                        }
                    } else {
                        ToastUtil.showLongToast(activity.getString(R.string.article_review_content_empty_warning));
                    }

                } else {
                    ToastUtil.showLongToast(activity.getString(R.string.error_network));
                }
                break;
            case R.id.circle_trends_relativelayout:
                // The trends banner opens the trends screen.
                Intent intent = new Intent(activity, CircleTrendsActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
            // A refresh resets paging to page 0 and clears the end flag so loading more works
            // again.
            pageIndex = 0;
            reachedEnd = false;
            refreshing = true;
            requestCircleList();
        } else {
            ToastUtil.showLongToast(activity.getString(R.string.error_network));
            // Offline, the spinner is stopped at once since no response will arrive to stop it.
            pullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public ImageView getInputView() {
        // Hands the add button to the adapter side.
        return addImage;
    }

    @Override
    public ReviewInputBoxView getReviewInputBox() {
        return reviewInputBox;
    }

    @Override
    public void setReplyTarget(String postReviewType, int position, circle_list_model model) {
        // The same position goes into both fields; see sendCommentReply for what replyPosition
        // indexes.
        this.postReviewType = postReviewType;
        selectedPosition = position;
        replyPosition = position;
        selectedCircle = model;
    }

    @Override
    public void showPostActions(int position, final circle_list_model model) {
        this.selectedPosition = position;
        this.selectedCircle = model;
        String[] options;
        // Both menus offer collect first; the post's author gets delete second and everyone else
        // gets report.
        if (LoginConfigStore.loadLoginConfig().getArchiveId().equals(model.getArchiveId())) {
            options = new String[]{"收藏", "删除"};
        } else {
            options = new String[]{"收藏", "举报"};
        }

        DialogUtil.showListDialog(activity, options, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // The owner check is repeated so index 1 maps to delete for the author's own posts
                // and to the report screen otherwise.
                if (LoginConfigStore.loadLoginConfig().getArchiveId().equals(model.getArchiveId())) {
                    if (which == 0) {
                        // 收藏
                        collectPost(model);
                    } else if (which == 1) {
                        confirmDeletePost(model.getNote_Id());
                    }
                } else {
                    if (which == 0) {
                        collectPost(model);
                    } else if (which == 1) {
                        // 举报
                        Intent intent = new Intent(activity, CirclePostReportActivity.class);
                        intent.putExtra("SendPostPersonNickName", model.getNickName());
                        intent.putExtra("postId", model.getNote_Id());
                        activity.startActivity(intent);
                    }
                }
            }
        });
    }

    private void confirmDeletePost(final String noteid) {
        // Nothing is sent unless the user confirms; the confirm callback sends code 2.
        DialogUtil.showConfirmDialog(activity, "是否删除贴子?", R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                JsonObject dObject = new JsonObject();
                dObject.addProperty("id", "" + noteid);
                // Code 2 request carrying the post id; the response removes the post from the list
                // and the cache.
                sendRequest(2, getString(R.string.progress_shanchu) + "uncancel", ResponseParser.buildRequest("020003", 1, dObject, null));
            }
        });
    }

    private void collectPost(circle_list_model circleModel) {
        collectModel = new CollectionModel();
        collectModel.collectType = 1;
        // A random UUID without hyphens, 32 hex characters, used as the collect id.
        collectModel.collectID = UUID.randomUUID().toString().replace("-", "");
        collectModel.originId = circleModel.getArchiveId();
        collectModel.originName = circleModel.getNickName();
        collectModel.originImg = circleModel.getIcon();
        collectModel.resourceId = circleModel.getNote_Id();
        collectModel.datetime = System.currentTimeMillis() + "";
        // A parse failure is caught and printed; fields filled before the failure stay, and the
        // request is still built and sent.
        try {
            // The post style chooses which fields fill content1, content2, imgUrl and siteUrl.
            switch (circleModel.getStyle()) {
                case 1://无附件贴 内容
                    circle_note_normal_model normalModel = CircleNoteParser.getInstance().parseNote(circleModel.getContent());
                    collectModel.content1 = normalModel.getContent();
                    if (normalModel.getPostImageList().size() > 0)
                        collectModel.imgUrl = normalModel.getPostImageList().get(0);
                    break;
                case 9://分享贴 分享内容
                    circle_note_url_model urlModel = CircleUrlParser.getInstance().parseUrl(circleModel.getContent());
                    // A share post without its own summary falls back to the shared page's
                    // summary, site and icon.
                    if (TextUtils.isEmpty(urlModel.getSummary())) {
                        collectModel.content1 = urlModel.getShareSummary();
                        collectModel.siteUrl = urlModel.getShareSite();
                        collectModel.imgUrl = urlModel.getShareIcon();
                    } else {
                        collectModel.content1 = urlModel.getSummary();
                    }
                    break;
                case 2://猪病 【标题】+摘要
                    PostPigDisease pigDisease_model = new PostPigDisease();
                    pigDisease_model = pigDisease_model.getPostJsonObject(circleModel.getContent());
                    // A title "A" with summary "B" gives "【A】B".
                    String content = "【" + pigDisease_model.getSickPhaseTitle() + "】" + pigDisease_model.summary;
                    collectModel.content1 = content;
                    if (circleModel.getPostImageList().size() > 0)
                        collectModel.imgUrl = circleModel.getPostImageList().get(0);
                    break;
                case 3://咨询 资讯标题 摘要
                    // Styles 3 and 6 are both read as PostInquiry, giving title and summary.
                    PostInquiry inquiry_model = new PostInquiry();
                    inquiry_model = inquiry_model.getPostJsonObject(circleModel.getContent());
                    collectModel.content1 = inquiry_model.getTitle();
                    collectModel.content2 = inquiry_model.summary;
                    if (circleModel.getPostImageList().size() > 0)
                        collectModel.imgUrl = circleModel.getPostImageList().get(0);
                    break;
                case 4://购买 产品名 数量
                    PostBuy buy_model = new PostBuy();
                    buy_model = buy_model.getPostJsonObject(circleModel.getContent());
                    collectModel.content1 = buy_model.getProductName();
                    collectModel.content2 = getResources().getString(R.string.collect_shuliang) + buy_model.getTotal();
                    break;
                case 5://供应 产品名 单价
                    PostSupply buy_model1 = new PostSupply();
                    buy_model1 = buy_model1.getPostJsonObject(circleModel.getContent());
                    collectModel.content1 = buy_model1.getProductName();
                    collectModel.content2 = getResources().getString(R.string.collect_danjia) + buy_model1.getUnitPrice();
                    if (circleModel.getPostImageList().size() > 0)
                        collectModel.imgUrl = circleModel.getPostImageList().get(0);
                    break;
                case 6://标题 摘要
                    PostInquiry inquiry_model1 = new PostInquiry();
                    inquiry_model1 = inquiry_model1.getPostJsonObject(circleModel.getContent());
                    collectModel.content1 = inquiry_model1.getTitle();
                    collectModel.content2 = inquiry_model1.summary;
                    if (circleModel.getPostImageList().size() > 0)
                        collectModel.imgUrl = circleModel.getPostImageList().get(0);
                    break;
                case 7://找工作 期望职位 工作年限
                    PostJob job_model = new PostJob();
                    job_model = job_model.getPostJsonObject(circleModel.getContent());
                    collectModel.content1 = job_model.getExpectPositionName();
                    // The work-years code is turned into text through WorkYearsLookup and put
                    // after the label string.
                    collectModel.content2 = getResources().getString(R.string.collect_workyear) + WorkYearsLookup.getInstance().getRecruitWorkYears(job_model.getWork_year());
                    break;
                case 8://招聘 职位名称 薪资范围
                    PostRecruit recruit_model = new PostRecruit();
                    recruit_model = recruit_model.getPostJsonObject(circleModel.getContent());
                    collectModel.content1 = recruit_model.getJobName();
                    // The salary range code is turned into text through SalaryLookup and put after
                    // the label string.
                    collectModel.content2 = getResources().getString(R.string.collect_salary) + SalaryLookup.getInstance().getSalary(recruit_model.getSalaryRange());
                    break;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        JsonObject domain = new JsonObject();
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();

        object.addProperty("collectID", collectModel.collectID);
        object.addProperty("collectType", collectModel.collectType);
        object.addProperty("originId", collectModel.originId);
        object.addProperty("originImg", collectModel.originImg);
        object.addProperty("originName", collectModel.originName);
        object.addProperty("datetime", collectModel.datetime);

        JsonObject data = new JsonObject();
        data.addProperty("id", collectModel.resourceId);
        data.addProperty("imgUrl", collectModel.imgUrl);
        data.addProperty("siteUrl", collectModel.siteUrl);
        // Both content fields are cut to their first 60 characters before sending, e.g. a
        // 75-character summary keeps characters 0 to 59; the model keeps the cut text.
        if (collectModel.content1.length() > 60)
            collectModel.content1 = collectModel.content1.substring(0, 60);
        data.addProperty("content1", collectModel.content1);
        if (collectModel.content2.length() > 60)
            collectModel.content2 = collectModel.content2.substring(0, 60);
        data.addProperty("content2", collectModel.content2);
        object.add("data", data);
        array.add(object);
        domain.add("collect", array);
        // Kept so the code 6 response can store the same data JSON it sent.
        collectData = data.toString();
        // Code 6 request; the payload goes in the domain slot, with no dObject.
        sendRequest(6, "正在收藏...", ResponseParser.buildRequest("026001", 2, null, domain));
        AppLog.info(ResponseParser.buildRequest("026001", 2, null, domain) + "");
    }

    //接收事件执行的方法
    public void onEventMainThread(CircleNoteMsgEvent event) {
        // Branches are tested in order, so a type 0 event from the chat notify source updates the
        // banner and never reaches the interaction branch.
        if (event != null) {
            // 有新的新信息通知
            if (event.source.toString().equals(CircleNoteMsgEvent.CircleNoteSource.NxinChatMessagePacketReceiveNotify.toString()) && event.type == 0) {
                updateTrendsNotice();
            } else if (event.type == 1) {// 新贴通知
                reachedEnd = false;
                refreshing = true;
                pageIndex = 0;
                requestCircleList();
            } else if (event.source.toString().equals(CircleNoteMsgEvent.CircleNoteSource.CircleTrends.toString()) && event.type == 4) {// 通知Tab消失 动态角标
                updateTrendsNotice();
            } else if (event.type == 0 && event.dataType != null) {// 帖子互动通知,

                // 评论 支持 删除 统一处理
                String postId = event.mid;
                String id = event.id;
                String replyContent = event.replyContent;
                CircleDetailsReviewInfo reviewInfo = event.reviewInfo;


                circle_list_model model = new circle_list_model();
                model.setNote_Id(postId);
                // Posts not in the current list give -1 and the event is ignored.
                int index = circleList.indexOf(model);

                if (index >= 0) {
                    circle_list_model model1 = circleList.get(index);
                    // A new comment is added with the current user's profile, both comment counts
                    // are set to the raised temp count and the row is saved to the cache.
                    if (event.dataType.toString().equals(CircleNoteMsgEvent.CircleDataType.Observation.toString())) {// 帖子新增回复
                        CircleDetailsReviewInfo postReviewInfo = new CircleDetailsReviewInfo();
                        postReviewInfo.setContent(replyContent);
                        postReviewInfo.setPostId(model1.getNote_Id());
                        postReviewInfo.setId(id);
                        postReviewInfo.setArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());
                        postReviewInfo.setHeadIcon(LoginConfigStore.loadLoginConfig().getUserLogoPath());
                        postReviewInfo.setName(LoginConfigStore.loadLoginConfig().getNickname());
                        postReviewInfo.setCreateDate("" + new Date().getTime());
                        postReviewInfo.setAnimation(false);
                        postReviewInfo.setPostReplyVos(null);
                        model1.getCommentList().add(postReviewInfo);
                        model1.setTempCommentTotal(model1.getTempCommentTotal() + 1);
                        model1.setCommentTotal(model1.getTempCommentTotal());
                        circleListAdapter.notifyDataSetChanged();
                        CircleListDao.getInstance().update(model1);
                    }
                    // A praise sets the flag, syncs both praise counts to the raised temp count,
                    // puts the current user first and saves the row.
                    if (event.dataType.toString().equals(CircleNoteMsgEvent.CircleDataType.Support.toString())) {// 支持
                        model1.setIsSupport("true");
                        model1.setTempPraiseTotal(model1.getTempPraiseTotal() + 1);
                        model1.setPraiseTotal(model1.getTempPraiseTotal());
                        List<CircleDetailsPraiseInfo> CircleListPraiseList = model1.getPraiseList();
                        CircleDetailsPraiseInfo CircleListModel = new CircleDetailsPraiseInfo();
                        CircleListModel.setArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());
                        CircleListModel.setHeadIcon(LoginConfigStore.loadLoginConfig().getUserLogoPath());
                        CircleListModel.setName(LoginConfigStore.loadLoginConfig().getNickname());
                        CircleListPraiseList.add(0, CircleListModel);

                        circleListAdapter.setData(circleList);
                        CircleListDao.getInstance().update(model1);
                    }

                    // A deleted comment is removed from the row by equals on the carried
                    // reviewInfo and both counts go down by one; the cache is not updated here.
                    if (event.dataType.toString().equals(CircleNoteMsgEvent.CircleDataType.Delete.toString())) {// 删除评论
                        ArrayList<CircleDetailsReviewInfo> commentList = model1.getCommentList();
                        if (commentList != null && commentList.size() > 0) {
                            commentList.remove(reviewInfo);
                        }
                        model1.setTempCommentTotal(model1.getTempCommentTotal() - 1);
                        model1.setCommentTotal(model1.getTempCommentTotal());

                        circleListAdapter.notifyDataSetChanged();
                    }
                }
            } else if (event.type == 3) {// 贴子删除通知
                // A deleted post is removed from the in-memory list only; the cached rows stay
                // until the next first-page response replaces them.
                if (!TextUtils.isEmpty(event.mid)) {
                    circle_list_model model = new circle_list_model();
                    model.setNote_Id(event.mid);
                    circleList.remove(model);
                    circleListAdapter.setData(circleList);

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Matches the single registration made in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
