/*
 * Builds a technology post body with the title, formatted content and image grid. The subtitle
 * view is not set.
 */
package com.dorravex.OAConnect.view.circle;

import android.content.Context;
import android.view.View;

import com.dorravex.OAConnect.Model.circle.PostDetails.PostTechnology;
import com.dorravex.OAConnect.R;

/**
 * 技术帖子：标题、正文、图片
 */
public class TechnologyPostView extends BasePostView {

    public TechnologyPostView(Context context) {
        super(context);
    }

    public View createView(PostTechnology post) {
        inflate();
        setText(R.id.circle_post_title, post.getTitle());
        setContent(post.getContent());
        setImages(post.getPostImage());
        return rootView;
    }
}
