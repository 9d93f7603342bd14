/*
 * Builds a pig-disease post body with the sickness phase as the subtitle, plus formatted content
 * and images. The title view is not set.
 */
package com.dorravex.OAConnect.view.circle;

import android.content.Context;
import android.view.View;

import com.dorravex.OAConnect.Model.circle.PostDetails.PostPigDisease;
import com.dorravex.OAConnect.R;

/**
 * 猪病帖子：发病阶段、正文、图片
 */
public class PigDiseasePostView extends BasePostView {

    public PigDiseasePostView(Context context) {
        super(context);
    }

    public View createView(PostPigDisease post) {
        inflate();
        setText(R.id.circle_post_subtitle, post.getSickPhaseTitle());
        setContent(post.getContent());
        setImages(post.getPostImage());
        return rootView;
    }
}
