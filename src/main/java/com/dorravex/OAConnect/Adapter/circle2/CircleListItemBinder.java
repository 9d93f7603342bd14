/*
 * Fills one recycled circle feed item with a post's data and wires its taps. bindViewRefs first
 * caches the child views into the holder, setItemClickListeners attaches listeners bound to this
 * post and position, and bindItem fills the header, images, counters, likes and comment threads;
 * each reads the holder fields set by bindViewRefs. Taps check the login state, then drive the
 * shared replyHandler's review input box and reply target. Taps that choose a reply store it in
 * clickReplyInfo and on the post's model. Name spans in the like and comment lines open either the
 * current user's own profile or another user's profile.
 */
package com.dorravex.OAConnect.Adapter.circle2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.Adapter.circle.list.listener.CircleListAdapterListener;
import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.circleparse.CircleListParser;
import com.dorravex.OAConnect.Model.circle.circle_list_model;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostReviewInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPraiseInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsReviewInfo;
import com.dorravex.OAConnect.Model.circle.viewholder.CircleListBaseViewHolder;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.circle.CirclePostListActivity;
import com.dorravex.OAConnect.UI.circle.CircleReviewDetailsActivity;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.image.ImageShowBigActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.Util.ContentFormatter;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.LoginPrompt;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.view.ClickableSpanTextView;
import com.dorravex.OAConnect.view.DrawableVerticalCenterTextView;
import com.dorravex.OAConnect.view.ScrollGridView;

import java.util.List;

/**
 * Base binder for circle list items: looks up the item views, binds the post data
 * and handles clicks on the item.
 */
public abstract class CircleListItemBinder {

    /**
     * context must be set before any bind or click, since almost every step uses it. replyHandler
     * may be null; every click listener and ArchiveLinkSpan check it before use.
     */
    protected Context context;
    protected String circleId;
    /**
     * Supplies the review input box that the click handlers reset, show and give hints to, and
     * receives the praise, post-menu and reply-target requests.
     */
    protected CircleListAdapterListener replyHandler;
    /**
     * Holds the reply last picked by a tap on the comment button or on a nested reply. Each such
     * tap overwrites it and also stores it on that post's model, so it is shared by every item
     * this binder handles.
     */
    protected CircleDetailsPostReviewInfo clickReplyInfo;

    /**
     * Find all views in the ViewHolder
     */
    public void bindViewRefs(View convertView, CircleListBaseViewHolder viewHolder) {
        // Top part views
        viewHolder.top_icon = (ImageView) convertView
                .findViewById(R.id.circle_list_item_top_icon_imageView);
        //昵称
        viewHolder.top_nickName = (TextView) convertView
                .findViewById(R.id.circle_list_item_top_nickName_textView);
        //等级
        viewHolder.top_user_level = (ImageView) convertView.findViewById(R.id.iv_circle_list_item_top_user_level);
        //认证
        viewHolder.top_authentication = (TextView) convertView.findViewById(R.id.tv_circle_list_item_top_authentication);
        //日期&类型
        viewHolder.ll_circle_list_item_date_and_type = (LinearLayout) convertView.findViewById(R.id.ll_circle_list_item_date_and_type);
        // The date and the type label sit in the ll_circle_list_item_date_and_type row, whose
        // width bindContent sets from the wider of the two texts.
        viewHolder.top_date = (DrawableVerticalCenterTextView) convertView
                .findViewById(R.id.circle_list_item_top_date_textView);
        // The type label is shown or hidden per post by bindContent, and its visibility then
        // decides whether its text width counts toward the row width.
        viewHolder.top_type_textView = (TextView) convertView
                .findViewById(R.id.circle_list_item_top_type_textView);

        // Content views
        viewHolder.content_jing = (TextView) convertView
                .findViewById(R.id.circle_list_item_content_textView_jing);
        // The grid and the single image may be absent from an item layout. setItemClickListeners
        // and bindContent null-check both before using them, as they also do for content_jing and
        // bottom_source.
        viewHolder.content_ImageGridView = (ScrollGridView) convertView
                .findViewById(R.id.circle_list_item_bottom_imageGridView1);
        // Shown instead of the grid when the post has exactly one small image.
        viewHolder.content_single_image = (ImageView) convertView
                .findViewById(R.id.circle_list_item_bottom_single);
        // Holds the post's address and is hidden when the address is an empty string.
        viewHolder.bottom_position = (TextView) convertView
                .findViewById(R.id.circle_list_item_bottom_textView_position);
        viewHolder.bottom_source = (TextView) convertView
                .findViewById(R.id.circle_list_item_bottom_textView_source);
        // Tapping this layout sends a praise. bindContent disables it once the post is already
        // praised.
        viewHolder.support_LinearLayout = (LinearLayout) convertView
                .findViewById(R.id.circle_list_item_bottom_support_lay);
        viewHolder.bottom_support_iv = (ImageView) convertView.findViewById(R.id.circle_list_item_bottom_support_imageview);
        viewHolder.bottom_support = (TextView) convertView
                .findViewById(R.id.circle_list_item_bottom_support_textView);
        // Tapping this layout opens the input box for a new review on the post.
        viewHolder.observation_LinearLayout = (LinearLayout) convertView
                .findViewById(R.id.circle_list_item_bottom_observation_lay);
        viewHolder.bottom_observation = (TextView) convertView
                .findViewById(R.id.circle_list_item_bottom_observation_textView);
        // Tapping this layout asks replyHandler to show the post's action menu.
        viewHolder.menu_LinearLayout = (LinearLayout) convertView
                .findViewById(R.id.circle_list_item_bottom_menu_lay);
        viewHolder.bottom_menu = (ImageView) convertView.findViewById(R.id.circle_list_item_bottom_menu_imageView);

        // Praise and comment views
        viewHolder.bottom_praise_review_ll = (LinearLayout) convertView.findViewById(R.id.ll_circle_list_praise_review_view);
        // A ClickableSpanTextView is needed because ArchiveLinkSpan only reacts when the view
        // reports that a span, not the plain text, was tapped.
        viewHolder.bottom_praise_list_tv = (ClickableSpanTextView) convertView.findViewById(R.id.tv_circle_list_praise);
        // This divider is visible only when both the like line and the comment rows are shown.
        viewHolder.bottom_praise_reply_divide_line = convertView.findViewById(R.id.circle_list_praise_reply_divide_line);
        // bindCommentList empties this layout and refills it with rows created in code on every
        // bind.
        viewHolder.bottom_review_content_ll = (LinearLayout) convertView.findViewById(R.id.ll_circle_list_review_content);
    }

    /**
     * Setup click listeners
     */
    public void setItemClickListeners(final CircleListBaseViewHolder viewHolder,
                                      final circle_list_model model, final int position) {
        // Each view gets its own ItemClickListener, which dispatches on the view id, so the wired
        // views must keep these layout ids. The model and position are captured at this call, so
        // it has to run again whenever the holder is reused for another post.
        viewHolder.top_icon.setOnClickListener(new ItemClickListener(viewHolder, model, position));
        viewHolder.top_nickName.setOnClickListener(new ItemClickListener(viewHolder, model, position));

        if (viewHolder.content_ImageGridView != null) {
            // A grid cell tap opens the image viewer at that cell.
            viewHolder.content_ImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                    // An empty full-size list does nothing. Otherwise the tapped cell index
                    // selects the full-size URL, and the whole list is passed so the viewer can
                    // page through the images.
                    if (model.getPostImageList().size() > 0) {
                        Intent intent = new Intent(context, ImageShowBigActivity.class);
                        intent.putExtra("type", "circle");
                        intent.putExtra("imageUri", model.getPostImageList().get(itemPosition));
                        intent.putStringArrayListExtra("imageUrls", model.getPostImageList());
                        intent.putExtra("ArchiveId", model.getArchiveId());
                        intent.putExtra("UserName", model.getNickName());
                        intent.putExtra("UserIcon", model.getIcon());
                        context.startActivity(intent);
                    }
                }
            });
        }

        // The single image's tap is handled by the bottom_single case of ItemClickListener, which
        // opens the viewer at the first full-size URL.
        if (viewHolder.content_single_image != null) {
            viewHolder.content_single_image.setOnClickListener(new ItemClickListener(viewHolder, model, position));
        }

        // The support, comment and menu layouts are assumed present in every layout, so they are
        // not null-checked.
        viewHolder.support_LinearLayout.setOnClickListener(new ItemClickListener(viewHolder, model, position));
        viewHolder.observation_LinearLayout.setOnClickListener(new ItemClickListener(viewHolder, model, position));
        viewHolder.menu_LinearLayout.setOnClickListener(new ItemClickListener(viewHolder, model, position));
    }

    /**
     * Bind item data to views
     */
    public void bindItem(CircleListBaseViewHolder viewHolder, circle_list_model model, String circleId) {
        // A null model changes nothing, so the holder keeps whatever the previous post left in it.
        if (model != null) {
            // Bind main content
            bindContent(viewHolder, model, circleId);

            // Check if this item has any likes or reviews
            boolean hasLikes = (model.getPraiseList() != null && model.getPraiseList().size() > 0);
            // A null list counts the same as an empty one, for both likes and comments.
            boolean hasReviews = (model.getCommentList() != null && model.getCommentList().size() > 0);

            // Example: two likes and no comments show the container and the like line, hide the
            // divider, and clear and hide the comment rows. With neither likes nor comments, only
            // the outer container is hidden.
            if (hasLikes || hasReviews) {
                // Show the review/like container
                viewHolder.bottom_praise_review_ll.setVisibility(View.VISIBLE);

                // Handle likes/praises
                if (hasLikes) {
                    viewHolder.bottom_praise_list_tv.setVisibility(View.VISIBLE);
                    // praiseTotal is passed separately because the list may hold fewer names than
                    // the total number of likes.
                    bindPraiseList(viewHolder, model.getPraiseTotal(), model.getPraiseList());
                } else {
                    // The divider is hidden here too, since without a like line there is nothing
                    // to separate.
                    viewHolder.bottom_praise_list_tv.setVisibility(View.GONE);
                    viewHolder.bottom_praise_reply_divide_line.setVisibility(View.GONE);
                }

                // Handle comments/reviews
                if (hasReviews) {
                    viewHolder.bottom_review_content_ll.setVisibility(View.VISIBLE);

                    // This reads the visibility set a few lines above in this same call, so the
                    // divider appears only when likes and comments are both present.
                    if (viewHolder.bottom_praise_list_tv.getVisibility() == View.VISIBLE) {
                        viewHolder.bottom_praise_reply_divide_line.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.bottom_praise_reply_divide_line.setVisibility(View.GONE);
                    }
                    // commentTotal decides whether a see-all link is added after the rows.
                    bindCommentList(viewHolder, model.getCommentTotal(), model);
                } else {
                    // The rows must be cleared because the holder is recycled; otherwise the
                    // previous post's comments would stay attached even while the layout is
                    // hidden.
                    if (viewHolder.bottom_review_content_ll.getChildCount() > 0) {
                        viewHolder.bottom_review_content_ll.removeAllViews();
                    }
                    viewHolder.bottom_praise_reply_divide_line.setVisibility(View.GONE);
                    viewHolder.bottom_review_content_ll.setVisibility(View.GONE);
                }
            } else {
                // Hide the entire review/like container if no interactions
                viewHolder.bottom_praise_review_ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bind the post's header, images, source and counters
     */
    private void bindContent(CircleListBaseViewHolder viewHolder,
                             final circle_list_model model, String circleId) {

        // The avatar loads at 45dp by 45dp and falls back to the default contact drawable.
        ImageLoader.displayImage(model.getIcon(), R.drawable.contacts_user_default,
                DensityUtil.dpToPx(45), DensityUtil.dpToPx(45), viewHolder.top_icon);

        // The type label shows only when the classify text is non-empty and the type is not "1".
        if (!model.getClassify().equals("") &&
                !model.getType().equals("1")) {
            viewHolder.top_type_textView.setVisibility(View.VISIBLE);
            viewHolder.top_type_textView.setText(model.getClassify());
        } else {
            viewHolder.top_type_textView.setVisibility(View.GONE);
        }

        viewHolder.top_nickName.setText(model.getNickName());
        ImageLoader.displayImage(model.getLevelImage(), viewHolder.top_user_level);

        if (!TextUtils.isEmpty(model.getAuthentication())) {
            viewHolder.top_authentication.setVisibility(View.VISIBLE);
            // The authentication text is split on single spaces. One token is shown as is;
            // otherwise the first two tokens are joined with the separator string and the rest are
            // dropped, so "A B C" shows as A, separator, B.
            String[] authentication = model.getAuthentication().split(" ");
            if (authentication.length == 1) {
                viewHolder.top_authentication.setText(authentication[0]);
            } else if (authentication.length >= 2) {
                viewHolder.top_authentication.setText(authentication[0] +
                        context.getString(R.string.separator) + authentication[1]);
            }
        } else {
            viewHolder.top_authentication.setVisibility(View.GONE);
        }

        // The date string is parsed as epoch milliseconds, so a non-numeric value throws
        // NumberFormatException. The result is formatted against the current time.
        String datetime = DateUtil2.formatDateTime(Long.parseLong(model.getDate()), System.currentTimeMillis());
        viewHolder.top_date.setText(datetime);

        TextPaint paint = viewHolder.top_date.getPaint();
        // The row width is the date text width plus 30dp, or the type text width plus 24dp if that
        // is larger and the label is visible. Example at 3 px per dp: a 60px date gives 150px and
        // a 100px type gives 172px, so the row is set to 172px.
        int rightPart = (int) paint.measureText(datetime) + DensityUtil.dpToPx(30);

        if (viewHolder.top_type_textView.getVisibility() == View.VISIBLE) {
            TextPaint paint2 = viewHolder.top_type_textView.getPaint();
            int rightPart2 = (int) paint2.measureText(model.getClassify()) + DensityUtil.dpToPx(24);
            if (rightPart2 > rightPart) {
                rightPart = rightPart2;
            }
        }
        viewHolder.ll_circle_list_item_date_and_type.getLayoutParams().width = rightPart;

        // The nickname may use the screen width minus 125dp minus that row, so a long name is cut
        // before it overlaps the date and type.
        viewHolder.top_nickName.setMaxWidth(DensityUtil.getScreenWidth() -
                DensityUtil.dpToPx(125) - rightPart);

        if (viewHolder.content_jing != null) {
            if (model.getJing()) {
                viewHolder.content_jing.setVisibility(View.VISIBLE);
            } else {
                viewHolder.content_jing.setVisibility(View.GONE);
            }
        }

        if (viewHolder.content_ImageGridView != null && viewHolder.content_single_image != null) {
            // The image count comes from the small-image list: more than one uses the grid,
            // exactly one uses the single view, and zero hides both.
            if (model.getSmallImageList().size() > 1) {
                viewHolder.content_ImageGridView.setVisibility(View.VISIBLE);
                viewHolder.content_single_image.setVisibility(View.GONE);
                viewHolder.content_ImageGridView.setLeftMargin(68);
                viewHolder.content_ImageGridView.setRightMargin(10);
                viewHolder.content_ImageGridView.setColWidth(1);
                // The grid receives both lists, the full-size URLs and the small ones.
                viewHolder.content_ImageGridView.bindImages(viewHolder.content_ImageGridView,
                        model.getPostImageList(), model.getSmallImageList());
            } else if (model.getSmallImageList().size() == 1) {
                viewHolder.content_ImageGridView.setVisibility(View.GONE);
                viewHolder.content_single_image.setVisibility(View.VISIBLE);
                // The single image is capped at the dimens_200 resource in both width and height.
                viewHolder.content_single_image.setMaxWidth((int) context.getResources()
                        .getDimension(R.dimen.dimens_200));
                viewHolder.content_single_image.setMaxHeight((int) context.getResources()
                        .getDimension(R.dimen.dimens_200));

                // The single view loads the first full-size URL, even though the branch was chosen
                // by counting small images.
                String imageurl = model.getPostImageList().get(0);
                if (StringUtil.isEmpty(imageurl)) {
                    imageurl = "test";
                }
                final String loadUrl = imageurl;
                // The view is tagged with the URL before the asynchronous load. The callback
                // checks that the tag still matches, so a late bitmap for an earlier post is never
                // put into a recycled view that now shows another post.
                viewHolder.content_single_image.setTag(R.id.circle_list_item_bottom_single, loadUrl);
                ImageLoader.loadBitmap(context, imageurl, new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (loadUrl.equals(viewHolder.content_single_image.getTag(R.id.circle_list_item_bottom_single))) {
                            viewHolder.content_single_image.setImageBitmap(resource);
                        }
                    }
                });

            } else {
                viewHolder.content_ImageGridView.setVisibility(View.GONE);
                viewHolder.content_single_image.setVisibility(View.GONE);
            }
        }

        if (viewHolder.bottom_source != null) {
            // The circle name is parsed from the post content and written back to the model on
            // every bind.
            model.setCircle_name(CircleListParser.getInstance().parseCircleName(model.getContent()));
            if (StringUtil.isNotEmpty(model.getCircle_name())) {
                final circle_list_model final_model = model;
                // The source shows only outside that circle's own list, meaning the circleId
                // argument is empty or differs from the post's circle. Example: circleId "7" and a
                // post in circle "7" hide it.
                if (StringUtil.isEmpty(circleId) || (StringUtil.isNotEmpty(circleId) && !circleId
                        .equals(model.getCircle_Id()))) {
                    viewHolder.bottom_source.setText(Html.fromHtml("来源:<font color=\"#2990df\">"
                            + model.getCircle_name() + "</font>"));
                    viewHolder.bottom_source.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.bottom_source.setVisibility(View.GONE);
                }
                // The listener is set whenever a circle name exists, even when the source line is
                // hidden.
                viewHolder.bottom_source.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCirclePostList(final_model);
                    }
                });
            } else {
                viewHolder.bottom_source.setVisibility(View.GONE);
            }
        }

        // The counters use the temporary totals. Their text is always set, but each one is visible
        // only when its value is above zero.
        viewHolder.bottom_support.setText("" + model.getTempPraiseTotal());
        viewHolder.bottom_observation.setText("" + model.getTempCommentTotal());

        if (model.getTempPraiseTotal() > 0) {
            viewHolder.bottom_support.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bottom_support.setVisibility(View.GONE);
        }

        if (model.getTempCommentTotal() > 0) {
            viewHolder.bottom_observation.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bottom_observation.setVisibility(View.GONE);
        }

        // An empty address hides the position line, but its text is still set just below.
        if (model.getAddress().equals("")) {
            viewHolder.bottom_position.setVisibility(View.GONE);
        } else {
            viewHolder.bottom_position.setVisibility(View.VISIBLE);
        }

        viewHolder.bottom_position.setText(model.getAddress());

        // If isSupport is "true", the pressed icon is shown and the support layout is disabled so
        // the post cannot be praised again. Otherwise both are enabled, which also undoes the
        // disable applied on tap in ItemClickListener.
        if (model.getIsSupport().equals("true")) {
            viewHolder.bottom_support_iv.setImageResource(R.drawable.ic_circle_praise_press);
            viewHolder.bottom_support_iv.setEnabled(false);
            viewHolder.support_LinearLayout.setEnabled(false);
        } else {
            viewHolder.bottom_support_iv.setImageResource(R.drawable.ic_circle_praise_normal);
            viewHolder.bottom_support_iv.setEnabled(true);
            viewHolder.support_LinearLayout.setEnabled(true);
        }
    }

    /**
     * Bind praise list
     */
    protected void bindPraiseList(CircleListBaseViewHolder holder, int praiseTotal,
                                  List<CircleDetailsPraiseInfo> praiseInfos) {
        holder.bottom_praise_list_tv.setTextColor(context.getResources().getColor(R.color.cl_gray1));
        // The text must be cleared first because the names are added with append.
        holder.bottom_praise_list_tv.setText("");

        for (int i = 0; i < praiseInfos.size(); i++) {
            CircleDetailsPraiseInfo info = praiseInfos.get(i);
            // The separator follows every name except the last, so names A, B and C show as A,
            // separator, B, separator, C.
            String spanStr = i == praiseInfos.size() - 1 ? info.getName() :
                    (info.getName() + context.getString(R.string.circle_list_common_praise_separator));
            SpannableString spanableInfo = new SpannableString(spanStr);
            // Each whole name, including its separator, is a link to that user's profile.
            spanableInfo.setSpan(new ArchiveLinkSpan(info.getArchiveId()), 0,
                    spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.bottom_praise_list_tv.append(spanableInfo);
        }

        // LinkMovementMethod is required for ClickableSpan taps to reach ArchiveLinkSpan. The
        // transparent highlight hides the tap colour.
        holder.bottom_praise_list_tv.setMovementMethod(LinkMovementMethod.getInstance());
        holder.bottom_praise_list_tv.setHighlightColor(Color.TRANSPARENT);

        // The total, not the list size, is compared with 3. Example: a total of 5 with three
        // listed names shows the three names followed by the suffix string.
        if (praiseTotal > 3) {
            holder.bottom_praise_list_tv.append(context.getString(R.string.circle_list_common_dengdeng));
        }
    }

    /**
     * Bind comment list
     */
    protected void bindCommentList(CircleListBaseViewHolder holder, int commentTotal,
                                   final circle_list_model model) {
        // Clearing first keeps rows from accumulating across rebinds of a recycled holder.
        if (holder.bottom_review_content_ll.getChildCount() > 0) {
            holder.bottom_review_content_ll.removeAllViews();
        }

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. This one params object, with a 5dp top
        // margin, is shared by every comment and reply row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = CommonUtils.dipToPx(context, 5);
        params.gravity = Gravity.CENTER_VERTICAL;

        List<CircleDetailsReviewInfo> list = model.getCommentList();

        for (int i = 0; i < list.size(); i++) {
            ClickableSpanTextView t = new ClickableSpanTextView(context);
            t.setTextColor(context.getResources().getColor(R.color.cl_gray1));
            t.setHighlightColor(Color.TRANSPARENT);
            t.setTextSize(14);
            t.setText("");
            // The tag holds the index of the top-level comment. ReplyClickListener reads it to
            // find the parent comment.
            t.setTag(i);

            CircleDetailsReviewInfo rMsg = list.get(i);
            // A comment row is the linked author name, the separator, then the content formatted
            // by ContentFormatter.
            SpannableString spanableReviewInfo = new SpannableString(rMsg.getName());
            spanableReviewInfo.setSpan(new ArchiveLinkSpan(rMsg.getArchiveId()), 0,
                    rMsg.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            t.append(spanableReviewInfo);
            t.append(context.getString(R.string.circle_list_common_review_separator));
            t.append(ContentFormatter.getInstance().format(rMsg.getContent()));
            t.setMovementMethod(LinkMovementMethod.getInstance());
            // The row's click listener gets the comment index i, while a tap on the name span is
            // handled by ArchiveLinkSpan.
            t.setOnClickListener(new ReviewClickListener(model, i));
            holder.bottom_review_content_ll.addView(t, params);

            // Handle nested replies
            List<CircleDetailsPostReviewInfo> reviewReplyList = rMsg.getPostReplyVos();
            // Nested replies follow their comment as separate rows in the same layout. A null or
            // empty reply list adds no rows.
            if (reviewReplyList != null && reviewReplyList.size() > 0) {
                for (int j = 0; j < reviewReplyList.size(); j++) {
                    ClickableSpanTextView tv = new ClickableSpanTextView(context);
                    tv.setTextColor(context.getResources().getColor(R.color.cl_gray1));
                    tv.setHighlightColor(Color.TRANSPARENT);
                    tv.setTextSize(14);
                    tv.setText("");
                    // Reply rows carry the parent comment's index i, while their listener gets the
                    // reply's own index j.
                    tv.setTag(i);

                    CircleDetailsPostReviewInfo reviewReplyInfo = reviewReplyList.get(j);
                    // A reply row is the replier's linked name, a literal word, the target's
                    // linked name, the separator, then the formatted content.
                    SpannableString spanableReplyInfo = new SpannableString(reviewReplyInfo.getReplyName());
                    spanableReplyInfo.setSpan(new ArchiveLinkSpan(reviewReplyInfo.getReplyArchiveId()), 0,
                            reviewReplyInfo.getReplyName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tv.append(spanableReplyInfo);
                    SpannableString spanableReviewReplyInfo = new SpannableString(reviewReplyInfo.getToReplyName());
                    spanableReviewReplyInfo.setSpan(new ArchiveLinkSpan(reviewReplyInfo.getToReplyArchiveId()), 0,
                            reviewReplyInfo.getToReplyName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.append("回复");
                    tv.append(spanableReviewReplyInfo);
                    tv.append(context.getString(R.string.circle_list_common_review_separator));
                    tv.append(ContentFormatter.getInstance().format(reviewReplyInfo.getContent()));
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setOnClickListener(new ReplyClickListener(model, j));
                    holder.bottom_review_content_ll.addView(tv, params);
                }
            }
        }

        // More than three comments in total adds a see-all link after the rows. It requires login
        // and opens the review details screen with the post's id.
        if (commentTotal > 3) {
            TextView t = new TextView(context);
            t.setTextColor(context.getResources().getColor(R.color.light_blue3));
            t.setHighlightColor(Color.TRANSPARENT);
            t.setTextSize(14);
            t.setText(context.getString(R.string.circle_list_common_see_all));
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!LoginBusiness.create(context).isLoggedIn()) {
                        LoginPrompt.showLoginPrompt(context);
                    } else {
                        Intent reviewIntent = new Intent(context, CircleReviewDetailsActivity.class);
                        reviewIntent.putExtra("postId", model.getNote_Id());
                        context.startActivity(reviewIntent);
                    }
                }
            });

            // The link uses its own wrap-content params with the same 5dp top margin, so it is
            // only as wide as its text.
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(-2, -2);
            lParams.gravity = Gravity.CENTER_VERTICAL;
            lParams.setMargins(0, CommonUtils.dipToPx(context, 5), 0, 0);
            holder.bottom_review_content_ll.addView(t, lParams);
        }
    }

    /**
     * Open user profile
     */
    private void openUserProfile(String archiveID) {
        // A null id does nothing. An id equal to the logged-in user's archive id opens the user's
        // own page with no extras; any other id opens the contact page with archiveId.
        if (archiveID != null) {
            if (LoginConfigStore.loadLoginConfig().getArchiveId().equals(archiveID)) {
                Intent in = new Intent(context, Me_UserInfo_V2.class);
                context.startActivity(in);
            } else {
                Intent in = new Intent(context, Contacts_UserInfo_V2.class);
                in.putExtra("archiveId", archiveID);
                context.startActivity(in);
            }
        }
    }

    /**
     * Open circle post list
     */
    public void openCirclePostList(final circle_list_model final_model) {
        Intent intent = new Intent(context, CirclePostListActivity.class);
        // The circle id is passed under the extra key "i1".
        intent.putExtra("i1", final_model.getCircle_Id());
        context.startActivity(intent);
    }

    /**
     * Set text with its first line indented
     */
    public void setTextWithIndent(TextView t, String title) {
        // A null view is ignored. Empty text is set as is, without a span.
        if (t != null) {
            try {
                if (!TextUtils.isEmpty(title)) {
                    SpannableString mSpanStr = new SpannableString(title);
                    // The whole text gets an IndentSpan that indents only the first line, by 23dp;
                    // later lines start at the margin.
                    IndentSpan span = new IndentSpan(1, 23);
                    mSpanStr.setSpan(span, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    t.setText(mSpanStr);
                } else {
                    t.setText(title);
                }
            } catch (Exception ext) {
                // Any exception is printed and swallowed, so the view may keep its previous text.
                ext.printStackTrace();
            }
        }
    }

    /**
     * Item click listener class
     */
    public class ItemClickListener implements View.OnClickListener {

        /**
         * These are captured when setItemClickListeners runs, so they are only correct while the
         * holder still shows that post.
         */
        private CircleListBaseViewHolder viewHolder;
        private circle_list_model model;
        private int position;

        public ItemClickListener(CircleListBaseViewHolder viewHolder, circle_list_model model, int position) {
            this.viewHolder = viewHolder;
            this.model = model;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The case is chosen by the tapped view's id, which is why each wired view keeps its
            // layout id.
            switch (v.getId()) {
                case R.id.circle_list_item_top_icon_imageView:
                case R.id.circle_list_item_top_nickName_textView:
                    // Every case except the single image first requires login and shows the login
                    // prompt otherwise.
                    if (!LoginBusiness.create(context).isLoggedIn()) {
                        LoginPrompt.showLoginPrompt(context);
                    } else {
                        if (replyHandler != null) {
                            replyHandler.getReviewInputBox().reset();
                            replyHandler.getReviewInputBox().hideKeyboard();
                        }
                        // The author's archive id is turned into a string before opening the
                        // profile.
                        openUserProfile(String.valueOf(model.getArchiveId()));
                    }
                    break;
                case R.id.circle_list_item_bottom_support_lay:
                    if (!LoginBusiness.create(context).isLoggedIn()) {
                        LoginPrompt.showLoginPrompt(context);
                    } else {
                        if (replyHandler != null) {
                            replyHandler.getReviewInputBox().reset();
                            replyHandler.getReviewInputBox().hideKeyboard();
                            // The support layout is disabled before the request is sent, which
                            // blocks a second tap. It comes back only when bindContent runs again
                            // and isSupport is not "true".
                            viewHolder.support_LinearLayout.setEnabled(false);
                            // The position lets the handler find this item after the praise.
                            replyHandler.praisePost(position, model.getNote_Id());
                        }
                    }
                    break;
                case R.id.circle_list_item_bottom_menu_lay:
                    if (!LoginBusiness.create(context).isLoggedIn()) {
                        LoginPrompt.showLoginPrompt(context);
                    } else {
                        if (replyHandler != null) {
                            replyHandler.getReviewInputBox().reset();
                            replyHandler.getReviewInputBox().hideKeyboard();
                            // The menu request gets the whole model along with the position.
                            replyHandler.showPostActions(position, model);
                        }
                    }
                    break;
                case R.id.circle_list_item_bottom_observation_lay:
                    if (!LoginBusiness.create(context).isLoggedIn()) {
                        LoginPrompt.showLoginPrompt(context);
                    } else {
                        if (replyHandler != null) {
                            // Inside MainActivity the bottom bar is hidden so the review input box
                            // can take its place.
                            if (context instanceof MainActivity) {
                                ((MainActivity) context).getBottomBar().setVisibility(View.GONE);
                            }
                            if (replyHandler.getInputView() != null)
                                replyHandler.getInputView().setVisibility(View.GONE);

                            // The input box is shown and given the keyboard and the new-review
                            // hint.
                            replyHandler.getReviewInputBox().getInputLayout().setVisibility(View.VISIBLE);
                            replyHandler.getReviewInputBox().showKeyboard();
                            replyHandler.getReviewInputBox().getEditText().setHint(
                                    context.getString(R.string.circle_details_add_review_hint));

                            // Each tap creates a new clickReplyInfo and fills it with the current
                            // user as replier and the post author as target before it is stored
                            // on the model.
                            clickReplyInfo = new CircleDetailsPostReviewInfo();
                            clickReplyInfo.setReplyArchiveId(LoginConfigStore.loadLoginConfig().getArchiveId());
                            clickReplyInfo.setToReplyArchiveId(model.getArchiveId());
                            clickReplyInfo.setReplyName(LoginConfigStore.loadLoginConfig().getNickname());
                            clickReplyInfo.setToReplyName(model.getNickName());
                            model.setClickReplyInfo(clickReplyInfo);
                            // Type "1" with the post's position sets up a review on the post
                            // itself.
                            replyHandler.setReplyTarget("1", position, model);
                        }
                    }
                    break;
                // The single-image case has no login check; it only closes the input box and opens
                // the viewer.
                case R.id.circle_list_item_bottom_single: {
                    if (replyHandler != null) {
                        replyHandler.getReviewInputBox().reset();
                        replyHandler.getReviewInputBox().hideKeyboard();
                    }

                    Intent intent = new Intent(context, ImageShowBigActivity.class);
                    intent.putExtra("type", "circle");
                    intent.putExtra("ArchiveId", model.getArchiveId());
                    intent.putExtra("UserName", model.getNickName());
                    intent.putExtra("UserIcon", model.getIcon());
                    intent.putExtra("imageUri", model.getPostImageList().get(0));
                    intent.putStringArrayListExtra("imageUrls", model.getPostImageList());
                    context.startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Review click listener class
     */
    class ReviewClickListener implements View.OnClickListener {
        /**
         * model and position identify the tapped top-level comment.
         */
        private circle_list_model model;
        private int position;

        public ReviewClickListener(circle_list_model model, int position) {
            this.model = model;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!LoginBusiness.create(context).isLoggedIn()) {
                LoginPrompt.showLoginPrompt(context);
            } else if (replyHandler != null) {
                // The pressed background marks the row being replied to; ArchiveLinkSpan clears it
                // when a name is tapped.
                v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_press_bg));
                CircleDetailsReviewInfo reviewInfo = model.getCommentList().get(position);

                // On the user's own comment, only reply type "1" is set and the input box is not
                // opened. On anyone else's comment, the input box opens with reply type "2" and a
                // hint naming the author.
                if (reviewInfo.getArchiveId().equals(LoginConfigStore.loadLoginConfig().getArchiveId())) {
                    replyHandler.setReplyTarget("1", position, model);
                } else {
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).getBottomBar().setVisibility(View.GONE);
                    }
                    if (replyHandler.getInputView() != null)
                        replyHandler.getInputView().setVisibility(View.GONE);

                    replyHandler.getReviewInputBox().getInputLayout().setVisibility(View.VISIBLE);
                    replyHandler.getReviewInputBox().showKeyboard();
                    replyHandler.setReplyTarget("2", position, model);

                    if (reviewInfo != null) {
                        replyHandler.getReviewInputBox().getEditText().setHint("回复" + reviewInfo.getName() + ":");
                    }
                }
            }
        }
    }

    /**
     * Reply click listener class
     */
    class ReplyClickListener implements View.OnClickListener {
        /**
         * position is the reply's index within its parent comment, not within the whole thread.
         */
        private circle_list_model model;
        private int position;

        public ReplyClickListener(circle_list_model model, int position) {
            this.model = model;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!LoginBusiness.create(context).isLoggedIn()) {
                LoginPrompt.showLoginPrompt(context);
            } else if (replyHandler != null) {
                v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_press_bg));
                // The view's tag holds the index of the parent comment
                int mPosition = (Integer) v.getTag();

                CircleDetailsReviewInfo reviewInfo = model.getCommentList().get(mPosition);

                // The parent comment index comes from the tag and the reply index from the
                // constructor, so both are needed to find the reply.
                clickReplyInfo = reviewInfo.getPostReplyVos().get(position);
                model.setClickReplyInfo(clickReplyInfo);

                // The user's own reply sets type "1" without opening input. A reply by anyone else
                // opens the input box with type "2" and a hint naming that replier.
                if (clickReplyInfo.getReplyArchiveId().equals(LoginConfigStore.loadLoginConfig().getArchiveId())) {
                    replyHandler.setReplyTarget("1", position, model);
                } else {
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).getBottomBar().setVisibility(View.GONE);
                    }
                    if (replyHandler.getInputView() != null)
                        replyHandler.getInputView().setVisibility(View.GONE);

                    replyHandler.getReviewInputBox().getInputLayout().setVisibility(View.VISIBLE);
                    replyHandler.getReviewInputBox().showKeyboard();
                    replyHandler.setReplyTarget("2", position, model);

                    if (clickReplyInfo != null) {
                        replyHandler.getReviewInputBox().getEditText().setHint("回复" + clickReplyInfo.getReplyName() + ":");
                    }
                }
            }
        }
    }

    /**
     * Archive link span class
     */
    class ArchiveLinkSpan extends ClickableSpan {
        /**
         * This is the profile opened when the span is tapped. It is compared with the logged-in
         * user's id.
         */
        private String archiveId;

        public ArchiveLinkSpan(String archiveId) {
            this.archiveId = archiveId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Names are drawn in light_blue3 with no underline, overriding the default link style.
            ds.setColor(context.getResources().getColor(R.color.light_blue3));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(final View v) {
            // The span does nothing in any other kind of view.
            if (v instanceof ClickableSpanTextView) {
                // When the view reports that a span was tapped, a profile opens. Otherwise the
                // view's span-click state is reset.
                if (((ClickableSpanTextView) v).isSpanClicked()) {
                    if (!LoginBusiness.create(context).isLoggedIn()) {
                        LoginPrompt.showLoginPrompt(context);
                    } else {
                        if (replyHandler != null) {
                            replyHandler.getReviewInputBox().reset();
                            replyHandler.getReviewInputBox().hideKeyboard();
                        }
                        // This clears any pressed background left on the row by the review or
                        // reply listeners.
                        v.setBackgroundDrawable(null);
                        if (archiveId.equals(LoginConfigStore.loadLoginConfig().getArchiveId())) {
                            Intent in = new Intent(context, Me_UserInfo_V2.class);
                            context.startActivity(in);
                        } else {
                            Intent in = new Intent(context, Contacts_UserInfo_V2.class);
                            in.putExtra("archiveId", archiveId);
                            context.startActivity(in);
                        }
                    }
                } else {
                    ((ClickableSpanTextView) v).resetSpanClick();
                }
            }
        }
    }

    /**
     * Indent span class
     */
    class IndentSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
        /**
         * This is the number of leading lines that get the indent, as returned by
         * getLeadingMarginLineCount.
         */
        private int lineCount;
        private int indent;

        public IndentSpan(int lines, int indent) {
            lineCount = lines;
            this.indent = indent;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            // The indent value is in dp and converted to pixels. Lines after the first lineCount
            // lines get no margin.
            return first ? DensityUtil.dpToPx(indent) : 0;
        }

        /**
         * Nothing is drawn; the span only reserves empty space.
         */
        @Override
        public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir,
                                      int top, int baseline, int bottom, CharSequence text,
                                      int start, int end, boolean first, Layout layout) {
        }

        @Override
        public int getLeadingMarginLineCount() {
            // With a count of 1, as setTextWithIndent uses, only the first line is indented.
            return lineCount;
        }
    }
}
