/*
 * Runs the second step of industry-label selection: it lists the children of the first-level label
 * passed in under the "i1" extra, lets the user pick one, and stores the pair. onCreate builds the
 * views, preselects the locally saved second-level value and asks for storage permission. A tap on
 * the submit button leads to submitLabels, which either posts the choice to the server (request
 * code 1, answered in networkCallBack) or saves it locally. Both paths meet in
 * loadImageThenFinish, which may start a desktop-shortcut download and then calls finishFlow.
 * finishFlow broadcasts EventBus updates, closes the first-step page and, when started from the
 * splash flow, opens the guide or main page.
 */
package com.dorravex.OAConnect.UI.label;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Manager.bll.label.NetLabelManager;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.ActivityCloseEvent;
import com.dorravex.OAConnect.Model.label.LabelModel;
import com.dorravex.OAConnect.Model.label.UserLabelModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.GuidePageActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.Util.PrefUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.ImageUtil;
import com.dorravex.OAConnect.Util.DeviceUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * Note: 第二步 行业标签选择
 */
public class IndustryLabel2Activity extends BaseNetWorkActivity implements View.OnClickListener {

    public Button submitButton;//下一步按钮
    private TextView titleTextView;//标题
    private TextView bottomTextView;//底部提示textView
    private CommonEmptyView emptyView;//占位
    /**
     * Read from the "i1" extra in onCreate; setupLabelView calls getChildren() on it directly, so
     * the starting intent must carry this label.
     */
    private LabelModel parentLabel;//上游页面传入的一级标签(包括二级标签列表信息)
    /**
     * Stays null until the user taps a label; onClick refuses to submit while it is null.
     */
    private LabelModel selectedLabel;//二级标签Model
    private LinearLayout labelLayout;//标签布局
    private IndustryLabelView labelView;//标签列表view
    private ScrollView contentScrollView;//scrollView
    /**
     * Built in submitLabels but saved only once the server answers in networkCallBack, so it has
     * to outlive the request as a field.
     */
    private UserLabelModel userLabel;//用户保存的标签
    /**
     * Set asynchronously by the permission callback and read only in loadImageThenFinish; while no
     * answer has arrived it stays false and the shortcut step is skipped.
     */
    private boolean permissionGranted = false;//权限授权结果

    /**
     * True only when the "from" extra equals "splash"; it controls the title bar and what opens
     * after finishing.
     */
    private boolean fromSplash = false;//是否来自splash页面(即引导页)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.industry_label);
        initTitleBar(getString(R.string.me_industry_label_title), null);

        String from = getIntent().getStringExtra("from");
        // A missing extra leaves fromSplash false, so the page behaves as a normal settings page.
        if (from != null) {
            if (from.equals("splash")) {
                fromSplash = true;
            }
        }

        parentLabel = (LabelModel) getIntent().getSerializableExtra("i1");

        initViews();

        setupTitle();
        // 初始化界面
        setupLabelView();

        // 申请存储权限
        PermissionHelper.requestStorage(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Only records the result; nothing is loaded here, the flag is consulted when the
                // flow finishes.
                permissionGranted = true;
            }

            @Override
            public void onDenied(String permission) {
                // On denial the label can still be submitted; only the desktop shortcut is skipped
                // later.
                permissionGranted = false;
                ToastUtil.showToastRes(R.string.Permissons_Not_Storage);
            }
        });
    }

    /**
     * initViews 初始化组件
     */
    public void initViews() {
        // 初始化控件
        submitButton = (Button) this.findViewById(R.id.button_submit);
        titleTextView = ((TextView) this.findViewById(R.id.industry_title_textView));
        bottomTextView = (TextView) this.findViewById(R.id.industry_label_bottom_textView);

        labelLayout = (LinearLayout) this.findViewById(R.id.industry_label_layout);

        // The bottom hint is shown and clickable only in non-public builds; its click returns to
        // the first-step page through onClick.
        if (!DeviceUtil.isPublicVersion()) {
            bottomTextView.setVisibility(View.VISIBLE);
            bottomTextView.setOnClickListener(this);
        }
        submitButton.setVisibility(View.VISIBLE);

        submitButton.setOnClickListener(this);

        contentScrollView = (ScrollView) this.findViewById(R.id.sv_label_content);
        contentScrollView.setVisibility(View.VISIBLE);

        //占位界面
        emptyView = (CommonEmptyView) this.findViewById(R.id.ll_empty_view);
        // The labels arrive with the intent rather than from a request, so no loading or
        // placeholder view is needed.
        emptyView.setVisibility(View.GONE);
    }

    private void setupTitle() {
        // title显示
        String str1 = "选择最接近你的身份\n";
        String str2 = "为你呈现更多内容";

        // len1 includes the trailing newline, so the first style covers the whole first line: the
        // first string has 9 characters plus "\n", giving len1 = 10, and with the 8-character
        // second string len2 = 18, so the second span is [10, 18).
        int len1 = str1.length();
        int len2 = str1.length() + str2.length();

        SpannableString ss = new SpannableString(str1 + str2);
        ss.setSpan(new TextAppearanceSpan(this, R.style.industry_label_title_styles1), 0, len1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(this, R.style.industry_label_title_styles2), len1, len2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleTextView.setText(ss, TextView.BufferType.SPANNABLE);

        // 如果是从引导页进来的需要隐藏标题
        if (fromSplash) {
            // The splash flow has its own full-screen look, so the top bar is hidden there and
            // shown otherwise.
            findViewById(R.id.top_industry_include_bar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.top_industry_include_bar).setVisibility(View.VISIBLE);
        }
    }

    private void setupLabelView() {
        // Starts empty and stays so when no label is stored; otherwise the stored int is appended,
        // e.g. level2 12 becomes "12", which setSelectValue uses to mark the matching label.
        String checkbox_value = "";
        // 加载本地二级标签值
        if (UserLabelManager.loadUserLabel() != null) {
            checkbox_value += UserLabelManager.loadUserLabel().getLevel2();
        }
        // 设置标签列表
        labelView = new IndustryLabelView(mContext);
        labelView.setSelectValue(checkbox_value);
        labelView.setLabelModel(parentLabel.getChildren());
        // Tells the shared label view it is showing second-level labels.
        labelView.setLevel(2);
        labelLayout.addView(labelView);

        // 标签选中监听
        labelView.setSelectedLaebelListener(new IndustryLabelView.SelectedLabelListener() {
            @Override
            public void onLabelSelected(LabelModel label) {
                // Remembered for submitLabels and for the shortcut image and product in
                // loadImageThenFinish.
                selectedLabel = label;
                //按钮显示完成提示
                submitButton.setText("选好了");
                submitButton.setTextColor(Color.parseColor("#ffffff"));
                submitButton.setBackgroundResource(R.drawable.btn_industry_select_enabled_true);
            }
        });
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // Code 1 is the only request this page sends, from submitLabels.
        switch (message.requestCode) {
            case 1:

                // A code of 0 means the server accepted the labels; only then is the local copy
                // saved, so local and server values agree.
                if (message.response.code == 0) {

                    JsonObject json = message.response.domains;
                    NetLabelManager.syncCircles(json);
                    // 保存用户选择的标签信息
                    UserLabelManager.saveUserLabel(userLabel);
                    NetLabelManager.syncCircles(message.response.domains);
                    // 完成
                    loadImageThenFinish();
                } else {
                    // On failure nothing is saved and the page stays open so the user can retry.
                    ToastUtil.showToast(message.response.message);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_submit:
                // 开始提交用户标签信息
                if (parentLabel == null || selectedLabel == null) {
                    ToastUtil.showToastRes(R.string.label_selecte_not_data_toast);
                } else {
                    // 提交用户的标签信息
                    submitLabels();
                }
                break;
            // The first-step page is still underneath, so finishing this one shows it again.
            case R.id.industry_label_bottom_textView:
                // 回到一级标签页面
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 捕捉返回事件按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back simply closes this page and consumes the key, returning to the first-step page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Note:事件推送
     *
     * @param label
     */
    private void postLabelEvents(String label) {
        // Posts five events in order; the ActivityCloseEvent of type 0 makes
        // IndustryLabelActivity, still open below, finish itself in its onEventMainThread.
        EventBus.getDefault().post(new MsgEvent("lable", label, new Date(), 1));

        // finishFlow passes the first-level id here, not the second-level one.
        EventBus.getDefault().post(new CircleFragmentCircleListMsgEvent("", label, new Date(), 2));

        // 更新圈子的动态
        EventBus.getDefault().post(new CircleNoteMsgEvent("", "", new Date(), 1, null,
                CircleNoteMsgEvent.CircleNoteSource.CircleMyIndustryLabel));

        // 通知关闭页面
        EventBus.getDefault().post(new ActivityCloseEvent("", "", new Date(), 0));

        MainActivityEvent e2 = new MainActivityEvent(new Date(), 2, MainActivityEvent.MainActivityEventType.ServerIsNullFragment, null);
        EventBus.getDefault().post(e2);
    }

    /**
     * submitLabels 提交标签
     */
    private void submitLabels() {
        // 更新本地的用户行业标签信息
        userLabel = new UserLabelModel();
        // Label ids are numeric strings; a non-numeric id makes Integer.parseInt throw
        // NumberFormatException.
        userLabel.setLevel1(Integer.parseInt(parentLabel.getId()));
        userLabel.setLevel2(Integer.parseInt(selectedLabel.getId()));
        userLabel.setLevel1_model(parentLabel);
        userLabel.setLevel2_model(selectedLabel);
        // 上传服务器上
        if (LoginBusiness.create(mContext).isLoggedIn()) {
            JsonObject object = new JsonObject();
            object.addProperty("label1", Integer.parseInt(parentLabel.getId()));
            object.addProperty("label2", Integer.parseInt(selectedLabel.getId()));
            String title = getString(R.string.progress_commit) + "uncancel";
            // Request code 1 routes the answer to the matching case in networkCallBack.
            httpPost(1, title, ResponseParser.buildRequest("003010", 1, object, null));
        } else {
            // 未登录时只保存到本地
            UserLabelManager.saveUserLabel(userLabel);
            loadImageThenFinish();
        }
    }

    /**
     * 加载二级标签的图片
     */
    private void loadImageThenFinish() {
        // The shortcut is only attempted in non-public builds and only when storage permission was
        // granted.
        if (!DeviceUtil.isPublicVersion()) {
            if (permissionGranted) {
                try {
                    // 加载网络二级标签桌面图片
                    ImageLoader.loadBitmap(this, selectedLabel.getDesktopUrl(), new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Reads the label saved a moment earlier so the shortcut gets the
                            // stored level ids; if nothing is stored, no shortcut is made.
                            UserLabelModel userLabel = UserLabelManager.loadUserLabel();
                            if (userLabel != null) {
                                // Checking by product name keeps a second shortcut for the same
                                // product from being added.
                                if (!ImageUtil.hasShortcut(mContext, selectedLabel.getProduct())) {
                                    ImageUtil.createShortcut(bitmap,
                                            mContext,
                                            selectedLabel.getProduct(),
                                            userLabel.getLevel1(),
                                            userLabel.getLevel2());
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception thrown while starting the load is only printed; the flow still
                    // ends below.
                    e.printStackTrace();
                }
            }
        }
        finishFlow();
    }

    /**
     * finishFlow 结束当前的流程并退出
     */
    private void finishFlow() {
        // 推送事件
        postLabelEvents(parentLabel.getId());

        // 如果是从引导页来的需要从引导页退出
        if (fromSplash) {
            // Closes pages that listen for type 0 before the next page is opened.
            EventBus.getDefault().post(new ActivityCloseEvent("", "", new Date(), 0));

            // 跳转到主页
            Intent intent = new Intent();
            // A first start sees the guide pages, which lead on to the main or the login page.
            intent.setClass(mContext, PrefUtil.getInt("IsGuidePage", 0) == 0 ? GuidePageActivity.class : MainActivity.class);
            intent.putExtra("source", "home");
            startActivity(intent);
        }

        // Finished in every case, whether or not a new page was opened.
        finish();
    }
}
