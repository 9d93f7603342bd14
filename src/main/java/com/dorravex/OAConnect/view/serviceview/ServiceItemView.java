/*
 * Shows a grid of services parsed from a JSON string and opens the chosen one as a web page or a
 * native screen, asking the user to log in first when a service requires it and they are not
 * logged in. setData builds funcList and the grid. The grid's click listeners put the tapped entry
 * into selectedFunc, either from funcList by position or from the cell's tag, and the shortcut
 * dialog and openFunc then work on it. A tap may first offer a home-screen shortcut; whether it
 * does depends on a per-title counter kept in System_ConfigManager. A long press offers the
 * shortcut directly.
 */
package com.dorravex.OAConnect.view.serviceview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.Adapter.FuncGridAdapter;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.bll.label.NetLabelManager;
import com.dorravex.OAConnect.Manager.parser.ServiceManager;
import com.dorravex.OAConnect.Model.FuncBean;
import com.dorravex.OAConnect.Model.ServiceModel;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.LauncherSwitchActivity;
import com.dorravex.OAConnect.UI.LoginActivity;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.other.B_UltrasoundGuideActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.ImageUtil;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.view.ScrollGridView;
import com.dorravex.OAConnect.view.dialog.ActionDialog;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ServiceItemView extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;
    private ScrollGridView gridView;
    private ActionDialog actionDialog;
    /**
     * Entries shown in the grid, in the same order the adapter receives them, so a click position
     * indexes straight into this list; it is reused and cleared on each setData that yields
     * services.
     */
    private List<FuncBean> funcList;
    /**
     * Column count from the JSON "col" field; it is 0 until first set and keeps the previous value
     * when a later payload omits "col".
     */
    private int columnCount;
    /**
     * Login state captured at the last setData call; openFunc uses it to decide whether a service
     * with isforce 1 goes to the login screen.
     */
    private boolean loggedIn;
    /**
     * The entry last tapped or long-pressed, shared by both grid listeners, the shortcut dialog
     * and addDesktopShortcut.
     */
    private FuncBean selectedFunc;
    public ServiceItemView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public ServiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public ServiceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Inflates the grid layout and adds it as a child; setData calls it only while gridView is
     * still null, so it runs once.
     */
    private void initView(){
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.service_item_view, null);
        gridView = (ScrollGridView)view.findViewById(R.id.mgridview);
        addView(view);

    }

    /**
     * Expects a JSON object with an optional "col" integer and a "data" array; nothing changes if
     * "data" is missing or yields no services. The grid and its listeners are created on the first
     * payload with services, and later calls only refill funcList and set a new adapter.
     */
    public void setData(boolean islogin,String data){
        loggedIn = islogin;
        JsonParser parser = new JsonParser();
        JsonObject jsonObject=parser.parse(data).getAsJsonObject();
        if (jsonObject.has("col")){
            columnCount = jsonObject.get("col").getAsInt();
        }
        if (jsonObject.has("data")){
            JsonArray jsonArray=jsonObject.get("data").getAsJsonArray();
            List<ServiceModel> modelList = ServiceManager.getInstance().parseServiceList(jsonArray,"3");
            if (modelList != null && modelList.size() > 0){
                if (gridView == null){
                    initView();
                    setListeners();
                }
                if (funcList != null){
                    funcList.clear();
                }else {
                    funcList = new ArrayList<>();
                }
                for (ServiceModel serviceModel : modelList){
                    FuncBean model=new FuncBean();
                    model.accountid = serviceModel.serviceId;
                    model.title=serviceModel.serviceName;
                    model.iconPath=serviceModel.serviceIcon;
                    model.serviceUrl=serviceModel.serviceUrl;
                    model.attachMenu=serviceModel.serviceDesp;
                    model.type=0;
                    model.isNative = serviceModel.isNative;
                    // A service flagged isLogin becomes isforce 1, which openFunc treats as
                    // needing login before a guest may open it.
                    if(serviceModel.isLogin){
                        model.isforce=1;
                    }else{
                        model.isforce=0;
                    }
                    // Native entries are kept only when their serviceUrl equals one of
                    // AppConfig.SUPPORTED_APP_CODES, so funcList can be shorter than modelList;
                    // every web entry is kept.
                    if(model.isNative){
                        model.type=1;
                        for (int i = 0;i < AppConfig.SUPPORTED_APP_CODES.length;i ++){
                            if (model.serviceUrl.equals(AppConfig.SUPPORTED_APP_CODES[i])){
                                funcList.add(model);
                            }
                        }
                    }else {
                        model.type=0;
                        funcList.add(model);
                    }
                }
                // A missing or non-positive "col" gives the grid five columns, while the adapter
                // still receives the raw columnCount, for example 0.
                if (columnCount > 0){
                    gridView.setNumColumns(columnCount);
                }else {
                    gridView.setNumColumns(5);
                }

                FuncGridAdapter adapter = new FuncGridAdapter(context,funcList,columnCount);
                gridView.setAdapter(adapter);
            }
        }
    }

    private void setListeners(){
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // When a shortcut for the title already exists the service opens at once;
                // otherwise shouldPromptShortcut decides whether the shortcut dialog comes first.
                if (funcList != null){
                    // Position i indexes funcList directly, which matches the grid because the
                    // adapter was built from this same list.
                    selectedFunc = funcList.get(i);
                    if (!ImageUtil.hasShortcut(context, selectedFunc.title)) {
                        if (shouldPromptShortcut(selectedFunc.title)) {
                            showShortcutDialog(selectedFunc.title, selectedFunc.attachMenu,selectedFunc);
                        } else {
                            openFunc(selectedFunc);
                        }
                    } else {
                        openFunc(selectedFunc);
                    }

                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long-pressed entry is read from the tag on the cell's text view rather than
                // from funcList by position.
                TextView textview = (TextView) view
                        .findViewById(R.id.textview);
                selectedFunc= (FuncBean)textview.getTag();
                if(!ImageUtil.hasShortcut(context, selectedFunc.title)){
                    // With no existing shortcut, a dialog offers to add one; only button position
                    // 1 acts here, and other positions do nothing.
                    actionDialog = new ActionDialog(context, false, true, true,
                            new ActionDialog.OnActionClickListener() {
                                @Override
                                public void onActionClick(int btnPos) {

                                    switch(btnPos){
                                        case 1:
                                            if(!TextUtils.isEmpty(selectedFunc.attachMenu)){
                                                // The entry is captured before the asynchronous
                                                // bitmap load because selectedFunc may point at
                                                // another entry by the time the image arrives.
                                                final FuncBean func = selectedFunc;
                                                // attachMenu, which setData fills from the service
                                                // description, serves as the icon URL; when it is
                                                // empty no shortcut is made.
                                                ImageLoader.loadBitmap(context, selectedFunc.attachMenu, new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                                                        FuncBean current = selectedFunc;
                                                        selectedFunc = func;
                                                        addDesktopShortcut(bitmap);
                                                        selectedFunc = current;

                                                    }
                                                });
                                            }

                                            break;
                                    }

                                }
                            });
                    actionDialog.show();
                }else{

                    // When the shortcut already exists, the same success message is shown and no
                    // broadcast is sent.
                    ToastUtil.showToast(String.format(context.getString(R.string.service_send_success), selectedFunc.title));
                }
                return true;
            }
        });

    }

    /**
     * This runs from the image loader callback. Its callers set selectedFunc to the entry the load
     * was started for while it runs, then restore it.
     */
    private void addDesktopShortcut(Bitmap bitmap) {
        String name = selectedFunc.title;
        // Uses the launcher install-shortcut broadcast; "duplicate" set to false asks the launcher
        // not to add a second icon with the same name.
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra("duplicate", false);

        // The shortcut launches LauncherSwitchActivity with i1 set to 2 for a web service (type 0)
        // or 6 for a native one, and with the id, URL and isforce flag in i2 to i4.
        Intent intent1 = new Intent("android.intent.action.MAIN");
        if(selectedFunc.type==0){
            intent1.putExtra("i1", 2);
        }else{
            intent1.putExtra("i1", 6);//原生服务
        }

        intent1.putExtra("i2", selectedFunc.accountid);
        intent1.putExtra("i3", selectedFunc.serviceUrl);
        intent1.putExtra("i4", selectedFunc.isforce);
        intent1
                .setClass(context, LauncherSwitchActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes a launch reuse an existing LauncherSwitchActivity and
        // clear the activities above it instead of stacking a new instance.
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.addCategory("android.intent.category.LAUNCHER");

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        context.sendBroadcast(shortcut);

        ToastUtil.showToast(String.format(context.getString(R.string.service_send_success), name));

    }

    // Counts clicks per service; the shortcut prompt shows from the third click on until it is disabled
    private boolean shouldPromptShortcut(String title) {
        // Traced per title: no record or an empty value stores "1" and returns false; "1" becomes
        // "2" and returns false; "2" becomes "3" and returns true; from "3" on the value stays the
        // same and the result is true unless System_Enable is "false".
        boolean showDialog = false;
        System_Config_Model model = System_ConfigManager.getInstance().getModel(title);
        if (model == null) {
            showDialog = false;
            model = new System_Config_Model();
            model.setSystem_Name(title);
            model.setSystem_Value("1");
            System_ConfigManager.getInstance().save_System_Config(model);
        } else {
            if (TextUtils.isEmpty(model.getSystem_Value())) {
                showDialog = false;
                model = new System_Config_Model();
                model.setSystem_Name(title);
                model.setSystem_Value("1");

                System_ConfigManager.getInstance().save_System_Config(model);
            } else {
                // The stored value must be a decimal integer string; other non-empty text makes
                // parseInt throw NumberFormatException.
                int time = Integer.parseInt(model.getSystem_Value());

                if (time < 3) {

                    time = time + 1;
                    model.setSystem_Value(time + "");
                    System_ConfigManager.getInstance().save_System_Config(model);
                    if (time == 3) {
                        showDialog = true;// 显示

                    } else {

                        showDialog = false;
                    }
                } else {
                    if (!TextUtils.isEmpty(model.getSystem_Enable()) && model.getSystem_Enable().equals("false")) {

                        showDialog = false;
                    } else {

                        showDialog = true;
                    }


                }

            }
        }

        return showDialog;
    }

    private void showShortcutDialog(final String title, final String icon, final FuncBean mFuncBean) {

        // Either button stores count "3" with Enable "false" and then opens the service, so
        // answering once in either way turns off future prompts for this title.
        DialogUtil.showConfirm(context, "将“" + title + "”添加到桌面，一键进入“" + title + "”", R.string.laucher_add, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The shortcut is added only once the icon loads, and openFunc below does not wait
                // for that; with an empty icon no shortcut is made, but the prompt is still turned
                // off.
                if (!TextUtils.isEmpty(icon)) {
                    ImageLoader.loadBitmap(context, icon, new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            FuncBean current = selectedFunc;
                            selectedFunc = mFuncBean;
                            addDesktopShortcut(bitmap);
                            selectedFunc = current;
                        }
                    });
                }

                System_Config_Model model = new System_Config_Model();
                model.setSystem_Name(title);
                model.setSystem_Value("3");
                model.setSystem_Enable("false");

                System_ConfigManager.getInstance().save_System_Config(model);

                openFunc(mFuncBean);
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                System_Config_Model model = new System_Config_Model();
                model.setSystem_Name(title);
                model.setSystem_Value("3");
                model.setSystem_Enable("false");

                System_ConfigManager.getInstance().save_System_Config(model);

                dialog.dismiss();
                openFunc(mFuncBean);
            }
        });

    }

    /**
     * Records the click, then routes it. A logged-in user, or a guest on a service with isforce 0,
     * gets B_UltrasoundGuideActivity for any native entry, or WebViewActivity with the service URL
     * and from 3 for a web entry. A guest on a service with isforce 1 is sent to LoginActivity
     * with i1 "noLogin" instead.
     */
    private void openFunc(FuncBean mFuncBean){
        NetLabelManager.recordFuncClick(context, mFuncBean.title);
        AppLog.info("toOther-----isLogin:"+loggedIn+"---mFuncBean"+ JsonUtil.toJson(mFuncBean));
        if(loggedIn){//登录状态
            if (mFuncBean.isNative){
                Intent uSound = new Intent(context, B_UltrasoundGuideActivity.class);
                context.startActivity(uSound);
            }else {
                Intent i = new Intent(context, WebViewActivity.class);
                i.putExtra("url",mFuncBean.serviceUrl);
                i.putExtra("from",3);
                context.startActivity(i);
            }

        }else {
            if (mFuncBean.isforce == 1){
                Intent intent1=new Intent(context, LoginActivity.class);
                intent1.putExtra("i1","noLogin");
                context.startActivity(intent1);
            }else {
                if (mFuncBean.isNative){
                    Intent uSound = new Intent(context, B_UltrasoundGuideActivity.class);
                    context.startActivity(uSound);
                }else {
                    Intent i = new Intent(context, WebViewActivity.class);
                    i.putExtra("url",mFuncBean.serviceUrl);
                    i.putExtra("from",3);
                    context.startActivity(i);
                }
            }
        }
    }
}
