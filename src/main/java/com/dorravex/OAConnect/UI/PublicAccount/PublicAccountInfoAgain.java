/*
 * Shows a public account's profile (name, intro, manager, contact phone and avatar), read from the
 * local account store by the "accountId" intent extra, and offers actions on that account.
 * onCreate loads the account before building the views, because the menu rows and labels depend on
 * it; the title-bar pop menu, the buttons and the phone row are then wired to handlers. Actions
 * open web pages, add a launcher shortcut once the icon has loaded in the background, clear stored
 * chat messages, or unfollow the account. Unfollowing sends request code 1 through httpPost, and
 * networkCallBack handles that code by updating local stores, notifying other screens and closing
 * this one.
 */
package com.dorravex.OAConnect.UI.PublicAccount;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.Manager.bll.events.EventPublisher;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.chatroom.VersionDAL;
import com.dorravex.OAConnect.Manager.parser.PublicAccountParser;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.eventbus.domain.PublicAccountEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.Control.MenuClickListener;
import com.dorravex.OAConnect.UI.Control.PopMenu;
import com.dorravex.OAConnect.UI.IM.PublicChatActivity;
import com.dorravex.OAConnect.UI.LauncherSwitchActivity;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.ImageUtil;
import com.dorravex.OAConnect.Util.SettingItemViews;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class PublicAccountInfoAgain extends BaseNetWorkActivity implements View.OnClickListener {
    private ImageView accountAvatar;
    private TextView nameText, functionText, linkText, phoneText;
    private Button feedbackButton1, sendMessageButton, cancelButton;
    private LinearLayout buttonLayout, menuContainer;
    private RelativeLayout telephoneLayout;

    private PopMenu popMenu;
    /**
     * List position handed in by the caller, or -1 when the extra is missing; it is passed on
     * unchanged to the chat screen and in the unfollow broadcast and event.
     */
    private int accountPosition;
    /**
     * accountId is the key for every lookup, request, broadcast and event on this screen.
     */
    String accountId, accountTag, extraText;
    /**
     * Starts as an empty model so the screen has an account object even when no id is given; a
     * lookup can replace it, and the null checks below treat a null account as missing data.
     */
    private PublicAccountModel account = new PublicAccountModel();
    private PublicAccountDAL accountManager = null;
    /**
     * Used only on a successful unfollow, to drop the cached entry named "PublicAccountList" plus
     * the account id.
     */
    private VersionDAL accountListCache = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publicaccount_info);

        new PublicAccountParser(LoginConfigStore.loadLoginConfig());

        accountManager = PublicAccountDAL.getInstance();
        accountListCache = VersionDAL.getInstance();
        popMenu = new PopMenu(mContext);
        //获取公共帐号资料
        Intent in = getIntent();
        accountId = in.getStringExtra("accountId");
        accountPosition = in.getIntExtra("account_position", -1);
        // The store is queried only for a non-empty id; otherwise the empty model from the field
        // initializer stays in place.
        if (!TextUtils.isEmpty(accountId)) {
            account = accountManager.findByAccountId(accountId);
        }

        // This order is required: initViews builds the menu from account, so the lookup must come
        // first, and bindListeners and fillData need the views that initViews finds.
        initViews();
        bindListeners();
        fillData();
    }

    private void initViews() {
        initTitleBar(getString(R.string.public_account_info_title), R.drawable.ic_menu);
        accountAvatar = (ImageView) findViewById(R.id.imageView2);
        nameText = (TextView) findViewById(R.id.public_account_name_textView1);
        functionText = (TextView) findViewById(R.id.public_account_function_textView);
        linkText = (TextView) findViewById(R.id.public_account_link_textView);
        feedbackButton1 = (Button) findViewById(R.id.me_about_oaconnect_feedback_button1);
        sendMessageButton = (Button) findViewById(R.id.me_about_oaconnect_feedback_button2);
        cancelButton = (Button) findViewById(R.id.me_about_oaconnect_feedback_button3);
        buttonLayout = (LinearLayout) findViewById(R.id.public_btn_view);
        menuContainer = (LinearLayout) findViewById(R.id.addview);
        telephoneLayout = (RelativeLayout) findViewById(R.id.telephone_layout);
        phoneText = (TextView) findViewById(R.id.phone);
        // The button row is always shown, and the middle button is relabelled as the send-message
        // action.
        buttonLayout.setVisibility(View.VISIBLE);
        sendMessageButton.setText(getString(R.string.public_account_sendmsg));
        initMenu();


    }

    /**
     * Adds the feedback row only when the account state is 1 and it has a non-empty advice URL;
     * either way a separator, a 20 spacer and a history row framed by lines follow.
     * menuClickListener expects each clickable row's tag to hold the string resource id it was
     * created with.
     */
    private void initMenu() {
        if (account != null && account.getaccount_state() == 1 && !TextUtils.isEmpty(account.getaccount_adviseUrl())) {
            menuContainer.addView(SettingItemViews.createLeftRightLine());
            menuContainer.addView(SettingItemViews.createClickableTextLeft(R.string.me_about_feedback, menuClickListener));
            menuContainer.addView(SettingItemViews.createSettingLine());
        } else {
            menuContainer.addView(SettingItemViews.createSettingLine());
        }
        menuContainer.addView(SettingItemViews.createSpacer20());

        menuContainer.addView(SettingItemViews.createSettingLine());
        menuContainer.addView(SettingItemViews.createClickableTextLeft(R.string.look_history, menuClickListener));
        menuContainer.addView(SettingItemViews.createSettingLine());
    }

    View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (account == null) {
                ToastUtil.showToast("无法获取公共账号信息");
            } else {
                Intent intent;
                // The tag must be the decimal text of a resource id, or parseInt throws
                // NumberFormatException; tags that match neither case fall to default and do
                // nothing.
                switch (Integer.parseInt(v.getTag().toString())) {
                    case R.string.me_about_feedback://意见反馈
                        intent = new Intent(PublicAccountInfoAgain.this, WebViewActivity.class);
                        // Feedback opens the account's advice URL with from set to 1.
                        intent.putExtra("url", account.getaccount_adviseUrl());
                        intent.putExtra("from", 1);
                        startActivity(intent);
                        break;
                    case R.string.look_history://查看历史消息
                        intent = new Intent(PublicAccountInfoAgain.this, WebViewActivity.class);
                        // History opens the message URL with from set to 4, and also passes the
                        // attach menu and the account id.
                        intent.putExtra("url", account.getaccount_messageUrl());
                        intent.putExtra("from", 4);
                        intent.putExtra("i9", account.getaccount_attachMenu());
                        intent.putExtra("accountId", accountId);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void bindListeners() {
        feedbackButton1.setOnClickListener(this);
        sendMessageButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        telephoneLayout.setOnClickListener(this);
        bar_right.setOnClickListener(this);
        // Matches commandValue against the PopMenuCommandEnum names; a value that matches none of
        // the three does nothing, and the callback returns false in every case.
        popMenu.setOnMenuClickListener(new MenuClickListener() {
            @Override
            public boolean OnClick(String commandType, String commandName, String commandValue, String menuTitle) {
                AppLog.info("commandValue--------" + commandValue);
                String command = commandValue;
                if (command.equals(PopMenuCommandEnum.senddesktop.toString())) {
                    // The existence check uses the account name, the same name the shortcut is
                    // created with, so an existing shortcut only triggers the success toast and no
                    // new broadcast.
                    if (!ImageUtil.hasShortcut(mContext, account.getaccount_name())) {
                        DialogUtil.showConfirmDialog(mContext, R.string.public_send_desk, R.string.confirm,
                                R.string.cancel,
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The icon loads in the background, so the shortcut is
                                        // built later in iconTarget, and only after a bitmap has
                                        // been delivered.
                                        ImageLoader.loadBitmap(mContext, account.getaccount_mainico(), iconTarget);
                                    }
                                });

                    } else {
                        ToastUtil.showToast(String.format(getString(R.string.service_send_success), account.getaccount_name()));
                    }

                } else if (command.equals(PopMenuCommandEnum.clear.toString())) {
                    DialogUtil.showConfirmDialog(mContext, R.string.public_clear_message, R.string.confirm,
                            R.string.cancel,
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Deletes the stored messages, blanks the last-message preview
                                    // in the chat list, then notifies by broadcast and by event so
                                    // other screens refresh.
                                    PublicAccountChatMessageManager.getInstance().deleteByPublicId(accountId);
                                    ChatMessageListManager.getInstance().updateLastMessage(accountId,
                                            "");
                                    Intent action = new Intent("com.nxin.zlw.clear_account");
                                    sendBroadcast(action);
                                    EventBroadcaster.sendChatMessageListUpdateEvent();
                                    ToastUtil.showToast("清除成功");
                                }
                            });

                } else if (command.equals(PopMenuCommandEnum.cancel.toString())) {

                    // Same confirmation as the cancel button; the dialog text is built from the
                    // name already on screen.
                    DialogUtil.showTextConfirmDialog(mContext, String.format(getString(R.string.dialog_cancel_public), nameText.getText().toString()),
                            R.string.confirm,
                            R.string.cancel,
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    cancelAttention();
                                }
                            });

                }

                return false;
            }
        });
    }

    /**
     * Glide target that hands the loaded avatar bitmap to createShortcut from onResourceReady.
     */
    SimpleTarget iconTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            createShortcut(resource);
        }
    };

    // 发送创建桌面快捷方式的广播
    private void createShortcut(final Bitmap bitmap) {
        // Builds the launcher's INSTALL_SHORTCUT broadcast; the wrapped launch intent opens
        // LauncherSwitchActivity with the account's details as extras.
        String name = account.getaccount_name();
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra("duplicate", false); // 不允许重复创建
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        // For example, an account with isService 1 gets i1 = 2, and any other value gets i1 = 1,
        // so LauncherSwitchActivity receives the account type together with the id (i2) and the
        // service URL (i3).
        if (account.getAccount_isService() == 1) {
            shortcutIntent.putExtra("i1", 2);
        } else {
            shortcutIntent.putExtra("i1", 1);
        }
        shortcutIntent.putExtra("i2", accountId); // 账号id
        shortcutIntent.putExtra("i3", account.account_serviceUrl);
        shortcutIntent.setClass(mContext,
                com.dorravex.OAConnect.UI.LauncherSwitchActivity.class);
        // With CLEAR_TOP, launching from the shortcut when LauncherSwitchActivity is already in
        // the task clears the activities above it instead of stacking a new copy.
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        // The shortcut icon is the bitmap from the avatar load.
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        mContext.sendBroadcast(intent);

        ToastUtil.showToast(String.format(getString(R.string.service_send_success), name));
    }

    private void fillData() {
        if (account != null) {
            nameText.setText(account.getaccount_name());
            functionText.setText(account.getaccount_intro());
            linkText.setText(account.getaccount_manager());
            phoneText.setText(account.getaccount_contact());
            // The avatar is requested at 60dp square, converted to pixels for the device, and the
            // bundled placeholder icon is shown until it loads.
            ImageLoader.loadImage(account.getaccount_mainico(), R.drawable.public_account_test_ico,
                    CommonUtils.dipToPx(this, 60), CommonUtils.dipToPx(this, 60), accountAvatar);
            if (account.getaccount_isforce().equals("0")) {
                sendMessageButton.setVisibility(View.VISIBLE);
            } else {
                sendMessageButton.setVisibility(View.VISIBLE);

            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Accounts whose isforce value is "0" get the full pop menu and all others get the
            // forced menu; nothing opens when the account is null.
            case R.id.bar_right:
                if (account != null) {
                    if (account.getaccount_isforce().equals("0")) {
                        popMenu.showMenu(v);
                    } else {
                        popMenu.showForcedMenu(v);
                    }
                }

                break;

            case R.id.telephone_layout:
                // ACTION_DIAL only opens the dialer with the number filled in, and it runs only
                // after the permission request is granted.
                PermissionHelper.requestCallAndPhoneState(this, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + account.getaccount_contact()));
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtil.showLongToast("对不起，该设备不支持电话功能！");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        ToastUtil.showLongToast(getString(R.string.Permissons_Not_Phone));
                    }
                });

                break;

            case R.id.me_about_oaconnect_feedback_button2:
                // Opens the chat for this account with the same id and list position, then
                // finishes, so Back from the chat does not return here.
                Intent in = new Intent(this, PublicChatActivity.class);
                in.putExtra("accountId", accountId);
                in.putExtra("account_position", accountPosition);
                startActivity(in);
                finish();
                break;
            case R.id.me_about_oaconnect_feedback_button3:
                // Unfollow asks for confirmation first; cancelAttention runs only from the
                // dialog's confirm callback.
                DialogUtil.showTextConfirmDialog(mContext, String.format(getString(R.string.dialog_cancel_public), nameText.getText().toString()),
                        R.string.confirm,
                        R.string.cancel,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                cancelAttention();
                            }
                        });

                break;
        }

    }

    private void cancelAttention() {
        // No request is sent without an id, so networkCallBack is never reached in that case.
        if (!TextUtils.isEmpty(accountId)) {
            JsonObject attrsObj = new JsonObject();
            attrsObj.addProperty("accountId", accountId);

            // Request code 1 is what routes the response to the case 1 branch of networkCallBack.
            httpPost(1, getString(R.string.progress_shanchu),
                    ResponseParser.buildRequest("007004", 1, attrsObj, null));
        }
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        switch (message.requestCode) {
            case 1:// 取消关注
                // Only response code 0 counts as success; any other code shows the server's
                // message and leaves the screen and local data unchanged.
                if (message.response.code == 0) {
                    // A non-service account (isService 0) is removed from the store along with its
                    // cached list entry. A service account (isService 1) keeps its record, now
                    // saved with state 2, but loses its messages and chat list item. Any other
                    // value changes neither store.
                    if (account != null && account.getAccount_isService() == 0) {
                        accountManager.deleteByAccountId(accountId);
                        accountListCache.deleteByName("PublicAccountList"
                                + accountId);

                    } else if (account != null && account.getAccount_isService() == 1) {
                        PublicAccountChatMessageManager.getInstance().deleteByAccount(accountId);
                        ChatMessageListManager.getInstance().deleteChatItem(accountId);
                        account.setaccount_state(2);
                        accountManager.saveAccount(account);
                    }


                    Intent action = new Intent("com.nxin.zlw.cancel_account");
                    // The account id goes into the broadcast only for non-service accounts, while
                    // the list position is always included.
                    if (account != null && account.getAccount_isService() == 0) {
                        action.putExtra("accountId", accountId);
                    }
                    action.putExtra("account_position", accountPosition);
                    sendBroadcast(action);
                    // Posts event type 3 with the account id and position, then sends the chat
                    // list delete and reload events so list screens refresh before this screen
                    // closes.
                    EventBus.getDefault().post(new PublicAccountEvent(accountId, "", new Date(), 3, accountPosition));
                    EventBroadcaster.sendDeleteChatMessageListEvent();

                    EventPublisher.postReloadChatListEvent();
                    ToastUtil.showLongToast("取消关注成功");
                    finish();
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
        }
    }


}
