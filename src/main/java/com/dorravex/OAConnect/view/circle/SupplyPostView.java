/*
 * Builds a supply post body with the product name as the title, a unit-price label plus the price
 * as the subtitle, and the image grid. Content is not shown.
 */
package com.dorravex.OAConnect.view.circle;

import android.content.Context;
import android.view.View;

import com.dorravex.OAConnect.Model.circle.PostDetails.PostSupply;
import com.dorravex.OAConnect.R;

/**
 * 供应帖子：产品名、单价、图片
 */
public class SupplyPostView extends BasePostView {

    public SupplyPostView(Context context) {
        super(context);
    }

    public View createView(PostSupply post) {
        inflate();
        setText(R.id.circle_post_title, post.getProductName());
        setText(R.id.circle_post_subtitle, context.getString(R.string.collect_danjia) + post.getUnitPrice());
        setImages(post.getPostImage());
        return rootView;
    }
}
