/*
 * Builds an inquiry post body with the title, formatted content and image grid. No subtitle is
 * set, so the subtitle view keeps its layout visibility.
 */
package com.dorravex.OAConnect.view.circle;

import android.content.Context;
import android.view.View;

import com.dorravex.OAConnect.Model.circle.PostDetails.PostInquiry;
import com.dorravex.OAConnect.R;

/**
 * 询价帖子：标题、正文、图片
 */
public class InquiryPostView extends BasePostView {

    public InquiryPostView(Context context) {
        super(context);
    }

    public View createView(PostInquiry post) {
        inflate();
        setText(R.id.circle_post_title, post.getTitle());
        setContent(post.getContent());
        setImages(post.getPostImage());
        return rootView;
    }
}
