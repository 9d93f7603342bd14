/*
 * Builds the body for normal and shared posts. The title is filled only for text type 2, and the
 * content always goes through the base formatter. A share card appears only when the post has a
 * share URL. Tapping the card opens WebViewActivity with the share URL, the collected flag and the
 * owner details held by this instance.
 */
package com.dorravex.OAConnect.view.circle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorravex.OAConnect.Model.circle.PostDetails.PostNormal;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.Util.image.ImageLoader;

/**
 * 普通帖子与分享帖子：标题（textType 2）、正文、分享卡片、图片
 */
public class GeneralPostView extends BasePostView {
    private CircleDetailsPostInfo postInfo;
    private boolean isCollected;

    public GeneralPostView(Context context, CircleDetailsPostInfo postInfo, boolean isCollected) {
        super(context);
        this.postInfo = postInfo;
        this.isCollected = isCollected;
    }

    public View createView(final PostNormal post) {
        inflate();
        // For other text types the title view keeps the visibility the layout gives it.
        if (post.getTextType() == 2) {
            setText(R.id.circle_post_title, post.getTitle());
        }
        setContent(post.getContent());
        if (!TextUtils.isEmpty(post.getShareUrl())) {
            View share = rootView.findViewById(R.id.circle_post_share_layout);
            share.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(post.getShareIcon(), R.drawable.image_defalut, (ImageView) rootView.findViewById(R.id.circle_post_share_icon));
            setText(R.id.circle_post_share_summary, post.getShareSummary());
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // Extras: the share URL, from fixed at 2, the collected flag, and the post
                    // owner's id, nickname and head icon from postInfo.
                    intent.putExtra("url", post.getShareUrl());
                    intent.putExtra("from", 2);
                    intent.putExtra("isCollect", isCollected);
                    intent.putExtra("originId", postInfo.getOwnerId());
                    intent.putExtra("originName", postInfo.getNickName());
                    intent.putExtra("originImg", postInfo.getHeadIcon());
                    context.startActivity(intent);
                }
            });
        }
        setImages(post.getPostImage());
        return rootView;
    }
}
