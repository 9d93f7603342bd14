/*
 * Base for the app's support-library fragments. onCreate captures the host activity and an
 * inflater from it, and the login, navigation and back-stack helpers all use that activity.
 * rootView is never assigned here, so the title-bar and view-lookup helpers depend on a subclass
 * setting it first. Resume and pause report page start and end to the analytics agent under the
 * concrete class's simple name. The title-bar helpers wire the left bar to goBack, which pops the
 * back stack that addFragmentWithArgs pushes onto. Permission results are forwarded to the shared
 * PermissionHelper.
 */
package com.dorravex.OAConnect.UI.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.UI.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {
    protected LayoutInflater layoutInflater;
    protected View rootView;
    /**
     * Set in onCreate and null before then, so no helper that uses it may run earlier.
     */
    protected FragmentActivity hostActivity;
    /**
     * Holds the same reference as hostActivity, since both are assigned together in onCreate.
     */
    protected FragmentActivity activity;

    /**
     * Filled by the title-bar setters below, and null until one of them runs or when the layout
     * lacks the id.
     */
    protected RelativeLayout leftBar;
    protected RelativeLayout rightBar;
    protected TextView titleView;
    protected Button rightButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        activity = hostActivity;
        layoutInflater = LayoutInflater.from(hostActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same simple class name, so each visible
        // period is reported as one page.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // 丢弃保存的 Fragment 状态，不让系统自动恢复
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        // The removal above must happen before this call so that the superclass receives the
        // pruned bundle.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Lets a cached rootView be attached to a new container, since a View can have only one
     * parent. Throws NullPointerException if rootView is still null.
     */
    protected void removeFromParent() {
        // detach rootView from its current parent view
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    /**
     * Returns null both when rootView is not set yet and when no descendant has the id, so callers
     * must null-check.
     */
    protected View findViewSafe(final int resId) {
        View v = null;
        if (rootView != null) {
            v = rootView.findViewById(resId);
        }
        return v;
    }

    /**
     * Delegates straight to findViewSafe, so it gives the same null results.
     */
    protected View findView(int id) {
        return findViewSafe(id);
    }

    protected boolean isNetworkAvailable() {
        return NetworkManager.getInstance().isNetworkAvailable();
    }

    /**
     * Here this only detaches rootView from its parent, and subclasses can override it to rebuild
     * content.
     */
    protected void refreshView() {
        removeFromParent();
    }

	/*
     * title bar
	 */

    protected void setTitleBar(String title, int btnText) {
        // Resolves the button label from a string resource. getString throws if the fragment is
        // not attached to a context.
        String buttonText = getString(btnText);
        this.setTitleBarWithButton(title, buttonText);
    }

    /**
     * Expects rootView to be set. Each bar view is optional and is skipped when the layout lacks
     * its id.
     */
    protected void setTitleBarWithButton(String title, String btnText) {
        leftBar = (RelativeLayout) rootView.findViewById(R.id.bar_left);
        if (leftBar != null) {
            leftBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
        }

        titleView = (TextView) rootView.findViewById(R.id.bar_title);
        if (titleView != null) {
            // A null or empty title leaves whatever text the layout already shows.
            if (!TextUtils.isEmpty(title))
                titleView.setText(title);
        }

        rightButton = (Button) rootView.findViewById(R.id.bar_btn);
        if (rightButton != null) {
            // A null or empty label hides the button with GONE so it takes no space. Otherwise the
            // button is shown and labelled.
            if (!TextUtils.isEmpty(btnText)) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(btnText);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
    }

    protected void setTitleResWithImage(int titleRes, Integer resRightImage) {
        String title = getString(titleRes);
        this.setTitleWithImage(title, resRightImage);
    }

    /**
     * Unlike setTitleBarWithButton, only a null title is skipped here, so an empty string clears
     * the title text.
     */
    protected void setTitleWithImage(String title, Integer resRightImage) {
        leftBar = (RelativeLayout) rootView.findViewById(R.id.bar_left);
        if (leftBar != null)
            leftBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });

        titleView = (TextView) rootView.findViewById(R.id.bar_title);
        if (titleView != null)
            if (title != null)
                titleView.setText(title);

        rightBar = (RelativeLayout) rootView.findViewById(R.id.bar_right);
        if (rightBar != null) {
            if (resRightImage != null) {
                // Assumes the right bar's first child is an ImageView, and any other first child
                // throws ClassCastException. A null resRightImage hides the whole right bar
                // instead.
                ImageView iv = (ImageView) (rightBar.getChildAt(0));
                iv.setImageResource(resRightImage);
                rightBar.setVisibility(View.VISIBLE);
            } else {
                rightBar.setVisibility(View.GONE);
            }

        }
    }

	/*
     * others
	 */

    /**
     * 检查是否登录
     */
    public boolean isLoggedIn() {
        // Builds a fresh LoginBusiness from the host activity on every call.
        return LoginBusiness.create(hostActivity).isLoggedIn();
    }

    /**
     * 跳到登录界面
     */
    public void gotoLogin() {
        Intent intent = new Intent(hostActivity, LoginActivity.class);
        intent.putExtra("i1", "noLogin");
        startActivity(intent);
    }

    /**
     * add a fragment to the activity's content frame
     */
    public void addFragment(Fragment newFrag) {
        // Passing null args leaves any arguments already set on newFrag untouched.
        this.addFragmentWithArgs(null, newFrag);
    }

    /**
     * add a fragment to the activity's content frame, with bundle
     */
    public void addFragmentWithArgs(Bundle args, Fragment newFrag) {
        FragmentTransaction trans = hostActivity.getSupportFragmentManager().beginTransaction();
        if (args != null)
            newFrag.setArguments(args);

        // Adds on top of whatever sits in content_frame rather than replacing it, tagged with the
        // simple class name. Two instances of one class share that tag.
        trans.add(R.id.content_frame, newFrag, newFrag.getClass().getSimpleName());
        // Recording the transaction lets goBack's popBackStack remove this fragment again.
        trans.addToBackStack(null);
        // Commits even after the host's state is saved, at the cost that this addition can be lost
        // if the activity is then recreated.
        trans.commitAllowingStateLoss();
    }

    /**
     * go back to previous fragment(the previous page in the same activity)
     */
    public void goBack() {
        // The pop runs asynchronously, and nothing happens when the back stack is empty.
        hostActivity.getSupportFragmentManager().popBackStack();
    }

    /**
     * 处理动态权限申请的授权结果的回调.
     * 该方法由系统调用.
     *
     * @param requestCode  权限请求的requestCode
     * @param permissions  the requested permissions
     * @param grantResults for each permission requested
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //调用统一的权限助手去处理
        PermissionHelper.handlePermissionsResult(permissions, grantResults);

    }

    /**
     * 返回页面的名称
     */
    public String getPageName() {
        // Returns the same simple class name used for the analytics page events.
        return getClass().getSimpleName();
    }
}
