/*
 * Shows the comments on one circle post, taken from the "postId" intent extra, and lets the user
 * comment on the post, reply to a comment, praise a comment or delete one. Every server action
 * goes through httpPost with its own request code (1 list, 2 praise, 3 delete, 4 comment, 5
 * reply), and the single networkCallBack switches on that code to update the adapter and post
 * EventBus events for other screens. The adapter reports taps through the ReviewCallback methods,
 * which store selectedPosition, selectedReview and replyType. The send button then chooses between
 * submitReview and replyToReview using replyType. The responses read those same fields back, so a
 * new selection made before a response arrives changes which row that response updates. Paging
 * sends lastCommentId, which is taken from the last loaded comment when the list is scrolled to
 * its bottom.
 */
package com.dorravex.OAConnect.UI.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.circle.CircleReviewAdapter;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostReviewInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsReviewInfo;
import com.dorravex.OAConnect.Model.circle.details.CirclePostReviewDetailsInfo;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleReviewDetailsMsgEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.dorravex.OAConnect.view.ReviewInputBoxView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooter;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CircleReviewDetailsActivity extends BaseNetWorkActivity implements View.OnClickListener, CircleReviewAdapter.ReviewCallback {
    /**
     * Set to true once a page request returns no comments; after that, reaching the bottom of the
     * list only shows the "complete" footer text and sends no further request.
     */
    public boolean noMoreReviews = false;
    private KeyboardListenLayout keyboardListenLayout;
    private ListView reviewListView;
    private CommonEmptyView emptyView;
    private LoadMoreFooter loadMoreFooter;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    private LinearLayout bottomInputBox;
    private ReviewInputBoxView reviewInputBox;
    private LinearLayout inputLayout;
    private EditText replyEditText;
    private View inputBackgroundView;
    private Button replyButton;

    private String postId;
    private List<CircleDetailsReviewInfo> reviewList;
    private CircleReviewAdapter reviewAdapter;

    /**
     * True from beginLoading until the list response (request code 1) is handled, whether it
     * succeeded or not; the scroll listener starts no new page while it is set.
     */
    private boolean loading;
    /**
     * Empty for the first page; before each later page request it is set to the id of the last
     * comment already in reviewList.
     */
    private String lastCommentId = "";
    /**
     * "1" means the next send is a new comment on the post; any other value, set through onReply,
     * sends a reply to selectedReview instead. It is reset to "1" after a successful reply and on
     * any scroll gesture.
     */
    private String replyType = "1";
    /**
     * The text of the last comment or reply that was sent, used when its response arrives.
     */
    private String sentContent = "";

    /**
     * Adapter position of the comment last praised, deleted or replied to; the praise, delete and
     * reply responses use it to find the row to update.
     */
    private int selectedPosition;
    private CircleDetailsReviewInfo selectedReview;
    /* 手势 */
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listeners need the views and the adapter built by initViews, and loadIntentData runs
        // last so the first request starts only after everything is wired.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_review_details);

        initTitleBar(getString(R.string.circle_review_details_title), null);
        initViews();
        initListeners();
        loadIntentData();
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard before the activity leaves the foreground.
        CommonUtils.hideKeyboardFor(mContext, replyEditText);
        super.onPause();
    }

    private void initViews() {
        keyboardListenLayout = (KeyboardListenLayout) findViewById(R.id.root);
        reviewListView = (ListView) findViewById(R.id.lv_circle_review_listview);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);

        // The footer is added as non-selectable and before setAdapter, which older Android
        // versions require, and it stays hidden until the scroll listener reaches the end of the
        // list.
        View footer = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null, false);
        loadMoreFooter = new LoadMoreFooter(footer.findViewById(R.id.result_footer));
        loadMoreProgress = (ProgressBar) footer.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footer.findViewById(R.id.tv_load_more);
        reviewListView.addFooterView(footer, null, false);
        loadMoreFooter.hide();

        bottomInputBox = (LinearLayout) findViewById(R.id.ll_bottom_input_box);
        reviewInputBox = new ReviewInputBoxView(this);
        bottomInputBox.addView(reviewInputBox.getRootView());
        inputLayout = reviewInputBox.getInputLayout();
        replyEditText = reviewInputBox.getEditText();
        inputBackgroundView = reviewInputBox.getLineView();
        replyButton = reviewInputBox.getSendButton();

        // reviewList is the same list handed to the adapter; showReviewList appends each new page
        // to it and hands it back through setDataList.
        reviewList = new ArrayList<>();
        reviewAdapter = new CircleReviewAdapter(this, postId, reviewInputBox, reviewList);
        reviewListView.setAdapter(reviewAdapter);
        reviewListView.setEmptyView(emptyView);
    }

    private void initListeners() {
        reviewAdapter.setCallback(this);

        replyButton.setOnClickListener(this);
        emptyView.setOnClickListener(new CommonEmptyView.EmptyViewClickListener() {
            @Override
            public void onClickCallback() {
                requestReviewList();
            }
        });
        reviewListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at 4 and grows to the largest visible count seen, so a short list that fits
            // on screen never triggers paging. Example: 3 comments plus the footer give
            // totalItemCount 4, and 4 is not greater than 4, so nothing is sent. With 10 comments
            // plus the footer (11 items), 6 visible and first visible 5, 5 + 6 == 11 and 11 > 6,
            // so a page is requested.
            int maxVisibleCount = 4;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > maxVisibleCount) {
                    maxVisibleCount = visibleItemCount;
                }
                if (!loading && visibleItemCount > 0 && totalItemCount > maxVisibleCount && totalItemCount == firstVisibleItem + visibleItemCount) {
                    if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                        // totalItemCount > maxVisibleCount means more than 4 items including the
                        // footer, so reviewList holds at least one comment here and get(size - 1)
                        // has an element.
                        lastCommentId = reviewList.get(reviewList.size() - 1).getId();
                        loadMoreFooter.show();
                        if (!noMoreReviews) {
                            loadMoreProgress.setVisibility(View.VISIBLE);
                            loadMoreText.setText(getString(R.string.pull_to_loading_more));
                            requestReviewList();
                        } else {
                            loadMoreProgress.setVisibility(View.GONE);
                            loadMoreText.setText(getString(R.string.pull_to_load_more_complete));
                        }
                    } else {
                        ToastUtil.showLongToast(getString(R.string.error_network));
                    }
                }
            }
        });

        keyboardListenLayout.setOnKeyboardStateChangedListener(new KeyboardListenLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) { //键盘状态的改变
                // State values other than -2 and -3 leave the color of the input line unchanged.
                if (state == -2) {
                    inputBackgroundView.setBackgroundColor(getResources().getColor(R.color.edittext_normal));
                } else if (state == -3) {
                    inputBackgroundView.setBackgroundColor(getResources().getColor(R.color.edittext_focus));
                }
            }
        });

        // Any scroll gesture anywhere on the screen, fed in by dispatchTouchEvent, drops the reply
        // target and returns the input box to commenting on the post, with the default hint and
        // empty text.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
                selectedReview = null;
                CommonUtils.hideKeyboardFor(mContext, replyEditText);
                replyEditText.setHint(getResources().getString(R.string.chat_chat_hint));
                replyEditText.setText("");
                replyType = "1";
                return super.onScroll(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
            }
        });
    }

    private void loadIntentData() {
        // Without a non-empty postId nothing is requested and the list stays empty.
        inputLayout.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        if (intent != null) {
            postId = intent.getStringExtra("postId");
            if (!TextUtils.isEmpty(postId)) {
                requestReviewList();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_reply_review:
                if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                    if (!TextUtils.isEmpty(replyEditText.getText().toString())) {
                        // The button stays disabled while the send is in flight; the comment and
                        // reply branches of networkCallBack enable it again on both success and
                        // failure.
                        replyButton.setEnabled(false);
                        if ("1".equals(replyType)) {
                            submitReview(replyEditText.getText().toString());
                        } else {
                            replyToReview(replyEditText.getText().toString());
                        }
                    } else {
                        ToastUtil.showLongToast(mContext.getString(R.string.article_review_content_empty_warning));
                    }
                } else {
                    ToastUtil.showLongToast(mContext.getString(R.string.error_network));
                }
                break;
        }
    }

    /**
     * 获取评论列表
     */
    private void requestReviewList() {
        // Request code 1 routes the response to the list branch of networkCallBack. An empty
        // lastCommentId asks for the first page, and the empty view is retried through this same
        // method.
        beginLoading();
        JsonObject dObject = new JsonObject();
        dObject.addProperty("postId", postId);
        dObject.addProperty("lastCommentId", lastCommentId);
        httpPost(1, "", ResponseParser.buildRequest("020006", 1, dObject, null));
    }

    /**
     * 点赞
     */
    @Override
    public void onPraise(int position, CircleDetailsReviewInfo reviewInfo) {
        if (reviewInfo != null) {
            // The position and comment are kept so that the response (request code 2) can update
            // the praise count at that row and include the comment in the event.
            selectedPosition = position;
            selectedReview = reviewInfo;
            JsonObject dObject = new JsonObject();
            dObject.addProperty("postPraiseType", "2");
            dObject.addProperty("targetId", reviewInfo.getId());
            httpPost(2, "", ResponseParser.buildRequest("023001", 1, dObject, null));
        }
    }

    /**
     * 删除评论回复
     */
    @Override
    public void onDelete(int position, CircleDetailsReviewInfo reviewInfo) {
        // The position is stored even when reviewInfo is null, but a request is sent only for a
        // non-null comment; the response (code 3) removes the row at this position.
        selectedPosition = position;
        if (reviewInfo != null) {
            JsonObject dObject = new JsonObject();
            dObject.addProperty("commentId", reviewInfo.getId());
            httpPost(3, "正在删除...uncancel", ResponseParser.buildRequest("021002", 1, dObject, null));
        }
    }

    /**
     * 提交评论
     */
    private void submitReview(String postReviewContent) {
        JsonObject dObject = new JsonObject();
        dObject.addProperty("postId", postId);
        dObject.addProperty("content", postReviewContent);
        // The text is kept because the response carries only the new id; networkCallBack adds the
        // comment to the list using this text.
        sentContent = postReviewContent;
        httpPost(4, "", ResponseParser.buildRequest("021001", 1, dObject, null));
    }

    /**
     * 评论回复
     */
    public void replyToReview(String replyContent) {
        if (selectedReview == null) {
            ToastUtil.showLongToast("请选择要回复的评论");
        } else {
            // The comment id, the tapped reply's id and its archive id together identify where the
            // new reply belongs; the response (code 5) adds it at selectedPosition.
            CircleDetailsPostReviewInfo replyInfo = selectedReview.getClickReplyInfo();
            JsonObject dObject = new JsonObject();
            dObject.addProperty("commentId", selectedReview.getId());
            dObject.addProperty("parentReplyId", replyInfo.getId());
            dObject.addProperty("toReplyArchiveId", replyInfo.getReplyArchiveId());
            dObject.addProperty("content", replyContent);
            sentContent = replyContent;
            httpPost(5, "", ResponseParser.buildRequest("022001", 1, dObject, null));
        }
    }

    /**
     * 回复评论回调
     */
    @Override
    public void onReply(int position, String postReviewType, CircleDetailsReviewInfo reviewInfo) {
        // Called by the adapter when a comment or reply is tapped; the stored type decides which
        // request the send button makes next.
        selectedPosition = position;
        replyType = postReviewType;
        selectedReview = reviewInfo;
    }

    /**
     * 输入框回调
     */
    @Override
    public EditText getInputView() {
        // Gives the adapter the shared reply field that belongs to the bottom input box.
        return replyEditText;
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    showReviewList(message.response.domains.toString());
                } else {
                    showError(message.response.message);
                }
                // Cleared for both success and error responses, so the scroll listener can request
                // again, for example after a failed page.
                if (loading) { // 检查是否刷新
                    loading = false;
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    // 跟新点赞数
                    reviewAdapter.addPraise(selectedPosition);
                    postReviewEvent(CircleReviewDetailsMsgEvent.CircleDataType.Praise, "", "", selectedReview, null);
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
            case 3:
                CircleDetailsReviewInfo reviewInfo;
                if (message.response.code == 0) {
                    if (message.response.domains.has("commentId")) {
                        message.response.domains.get("commentId").toString().trim();
                    }
                    // The entry is read before removeReview, so the delete event carries the
                    // comment that was removed. A failed delete shows nothing and changes nothing.
                    reviewInfo = reviewList.get(selectedPosition);
                    reviewAdapter.removeReview(selectedPosition);
                    postDeleteEvent(CircleNoteMsgEvent.CircleDataType.Delete, selectedPosition, reviewInfo);
                }
                break;
            case 4:
                if (message.response.code == 0) {
                    // The server returns only the new id in attrs; the text comes from
                    // sentContent, which submitReview set.
                    String id = message.response.attrs.get("id").getAsString();
                    // The shown text is the text that was sent with the request.
                    String replyContent = sentContent;
                    reviewAdapter.addReview(id, replyContent);
                    {
                        // A non-empty server message on success is shown as a share toast; the
                        // observation event is posted in either case.
                        if (!message.response.message.equals(""))
                            ToastUtil.showShareToast(mContext, message.response.message);
                        postObservationEvent(CircleNoteMsgEvent.CircleDataType.Observation, id, replyContent);
                    }
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                replyButton.setEnabled(true);
                break;
            case 5:
                if (message.response.code == 0) {
                    // Only a successful reply switches back to commenting on the post; after a
                    // failure replyType is kept, so the next send retries the reply.
                    replyType = "1";
                    String id = message.response.attrs.get("id").getAsString();
                    String replyContent = sentContent;
                    CircleDetailsPostReviewInfo clickReplyInfo = reviewAdapter.addReplyReview(id, selectedPosition, replyContent);
                    postReviewEvent(CircleReviewDetailsMsgEvent.CircleDataType.Reply, id, replyContent, selectedReview, clickReplyInfo);
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                replyButton.setEnabled(true);
                break;
        }
    }

    private void showReviewList(String jsonStr) {
        loadMoreFooter.hide();
        // The text belongs to the list's empty view, so it is what the user sees when the post has
        // no comments.
        emptyView.setEmptyText(getString(R.string.circle_review_details_no_review));

        CirclePostReviewDetailsInfo reviewDetailsInfo = JsonUtil.fromJson(jsonStr, CirclePostReviewDetailsInfo.class);
        if (reviewDetailsInfo != null) {
            // A page with comments is appended; an empty or missing comment list marks the end. If
            // the JSON does not parse, both the list and noMoreReviews are left as they were.
            if (reviewDetailsInfo.getCommentList() != null && reviewDetailsInfo.getCommentList().size() > 0) {
                reviewList.addAll(reviewDetailsInfo.getCommentList());
                reviewAdapter.setDataList(reviewList);
            } else {
                noMoreReviews = true;
            }
        }
    }

    private void showError(String message) {
        ToastUtil.showLongToast(message);
        // The empty view is the list's empty view, so its error state is visible only while no
        // comments are loaded; the footer is hidden as well.
        emptyView.showError();
        loadMoreFooter.hide();
    }

    /**
     * 开始加载
     */
    private void beginLoading() {
        // The loading state of the empty view is seen only while the list is still empty.
        emptyView.showLoading();
        loading = true;
    }

    private void postObservationEvent(CircleNoteMsgEvent.CircleDataType dataType, String id, String replyContent) {
        // Uses the current selectedPosition both as a string and as an int, so for a new comment
        // it carries whatever position was last stored.
        EventBus.getDefault().post(new CircleNoteMsgEvent(postId, "" + selectedPosition,
                new Date(), 0, selectedPosition, id, replyContent, CircleNoteMsgEvent.CircleNoteSource.CircleReviewDetails, dataType));
    }

    private void postReviewEvent(CircleReviewDetailsMsgEvent.CircleDataType dataType, String id, String replyContent,
                                 CircleDetailsReviewInfo reviewInfo, CircleDetailsPostReviewInfo clickReplyInfo) {
        // Carries the updated comment and, for replies, the reply info returned by addReplyReview,
        // so listeners can update their own copy.
        EventBus.getDefault().post(new CircleReviewDetailsMsgEvent(postId, "",
                new Date(), 0, id, replyContent, reviewInfo, clickReplyInfo,CircleReviewDetailsMsgEvent.CircleNoteSource.CircleReviewDetails, dataType));
    }

    private void postDeleteEvent(CircleNoteMsgEvent.CircleDataType dataType, int mPosition, CircleDetailsReviewInfo reviewInfo) {
        // The position is sent both as a string and as an int, together with the removed comment.
        EventBus.getDefault().post(new CircleNoteMsgEvent(postId, "" + mPosition,
                new Date(), 0, mPosition, reviewInfo, CircleNoteMsgEvent.CircleNoteSource.CircleReviewDetails, dataType));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
        // Each touch is shown to the gesture detector first and is never consumed by it, so normal
        // dispatch still takes place.
        gestureDetector.onTouchEvent(paramMotionEvent);
        return super.dispatchTouchEvent(paramMotionEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean result;
        // Back first hides a visible keyboard, then a shown panel, and only then finishes; the key
        // is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            if (localLayoutParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                reviewInputBox.hideKeyboard();
            } else if (reviewInputBox.isPanelShown()) {
                reviewInputBox.hidePanel();
            } else {
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, keyEvent);
        }
        return result;
    }
}
