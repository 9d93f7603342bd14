/*
 * Builds the home tab in one of two modes, chosen from the user's selected label. When the label
 * carries a site URL, the tab hosts that page in a WebView. Otherwise it requests a JSON template
 * list and turns each entry into a service widget stacked inside a pull-to-refresh scroll view.
 * onCreateView and refreshHome make this choice; requestHomeData and loadMoreNews send requests
 * whose replies come back through handleMessage, keyed by request code 1 or 2. A successful home
 * reply is cached under the product name, and loadCachedData renders that cache when offline or
 * after a failed reply. EventBus messages about label changes and login trigger refreshHome, so
 * the registration in onCreateView is paired with the unregister in onDestroy.
 */
package com.dorravex.OAConnect.UI.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.bll.label.NetLabelManager;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Model.SharePublicAccountModel;
import com.dorravex.OAConnect.Model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.DefaultMsgEvent;
import com.dorravex.OAConnect.Model.label.LabelModel;
import com.dorravex.OAConnect.Model.map.LocationInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.PigNewsListActivity;
import com.dorravex.OAConnect.UI.Register.RegisterActivity;
import com.dorravex.OAConnect.UI.fragment.circle.BaseFragmentMain;
import com.dorravex.OAConnect.UI.label.IndustryLabelActivity;
import com.dorravex.OAConnect.Util.CacheUtil;
import com.dorravex.OAConnect.Util.IntPrefStore;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.SettingItemViews;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DeviceUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.location.LocationManager;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.serviceview.ServiceAdView;
import com.dorravex.OAConnect.view.serviceview.ServiceItemView;
import com.dorravex.OAConnect.view.serviceview.ServiceNewsView;
import com.dorravex.OAConnect.view.serviceview.ServicePriceView;
import com.dorravex.OAConnect.view.serviceview.ServiceWeatherView;
import com.dorravex.OAConnect.webbrower.Manager.webView_Config_Manager;
import com.dorravex.OAConnect.webbrower.TencentWebViewJSManager;
import com.dorravex.OAConnect.webbrower.WebViewUtil;
import com.dorravex.OAConnect.webbrower.webInterface.JsInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class FragmentHome extends BaseFragmentMain {
    /**
     * Coordinates stay empty strings until the location callback succeeds, and requestHomeData
     * sends whatever is held at that moment, so a request sent before a fix carries empty latitude
     * and longitude.
     */
    private String longitude = "";
    private String latitude = "";
    private TextView titleView;
    private LinearLayout contentLayout;
    private ServicePriceView priceView;
    private ServiceNewsView newsView;
    private PullToRefreshScrollView scrollView;
    private ServiceItemView                        itemView;
    private ServiceAdView                        adView;
    private ServiceWeatherView                    weatherView;
    private View                                notLoginLayout;
    private Button                                registerButton, loginButton;
    private TextView                            loginNotTitle;
    private ImageView                            loginNotImage;
    private CommonEmptyView emptyView;
    /**
     * News page counter: seeded from the news widget when it is rendered, replaced by the "page"
     * attribute of each code-2 reply, and sent back by loadMoreNews.
     */
    private int                                    page;
    /**
     * Set only in web mode; each loadWebPage destroys and replaces it, and onDestroy destroys the
     * last one.
     */
    private WebView                                webView;
    /**
     * Kept across replies: a reply that lacks one of these keys leaves the earlier value, so the
     * three-way non-empty check in handleMessage can pass with values taken from different
     * responses.
     */
    private String product, iconSelect, iconUnselect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused when the fragment's view is recreated, so view lookup, the first load
        // and EventBus registration run only on the first inflate; later calls just return the
        // cached hierarchy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);

            initViews();

            // With no label model nothing is loaded here and the title keeps its layout text;
            // content then appears only after a later refreshHome.
            if (UserLabelManager.getUserLabelWithModels() != null) {
                setTitle(UserLabelManager.getUserLabelWithModels().getProduct());

                // A non-empty site URL selects web mode; an empty one selects the template
                // widgets.
                if (!TextUtils.isEmpty(UserLabelManager.getUserLabelWithModels().getSite())) {

                    loadWebPage(UserLabelManager.getUserLabelWithModels().getSite(), UserLabelManager.getUserLabelWithModels().isLogin());

                } else {

                    // showLoadingState must come before the request so the spinner is visible
                    // until handleMessage swaps the scroll view back in.
                    if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                        showLoadingState();
                        requestHomeData();

                    } else {
                        loadCachedData();
                    }
                }
            }

            EventBus.getDefault().register(this);
        }

        // Runs on every call, including when the cached rootView is returned.
        onRootViewReady();

        return rootView;
    }

    /**
     * Binds all views and wires their listeners; it must run before any loading because
     * loadCachedData, renderTemplates and loadWebPage use the fields set here.
     */
    private void initViews() {

        titleView = (TextView) rootView.findViewById(R.id.bar_main_business_common_title);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.Parent_ScrollViewY_Layout);
        scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.Parent_ScrollViewY);
        // Only pull-down is enabled, which is why onPullUpToRefresh below does nothing.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (NetworkManager.getInstance().isAnyNetworkConnected()) {

                    // In web mode, and when offline, there is nothing to refetch, so the indicator
                    // is just dismissed after 500 ms; without onRefreshComplete the spinner would
                    // stay up.
                    if (UserLabelManager.getUserLabelWithModels() != null && !TextUtils.isEmpty(UserLabelManager.getUserLabelWithModels().getSite())) {

                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.onRefreshComplete();
                            }
                        }, 500);
                    } else {
                        // The reply arrives in handleMessage case 1, which calls onRefreshComplete
                        // for both success and error codes.
                        requestHomeData();
                    }


                } else {
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.onRefreshComplete();
                        }
                    }, 500);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });


        RelativeLayout change_left = (RelativeLayout)rootView.findViewById(R.id.change_left);
        // When shouldCheckLabel is true, the switch is shown only if level2 is positive and either
        // level2 is a known level-2 label or the level-1 label has at least one child. Example:
        // level2 = 0 gives GONE. When shouldCheckLabel is false, the switch is always shown.
        if (DeviceUtil.shouldCheckLabel())
        {
            if (UserLabelManager.loadUserLabel().getLevel2() > 0)
            {
                // Label ids are turned into strings by prefixing "", so level2 15 is looked up as
                // "15".
                if (NetLabelManager.findLabelModel("" + UserLabelManager.loadUserLabel().getLevel2(), 2) != null)
                {
                    change_left.setVisibility(View.VISIBLE);
                }
                else
                {
                    LabelModel level1_model = NetLabelManager.findLabelModel("" + UserLabelManager.loadUserLabel().getLevel1(), 1);
                    if (level1_model != null && level1_model.getChildren().size() > 0)
                    {
                        change_left.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        change_left.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                change_left.setVisibility(View.GONE);
            }
        }
        else
        {
            change_left.setVisibility(View.VISIBLE);
        }
        change_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the key "yy_hxy" to CommonUtils before opening the label picker.
                CommonUtils.umengEvent(context,"yy_hxy");
                Intent it = new Intent(context, IndustryLabelActivity.class);
                startActivity(it);
            }
        });

        // On grant, location only fills the coordinate fields and does not start a request; a
        // failure is ignored, leaving the previous or empty values. A denial just shows a toast.
        PermissionHelper.requestLocationStoragePhone(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                LocationManager.getInstance().startLocation(new LocationManager.LocationCallback() {
                    @Override
                    public void onFailed(int error, String message) {

                    }

                    @Override
                    public void onSuccess(LocationInfo locationInfo) {
                        longitude = locationInfo.getLongitude();
                        latitude = locationInfo.getLatitude();
                    }
                });
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.showToastRes(R.string.Permissons_Not_Location);
            }
        });

        // The not-logged-in panel is shown or hidden by loadWebPage and hidden by refreshHome in
        // template mode.
        notLoginLayout = rootView.findViewById(R.id.chat_msg_list_not_login_layout);
        registerButton = (Button) notLoginLayout.findViewById(R.id.registor_sumit_btn);
        loginButton = (Button) notLoginLayout.findViewById(R.id.login_sumit_btn);

        loginNotImage = (ImageView) rootView.findViewById(R.id.login_not_imageview);
        loginNotTitle = (TextView) rootView.findViewById(R.id.login_not_title);


        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent reg_intent = new Intent(context, RegisterActivity.class);
                startActivity(reg_intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goLogin();
            }
        });

        loginNotImage.setImageResource(R.drawable.qlw_no_login_icon);
        loginNotTitle.setText("可以体验更多功能");

        emptyView = (CommonEmptyView) rootView.findViewById(R.id.ll_empty_view);
        // Tapping the empty view retries; if still offline, requestHomeData shows the empty state
        // again.
        emptyView.setOnClickListener(new CommonEmptyView.EmptyViewClickListener() {
            @Override
            public void onClickCallback() {
                requestHomeData();
            }
        });
    }


    /**
     * 获取缓存
     */
    private void loadCachedData() {
        // The cache key is the label's product name; an empty product leaves data as "" and leads
        // to the empty state. The cached string is the domains object stored by handleMessage, so
        // it has the "template" shape renderTemplates expects.
        String data = "";
        if (!TextUtils.isEmpty(UserLabelManager.getUserLabelWithModels().getProduct()))
            data = CacheUtil.getString(UserLabelManager.getUserLabelWithModels().getProduct(), "");

        if (!TextUtils.isEmpty(data)) {
            // The cached content replaces the loading or empty view, because the two are kept
            // mutually exclusive.
            scrollView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            JsonParser p = new JsonParser();
            JsonObject object = p.parse(data).getAsJsonObject();
            renderTemplates(object);
        } else {
            showEmptyState();
        }
    }

    /**
     * Loading and empty share one CommonEmptyView, and in both states the scroll view is hidden so
     * only one of the two is visible.
     */
    private void showLoadingState() {
        scrollView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();
    }

    private void showEmptyState() {
        scrollView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showEmpty();
    }

    /**
     * Walks the "template" array in order and adds one widget per known type. contentLayout is
     * cleared only when the array is non-empty, so a missing or empty array leaves the previous
     * widgets in place. Unknown types, including x_ad_popup, add nothing, and entries without
     * "type" are skipped entirely, spacer included.
     */
    private void renderTemplates(JsonObject object1) {
        AppLog.info(getLogTag() + "----getInfoData--object1:" + object1);
        if (object1 != null && object1.has("template")) {
            JsonArray jsonArray = object1.get("template").getAsJsonArray();

            if (jsonArray != null && jsonArray.size() > 0) {
                contentLayout.removeAllViews();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject object = jsonArray.get(i).getAsJsonObject();
                    if (object.has("type")) {
                        String type = object.get("type").getAsString();
                        if ("x_ad".equals(type)) {

                            addAdView(object.toString());

                        } else if ("x_funtion".equals(type)) {
                            addFunctionView(object.toString());
                        } else if ("x_index".equals(type)) {

                            // Unlike the other types, x_index passes only its "data" object to the
                            // widget, not the whole entry.
                            if (object.has("data")) {
                                JsonObject indexObject = object.getAsJsonObject("data");
                                if (indexObject != null && !TextUtils.isEmpty(indexObject.toString())) {
                                    addIndexView(indexObject.toString());
                                }
                            }

                        } else if ("x_price".equals(type)) {

                            addPriceView(object.toString());
                        } else if ("x_news".equals(type)) {

                            addNewsView(object.toString());
                        } else if ("x_weather".equals(type)) {
                            addWeatherView(object.toString());
                        }

                        // Separate non-empty blocks, except after the last one
                        if (i != jsonArray.size() - 1) {
                            if (object.has("data")) {
                                // Every "[]" and "{}" is stripped before the emptiness check. For
                                // example, data [] becomes "" and gets no spacer, while {"a":[]}
                                // becomes {"a":}, which is non-empty and gets one. Entries without
                                // "data" never get a spacer.
                                String data = object.get("data").toString().replace("[]", "").replace("{}", "");
                                if (!TextUtils.isEmpty(data)) {
                                    contentLayout.addView(SettingItemViews.createSpacer5());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only one ad widget is tracked, so creating another releases the one held before.
     */
    private void addAdView(String data) {
        if (adView != null) adView.release();
        adView = new ServiceAdView(context);
        adView.setData(data);
        contentLayout.addView(adView);
    }

    /**
     * The widget is attached before setData and receives the current login state along with its
     * JSON.
     */
    private void addFunctionView(String data) {
        itemView = new ServiceItemView(context);
        contentLayout.addView(itemView);
        itemView.setData(isLoggedIn(), data);
    }

    /**
     * The index widget is built by createView from the data object alone and is not kept in a
     * field.
     */
    private void addIndexView(String priceIndexJsonStr) {
        com.dorravex.OAConnect.view.serviceview.PriceIndexView mPriceIndexView = new com.dorravex.OAConnect.view.serviceview.PriceIndexView(context);
        contentLayout.addView(mPriceIndexView.createView(priceIndexJsonStr));
    }

    private void addPriceView(String data) {
        priceView = new ServicePriceView(context);
        contentLayout.addView(priceView);
        priceView.setData(data);
    }

    private void addWeatherView(String data) {
        weatherView = new ServiceWeatherView(context);
        contentLayout.addView(weatherView);
        weatherView.setData(data);
    }

    /**
     * Seeds the page counter from the widget. "More" opens the full news list, and "change"
     * fetches another page through loadMoreNews when online.
     */
    private void addNewsView(String data) {
        newsView = new ServiceNewsView(context);
        contentLayout.addView(newsView);
        newsView.setData(data, isLoggedIn());
        page = newsView.getPage();
        newsView.setBottomListener(new ServiceNewsView.NewsBottomListener() {
            @Override
            public void onMore() {
                Intent intent = new Intent(context, PigNewsListActivity.class);
                startActivity(intent);
            }

            @Override
            public void onChange() {
                if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                    loadMoreNews();
                } else {
                    ToastUtil.showToast(getString(R.string.net_error));
                }
            }
        });
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Clears a pending refresh spinner when the tab is hidden, so it is not still spinning when
     * the tab is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (scrollView != null) {
                if (scrollView.isRefreshing())
                    scrollView.onRefreshComplete();
            }
        }


        super.onHiddenChanged(hidden);
    }

    /**
     * Uses the same level rule as requestHomeData: level2 is sent only if it is a known level-2
     * label, otherwise 0. Example: level2 7 with no matching label is sent as 0. Request code 2
     * routes the reply to handleMessage case 2, and "060001" is passed unchanged to
     * ResponseParser.
     */
    private void loadMoreNews() {
        JsonObject attars = new JsonObject();
        attars.addProperty("level1", UserLabelManager.loadUserLabel().getLevel1());
        if (NetLabelManager.findLabelModel(UserLabelManager.loadUserLabel().getLevel2() + "", 2) != null) {
            attars.addProperty("level2", UserLabelManager.loadUserLabel().getLevel2());
        } else {
            attars.addProperty("level2", 0);
        }
        attars.addProperty("page", page);
        sendRequest(2,null, ResponseParser.buildRequest("060001",2, attars,null));
    }

    /**
     * Offline leads straight to the empty state. Online, level1, level2 and the current
     * coordinates are sent under request code 1, so the reply goes to handleMessage case 1.
     */
    private void requestHomeData() {
        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
            JsonObject attars = new JsonObject();
            attars.addProperty("level1", UserLabelManager.loadUserLabel().getLevel1());
            if (NetLabelManager.findLabelModel(UserLabelManager.loadUserLabel().getLevel2() + "", 2) != null) {
                attars.addProperty("level2", UserLabelManager.loadUserLabel().getLevel2());
            } else {
                attars.addProperty("level2", 0);
            }
            attars.addProperty("latitude", latitude);
            attars.addProperty("longitude", longitude);
            sendRequest(1,null, ResponseParser.buildRequest("101001",1, attars,null));
        } else {
            showEmptyState();
        }
    }

    @Override
    protected void handleMessage(ResponseWrapper message) {
        // Dispatches on the request code given when sending: 1 is the home template reply and 2 is
        // a news page.
        switch (message.requestCode) {
            case 1: {
                if (message.response.code == 0) {
                    try {
                        // The scroll view is hidden after showLoadingState or showEmptyState, so a
                        // successful reply must bring it back and hide the empty view.
                        if (scrollView.getVisibility() == View.GONE) {
                            scrollView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }

                        JsonObject attars = message.response.attrs;
                        AppLog.info("home attars == " + attars);

                        //产品名称 icon    字段缓存
                        if (attars.has("product")) {
                            setTitle(attars.get("product").getAsString());
                            product = attars.get("product").getAsString();
                        }

                        if (attars.has("iconSelect")) {
                            iconSelect = attars.get("iconSelect").getAsString();
                        }

                        if (attars.has("iconUnselect")) {
                            iconUnselect = attars.get("iconUnselect").getAsString();
                        }

                        // Only when product and both icons are non-empty does it update the
                        // selected label and post a RefaceMainHomeIcon MainActivityEvent.
                        if (!TextUtils.isEmpty(product) && !TextUtils.isEmpty(iconSelect) && !TextUtils.isEmpty(iconUnselect)) {
                            UserLabelManager.updateSelectedLabel(product, iconSelect, iconUnselect);

                            EventBus.getDefault().post(new MainActivityEvent("", "", new Date(), 2, MainActivityEvent.MainActivityEventType.RefaceMainHomeIcon));
                        }

                        JsonObject domain = message.response.domains;
                        // Ends the pull-to-refresh spinner before rendering, so a later exception
                        // does not leave it running.
                        scrollView.onRefreshComplete();
                        renderTemplates(domain);

                        // A second pass over the same templates finds the first x_ad_popup entry.
                        // It is stored under level1 and level2 concatenated as text (level1 3,
                        // level2 12 gives "312") and posted in a ShowServiceDialog event; break
                        // stops after that first match.
                        JsonArray jsonArray = domain.get("template").getAsJsonArray();
                        if (jsonArray != null && jsonArray.size() > 0) {

                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject object = jsonArray.get(i).getAsJsonObject();
                                if (object.has("type")) {
                                    if (object.get("type").getAsString().equals("x_ad_popup")) {

                                        IntPrefStore.putString("" + UserLabelManager.loadUserLabel().getLevel1() + UserLabelManager.loadUserLabel().getLevel2(), object.toString());
                                        EventBus.getDefault().post(new MainActivityEvent("", object.toString(), new Date(), 2, MainActivityEvent.MainActivityEventType.ShowServiceDialog));
                                        break;
                                    }
                                }
                            }
                        }
                        // The cache is written only after rendering and popup handling succeed.
                        // Any exception in this block, such as from domains lacking "template",
                        // falls back to the cached copy instead.
                        if (UserLabelManager.getUserLabelWithModels() != null && !TextUtils.isEmpty(UserLabelManager.getUserLabelWithModels().getProduct())) {
                            CacheUtil.putString(UserLabelManager.getUserLabelWithModels().getProduct(), domain.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadCachedData();
                    }
                } else {
                    // A non-zero reply code ends the spinner and shows the cached copy, or the
                    // empty state if there is none.
                    scrollView.onRefreshComplete();
                    loadCachedData();
                }
            }
            break;

            case 2: {
                if (message.response.code == 0) {
                    // The reply's page number replaces the counter for the next "change". The news
                    // widget is emptied and refilled from the reply's domains, and other widgets
                    // are left alone.
                    page = message.response.attrs.get("page").getAsInt();
                    if (newsView != null) {
                        newsView.removeAllViews();
                        newsView.setData(message.response.domains.toString(), isLoggedIn());
                    }
                }
            }
            break;
            default: {
            }
            break;
        }
    }

    /**
     * Re-runs the mode choice from onCreateView after a label or login change. The ad widget is
     * released first. In template mode the layout is cleared and the login panel hidden before new
     * data loads.
     */
    private void refreshHome() {

        if (adView != null) adView.release();
        if (UserLabelManager.getUserLabelWithModels() != null) {
            setTitle(UserLabelManager.getUserLabelWithModels().getProduct());

            if (!TextUtils.isEmpty(UserLabelManager.getUserLabelWithModels().getSite())) {

                loadWebPage(UserLabelManager.getUserLabelWithModels().getSite(), UserLabelManager.getUserLabelWithModels().isLogin());

            } else {

                notLoginLayout.setVisibility(View.GONE);
                contentLayout.removeAllViews();
                if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                    showLoadingState();
                    requestHomeData();

                } else {
                    loadCachedData();
                }
            }
        }
    }

    /**
     * Replaces all content with plant_layout hosting a fresh WebView and destroys the previous
     * one. The no-network panel is shown when loading fails, and tapping it reloads the page.
     */
    private void loadWebPage(String url, boolean isLogin) {

        View view = LayoutInflater.from(context).inflate(R.layout.plant_layout, null);
        contentLayout.removeAllViews();
        if (webView != null) webView.destroy();
        contentLayout.addView(view);


        final LinearLayout        webview_not_net_layout = (LinearLayout) view.findViewById(R.id.webview_not_net_layout);
        LinearLayout              layout                 = (LinearLayout) view.findViewById(R.id.layout);
        webView = new WebView(context);
        layout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TencentWebViewJSManager js_manager = new TencentWebViewJSManager(context, webView);
        webView_Config_Manager.getInstract().setWebViewConfig(webView, context);

        webview_not_net_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.setVisibility(View.VISIBLE);
                webview_not_net_layout.setVisibility(View.GONE);
                webView.reload();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation first syncs cookies for the target URL and then loads it in the
                // same WebView; returning true keeps it from being handed elsewhere.
                WebViewUtil.webviewSyncCookie(url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clears any network image blocking once each page finishes.
                webView.getSettings().setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webview_not_net_layout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        });


        // The field is reassigned to the instance returned by the config manager; the reload
        // listener and JS callback read the field, so they use whatever instance it holds when
        // they run.
        webView = webView_Config_Manager.getInstract().setCookie_JSInterface_Config(webView, url, js_manager);
        webView.loadUrl(url);

        // Of these JS callbacks, only callbackJsFun acts; the rest are empty.
        js_manager.setCallFunJSListener(new JsInterface() {

            @Override
            public void callHandler(int funid, String strJson) {


            }

            @Override
            public void callHandler(int funid, Object object) {


            }

            @Override
            public void callHandler(int funid) {

            }

            @Override
            public void callStartActivityForResult(Intent intent) {


            }

            @Override
            public void callFinish() {


            }

            @Override
            public void callJsShowDialog() {


            }

            @Override
            public void callJsDismissDialog() {


            }

            @Override
            public void callHandler(int funid, Intent intent) {


            }

            @Override
            public void callHandler(int funid, String geturl, String functionName) {


            }

            @Override
            public void callbackJsFun(String fun) {

                try
                {
                    // Ignores the call when there is no WebView or when StringUtil reports the
                    // string as not set; otherwise the string is posted to the UI thread and
                    // loaded as a URL.
                    if (webView == null || !StringUtil.isNotNull((Object) fun))
                    {
                        return;
                    }
                    if (!StringUtil.isNotNull((Object)fun)){
                        return ;
                    }
                    String sweburl = fun;
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                if (webView != null) {
                                    if (sweburl != null) {
                                        webView.loadUrl(sweburl);
                                    }
                                }
                            }
                        }
                    });
                }
                catch (Exception ext)
                {
                    ext.printStackTrace();
                }




            }

            @Override
            public void callHttpPost(JsonObject attrsObj) {


            }

            @Override
            public void callShareModelHandler(SharePublicAccountModel model) {

            }
        });

        // A logged-in user always sees the page. A guest sees the login panel only when the site's
        // isLogin flag is set, and otherwise sees the page.
        if (isLoggedIn()) {
            scrollView.setVisibility(View.VISIBLE);
            notLoginLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else if (isLogin) {//需要登录。
            scrollView.setVisibility(View.GONE);
            notLoginLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            notLoginLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Only type 1 with mid "lable" triggers a refresh; other MsgEvents are ignored.
     */
    public void onEventMainThread(MsgEvent event) {

        switch (event.type) {
            case 1:
                if ("lable".equals(event.mid)) {
                    refreshHome();
                }
                break;
        }
    }

    /**
     * Unregisters from EventBus and destroys the WebView only here, since the cached rootView
     * outlives onDestroyView.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (webView != null) webView.destroy();
        super.onDestroy();
    }

    /**
     * The ad widget is released each time the view hierarchy is torn down, even though rootView is
     * kept for reuse.
     */
    @Override
    public void onDestroyView() {
        if (adView != null) adView.release();
        super.onDestroyView();
    }

    /**
     * Login events and type 1000 both rebuild the home content through refreshHome; other types do
     * nothing.
     */
    public void onEventMainThread(DefaultMsgEvent event) {
        switch (event.type) {

            case MsgEvent.TYPE_LOGIN: {
                refreshHome();
            }
            break;
            case 1000: {
                refreshHome();
            }
            break;
            default: {
            }
            break;
        }
    }

}
