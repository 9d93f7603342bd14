/*
 * Builds a purchase-request post body: the product name is the title, and the subtitle is a
 * quantity label followed by the total. Content and images are not shown.
 */
package com.dorravex.OAConnect.view.circle;

import android.content.Context;
import android.view.View;

import com.dorravex.OAConnect.Model.circle.PostDetails.PostBuy;
import com.dorravex.OAConnect.R;

/**
 * 求购帖子：产品名、数量
 */
public class BuyPostView extends BasePostView {

    public BuyPostView(Context context) {
        super(context);
    }

    public View createView(PostBuy post) {
        inflate();
        setText(R.id.circle_post_title, post.getProductName());
        setText(R.id.circle_post_subtitle, context.getString(R.string.collect_shuliang) + post.getTotal());
        return rootView;
    }
}
