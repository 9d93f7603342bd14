/*
 * Builds one review row for a circle post's detail list and binds it. The row holds a header with
 * avatar, name, authentication, content and date, plus a delete button shown only on the user's
 * own review, a praise name line and one line per reply. inflateView stores the review, its
 * archive id and its list position, and the praise and delete code reads these later, so it must
 * run before bindReview, fillPraiseList or any tap. Every tap handler past the login check goes
 * through ReviewCallback. The handlers re-read the host's review list by position, store the reply
 * target on that review and drive the host's input box. Name taps open either the user's own
 * profile screen or another user's profile screen.
 */
package com.dorravex.OAConnect.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostPraiseInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostReviewInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsReviewInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.Util.ContentFormatter;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.LoginPrompt;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.DateUtil;
import com.dorravex.OAConnect.thirdparty.DialogUtil;

import java.util.List;

/**
 * 类描述：圈子评论详情
 */
public class CircleReviewView {

    /**
     * Comes from the context cast in the constructor and is used for resources, dialogs,
     * animations and starting profile screens.
     */
    private Activity activity;
    private LayoutInflater inflater;
    protected View reviewView;

    private ImageView reviewerImage;
    private TextView reviewerName;
    private TextView reviewerAuthentication;
    private TextView reviewContent;
    private DrawableVerticalCenterTextView reviewDate;
    private TextView deleteReviewView;

    private CheckBox praiseCheckBox;
    private ImageView addReviewView;
    private FrameLayout praiseListLayout;
    private ClickableSpanTextView praiseListText;
    private View praiseDivideLine;
    private LinearLayout reviewContentList;
    private LinearLayout praiseReviewView;

    // 评论主题
    private String postId;
    /**
     * The reviewer's archive id, set only in inflateView; it decides whether the delete button
     * shows and which profile screen avatar or name taps open.
     */
    private String archiveId;
    // 评论在列表中的位置
    private int position;

    /**
     * These fields are shared across listeners, and each tap overwrites them with the host's
     * current data at the tapped index, so they hold the state of the last handled tap.
     */
    private List<CircleDetailsReviewInfo> reviewInfoList;
    private CircleDetailsReviewInfo reviewInfo;
    private List<CircleDetailsPostPraiseInfo> praiseInfoList;
    private List<CircleDetailsPostReviewInfo> postReviewList;
    /**
     * Taken from the review in the praise listener and looked up in its praise list to tell
     * whether the user already praised.
     */
    private CircleDetailsPostPraiseInfo myPraiseInfo;
    /**
     * Reply target handed to the review with setClickReplyInfo: created once on the first
     * add-review tap and then reused, or replaced by the tapped reply in ReplyClickListener.
     */
    private CircleDetailsPostReviewInfo clickReplyInfo;

    /**
     * Must be set before the user taps, because every listener path past the login check calls it.
     */
    private ReviewCallback callback;

    public void setRequestCallback(ReviewCallback mRequestCallback) {
        this.callback = mRequestCallback;
    }

    public CircleReviewView(Context context) {
        // Throws ClassCastException when the context passed in is not an Activity.
        this.activity = (Activity) context;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * 初始化页面
     *
     * @return
     */
    public View inflateView(CircleDetailsReviewInfo circleDetailsReviewInfo, int position) {
        // reviewInfo, position and archiveId are read later by fillReviewHeader, fillPraiseList
        // and the listeners, so they are stored before anything is bound.
        reviewInfo = circleDetailsReviewInfo;
        this.position = position;
        postId = circleDetailsReviewInfo.getPostId();
        archiveId = circleDetailsReviewInfo.getArchiveId();
        // Inflated with no parent, so the root gets no layout params here; the caller that
        // attaches the returned view supplies them.
        reviewView = inflater.inflate(R.layout.circle_details_review_view, null);
        bindViews(reviewView);
        // Listeners are attached after bindReview runs, so the setChecked(true) in fillPraiseList
        // for the user's own praise doesn't reach PraiseCheckedListener.
        bindReview(circleDetailsReviewInfo);
        bindListeners(position);
        return reviewView;
    }

    /**
     * 绑定页面view
     *
     * @param rootView
     */
    private void bindViews(View rootView) {
        reviewerImage = (ImageView) rootView.findViewById(R.id.iv_circle_details_reviewer_image);
        reviewerName = (TextView) rootView.findViewById(R.id.tv_circle_details_reviewer);
        reviewerAuthentication = (TextView) rootView.findViewById(R.id.tv_circle_details_reviewer_authentication);
        reviewContent = (TextView) rootView.findViewById(R.id.tv_circle_details_review_content);
        reviewDate = (DrawableVerticalCenterTextView) rootView.findViewById(R.id.tv_circle_details_review_date);
        deleteReviewView = (TextView) rootView.findViewById(R.id.tv_circle_details_delete_review);

        praiseCheckBox = (CheckBox) rootView.findViewById(R.id.cb_circle_details_praise);
        addReviewView = (ImageView) rootView.findViewById(R.id.iv_circle_details_add_review);
        praiseListLayout = (FrameLayout) rootView.findViewById(R.id.fl_circle_details_praise_list);
        praiseListText = (ClickableSpanTextView) rootView.findViewById(R.id.tv_circle_details_praise_list);
        praiseDivideLine = rootView.findViewById(R.id.view_circle_details_praise_reply_divide_line);
        reviewContentList = (LinearLayout) rootView.findViewById(R.id.ll_circle_details_review_content_list);
        praiseReviewView = (LinearLayout) rootView.findViewById(R.id.ll_circle_details_praise_review_view);
    }

    /**
     * 设置点击事件
     *
     * @param position
     */
    private void bindListeners(int position) {
        // Each clickable view gets its own listener that captures the position given to
        // inflateView; that index is what gets passed to the callback.
        deleteReviewView.setOnClickListener(new ReviewItemClickListener(position));
        addReviewView.setOnClickListener(new ReviewItemClickListener(position));
        praiseCheckBox.setOnCheckedChangeListener(new PraiseCheckedListener(position));
        reviewerImage.setOnClickListener(new ReviewItemClickListener(position));
        reviewerName.setOnClickListener(new ReviewItemClickListener(position));

    }

    /**
     * 接口描述：圈子评论回调接口
     */
    public interface ReviewCallback {

        /**
         * Listeners index this list with their captured position, so it must still hold an entry
         * at that index when a tap arrives.
         */
        List<CircleDetailsReviewInfo> getReviewList();

        /**
         * 点赞
         *
         * @param position 评论列表的索引
         */
        void onPraise(int position);

        /**
         * 删除评论
         *
         * @param position 评论列表的索引
         */
        void onDelete(int position);

        /**
         * 设置回复模式
         *
         * @param praisePosition    点击回复列表的索引
         * @param reviewMode        回复模式
         */
        void setReplyMode(int praisePosition, int reviewMode);

        /**
         * 获取输入框控件
         *
         * @return
         */
        ReviewInputBoxView getInputBox();

        /**
         * 获取输入框
         *
         * @return EditText
         */
        EditText getInputEditText();
    }
    /*****************************事件处理*************************************/

    /**
     * 事件响应: 评论列表单击事件处理
     */
    class ReviewItemClickListener implements View.OnClickListener {

        /**
         * Index of this row's review in the host list.
         */
        private int position;

        public ReviewItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The avatar and the name share the same login check and profile navigation; the
            // delete and reply branches also check login first.
            switch (v.getId()) {
                case R.id.iv_circle_details_reviewer_image: // 评论头像
                    if (!LoginBusiness.create(activity).isLoggedIn()) {
                        LoginPrompt.show(activity);
                    } else {
                        openUserInfo(archiveId);
                    }
                    break;
                case R.id.tv_circle_details_reviewer: // 评论姓名
                    if (!LoginBusiness.create(activity).isLoggedIn()) {
                        LoginPrompt.show(activity);
                    } else {
                        openUserInfo(archiveId);
                    }
                    break;
                case R.id.tv_circle_details_delete_review: // 评论删除
                    if (!LoginBusiness.create(activity).isLoggedIn()) {
                        LoginPrompt.show(activity);
                    } else {
                        // The network is checked only when the user confirms, so going offline
                        // while the dialog is open still ends in the error toast.
                        DialogUtil.showConfirmDialog(activity, R.string.article_review_delete_content,
                                R.string.chat_shangchu, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                                    // Disabled before onDelete so the same review cannot be
                                    // deleted twice from this row while the request runs.
                                    deleteReviewView.setEnabled(false);
                                    callback.onDelete(position);
                                } else {
                                    ToastUtil.show(activity.getString(R.string.error_network));
                                }
                            }
                        });
                    }
                    break;
                case R.id.iv_circle_details_add_review: // 回复按钮
                    if (!LoginBusiness.create(activity).isLoggedIn()) {
                        LoginPrompt.show(activity);
                    } else {

                        // Re-reads from the host instead of using the stored reviewInfo, so the
                        // reply target goes onto the host's current entry at this position.
                        reviewInfoList = callback.getReviewList();
                        reviewInfo = reviewInfoList.get(position);
                        callback.setReplyMode(position, 2);
                        if (reviewInfo != null) {
                            callback.getInputBox().showKeyboard();
                            callback.getInputEditText().setHint(activity.getString(R.string.circle_details_add_review_hint));
                            if (clickReplyInfo == null) {
                                clickReplyInfo = new CircleDetailsPostReviewInfo();
                            }

                            // A parent id of "0" marks a reply to the review itself; fillReplyList
                            // then shows no "回复 target" part for such a reply.
                            clickReplyInfo.setParentReplyId("0");
                            clickReplyInfo.setReplyArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());
                            clickReplyInfo.setToReplyArchiveId(archiveId);
                            clickReplyInfo.setReplyName(LoginConfigStore.loadLoginConfig().getNickname());
                            clickReplyInfo.setToReplyName(reviewInfo.getName());
                            reviewInfo.setClickReplyInfo(clickReplyInfo);
                            // Replaces the resource hint set a few lines above, so a review by
                            // "Li" shows the hint "回复Li:".
                            callback.getInputEditText().setHint("回复" + reviewInfo.getName() + ":");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 事件响应: 评论点赞处理
     */
    class PraiseCheckedListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Index of this row's review in the host list.
         */
        private int position;

        public PraiseCheckedListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Network is checked before login. When offline, the toggle is set back, and
            // CompoundButton does not notify its listener again for a setChecked made while it is
            // still broadcasting, so the revert does not loop.
            if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                if (!LoginBusiness.create(activity).isLoggedIn()) {
                    buttonView.setChecked(!isChecked);
                    LoginPrompt.show(activity);
                } else {
                    reviewInfoList = callback.getReviewList();
                    reviewInfo = reviewInfoList.get(position);
                    praiseInfoList = reviewInfo.getPraiseList();
                    myPraiseInfo = reviewInfo.getMyPraiseInfo();
                    if (isChecked) {
                        // Disabled on check; bindReview enables it again only when it finds the
                        // praise list empty, and fillPraiseList disables it when the user's own
                        // praise is found.
                        buttonView.setEnabled(false);
                        if (praiseInfoList != null) {
                            // Relies on the list's contains, so a match depends on the praise
                            // model's equality. An existing praise sends no request and clears the
                            // animation flag.
                            if (!praiseInfoList.contains(myPraiseInfo)) {
                                reviewInfo.setAnimation(true);
                                callback.onPraise(position);
                            } else {
                                reviewInfo.setAnimation(false);
                            }
                        } else {
                            reviewInfo.setAnimation(true);
                            callback.onPraise(position);
                        }
                    }
                    // The flag is read from the review itself, so on uncheck it keeps whatever
                    // value was last stored there.
                    if (reviewInfo.isAnimation()) {  // 点赞动画
                        playPraiseAnimation(buttonView);
                    }
                }
            } else {
                buttonView.setChecked(isChecked ? false : true);
                ToastUtil.show(activity.getString(R.string.error_network));
            }

        }
    }

    /**
     * 事件响应: 点击评论列表事件处理
     */
    class ReplyClickListener implements View.OnClickListener {
        /**
         * Index of the tapped reply within its review's reply list; the review index comes from
         * the view's tag.
         */
        private int position;
        public ReplyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!LoginBusiness.create(activity).isLoggedIn()) {
                LoginPrompt.show(activity);
            } else {
                // Shows a pressed background; ArchiveClickableSpan clears it when a name inside
                // the line is tapped.
                v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.text_press_bg));
                // The tag is the review position set in fillReplyList, so mPosition picks the
                // review and this listener's position picks the reply.
                int mPosition = (Integer) v.getTag();
                reviewInfoList = callback.getReviewList();
                reviewInfo = reviewInfoList.get(mPosition);
                clickReplyInfo = reviewInfo.getPostReplyVos().get(position);
                reviewInfo.setClickReplyInfo(clickReplyInfo);
                // Tapping one's own reply sets mode (0, 1) with the generic hint and no keyboard;
                // tapping someone else's sets mode (mPosition, 2), opens the keyboard and names
                // the replier in the hint.
                if (clickReplyInfo.getReplyArchiveId().equals(LoginConfigStore.loadLoginConfig().getArchiveId())) {
                    callback.getInputEditText().setHint(activity.getString(R.string.circle_details_add_review_hint));
                    callback.setReplyMode(0, 1);
                } else {
                    callback.setReplyMode(mPosition, 2);
                    callback.getInputBox().showKeyboard();
                    if (clickReplyInfo != null) {
                        callback.getInputEditText().setHint("回复" + clickReplyInfo.getReplyName() + ":");
                    }
                }
            }
        }
    }

    /**
     * Shows the praise/reply block only if either list has items. For example, 2 praises and 0
     * replies shows the praise line, hides the divider and clears and hides the replies; 0 praises
     * and 3 replies hides the praise line and divider; both non-empty shows the divider. With both
     * lists empty only the outer block is hidden.
     */
    public void bindReview(CircleDetailsReviewInfo circleDetailsReviewInfo){
        fillReviewHeader(circleDetailsReviewInfo);
        praiseInfoList = circleDetailsReviewInfo.getPraiseList();
        postReviewList = circleDetailsReviewInfo.getPostReplyVos();
        if ((praiseInfoList != null && praiseInfoList.size() > 0) || (postReviewList != null && postReviewList.size() > 0)) {
            praiseReviewView.setVisibility(View.VISIBLE);
            if (praiseInfoList != null && praiseInfoList.size() > 0) {
                praiseListLayout.setVisibility(View.VISIBLE);
                fillPraiseList(circleDetailsReviewInfo.getPraiseList());
            } else {
                // With no praises the checkbox is reset to unchecked and enabled, which undoes the
                // disable made after an earlier praise.
                praiseCheckBox.setChecked(false);
                praiseCheckBox.setEnabled(true);
                praiseListLayout.setVisibility(View.GONE);
                praiseDivideLine.setVisibility(View.GONE);
            }
            if (postReviewList != null && postReviewList.size() > 0) {
                reviewContentList.setVisibility(View.VISIBLE);
                // The divider shows only when both the praise line and the replies are visible.
                if (praiseListLayout.getVisibility() == View.VISIBLE) {
                    praiseDivideLine.setVisibility(View.VISIBLE);
                } else {
                    praiseDivideLine.setVisibility(View.GONE);
                }
                fillReplyList(circleDetailsReviewInfo.getPostReplyVos());
            } else {
                // Drops reply lines left over from an earlier bind so a now-empty list shows none.
                if (reviewContentList.getChildCount() > 0) {
                    reviewContentList.removeAllViews();
                }
                praiseDivideLine.setVisibility(View.GONE);
                reviewContentList.setVisibility(View.GONE);
            }
        } else {
            praiseReviewView.setVisibility(View.GONE);
        }
    }
    /**
     * 函数描述：填充评论头部内容
     *
     * @param circleDetailsReviewInfo
     */
    private void fillReviewHeader(CircleDetailsReviewInfo circleDetailsReviewInfo) {
        // An empty icon URL loads nothing, so the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(circleDetailsReviewInfo.getHeadIcon())) {
            ImageLoader.loadImage(circleDetailsReviewInfo.getHeadIcon(), reviewerImage);
        }
        reviewerName.setText(circleDetailsReviewInfo.getName());
        if (!TextUtils.isEmpty(circleDetailsReviewInfo.getAuthentication())) {
            reviewerAuthentication.setVisibility(View.VISIBLE);
            // Split on single spaces: "A" shows as "A", while "A B C" shows as "A" plus the
            // separator string plus "B", and any further parts are dropped.
            String[] authentication = circleDetailsReviewInfo.getAuthentication().split(" ");
            if(authentication.length == 1){
                reviewerAuthentication.setText(authentication[0]);
            }else if(authentication.length >= 2){
                reviewerAuthentication.setText(authentication[0] + activity.getString(R.string.separator) + authentication[1]);
            }
        } else {
            reviewerAuthentication.setVisibility(View.GONE);
        }
        reviewContent.setText(ContentFormatter.getInstance().format(circleDetailsReviewInfo.getContent()));
        DateUtil.bindTextActions(reviewContent, false, circleDetailsReviewInfo.getName(), circleDetailsReviewInfo.getHeadIcon(), circleDetailsReviewInfo.getArchiveId(), circleDetailsReviewInfo.getPostId(), false);
        // createDate must be a numeric millisecond string; Long.parseLong throws
        // NumberFormatException on anything else, including null.
        reviewDate.setText(DateUtil2.formatDate(Long.parseLong(circleDetailsReviewInfo.getCreateDate()), "MM-dd HH:mm"));
        // Compares the field set in inflateView, not the argument's id, against the logged-in
        // user's archive id.
        if (archiveId.equals(LoginConfigStore.loadLoginConfig().getArchiveId())) {
            deleteReviewView.setVisibility(View.VISIBLE);
        } else {
            deleteReviewView.setVisibility(View.GONE);
        }
    }

    /**
     * 函数描述：填充点赞列表内容
     * @param list 点赞列表
     */
    public void fillPraiseList(List<CircleDetailsPostPraiseInfo> list) {
        // Cleared first because the loop only appends, so calling this again rebuilds the line
        // instead of doubling it.
        praiseListText.setText("");
        String archiveId = LoginConfigStore.loadLoginConfig().getArchiveId();
        String userName = LoginConfigStore.loadLoginConfig().getNickname();
        for (int i = 0; i < list.size(); i++) {
            CircleDetailsPostPraiseInfo info = list.get(i);
            // When the user's own archive id appears, a new praise object with that id and the
            // nickname is stored on reviewInfo, so reviewInfo must already be set by inflateView.
            if (!TextUtils.isEmpty(archiveId) && !TextUtils.isEmpty(info.getArchiveId()) && archiveId.equals(info.getArchiveId())) {
                CircleDetailsPostPraiseInfo myPraiseInfo = new CircleDetailsPostPraiseInfo();
                myPraiseInfo.setArchiveId(archiveId);
                myPraiseInfo.setName(userName);
                reviewInfo.setMyPraiseInfo(myPraiseInfo);
                praiseCheckBox.setChecked(true);
                praiseCheckBox.setEnabled(false);
            }
            String spanStr;
            // The separator goes after every name but the last; for A, B, C the text is A+sep,
            // B+sep, C.
            if (i == list.size() - 1) { // 最后
                spanStr = info.getName();
            } else {
                spanStr = info.getName() + activity.getString(R.string.circle_list_common_praise_separator);
            }
            SpannableString spanableInfo = new SpannableString(spanStr);
            // The span covers the name and its separator and opens that praiser's profile. Its 24
            // dp leading margin indents the first line of the text.
            spanableInfo.setSpan(new ArchiveClickableSpan(info.getArchiveId(), 24), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            praiseListText.append(spanableInfo);
        }
        // LinkMovementMethod is what delivers taps to the spans; the transparent highlight hides
        // the selection color on tap.
        praiseListText.setMovementMethod(LinkMovementMethod.getInstance());
        praiseListText.setHighlightColor(Color.TRANSPARENT);

    }

    /**
     * 函数描述：填充评论列表
     * @param list 评论列表
     */
    public void fillReplyList(List<CircleDetailsPostReviewInfo> list) {
        // Rebuilds the reply lines from scratch on each call.
        if (reviewContentList.getChildCount() > 0) {
            reviewContentList.removeAllViews();
        }
        for (int i = 0; i < list.size(); i++) {
            ClickableSpanTextView t = new ClickableSpanTextView(activity);
            t.setTextColor(activity.getResources().getColor(R.color.cl_gray1));
            t.setHighlightColor(Color.TRANSPARENT);
            t.setTextSize(14);
            t.setText("");
            // Tags each line with this row's review position, which ReplyClickListener reads to
            // find the review.
            t.setTag(position);
            CircleDetailsPostReviewInfo rMsg = list.get(i);
            SpannableString spanableReviewInfo = new SpannableString(rMsg.getReplyName());
            spanableReviewInfo.setSpan(new ArchiveClickableSpan(rMsg.getReplyArchiveId(), 0), 0, rMsg.getReplyName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            t.append(spanableReviewInfo);
            // The "回复 target" part is added only when the parent id is empty or not "0" and the
            // replier differs from the target. For example, with parent "0" the line is "A" plus
            // separator plus content, while with parent "17" and A replying to B it is "A回复B" plus
            // separator plus content.
            if((TextUtils.isEmpty(rMsg.getParentReplyId()) || !rMsg.getParentReplyId().trim().equals("0")) && !rMsg.getReplyArchiveId().equals(rMsg.getToReplyArchiveId())){
                SpannableString spanableReplyInfo = new SpannableString(rMsg.getToReplyName());
                spanableReplyInfo.setSpan(new ArchiveClickableSpan(rMsg.getToReplyArchiveId(), 0), 0, rMsg.getToReplyName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                t.append("回复");
                t.append(spanableReplyInfo);
            }
            t.append(activity.getString(R.string.circle_list_common_review_separator));
            t.append(ContentFormatter.getInstance().format(rMsg.getContent()));
            t.setMovementMethod(LinkMovementMethod.getInstance());
            // i is the reply's index in this review's reply list.
            t.setOnClickListener(new ReplyClickListener(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin =  CommonUtils.dipToPx(activity, 5);
            params.gravity = Gravity.CENTER_VERTICAL;
            reviewContentList.addView(t, params);
        }

    }

    /**
     * 函数描述：播放点赞动画
     * @param buttonView 点赞按钮
     */
    private void playPraiseAnimation(CompoundButton buttonView) {
        // Runs the praise translate animation on the checkbox; it is only started when the
        // review's animation flag is set.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_praise_translate);
        buttonView.startAnimation(animation);
    }

    /**
     * 函数描述：转成半角
     * @param input 需要转换的字符串
     * @return
     */
    public static String toHalfWidth(String input) {
        // U+3000 becomes an ASCII space, and U+FF01 to U+FF5E drop by 65248 (0xFEE0) onto U+0021
        // to U+007E; for example U+FF21 becomes 'A'. Other characters pass unchanged, and null
        // input throws.
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        String returnString = new String(c);
        return returnString;
    }

    /**
     * 类描述：可点击的用户名span，点击打开用户资料
     */
    class ArchiveClickableSpan extends ClickableSpan implements LeadingMarginSpan.LeadingMarginSpan2 {

        /**
         * The profile opened on click; leftMargin is in dp and applied to the first line only.
         */
        private String archiveId;
        private int leftMargin;

        public ArchiveClickableSpan(String archiveId, int leftMargin) {
            this.archiveId = archiveId;
            this.leftMargin = leftMargin;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the name in light blue without an underline.
            super.updateDrawState(ds);
            ds.setColor(activity.getResources().getColor(R.color.light_blue3));
            ds.setUnderlineText(false);
        }

        /**
         * 事件响应：用户名点击事件处理
         *
         * @param v
         */
        @Override
        public void onClick(View v) {
            // Acts only inside a ClickableSpanTextView: if it reports that the tap hit a span, it
            // opens the profile after the login check; otherwise it only resets that view's
            // span-click state.
            if (v instanceof ClickableSpanTextView) {
                if (((ClickableSpanTextView) v).isSpanClicked()) {
                    if (!LoginBusiness.create(activity).isLoggedIn()) {
                        LoginPrompt.show(activity);
                    } else {
                        // Clears the pressed background that ReplyClickListener may have set on
                        // the line.
                        v.setBackgroundDrawable(null);
                        if (archiveId.equals(LoginConfigStore.loadLoginConfig().getArchiveId())) {
                            Intent in = new Intent(activity, Me_UserInfo_V2.class);
                            activity.startActivity(in);
                        } else {
                            Intent in = new Intent(activity, Contacts_UserInfo_V2.class);
                            in.putExtra("archiveId", archiveId);
                            activity.startActivity(in);
                        }
                    }
                } else {
                    ((ClickableSpanTextView) v).resetSpanClick();
                }
            }

        }

        @Override
        public int getLeadingMargin(boolean first) {
            // Converts the dp value to pixels for the first line; later lines get 0, so 24 gives
            // the praise line a first-line indent and 0 gives reply lines none.
            return first ? DensityUtil.dpToPx(leftMargin) : 0;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {

        }

        @Override
        public int getLeadingMarginLineCount() {
            // Limits the leading margin to one line, matching the first-line-only margin above.
            return 1;
        }
    }

    /**
     * These getters expose the row's views so the host can update praise, delete and reply state
     * after its requests finish.
     */
    public TextView getDeleteReviewView() {
        return deleteReviewView;
    }

    public LinearLayout getPraiseReviewView() {
        return praiseReviewView;
    }

    public FrameLayout getPraiseListLayout() {
        return praiseListLayout;
    }

    public CheckBox getPraiseCheckBox() {
        return praiseCheckBox;
    }

    public View getPraiseDivideLine() {
        return praiseDivideLine;
    }

    public LinearLayout getReviewContentList() {
        return reviewContentList;
    }

    /**
     * The user's own archive id opens the own-profile screen with no extras; any other id opens
     * the contact screen with the id under the key "archiveId".
     */
    private void openUserInfo(String archiveId) {
        if (LoginConfigStore.loadLoginConfig().getArchiveId().equals(archiveId)) {
            Intent in = new Intent(activity, Me_UserInfo_V2.class);
            activity.startActivity(in);
        } else {
            Intent in = new Intent(activity, Contacts_UserInfo_V2.class);
            in.putExtra("archiveId", archiveId);
            activity.startActivity(in);
        }
    }
}
