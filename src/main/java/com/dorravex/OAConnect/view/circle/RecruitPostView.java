/*
 * Builds a recruitment post body: the job name is the title and a salary label is the subtitle.
 */
package com.dorravex.OAConnect.view.circle;

import android.content.Context;
import android.view.View;

import com.dorravex.OAConnect.Manager.bll.circle.SalaryLookup;
import com.dorravex.OAConnect.Model.circle.PostDetails.PostRecruit;
import com.dorravex.OAConnect.R;

/**
 * 招聘帖子：职位名称、薪资范围
 */
public class RecruitPostView extends BasePostView {

    public RecruitPostView(Context context) {
        super(context);
    }

    public View createView(PostRecruit post) {
        inflate();
        setText(R.id.circle_post_title, post.getJobName());
        // SalaryLookup maps the salary range value to display text, which is appended to the
        // label.
        setText(R.id.circle_post_subtitle, context.getString(R.string.collect_salary) + SalaryLookup.getInstance().getSalary(post.getSalaryRange()));
        return rootView;
    }
}
