/*
 * Runs the first step of industry-label selection: it fetches first-level labels from the server,
 * shows them, and then either hands the choice to IndustryLabel2Activity or submits it directly.
 * onCreate shows a loading view and sends request code 1 after a one-second delay. networkCallBack
 * handles that response in two ways: a preset label id from DeviceUtil skips the list and goes
 * straight to the second page or to submitLevel1, and without one the list is built in
 * setupLabelView. Taps go through updateButton, which records whether the chosen label has
 * children, and onClick then opens the second page or submits. Submission uses request code 2 and
 * ends in loadImageThenFinish and finishFlow. The page stays registered on EventBus while alive,
 * so an ActivityCloseEvent of type 0 (posted by the second page when it finishes) also closes it.
 */
package com.dorravex.OAConnect.UI.label;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.dorravex.OAConnect.Manager.bll.label.NetLabelManager;
import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Manager.business.BusinessLabelManager;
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
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.Util.PrefUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.ImageUtil;
import com.dorravex.OAConnect.Util.DeviceUtil;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/**
 * Note: 第一歩行业标签选择
 */
public class IndustryLabelActivity extends BaseNetWorkActivity implements View.OnClickListener {
    /**
     * Starts hidden and appears only once labels have loaded; its text and look change in
     * updateButton.
     */
    public Button submitButton;//下一步按钮
    private TextView titleTextView;//标题
    private LinearLayout labelLayout;//标签布局
    private ScrollView contentScrollView;//scrollView
    private CommonEmptyView emptyView;//占位
    private IndustryLabelView labelView;//标签列表view
    /**
     * Set by the label listener or, on the preset path, by networkCallBack; every submit path
     * reads its id.
     */
    private LabelModel selectedLabel;//一级标签Model
    /**
     * Refilled from NetLabelManager after each successful label request; its size decides between
     * the list and the empty view.
     */
    private List<LabelModel> labels;//标签列表
    private UserLabelModel userLabel;//用户保存的标签
    /**
     * Decided in updateButton: true when the chosen label has no children, so onClick submits here
     * instead of opening the second page.
     */
    private boolean leafSelected = false;//是否选择底层标签(无二级)
    private boolean fromSplash = false;//是否来自splash页面(即引导页)
    /**
     * Requested only on the non-preset path of networkCallBack, so on the preset path it stays
     * false and loadImageThenFinish never creates a shortcut.
     */
    private boolean storageGranted = false;//存储权限授权结果

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.industry_label);
        initTitleBar(getString(R.string.me_industry_label_title), null);


        String from = getIntent().getStringExtra("from");
        if (from != null) {
            if (from.equals("splash")) {
                fromSplash = true;
            }
        }
        initViews();

        setupTitle();

        // Registered before any request goes out so the close event from the second page is never
        // missed; onDestroy undoes it.
        EventBus.getDefault().register(this);

        // Content and button stay hidden while loading and become visible only after
        // networkCallBack has a non-empty list.
        contentScrollView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        emptyView.showLoading();

        // 请求页面数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main-thread handler one second after onCreate; the delay gives the
                // loading view time to show before the request starts.
                requestLabels();
            }
        }, 1000);
    }

    /**
     * 请求网络数据
     */
    private void requestLabels() {
        JsonObject object = new JsonObject();
        // Request code 1 routes the answer to the label-list case of networkCallBack.
        object.addProperty("isInit", false);
        httpPost(1, "", ResponseParser.buildRequest("003009", 1, object, null));
    }

    /**
     * initViews 初始化控件
     */
    public void initViews() {
        // 初始化控件
        submitButton = (Button) this.findViewById(R.id.button_submit);
        // Default caption until a selection is made; updateButton may change it to the finish
        // caption.
        submitButton.setText("下一步");
        submitButton.setOnClickListener(this);

        titleTextView = ((TextView) this.findViewById(R.id.industry_title_textView));

        labelLayout = (LinearLayout) this.findViewById(R.id.industry_label_layout);

        contentScrollView = (ScrollView) this.findViewById(R.id.sv_label_content);

        // 如果是从引导页进来的需要隐藏标题
        if (fromSplash) {
            findViewById(R.id.top_industry_include_bar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.top_industry_include_bar).setVisibility(View.VISIBLE);
        }

        //占位界面
        emptyView = (CommonEmptyView) this.findViewById(R.id.ll_empty_view);
        // Used after an error or an empty result: tapping the placeholder repeats the label
        // request.
        emptyView.setOnClickListener(new CommonEmptyView.EmptyViewClickListener() {
            @Override
            public void onClickCallback() {
                requestLabels();
            }
        });

    }

    /**
     * setupTitle title显示
     */
    private void setupTitle() {
        String str1 = "你长期关注哪个行业？";

        // A single style spans the whole title, from 0 to its full length.
        int len1 = str1.length();

        SpannableString ss = new SpannableString(str1);
        ss.setSpan(new TextAppearanceSpan(this, R.style.industry_label_title_styles1), 0, len1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleTextView.setText(ss, TextView.BufferType.SPANNABLE);

    }

    /**
     * setupLabelView() 设置用户标签view
     */
    private void setupLabelView() {
        // Stays empty when no label is stored; otherwise it holds the stored level-1 id, and an id
        // of 0 or less falls back to the default value from BusinessLabelManager, so "0" never
        // reaches the view.
        String checkbox_value = "";
        // 加载本地一级标签值
        if (UserLabelManager.loadUserLabel() != null) {
            checkbox_value += UserLabelManager.loadUserLabel().getLevel1();
            if (StringUtil.isEmpty((Object) checkbox_value) || UserLabelManager.loadUserLabel().getLevel1() <= 0) {
                checkbox_value = BusinessLabelManager.getInstance().getDefaultLabelValue();
            }
        }

        // Reads the list that networkCallBack saved just before calling this method.
        labels = NetLabelManager.getNetInfos();

        // 设置标签列表
        if (labelView == null) {
            labelView = new IndustryLabelView(mContext);
            labelView.setSelectValue(checkbox_value);
            labelView.setLabelModel(labels);
            labelLayout.addView(labelView);

            // 标签点击监听
            labelView.setSelectedLaebelListener(new IndustryLabelView.SelectedLabelListener() {
                @Override
                public void onLabelSelected(LabelModel label) {
                    selectedLabel = label;
                    updateButton();
                }
            });
        } else {
            labelView.setLabelModel(labels);
        }
        // Refreshes the view after either branch so it shows the latest list and selection.
        labelView.notifyAdapterChanged();
    }

    /**
     * 更改button的状态
     */
    private void updateButton() {
        // A null label leaves the button unchanged.
        if (selectedLabel != null) {
            // Labels with children lead to a second page, so the caption offers a next step; leaf
            // labels get the finish caption.
            if (hasChildren()) {
                leafSelected = false;
                //按钮显示下一步
                submitButton.setText("下一步");
                submitButton.setTextColor(Color.parseColor("#ffffff"));
                submitButton.setBackgroundResource(R.drawable.btn_industry_select_enabled_true);
            } else {
                leafSelected = true;
                //按钮显示完成提示
                submitButton.setText("选好了");
                submitButton.setTextColor(Color.parseColor("#ffffff"));
                submitButton.setBackgroundResource(R.drawable.btn_industry_select_enabled_true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_submit:
                // Checks the network first, because both branches lead to a server request.
                if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                    // 开始处理行业标签信息的上传和网络数据的获取
                    if (selectedLabel == null) {
                        ToastUtil.showToastRes(R.string.label_selecte_not_data_toast);
                    } else {
                        // A leaf is submitted from here; otherwise the second page opens on top
                        // without finishing this one, and it is closed later by the
                        // ActivityCloseEvent the second page posts.
                        if (leafSelected) {
                            submitLevel1();
                        } else {
                            // 打开二级标签的页面
                            Intent intent = new Intent(mContext, IndustryLabel2Activity.class);
                            intent.putExtra("i1", selectedLabel);
                            // Passes the splash origin on so the second page also hides its title
                            // bar and opens the next page when done.
                            if (fromSplash) {
                                intent.putExtra("from", "splash");
                            }
                            startActivity(intent);
                        }
                    }
                } else {
                    ToastUtil.showToast(getString(R.string.net_error));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果是从引导页进来的时，屏蔽返回按钮事件
        if (fromSplash && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown to match the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Note: 接收关闭事件通知，退出页面
     *
     * @param event
     */
    public void onEventMainThread(ActivityCloseEvent event) {
        switch (event.type) {
            case 0: {
                finish();
            }
            break;

            default:
                break;
        }
    }

    /**
     * finishFlow 结束当前的退出
     */
    private void finishFlow() {
        // Unlike the second page, this finish step posts no ActivityCloseEvent; it closes itself
        // directly below.
        if (fromSplash) {
            // 跳转到主页
            Intent intent = new Intent();
            // A first start sees the guide pages, which lead on to the main or the login page.
            intent.setClass(GlobalApplication.globalContext, PrefUtil.getInt("IsGuidePage", 0) == 0 ? GuidePageActivity.class : MainActivity.class);
            intent.putExtra("source", "home");
            startActivity(intent);
        }

        // 执行事件推送
        postLabelEvents(selectedLabel.getId());

        // 退出页面
        finish();
    }

    /**
     * 事件推送
     *
     * @param label
     */
    private void postLabelEvents(String label) {
        // Four events are posted here, the same as on the second page except the close event,
        // which is not needed because this page finishes itself.
        EventBus.getDefault().post(new MsgEvent("lable", label, new Date(), 1));

        EventBus.getDefault().post(new CircleFragmentCircleListMsgEvent("", label, new Date(), 2));

        // 更新圈子的动态
        EventBus.getDefault().post(new CircleNoteMsgEvent("", "", new Date(), 1, null,
                CircleNoteMsgEvent.CircleNoteSource.CircleMyIndustryLabel));

        MainActivityEvent e2 = new MainActivityEvent(new Date(), 2, MainActivityEvent.MainActivityEventType.ServerIsNullFragment, null);
        EventBus.getDefault().post(e2);
    }

    /**
     * 选择了没有二级标签的一级标签,直接提交
     */
    private void submitLevel1() {
        // 更新本地的用户标签信息
        userLabel = new UserLabelModel();
        // Only level 1 is set; parseInt throws NumberFormatException for a non-numeric id.
        userLabel.setLevel1(Integer.parseInt(selectedLabel.getId()));
        userLabel.setLevel1_model(selectedLabel);
        // 更新服务器端用户标签信息
        if (LoginBusiness.create(mContext).isLoggedIn()) {
            JsonObject object = new JsonObject();
            object.addProperty("label1", Integer.parseInt(selectedLabel.getId()));
            // A level-2 value of 0 tells the server there is no second-level label.
            object.addProperty("label2", 0);
            String title = getString(R.string.progress_commit) + "uncancel";
            httpPost(2, title, ResponseParser.buildRequest("003010", 1, object, null));
        } else {
            // 保存到本地后退出
            UserLabelManager.saveUserLabel(userLabel);
            loadImageThenFinish();
        }
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // Code 1 is the label-list request and code 2 is the submission from submitLevel1.
        switch (message.requestCode) {
            case 1: {
                if (message.response.code == 0) {
                    JsonObject json = message.response.domains;
                    // 保存行业标签信息
                    NetLabelManager.saveNetInfos(json);
                    // A positive preset id skips the list entirely: for example, preset 5 looks up
                    // first-level label "5" and goes on to the second page or a direct submit.
                    if (DeviceUtil.getPresetLabelId() > 0) {
                        // 查找预设的一级标签信息
                        selectedLabel = NetLabelManager.findLabelModel("" + DeviceUtil.getPresetLabelId(), 1);
                        if (selectedLabel != null) {
                            // 如果有二级标签信息，则跳转到二级标签选择页面
                            if (hasChildren()) {
                                // openLabel2 finishes this page, unlike the button path, which
                                // keeps it underneath.
                                openLabel2();

                            } else {
                                // 如果没有二级标签信息，则直接提交
                                submitLevel1();
                            }
                        } else {
                            // The preset id matched no label, so there is nothing to show or
                            // submit and the disabled message appears.
                            contentScrollView.setVisibility(View.GONE);
                            submitButton.setVisibility(View.GONE);
                            emptyView.showEmpty(getString(R.string.industry_disabled));
                        }
                    } else {
                        // Asked for only on the normal list path; the answer may come after
                        // setupLabelView has run.
                        PermissionHelper.requestStorage(this, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                storageGranted = true;
                                // The callback can arrive before the view exists, hence the null
                                // check; once it exists it is refreshed.
                                if (labelView != null)
                                    labelView.notifyAdapterChanged();
                            }

                            @Override
                            public void onDenied(String permission) {
                                storageGranted = false;
                                ToastUtil.showToastRes(R.string.Permissons_Not_Storage);
                            }
                        });
                        // 正常情况,查询布局
                        setupLabelView();
                        // An empty list shows the "no data" placeholder, whose click retries the
                        // request.
                        if (labels.size() == 0) {
                            contentScrollView.setVisibility(View.GONE);
                            submitButton.setVisibility(View.GONE);
                            emptyView.showEmpty(getString(R.string.data_is_null));
                        } else {
                            contentScrollView.setVisibility(View.VISIBLE);
                            submitButton.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A failed list request shows the error placeholder; its click calls
                    // requestLabels again.
                    contentScrollView.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                    emptyView.showError();
                }
            }
            break;
            case 2: {
                if (message.response.code == 0) {
                    // 保存本地数据
                    UserLabelManager.saveUserLabel(userLabel);
                    JsonObject json = message.response.domains;
                    NetLabelManager.syncCircles(json);
                    // 完成
                    loadImageThenFinish();
                } else {
                    // On the preset path there is no list to return to, so the error placeholder
                    // replaces the page; otherwise the server message is shown and the list stays
                    // for another try.
                    if (DeviceUtil.getPresetLabelId() > 0) {
                        contentScrollView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.GONE);
                        emptyView.showError();
                    } else {
                        ToastUtil.showLongToast(message.response.message);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * loadImageThenFinish 加载图片，然后退出
     */
    private void loadImageThenFinish() {
        // Needs a selected label for the URL and product; the shortcut is also limited to
        // non-public builds with storage permission.
        if (!DeviceUtil.isPublicVersion() && selectedLabel != null) {
            if (storageGranted) {
                try {
                    // 加载网络一级标签桌面图片
                    ImageLoader.loadBitmap(mContext, selectedLabel.getDesktopUrl(), new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            UserLabelModel userLabel = UserLabelManager.loadUserLabel();
                            if (userLabel != null) {
                                if (!ImageUtil.hasShortcut(mContext, selectedLabel.getProduct())) {
                                    ImageUtil.createShortcut(bitmap,
                                            mContext,
                                            selectedLabel.getProduct(),
                                            userLabel.getLevel1(),
                                            0);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs whether or not a download was started, so every submit path ends the flow.
        finishFlow();
    }

    /**
     * openLabel2 打开二级标签页面
     */
    private void openLabel2() {
        Intent intent = new Intent(mContext, IndustryLabel2Activity.class);
        // The label object goes to the second page as the "i1" extra, which that page needs for
        // its list.
        intent.putExtra("i1", selectedLabel);
        if (fromSplash) {
            intent.putExtra("from", "splash");
        }
        startActivity(intent);
        // On the preset path nothing is shown here, so the page closes at once instead of waiting
        // for the close event.
        finish();

    }

    /**
     * hasChildren() 判断是否有孩子节点
     *
     * @return true, 有子节点,false,无子节点
     */
    private boolean hasChildren() {
        // A null or empty child list counts as no children; selectedLabel must be non-null, which
        // every caller ensures.
        return selectedLabel.getChildren() != null && selectedLabel.getChildren().size() > 0;
    }
}
