/*
 * Builds a job-seeking post body: the expected position is the title and a work-years label is the
 * subtitle.
 */
package com.dorravex.OAConnect.view.circle;

import android.content.Context;
import android.view.View;

import com.dorravex.OAConnect.Manager.bll.circle.WorkYearsLookup;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostJob;
import com.dorravex.OAConnect.R;

/**
 * 求职帖子：期望职位、工作年限
 */
public class JobPostView extends BasePostView {

    public JobPostView(Context context) {
        super(context);
    }

    public View createView(PostJob post) {
        inflate();
        setText(R.id.circle_post_title, post.getExpectPositionName());
        // WorkYearsLookup turns the raw work-year value into display text before it is appended to
        // the label.
        setText(R.id.circle_post_subtitle, context.getString(R.string.collect_workyear) + WorkYearsLookup.getInstance().getJobWorkYears(post.getWork_year()));
        return rootView;
    }
}
