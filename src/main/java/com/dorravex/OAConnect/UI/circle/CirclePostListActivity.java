/*
 * Shows the posts of one circle in a pull-to-refresh list with a circle header, pinned posts, a
 * load-more footer and a bottom review box, and lets the user join the circle, start a post,
 * praise, review, reply, collect, delete or report posts. onCreate reads the circle id and any
 * cached circle info, builds the views, then sends the circle-detail request and the first
 * post-list request on top of the posts cached in CircleListDao. Every server call goes through
 * httpPost with a numeric request code, and networkCallBack picks its branch by that code, so each
 * call site's code and its handling branch must stay paired. Paging state (pageIndex, reachedEnd,
 * lastPageIndex, noMoreData) and the reply target (selectedModel, selectedPosition, replyPosition,
 * replyType) are shared by the listeners, the adapter callbacks and the response branches.
 * EventBus keeps the list in step with other screens: this activity posts praise, review and
 * delete events and applies the ones other screens send.
 */
package com.dorravex.OAConnect.UI.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Adapter.circle.list.CircleListAdapter;
import com.dorravex.OAConnect.Adapter.circle.list.listener.CircleListAdapterListener;
import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Manager.circle.CircleInfoDao;
import com.dorravex.OAConnect.Manager.circle.CircleInfoPosttypeDao;
import com.dorravex.OAConnect.Manager.circle.CircleListDao;
import com.dorravex.OAConnect.Manager.circle.CirclePosttypeDao;
import com.dorravex.OAConnect.Manager.chatroom.CollectionDao;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.bll.circle.CircleInfoManager;
import com.dorravex.OAConnect.Manager.bll.circle.CircleManager;
import com.dorravex.OAConnect.Manager.bll.circle.SalaryLookup;
import com.dorravex.OAConnect.Manager.bll.circle.SyncTimeBll;
import com.dorravex.OAConnect.Manager.bll.circle.WorkYearsLookup;
import com.dorravex.OAConnect.Manager.circleparse.CircleInfoParser;
import com.dorravex.OAConnect.Manager.circleparse.CircleListParser;
import com.dorravex.OAConnect.Manager.circleparse.CircleNoteParser;
import com.dorravex.OAConnect.Manager.circleparse.CircleUrlParser;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostBuy;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostInquiry;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostJob;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostPigDisease;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostRecruit;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostSupply;
import com.dorravex.OAConnect.Model.circle.circle_info;
import com.dorravex.OAConnect.Model.circle.circle_info_posttype;
import com.dorravex.OAConnect.Model.circle.circle_list_model;
import com.dorravex.OAConnect.Model.circle.circle_note_normal_model;
import com.dorravex.OAConnect.Model.circle.circle_note_url_model;
import com.dorravex.OAConnect.Model.circle.circle_post_top_info;
import com.dorravex.OAConnect.Model.circle.circle_posttype;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostReviewInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPraiseInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsReviewInfo;
import com.dorravex.OAConnect.Model.collection.CollectionModel;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent.CircleDataType;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent.CircleNoteSource;
import com.dorravex.OAConnect.Model.eventbus.domain.DefaultMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.me.UserPerfectInfoActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.FileUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.LoginPrompt;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.UserInfoChecker;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.dorravex.OAConnect.view.ReviewInputBoxView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooter;
import com.dorravex.OAConnect.view.pullrefreshview.PullRefreshListener;
import com.dorravex.OAConnect.view.pullrefreshview.PullToRefreshListView;
import com.dorravex.OAConnect.webbrower.WebViewUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own click handler, as the CircleListAdapter's callback target for praise, reply and
 * post actions, and as the pull-to-refresh listener, so all of these share the fields below.
 */
public class CirclePostListActivity extends BaseNetWorkActivity implements View.OnClickListener, CircleListAdapterListener, PullRefreshListener {

    /**
     * Set when a page request returns an empty post list and cleared by a refresh or a reload
     * event; while it is set, scrolling to the bottom no longer sends requests.
     */
    public boolean reachedEnd = false;
    /**
     * Zero-based page counter. 0 selects the first-page request shape in requestPostList and the
     * cache-replacing path in handlePostList; the scroll listener increments it before each
     * load-more attempt.
     */
    public int pageIndex = 0;
    /**
     * Page index at which the empty page was seen, so the end-of-list toast shows only on the
     * first bottom scroll after it; -1 means no end has been seen yet.
     */
    public int lastPageIndex = -1;
    public String emptyText = "";
    private KeyboardListenLayout keyboardLayout;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private CircleListAdapter adapter;
    private ImageView addImage;
    private View headerView;
    private LoadMoreFooter loadMoreFooter;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    private LinearLayout headerLayout;
    private LinearLayout headerInfoLayout;
    private LinearLayout addNavLayout;
    private LinearLayout topPostLayout;
    private ImageView circleIconView;
    private TextView circleNameView;
    private TextView circleRemarkView;
    private Button addButton;
    private View headerDivider;
    private CommonEmptyView emptyViewA;
    private CommonEmptyView emptyViewB;

    /**
     * True while a pull-to-refresh or event-triggered reload is in flight; the list response or
     * the error path ends the refresh animation only when it is set.
     */
    private boolean refreshing;
    private String lastPostDate = "";
    /**
     * Circle id from the launching intent; it keys every circle request, the post cache and the
     * filter applied to circle events.
     */
    private String circleId = "";
    /**
     * Set by showLoading while a post-list request is in flight and cleared by the code 1
     * response, so the scroll listener cannot fire a second page request in the meantime.
     */
    private boolean noMoreData;
    private LinearLayout bottomInputBox;
    private ReviewInputBoxView reviewInputBox;
    private LinearLayout inputBoxContainer;
    private EditText inputEditText;
    private Button sendButton;
    /**
     * Send mode for the review box: "1" sends a review on selectedModel, anything else sends a
     * reply to one of its comments; changed through setReplyTarget.
     */
    private String replyType = "1";
    /**
     * Collection built by collectPost and saved to CollectionDao only when the code 100 response
     * succeeds; collectData holds the JSON of its data part for that save.
     */
    private CollectionModel collectionModel;
    private String collectData = "";
    /**
     * Last state reported by keyboardLayout; onBackPressed hides the keyboard only when this is
     * -3.
     */
    private int keyboardState = -1;
    private View inputDivider;
    /**
     * Guards the join button so a second tap cannot send another join request before the code 4
     * response clears it.
     */
    private boolean joining = false;
    /**
     * Posts backing the adapter: loaded from the local cache first, then replaced or extended by
     * server pages and edited in place by responses and events.
     */
    private List<circle_list_model> postList;
    private circle_info circleInfo;
    /**
     * Index that the praise response uses as a position in postList and that goes out with posted
     * note events; set by praisePost, showPostActions and setReplyTarget.
     */
    private int selectedPosition;
    private int replyPosition;
    /**
     * Post the review box targets; postReview, sendReply, addReviewLocal and addReplyLocal all
     * read it, so setReplyTarget must run before a send.
     */
    private circle_list_model selectedModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_post_list_activity);
        // circleId must be read before loadCircleInfoFromDb, which looks the circle up by it.
        circleId = getIntent().getStringExtra("i1");
        // Circle passed by the caller; when absent the local database copy is used, and a
        // successful detail request replaces it either way.
        circleInfo = (circle_info) getIntent().getSerializableExtra("i2");
        if (circleInfo == null) {
            loadCircleInfoFromDb();
        }
        // initViews creates the adapter and the input box that initListeners wires up, so the two
        // must run in this order.
        initViews();
        initListeners();
        requestCircleDetail();
        // loadLocalPosts assigns postList and then sends the first page request; postList must
        // exist before the scroll, item-click and empty-view listeners touch it.
        loadLocalPosts();
        // Registered after the views exist and unregistered in onDestroy; events posted before
        // this point are not delivered here.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        // With no cached circle the title stays blank until the detail response calls
        // refreshHeader.
        if (circleInfo == null) {
            initTitleBar("", null);
        } else {
            initTitleBar(circleInfo.getCirclename(), null);
        }
        keyboardLayout = (KeyboardListenLayout) findViewById(R.id.root);
        pullListView = (PullToRefreshListView) findViewById(R.id.circle_post_list_listview);
        // The ListView inside the pull-to-refresh wrapper; the header and footer are added to it,
        // which shifts item positions by one.
        listView = (ListView) pullListView.getAdapterView();
        addImage = (ImageView) findViewById(R.id.circle_add_image);
        headerView = LayoutInflater.from(mContext).inflate(R.layout.circle_post_list_header, null,
                false);

        headerLayout = (LinearLayout) headerView.findViewById(R.id.ll_circle_post_list_header);
        headerInfoLayout = (LinearLayout) headerView.findViewById(R.id.circle_post_list_header_info);
        addButton = (Button) headerView.findViewById(R.id.circle_info_add_button);
        addNavLayout = (LinearLayout) headerView.findViewById(R.id.circle_info_add_nvg_layout);
        circleIconView = (ImageView) headerView.findViewById(R.id.circle_info_icon_imageView);
        circleNameView = (TextView) headerView.findViewById(R.id.circle_info_name_textView);
        circleRemarkView = (TextView) headerView.findViewById(R.id.circle_info_remark_textView);
        topPostLayout = (LinearLayout) headerView.findViewById(R.id.ll_circle_info_top_post);

        // The header takes list position 0, which is why the item click handler subtracts one to
        // index postList.
        listView.addHeaderView(headerView, null, true);
        // Divider placed under the pinned posts: showTopPosts appends it after the rows and
        // handlePostList removes it when there are none.
        headerDivider = new View(this);
        // 10 dp tall, converted to pixels for the current screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(10.0F));
        headerDivider.setLayoutParams(params);
        headerDivider.setBackgroundResource(R.color.circle_list_bg);

        View footer = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_footer, null, false);
        loadMoreFooter = new LoadMoreFooter(footer.findViewById(R.id.result_footer));
        loadMoreProgress = (ProgressBar) footer.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footer.findViewById(R.id.tv_load_more);
        // Footer after the last post; LoadMoreFooter shows it while a page loads and hides it when
        // the page arrives or fails.
        listView.addFooterView(footer, null, true);
        emptyViewA = (CommonEmptyView) findViewById(R.id.ll_empty_view_a);
        emptyViewB = (CommonEmptyView) findViewById(R.id.ll_empty_view_b);
        pullListView.setPullRefreshListener(this, 0);
        refreshing = false;
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setCacheColorHint(0);

        // The adapter gets the circle id; its callbacks come back to this activity through
        // setListener in initListeners.
        adapter = new CircleListAdapter(mContext, circleId);
        listView.setAdapter(adapter);

        bottomInputBox = (LinearLayout) findViewById(R.id.ll_bottom_input_box);
        reviewInputBox = new ReviewInputBoxView(mContext);
        // The review box is built in code and added to the bottom container; the fields below
        // reach into its parts for visibility, text and sending.
        bottomInputBox.addView(reviewInputBox.getRootView());
        inputBoxContainer = reviewInputBox.getInputLayout();
        inputEditText = reviewInputBox.getEditText();
        inputDivider = reviewInputBox.getLineView();
        sendButton = reviewInputBox.getSendButton();
    }

    private void initListeners() {
        adapter.setListener(this);
        addImage.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // Tapping the first empty view, used for loading and error states, retries the current
        // page request.
        emptyViewA.setOnClickListener(new CommonEmptyView.EmptyViewClickListener() {
            @Override
            public void onClickCallback() {
                requestPostList();
            }
        });
        keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // Stored for onBackPressed; only -2 and -3 change the divider colour, and other
                // states leave it as it is.
                keyboardState = state;
                if (state == -2) {
                    inputDivider.setBackgroundColor(getResources()
                            .getColor(R.color.edittext_normal));
                } else if (state == -3) {
                    inputDivider.setBackgroundColor(getResources()
                            .getColor(R.color.edittext_focus));
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any tap on the list first closes an open input box and brings back the add
                // button.
                if (inputBoxContainer.getVisibility() == View.VISIBLE) {
                    inputBoxContainer.setVisibility(View.GONE);
                    reviewInputBox.hideKeyboard();
                    addImage.setVisibility(View.VISIBLE);
                }

                // Position 0 is the header and position postList.size()+1 the footer, so only 1 to
                // size map to posts at position-1; with 5 posts, tapping position 3 opens
                // postList.get(2).
                if (position != 0 && position <= postList.size()) {
                    Intent intent = new Intent(mContext, CircleDetailsActivity.class);
                    intent.putExtra("postId", postList.get(position - 1).getNote_Id());
                    intent.putExtra("position", position - 1);
                    mContext.startActivity(intent);
                }

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Largest number of visible rows seen so far, starting at 4; load-more fires only once
            // the total row count exceeds it, so a list that fits on one screen never pages.
            int maxVisibleCount = 4;

            @Override
            public void onScrollStateChanged(AbsListView arg0, int status) {

                // Starting or stopping a scroll closes the input box the same way an item tap
                // does.
                if (inputBoxContainer.getVisibility() == View.VISIBLE) {
                    inputBoxContainer.setVisibility(View.GONE);
                    reviewInputBox.hideKeyboard();
                    addImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int first, int visible, int total) {
                if (visible > maxVisibleCount) {
                    maxVisibleCount = visible;
                }
                // Fires when the last row is visible (first + visible == total), no request is
                // pending and the list is longer than a screen; first 12, visible 6, total 18 with
                // a maximum of 6 triggers. The total counts the header and footer too.
                if (!noMoreData && visible > 0 && total > maxVisibleCount && total == first + visible) {
                    if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                        // The counter moves on even when the end was already reached, which makes
                        // the end toast below show once: after an empty page at index 3, the next
                        // bottom scroll gives 4 == 3 + 1 and toasts, while later ones give 5, 6
                        // and stay quiet.
                        pageIndex++;
                        if (!reachedEnd) {
                            loadMoreFooter.show();
                            loadMoreProgress.setVisibility(View.VISIBLE);
                            loadMoreText.setText(mContext.getString(R.string.pull_to_loading_more));
                            // requestPostList calls showLoading, which sets noMoreData and blocks
                            // further triggers until the response arrives.
                            requestPostList();
                        } else {
                            loadMoreFooter.hide();
                            if (pageIndex == lastPageIndex + 1) {
                                ToastUtil.showShortToast(mContext.getString(R.string.pull_to_load_more_complete));
                            }
                        }
                    } else {
                        ToastUtil.showShortToast(getString(R.string.error_network));
                    }
                }
            }
        });
        // Tapping the circle info block opens CircleInfoActivity; see onClick.
        headerInfoLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Joining needs a login; the joining flag drops repeat taps until the join response
            // arrives.
            case R.id.circle_info_add_button:
                if (isLogin()) {
                    if (!joining) {
                        joining = true;
                        joinCircle(circleId);
                    }
                } else {
                    toLoginActivity();
                }
                break;
            // Starting a post requires a login, a complete profile and membership of the circle,
            // checked in that order.
            case R.id.circle_add_image:
                if (isLogin()) {
                    LoginConfig logincofig = LoginConfigStore.loadLoginConfig();
                    String userImagePath = logincofig.getUserLogoPath();
                    String userNickname = logincofig.getNickname();
                    String userCellphoneNum = logincofig.getLoginUserInfo().getmobilePhone();
                    String userAreaId = logincofig.getLoginUserInfo().getAreaID();
                    String userAreaName = logincofig.getLoginUserInfo().getareaName();

                    // The profile counts as complete when the avatar path is set and its file
                    // exists, the nickname is set and is not the default derived from the phone
                    // number, the area id is not "0" and an area name is set; the second clause
                    // reduces to the file check because the first already rules out an empty path.
                    if (!TextUtils.isEmpty(userImagePath) && (TextUtils.isEmpty(userImagePath) || FileUtil.exists(userImagePath)) && !TextUtils.isEmpty(userNickname) && !UserInfoChecker.isDefaultNickname(userNickname, userCellphoneNum) && !"0".equals(userAreaId) && !TextUtils.isEmpty(userAreaName)) {
                        // Membership is read from the cached circle's isadd flag, which the join
                        // response and circle events set to "1" on joining.
                        if (circleInfo != null && "1".equals(circleInfo.getIsadd())) {
                            // The "circleInfo" preference is set after a full circle sync
                            // succeeds; until then posting first syncs circles and post types
                            // (request 8), and that response opens the chooser on success.
                            boolean isUpdateCircleInfo = PreferenceUtil.getBoolean("circleInfo", false);
                            if (isUpdateCircleInfo) {
                                openPostTypeChooser();
                            } else {
                                syncCircleData();
                            }
                        } else {
                            ToastUtil.showToast("亲，请先加入圈子再发贴子");
                        }
                    } else {
                        // An incomplete profile gets a confirm dialog that leads to the profile
                        // screen instead.
                        DialogUtil.showConfirmDialog(mContext, R.string.user_perfect_info_post_warning, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                Intent intent = new Intent(CirclePostListActivity.this, UserPerfectInfoActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    LoginPrompt.show(mContext);
                }
                break;
            case R.id.circle_post_list_header_info:
                // Started for a result with code 100; onActivityResult closes this screen if that
                // activity returns RESULT_OK. This 100 is separate from the network request code
                // 100.
                Intent intent = new Intent(this, CircleInfoActivity.class);
                intent.putExtra("i1", circleId);
                startActivityForResult(intent, 100);
                break;
            // The review box's send button stays disabled from here until the review or reply
            // response re-enables it, so a double tap cannot send twice.
            case R.id.bt_reply_review:
                if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                    if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
                        sendButton.setEnabled(false);
                        // "1" means a review on the post itself; any other value from
                        // setReplyTarget means a reply to a comment. A successful reply sets it
                        // back to "1".
                        if ("1".equals(replyType)) {
                            postReview(inputEditText.getText().toString());
                        } else {
                            sendReply(inputEditText.getText().toString());
                        }
                    } else {
                        ToastUtil.showShortToast(mContext.getString(R.string.article_review_content_empty_warning));
                    }
                } else {
                    ToastUtil.showShortToast(mContext.getString(R.string.error_network));
                }
                break;
        }
    }

    /**
     * 读取本地贴子列表并显示
     */
    private void loadLocalPosts() {
        // The empty list is replaced by the cached list for this circle, which the adapter shows
        // while the first server page is requested.
        postList = new ArrayList<>();
        postList = CircleListDao.getInstance().getListBySource(circleId);
        adapter.setData(postList);
        requestPostList();
    }

    /**
     * 请求贴子列表接口
     */
    private void requestPostList() {
        if (postList.size() > 1) {
            circle_list_model model = postList.get(0);
            lastPostDate = model.getDate();
        } else {
            lastPostDate = "";
        }
        // Shows the loading state in the first empty view and sets noMoreData, which the code 1
        // response clears.
        showLoading();

        JsonObject dObject = new JsonObject();
        // The first page uses pushType 1 and postVersion "0"; later pages use pushType 0 and the
        // date of the last loaded post as postVersion, so the server continues after it.
        if (pageIndex == 0) {
            dObject.addProperty("pushType", 1);
        } else {
            dObject.addProperty("pushType", 0);
        }
        dObject.addProperty("partType", 0);
        if (pageIndex == 0) {
            dObject.addProperty("postVersion", "0");
        } else {
            // With one post or none the version falls back to "0"; with 20 posts on a later page
            // it is postList.get(19).getDate().
            if (postList.size() > 1) {
                circle_list_model model = postList.get(postList.size() - 1);
                dObject.addProperty("postVersion", model.getDate() + "");
            } else {
                dObject.addProperty("postVersion", "0");
            }
        }

        dObject.addProperty("circleId", circleId);
        // Request code 1; the response goes to handlePostList or showError.
        httpPost(1, "", ResponseParser.buildRequest("020002", 3, dObject, null));
    }

    @Override
    public void praisePost(int position, String postId) {
        // The praise response reads postList at this position, so the index must still match the
        // list when the response arrives.
        selectedPosition = position;
        JsonObject dObject = new JsonObject();
        dObject.addProperty("postPraiseType", "1");
        dObject.addProperty("targetId", postId);
        // Request code 3, a praise of type "1" with the post id as its target.
        httpPost(3, "uncancel" + mContext.getString(R.string.progress_fasong), ResponseParser.buildRequest("023001", 1, dObject, null));
    }

    /**
     * 请求加入圈子接口
     */
    private void joinCircle(String circle_id) {
        JsonObject dObject = new JsonObject();
        dObject.addProperty("id", circle_id);

        // Request code 4; on success the response updates the header, the cached circle and its
        // post types.
        httpPost(4, "", ResponseParser.buildRequest("024003", 1, dObject, null));
        AppLog.info("FragmentCircleList-requestData=" + ResponseParser.buildRequest("024003", 1, dObject, null).toString());
    }

    /**
     * 请求圈子详情接口
     */
    private void requestCircleDetail() {
        JsonObject dObject = new JsonObject();
        dObject.addProperty("circleId", circleId);

        // Request code 5, also sent after a login and on pull-to-refresh; the response parses a
        // fresh circle_info and redraws the header.
        httpPost(5, "", ResponseParser.buildRequest("020008", 1, dObject, null));
        AppLog.info("FragmentCircleList-requestData=" + ResponseParser.buildRequest("020008", 1, dObject, null).toString());
    }

    private void postReview(String postReviewContent) {
        JsonObject dObject = new JsonObject();
        // selectedModel must have been set by setReplyTarget; the code 6 response appends the
        // review to it locally.
        dObject.addProperty("postId", selectedModel.getNote_Id());
        dObject.addProperty("content", postReviewContent);

        httpPost(6, "", ResponseParser.buildRequest("021001", 1, dObject, null));
    }

    public void sendReply(String replyContent) {
        if (selectedModel == null) {
            ToastUtil.showShortToast("请选择要回复的评论");
        } else {
            // Here replyPosition, set only by setReplyTarget, is used as an index into the selected
            // post's comment list, not into postList.
            CircleDetailsReviewInfo reviewInfo = selectedModel.getCommentList().get(replyPosition);
            JsonObject dObject = new JsonObject();
            // The reply names both the comment and its author's archive id; the response comes
            // back as request code 7.
            dObject.addProperty("commentId", reviewInfo.getId());
            dObject.addProperty("toReplyArchiveId", reviewInfo.getArchiveId());
            dObject.addProperty("content", replyContent);

            httpPost(7, "", ResponseParser.buildRequest("022001", 1, dObject, null));
            AppLogger.debug("保存贴子评论回复：" + ResponseParser.buildRequest("022001", 1, dObject, null));
        }
    }

    protected void syncCircleData() {
        // Request code 8 carries no data; its response rebuilds the local circle and post-type
        // tables.
        httpPost(8, getString(R.string.circle_synchronize_data_loading) + "uncancel", ResponseParser.buildRequest("024006", 1, null, null));
        AppLog.info("某个圈子里同步圈子数据：" + ResponseParser.buildRequest("024006", 1, null, null).toString());
    }

    private void collectPost(circle_list_model circleModel) {
        collectionModel = new CollectionModel();
        collectionModel.collectType = 1;
        // A random UUID with its four dashes removed gives a 32-character hex collect id.
        collectionModel.collectID = UUID.randomUUID().toString().replace("-", "");
        collectionModel.originId = circleModel.getArchiveId();
        collectionModel.originName = circleModel.getNickName();
        collectionModel.originImg = circleModel.getIcon();
        collectionModel.resourceId = circleModel.getNote_Id();
        // Collection time in milliseconds since the epoch, stored as text.
        collectionModel.datetime = System.currentTimeMillis() + "";

        try {
            // Each post style has its own content format; the parsed fields give a headline in
            // content1, a detail line in content2 and, for most styles, the first post image.
            switch (circleModel.getStyle()) {
                case 1:
                    // Style 1 takes its text and first image from the parsed note itself, while
                    // the other image-bearing styles take the image from the list model.
                    circle_note_normal_model normalModel = CircleNoteParser.getInstance().parseNormalNote(circleModel.getContent());
                    collectionModel.content1 = normalModel.getContent();
                    if (normalModel.getPostImageList().size() > 0) {
                        collectionModel.imgUrl = normalModel.getPostImageList().get(0);
                    }
                    break;
                case 2:
                    PostPigDisease pigDisease_model = new PostPigDisease();
                    pigDisease_model = pigDisease_model.getPostJsonObject(circleModel.getContent());
                    // Style 2 puts the phase title in 【】 brackets before the summary.
                    String content = "【" + pigDisease_model.getSickPhaseTitle() + "】" + pigDisease_model.summary;
                    collectionModel.content1 = content;
                    if (circleModel.getPostImageList().size() > 0) {
                        collectionModel.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                // Styles 3 and 6 are parsed the same way, as inquiries with a title and a summary.
                case 3:
                    PostInquiry inquiry_model = new PostInquiry();
                    inquiry_model = inquiry_model.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = inquiry_model.getTitle();
                    collectionModel.content2 = inquiry_model.summary;
                    if (circleModel.getPostImageList().size() > 0) {
                        collectionModel.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                // Style 4 collects no image: the product name, then a quantity label followed by
                // the total.
                case 4:
                    PostBuy buy_model = new PostBuy();
                    buy_model = buy_model.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = buy_model.getProductName();
                    collectionModel.content2 = getResources().getString(R.string.collect_shuliang) + buy_model.getTotal();

                    break;
                case 5:
                    PostSupply buy_model1 = new PostSupply();
                    buy_model1 = buy_model1.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = buy_model1.getProductName();
                    // Style 5 shows a unit-price label and price in place of the quantity.
                    collectionModel.content2 = getResources().getString(R.string.collect_danjia) + buy_model1.getUnitPrice();
                    if (circleModel.getPostImageList().size() > 0) {
                        collectionModel.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                case 6:
                    PostInquiry inquiry_model1 = new PostInquiry();
                    inquiry_model1 = inquiry_model1.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = inquiry_model1.getTitle();
                    collectionModel.content2 = inquiry_model1.summary;
                    if (circleModel.getPostImageList().size() > 0) {
                        collectionModel.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                case 7:
                    PostJob job_model = new PostJob();
                    job_model = job_model.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = job_model.getExpectPositionName();
                    // Styles 7 and 8 turn stored work-year and salary values into text through the
                    // lookup singletons; neither collects an image.
                    collectionModel.content2 = getResources().getString(R.string.collect_workyear) + WorkYearsLookup.getInstance().getRecruitWorkYears(job_model.getWork_year());
                    break;
                case 8:
                    PostRecruit recruit_model = new PostRecruit();
                    recruit_model = recruit_model.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = recruit_model.getJobName();
                    collectionModel.content2 = getResources().getString(R.string.collect_salary) + SalaryLookup.getInstance().getSalary(recruit_model.getSalaryRange());
                    break;
                case 9:
                    circle_note_url_model urlModel = CircleUrlParser.getInstance().parseUrlNote(circleModel.getContent());
                    // Style 9 link posts: without a summary of their own, the shared page's
                    // summary, site and icon are collected; with one, only that summary is kept.
                    if (TextUtils.isEmpty(urlModel.getSummary())) {
                        collectionModel.content1 = urlModel.getShareSummary();
                        collectionModel.siteUrl = urlModel.getShareSite();
                        collectionModel.imgUrl = urlModel.getShareIcon();
                    } else {
                        collectionModel.content1 = urlModel.getSummary();
                    }
                    break;
            }
        } catch (Exception e1) {
            // A parse failure is only logged; the request below still goes out with whatever
            // fields were filled before it.
            e1.printStackTrace();
        }

        JsonObject domain = new JsonObject();
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        object.addProperty("collectID", collectionModel.collectID);
        object.addProperty("collectType", collectionModel.collectType);
        object.addProperty("originId", collectionModel.originId);
        object.addProperty("originImg", collectionModel.originImg);
        object.addProperty("originName", collectionModel.originName);
        object.addProperty("datetime", collectionModel.datetime);
        JsonObject data = new JsonObject();
        data.addProperty("id", collectionModel.resourceId);
        data.addProperty("imgUrl", collectionModel.imgUrl);
        data.addProperty("siteUrl", collectionModel.siteUrl);
        // Both content fields are cut to 60 characters; a 75-character summary keeps its first 60.
        if (collectionModel.content1.length() > 60) {
            collectionModel.content1 = collectionModel.content1.substring(0, 60);
        }
        data.addProperty("content1", collectionModel.content1);
        if (collectionModel.content2.length() > 60) {
            collectionModel.content2 = collectionModel.content2.substring(0, 60);
        }
        data.addProperty("content2", collectionModel.content2);
        object.add("data", data);
        // The data JSON is kept so the success branch can store it with the saved collection.
        collectData = data.toString();
        array.add(object);
        domain.add("collect", array);
        // Request code 100, sent as a domain array holding a single collect entry.
        httpPost(100, "正在收藏...", ResponseParser.buildRequest("026001", 2, null, domain));
        AppLog.info(ResponseParser.buildRequest("026001", 2, null, domain) + "");
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // Post-list page. noMoreData is cleared after either outcome so scrolling can trigger the
        // next page again.
        if (message.requestCode == 1) {
            if (message.response.code == 0) {
                handlePostList(message.response.domains.toString());
            } else {
                showError(message.response.message);
            }
            if (noMoreData) {
                noMoreData = false;
            }
        } else if (message.requestCode == 2) {
            // Post deleted: the deleted id is read from the response domains.
            if (message.response.code == 0) {
                String postId = "";
                if (message.response.domains.has("id")) {
                    postId = message.response.domains.get("id").getAsString().trim();
                }

                // Removal uses a probe model carrying only the note id, so it finds the post only
                // if circle_list_model equality compares note ids; the same holds for remove and
                // indexOf in the note event handler.
                circle_list_model model = new circle_list_model();
                model.setNote_Id(postId);
                postList.remove(model);
                adapter.setData(postList);

                // An emptied list shrinks to wrap its content and shows the second empty view.
                if (postList.size() == 0) {

                    android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) pullListView
                            .getLayoutParams();
                    params.height = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
                    pullListView.setLayoutParams(params);
                    emptyViewB.setVisibility(android.view.View.VISIBLE);

                }

                //删除数据库中的贴子
                CircleListDao.getInstance().deleteByNoteId(postId);
                // The delete event is tagged CirclePostList, and the type 3 branch of
                // onEventMainThread skips that source, so this screen does not remove the post
                // twice.
                postDeleteEvent(postId);
            }
            ToastUtil.showShortToast(message.response.message);
        } else if (message.requestCode == 3) {
            if (message.response.code == 0) {
                // Praise succeeded: the post at selectedPosition is marked as praised, its
                // temporary total grows by one, it is saved, and the current user is put first in
                // its praise list.
                circle_list_model model = postList.get(selectedPosition);
                model.setIsSupport("true");
                model.setTempPraiseTotal(model.getTempPraiseTotal() + 1);
                CircleListDao.getInstance().insert(model);
                List<CircleDetailsPraiseInfo> circleListPraiseList = model.getPraiseList();
                CircleDetailsPraiseInfo info = new CircleDetailsPraiseInfo();
                info.setArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());
                info.setHeadIcon(LoginConfigStore.loadLoginConfig().getUserLogoPath());
                info.setName(LoginConfigStore.loadLoginConfig().getNickname());
                circleListPraiseList.add(0, info);
                adapter.setData(postList);
                // Posted as type 0 with source CirclePostList, which this activity's own handler
                // does not act on for type 0.
                postNoteEvent(CircleDataType.Support, "", "", model.getNote_Id(), selectedPosition);
                if (!message.response.message.equals("")) {
                    ToastUtil.showToastWithContext(mContext, message.response.message);
                }
            } else {
                ToastUtil.showShortToast(message.response.message);
            }
        } else if (message.requestCode == 4) {
            // Joined: the join button gives way to the navigation block, the circle is saved as
            // joined and its post types are stored from the response.
            if (message.response.code == 0) {
                addButton.setVisibility(View.GONE);
                addNavLayout.setVisibility(View.VISIBLE);
                circleInfo.setIsadd("1");
                CircleInfoDao.getInstance().insert(circleInfo);
                CircleManager.getInstance().saveCirclePostTypes(message.response.domains, circleInfo.getCircleid());

                ToastUtil.showToast("加入成功");

                // Type 1 tells the circle list the circle was joined; this activity receives it
                // too and sets the same state again.
                EventBus.getDefault().post(new CircleFragmentCircleListMsgEvent(circleInfo.getCircleid(), "", new Date(), 1, circleInfo));

            } else {
                ToastUtil.showToast(message.response.message);
            }
            // Cleared after either outcome so the join button works again.
            joining = false;
        } else if (message.requestCode == 5) {
            // Circle detail: the parsed circle replaces circleInfo and is saved only when the user
            // has joined it.
            if (message.response.code == 0) {
                circleInfo = CircleInfoParser.getInstance().parseCircleInfo(message.response.domains);
                if (circleInfo.getIsadd().equals("1")) {
                    CircleInfoDao.getInstance().insert(circleInfo);
                }
                refreshHeader();
                // Post types are saved whenever the circle is in the local table, whether it was
                // written just now or earlier.
                if (CircleInfoDao.getInstance().getByCircleId(circleId) != null) {
                    CircleManager.getInstance().saveCirclePostTypes(message.response.domains, circleId);
                }
                // Type 5 carries the fresh circle to other screens; this activity's own handler
                // acts only on types 1 and 3.
                EventBus.getDefault().post(new CircleFragmentCircleListMsgEvent(circleInfo.getCircleid(), "", new Date(), 5, circleInfo));
            } else {
                // On failure the header is still drawn from whatever circleInfo came from the
                // intent or the database.
                refreshHeader();
                ToastUtil.showToast(message.response.message);
            }
        } else if (message.requestCode == 6) {
            // Review sent: the new id comes from attrs, and the text is read before addReviewLocal
            // clears the box.
            if (message.response.code == 0) {
                JsonObject object = message.response.attrs;
                String id = object.get("id").getAsString();
                String replyContent = inputEditText.getText().toString();
                addReviewLocal(id, replyContent);
                postNoteEvent(CircleDataType.Observation, id, replyContent, selectedModel.getNote_Id(), selectedPosition);
                if (!TextUtils.isEmpty(message.response.message)) {
                    ToastUtil.showToastWithContext(mContext, message.response.message);
                }
            } else {
                ToastUtil.showToast(message.response.message);
            }
            // The send button disabled in onClick is re-enabled whatever the result.
            sendButton.setEnabled(true);
        } else if (message.requestCode == 7) {
            // Reply sent: the send mode returns to reviewing the post, and the text argument is
            // read before addReplyLocal clears the box.
            if (message.response.code == 0) {
                replyType = "1";
                JsonObject object = message.response.attrs;
                String id = object.get("id").getAsString();
                addReplyLocal(id, replyPosition, inputEditText.getText().toString());
            } else {
                ToastUtil.showToast(message.response.message);
            }
            sendButton.setEnabled(true);
        } else if (message.requestCode == 8) {
            // Circle sync: all three store calls run, and the preference is set and the chooser
            // opened only if all three report success. A missing or empty circleList leaves
            // everything unchanged without a message.
            if (message.response.code == 0) {
                JsonObject domainsObj = message.response.domains;

                if (domainsObj.has("circleList")) {
                    JsonArray circleListJsonArray = domainsObj.getAsJsonArray("circleList");
                    if (circleListJsonArray != null && circleListJsonArray.size() > 0) {

                        boolean isDeleteCircleInfo = CircleInfoManager.getInstance().deleteCircleInfo(circleListJsonArray);
                        boolean isAddCircleInfo = CircleInfoManager.getInstance().addCircleInfo(circleListJsonArray);

                        boolean isAddCirclePostType = CircleManager.getInstance().saveAllPostTypes(circleListJsonArray);
                        if (isDeleteCircleInfo && isAddCircleInfo && isAddCirclePostType) {
                            PreferenceUtil.putBoolean("circleInfo", true);
                            openPostTypeChooser();
                        }
                    }
                }
            } else {
                ToastUtil.showToast(message.response.message);
            }
        } else if (message.requestCode == 100) {
            // Collected: the entry built in collectPost is marked synced, given the data JSON that
            // was sent and stored locally.
            if (message.response.code == 0) {
                collectionModel.isSync = 1;
                collectionModel.data = collectData;
                CollectionDao.getInstance()
                        .insert(collectionModel);
                ToastUtil.showToast("收藏成功");
            } else {
                ToastUtil.showToast(message.response.message);
            }
        }
    }

    /**
     * 处理网络返回的贴子列表
     */
    private void handlePostList(String jsonStr) {
        // Ends the pull-to-refresh animation only for reloads started by onRefresh or a note
        // event.
        if (refreshing) {
            refreshing = false;
            pullListView.onRefreshComplete();
        }
        loadMoreFooter.hide();
        emptyViewB.setEmptyText(getString(R.string.circle_list_not_data_title));
        // Pinned posts come with every page; when there are none, the pinned block is hidden and
        // its divider removed.
        List<circle_post_top_info> topList = CircleListParser.getInstance().parseTopList(jsonStr);
        if (topList != null && topList.size() > 0) {
            topPostLayout.setVisibility(View.VISIBLE);
            showTopPosts(topList);
        } else {
            topPostLayout.setVisibility(View.GONE);
            headerLayout.removeView(headerDivider);
        }

        List<circle_list_model> pList = CircleListParser.getInstance().parsePostList(jsonStr);

        // A null parse leaves the list untouched. An empty page marks the end and records its
        // index; an empty first page also keeps the cached posts on screen.
        if (pList != null) {
            if (pList.size() == 0) {
                reachedEnd = true;
                lastPageIndex = pageIndex;
            } else {
                // A non-empty first page replaces both the shown list and this circle's cache, so
                // the cache holds the most recent non-empty first page; later pages are only
                // appended in memory.
                if (pageIndex == 0) {
                    postList.clear();
                    CircleListDao.getInstance().deleteByCircleId(circleId);
                    CircleListDao.getInstance().saveAll(pList, circleId);
                }
                postList.addAll(pList);
            }
        }
        // Records the sync time, in milliseconds as text, after every successful list response.
        SyncTimeBll.getInstance().saveSyncTime(System.currentTimeMillis() + "");
        emptyViewA.setVisibility(View.GONE);
        adapter.setData(postList);

        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) pullListView
                .getLayoutParams();
        // With posts the list fills its parent; with none it wraps its content so the second empty
        // view can show.
        if (postList.size() > 0) {
            params.height = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
            emptyViewB.setVisibility(View.GONE);
        } else {
            params.height = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
            emptyViewB.setVisibility(View.VISIBLE);
        }
        pullListView.setLayoutParams(params);
        // A first page jumps back to the top of the list.
        if (pageIndex == 0) {
            listView.setSelection(0);
        }
    }

    /**
     * 显示错误信息
     */
    private void showError(String message) {
        // Error path: a toast, the error state in the first empty view, the end of any refresh
        // animation and a hidden footer.
        ToastUtil.showShortToast(message);
        emptyViewA.showError();
        if (refreshing) {
            refreshing = false;
            pullListView.onRefreshComplete();
        }
        loadMoreFooter.hide();
    }

    /**
     * 重置界面显示隐藏
     */
    private void showLoading() {
        // noMoreData here marks a request in flight; see the field.
        emptyViewA.showLoading();
        noMoreData = true;
    }

    private void loadCircleInfoFromDb() {
        // Uses circleId, so it must run after the intent extra is read.
        circleInfo = CircleInfoDao.getInstance().getByCircleId(circleId);
    }

    private void refreshHeader() {
        if (circleInfo != null) {
            // Does nothing until a circle is known; otherwise sets the join state, title, a
            // rounded 60 dp icon, the name and the subtitle.
            setJoinState(circleInfo.getIsadd());
            initTitleBar(circleInfo.getCirclename(), null);
            ImageLoader.displayRoundImage(circleInfo.getImgUrl(), 8, DensityUtil.dip2px(60.0F), DensityUtil
                    .dip2px(60.0F), circleIconView);
            circleNameView.setText(circleInfo.getCirclename());
            circleRemarkView.setText(circleInfo.getSubtitle());
        }
    }

    /**
     * 显示置顶内容
     */
    private void showTopPosts(List<circle_post_top_info> topList) {
        // Clears rows and the divider from an earlier page so a refresh does not duplicate them.
        if (topPostLayout.getChildCount() > 0) {
            topPostLayout.removeAllViews();
            headerLayout.removeView(headerDivider);
        }

        for (int i = 0; i < topList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.circle_post_top, null);
            TextView circlePostTopMark = (TextView) view.findViewById(R.id.tv_circle_top_post_mark);
            TextView circlePostTopContent = (TextView) view.findViewById(R.id.tv_circle_top_post_content);
            final circle_post_top_info postTopInfo = topList.get(i);

            // The mark label shows only for posts flagged by isJing.
            if (postTopInfo.isJing()) {
                circlePostTopMark.setVisibility(View.VISIBLE);
            } else {
                circlePostTopMark.setVisibility(View.GONE);
            }

            circlePostTopContent.setText(postTopInfo.getContent());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CircleDetailsActivity.class);
                    intent.putExtra("postId", postTopInfo.getId());
                    // Position -1 tells the details screen that the pinned post has no index in
                    // this list.
                    intent.putExtra("position", -1);
                    startActivity(intent);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Rows after the first get a 10 dp top margin.
            if (i != 0) {
                params.topMargin = DensityUtil.dip2px(10.0F);
            }
            topPostLayout.addView(view, params);
        }
        // The divider goes after the pinned rows.
        headerLayout.addView(headerDivider);
    }

    /**
     * Adapter callback returning the add button, which this activity hides or shows together with
     * the input box.
     */
    @Override
    public ImageView getInputView() {
        return addImage;
    }

    @Override
    public ReviewInputBoxView getReviewInputBox() {
        return reviewInputBox;
    }

    /**
     * Called by the adapter before a review or reply; the same position is stored as
     * selectedPosition and replyPosition, and replyType decides which send path onClick takes.
     */
    @Override
    public void setReplyTarget(String postReviewType, int position, circle_list_model model) {
        replyType = postReviewType;
        selectedPosition = position;
        replyPosition = position;
        selectedModel = model;
    }

    /**
     * The options depend on whether the logged-in archive id matches the post author's: own posts
     * offer collect and delete, others collect and report.
     */
    @Override
    public void showPostActions(final int position, final circle_list_model model) {
        selectedPosition = position;
        String[] options;
        if (LoginConfigStore.loadLoginConfig().getArchiveId().equals(model.getArchiveId())) {
            options = new String[]{"收藏", "删除"};
        } else {
            options = new String[]{"收藏", "举报"};
        }

        DialogUtil.showListDialog(mContext, options, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // The ownership check is repeated because the callback only gets the row index: 0
                // is collect in both menus, and 1 is delete or report.
                if (LoginConfigStore.loadLoginConfig().getArchiveId().equals(model.getArchiveId())) {
                    if (which == 0) {
                        collectPost(model);
                    } else if (which == 1) {
                        confirmDeletePost(model.getNote_Id());
                    }
                } else {
                    if (which == 0) {
                        collectPost(model);
                    } else if (which == 1) {
                        Intent intent = new Intent(mContext, CirclePostReportActivity.class);
                        intent.putExtra("SendPostPersonNickName", model.getNickName());
                        intent.putExtra("postId", model.getNote_Id());
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    private void confirmDeletePost(final String noteid) {
        // Deletion asks for confirmation first; the request (code 2) is sent only from the confirm
        // button.
        DialogUtil.showMessageDialog(mContext, "是否删除贴子?", R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                JsonObject dObject = new JsonObject();
                dObject.addProperty("id", "" + noteid);
                httpPost(2, "", ResponseParser.buildRequest("020003", 1, dObject, null));
            }
        });

    }

    /**
     * Pull-to-refresh resets paging to the first page and reloads both the list and the circle
     * detail; offline it shows a toast and ends the refresh animation at once.
     */
    @Override
    public void onRefresh() {
        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
            reachedEnd = false;
            refreshing = true;
            pageIndex = 0;
            requestPostList();
            requestCircleDetail();
        } else {
            ToastUtil.showShortToast(getString(R.string.error_network));
            pullListView.onRefreshComplete();
        }
    }

    @Override
    public void onLoadMore() {

    }

    // 设置按钮显示状态
    private void setJoinState(String value) {
        // Writes the flag into circleInfo as well, so the posting check in onClick sees the new
        // state.
        circleInfo.setIsadd(value);
        if ("1".equals(value)) {
            addButton.setVisibility(View.GONE);
            addNavLayout.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.VISIBLE);
            addNavLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called after a successful review: closes the input box and appends to selectedModel a review
     * built from the logged-in user's profile, timestamped now in milliseconds.
     */
    public void addReviewLocal(String id, String replyContent) {

        inputEditText.setText("");
        reviewInputBox.hideKeyboard();
        reviewInputBox.hidePanel();
        reviewInputBox.getInputLayout().setVisibility(View.GONE);
        addImage.setVisibility(View.VISIBLE);

        CircleDetailsReviewInfo postReviewInfo = new CircleDetailsReviewInfo();
        postReviewInfo.setContent(replyContent);
        postReviewInfo.setPostId(selectedModel.getNote_Id());
        postReviewInfo.setId(id);
        postReviewInfo.setArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());
        postReviewInfo.setHeadIcon(LoginConfigStore.loadLoginConfig().getUserLogoPath());
        postReviewInfo.setName(LoginConfigStore.loadLoginConfig().getNickname());
        postReviewInfo.setCreateDate(new Date().getTime() + "");
        postReviewInfo.setAnimation(false);
        postReviewInfo.setPostReplyVos(null);

        selectedModel.getCommentList().add(postReviewInfo);
        // Only the temporary counter changes here; the event handler also copies it into the
        // stored total.
        selectedModel.setTempCommentTotal(selectedModel.getTempCommentTotal() + 1);

        adapter.notifyDataSetChanged();
    }

    /**
     * Called after a successful reply: appends a reply from the current user to the comment at
     * position in selectedModel's comment list and counts it as a comment.
     */
    public void addReplyLocal(String id, int position, String replyContent) {

        inputEditText.setText("");
        reviewInputBox.hideKeyboard();
        reviewInputBox.hidePanel();
        reviewInputBox.getInputLayout().setVisibility(View.GONE);
        addImage.setVisibility(View.VISIBLE);

        CircleDetailsReviewInfo clickReplyInfo = selectedModel.getCommentList().get(position);
        CircleDetailsPostReviewInfo replyReviewInfo = new CircleDetailsPostReviewInfo();
        replyReviewInfo.setId(id);
        replyReviewInfo.setReplyArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());
        replyReviewInfo.setToReplyArchiveId(clickReplyInfo.getArchiveId());
        replyReviewInfo.setReplyName(LoginConfigStore.loadLoginConfig().getNickname());
        replyReviewInfo.setToReplyName(clickReplyInfo.getName());
        replyReviewInfo.setContent(replyContent);
        clickReplyInfo.getPostReplyVos().add(replyReviewInfo);
        selectedModel.setTempCommentTotal(selectedModel.getTempCommentTotal() + 1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Decides how to start a new post from the post types stored for this circle: one type goes
     * straight to its editor, a supply/buy or job/recruit pair goes to a type picker, and anything
     * else is unsupported.
     */
    private void openPostTypeChooser() {
        if (!TextUtils.isEmpty(circleId)) {
            String strfield = "circle_id=? ";
            String[] strfieldvaluelist = {circleId};

            List<circle_info_posttype> postTypeList = CircleInfoPosttypeDao.getInstance().query(strfield, strfieldvaluelist, "");
            if (postTypeList != null) {
                // One type: its definition is looked up; native types open PostCircleActivity,
                // others open their URL through WebViewUtil with "&circleId=" and the id appended,
                // and an empty URL opens nothing.
                if (postTypeList.size() == 1) {
                    int postTypeId = Integer.parseInt(postTypeList.get(0).getPosttypeid());
                    String postTypeIdField = "posttypeid=? ";
                    String[] postTypeIdValueList = {postTypeId + ""};

                    List<circle_posttype> postTypeInfoList = CirclePosttypeDao.getInstance().query(postTypeIdField, postTypeIdValueList, "");
                    if (postTypeInfoList != null && postTypeInfoList.size() > 0) {
                        circle_posttype postTypeInfo = postTypeInfoList.get(0);
                        if (postTypeInfo.isNative()) {
                            Intent intent = new Intent(this, PostCircleActivity.class);
                            intent.putExtra("from", 1);
                            intent.putExtra("i1", circleId);
                            intent.putExtra("i2", postTypeId);
                            startActivity(intent);
                        } else {
                            String url = postTypeInfo.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                WebViewUtil.toWebViewActivity(url + "&circleId=" + circleId, this);
                            }
                        }
                    }

                } else if (postTypeList.size() == 2) {
                    // Two types: ids 4 and 5 in either order open the SupplyBuyPost picker, 7 and
                    // 8 the JobRecruitPost one. [5,4] opens a picker, [4,7] does nothing because
                    // only the first id matched, and [1,2] shows the unsupported toast.
                    int postTypeIdOne = Integer.parseInt(postTypeList.get(0).getPosttypeid());
                    int postTypeIdTwo = Integer.parseInt(postTypeList.get(1).getPosttypeid());

                    if (postTypeIdOne == 4 || postTypeIdOne == 5) {
                        if (postTypeIdTwo == 4 || postTypeIdTwo == 5) {
                            Intent intent = new Intent(this, CircleSelectPostTypeActivity.class);
                            intent.putExtra("i1", "SupplyBuyPost");
                            intent.putExtra("i2", circleId);
                            intent.putExtra("i3", (Serializable) postTypeList);
                            startActivity(intent);
                        }
                    } else if (postTypeIdOne == 7 || postTypeIdOne == 8) {
                        if (postTypeIdTwo == 7 || postTypeIdTwo == 8) {
                            Intent intent = new Intent(this, CircleSelectPostTypeActivity.class);
                            intent.putExtra("i1", "JobRecruitPost");
                            intent.putExtra("i2", circleId);
                            intent.putExtra("i3", (Serializable) postTypeList);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtil.showShortToastRes(R.string.circle_post_type_unsupport);
                    }
                } else {
                    // No types, or three or more, are unsupported.
                    ToastUtil.showShortToastRes(R.string.circle_post_type_unsupport);
                }
            }
        }
    }

    /**************************下面的是关于消息事件的处理********************************/

    public void onEventMainThread(DefaultMsgEvent event) {
        // After a login the circle detail is reloaded, since the join state depends on the user.
        if (event.type == MsgEvent.TYPE_LOGIN) {
            requestCircleDetail();
        }
    }

    public void onEventMainThread(CircleFragmentCircleListMsgEvent msgEvent) {
        // Type 1 marks the circle as joined and type 3 as left, when the event's id is this circle.
        if (!TextUtils.equals(circleId, msgEvent.mid)) {
            return;
        }
        if (msgEvent.type == 1) {
            setJoinState("1");
        }
        if (msgEvent.type == 3) {
            setJoinState("0");
        }
    }

    /**
     * 主线程中获取后台发送的消息
     */
    public void onEventMainThread(CircleNoteMsgEvent event) {
        // The three branches exclude each other: type 1 reloads the list, type 0 from a details,
        // friend-list or review-details screen updates one post, and type 3 from another screen
        // removes a post.
        if (event != null) {
            // Type 1 from any source except the two my-circle lists reloads from page 0 with
            // refreshing set, so handlePostList ends the refresh.
            if ((!event.source.toString().equals(CircleNoteSource.CircleMyListFragment.toString()) && !event.source.toString().equals(CircleNoteSource.CircleMyIndustryLabel.toString())) && event.type == 1) {
                reachedEnd = false;
                refreshing = true;
                pageIndex = 0;
                requestPostList();
            } else if ((event.source.toString().equals(CircleNoteSource.CircleDetails.toString()) || event.source.toString().equals(CircleNoteSource.CircleFriendList.toString()) || event.source.toString().equals(CircleNoteSource.CircleReviewDetails.toString())) && event.type == 0 && event.dataType != null) {
                Integer.parseInt(event.content);
                String postId = event.mid;
                String id = event.id;
                String replyContent = event.replyContent;
                CircleDetailsReviewInfo reviewInfo = event.reviewInfo;
                circle_list_model model = new circle_list_model();
                model.setNote_Id(postId);
                // Events for posts not in the loaded list (index -1) are ignored.
                int index = postList.indexOf(model);
                if (index >= 0) {
                    circle_list_model model1 = postList.get(index);
                    // Review added elsewhere: a review from the current user is appended, and the
                    // temporary count is copied into the stored total before the post is saved.
                    if (event.dataType.toString().equals(CircleDataType.Observation.toString())) {

                        CircleDetailsReviewInfo postReviewInfo = new CircleDetailsReviewInfo();
                        postReviewInfo.setContent(replyContent);
                        postReviewInfo.setPostId(model1.getNote_Id());
                        postReviewInfo.setId(id);
                        postReviewInfo.setArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());
                        postReviewInfo.setHeadIcon(LoginConfigStore.loadLoginConfig().getUserLogoPath());
                        postReviewInfo.setName(LoginConfigStore.loadLoginConfig().getNickname());
                        postReviewInfo.setCreateDate(new Date().getTime() + "");
                        postReviewInfo.setAnimation(false);
                        postReviewInfo.setPostReplyVos(null);

                        model1.getCommentList().add(postReviewInfo);
                        model1.setTempCommentTotal(model1.getTempCommentTotal() + 1);
                        // Keeps the stored total equal to the temporary one so the saved row
                        // matches what is shown.
                        model1.setCommentTotal(model1.getTempCommentTotal());
                        adapter.notifyDataSetChanged();
                        CircleListDao.getInstance().update(model1);

                    }
                    // Praise elsewhere: the same steps as the local praise response, with the
                    // stored total also updated.
                    if (event.dataType.toString().equals(CircleDataType.Support.toString())) {
                        model1.setIsSupport("true");
                        model1.setTempPraiseTotal(model1.getTempPraiseTotal() + 1);
                        model1.setPraiseTotal(model1.getTempPraiseTotal());
                        CircleListDao.getInstance().insert(model1);
                        List<CircleDetailsPraiseInfo> circleListPraiseList = model1.getPraiseList();
                        CircleDetailsPraiseInfo info = new CircleDetailsPraiseInfo();
                        info.setArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());
                        info.setHeadIcon(LoginConfigStore.loadLoginConfig().getUserLogoPath());
                        info.setName(LoginConfigStore.loadLoginConfig().getNickname());
                        circleListPraiseList.add(0, info);
                        adapter.setData(postList);
                        CircleListDao.getInstance().update(model1);
                    }
                    // Review deleted elsewhere: the review carried by the event is removed and the
                    // count lowered; unlike the other cases nothing is written to the database.
                    if (event.dataType.toString().equals(CircleDataType.Delete.toString())) {
                        ArrayList<CircleDetailsReviewInfo> commentList = model1.getCommentList();
                        if (commentList != null && commentList.size() > 0) {
                            // Removal finds the review only if CircleDetailsReviewInfo equality
                            // matches the event's object.
                            commentList.remove(reviewInfo);
                        }
                        model1.setTempCommentTotal(model1.getTempCommentTotal() - 1);
                        model1.setCommentTotal(model1.getTempCommentTotal());
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (!event.source.toString().equals(CircleNoteSource.CirclePostList.toString()) && event.type == 3 && !TextUtils.isEmpty(event.mid)) {
                // Deletes from other screens remove the post here; this screen's own deletes are
                // skipped because they already removed it.
                circle_list_model model = new circle_list_model();
                model.setNote_Id(event.mid);
                postList.remove(model);
                adapter.setData(postList);
            }
        }
    }

    /**
     * Sends a type 0 note event with source CirclePostList, passing the position both as text and
     * as a number.
     */
    private void postNoteEvent(CircleDataType dataType, String id, String replyContent, String postId, int mPosition) {
        EventBus.getDefault().post(new CircleNoteMsgEvent(postId, mPosition + "", new Date(), 0, mPosition, id, replyContent, CircleNoteSource.CirclePostList, dataType));
    }


    /**
     * Sends a type 3 delete event with source CirclePostList, which other screens use to drop the
     * post.
     */
    private void postDeleteEvent(String postId) {
        EventBus.getDefault().post(new CircleNoteMsgEvent(postId, "", new Date(),
                3, null, CircleNoteSource.CirclePostList));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the CircleInfoActivity started with code 100 returning RESULT_OK closes this
        // screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the input box's panel, then a keyboard in state -3, and only then
        // leaves the screen.
        if (inputBoxContainer.getVisibility() == View.VISIBLE) {
            if (reviewInputBox.isPanelShown()) {
                reviewInputBox.hidePanel();
                return;
            } else {
                if (keyboardState == -3) {
                    reviewInputBox.hideKeyboard();
                    return;
                }

            }
        }
        super.onBackPressed();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here without calling the superclass: it hides the keyboard when the
        // window's soft input mode is SOFT_INPUT_STATE_VISIBLE, otherwise closes the panel or
        // finishes. Other keys get the default handling.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            @SuppressWarnings("deprecation")
            WindowManager.LayoutParams params = getWindow().getAttributes();
            if (params.softInputMode == WindowManager.LayoutParams
                    .SOFT_INPUT_STATE_VISIBLE) {
                reviewInputBox.hideKeyboard();
            } else {
                if (reviewInputBox.isPanelShown()) {
                    reviewInputBox.hidePanel();
                    return result;
                } else {
                    finish();
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate so the bus drops its reference to this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
