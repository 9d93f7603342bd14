/*
 * Loads an article's comments page by page and sends comments, replies, praises and deletes,
 * updating the adapter from each reply. networkCallBack tells the replies apart by request code: 1
 * list, 2 praise, 3 delete, 4 comment, 5 reply. Paging keys on lastCommentId, which is set to the
 * last loaded comment's id when the list is scrolled to its end. Paging stops once a page comes
 * back empty. The adapter reports taps through the ReviewCallback methods, which store the tapped
 * position and review for the response or send that follows.
 */
package com.dorravex.OAConnect.UI.article;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravex.OAConnect.Adapter.circle.CircleReviewAdapter;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostReviewInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsReviewInfo;
import com.dorravex.OAConnect.Model.circle.details.CirclePostReviewDetailsInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.ReviewInputBoxView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of an article ("id") from a system notice, with comment, reply, praise and delete, as
 * CircleReviewDetailsActivity does for a post. Requests: 050001 list, 050002 comment, 050003 reply,
 * 050004 praise, 050005 delete.
 */
public class ArticleReviewDetailsActivity extends BaseNetWorkActivity implements CircleReviewAdapter.ReviewCallback {
    private String articleId;
    /**
     * Empty for the first page. Later it holds the id of the last loaded comment, so the server
     * returns the comments after it.
     */
    private String lastCommentId = "";
    /**
     * loading blocks a second page request while one is open; noMore stops paging after an empty
     * page.
     */
    private boolean loading, noMore;
    private final List<CircleDetailsReviewInfo> reviewList = new ArrayList<CircleDetailsReviewInfo>();
    private CircleReviewAdapter adapter;
    private CommonEmptyView emptyView;
    private EditText replyEdit;
    private Button replyButton;
    /**
     * "1" sends a comment on the article. Any other value, set through onReply, sends a reply to
     * selectedReview.
     */
    private String replyType = "1";
    /**
     * List position of the comment that the last praise, delete or reply refers to. The response
     * handlers use it once the reply arrives.
     */
    private int selectedPosition;
    private CircleDetailsReviewInfo selectedReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_review_details);
        initTitleBar(getString(R.string.s2_article_review_title), null);
        articleId = getIntent().getStringExtra("id");
        ListView listView = (ListView) findViewById(R.id.lv_circle_review_listview);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        ReviewInputBoxView inputBox = new ReviewInputBoxView(this);
        ((LinearLayout) findViewById(R.id.ll_bottom_input_box)).addView(inputBox.getRootView());
        inputBox.getInputLayout().setVisibility(View.VISIBLE);
        replyEdit = inputBox.getEditText();
        replyButton = inputBox.getSendButton();
        adapter = new CircleReviewAdapter(this, articleId, inputBox, reviewList);
        adapter.setCallback(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        emptyView.setOnClickListener(new CommonEmptyView.EmptyViewClickListener() {
            @Override
            public void onClickCallback() {
                requestList();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires once the last row is visible; for example, first 5 plus visible 6 reaches
                // total 11. It needs at least one loaded comment to take the id from.
                if (!loading && !noMore && !reviewList.isEmpty() && first + visible >= total) {
                    lastCommentId = reviewList.get(reviewList.size() - 1).getId();
                    requestList();
                }
            }
        });
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(replyEdit.getText().toString());
            }
        });
        requestList();
    }

    private void requestList() {
        loading = true;
        emptyView.showLoading();
        JsonObject attrs = new JsonObject();
        attrs.addProperty("id", articleId);
        attrs.addProperty("lastCommentId", lastCommentId);
        httpPost(1, "", ResponseParser.buildRequest("050001", 1, attrs, null));
    }

    private void send(String content) {
        // Text made only of whitespace is refused, but the untrimmed text is what gets sent.
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtil.showLongToast(getString(R.string.article_review_content_empty_warning));
            return;
        }
        JsonObject attrs = new JsonObject();
        attrs.addProperty("content", content);
        if ("1".equals(replyType)) {
            attrs.addProperty("id", articleId);
            httpPost(4, "", ResponseParser.buildRequest("050002", 1, attrs, null));
        } else if (selectedReview == null) {
            ToastUtil.showLongToast(getString(R.string.s2_choose_review));
            return;
        } else {
            CircleDetailsPostReviewInfo replyInfo = selectedReview.getClickReplyInfo();
            attrs.addProperty("commentId", selectedReview.getId());
            // Ties the reply to the comment and to the reply info that comment returns from
            // getClickReplyInfo.
            attrs.addProperty("parentReplyId", replyInfo.getId());
            attrs.addProperty("toReplyArchiveId", replyInfo.getReplyArchiveId());
            httpPost(5, "", ResponseParser.buildRequest("050003", 1, attrs, null));
        }
        // Disabled until the response to request 4 or 5 enables it again, so one text is not sent
        // twice meanwhile.
        replyButton.setEnabled(false);
    }

    @Override
    public EditText getInputView() {
        return replyEdit;
    }

    @Override
    public void onPraise(int position, CircleDetailsReviewInfo reviewInfo) {
        selectedPosition = position;
        JsonObject attrs = new JsonObject();
        attrs.addProperty("targetId", reviewInfo.getId());
        httpPost(2, "", ResponseParser.buildRequest("050004", 1, attrs, null));
    }

    @Override
    public void onReply(int position, String type, CircleDetailsReviewInfo reviewInfo) {
        selectedPosition = position;
        replyType = type;
        selectedReview = reviewInfo;
    }

    @Override
    public void onDelete(int position, CircleDetailsReviewInfo reviewInfo) {
        selectedPosition = position;
        JsonObject attrs = new JsonObject();
        attrs.addProperty("commentId", reviewInfo.getId());
        httpPost(3, getString(R.string.progress_shanchu), ResponseParser.buildRequest("050005", 1, attrs, null));
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        boolean ok = message.response.code == 0;
        // List errors show in the empty view instead of a toast.
        if (!ok && message.requestCode != 1) {
            ToastUtil.showToast(message.response.message);
        }
        switch (message.requestCode) {
            case 1:
                loading = false;
                if (!ok) {
                    emptyView.showError(message.response.message);
                    break;
                }
                emptyView.setEmptyText(getString(R.string.circle_review_details_no_review));
                CirclePostReviewDetailsInfo info = JsonUtil.fromJson(message.response.domains.toString(), CirclePostReviewDetailsInfo.class);
                if (info != null && info.getCommentList() != null && info.getCommentList().size() > 0) {
                    // Pages are appended to the list; the first page starts from an empty list.
                    reviewList.addAll(info.getCommentList());
                    adapter.setDataList(reviewList);
                } else {
                    // An empty page ends paging, so onScroll sends no further requests.
                    noMore = true;
                    emptyView.showEmpty();
                }
                break;
            case 2:
                if (ok) {
                    adapter.addPraise(selectedPosition);
                }
                break;
            case 3:
                if (ok) {
                    adapter.removeReview(selectedPosition);
                }
                break;
            case 4:
            case 5:
                if (ok) {
                    // The new id comes from the response attrs. The text added to the adapter is
                    // still in replyEdit, which is cleared only afterwards.
                    String id = message.response.attrs.get("id").getAsString();
                    if (message.requestCode == 4) {
                        adapter.addReview(id, replyEdit.getText().toString());
                    } else {
                        adapter.addReplyReview(id, selectedPosition, replyEdit.getText().toString());
                        // After a reply, the input goes back to commenting on the article.
                        replyType = "1";
                    }
                    replyEdit.setText("");
                }
                // Enabled again on success and on failure alike.
                replyButton.setEnabled(true);
                break;
            default:
                break;
        }
    }
}
