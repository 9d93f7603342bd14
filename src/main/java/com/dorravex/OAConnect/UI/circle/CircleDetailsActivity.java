/*
 * Shows one circle post in full (owner header, a body view chosen by post type, a grid of users
 * who praised it, the latest reviews) and lets a signed-in user praise the post or a review,
 * review, reply, delete, report or collect. Each server call goes through httpPost with a request
 * code, and networkCallBack switches on that code to update the views and the shared lists. Row
 * actions arrive from CircleReviewView through the ReviewCallback methods, which record
 * selectedReviewPosition and reviewType before the request so the response can find the same row.
 * EventBus carries this screen's changes out and brings review-details changes back in.
 */
package com.dorravex.OAConnect.UI.circle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Adapter.circle.PraiseAdapter;
import com.dorravex.OAConnect.Manager.bll.circle.SalaryLookup;
import com.dorravex.OAConnect.Manager.bll.circle.WorkYearsLookup;
import com.dorravex.OAConnect.Manager.chatroom.CollectionDao;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostBuy;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostInquiry;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostJob;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostNormal;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostPigDisease;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostRecruit;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostSupply;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostTechnology;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostPraiseInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostReviewInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPraiseInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsReviewInfo;
import com.dorravex.OAConnect.Model.circle.details.CirclePostDetailsInfo;
import com.dorravex.OAConnect.Model.collection.CollectionModel;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent.CircleDataType;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent.CircleNoteSource;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleReviewDetailsMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.DefaultMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.Control.MenuClickListener;
import com.dorravex.OAConnect.UI.Control.PopMenu;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.image.ImageShowBigActivity;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.Util.LoginPrompt;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.comm.BroadcastManager;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.CircleReviewView;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.dorravex.OAConnect.view.ReviewInputBoxView;
import com.dorravex.OAConnect.view.ScrollGridView;
import com.dorravex.OAConnect.view.circle.BuyPostView;
import com.dorravex.OAConnect.view.circle.GeneralPostView;
import com.dorravex.OAConnect.view.circle.ImageCallbacks;
import com.dorravex.OAConnect.view.circle.InquiryPostView;
import com.dorravex.OAConnect.view.circle.JobPostView;
import com.dorravex.OAConnect.view.circle.PigDiseasePostView;
import com.dorravex.OAConnect.view.circle.RecruitPostView;
import com.dorravex.OAConnect.view.circle.SupplyPostView;
import com.dorravex.OAConnect.view.circle.TechnologyPostView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 朋友圈详情
 *
 */
public class CircleDetailsActivity extends BaseNetWorkActivity implements View.OnClickListener, CircleReviewView.ReviewCallback {

    /**
     * Page size for the praise grid. A detail response with this many praises or more shows the
     * "more" link and records lastPraiseId. A locally added praise drops the entry at index 35,
     * the last of a full page, so the grid never holds more than one page.
     */
    private static final int PRAISE_PAGE_SIZE = 36;//赞每行6个，一页6行
    /**
     * Compared with the post's commentTotal from the server, not with the number of rows shown. A
     * total of 5 shows the "more reviews" link and a total of 4 hides it.
     */
    private static final int REVIEW_PREVIEW_COUNT = 5;//最新评论一次显示5条

    private KeyboardListenLayout rootLayout;//键盘布局，监听键盘状态
    private ScrollView scrollView;//滚动视图，滚动预览整个页面
    private ImageView ownerImage;//主人头像
    private TextView ownerNameText;//主人姓名
    private ImageView userLevelImage;//用户等级
    private TextView authenticationText;//实名认证
    private LinearLayout dateAndTypeLayout;//发表时间类型布局
    private TextView postDateText;//帖子的发表时间
    private TextView postTypeText;//帖子的类型名称
    private LinearLayout contentLayout;//帖子内容布局
    private ImageView praiseButton;//赞
    private ScrollGridView praiseGridView;//点赞用户头像网格
    private TextView morePraiseText;//显示更多赞
    private LinearLayout newReviewLayout;//显示最新评论容器
    private View reviewDivider;//最新评论与赞之间的分割线
    private LinearLayout reviewLayout;//显示最新评论视图
    private TextView moreReviewText;//显示更多评论
    private CommonEmptyView emptyView;//空帖子内容
    private LinearLayout bottomInputLayout;//底部评论框
    private ReviewInputBoxView reviewInputBox;//输入评论容器
    private LinearLayout inputLayout;//输入框
    private EditText reviewEditText;//评论编辑框
    private View inputBar;//输入框
    private Button sendButton;//评论发送按钮

    /**
     * Popup behind the title bar's right button. initListeners tells its items apart by their
     * commandValue text.
     */
    private PopMenu popupMenu;

    /**
     * Set from each successful detail response and null until then. The menu click checks it
     * before the menu opens.
     */
    private CircleDetailsPostInfo postInfo;//帖子内容信息
    private List<CircleDetailsPraiseInfo> praiseList;//点赞用户头像列表
    private List<CircleDetailsReviewInfo> reviewList;//评论列表
    private List<CircleReviewView> reviewViews;//当前页中最新评论中评论视图列表
    /**
     * Filled from the "postId" intent extra in initData. It is the target of every request and the
     * filter for incoming EventBus events.
     */
    private String postId = "";//帖子id
    /**
     * Position of this post in the calling list. It is sent back unchanged in broadcasts and note
     * events so that list can find its row.
     */
    private int position = 0;//帖子在列表的位置
    /**
     * Archive id of the last praise in a full first page, handed to the praise details screen. It
     * stays empty when fewer than PRAISE_PAGE_SIZE praises came back.
     */
    private String lastPraiseId = "";// 最后的赞id
    /**
     * Holds the loaded post. Its commentTotal is raised or lowered locally as reviews are added or
     * deleted, so the "more reviews" link can be checked again without a reload.
     */
    private CircleDetailsInfo detailsInfo;
    /**
     * A value of 1 sends the input as a new review of the post. A value of 2 sends it as a reply
     * inside the review at selectedReviewPosition. It returns to 1 when the scroll view is touched
     * and after a reply succeeds.
     */
    private int reviewType = 1;//评论类型
    /**
     * Index into reviewList and reviewViews, set by onPraise, onDelete and setReplyMode and read
     * again when the matching response arrives. It is the index renderReviews gave that row.
     */
    private int selectedReviewPosition;//选择到的当前评论位置
    private GestureDetector gestureDetector;//手势检测
    /**
     * Guards renderPost, which appends a new body view to contentLayout, so a repeated detail
     * response does not add the post body a second time.
     */
    private boolean firstLoad = true;
    private PraiseAdapter praiseAdapter;
    /**
     * Taken from the "isCollect" intent extra. It is passed to the popup menu and to
     * GeneralPostView.
     */
    private boolean isCollected = false;
    /**
     * Raw "domains" JSON of the last successful detail response. collectPost parses it again into
     * the type-specific post model.
     */
    private String postDetailJson= "";
    /**
     * Built by collectPost. It is written to the local collection store only when the collect
     * request (code 100) succeeds.
     */
    private CollectionModel collectionModel;
    /**
     * JSON of only the "data" part of the collect request. On success it is saved as the stored
     * model's data.
     */
    private String collectJson = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are found before listeners are attached, and listeners are attached before
        // initData. initData may start the detail request, whose response touches all of these
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_details);
        initTitleBar(getString(R.string.circle_details_title), R.drawable.ic_menu);
        initViews();
        initListeners();
        initData();
        // Registration is paired with unregister in onDestroy. The three onEventMainThread methods
        // receive events only while registered.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        // Every view field is filled here, so no other method may run before initViews.
        rootLayout = (KeyboardListenLayout) findViewById(R.id.root);
        scrollView = (ScrollView) findViewById(R.id.sv_circle_details_scrollview);
        ownerImage = (ImageView) findViewById(R.id.iv_circle_details_owner_image);
        ownerNameText = (TextView) findViewById(R.id.tv_circle_details_owner_name);
        userLevelImage = (ImageView) findViewById(R.id.iv_circle_details_user_level);
        authenticationText = (TextView) findViewById(R.id.tv_circle_details_authentication);
        dateAndTypeLayout = (LinearLayout) findViewById(R.id.ll_circle_details_post_date_and_type);
        postDateText = (TextView) findViewById(R.id.tv_circle_details_post_create_date);
        postTypeText = (TextView) findViewById(R.id.tv_circle_details_post_type);
        contentLayout = (LinearLayout) findViewById(R.id.ll_circle_details_post_content);
        praiseButton = (ImageView) findViewById(R.id.iv_circle_details_praise);
        praiseGridView = (ScrollGridView) findViewById(R.id.gv_circle_details_praise_gridview);
        morePraiseText = (TextView) findViewById(R.id.tv_circle_details_more_praise);
        newReviewLayout = (LinearLayout) findViewById(R.id.ll_circle_details_new_review);
        reviewDivider = findViewById(R.id.view_circle_details_review_devide_line);
        reviewLayout = (LinearLayout) findViewById(R.id.ll_circle_details_review);
        moreReviewText = (TextView) findViewById(R.id.tv_circle_details_more_review);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        bottomInputLayout = (LinearLayout) findViewById(R.id.ll_bottom_input_box);
        // The review input box is built in code and added to the bottom layout. Its edit text,
        // send button and underline view are then taken out so the rest of the class can use them
        // directly.
        reviewInputBox = new ReviewInputBoxView(this);
        bottomInputLayout.addView(reviewInputBox.getRootView());
        inputLayout = reviewInputBox.getInputLayout();
        reviewEditText = reviewInputBox.getEditText();
        inputBar = reviewInputBox.getLineView();
        sendButton = reviewInputBox.getSendButton();
        // Until a detail response succeeds, the empty view is shown and the whole content tree is
        // hidden.
        emptyView.setVisibility(View.VISIBLE);
        rootLayout.setVisibility(View.GONE);
        popupMenu = new PopMenu(this);
        // Starts empty. renderReviews refills it in the same order as the rows it inflates.
        reviewViews = new ArrayList<CircleReviewView>();
    }

    /**
     * 初始化监听
     */
    private void initListeners() {
        // bar_right is the title bar's right button, given the menu icon by initTitleBar. onClick
        // opens the popup from it.
        bar_right.setOnClickListener(this);
        ownerNameText.setOnClickListener(this);
        ownerImage.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        morePraiseText.setOnClickListener(this);
        moreReviewText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Tapping the empty view sends the detail request again, so this is how a failed load
        // recovers.
        emptyView.setOnClickListener(new CommonEmptyView.EmptyViewClickListener() {

            @Override
            public void onClickCallback() {
                requestPostDetail();
            }
        });
        popupMenu.setMenuClickListener(new MenuClickListener() {
            @Override
            public boolean OnClick(String commandType, String commandName, String commandValue, String menuTitle) {
                // Delete asks for confirmation first. Report opens the report screen with the post
                // id and the author's nickname. Collect sends the stored detail JSON.
                if ("删除".equals(commandValue)) {
                    confirmDeletePost();
                } else if ("举报".equals(commandValue)) {
                    Intent intent = new Intent(CircleDetailsActivity.this, CirclePostReportActivity.class);
                    intent.putExtra("postId", postId);
                    // The menu opens only after postInfo is set, so postInfo is present here.
                    intent.putExtra("SendPostPersonNickName", postInfo.getNickName());
                    startActivity(intent);
                }else if ("收藏".equals(commandValue)) {
                    collectPost(postDetailJson);
                }
                return false;
            }
        });
        rootLayout.setOnKeyboardStateChangedListener(new KeyboardListenLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // Tints the input underline by keyboard state. Any other state value leaves the
                // colour as it is.
                if (state == -2) {//键盘收起
                    inputBar.setBackgroundColor(getResources().getColor(R.color.edittext_normal));
                } else if (state == -3) {//键盘弹出
                    inputBar.setBackgroundColor(getResources().getColor(R.color.edittext_focus));
                }
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //在此处隐藏软键盘
                CommonUtils.hideKeyboardFor(mContext, reviewEditText);
                reviewEditText.setHint(getResources().getString(R.string.chat_chat_hint));
                reviewEditText.setText("");
                reviewType = 1;
                return false;
            }
        });
        // dispatchTouchEvent feeds it every touch. Its onScroll only defers to the default
        // listener.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_right://菜单
                // The menu opens only once the post and its owner id are loaded. Mode 1 is passed
                // when the owner is the logged-in user and mode 2 otherwise, together with
                // isCollected.
                if (postInfo != null && StringUtil.isNotNull(postInfo.getOwnerId())) {
                    if (postInfo.getOwnerId().equals(LoginConfigStore.loadLoginConfig().getArchiveId())) {
                        popupMenu.show(v, 1, isCollected);
                    } else {
                        popupMenu.show(v, 2, isCollected);
                    }
                }
                break;
            case R.id.iv_circle_details_owner_image://头像
                // The owner's avatar and name both need a login. Both then open the owner's
                // profile through openUserInfo.
                if (!isLogin()) {
                    LoginPrompt.show(this);
                    return;
                }
                openUserInfo(postInfo.getOwnerId());
                break;
            case R.id.tv_circle_details_owner_name://姓名
                if (!isLogin()) {
                    LoginPrompt.show(this);
                    return;
                }
                openUserInfo(postInfo.getOwnerId());
                break;
            case R.id.iv_circle_details_praise://赞或取消赞
                if (!isLogin()) {
                    LoginPrompt.show(this);
                    return;
                }
                // A praise is sent only while the post is not yet praised. Once it is praised,
                // renderPost and the code 3 response make the button unclickable.
                if (postInfo != null && !postInfo.isPraised()) {
                    requestPraise();
                }
                break;
            case R.id.tv_circle_details_more_praise://点击更多赞,跳转到赞列表相关页面
                if (!isLogin()) {
                    LoginPrompt.show(this);
                    return;
                }
                Intent praiseIntent = new Intent(this, CirclePraiseDetailsActivity.class);
                // praiseType "1" matches the postPraiseType used when praising the post itself.
                // lastPraiseId tells the praise screen where this first page ended.
                praiseIntent.putExtra("targetId", postId);
                praiseIntent.putExtra("praiseType", "1");
                praiseIntent.putExtra("lastPraiseId", lastPraiseId);
                startActivity(praiseIntent);
                break;
            case R.id.tv_circle_details_more_review://点击更多评论,跳转到评论列表相关页面
                if (!isLogin()) {
                    LoginPrompt.show(this);
                    return;
                }
                // The full review list lives on CircleReviewDetailsActivity. Changes made there
                // come back through the onEventMainThread handlers below.
                Intent reviewIntent = new Intent(this, CircleReviewDetailsActivity.class);
                reviewIntent.putExtra("postId", postId);
                startActivity(reviewIntent);
                break;
            // Send button. The checks run in order: network, login, then non-empty trimmed text. A
            // logged-out user also has the keyboard and panel closed before the login prompt
            // appears.
            case R.id.bt_reply_review:
                if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                    if (!isLogin()) {
                        reviewInputBox.hideKeyboard();
                        reviewInputBox.hidePanel();
                        LoginPrompt.show(this);
                        return;
                    }
                    if (!TextUtils.isEmpty(reviewEditText.getText().toString().trim())) {
                        // Disabled while the request is in flight. The code 4 or 6 response
                        // enables it again, or sendReviewReply does at once when it finds no
                        // review to reply to.
                        sendButton.setEnabled(false);
                        // reviewType picks the request: 1 sends a review of the post, 2 sends a
                        // reply inside the review chosen through setReplyMode.
                        if (reviewType == 1) {
                            sendReview(reviewEditText.getText().toString().trim());
                        } else if (reviewType == 2) {
                            sendReviewReply(reviewEditText.getText().toString().trim());
                        }
                    } else {
                        ToastUtil.showLongToast(getString(R.string.article_review_content_empty_warning));
                    }
                } else {
                    ToastUtil.showLongToast(getString(R.string.error_network));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The menu button needs a login. A later login event shows it through
        // onEventMainThread(DefaultMsgEvent).
        if (isLogin()) {
            bar_right.setVisibility(View.VISIBLE);
        } else {
            bar_right.setVisibility(View.GONE);
        }
        inputLayout.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // The post id, list position and collected flag all come from the launching intent.
        if (intent != null) {
            postId = intent.getStringExtra("postId");
            position = intent.getIntExtra("position", 0);
            isCollected = intent.getBooleanExtra("isCollect", false);
            // Without a non-empty postId no request is made, and the empty view set by initViews
            // stays on screen.
            if (!TextUtils.isEmpty(postId)) {
                requestPostDetail();
            }
        }
    }

    /**
     * 读取帖子详情
     */
    private void requestPostDetail() {
        // Request code 1 routes the response to the detail branch of networkCallBack.
        JsonObject dObject = new JsonObject();
        dObject.addProperty("postId", postId);
        httpPost(1, "", ResponseParser.buildRequest("020004", 2, dObject, null));
    }

    /**
     * 删除帖子
     */
    private void requestDeletePost() {
        // Request code 2. The reply carries the deleted id, which is used in the note to list
        // screens.
        JsonObject dObject = new JsonObject();
        dObject.addProperty("id", postId);
        httpPost(2, "", ResponseParser.buildRequest("020003", 1, dObject, null));
    }

    /**
     * 点赞
     */
    private void requestPraise() {
        // Disabled first so a second tap cannot send a duplicate praise. Only a failed response
        // enables it again.
        praiseButton.setEnabled(false);
        JsonObject dObject = new JsonObject();
        // postPraiseType "1" targets the post itself; onPraise uses "2" to target a review.
        dObject.addProperty("postPraiseType", "1");
        dObject.addProperty("targetId", postId);
        httpPost(3, "", ResponseParser.buildRequest("023001", 1, dObject, null));
    }

    /**
     * 发送评论
     *
     * @param postReviewContent
     */
    private void sendReview(String postReviewContent) {
        // Request code 4. The response's attrs carry the new review id, which addReview uses to
        // build the local copy.
        JsonObject dObject = new JsonObject();
        dObject.addProperty("postId", postId);
        dObject.addProperty("content", postReviewContent);
        httpPost(4, "", ResponseParser.buildRequest("021001", 1, dObject, null));
    }

    @Override
    public void onPraise(int position) {
        // position is the row index renderReviews gave this CircleReviewView. It is stored so the
        // code 5 response updates the same entry in reviewList and reviewViews.
        selectedReviewPosition = position;
        CircleDetailsReviewInfo circleDetailsReviewInfo = reviewList.get(position);
        //点赞或取消点赞
        if (circleDetailsReviewInfo != null) {
            JsonObject dObject = new JsonObject();
            dObject.addProperty("postPraiseType", "2");
            dObject.addProperty("targetId", circleDetailsReviewInfo.getId());
            httpPost(5, "", ResponseParser.buildRequest("023001", 1, dObject, null));
        }
    }

    /**
     * 发送评论回复
     *
     * @param postReviewReplyContent
     */
    private void sendReviewReply(String postReviewReplyContent) {
        // Uses the index stored by setReplyMode. A null entry enables the send button again and
        // stops without a request.
        CircleDetailsReviewInfo circleDetailsReviewInfo = reviewList.get(selectedReviewPosition);
        if (circleDetailsReviewInfo == null) {
            ToastUtil.showLongToast("请选择要回复的评论");
            sendButton.setEnabled(true);
            return;
        }
        // parentReplyId and toReplyArchiveId come from the reply the user tapped inside this
        // review, held as its click reply info. Request code 6 routes the answer.
        CircleDetailsPostReviewInfo replyInfo = circleDetailsReviewInfo.getClickReplyInfo();
        JsonObject dObject = new JsonObject();
        dObject.addProperty("commentId", circleDetailsReviewInfo.getId());
        dObject.addProperty("parentReplyId", replyInfo.getId());
        dObject.addProperty("toReplyArchiveId", replyInfo.getReplyArchiveId());
        dObject.addProperty("content", postReviewReplyContent);
        httpPost(6, "", ResponseParser.buildRequest("022001", 1, dObject, null));
    }

    @Override
    public void onDelete(int position) {
        // Stored for the code 7 response. On success that response removes this index from
        // reviewList; on failure it enables the delete control of the row at the same index again.
        selectedReviewPosition = position;
        CircleDetailsReviewInfo circleDetailsReviewInfo = reviewList.get(position);
        //删除评论
        if (circleDetailsReviewInfo != null) {
            JsonObject dObject = new JsonObject();
            dObject.addProperty("commentId", circleDetailsReviewInfo.getId());
            httpPost(7, "", ResponseParser.buildRequest("021002", 1, dObject, null));
        }
    }

    /**
     * 收藏朋友圈帖子
     */
    private void collectPost(String jsonStr){
        // Builds the collect record from the loaded post. The id is a random UUID with its hyphens
        // removed (32 hex characters), and datetime is the current epoch milliseconds as a string.
        collectionModel = new CollectionModel();
        collectionModel.collectType = 1;
        collectionModel.collectID = UUID.randomUUID().toString().replace("-", "");
        collectionModel.originId = postInfo.getOwnerId();
        collectionModel.originName = postInfo.getNickName();
        collectionModel.originImg = postInfo.getHeadIcon();
        collectionModel.resourceId = postId;
        collectionModel.datetime = System.currentTimeMillis()+"";
        // Chooses summary text and image by post type, parsing the stored detail JSON again. A
        // parse exception is printed, and the record is still sent with whatever fields were
        // filled before it.
        try {
            switch (postInfo.getPostType()) {
                case 1: {//普通帖子
                    PostNormal circleGeneralPostInfo = new PostNormal();
                    circleGeneralPostInfo.getPostJsonObject(jsonStr);
                    // With text type 1, empty content marks a shared link, so the share summary,
                    // URL and icon are kept. With content present, the text and its first image
                    // are kept. Text type 2 keeps only the title.
                    if (circleGeneralPostInfo.getTextType() == 1) {//普通文本
                        if (TextUtils.isEmpty(circleGeneralPostInfo.getContent())) {//为链接
                            collectionModel.content1 = circleGeneralPostInfo.getShareSummary();
                            collectionModel.siteUrl = circleGeneralPostInfo.getShareUrl();
                            collectionModel.imgUrl = circleGeneralPostInfo.getShareIcon();
                        } else {
                            collectionModel.content1 = circleGeneralPostInfo.getContent();
                            if (circleGeneralPostInfo.getPostImage().size() > 0) {
                                collectionModel.imgUrl = circleGeneralPostInfo.getPostImage().get(0);
                            }
                        }
                    } else if (circleGeneralPostInfo.getTextType() == 2) {//带标题格式
                        collectionModel.content1 = circleGeneralPostInfo.getTitle();
                    }

                    break;
                }
                case 2: {//猪瘟帖子
                    PostPigDisease circlePigDiseasePostInfo = new PostPigDisease();
                    circlePigDiseasePostInfo = circlePigDiseasePostInfo.getPostJsonObject(jsonStr);
                    // Content is the sick-phase title in corner brackets followed by the text. For
                    // example, a phase title A and text B give 【A】B.
                    String content = "【" + circlePigDiseasePostInfo.getSickPhaseTitle() + "】" + circlePigDiseasePostInfo.getContent();
                    collectionModel.content1 = content;
                    if (circlePigDiseasePostInfo.getPostImage().size() > 0) {
                        collectionModel.imgUrl = circlePigDiseasePostInfo.getPostImage().get(0);
                    }
                    break;
                }
                case 3: {//询价帖子
                    PostInquiry circleInquiryPostInfo = new PostInquiry();
                    circleInquiryPostInfo = circleInquiryPostInfo.getPostJsonObject(jsonStr);
                    collectionModel.content1 = circleInquiryPostInfo.getTitle();
                    collectionModel.content2 = circleInquiryPostInfo.getContent();
                    if (circleInquiryPostInfo.getPostImage().size() > 0) {
                        collectionModel.imgUrl = circleInquiryPostInfo.getPostImage().get(0);
                    }
                    break;
                }
                case 4: {//求购帖子
                    PostBuy circleBuyPostInfo = new PostBuy();
                    circleBuyPostInfo = circleBuyPostInfo.getPostJsonObject(jsonStr);
                    collectionModel.content1 = circleBuyPostInfo.getProductName();
                    // content2 is a localized label followed by the raw total or price. The job
                    // and recruit cases below instead turn a stored value into display text
                    // through the lookup singletons.
                    collectionModel.content2 = getResources().getString(R.string.collect_shuliang)+circleBuyPostInfo.getTotal();
                    break;
                }
                case 5: {//供应帖子
                    PostSupply circleSupplyPostInfo = new PostSupply();
                    circleSupplyPostInfo = circleSupplyPostInfo.getPostJsonObject(jsonStr);
                    collectionModel.content1 = circleSupplyPostInfo.getProductName();
                    collectionModel.content2 = getResources().getString(R.string.collect_danjia)+circleSupplyPostInfo.getUnitPrice();
                    if (circleSupplyPostInfo.getPostImage().size() > 0) {
                        collectionModel.imgUrl = circleSupplyPostInfo.getPostImage().get(0);
                    }
                    break;
                }
                case 6: {//技术帖子
                    PostTechnology circleTechnologyPostInfo = new PostTechnology();
                    circleTechnologyPostInfo = circleTechnologyPostInfo.getPostJsonObject(jsonStr);
                    collectionModel.content1 = circleTechnologyPostInfo.getTitle();
                    collectionModel.content2 = circleTechnologyPostInfo.getContent();
                    if (circleTechnologyPostInfo.getPostImage().size() > 0) {
                        collectionModel.imgUrl = circleTechnologyPostInfo.getPostImage().get(0);
                    }
                    break;
                }
                case 7: {//求职帖子
                    PostJob circleJobPostInfo = new PostJob();
                    circleJobPostInfo = circleJobPostInfo.getPostJsonObject(jsonStr);
                    collectionModel.content1 = circleJobPostInfo.getExpectPositionName();
                    collectionModel.content2 = getResources().getString(R.string.collect_workyear)+
                            WorkYearsLookup.getInstance().getRecruitWorkYears(circleJobPostInfo.getWork_year());
                    break;
                }
                case 8: {//招聘帖子
                    PostRecruit circleRecruitPostInfo = new PostRecruit();
                    circleRecruitPostInfo = circleRecruitPostInfo.getPostJsonObject(jsonStr);
                    collectionModel.content1 = circleRecruitPostInfo.getJobName();
                    collectionModel.content2 = getResources().getString(R.string.collect_salary)+
                            SalaryLookup.getInstance().getSalary(circleRecruitPostInfo.getSalaryRange());
                    break;
                }
                case 9: {//分享视图
                    PostNormal circleGeneralPostInfo = new PostNormal();
                    circleGeneralPostInfo = circleGeneralPostInfo.getPostJsonObject(jsonStr);
                    // A share post keeps the share summary, link and icon when it has no text;
                    // otherwise it keeps only the text.
                    if (TextUtils.isEmpty(circleGeneralPostInfo.getContent())) {
                        collectionModel.content1 = circleGeneralPostInfo.getShareSummary();
                        collectionModel.siteUrl = circleGeneralPostInfo.getShareUrl();
                        collectionModel.imgUrl = circleGeneralPostInfo.getShareIcon();
                    }else {
                        collectionModel.content1 = circleGeneralPostInfo.getContent();

                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Request shape: domain {collect: [ {collectID, collectType, originId, originImg,
        // originName, datetime, data: {id, imgUrl, siteUrl, content1, content2}} ]}.
        JsonObject domain = new JsonObject();
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        object.addProperty("collectID",collectionModel.collectID);
        object.addProperty("collectType",collectionModel.collectType);
        object.addProperty("originId",collectionModel.originId);
        object.addProperty("originImg",collectionModel.originImg);
        object.addProperty("originName",collectionModel.originName);
        object.addProperty("datetime",collectionModel.datetime);

        JsonObject data = new JsonObject();
        data.addProperty("id",collectionModel.resourceId);
        data.addProperty("imgUrl",collectionModel.imgUrl);
        data.addProperty("siteUrl",collectionModel.siteUrl);
        // Both content fields are cut to their first 60 characters. For example, a 75-character
        // title keeps characters 0 to 59.
        if (collectionModel.content1.length() > 60){
            collectionModel.content1 =collectionModel.content1.substring(0,60);
        }
        data.addProperty("content1",collectionModel.content1);
        if (collectionModel.content2.length() > 60){
            collectionModel.content2 =collectionModel.content2.substring(0,60);
        }
        data.addProperty("content2",collectionModel.content2);

        object.add("data",data);

        array.add(object);
        domain.add("collect",array);
        // Only the data object is kept. It is stored with the model when code 100 succeeds.
        collectJson = data.toString();
        // Request code 100, with a progress text shown while collecting. The same request is built
        // again for the log line below.
        httpPost(100,"正在收藏...", ResponseParser.buildRequest("026001",2,null,domain));
        AppLog.info(""+ResponseParser.buildRequest("026001",2,null,domain));
    }

    /**
     * 网络访问回调
     *
     * @param message
     */
    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // Dispatches on the request code given to httpPost: 1 detail, 2 delete post, 3 praise
        // post, 4 review, 5 praise review, 6 reply, 7 delete review, 8 close, 100 collect. A
        // response code of 0 means success.
        switch (message.requestCode) {
            case 1://读取详情
                if (message.response.code == 0) {
                    CirclePostDetailsInfo postDetailsInfo = JsonUtil.fromJson(message.response.domains.toString(), CirclePostDetailsInfo.class);
                    // The raw domains string is kept for collectPost alongside the parsed model.
                    postDetailJson = message.response.domains.toString();
                    if (postDetailsInfo.getPostDetail() != null) {
                        rootLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        if (isLogin()) {
                            bar_right.setVisibility(View.VISIBLE);
                        }
                        detailsInfo = postDetailsInfo.getPostDetail();
                        if (detailsInfo.getPost() != null) {
                            postInfo = detailsInfo.getPost();
                            // renderPost runs only on the first successful load. Praises and
                            // reviews below are rendered again on every load.
                            if (firstLoad) {
                                renderPost(detailsInfo.getPost(), message.response.domains.toString());
                                firstLoad = false;
                            }
                        }
                        if (detailsInfo.getPraise() != null && detailsInfo.getPraise().size() > 0) {
                            praiseGridView.setVisibility(View.VISIBLE);
                            // For example, 40 praises returned make the "more" link visible and
                            // set lastPraiseId to the archive id of the 40th. With 10 praises the
                            // link is hidden and lastPraiseId keeps its earlier value.
                            if (detailsInfo.getPraise().size() >= PRAISE_PAGE_SIZE) {//显示更多条目
                                morePraiseText.setVisibility(View.VISIBLE);
                                lastPraiseId = detailsInfo.getPraise().get(detailsInfo.getPraise().size() - 1).getArchiveId();
                            } else {//显示指定条目
                                morePraiseText.setVisibility(View.GONE);
                            }
                            praiseList = detailsInfo.getPraise();
                            renderPraises(praiseList);
                        } else {
                            praiseGridView.setVisibility(View.GONE);
                            morePraiseText.setVisibility(View.GONE);
                            // An empty list is still rendered. This ensures praiseAdapter exists
                            // and praiseList is non-null when the code 3 response adds the user's
                            // own praise.
                            praiseList = new ArrayList<CircleDetailsPraiseInfo>();
                            renderPraises(praiseList);
                        }
                        if (detailsInfo.getComment() != null && detailsInfo.getComment().size() > 0) {
                            newReviewLayout.setVisibility(View.VISIBLE);
                            reviewDivider.setVisibility(View.VISIBLE);
                            reviewList = detailsInfo.getComment();
                            renderReviews(detailsInfo.getComment());
                        } else {
                            newReviewLayout.setVisibility(View.GONE);
                            reviewDivider.setVisibility(View.GONE);
                            // A fresh empty list lets addReview and the event handlers prepend to
                            // reviewList even when the post had no reviews.
                            reviewList = new ArrayList<CircleDetailsReviewInfo>();
                            renderReviews(reviewList);
                        }
                        if (detailsInfo.getPost().getCommentTotal() >= REVIEW_PREVIEW_COUNT) {
                            moreReviewText.setVisibility(View.VISIBLE);
                        } else {
                            moreReviewText.setVisibility(View.GONE);
                        }
                    } else {
                        // A success without a postDetail is shown as the no-data text, with the
                        // content tree hidden.
                        emptyView.setEmptyText(getString(R.string.circle_details_not_data_tip));
                        emptyView.setVisibility(View.VISIBLE);
                        rootLayout.setVisibility(View.GONE);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    rootLayout.setVisibility(View.GONE);
                    if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                        // While a network is up, a message that contains the delete word after its
                        // first character is shown as the no-data text. Any other failure shows
                        // the error state and toasts the message.
                        if (message.response.message.indexOf("删除") > 0) {
                            emptyView.setEmptyText(getString(R.string.circle_details_not_data_tip));
                        } else {
                            emptyView.showError();
                            ToastUtil.showToast(message.response.message);
                        }
                    } else {
                        emptyView.showError();
                        ToastUtil.showToast(message.response.message);
                    }
                    // The menu is hidden after every failed detail load.
                    bar_right.setVisibility(View.GONE);
                }
                break;
            case 2://删除帖子
                if (message.response.code == 0) {
                    // This local shadows the field. It falls back to an empty id when the response
                    // has none.
                    String postId = "";
                    if (message.response.domains.has("id")) {
                        postId = message.response.domains.get("id").getAsString().trim();
                    }
                    // The note is posted before finish so list screens can drop the post.
                    postDeletedNote(postId);
                    finish();
                } else {
                    ToastUtil.showLongToast(message.response.message);
                }
                break;
            case 3://点赞或取消点赞
                if (message.response.code == 0) {
                    // Success marks the button pressed and unclickable. The user's own avatar is
                    // then added to the grid, unless the list already contains an equal entry.
                    praiseButton.setImageResource(R.drawable.ic_circle_post_praise_press);//变成已点赞
                    praiseButton.setClickable(false);
                    CircleDetailsPraiseInfo info = new CircleDetailsPraiseInfo();
                    info.setArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());//自己的archiveId
                    info.setHeadIcon(LoginConfigStore.loadLoginConfig().getUserLogoPath());//自己的头像地址
                    if (!praiseList.contains(info)){
                        // Keeps the grid to one page. With 36 entries, index 35 is dropped and the
                        // user's entry is inserted at 0, leaving 36.
                        if (praiseList.size() >= PRAISE_PAGE_SIZE) {
                            praiseList.remove(35);
                        }
                        praiseList.add(0, info);//把自己加到赞列表的最前面去
                        praiseGridView.setVisibility(View.VISIBLE);
                        praiseAdapter.updateData(praiseList);
                        // Tells list screens that a Support change happened. A praise needs no
                        // review id or text.
                        postCircleNote(CircleNoteMsgEvent.CircleDataType.Support, "", "");

                        if (!message.response.message.equals("")) {
                            ToastUtil.showShareToast(mContext, message.response.message);
                        }
                    }
                    // Stays disabled after success. The failure branch is the only path that
                    // enables it again.
                    praiseButton.setEnabled(false);
                } else {
                    ToastUtil.showLongToast(message.response.message);
                    praiseButton.setEnabled(true);
                }
                break;
            case 4: //发表评论
                if (message.response.code == 0) {
                    // The text is read before addReview clears the edit text. This lets the same
                    // content go into the local review and the Observation note.
                    String id = message.response.attrs.get("id").getAsString();
                    String replyContent = reviewEditText.getText().toString();
                    addReview(id, replyContent);
                    if (!TextUtils.isEmpty(message.response.message)) {
                        ToastUtil.showShareToast(mContext, message.response.message);
                        // The view scrolls to the bottom only when the server returned a message.
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                    postCircleNote(CircleNoteMsgEvent.CircleDataType.Observation, id, replyContent);
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                // Enabled again on both success and failure, ending the in-flight state set by the
                // send click.
                sendButton.setEnabled(true);
                break;
            case 5: //评论点赞
                if (message.response.code == 0) {
                    onReviewPraised();
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
            case 6: //评论回复
                if (message.response.code == 0) {
                    String id = "";
                    // After a reply, the input returns to post-review mode. The reply id is read
                    // from attrs only when attrs is present; otherwise it stays empty.
                    reviewType = 1;
                    JsonObject object = message.response.attrs;
                    if (object != null) {
                        id = object.get("id").getAsString();
                    }
                    // The edit text still holds the sent reply here, because addReviewReply clears
                    // it only after its argument has been read.
                    addReviewReply(id, reviewEditText.getText().toString());
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                sendButton.setEnabled(true);
                break;
            case 7: //删除评论
                if (message.response.code == 0) {
                    String commentId = "";
                    if (message.response.domains.has("commentId")) {
                        commentId = message.response.domains.get("commentId").toString().trim();
                    }
                    // Read before removal so the deleted review can still be sent in the note. The
                    // index was stored by onDelete and must still point at the same entry.
                    CircleDetailsReviewInfo reviewInfo = reviewList.get(selectedReviewPosition);
                    reviewList.remove(selectedReviewPosition);
                    // Lowers the local total, for example from 5 to 4, so the check below hides
                    // the "more reviews" link.
                    detailsInfo.getPost().setCommentTotal(detailsInfo.getPost().getCommentTotal() - 1);
                    renderReviews(reviewList);
                    // Once the last review is deleted, the latest-review section and its divider
                    // are hidden.
                    if (reviewList.size() > 0) {
                        newReviewLayout.setVisibility(View.VISIBLE);
                        reviewDivider.setVisibility(View.VISIBLE);
                    } else {
                        newReviewLayout.setVisibility(View.GONE);
                        reviewDivider.setVisibility(View.GONE);
                    }
                    if (detailsInfo.getPost().getCommentTotal() < REVIEW_PREVIEW_COUNT) {
                        if (moreReviewText.getVisibility() == View.VISIBLE) {
                            moreReviewText.setVisibility(View.GONE);
                        }
                    }
                    // Sends the review object read before removal, so list screens can match and
                    // remove it.
                    postReviewNote(CircleNoteMsgEvent.CircleDataType.Delete, reviewInfo);
                } else {
                    ToastUtil.showToast(message.response.message);
                    // On failure, the delete control of the same row is enabled again.
                    reviewViews.get(selectedReviewPosition).getDeleteReviewView().setEnabled(true);
                }
                break;
            case 8://关闭页面
                if (message.response.code == 0) {
                    // Closes the screen when a code 8 request succeeds.
                    finish();
                }
                break;
            case 100://收藏
                if (message.response.code == 0) {
                    // isSync is set to 1 and data to collectJson before the record is inserted
                    // into the local collection store. A failure stores nothing and toasts the
                    // server message.
                    collectionModel.isSync = 1;
                    collectionModel.data = collectJson;
                    CollectionDao.getInstance().insert(collectionModel);
                    ToastUtil.showToast("收藏成功");
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param postInfo
     * @param jsonStr
     */
    private void  renderPost(CircleDetailsPostInfo postInfo, String jsonStr) {
        // The avatar is loaded at 45dp square, and only when an icon path exists.
        if (!TextUtils.isEmpty(postInfo.getHeadIcon())) {
            ImageLoader.loadImage(postInfo.getHeadIcon(), DensityUtil.dipToPx(45.0F), DensityUtil.dipToPx(45.0F), ownerImage);
        }
        ownerNameText.setText(postInfo.getNickName());//姓名
        ImageLoader.loadImage(postInfo.getLevelImage(), userLevelImage);//用户等级图标
        if (!TextUtils.isEmpty(postInfo.getAuthentication())) {
            authenticationText.setVisibility(View.VISIBLE);
            // The authentication text is split on single spaces, and at most the first two parts
            // are joined with the separator string. For example, "A B C" shows A, the separator,
            // then B.
            String[] authentication = postInfo.getAuthentication().split(" ");
            if (authentication.length == 1) {
                authenticationText.setText(authentication[0]);
            } else if (authentication.length >= 2) {
                authenticationText.setText(authentication[0] + mContext.getString(R.string.separator) + authentication[1]);
            }
        } else {
            authenticationText.setVisibility(View.GONE);
        }
        // createDate must be a string of epoch milliseconds. Long.parseLong throws
        // NumberFormatException for anything else, and nothing here catches it.
        String datetime = DateUtil2.getRelativeTime(Long.parseLong(postInfo.getCreateDate()), System.currentTimeMillis());
        postDateText.setText(datetime);
        // The type label shows only for types other than 1 that have a name. INVISIBLE rather than
        // GONE keeps the label's space in the layout.
        if (StringUtil.isNotNull(postInfo.getPostTypeName()) && postInfo.getPostType() != 1) {//显示非普通帖子的类型名称
            postTypeText.setVisibility(View.VISIBLE);
            postTypeText.setText(postInfo.getPostTypeName());
        } else {
            postTypeText.setVisibility(View.INVISIBLE);//普通帖子或无类型名称时隐藏
        }
        //动态显示发表时间跟帖子类型部分宽度,动态调整姓名最大宽度
        TextPaint paint = postDateText.getPaint();
        // Example at density 3 on a 1080px screen: a 90px date gives 90 + 90 = 180. A visible
        // 120px type label gives 120 + 72 = 192, so the right part is 192 and the name can be at
        // most 1080 − 375 − 192 = 513px wide.
        int rightPart = (int) paint.measureText(datetime) + DensityUtil.dipToPx(30.0F);
        if (postTypeText.getVisibility() == View.VISIBLE) {
            TextPaint paint2 = postTypeText.getPaint();
            int rightPart2 = (int) paint2.measureText(postInfo.getPostTypeName()) + DensityUtil.dipToPx(24.0F);
            if (rightPart2 > rightPart) {
                rightPart = rightPart2;
            }
        }
        dateAndTypeLayout.getLayoutParams().width = rightPart;
        ownerNameText.setMaxWidth(DensityUtil.getScreenWidth() - DensityUtil.dipToPx(125.0F) - rightPart);
        // Each post type sets the label colours, parses the raw detail JSON into its own model and
        // appends the matching view to contentLayout with the shared image click listener. Types 1
        // and 9 and any unknown type use GeneralPostView, which also receives postInfo and
        // isCollected.
        switch (postInfo.getPostType()) {
            case 1: {//普通帖子
                PostNormal circleGeneralPostInfo = new PostNormal();
                circleGeneralPostInfo.getPostJsonObject(jsonStr);
                GeneralPostView circleGeneralPostView = new GeneralPostView(this, postInfo,isCollected);
                circleGeneralPostView.setImageClickListener(imageClickListener);
                contentLayout.addView(circleGeneralPostView.createView(circleGeneralPostInfo));
                break;
            }
            case 2: {//猪瘟帖子
                postTypeText.setBackgroundResource(R.drawable.circle_list_item_top_type_red_drawable);
                postTypeText.setTextColor(Color.parseColor("#ff2d55"));
                PostPigDisease circlePigDiseasePostInfo = new PostPigDisease();
                circlePigDiseasePostInfo = circlePigDiseasePostInfo.getPostJsonObject(jsonStr);
                PigDiseasePostView circlePigDiseasePostView = new PigDiseasePostView(this);
                circlePigDiseasePostView.setImageClickListener(imageClickListener);
                contentLayout.addView(circlePigDiseasePostView.createView(circlePigDiseasePostInfo));
                break;
            }
            case 3: {//询价帖子
                postTypeText.setBackgroundResource(R.drawable.circle_list_item_top_type_babyblue_drawable);
                postTypeText.setTextColor(Color.parseColor("#5ac8fa"));
                PostInquiry circleInquiryPostInfo = new PostInquiry();
                circleInquiryPostInfo = circleInquiryPostInfo.getPostJsonObject(jsonStr);
                InquiryPostView circleInquiryPostView = new InquiryPostView(this);
                circleInquiryPostView.setImageClickListener(imageClickListener);
                contentLayout.addView(circleInquiryPostView.createView(circleInquiryPostInfo));
                break;
            }
            case 4: {//求购帖子
                postTypeText.setBackgroundResource(R.drawable.circle_list_item_top_type_red_drawable);
                postTypeText.setTextColor(Color.parseColor("#ff2d55"));
                PostBuy circleBuyPostInfo = new PostBuy();
                circleBuyPostInfo = circleBuyPostInfo.getPostJsonObject(jsonStr);
                BuyPostView circleBuyPostView = new BuyPostView(this);
                circleBuyPostView.setImageClickListener(imageClickListener);
                contentLayout.addView(circleBuyPostView.createView(circleBuyPostInfo));
                break;
            }
            case 5: {//供应帖子
                postTypeText.setBackgroundResource(R.drawable.circle_list_item_top_type_green_drawable);
                postTypeText.setTextColor(Color.parseColor("#4cd964"));
                PostSupply circleSupplyPostInfo = new PostSupply();
                circleSupplyPostInfo = circleSupplyPostInfo.getPostJsonObject(jsonStr);
                SupplyPostView circleSupplyPostView = new SupplyPostView(this);
                circleSupplyPostView.setImageClickListener(imageClickListener);
                contentLayout.addView(circleSupplyPostView.createView(circleSupplyPostInfo));
                break;
            }
            case 6: {//技术帖子
                postTypeText.setBackgroundResource(R.drawable.circle_list_item_top_type_purples_drawable);
                postTypeText.setTextColor(Color.parseColor("#6b55c9"));
                PostTechnology circleTechnologyPostInfo = new PostTechnology();
                circleTechnologyPostInfo = circleTechnologyPostInfo.getPostJsonObject(jsonStr);
                TechnologyPostView circleTechnologyPostView = new TechnologyPostView(this);
                circleTechnologyPostView.setImageClickListener(imageClickListener);
                contentLayout.addView(circleTechnologyPostView.createView(circleTechnologyPostInfo));
                break;
            }
            case 7: {//求职帖子
                postTypeText.setBackgroundResource(R.drawable.circle_list_item_top_type_brown_drawable);
                postTypeText.setTextColor(Color.parseColor("#ff9500"));
                PostJob circleJobPostInfo = new PostJob();
                circleJobPostInfo = circleJobPostInfo.getPostJsonObject(jsonStr);
                JobPostView circleJobPostView = new JobPostView(this);
                circleJobPostView.setImageClickListener(imageClickListener);
                contentLayout.addView(circleJobPostView.createView(circleJobPostInfo));
                break;
            }
            case 8: {//招聘帖子
                postTypeText.setBackgroundResource(R.drawable.circle_list_item_top_type_blue_drawable);
                postTypeText.setTextColor(Color.parseColor("#007aff"));
                PostRecruit circleRecruitPostInfo = new PostRecruit();
                circleRecruitPostInfo = circleRecruitPostInfo.getPostJsonObject(jsonStr);
                RecruitPostView circleRecruitPostView = new RecruitPostView(this);
                circleRecruitPostView.setImageClickListener(imageClickListener);
                contentLayout.addView(circleRecruitPostView.createView(circleRecruitPostInfo));
                break;
            }
            case 9: {//分享视图
                PostNormal circleGeneralPostInfo = new PostNormal();
                circleGeneralPostInfo = circleGeneralPostInfo.getPostJsonObject(jsonStr);
                GeneralPostView circleGeneralPostView = new GeneralPostView(this, postInfo,isCollected);
                circleGeneralPostView.setImageClickListener(imageClickListener);
                contentLayout.addView(circleGeneralPostView.createView(circleGeneralPostInfo));
                break;
            }
            default: {//普通帖子
                PostNormal circleGeneralPostInfo = new PostNormal();
                circleGeneralPostInfo = circleGeneralPostInfo.getPostJsonObject(jsonStr);
                GeneralPostView circleGeneralPostView = new GeneralPostView(this, postInfo,isCollected);
                circleGeneralPostView.setImageClickListener(imageClickListener);
                contentLayout.addView(circleGeneralPostView.createView(circleGeneralPostInfo));
                break;
            }
        }
        // A post that is already praised shows the pressed icon and ignores taps.
        if (postInfo.isPraised()) {//已经点赞
            praiseButton.setImageResource(R.drawable.ic_circle_post_praise_press);
            praiseButton.setClickable(false);
        }
        //设置点赞网格左右边距
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) praiseGridView.getLayoutParams();
        // 56dp margins on both sides, set on the layout params and also on the grid's own margin
        // fields, before renderPraises computes the column width.
        params.leftMargin = DensityUtil.dipToPx(56.0F);
        params.rightMargin = DensityUtil.dipToPx(56.0F);
        praiseGridView.setLayoutParams(params);
        praiseGridView.setLeftMargin(56);
        praiseGridView.setRightMargin(56);
        praiseGridView.setColWidth(1);
    }

    /**
     * 更新赞用户头像列表
     *
     * @param praiseList
     */
    private void renderPraises(List<CircleDetailsPraiseInfo> praiseList) {
        // Column width is computed for 6 columns. A new adapter is created on every call, so
        // praiseAdapter always refers to the list rendered last.
        int columnWidth = praiseGridView.calcColumnWidth(praiseGridView, 6);
        praiseAdapter = new PraiseAdapter(this, columnWidth, praiseList);
        praiseGridView.setAdapter(praiseAdapter);
    }

    /**
     * 更新评论列表
     *
     * @param comment
     */
    private void renderReviews(List<CircleDetailsReviewInfo> comment) {
        // All rows are rebuilt from scratch on every call, and reviewViews is cleared with them so
        // both lists stay in step.
        if (reviewLayout.getChildCount() > 0) {
            reviewLayout.removeAllViews();
        }
        reviewViews.clear();
        for (int i = 0; i < comment.size(); i++) {
            if (comment.get(i) != null) {
                // Each row gets this activity as its callback and its index i. That index is the
                // position later passed to onPraise, onDelete and setReplyMode. Null entries get
                // no row.
                CircleReviewView circleDetailsReviewView = new CircleReviewView(this);
                circleDetailsReviewView.setRequestCallback(this);
                reviewLayout.addView(circleDetailsReviewView.inflateView(comment.get(i), i));
                reviewViews.add(circleDetailsReviewView);
            }
        }
    }

    /**
     * 点赞回调
     */
    public void onReviewPraised() {
        // Puts the user's own praise at the front of the review's praise list and records it as
        // that review's own praise. Only that row's views are then updated.
        CircleDetailsPostPraiseInfo praiseInfo = new CircleDetailsPostPraiseInfo();
        praiseInfo.setArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());//自己的archiveId
        praiseInfo.setName(LoginConfigStore.loadLoginConfig().getNickname());//自己的名字
        CircleDetailsReviewInfo circleDetailsReviewInfo = reviewList.get(selectedReviewPosition);
        circleDetailsReviewInfo.setMyPraiseInfo(praiseInfo);
        circleDetailsReviewInfo.getPraiseList().add(0, praiseInfo);
        //更新视图
        CircleReviewView circleDetailsReviewView = reviewViews.get(selectedReviewPosition);
        List<CircleDetailsPostPraiseInfo> postPraiseInfoList = circleDetailsReviewInfo.getPraiseList();
        List<CircleDetailsPostReviewInfo> postReplyReviewInfoList = circleDetailsReviewInfo.getPostReplyVos();
        // The praise-and-reply panel shows when either list is non-empty. The divider between
        // praises and replies shows only when replies exist too.
        if ((postPraiseInfoList != null && postPraiseInfoList.size() > 0) ||
                (postReplyReviewInfoList != null && postReplyReviewInfoList.size() > 0)) {
            circleDetailsReviewView.getPraiseReviewView().setVisibility(View.VISIBLE);
            if (postPraiseInfoList != null && postPraiseInfoList.size() > 0) {
                circleDetailsReviewView.getPraiseListLayout().setVisibility(View.VISIBLE);
                if (postReplyReviewInfoList.size() > 0) {
                    circleDetailsReviewView.getPraiseDivideLine().setVisibility(View.VISIBLE);
                } else {
                    circleDetailsReviewView.getPraiseDivideLine().setVisibility(View.GONE);
                }
                //自己点过赞之后就不能再点赞了
                circleDetailsReviewView.getPraiseCheckBox().setEnabled(false);
                circleDetailsReviewView.fillPraiseList(postPraiseInfoList);
            } else {
                //点赞用户头像列表为空，把自己的赞还原成没点赞
                circleDetailsReviewView.getPraiseCheckBox().setChecked(false);
                circleDetailsReviewView.getPraiseCheckBox().setEnabled(true);
                circleDetailsReviewView.getPraiseListLayout().setVisibility(View.GONE);
                circleDetailsReviewView.getPraiseDivideLine().setVisibility(View.GONE);
            }
        } else {
            circleDetailsReviewView.getPraiseReviewView().setVisibility(View.GONE);
        }
    }

    /**
     * 发表评论回调
     *
     * @param id
     * @param replyContent
     */
    public void addReview(String id, String replyContent) {
        // The input is cleared and closed first. A local review is then built from the login
        // profile, with the server id and the current time in milliseconds, so it appears at once
        // without a reload.
        reviewEditText.setText("");
        reviewInputBox.hideKeyboard();
        reviewInputBox.hidePanel();
        CircleDetailsReviewInfo postReviewInfo = new CircleDetailsReviewInfo();
        postReviewInfo.setContent(replyContent);
        postReviewInfo.setPostId(postId);
        postReviewInfo.setId(id);
        postReviewInfo.setArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());
        postReviewInfo.setHeadIcon(LoginConfigStore.loadLoginConfig().getUserLogoPath());
        postReviewInfo.setName(LoginConfigStore.loadLoginConfig().getNickname());
        postReviewInfo.setCreateDate("" + new Date().getTime());
        postReviewInfo.setAnimation(false);
        postReviewInfo.setPostReplyVos(null);
        postReviewInfo.setPraiseList(null);
        // Newest first: the review is prepended and the total raised by one, for example from 4 to
        // 5.
        reviewList.add(0, postReviewInfo);
        detailsInfo.getPost().setCommentTotal(detailsInfo.getPost().getCommentTotal() + 1);
        renderReviews(reviewList);
        // After the prepend the list is non-empty, so the latest-review section is shown.
        if (reviewList.size() > 0) {
            newReviewLayout.setVisibility(View.VISIBLE);
            reviewDivider.setVisibility(View.VISIBLE);
        } else {
            newReviewLayout.setVisibility(View.GONE);
            reviewDivider.setVisibility(View.GONE);
        }
    }

    /**
     * 发表评论回复回调
     *
     * @param postReviewReplyContent
     */
    public void addReviewReply(String id, String postReviewReplyContent) {
        // The input is cleared and closed before the row is updated.
        reviewEditText.setText("");
        reviewInputBox.hideKeyboard();
        reviewInputBox.hidePanel();
        //局部更新
        CircleReviewView circleDetailsReviewView = reviewViews.get(selectedReviewPosition);
        CircleDetailsReviewInfo circleDetailsReviewInfo = reviewList.get(selectedReviewPosition);
        CircleDetailsPostReviewInfo clickReplyInfo = circleDetailsReviewInfo.getClickReplyInfo();
        List<CircleDetailsPostPraiseInfo> postPraiseInfoList = circleDetailsReviewInfo.getPraiseList();//点赞用户头像列表
        List<CircleDetailsPostReviewInfo> postReplyReviewInfoList = circleDetailsReviewInfo.getPostReplyVos();//评论线
        CircleDetailsPostReviewInfo replyReviewInfo = new CircleDetailsPostReviewInfo();
        replyReviewInfo.setId(id);
        // If the tapped reply was written by the user, the new reply copies that reply's author
        // and recipient with parent id "0". Otherwise the user replies to the tapped reply's
        // author, with the tapped reply as parent.
        if (clickReplyInfo.getReplyArchiveId().equals(LoginConfigStore.loadLoginConfig().getArchiveId())) {//点击的是自己的回复
            replyReviewInfo.setParentReplyId("0");//父回复id为0
            replyReviewInfo.setReplyArchiveId(clickReplyInfo.getReplyArchiveId());//先填点击回复的回复人archiveId
            replyReviewInfo.setToReplyArchiveId(clickReplyInfo.getToReplyArchiveId());//先填点击回复的回复给谁的archiveId
            replyReviewInfo.setReplyName(clickReplyInfo.getReplyName());
            replyReviewInfo.setToReplyName(clickReplyInfo.getToReplyName());

        } else {
            replyReviewInfo.setParentReplyId(clickReplyInfo.getId());//先填点击回复的id
            replyReviewInfo.setReplyArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());//自己的archiveId
            replyReviewInfo.setToReplyArchiveId(clickReplyInfo.getReplyArchiveId());//先填点击回复的回复人archiveId
            replyReviewInfo.setReplyName(LoginConfigStore.loadLoginConfig().getNickname());
            replyReviewInfo.setToReplyName(clickReplyInfo.getReplyName());
        }
        replyReviewInfo.setContent(postReviewReplyContent);
        // Appended to the end of the reply thread; then only this row's reply list is refilled.
        postReplyReviewInfoList.add(replyReviewInfo);
        if ((postPraiseInfoList != null && postPraiseInfoList.size() > 0) ||
                (postReplyReviewInfoList != null && postReplyReviewInfoList.size() > 0)) {
            circleDetailsReviewView.getPraiseReviewView().setVisibility(View.VISIBLE);
            if (postReplyReviewInfoList != null && postReplyReviewInfoList.size() > 0) {
                circleDetailsReviewView.getReviewContentList().setVisibility(View.VISIBLE);
                // The divider between praises and replies shows only when this row's praise list
                // is visible.
                if (circleDetailsReviewView.getPraiseListLayout().getVisibility() == View.VISIBLE) {
                    circleDetailsReviewView.getPraiseDivideLine().setVisibility(View.VISIBLE);
                } else {
                    circleDetailsReviewView.getPraiseDivideLine().setVisibility(View.GONE);
                }
                circleDetailsReviewView.fillReplyList(postReplyReviewInfoList);
            } else {
                //新增之后不可能为空
                if (circleDetailsReviewView.getReviewContentList().getChildCount() > 0) {
                    circleDetailsReviewView.getReviewContentList().removeAllViews();
                }
                circleDetailsReviewView.getPraiseDivideLine().setVisibility(View.GONE);
                circleDetailsReviewView.getReviewContentList().setVisibility(View.GONE);
            }
        } else {
            circleDetailsReviewView.getPraiseReviewView().setVisibility(View.GONE);
        }
    }

    @Override
    public List<CircleDetailsReviewInfo> getReviewList() {
        // Exposed so each CircleReviewView can read the entry for its own row.
        return reviewList;
    }

    @Override
    public ReviewInputBoxView getInputBox() {
        // The input box and edit text are handed to the rows so a row can open the keyboard and
        // set a reply hint.
        return reviewInputBox;
    }

    @Override
    public EditText getInputEditText() {
        return reviewEditText;
    }

    @Override
    public void setReplyMode(int position, int postReviewType) {
        // Called by a row when the user starts a reply. The send click and sendReviewReply then
        // use the stored index and type.
        selectedReviewPosition = position;
        reviewType = postReviewType;
    }

    /**
     * 提示确认删除帖子
     */
    private void confirmDeletePost() {
        // The delete request is sent only from the confirm button of the dialog.
        DialogUtil.showConfirmDialog(
                mContext,
                "是否删除贴子?",
                R.string.confirm,
                R.string.cancel,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        requestDeletePost();
                    }
                });
    }

    /**
     * 界面跳转，点击用户头像和用户名称，跳转到个人资料
     *
     * @param archiveID 用户ID
     */
    private void openUserInfo(String archiveID) {
        // Null or empty ids open nothing. The user's own id opens their own profile; any other id
        // opens the contact profile with archiveId.
        if (!StringUtil.isNull(archiveID)) {
            if (LoginConfigStore.loadLoginConfig().getArchiveId().equals(archiveID)) {
                Intent in = new Intent(mContext, Me_UserInfo_V2.class);
                mContext.startActivity(in);
            } else {
                Intent in = new Intent(mContext, Contacts_UserInfo_V2.class);
                in.putExtra("archiveId", archiveID);
                mContext.startActivity(in);
            }
        }
    }

    /**
     * Opens the full-screen image viewer with the tapped URL, every URL of the post, and the
     * owner's id, name and icon.
     */
    private ImageCallbacks.ImageClickListener imageClickListener = new ImageCallbacks.ImageClickListener() {
        @Override
        public void onImageClick(final String imageUrl, final ArrayList<String> imageUrls) {

            Intent intent = new Intent(mContext, ImageShowBigActivity.class);
            intent.putExtra("type", "circle");
            intent.putExtra("ArchiveId", postInfo.getOwnerId());
            intent.putExtra("UserName", postInfo.getNickName());
            intent.putExtra("UserIcon", postInfo.getHeadIcon());
            intent.putExtra("imageUri", imageUrl);
            intent.putStringArrayListExtra("imageUrls",imageUrls);
            mContext.startActivity(intent);
        }
    };

    /**
     * 朋友圈评论点赞等动作通知列表
     *
     * @param dataType
     * @param id
     * @param replyContent
     */
    private void postCircleNote(CircleDataType dataType, String id, String replyContent) {
        // Notifies list screens twice, by broadcast and by EventBus, with type 0, this post's
        // position and this screen as the source.
        BroadcastManager.sendCircleDetailsBroadcast(mContext, position, postId, "");
        EventBus.getDefault().post(new CircleNoteMsgEvent(postId, "" + position, new Date(), 0, position, id, replyContent, CircleNoteSource.CircleDetails, dataType));
    }

    private void postDeletedNote(String postId) {
        //发送Post删除，更新首页列表
        EventBus.getDefault().post(new CircleNoteMsgEvent(postId, "", new Date(), 3, null, CircleNoteSource.CircleDetails));
    }

    /**
     * 朋友圈评论操作通知列表(发布、删除)
     *
     * @param dataType
     * @param reviewInfo
     */
    private void postReviewNote(CircleDataType dataType, CircleDetailsReviewInfo reviewInfo) {
        // Carries the whole review object so receivers can match it against their own lists.
        EventBus.getDefault().post(new CircleNoteMsgEvent(postId, "" + position, new Date(), 0, position, reviewInfo, CircleNoteSource.CircleDetails, dataType));
    }

    /**
     * 主线程 收到类型为999的消息时显示菜单按钮
     *
     * @param msgEvent
     */
    public void onEventMainThread(DefaultMsgEvent msgEvent) {
        // Shows the menu once a login event arrives, since initData hid it for a logged-out user.
        if (msgEvent.type == MsgEvent.TYPE_LOGIN) {
            bar_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 主线程 CircleReviewDetails页面发过来的消息
     *
     * @param event
     */
    public void onEventMainThread(CircleNoteMsgEvent event) {
        // Only events from the review-details screen with type 0, a dataType and the same post id
        // are applied. Events this screen posts itself carry the CircleDetails source and are
        // skipped.
        if (!event.source.toString().equals(CircleNoteSource.CircleReviewDetails.toString())) {
            return;
        }
        if (event.type != 0) {
            return;
        }
        if (event.dataType == null) {
            return;
        }
        String mPostId = event.mid;
        String id = event.id;
        String replyContent = event.replyContent;
        int position = event.postion;
        if (!postId.equals(mPostId)) {
            return;
        }
        if (event.dataType.toString().equals(CircleDataType.Observation.toString())) {
            // Observation: a review written on the other screen is rebuilt here from the login
            // profile and prepended, as addReview does.
            CircleDetailsReviewInfo postReviewInfo = new CircleDetailsReviewInfo();
            postReviewInfo.setContent(replyContent);
            postReviewInfo.setPostId(mPostId);
            postReviewInfo.setId(id);
            postReviewInfo.setArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());
            postReviewInfo.setHeadIcon(LoginConfigStore.loadLoginConfig().getUserLogoPath());
            postReviewInfo.setName(LoginConfigStore.loadLoginConfig().getNickname());
            postReviewInfo.setCreateDate("" + new Date().getTime());
            postReviewInfo.setAnimation(false);
            postReviewInfo.setPostReplyVos(null);
            postReviewInfo.setPraiseList(null);
            reviewList.add(0, postReviewInfo);
            detailsInfo.getPost().setCommentTotal(detailsInfo.getPost().getCommentTotal() + 1);
            renderReviews(reviewList);
        }
        if (event.dataType.toString().equals(CircleDataType.Delete.toString())) {
            // The sender's position indexes its own list, which is ordered differently, so the
            // review is found by id. One that is not in this preview is only counted.
            detailsInfo.getPost().setCommentTotal(detailsInfo.getPost().getCommentTotal() - 1);
            // The lookup relies on the review class's equals, matching the object sent by the
            // other screen.
            int index = reviewList.indexOf(event.reviewInfo);
            if (index >= 0) {
                reviewList.remove(index);
                renderReviews(reviewList);
            }
            // After the removal the section and divider follow whether any review rows are left.
            if (reviewList.size() > 0) {
                newReviewLayout.setVisibility(View.VISIBLE);
                reviewDivider.setVisibility(View.VISIBLE);
            } else {
                newReviewLayout.setVisibility(View.GONE);
                reviewDivider.setVisibility(View.GONE);
            }
            // Uses the lowered total, so a drop below 5 hides the "more reviews" link.
            if (detailsInfo.getPost().getCommentTotal() < REVIEW_PREVIEW_COUNT) {
                if (moreReviewText.getVisibility() == View.VISIBLE) {
                    moreReviewText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 主线程 CircleReviewDetails页面发过来的消息
     *
     * @param event
     */
    public void onEventMainThread(CircleReviewDetailsMsgEvent event) {
        // Same filter as the handler above. The review must also already be in this preview list,
        // or the event is ignored.
        if (!event.source.toString().equals(CircleNoteSource.CircleReviewDetails.toString())) {
            return;
        }
        if (event.type != 0) {
            return;
        }
        if (event.dataType == null) {
            return;
        }
        String mPostId = event.mid;
        String id = event.id;
        String replyContent = event.replyContent;
        CircleDetailsReviewInfo reviewInfo = event.reviewInfo;
        CircleDetailsPostReviewInfo clickReplyInfo = event.clickReplyInfo;
        if (!postId.equals(mPostId)) {
            return;
        }
        int index = reviewList.indexOf(reviewInfo);
        if (index < 0) {
            return;
        }
        // Praise puts the user's praise at the front of that review's praise list. Reply follows
        // addReviewReply's rule for who replies to whom. Both kinds render every row again.
        if (event.dataType.toString().equals(CircleReviewDetailsMsgEvent.CircleDataType.Praise.toString())) {
            CircleDetailsPostPraiseInfo praiseInfo = new CircleDetailsPostPraiseInfo();
            praiseInfo.setArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());//自己的archiveId
            praiseInfo.setName(LoginConfigStore.loadLoginConfig().getNickname());//自己的名字
            reviewList.get(index).setMyPraiseInfo(praiseInfo);
            reviewList.get(index).getPraiseList().add(0, praiseInfo);
            renderReviews(reviewList);
        }
        if (event.dataType.toString().equals(CircleReviewDetailsMsgEvent.CircleDataType.Reply.toString())) {
            CircleDetailsPostReviewInfo replyReviewInfo = new CircleDetailsPostReviewInfo();
            replyReviewInfo.setId(id);
            if (clickReplyInfo.getReplyArchiveId().equals(LoginConfigStore.loadLoginConfig().getArchiveId())) {//点击的是自己的回复
                replyReviewInfo.setParentReplyId("0");//父回复id为0
                replyReviewInfo.setReplyArchiveId(clickReplyInfo.getReplyArchiveId());//先填点击回复的回复人archiveId
                replyReviewInfo.setToReplyArchiveId(clickReplyInfo.getToReplyArchiveId());//先填点击回复的回复给谁的archiveId
                replyReviewInfo.setReplyName(clickReplyInfo.getReplyName());
                replyReviewInfo.setToReplyName(clickReplyInfo.getToReplyName());
            } else {
                replyReviewInfo.setParentReplyId(clickReplyInfo.getId());//先填点击回复的id
                replyReviewInfo.setReplyArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());//自己的archiveId
                replyReviewInfo.setToReplyArchiveId(clickReplyInfo.getReplyArchiveId());//先填点击回复的回复人archiveId
                replyReviewInfo.setReplyName(LoginConfigStore.loadLoginConfig().getNickname());
                replyReviewInfo.setToReplyName(clickReplyInfo.getReplyName());
            }
            replyReviewInfo.setContent(replyContent);
            reviewList.get(index).getPostReplyVos().add(replyReviewInfo);
            renderReviews(reviewList);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the gesture detector first, then through normal dispatch, whose
        // result is returned.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            // Back closes things in stages: a visible keyboard, then the input box's panel, then
            // the screen. Returning true consumes the back key; other keys get the default
            // handling.
            case KeyEvent.KEYCODE_BACK: {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                if (params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                    reviewInputBox.hideKeyboard();
                } else if (reviewInputBox.isPanelShown()) {
                    reviewInputBox.hidePanel();
                } else {
                    finish();
                }
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return result;
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the activity leaves the foreground.
        CommonUtils.hideKeyboardFor(mContext, reviewEditText);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so events no longer reach this screen once it is
        // gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
