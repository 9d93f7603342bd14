/*
 * Shows the chat window for one public account: it looks up the account from the "accountId"
 * extra, builds the message list, bottom menu and broadcast receiver, and loads stored messages
 * either page by page or around a searched message. The displayed rows live in messageList, and
 * their ids live in msgIdList. The Handler built in createHandler changes both: it replaces the
 * whole list for a bulk load and appends or merges single messages by msg id. Pushed messages from
 * the event bus are filtered by account id and passed on through sendMessageToHandler, and the
 * lock object keeps that step and the single-message handler case from running at once. Menu taps
 * either send a command message, open a web page or open the account info screen, while an
 * account-info request refreshes the stored account record from the server.
 */
package com.dorravex.OAConnect.UI.IM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.PublicChatAdapter;
import com.dorravex.OAConnect.Data.ChatAccountType;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.CollectionDao;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.MenuDao;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.chatroom.VersionDAL;
import com.dorravex.OAConnect.Manager.business.StringCache;
import com.dorravex.OAConnect.Manager.parser.PublicAccountParser;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.Model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.Model.publicAccountMenuModel;
import com.dorravex.OAConnect.UI.BaseChatActivity;
import com.dorravex.OAConnect.UI.Control.ChildMenuPopup;
import com.dorravex.OAConnect.UI.Control.MenuClickListener;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccountInfoAgain;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.Util.ChatViewUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.DateUtil;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.view.PublicChatMenuView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共帐号聊天窗
 */
public class PublicChatActivity extends BaseChatActivity implements View.OnClickListener {

     
    /**
     * Account record loaded in loadData; when it is null or has no JID, the window closes instead
     * of building any views.
     */
    private PublicAccountModel account;
    private PublicAccountDAL accountManager;
    private PublicAccountChatMessageManager chatMessageManager;
    private MenuClickListener menuClickListener;
    private ChildMenuPopup childMenuPopup;
    private Intent intent;
    private ChatBroadcastReceiver chatReceiver;
    private IntentFilter receiverFilter = null;


    /**
     * Replaced by each successful account-info response in networkCallBack, after the local
     * display order is copied onto it.
     */
    private PublicAccountModel parsedAccount = new PublicAccountModel();
    /**
     * Position passed in by the caller, or -1 when the extra is absent; it is only forwarded to
     * the account info screen.
     */
    private int accountPosition;

    /**
     * Zero-length array used only as a monitor, so that the single-message handler case and the
     * pushed-message callback never change messageList at the same time.
     */
    byte[] lock = new byte[0];
    public PublicChatActivity() {
        // Tells the base chat screen that this window is the public-account variant.
        super(BaseChatEnumType.publicchat);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_chat);
        intent = getIntent();
        // Also called again from onNewIntent, so every step below must tolerate running a second
        // time on the same activity.
        loadData();
    }
 

    private void loadData() {
        // The handler has to exist before the adapter is built further down, because the adapter
        // receives uiHandler.
        createHandler();
        // 初始化操作
        if (loginConfig == null) {
            // The login config is loaded only on the first pass; later calls from onNewIntent
            // reuse the cached one.
            loginConfig = LoginConfigStore.loadLoginConfig();
        }
        localUserId = loginConfig.getJID();
        chatTargetId = getIntent().getStringExtra("accountId");
        // getInt returns 0 when the extra is missing, and 0 selects normal paging below, while any
        // other value is a message id to load around.
        searchMode = getIntent().getExtras().getInt("SearchChatMsgID");
        accountPosition=intent.getIntExtra("account_position",-1);
        // 公共帐号
        accountManager = PublicAccountDAL.getInstance();
        // A missing account, or one without a JID, falls through to finishChat at the end of this
        // method.
        account = accountManager.findByAccountId(this.chatTargetId);

        if (account != null && account.account_JID != null) {
            // 开始花名册和聊天记录
            chatPeerId = account.getaccount_JID();

            chatMessageManager = PublicAccountChatMessageManager.getInstance();
            // Highest stored message id between the account JID and the local user, kept for the
            // base paging logic.
            maxMsgId = chatMessageManager.maxIdBetween(chatPeerId, localUserId);

            // Avatars are keyed by JID, so the adapter can pick the local user's or the account's
            // icon for each row.
            headIconMap.put(loginConfig.getJID(), loginConfig.getUserLogoPath());
            headIconMap.put(account.getaccount_JID(), account.getaccount_headICO());

            initViews();

            chatAdapter = new PublicChatAdapter(this, messageList, chatListView,uiHandler);
            chatListView.setAdapter(chatAdapter);
            chatListView.setOnScrollListener(scrollListener);
            // With normal transcript mode the list follows new rows only when it is already
            // scrolled to the bottom.
            chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

            initTitleBar(account.getaccount_name(),R.drawable. ic_person);
            initMenuListeners();

            // 注册广播接收器
            registerChatReceiver();


            AppLog.info(initTag() + "----searchMsgID:" + searchMode +"---startIndex:" + startIndex + "---pageSize:" + pageSize);
            // 消息查询
            if (searchMode == 0) {
                loadMessages(startIndex, pageSize);
            } else {
                loadMessagesAround(searchMode);
            }

            // The reply arrives in networkCallBack as request code 1.
            requestAccountInfo();

            //用于显示当前聊天窗ID
            AppConfig.currentChatId = chatPeerId;
            // The id and type together mark this window as the open chat; onDestroy resets only
            // the id.
            AppConfig.currentChatType = ChatAccountType.PublicAccount.toString();
            initMenu();
            // Tells the chat list manager that this conversation was opened.
            ChatMessageListManager.getInstance().onChatOpened(chatTargetId);
        } else {
            finishChat();
        }
    }
    private void createHandler(){
        uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // Location result: success requires "r" to be 1, and the location is sent only
                    // when longitude, latitude and the "desc" address are all non-blank.
                    case 10002:
                        Bundle bundleLo = msg.getData();
                        if (bundleLo != null) {
                            if (bundleLo.getInt("r") == 1) {

                                String s = bundleLo.get("longitude").toString() + "," + bundleLo.get("latitude").toString();
                                String longitude = bundleLo.get("longitude").toString().trim();
                                String latitude = bundleLo.get("latitude").toString().trim();
                                String address = "";
                                // A missing "desc" leaves address empty, which makes the check
                                // below show the failure toast.
                                if (bundleLo.getString("desc") != null) {
                                    address = bundleLo.getString("desc");
                                }
                                if (!longitude.trim().equals("") && !latitude.trim().equals("") && !address.trim().equals("")) {
                                    sendLocationMessage(longitude, latitude, address);
                                } else {
                                    Toast.makeText(PublicChatActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // On a failed lookup the bundle's "m" text is shown as is.
                                ToastUtil.showToast(bundleLo.getString("m"));
                            }
                        }
                        break;
                    // Single new or changed message; everything in this case runs under lock, and
                    // each break leaves the switch and releases the monitor.
                    case 10888:
                        synchronized (lock){
                            
                            PublicAccount_ChatMessage nchatMsg = (PublicAccount_ChatMessage) msg.obj;
                            AppLog.info("HandlerComm.NOTIF_ADAPTER-msg_msgid:" + nchatMsg.getmsg_msgid() + "|msg_state:" + nchatMsg.getmsg_state());
                            //不处理命令头
                            if (nchatMsg.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.command.getValue()) {
                                break;
                            }
                            if (TextUtils.isEmpty(nchatMsg.getmsg_msgid())) {
                                break;
                            }
                            // An unseen id is recorded and appended as a new row. Before that, the
                            // two most recent stored messages are read, and when needShowTime
                            // reports a gap between them, a time row (source "2") carrying the
                            // second entry's time is appended first.
                            if (!msgIdList.contains(nchatMsg.getmsg_msgid())) {
                                msgIdList.add(nchatMsg.getmsg_msgid());
                                List<BaseChatMessage> temList = convertPublicList(PublicAccountChatMessageManager.getInstance().getRecentMessages(chatTargetId, 0, 2));
                                if (temList != null && temList.size() > 1 && DateUtil.needShowTime(temList.get(0).getmsg_datetime(), temList.get(1).getmsg_datetime())) {
                                    BaseChatMessage tempM = new PublicAccount_ChatMessage();
                                    tempM.setmsg_datetime(temList.get(1).getmsg_datetime());
                                    tempM.setmsg_source("2");
                                    messageList.add(tempM);
                                }
                                messageList.add(nchatMsg);

                            } else if (indexOfMessage(nchatMsg.getmsg_msgid()) >= 0) {
                                // 信息存在更新
                                messageList.get(indexOfMessage(nchatMsg.getmsg_msgid())).setmsg_state(nchatMsg.getmsg_state());
                                messageList.get(indexOfMessage(nchatMsg.getmsg_msgid())).setmsg_url(nchatMsg.getmsg_url());
                                messageList.get(indexOfMessage(nchatMsg.getmsg_msgid())).setmsg_property(nchatMsg.getmsg_property());
                                messageList.get(indexOfMessage(nchatMsg.getmsg_msgid())).setmsg_size(nchatMsg.getmsg_size());
                                messageList.get(indexOfMessage(nchatMsg.getmsg_msgid())).setmsg_content(nchatMsg.getmsg_content());
                                messageList.get(indexOfMessage(nchatMsg.getmsg_msgid())).setmsg_path(nchatMsg.getmsg_path());
                            }
                            // If the first displayed row is the first message returned by the
                            // ascending query and its type is not 20, a time row with that
                            // message's time is put in front of it.
                            List<BaseChatMessage> tempList = convertPublicList(PublicAccountChatMessageManager.getInstance().getMessagesAscending(chatTargetId, 0, 1));
                            if (tempList != null && tempList.size() > 0 && (tempList.get(0).getmsg_msgid()).equals((messageList.get(0).getmsg_msgid()))
                                    && messageList.get(0).getType() != 20) {
                                BaseChatMessage tempM = new PublicAccount_ChatMessage();
                                tempM.setmsg_datetime(tempList.get(0).getmsg_datetime());
                                tempM.setmsg_source("2");
                                messageList.add(0, tempM);
                            }
                            chatAdapter.changeList(messageList, headIconMap);
                            // A resend sets resending, which skips the scroll to the bottom for
                            // exactly one update and then clears the flag.
                            if (!resending) {
                                chatListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted so the selection is applied after the list view
                                        // has taken the new adapter data.
                                        chatListView.setSelection(messageList.size());
                                    }
                                });
                            } else {
                                resending = false;
                            }
                        }
                        break;
                    // Bulk load: a null or empty list leaves the display unchanged. Otherwise
                    // every non-empty id is recorded and the whole list replaces the displayed
                    // rows.
                    case 10887:
                        List<PublicAccount_ChatMessage> temList = (List<PublicAccount_ChatMessage>) msg.obj;
                        if(temList != null && temList.size() > 0){
                            for (PublicAccount_ChatMessage message : temList) {
                                if (!TextUtils.isEmpty(message.getmsg_msgid())
                                        && !msgIdList.contains(message.getmsg_msgid())) {
                                    msgIdList.add(message.getmsg_msgid());
                                }
                            }

                            messageList.clear();
                            messageList.addAll(temList);

                            // Same leading time-row rule as in the single-message case, applied to
                            // the freshly loaded list.
                            List<BaseChatMessage> mList = convertPublicList(PublicAccountChatMessageManager.getInstance().getMessagesAscending(chatTargetId, 0, 1));
                            if (mList != null && mList.size() > 0 && (mList.get(0).getmsg_msgid()).equals((messageList.get(0).getmsg_msgid()))
                                    && messageList.get(0)!=null && messageList.get(0).getType() != 20) {
                                BaseChatMessage tempM = new PublicAccount_ChatMessage();
                                tempM.setmsg_datetime(mList.get(0).getmsg_datetime());
                                tempM.setmsg_source("2");
                                messageList.add(0, tempM);
                            }

                            chatAdapter.changeList(messageList, headIconMap);
                            chatListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A search load keeps the view at the top near the found
                                    // message, while a normal load, or a negative search id, jumps
                                    // to the newest row.
                                    if (searchMode > 0) {
                                        chatListView.setSelection(0);
                                    } else {
                                        chatListView.setSelection(messageList.size());
                                    }
                                }
                            });
                        }

                        break;
                    // Resend request from a row: the row's view holder comes from the "holder"
                    // entry and the message from obj, and both go to the confirming resend.
                    case 10890:
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            ChatViewHolder holder = (ChatViewHolder) bundle.getSerializable("holder");
                            PublicAccount_ChatMessage chatMsg = (PublicAccount_ChatMessage) msg.obj;
                            resendWithConfirm(holder, chatMsg);
                        }
                        break;
                    // Collect request from a row; the server answer comes back as request code
                    // 100.
                    case 20001:
                        AppLog.info("收藏消息------------");
                        BaseChatMessage baseChatMessage = (BaseChatMessage) msg.obj;
                        collectMessage(baseChatMessage);
                        break;
                    default:
                        break;
                }
            }
        };
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The work runs on the thread pool. It posts 50102 to messageHandler and hides the
        // keyboard for the toolbox window, and any exception is only logged.
        ThreadTask taskObject = new ThreadTask();
        taskObject.setCallback(new ThreadTask.TaskCallback() {

            @Override
            public void onRun() {
                try {
                    messageHandler.sendEmptyMessage(50102);
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(toolBox.getWindowToken(), 0);
                } catch (Exception ext) {
                    AppLogger.logException(this, ext);
                }
            }
        });
        ThreadPoolManager.getInstance().execute(taskObject);
    }

   
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // accountPosition is read from this field; loadData reads accountId and SearchChatMsgID
        // through getIntent(), which setIntent points at the new intent.
        this.intent=intent;
        // setIntent must come before loadData, because loadData reads its extras from getIntent().
        setIntent(intent);
        loadData();
        AppLog.info(initTag() + "----onNewIntent----");
    }

    public void onDestroy() {
        super.onDestroy();
        if (chatReceiver != null) {
            // The receiver is unregistered only when loadData got far enough to register one.
            unregisterReceiver(chatReceiver);
        }
        //清空当前聊天窗ID
        AppConfig.currentChatId = "";
        if (childMenuPopup != null) {
            // Closes a child-menu popup that may still be showing.
            childMenuPopup.dismiss();
        }
    }

    @Override
    public void handleChatEvent(ChatMessageEvent event) {

    }

    /**
     * 请求账号
     */
	private void requestAccountInfo() {

        com.google.gson.JsonObject attrsObj = new com.google.gson.JsonObject();
        // The request carries the account id and the locally stored version number kept under
        // "PublicAccountList" plus that id.
        attrsObj.addProperty("accountId", chatTargetId);

        attrsObj.addProperty("accountVersionId", VersionDAL.getInstance().getVersionNumber("PublicAccountList" + chatTargetId));

        // Sent with request code 1, which networkCallBack uses to route the account reply.
        httpPost(1, null, ResponseParser.buildRequest("007009", 1, attrsObj, null));

        // Builds the same request a second time only to log it.
        AppLog.info("" + ResponseParser.buildRequest("007009", 1, attrsObj, null));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open toolbox panel; only when no panel was open does it leave
            // the chat, and the key is always consumed.
            if (!toolBox.closePanel()) {
                finishChat();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 注册广播接收器
     */
    private void registerChatReceiver() {
        // 重新加载时先注销旧的接收器
        if (chatReceiver != null) {
            unregisterReceiver(chatReceiver);
        }
        // 注册接收器
        chatReceiver = new ChatBroadcastReceiver();
        // Listens for three actions: a delivery receipt, account cancellation and account
        // clearing.
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.nxin.zlw.CHAT_RECEIVED");
        receiverFilter.addAction("com.nxin.zlw.cancel_account");
        receiverFilter.addAction("com.nxin.zlw.clear_account");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 on, registration requires an export flag, and this receiver is
            // registered as not exported to other apps.
            registerReceiver(chatReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(chatReceiver, receiverFilter);
        }
    }

    void initMenuListeners() {
        bar_right.setOnClickListener(this);
        bar_left.setOnClickListener(this);

        // Shared by the child-menu popups. Without a network connection it only shows a toast, and
        // it reports the click as handled either way.
        menuClickListener = new MenuClickListener() {
            @Override
            public boolean OnClick(String commandType, String commandName, String commandValue, String menuTitle) {

                if (NetworkManager.getInstance().isAnyNetworkConnected()) {

                    // Type "3" opens the command value as a web page for a result (request code
                    // 50101) and passes along the account ids, the menu title and the account's
                    // attach menu.
                    if (commandType.equals("3")) {
                        Intent in = new Intent(PublicChatActivity.this, WebViewActivity.class);
                        in.putExtra("url", commandValue);
                        in.putExtra("accountJid", chatPeerId);
                        in.putExtra("accountId", chatTargetId);
                        in.putExtra("menu_name",menuTitle);
                        in.putExtra("from", 4);
                        in.putExtra("i9", account.getaccount_attachMenu());
                        startActivityForResult(in,50101);
                    }

                    // Type "1" opens the account info screen with version type "1".
                    if (commandType.equals("1")) {
                        Intent in = new Intent(PublicChatActivity.this, PublicAccountInfoAgain.class);
                        in.putExtra("accountId", chatTargetId);
                        in.putExtra("versionType", "1");
                        startActivity(in);
                    }

                    // Type "2" sends the command value as a command message under a new msg id,
                    // with every other content field empty.
                    if (commandType.equals("2")) {
                        final String msgId = nxinMessageFactory.createMsgId();
                        sendXMPPMessage(msgId, localUserId, chatPeerId, chatTargetId, commandValue, "", "", "", "", NxinChatMessageTypeEnum.command, null);
                        ToastUtil.showLongToastRes(R.string.chat_send_msg_success);
                    }

                } else {
                    ToastUtil.showLongToastRes(R.string.chat_public_send_msg_content);
                }
                return true;
            };
        };
    }

    private void initMenu() {
        publicMenuView = (PublicChatMenuView) findViewById(R.id.publicMenu);
        List<publicAccountMenuModel> list;
        List<publicAccountMenuModel> menuList_new = new ArrayList<publicAccountMenuModel>();
        // A saved draft for this account decides whether the text toolbox or the menu bar shows
        // first.
        String draft = StringCache.getInstance().get(chatTargetId);
        list = MenuDao.getInstance().getMenuList(chatTargetId, 1);
        // With no draft and a menu present, the toolbox is hidden so the menu bar is what the user
        // sees. With a draft, the menu bar is hidden even when a menu exists, but switching stays
        // enabled. Without any menu, switching is disabled and the menu bar is hidden.
        if (draft.equals("")) {
            if (list != null && list.size() > 0) {
                toolBox.setVisibility(View.GONE);
                toolBox.setSwitchEnable(true);
            } else {
                toolBox.setSwitchEnable(false);
                publicMenuView.setVisibility(View.GONE);
            }
        } else {
            if (list != null && list.size() > 0) {
                toolBox.setSwitchEnable(true);
                publicMenuView.setVisibility(View.GONE);
            } else {
                toolBox.setSwitchEnable(false);
                publicMenuView.setVisibility(View.GONE);
            }
        }
        // Menu items are bound even when the menu bar starts hidden, so that switching to it later
        // shows them.
        if (list != null) {
            publicMenuView.setData(list);
        }
        //菜单隐藏
        publicMenuView.setMenuCloseListener(new PublicChatMenuView.MenuCloseListener() {
            @Override
            public void onMenuClose() {
                // Closing the menu swaps back to the toolbox, but only while the menu bar is
                // actually visible.
                if (publicMenuView.getVisibility() == View.VISIBLE) {
                    ChatViewUtil.hideView(PublicChatActivity.this, publicMenuView);
                    ChatViewUtil.showView(PublicChatActivity.this, toolBox);
                }
            }
        });
        //标题点击响应
        publicMenuView.setMenuTitleListener(new PublicChatMenuView.MenuTitleListener() {
            @Override
            public void onMenuTitleClick(publicAccountMenuModel modelBottom, View v) {
                // A title with child entries opens a popup whose entries go through
                // menuClickListener. A title without children acts directly by menu type, and
                // types other than "2" and "3" do nothing.
                if (modelBottom.getChildMenu().size() > 0) {
                    childMenuPopup = new ChildMenuPopup(mContext, modelBottom.getChildMenu());
                    childMenuPopup.show(v);
                    childMenuPopup.setMenuClickListener(menuClickListener);
                } else {
                    if (modelBottom.getmenu_type().equals("2")) {
                        final String msgId = nxinMessageFactory.createMsgId();
                        // Unlike the popup path, no network check is made before sending this
                        // command message.
                        sendXMPPMessage(msgId, localUserId, chatPeerId, chatTargetId, modelBottom.getmenu_command_value(), "", "", "", "", NxinChatMessageTypeEnum.command, null);
                        ToastUtil.showLongToastRes(R.string.chat_send_msg_success);
                    } else if (modelBottom.getmenu_type().equals("3")) {
                        Intent in = new Intent(PublicChatActivity.this, WebViewActivity.class);
                        in.putExtra("url", modelBottom.getmenu_command_value());
                        in.putExtra("accountJid", chatPeerId);
                        in.putExtra("accountId", chatTargetId);
                        in.putExtra("from", 4);
                        in.putExtra("i9", account.getaccount_attachMenu());
                        startActivityForResult(in,50101);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The left bar button acts like the back key.
            case R.id.bar_left:
                if (!toolBox.closePanel()) {
                    finishChat();
                }
                break;
            case R.id.bar_right:

                // The right bar button opens the account info screen and also passes the list
                // position.
                Intent in = new Intent(this, PublicAccountInfoAgain.class);
                in.putExtra("accountId", chatTargetId);
                in.putExtra("account_position", accountPosition);
                startActivity(in);
                break;

        }

    }


    @Override
    protected void networkCallBack(ResponseWrapper message) {
        switch (message.requestCode) {
            case 1:
                AppLog.info(initTag() + "---networkCallBack---" + JsonUtil.toJson(message));
                // On code 0 the reply's "publicAccount" object and "menulist" array are parsed
                // into one account model.
                if (message.response.code == 0) {
                    JsonObject domain = message.response.domains;
                    JsonObject publicList = domain.get("publicAccount").getAsJsonObject();
                    JsonArray menuList = domain.get("menulist").getAsJsonArray();
                    parsedAccount = PublicAccountParser.getInstance().parse(publicList, menuList);
                    // The display order is kept from the local record, because the server reply
                    // does not overwrite it here.
                    parsedAccount.setaccount_order(account.getaccount_order());
                    // The parsed account is stored only when it has a non-empty account id.
                    if (!TextUtils.isEmpty(parsedAccount.getaccount_accountid())) {
                        accountManager.saveAccount(parsedAccount);
                    }
                }
                break;
            case 100:
                // Collection reply: on success the pending collection is marked synced (isSync 1)
                // and stored locally; otherwise the server's message is shown.
                if(message.response.code==0){
                    collectionDraft.isSync=1;
                    CollectionDao.getInstance().insert(collectionDraft);
                    ToastUtil.showToast(getString(R.string.chat_collect_success));
                }else{
                    ToastUtil.showToast(message.response.message);
                }
                break;

            default:
                break;
        }


    }

    // 定义广播接收器
    private class ChatBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.info(initTag() + "-----ChatBroadcastReceiver---action:" + intent.getAction());
            try {

                String packetID = "";

                // Delivery receipt: the extra under the same action name holds the packet id, and
                // that message's state becomes Success.
                if (intent.getAction().equals("com.nxin.zlw.CHAT_RECEIVED")) {
                    packetID = intent.getExtras().getString("com.nxin.zlw.CHAT_RECEIVED");
                    updateMsgStateEnum(packetID, NxinChatMessageStateEnum.Success);

                } else if (intent.getAction().equals("com.nxin.zlw.cancel_account")) {
                    // Account cancellation simply closes this window.
                    finish();
                } else if (intent.getAction().equals("com.nxin.zlw.clear_account")) {
                    // The displayed list and its ids are cleared, so a later 10888 for an id seen
                    // before is shown as a new row.
                    messageList.clear();
                    msgIdList.clear();
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }

                }
            } catch (Exception ext) {
                // Any failure inside the receiver, such as missing extras, is only printed, so a
                // broken broadcast never ends the activity.
                ext.printStackTrace();
            }
        }
    }

    public void onEventMainThread(ChatMsgChangeEvent event){
        if(event!=null){
            AppLog.info(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type);
            synchronized (lock){
                // Only public-account pushes are handled, and only those whose public id matches
                // the open account.
                if(event.type == ChatMsgChangeEvent.type_msg_public_receive){//服务号消息推送
                    if(event.publicChatMsg!=null){
                        PublicAccount_ChatMessage chatMsg = event.publicChatMsg;
                        if(!chatMsg.getmsg_publicid().equals(chatTargetId)){
                            return;
                            }else{
                            // The duplicate scan over displayed rows runs only when the list holds
                            // 1 to 16 rows; with 0 or 17 or more rows the message goes on without
                            // this check.
                            if(messageList.size()>0&&messageList.size()<17){
                                for(BaseChatMessage temchatMsg : messageList){
                                    if(temchatMsg!=null&&temchatMsg.getmsg_msgid().equals(chatMsg.getmsg_msgid())){
                                        return;
                                    }
                                }
                            }
                            // Counts each pushed message passed on for display.
                            sentMsgCount++;
                            sendMessageToHandler(chatMsg);
                        }

                    }
                }

            }

        }
    }


}
