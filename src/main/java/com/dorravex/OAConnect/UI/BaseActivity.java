/*
 * Base activity for the app's screens. It keeps mContext, pairs umeng analytics calls with resume
 * and pause, passes permission results to PermissionHelper, and offers a login check and a jump to
 * the login screen. Its initTitleBar methods bind the title bar views, which a layout may lack,
 * and then show only the parts the caller asks for.
 */
package com.dorravex.OAConnect.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of every screen: the shared title bar (layout include with bar_left, bar_title, bar_right, bar_btn,
 * bar_right_chatBubbles) and the login gate.
 */
public class BaseActivity extends FragmentActivity {
    protected Context mContext;
    protected RelativeLayout bar_left, bar_right;
    protected TextView bar_title;
    protected Button bar_btn;
    protected View bar_right_chatBubbles;
    protected MaterialDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so mContext is ready for anything super.onCreate calls into.
        mContext = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // umeng pairs this call with the one in onPause to measure time spent on each screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionsResult(permissions, grantResults);
    }

    public String initTag() {
        return getClass().getSimpleName();
    }

    public boolean isLogin() {
        return LoginBusiness.create(this).isLoggedIn();
    }

    public void toLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("i1", "noLogin");
        startActivity(intent);
    }

    public void goBack() {
        finish();
    }

    private void bindTitleBar(String title) {
        bar_left = (RelativeLayout) findViewById(R.id.bar_left);
        bar_right = (RelativeLayout) findViewById(R.id.bar_right);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_btn = (Button) findViewById(R.id.bar_btn);
        bar_right_chatBubbles = findViewById(R.id.bar_right_chatBubbles);
        // Every view is null-checked, so a layout that has no title bar, or only part of one, is
        // left alone.
        if (bar_title != null && title != null) {
            bar_title.setText(title);
        }
        // The button and chat bubbles start hidden, so each initTitleBar variant shows only what
        // it was given.
        if (bar_btn != null) {
            bar_btn.setVisibility(View.GONE);
        }
        if (bar_right_chatBubbles != null) {
            bar_right_chatBubbles.setVisibility(View.GONE);
        }
    }

    private void setRightImage(Integer rightImageRes) {
        if (bar_right == null) {
            return;
        }
        // A null resource hides the right area; otherwise the area's first child must be an
        // ImageView or the cast fails.
        if (rightImageRes == null) {
            bar_right.setVisibility(View.GONE);
        } else {
            ((ImageView) bar_right.getChildAt(0)).setImageResource(rightImageRes);
            bar_right.setVisibility(View.VISIBLE);
        }
    }

    private void backOnLeft() {
        if (bar_left != null) {
            // The left area calls finish directly, so overriding goBack does not change what it
            // does.
            bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void initTitleBar(String title, Integer rightImageRes) {
        bindTitleBar(title);
        setRightImage(rightImageRes);
        backOnLeft();
    }

    /**
     * Unlike the other variants, this one sets no click on the left area. The bubble image is set
     * only when the view is an ImageView, but the view is shown for any view type once a resource
     * is given.
     */
    protected void initTitleBarWithoutClick(String title, Integer chatBubbleRes, Integer rightImageRes) {
        bindTitleBar(title);
        setRightImage(rightImageRes);
        if (bar_right_chatBubbles != null && chatBubbleRes != null) {
            if (bar_right_chatBubbles instanceof ImageView) {
                ((ImageView) bar_right_chatBubbles).setImageResource(chatBubbleRes);
            }
            bar_right_chatBubbles.setVisibility(View.VISIBLE);
        }
    }

    protected void initTitleBarBtn(String title, String btnText) {
        bindTitleBar(title);
        // The right image is always hidden here; the text button appears only when btnText is
        // non-empty.
        setRightImage(null);
        if (bar_btn != null && !TextUtils.isEmpty(btnText)) {
            bar_btn.setText(btnText);
            bar_btn.setVisibility(View.VISIBLE);
        }
        backOnLeft();
    }

    protected void initTitleBarBtn(String title, int btnTextRes) {
        // Resolves the string resource and takes the String path, so an empty string keeps the
        // button hidden.
        initTitleBarBtn(title, getString(btnTextRes));
    }
}
