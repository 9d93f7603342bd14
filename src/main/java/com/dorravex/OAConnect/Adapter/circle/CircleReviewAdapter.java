/*
 * Binds the reviews of one circle post into list rows: each row shows the reviewer's avatar, name,
 * authentication label, formatted content, date, a praise list and a list of nested replies.
 * getView reuses rows through ReviewViewHolder, attaches listeners tied to the row position, then
 * bindReview fills content, praises and replies. Taps on delete, add-review, praise, replies and
 * names are passed to the ReviewCallback set by setCallback, which must be set before those taps
 * or any call to addReview or addReplyReview. The fields currentReviewInfo and replyTarget are
 * shared between binding, the listeners and addReplyReview, so what addReplyReview builds depends
 * on the last reply-related tap. addPraise, addReview, addReplyReview and removeReview change
 * dataList in place and then call notifyDataSetChanged.
 */
package com.dorravex.OAConnect.Adapter.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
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
import android.widget.BaseAdapter;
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
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostPraiseInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostReviewInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsReviewInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.Util.ContentFormatter;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DateUtil;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.ClickableSpanTextView;
import com.dorravex.OAConnect.view.DrawableVerticalCenterTextView;
import com.dorravex.OAConnect.view.ReviewInputBoxView;

import java.util.Date;
import java.util.List;

public class CircleReviewAdapter extends BaseAdapter {
    private Context context;
    private String postId;
    private ReviewInputBoxView inputBox;
    /**
     * Held by reference, so addReview, removeReview, addPraise and addReplyReview also change the
     * list the caller passed in.
     */
    private List<CircleDetailsReviewInfo> dataList;
    private LayoutInflater inflater;
    /**
     * Last review touched: bindReview sets it for each non-null row it binds, and the click
     * listeners set it to the tapped row, so its value depends on which of these ran last.
     */
    private CircleDetailsReviewInfo currentReviewInfo;
    /**
     * Reply context chosen by the last add-review tap or reply tap; addReplyReview reads it, so
     * one of those taps must come before that call.
     */
    private CircleDetailsPostReviewInfo replyTarget;
    private ReviewCallback callback;
    /**
     * Scratch values written by PraiseCheckListener on each praise toggle and read only there.
     */
    private List<CircleDetailsPostPraiseInfo> praiseList;
    private CircleDetailsPostPraiseInfo myPraiseInfo;

    public void setCallback(ReviewCallback callback) {
        this.callback = callback;
    }

    public CircleReviewAdapter(Context context, String postId, ReviewInputBoxView inputBox, List<CircleDetailsReviewInfo> dataList) {
        this.context = context;
        this.postId = postId;
        this.inputBox = inputBox;
        this.dataList = dataList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list is ignored and the previous list stays bound.
     */
    public void setDataList(List<CircleDetailsReviewInfo> dataList) {
        if (dataList != null) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list shows zero rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReviewViewHolder holder = null;
        CircleDetailsReviewInfo info = dataList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.circle_review_details_item, null);
            holder = new ReviewViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReviewViewHolder) convertView.getTag();
        }
        // The row view's id becomes its current position, so it changes each time the row is
        // reused for another review.
        convertView.setId(position);
        // Listeners are recreated on every bind because a recycled row still holds listeners for
        // its old position. They are attached before bindReview, so the setChecked calls made
        // while binding reach the new PraiseCheckListener whenever they change the box's state.
        bindClickListeners(holder, position);
        bindReview(holder, info, position);
        return convertView;
    }

    private void bindClickListeners(ReviewViewHolder holder, int position) {
        holder.deleteView.setOnClickListener(new ReviewClickListener(position));
        holder.addReviewView.setOnClickListener(new ReviewClickListener(position));
        holder.praiseBox.setOnCheckedChangeListener(new PraiseCheckListener(position));
        holder.avatar.setOnClickListener(new ReviewClickListener(position));
    }

    private void bindReview(ReviewViewHolder holder, CircleDetailsReviewInfo reviewInfo, int position) {
        if (reviewInfo != null) {
            // Set before bindPraise runs, because bindPraise stores the logged-in user's praise on
            // currentReviewInfo and needs it to be this row's review.
            currentReviewInfo = reviewInfo;
            bindReviewContent(holder, reviewInfo);
            if (reviewInfo.getPraiseList() != null && reviewInfo.getPraiseList().size() > 0) {
                holder.praiseLayout.setVisibility(View.VISIBLE);
                bindPraise(holder, reviewInfo.getPraiseList());
            } else {
                // With no praises the box is reset to unchecked and enabled, so a recycled row
                // does not keep the state of the review it showed before.
                holder.praiseBox.setChecked(false);
                holder.praiseBox.setEnabled(true);
                holder.praiseLayout.setVisibility(View.GONE);
                holder.divideLine.setVisibility(View.GONE);
            }
            if (reviewInfo.getPostReplyVos() != null && reviewInfo.getPostReplyVos().size() > 0) {
                holder.replyContainer.setVisibility(View.VISIBLE);
                // The divider is shown only when both the praise section and the reply section are
                // visible; with replies but no praises it stays hidden.
                if (holder.praiseLayout.getVisibility() == View.VISIBLE) {
                    holder.divideLine.setVisibility(View.VISIBLE);
                } else {
                    holder.divideLine.setVisibility(View.GONE);
                }
                bindReplies(holder, reviewInfo.getPostReplyVos(), position);
            } else {
                // Reply views left from the review this recycled row showed before are removed
                // before hiding the container.
                if (holder.replyContainer.getChildCount() > 0) {
                    holder.replyContainer.removeAllViews();
                }
                holder.divideLine.setVisibility(View.GONE);
                holder.replyContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定评论的主要内容
     */
    private void bindReviewContent(ReviewViewHolder holder, CircleDetailsReviewInfo reviewInfo) {
        // Image loading is skipped when the icon path is empty.
        if (!TextUtils.isEmpty(reviewInfo.getHeadIcon())) {
            ImageLoader.displayImage(reviewInfo.getHeadIcon(), holder.avatar);
        }
        holder.nameView.setText(reviewInfo.getName());
        if (!TextUtils.isEmpty(reviewInfo.getAuthentication())) {
            holder.authView.setVisibility(View.VISIBLE);
            // The label is split on single spaces and only the first two parts are shown, joined
            // by the separator string; for example "Lead Design Team" shows "Lead", the separator,
            // then "Design". A label made only of spaces splits into no parts, and then no text is
            // set.
            String[] authentication = reviewInfo.getAuthentication().split(" ");
            if (authentication.length == 1) {
                holder.authView.setText(authentication[0]);
            } else if (authentication.length >= 2) {
                holder.authView.setText(authentication[0] + context.getString(R.string.separator) + authentication[1]);
            }
        } else {
            holder.authView.setVisibility(View.GONE);
        }
        // The content is parsed as HTML first, and the resulting text then goes through
        // ContentFormatter before display.
        holder.contentView.setText(ContentFormatter.getInstance().format(Html.fromHtml(reviewInfo.getContent())));

        // 为评论内容绑定点击事件
        DateUtil.bindContentClick(holder.contentView, false,
                reviewInfo.getName(),
                reviewInfo.getHeadIcon(),
                reviewInfo.getArchiveId(), reviewInfo.getPostId(), false);
        // createDate must hold a millisecond timestamp as a decimal string; a non-numeric value
        // makes Long.parseLong throw NumberFormatException. addReview stores this form for locally
        // added reviews.
        holder.dateView.setText(DateUtil2.formatDate(Long.parseLong(reviewInfo.getCreateDate()), "MM-dd HH:mm"));
        // The delete action is offered only when the review's archive id matches the logged-in
        // user's id.
        if (reviewInfo.getArchiveId().equals(LoginConfigStore.getInstance().getArchiveId())) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定点赞数据
     */
    private void bindPraise(ReviewViewHolder holder, List<CircleDetailsPostPraiseInfo> praiseInfos) {
        // Cleared first because names are appended one by one and a recycled view still holds the
        // previous row's text.
        holder.praiseListView.setText("");
        String archiveId = LoginConfigStore.getInstance().getArchiveId();
        for (int i = 0; i < praiseInfos.size(); i++) {
            CircleDetailsPostPraiseInfo info = praiseInfos.get(i);
            // When the logged-in user is in the list, a copy holding just archive id and name is
            // stored as this review's myPraiseInfo, which the check below and PraiseCheckListener
            // read.
            if (archiveId.equals(info.getArchiveId())) {
                CircleDetailsPostPraiseInfo myPraiseInfo = new CircleDetailsPostPraiseInfo();
                myPraiseInfo.setArchiveId(info.getArchiveId());
                myPraiseInfo.setName(info.getName());
                currentReviewInfo.setMyPraiseInfo(myPraiseInfo);
            }

            String spanStr;
            // Every name but the last is followed by the separator; for three names A, B, C the
            // text is A, separator, B, separator, C.
            if (i == praiseInfos.size() - 1) {
                spanStr = info.getName();
            } else {
                spanStr = info.getName() + context.getString(R.string.circle_list_common_praise_separator);
            }
            SpannableString spanableInfo = new SpannableString(spanStr);
            // Each name is a clickable span that opens that user's profile. Only the first span
            // carries a 24 dp leading margin, which indents the first line of the praise text.
            spanableInfo.setSpan(new ReplyClickableSpan(info.getArchiveId(), i == 0 ? 24 : 0), 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.praiseListView.append(spanableInfo);
        }
        // If the user has already praised, the box is shown checked and disabled so it cannot be
        // toggled again; otherwise it is unchecked and enabled.
        if (currentReviewInfo.getMyPraiseInfo() != null && archiveId.equals(currentReviewInfo.getMyPraiseInfo().getArchiveId())) {
            holder.praiseBox.setChecked(true);
            holder.praiseBox.setEnabled(false);
        } else {
            holder.praiseBox.setChecked(false);
            holder.praiseBox.setEnabled(true);
        }
        // LinkMovementMethod is what lets the ClickableSpan names receive taps; highlight colour 0
        // is transparent, so a tapped span gets no tint.
        holder.praiseListView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.praiseListView.setHighlightColor(0);
    }

    /**
     * 为评论内容绑定回复的数据
     */
    private void bindReplies(ReviewViewHolder holder, List<CircleDetailsPostReviewInfo> list, int position) {
        // Reply views are rebuilt from scratch on every bind.
        if (holder.replyContainer.getChildCount() > 0) {
            holder.replyContainer.removeAllViews();
        }
        for (int i = 0; i < list.size(); i++) {
            ClickableSpanTextView t = new ClickableSpanTextView(context);
            t.setTextColor(context.getResources().getColor(R.color.cl_gray1));
            t.setHighlightColor(0);
            t.setTextSize(14);
            t.setText("");
            // The row position is stored in the tag; ReplyClickListener reads it back to find the
            // owning review.
            t.setTag(position);

            CircleDetailsPostReviewInfo rMsg = list.get(i);

            SpannableString spanableReviewInfo = new SpannableString(rMsg.getReplyName());
            spanableReviewInfo.setSpan(new ReplyClickableSpan(rMsg.getReplyArchiveId(), 0), 0, rMsg.getReplyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            t.append(spanableReviewInfo);
            // The "回复" part and target name are added only when parentReplyId is empty or not "0",
            // and the replier differs from the target. For example, a reply from X to Y with
            // parentReplyId "17" reads X, 回复, Y, separator, content; with parentReplyId "0" it
            // reads X, separator, content.
            if (TextUtils.isEmpty(rMsg.getParentReplyId()) || !rMsg.getParentReplyId().trim().equals("0")) {
                if (!rMsg.getReplyArchiveId().equals(rMsg.getToReplyArchiveId())) {
                    SpannableString spanableReplyInfo = new SpannableString(rMsg.getToReplyName());
                    spanableReplyInfo.setSpan(new ReplyClickableSpan(rMsg.getToReplyArchiveId(), 0), 0, rMsg.getToReplyName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    t.append("回复");
                    t.append(spanableReplyInfo);
                }
            }
            t.append(context.getString(R.string.circle_list_common_review_separator));
            t.append(ContentFormatter.getInstance().format(rMsg.getContent()));

            t.setMovementMethod(LinkMovementMethod.getInstance());
            // The listener gets the index of the reply inside this review's reply list; the row
            // position comes from the tag set above.
            t.setOnClickListener(new ReplyClickListener(holder, i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each reply line gets a 5 dp top margin, converted to pixels for the current screen.
            params.topMargin = CommonUtils.dip2px(context, 5);
            params.gravity = Gravity.CENTER_VERTICAL;
            holder.replyContainer.addView(t, params);
        }
    }

    /**
     * 评论点赞
     */
    public void addPraise(int position) {
        // Builds a praise entry for the logged-in user, stores it as the review's myPraiseInfo,
        // and inserts it at index 0 so it is listed first. The review's praise list must be
        // non-null at this point.
        CircleDetailsPostPraiseInfo praiseInfo = new CircleDetailsPostPraiseInfo();
        praiseInfo.setArchiveId(LoginConfigStore.getInstance().getArchiveId());
        praiseInfo.setName(LoginConfigStore.getInstance().getNickname());
        dataList.get(position).setMyPraiseInfo(praiseInfo);
        dataList.get(position).getPraiseList().add(0, praiseInfo);
        notifyDataSetChanged();
    }

    public void removeReview(int position) {
        // Removes the review; rows after it move up by one position, and the refresh rebinds their
        // listeners with the new positions.
        dataList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 当前用户发布新的评论
     */
    public void addReview(String id, String replyContent) {
        // Clears the input and hides the panel and keyboard, then prepends a review built from the
        // logged-in user's id, icon, nickname and the id passed in. createDate is the current time
        // in milliseconds as a string, the form bindReviewContent parses. Null reply and praise
        // lists make bindReview hide both sections for this row.
        callback.getInputView().setText("");
        inputBox.hidePanel();
        inputBox.hideKeyboard();
        CircleDetailsReviewInfo postReviewInfo = new CircleDetailsReviewInfo();
        postReviewInfo.setContent(replyContent);
        postReviewInfo.setPostId(postId);
        postReviewInfo.setId(id);
        postReviewInfo.setArchiveId(LoginConfigStore.getInstance().getArchiveId());
        postReviewInfo.setHeadIcon(LoginConfigStore.getInstance().getUserLogoPath());
        postReviewInfo.setName(LoginConfigStore.getInstance().getNickname());
        postReviewInfo.setCreateDate(new Date().getTime() + "");
        postReviewInfo.setAnimation(false);
        postReviewInfo.setPostReplyVos(null);
        postReviewInfo.setPraiseList(null);
        dataList.add(0, postReviewInfo);
        notifyDataSetChanged();
    }

    /**
     * 发布回复评论动作
     */
    public CircleDetailsPostReviewInfo addReplyReview(String id, int position, String replyContent) {
        callback.getInputView().setText("");
        inputBox.hidePanel();
        inputBox.hideKeyboard();
        CircleDetailsPostReviewInfo replyReviewInfo = new CircleDetailsPostReviewInfo();
        replyReviewInfo.setId(id);
        // When replyTarget's replier is the logged-in user, as the add-review tap always sets it,
        // its names and ids are copied as they are with parent "0". Otherwise a reply from the
        // logged-in user to the tapped reply's author is built, using the tapped reply's id as
        // parent; tapping B's reply with id "9" gives parent "9", replier me, target B.
        if (replyTarget.getReplyArchiveId().equals(LoginConfigStore.getInstance().getArchiveId())) {
            replyReviewInfo.setParentReplyId("0");
            replyReviewInfo.setReplyArchiveId(replyTarget.getReplyArchiveId());
            replyReviewInfo.setToReplyArchiveId(replyTarget.getToReplyArchiveId());
            replyReviewInfo.setReplyName(replyTarget.getReplyName());
            replyReviewInfo.setToReplyName(replyTarget.getToReplyName());
        } else {
            replyReviewInfo.setParentReplyId(replyTarget.getId());
            replyReviewInfo.setReplyArchiveId(LoginConfigStore.getInstance().getArchiveId());
            replyReviewInfo.setToReplyArchiveId(replyTarget.getReplyArchiveId());
            replyReviewInfo.setReplyName(LoginConfigStore.getInstance().getNickname());
            replyReviewInfo.setToReplyName(replyTarget.getReplyName());
        }
        replyReviewInfo.setContent(replyContent);
        // The new reply is appended to the review at position, whose reply list must be non-null.
        // The method returns replyTarget, not the reply it just built.
        dataList.get(position).getPostReplyVos().add(replyReviewInfo);
        notifyDataSetChanged();
        return replyTarget;
    }

    /**
     * 评论界面的动画播放
     */
    private void playPraiseAnimation(CompoundButton buttonView) {
        // The animation resource is loaded again on each call and started on the given button.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_praise_translate);
        buttonView.startAnimation(animation);
    }

    /**
     * Implemented by the host screen. getInputView is used to clear the text and set hints;
     * onReply receives type "2" with the row and its review when a reply is to be typed, and type
     * "1" with position 0 and a null review when the tapped reply is the user's own.
     */
    public interface ReviewCallback {
        EditText getInputView();

        void onPraise(int position, CircleDetailsReviewInfo reviewInfo);

        void onReply(int position, String type, CircleDetailsReviewInfo reviewInfo);

        void onDelete(int position, CircleDetailsReviewInfo reviewInfo);
    }

    /**
     * Handles delete, add-review and avatar taps for one row, telling them apart by view id; the
     * position is fixed when the row is bound.
     */
    class ReviewClickListener implements View.OnClickListener {
        private int position;

        ReviewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_circle_delete_review:
                    // Deletion runs only after the dialog is confirmed; the network check and the
                    // lookup of the review by position happen at confirm time, not at tap time.
                    DialogUtil.showConfirmDialog(context, R.string.article_review_delete_content, R.string.chat_shangchu, R.string.cancel,
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    if (NetworkManager.getInstance().isConnected()) {
                                        currentReviewInfo = dataList.get(position);
                                        callback.onDelete(position, currentReviewInfo);
                                    } else {
                                        ToastUtil.showToast(context.getString(R.string.error_network));
                                    }
                                }
                            });
                    break;
                case R.id.iv_circle_add_review:
                    currentReviewInfo = dataList.get(position);
                    if (currentReviewInfo != null) {
                        inputBox.showKeyboard();
                        // The resource hint set here is replaced by the reply hint set after
                        // onReply below.
                        callback.getInputView().setHint(context.getString(R.string.circle_details_add_review_hint));
                        // A new target object is created on each click, its fields are set,
                        // and it is attached to the review.
                        replyTarget = new CircleDetailsPostReviewInfo();
                        replyTarget.setParentReplyId("0");
                        replyTarget.setReplyArchiveId(LoginConfigStore.getInstance().getArchiveId());
                        replyTarget.setToReplyArchiveId(currentReviewInfo.getArchiveId());
                        replyTarget.setReplyName(LoginConfigStore.getInstance().getNickname());
                        replyTarget.setToReplyName(currentReviewInfo.getName());
                        currentReviewInfo.setClickReplyInfo(replyTarget);
                        callback.onReply(position, "2", currentReviewInfo);
                        callback.getInputView().setHint("回复" + currentReviewInfo.getName() + ":");
                    }
                    break;
                case R.id.iv_circle_reviewer_image:
                    // Opens the contact profile with the reviewer's archive id, including when the
                    // avatar is the logged-in user's own.
                    Intent in = new Intent(context, Contacts_UserInfo_V2.class);
                    in.putExtra("archiveId", dataList.get(position).getArchiveId());
                    context.startActivity(in);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts only while the network is connected; offline it just shows a toast. A check disables
     * the box and calls onPraise when there is no praise list, or the list does not contain
     * myPraiseInfo according to the praise type's equals. An uncheck never calls onPraise.
     */
    class PraiseCheckListener implements CompoundButton.OnCheckedChangeListener {
        private int position;

        PraiseCheckListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (NetworkManager.getInstance().isConnected()) {
                currentReviewInfo = dataList.get(position);
                praiseList = currentReviewInfo.getPraiseList();
                myPraiseInfo = currentReviewInfo.getMyPraiseInfo();
                if (isChecked) {
                    buttonView.setEnabled(false);
                    if (praiseList != null) {
                        if (!praiseList.contains(myPraiseInfo)) {
                            currentReviewInfo.setAnimation(true);
                            callback.onPraise(position, currentReviewInfo);
                        } else {
                            currentReviewInfo.setAnimation(false);
                        }
                    } else {
                        currentReviewInfo.setAnimation(true);
                        callback.onPraise(position, currentReviewInfo);
                    }
                }
                // The animation flag is read on both checked and unchecked events, so the value
                // last stored on the review decides whether it plays.
                if (currentReviewInfo.isAnimation()) {
                    playPraiseAnimation(buttonView);
                }
            } else {
                ToastUtil.showToast(context.getString(R.string.error_network));
            }
        }
    }

    /**
     * Looks up each child view once per inflated row, so a recycled row skips the findViewById
     * calls.
     */
    public static class ReviewViewHolder {
        private ImageView avatar;
        private TextView nameView;
        private TextView authView;
        private TextView contentView;
        private DrawableVerticalCenterTextView dateView;
        private TextView deleteView;
        private CheckBox praiseBox;
        private ImageView addReviewView;
        private FrameLayout praiseLayout;
        private ClickableSpanTextView praiseListView;
        private View divideLine;
        private LinearLayout replyContainer;

        public ReviewViewHolder(View rootView) {
            avatar = (ImageView) rootView.findViewById(R.id.iv_circle_reviewer_image);
            nameView = (TextView) rootView.findViewById(R.id.tv_circle_reviewer);
            authView = (TextView) rootView.findViewById(R.id.tv_circle_reviewer_authentication);
            contentView = (TextView) rootView.findViewById(R.id.tv_circle_review_content);
            dateView = (DrawableVerticalCenterTextView) rootView.findViewById(R.id.tv_circle_review_date);
            deleteView = (TextView) rootView.findViewById(R.id.tv_circle_delete_review);
            praiseBox = (CheckBox) rootView.findViewById(R.id.cb_circle_praise);
            addReviewView = (ImageView) rootView.findViewById(R.id.iv_circle_add_review);
            praiseLayout = (FrameLayout) rootView.findViewById(R.id.fl_circle_praise_list);
            praiseListView = (ClickableSpanTextView) rootView.findViewById(R.id.tv_circle_praise_list);
            divideLine = rootView.findViewById(R.id.circle_praise_reply_divide_line);
            replyContainer = (LinearLayout) rootView.findViewById(R.id.ll_circle_review_content_list);
        }
    }

    /**
     * The position field is the index of the reply within its review; the row position is read
     * from the view's tag.
     */
    class ReplyClickListener implements View.OnClickListener {
        private ReviewViewHolder holder;
        private int position;

        public ReplyClickListener(ReviewViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The pressed background marks the tapped reply; ReplyClickableSpan clears it again
            // when a name is tapped.
            v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_press_bg));
            int mPosition = (Integer) v.getTag();
            currentReviewInfo = dataList.get(mPosition);
            replyTarget = currentReviewInfo.getPostReplyVos().get(position);
            currentReviewInfo.setClickReplyInfo(replyTarget);
            // Tapping the user's own reply resets the hint and calls onReply with type "1" without
            // showing the keyboard; tapping anyone else's reply asks for a reply to that author.
            if (replyTarget.getReplyArchiveId().equals(LoginConfigStore.getInstance().getArchiveId())) {
                callback.getInputView().setHint(context.getString(R.string.circle_details_add_review_hint));
                callback.onReply(0, "1", null);
            } else {
                callback.onReply(mPosition, "2", currentReviewInfo);
                inputBox.showKeyboard();
                if (replyTarget != null) {
                    callback.getInputView().setHint("回复" + replyTarget.getReplyName() + ":");
                }
            }
        }
    }

    /**
     * Colours a user name and opens that user's profile on tap; as LeadingMarginSpan2 it can
     * indent the first line of its paragraph.
     */
    class ReplyClickableSpan extends ClickableSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
        private int leftMargin;
        private String archiveId;

        public ReplyClickableSpan(String archiveId, int leftMargin) {
            this.archiveId = archiveId;
            this.leftMargin = leftMargin;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.light_blue3));
            // Names are drawn in the light_blue3 colour and without the default link underline.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            if (v instanceof ClickableSpanTextView) {
                // ClickableSpanTextView reports whether the tap hit a span; a tap on blank space
                // is passed on as a tap on the reply line.
                if (((ClickableSpanTextView) v).isSpanClicked()) { // 点击了评论的文字区域则goto 用户资料界面
                    v.setBackgroundDrawable(null);
                    Intent in = null;
                    // The logged-in user's own name opens the personal info page without extras;
                    // any other name opens the contact page with its archive id.
                    if (archiveId.equals(LoginConfigStore.getInstance().getArchiveId())) { // 跳转到自己的信息界面
                        in = new Intent(context, Me_UserInfo_V2.class);
                        context.startActivity(in);
                    } else {
                        in = new Intent(context, Contacts_UserInfo_V2.class);
                        in.putExtra("archiveId", archiveId);
                        context.startActivity(in);
                    }
                } else { // 点击了评论的空白区域
                    ((ClickableSpanTextView) v).triggerItemClick(); // 调用条目的点击事件，使其对当前评论点击回复
                }
            }
        }

        @Override
        public int getLeadingMargin(boolean first) {
            // The dp margin is converted to pixels and applied to the first line only; for example
            // leftMargin 24 indents the first line by 24 dp and later lines by 0.
            return first ? DensityUtil.dip2px(leftMargin) : 0;
        }

        /**
         * Nothing is drawn; the margin only reserves space.
         */
        @Override
        public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {

        }

        @Override
        public int getLeadingMarginLineCount() {
            // The first-line margin applies to one line.
            return 1;
        }
    }

    /**
     * Converts full-width characters to half-width: U+3000 becomes an ASCII space, and U+FF01 to
     * U+FF5E are shifted down by 0xFEE0 to U+0021 to U+007E. For example U+FF21, full-width A,
     * becomes 0x41, 'A'. Other characters are kept, and a null input throws.
     */
    public static String toHalfWidth(String input) {
        char[] c = input.toCharArray();

        for (int i = 0; i < c.length; ++i) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            }
            // 全角转半角
            else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] -= 0xfee0;
            }
        }

        return new String(c);
    }
}
