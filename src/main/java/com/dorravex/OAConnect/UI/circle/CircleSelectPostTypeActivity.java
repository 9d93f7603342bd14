/*
 * Fills two buttons from the post-type rows passed in the intent and hides any button without a
 * row. Each row's type id is looked up in the local post-type table to get its name and how to
 * open it. A tap hands off to openPostType and then closes this chooser. findType and openPostType
 * are static and package-visible, needing only a Context and the circle id.
 */
package com.dorravex.OAConnect.UI.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dorravex.OAConnect.Manager.circle.CirclePosttypeDao;
import com.dorravex.OAConnect.Model.circle.circle_info_posttype;
import com.dorravex.OAConnect.Model.circle.circle_posttype;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.webbrower.WebViewUtil;

import java.util.List;

/**
 * Choice between a circle's two post types ("i1" = "SupplyBuyPost" or "JobRecruitPost", "i2" = circle
 * id, "i3" = the two circle_info_posttype rows); the pick opens the composer or the type's web page.
 */
public class CircleSelectPostTypeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_circle_select_post_type);
        initTitleBar(getString(R.string.s2_post_type_title), null);
        final String circleId = getIntent().getStringExtra("i2");
        @SuppressWarnings("unchecked")
        List<circle_info_posttype> types = (List<circle_info_posttype>) getIntent().getSerializableExtra("i3");
        int[] buttons = {R.id.s2_post_type_first, R.id.s2_post_type_second};
        for (int i = 0; i < buttons.length; i++) {
            Button button = (Button) findViewById(buttons[i]);
            // For example, a one-row list shows the first button and hides the second.
            if (types == null || types.size() <= i) {
                button.setVisibility(View.GONE);
                continue;
            }
            // type is null when the local table has no matching row. The button then shows an
            // empty label, and a tap only closes the screen because openPostType returns early.
            final circle_posttype type = findType(types.get(i).getPosttypeid());
            button.setText(type != null ? type.getPosttypename() : "");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPostType(mContext, circleId, type);
                    finish();
                }
            });
        }
    }

    static circle_posttype findType(String postTypeId) {
        // Takes the first row that matches the id, or null when the query returns nothing.
        List<circle_posttype> list = CirclePosttypeDao.getInstance().query("posttypeid=? ", new String[]{postTypeId}, "");
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /** A native type opens PostCircleActivity, any other its web page with the circle id appended. */
    static void openPostType(Context context, String circleId, circle_posttype type) {
        if (type == null) {
            return;
        }
        if (type.isNative()) {
            Intent intent = new Intent(context, PostCircleActivity.class);
            intent.putExtra("from", 1);
            intent.putExtra("i1", circleId);
            // parseInt needs a decimal posttypeid here; a non-numeric id throws
            // NumberFormatException.
            intent.putExtra("i2", Integer.parseInt(type.getPosttypeid()));
            context.startActivity(intent);
        } else if (!TextUtils.isEmpty(type.getUrl())) {
            // The circle id is joined with "&", so the stored URL must already carry a query
            // string. For example, "page?a=1" becomes "page?a=1&circleId=7". A type that is
            // neither native nor has a URL opens nothing.
            WebViewUtil.toWebViewActivity(type.getUrl() + "&circleId=" + circleId, context);
        }
    }
}
