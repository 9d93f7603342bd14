/*
 * Runs the group chat screen for one room, whose id comes from the "chatRoomID" intent extra.
 * onCreate loads the login config, builds a GroupChatAdapter over the shared messageList and
 * headIconMap, fills head icons from the local member store or the server, and loads either a
 * first page or the messages around a searched id. Loaded pages and single messages reach
 * uiHandler: case 10887 replaces the whole list, and case 10888 appends a new message or updates
 * one whose id is already in msgIdList. Room messages and room actions arrive through event-bus
 * callbacks under syncLock, the same lock case 10888 takes. Server replies come back through
 * networkCallBack, keyed by the request code passed to httpPost.
 */
package com.dorravex.OAConnect.UI.IM;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.GroupChatAdapter;
import com.dorravex.OAConnect.Data.ChatAccountType;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomMemberManager;
import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.CollectionDao;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.parser.ChatRoomMemberParser;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Manager.bll.sync.ChatRoomSyncManager;
import com.dorravex.OAConnect.Model.AbstractPopMenuModel;
import com.dorravex.OAConnect.Model.ChatRoomMemberModel;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatMessageList;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.ChatRoomMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseChatActivity;
import com.dorravex.OAConnect.UI.Control.MenuClickListener;
import com.dorravex.OAConnect.UI.Control.PopMenu;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.group.ChatCreateGroupActivity_V3;
import com.dorravex.OAConnect.UI.group.GroupFileActivity;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.ListUtil;
import com.dorravex.OAConnect.Util.DateUtil;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Most list, adapter, paging and toolbox fields used here come from BaseChatActivity; this class
 * supplies the group-specific handlers, menu and server requests.
 */
public class GroupChatActivity extends BaseChatActivity implements View.OnClickListener {
    /**
     * Set in onCreate from the GroupChatMessageManager singleton and used there to find the room's
     * highest message id.
     */
    private GroupChatMessageManager messageManager;
    private ChatReceiver chatReceiver;
    /**
     * Reloaded on every onCreate. Its JID becomes localUserId and is compared with the target of
     * quit and kick actions in handleRoomAction.
     */
    private LoginConfig loginConfig3;                        //当前登录用户配置信息Model

    /**
     * Built in registerChatReceiver with the two actions the receiver listens for.
     */
    private IntentFilter intentFilter = null;

    /**
     * Passes the group chat type to the base activity.
     */
    public GroupChatActivity() {
        super(BaseChatEnumType.groupchat);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat);

        // Must run before the adapter is built, because uiHandler is handed to GroupChatAdapter
        // and the load calls below depend on it being set.
        initMessageHandler();

        if (loginConfig3 == null) {
            loginConfig3 = LoginConfigStore.loadLoginConfig();
        }

        loginConfig3 = LoginConfigStore.loadLoginConfig();

        // Used in handleRoomMessage to recognise messages sent by the local user.
        localUserId = loginConfig3.getJID();

        // The extras must hold the room id; every query, request and title lookup below is keyed
        // on chatTargetId.
        chatTargetId = this.getIntent().getExtras()
                .getString("chatRoomID");

        // getInt returns 0 when the extra is absent, which selects normal paging below; any other
        // value is the message to open around.
        searchMode = this.getIntent().getExtras().getInt("SearchChatMsgID");

        messageManager = GroupChatMessageManager.getInstance();
        maxMsgId = messageManager.findMaxMsgId(chatTargetId);

        // Builds the views, including chatListView, before the adapter is attached to it.
        initViews();

        AppLog.info(initTag() + "--onCreate-----list:"
                + messageList.size());

        // The adapter gets the same messageList and headIconMap instances this activity later
        // fills.
        chatAdapter = new GroupChatAdapter(GroupChatActivity.this, messageList,
                uiHandler, chatTargetId, headIconMap);
        chatAdapter.notifyDataSetChanged();

        chatListView.setAdapter(chatAdapter);
        chatListView.setOnScrollListener(scrollListener);

        // In normal transcript mode the list follows new items only while it is already scrolled
        // to the bottom.
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        initTitleBar(ChatRoomDal.getInstance().getTopicByRoomId(chatTargetId), Integer.valueOf(R.drawable.ic_menu));

        /** 加载群聊成员头像信息 */
        loadMemberHeadIcons();

        // Casts chatAdapter to GroupChatAdapter to set the avatar click callback, so it has to run
        // after the adapter is created.
        initListeners();

        registerChatReceiver();

        // With no search id the first page is loaded from startIndex; otherwise searchMode is
        // passed on as the message to centre on.
        if (searchMode == 0) {
            loadMessages(startIndex, pageSize);
        } else {
            loadMessagesAround(searchMode);
        }

        // Marks this room as the chat currently on screen; onDestroy resets only currentChatKey to
        // an empty string.
        AppConfig.currentChatKey = chatTargetId;
        AppConfig.currentChatType = ChatAccountType.GroupChat.toString();

        popMenu = new PopMenu(mContext);

        ArrayList<AbstractPopMenuModel> list = new ArrayList<>();
        // The commandName values "groupFile" and "groupInfo" are what menuClickListener in
        // initListeners switches on.
        list.add(new AbstractPopMenuModel("", "groupFile", "groupFile", "群文件", R.drawable.ic_menu_group_file));
        list.add(new AbstractPopMenuModel("", "groupInfo", "groupInfo", "群详情", R.drawable.ic_menu_group_info));
        popMenu.setItems(list);
        popMenu.setOnMenuClickListener(menuClickListener);

        // Opening the room clears its unread counter in the chat list.
        ChatMessageListManager.getInstance().clearUnreadCount(chatTargetId);
    }

    /**
     * The anonymous Handler holds a reference to the activity; the lint warning for that is
     * suppressed here.
     */
    @SuppressLint("HandlerLeak")
    private void initMessageHandler() {

        uiHandler = new Handler() {

            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // The message object is cast to a list of ChatRoomMessage. Their ids go into
                    // msgIdList so that a later case 10888 for the same id updates the entry
                    // instead of adding it twice.
                    case 10887: // 显示查询出的历史聊天记录
                        List<ChatRoomMessage> temList = (List<ChatRoomMessage>) msg.obj;
                        AppLog.info(initTag() + "-----QUERY_NOTIF_ADAPTER--temList.size:"
                                + temList.size());
                        if (temList != null && temList.size() > 0) {
                            for (ChatRoomMessage message : temList) {
                                if (!TextUtils.isEmpty(message.getmsg_msgid())
                                        && !msgIdList.contains(message
                                        .getmsg_msgid())) {
                                    msgIdList.add(message.getmsg_msgid());
                                }
                            }

                            // The loaded page replaces everything shown so far rather than being
                            // merged into it.
                            messageList.clear();
                            messageList.addAll(temList);

                            // Loads the single oldest stored message of the room. If it is also
                            // the first shown message, the page reaches the start of the
                            // conversation, and a time entry (source "2", that message's datetime)
                            // is put at index 0 unless the first entry's type is 20. For example,
                            // the page [m1, m2] with m1 the oldest stored becomes [time(m1), m1,
                            // m2].
                            List<BaseChatMessage> mList = convertRoomList(GroupChatMessageManager
                                    .getInstance().loadMessagesAscending(chatTargetId, 0, 1));
                            if (mList != null && mList.size() > 0) {
                                if (mList.get(0).getmsg_msgid()
                                        .equals(messageList.get(0).getmsg_msgid())) {
                                    if (messageList.get(0).getType() != 20) {
                                        BaseChatMessage tempM = new ChatRoomMessage();
                                        tempM.setmsg_datetime(mList.get(0)
                                                .getmsg_datetime());
                                        tempM.setmsg_source("2");
                                        messageList.add(0, tempM);
                                    }
                                }
                            }

                            AppLog.info(initTag() + "-----QUERY_NOTIF_ADAPTER--temList.size:"
                                    + temList.size());
                            chatAdapter.changeList(messageList, getRoomMemberHeadIcons());

                            AppLog.info("GroupChat_QUERY_NOTIF_ADAPTER");
                            // Posted so the selection is applied after the list lays out the new
                            // data: search mode shows the top, normal mode jumps to the last row.
                            chatListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (searchMode > 0) {
                                        chatListView.setSelection(0);
                                    } else {
                                        chatListView.setSelection(messageList.size());
                                    }
                                }
                            });
                        }

                        break;

                    case 10888:
                        // Shares syncLock with onEventMainThread(ChatMsgChangeEvent), so appends
                        // here and event handling do not interleave on messageList and msgIdList.
                        synchronized (syncLock) {
                            final ChatRoomMessage nchatMsg = (ChatRoomMessage) msg.obj;
                            // This break leaves the switch, so a message without an id changes
                            // nothing and triggers no refresh.
                            if (TextUtils.isEmpty(nchatMsg.getmsg_msgid())) {
                                break;
                            }
                            AppLog.info(initTag() + "----NOTIF_ADAPTER---");
                            // A message is appended when msgIdList is empty or does not hold its
                            // id yet. Otherwise it is handled as an update, and its
                            // state, url, property, size, content and path are copied onto the
                            // entry already in messageList.
                            if (!ListUtil.isNotEmpty(msgIdList)
                                    || !msgIdList.contains(nchatMsg.getmsg_msgid())) {
                                msgIdList.add(nchatMsg.getmsg_msgid());

                                // Loads the two most recent stored messages of the room. When
                                // DateUtil.isTimeGap reports a gap between their datetimes, a time
                                // entry carrying the second one's datetime is appended before the
                                // new message.
                                List<BaseChatMessage> temList1 = convertRoomList(GroupChatMessageManager
                                        .getInstance().loadRecentMessages(chatTargetId, 0, 2));
                                if (temList1 != null && temList1.size() > 1) {
                                    if (DateUtil.isTimeGap(
                                            temList1.get(0).getmsg_datetime(),
                                            temList1.get(1).getmsg_datetime())) { // 添加系统显示时间数据
                                        BaseChatMessage tempM = new ChatRoomMessage();
                                        tempM.setmsg_datetime(temList1.get(1)
                                                .getmsg_datetime());
                                        tempM.setmsg_source("2");
                                        messageList.add(tempM);
                                        AppLog.info(initTag() + "----NOTIF_ADAPTER--2---list:"
                                                + messageList.size());
                                    }
                                }
                                messageList.add(nchatMsg);
                                AppLog.info(initTag() + "----NOTIF_ADAPTER--3---list:"
                                        + messageList.size());
                            } else if (indexOfMessage(nchatMsg.getmsg_msgid()) >= 0) {

                                messageList.get(indexOfMessage(nchatMsg.getmsg_msgid()))
                                        .setmsg_state(nchatMsg.getmsg_state());
                                messageList.get(indexOfMessage(nchatMsg.getmsg_msgid()))
                                        .setmsg_url(nchatMsg.getmsg_url());
                                messageList.get(indexOfMessage(nchatMsg.getmsg_msgid()))
                                        .setmsg_property(
                                                nchatMsg.getmsg_property());
                                messageList.get(indexOfMessage(nchatMsg.getmsg_msgid()))
                                        .setmsg_size(nchatMsg.getmsg_size());
                                messageList.get(indexOfMessage(nchatMsg.getmsg_msgid()))
                                        .setmsg_content(
                                                nchatMsg.getmsg_content());
                                messageList.get(indexOfMessage(nchatMsg.getmsg_msgid()))
                                        .setmsg_path(nchatMsg.getmsg_path());
                            }

                            // Repeats the start-of-conversation check from case 10887 after every
                            // append or update, so the leading time entry appears once the oldest
                            // message is on screen.
                            List<BaseChatMessage> tempList = convertRoomList(GroupChatMessageManager
                                    .getInstance().loadMessagesAscending(chatTargetId, 0, 1));
                            if (tempList != null && tempList.size() > 0) {
                                if (tempList.get(0).getmsg_msgid()
                                        .equals(messageList.get(0).getmsg_msgid())) {
                                    if (messageList.get(0).getType() != 20) {
                                        BaseChatMessage tempM = new ChatRoomMessage();
                                        tempM.setmsg_datetime(tempList.get(0)
                                                .getmsg_datetime());
                                        tempM.setmsg_source("2");
                                        messageList.add(0, tempM);
                                        AppLog.info(initTag()
                                                + "----NOTIF_ADAPTER--4---list:"
                                                + messageList.size());
                                    }
                                }
                            }
                            AppLog.info(initTag() + "----NOTIF_ADAPTER--5---list:"
                                    + messageList.size());
                            chatAdapter.changeList(messageList, getRoomMemberHeadIcons());

                            // resending suppresses the scroll to the bottom exactly once and is
                            // then cleared.
                            if (!resending) {
                                chatListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatListView.setSelection(messageList.size());
                                    }
                                });
                            } else {
                                resending = false;
                            }
                        }

                        break;
                    // The bundle carries the row's ChatViewHolder under "holder" and the message
                    // as obj; both go to resendWithConfirm.
                    case 10890:
                        final Bundle bundle = msg.getData();
                        if (bundle != null) {
                            ChatViewHolder holder = (ChatViewHolder) bundle.getSerializable("holder");
                            ChatRoomMessage chatMsg = (ChatRoomMessage) msg.obj;
                            resendWithConfirm(holder, chatMsg);
                        }

                        break;
                    // A location result, where "r" equal to 1 means success and any other value
                    // shows the text under "m".
                    case 10002:
                        final Bundle bundleLo = msg.getData();
                        if (bundleLo != null) {
                            if (bundleLo.getInt("r") == 1) {
                                String longitude = bundleLo.get("longitude")
                                        .toString().trim();
                                String latitude = bundleLo.get("latitude")
                                        .toString().trim();
                                String address = "";
                                if (bundleLo.getString("desc") != null) {
                                    address = bundleLo.getString("desc");
                                }

                                // All three values must be non-empty after trimming, otherwise the
                                // failure toast is shown. For example, a null "desc" leaves
                                // address as "" and the message is not sent.
                                if (!longitude.equals("")
                                        && !latitude.equals("")
                                        && !address.trim().equals("")) {
                                    sendLocationMessage(longitude, latitude,
                                            address);
                                } else {
                                    Toast.makeText(GroupChatActivity.this, "定位失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ToastUtil.showToast(bundleLo.getString("m"));
                            }
                        }

                        break;
                    // A message chosen for collection is passed on to collectMessage, whose server
                    // reply is handled as request code 100 in networkCallBack.
                    case 20001:
                        AppLog.info("收藏消息------------");
                        BaseChatMessage baseChatMessage = (BaseChatMessage) msg.obj;
                        collectMessage(baseChatMessage);

                        break;
                }
            }
        };

    }

    /**
     * The pool task sends 50102 to messageHandler and hides the keyboard for the toolBox window;
     * any exception is logged and not rethrown.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ThreadTask taskObject = new ThreadTask();
        taskObject.setCallback(new ThreadTask.TaskCallback() {
            @Override
            public void onRun() {
                try {
                    messageHandler.sendEmptyMessage(50102);
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(toolBox.getWindowToken(),
                            0); // 强制隐藏键盘

                } catch (Exception ext) {
                    AppLogger.logException(this, ext);
                }
            }
        });
        ThreadPoolManager.getInstance().submit(taskObject);
    }

    /**
     * The receiver is unregistered only if registerChatReceiver has created it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConfig.currentChatKey = "";

        if (chatReceiver != null) {
            unregisterReceiver(chatReceiver);
        }
    }

    /**
     * Back first closes an open toolbox panel and only leaves the chat when no panel was open; the
     * key is consumed in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (toolBox.closePanel()) {

            } else {
                finishChat();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Registers for two actions, but onReceive acts only on the chat-received action.
     */
    private void registerChatReceiver() {
        chatReceiver = new ChatReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.nxin.zlw.CHAT_RECEIVED");
        intentFilter.addAction("Contacts_Room_Broadcast");

        this.registerReceiver(chatReceiver, intentFilter);
    }

    /**
     * ChatReceiver广播接口
     */
    private class ChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AppLog.debug("ChatRoom_Action-getAction:" + intent.getAction());
                if (intent.getAction().equals("com.nxin.zlw.CHAT_RECEIVED")) {

                    String packetID = intent.getExtras().getString("com.nxin.zlw.CHAT_RECEIVED");
                    updateMsgStateEnum(packetID, NxinChatMessageStateEnum.Success);

                }
            } catch (Exception ext) {
                ext.printStackTrace();
            }
        }

    }

    /**
     * Wires the title bar buttons to onClick, the pop menu commands to activities, and avatar
     * clicks in the adapter to the user info screen.
     */
    void initListeners() {
        bar_right.setOnClickListener(this);

        bar_left.setOnClickListener(this);

        menuClickListener = new MenuClickListener() {

            @Override
            public boolean OnClick(String commandType, String commandName, String commandValue, String menuTitle) {
                // Dispatch is by commandName. The listener always returns false whichever branch
                // runs.
                if (commandName.equals("groupInfo")) {
                    Intent intent = new Intent(GroupChatActivity.this, ChatCreateGroupActivity_V3.class);
                    intent.putExtra("ChatCreateGroupActivity", "GroupChatActivity");
                    intent.putExtra("ChatRoom_Action", "msg");
                    intent.putExtra("chatRoomID", chatTargetId);
                    // Request code 10201; onActivityResult reloads the messages when the returned
                    // result code is 10201.
                    startActivityForResult(intent, 10201);
                } else if (commandName.equals("groupForum")) {
                    Intent in = new Intent(GroupChatActivity.this,
                            WebViewActivity.class);
                    in.putExtra("url",
                            "https://chat.example/forum/getForumByRoomId.action?roomId="
                                    + chatTargetId);
                    in.putExtra("from", 1);
                    startActivity(in);
                } else if (commandName.equals("groupFile")) {
                    Intent intent = new Intent(GroupChatActivity.this, GroupFileActivity.class);
                    intent.putExtra("chatRoomID", chatTargetId);
                    startActivityForResult(intent, 1555);
                }

                return false;
            }
        };


        ((GroupChatAdapter)chatAdapter).setGroupChatAdapterClick(new GroupChatAdapter.GroupChatAdapterClick() {
            @Override
            public void UserInfoClick(String userID) {
                Intent intent = new Intent(mContext, Contacts_UserInfo_V2.class);
                intent.putExtra("jid", userID);
                startActivityForResult(intent, 10201);
            }
        });

    }

    /**
     * The left button behaves like the back key; the right one hides the keyboard and opens the
     * pop menu below itself.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bar_left:

                if (toolBox.closePanel()) {

                } else {
                    finishChat();
                }
                break;

            case R.id.bar_right:
                CommonUtils.hideKeyboard(mContext);

                popMenu.show(bar_right);
                break;
        }
    }

    /**
     * requestCode is the first argument given to httpPost: 1 comes from requestRoomMembers, 2 from
     * requestRoomSync and 100 from a message collection.
     */
    @Override
    protected void networkCallBack(ResponseWrapper message) {
        switch (message.requestCode) {
            case 1:
                try {
                    JsonArray peopleList = message.response.domains
                            .getAsJsonArray("peopleList");
                    // Members are saved on a pool thread. Only those with a non-empty name add
                    // their icon to headIconMap, and the 2405 message moves the icon refresh back
                    // to messageHandler2.
                    final List<ChatRoomMemberModel> chatroommemberlist = ChatRoomMemberParser
                            .getInstance().parseMembers(peopleList, chatTargetId);
                    if (chatroommemberlist != null && chatroommemberlist.size() > 0) {
                        ThreadTask taskObject = new ThreadTask();
                        taskObject.setCallback(new ThreadTask.TaskCallback() {
                            @Override
                            public void onRun() {
                                ChatRoomMemberManager.getInstance().saveMembers(chatroommemberlist, chatTargetId);
                                for (ChatRoomMemberModel Netmodel : chatroommemberlist) {
                                    if (!Netmodel.getmember_name().equals("")) {
                                        headIconMap.put(Netmodel.getmember_JID(), Netmodel.getmember_headico());
                                    }
                                }
                                messageHandler2.sendEmptyMessage(2405);
                            }
                        });
                        ThreadPoolManager.getInstance().submit(taskObject);
                    }
                } catch (Exception ext) {
                    ext.printStackTrace();
                }

                break;
            // Applies the room diff only on response code 0, removing rooms before adding the new
            // ones.
            case 2:
                if (message.response.code == 0) {
                    JsonArray delRoomAryList = message.response.domains.getAsJsonArray("delRoomList");
                    JsonArray addRoomListAryList = message.response.domains.getAsJsonArray("addRoomList");

                    ChatRoomSyncManager.getInstance().removeRooms(delRoomAryList);
                    ChatRoomSyncManager.getInstance().addRooms(addRoomListAryList);
                }
                break;
            // On success the pending collectionDraft is marked as synced before it is stored
            // locally; on failure the server's message is shown.
            case 100: // 消息收藏
                if (message.response.code == 0) {
                    collectionDraft.isSync = 1;
                    CollectionDao.getInstance().insert(collectionDraft);
                    ToastUtil.showToast("收藏成功");
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新群组成员头像
     */
    Handler messageHandler2 = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2405:
                    if (chatAdapter != null) {
                        chatAdapter.refreshHeadIcon(headIconMap);
                    }
                    break;

            }
        }

    };

    /**
     * Fills headIconMap from locally stored members. If none are stored, it asks the server
     * instead, and the icons then arrive later through networkCallBack case 1.
     */
    private Map<String, String> loadMemberHeadIcons() {
        List<ChatRoomMemberModel> roomMemberList = ChatRoomMemberManager.getInstance().getRoomMembersByNickName(chatTargetId);
        if (roomMemberList != null && roomMemberList.size() > 0) {
            for (ChatRoomMemberModel model : roomMemberList) {
                headIconMap.put(model.getmember_JID(), model.getmember_headico());
            }
        } else {
            requestRoomMembers();
        }

        return headIconMap;
    }

    /**
     * Sent only while some network is connected; the reply is handled as request code 1.
     */
    private void requestRoomMembers() {
        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
            JsonObject attrsObject = new JsonObject();
            attrsObject.addProperty("roomId", chatTargetId);
            httpPost(1, "", ResponseParser.buildRequest("002005", 3,
                    attrsObject, null));
        }
    }

    /**
     * Sent with empty attributes and only while online; the reply is handled as request code 2.
     */
    private void requestRoomSync() {
        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
            JsonObject attrsObject = new JsonObject();
            httpPost(2, "", ResponseParser.buildRequest("002004", 1,
                    attrsObject, null));
        }
    }

    /**
     * Shows the ringtone drawable to the right of the title when the room's chat list entry has
     * notices turned off, and clears it otherwise. The bounds shrink each side by 10 pixels, so a
     * 48 by 48 minimum becomes 38 by 38.
     */
    private void updateMuteIcon() {
        if (StringUtil.isNotEmpty(chatTargetId)) {
            ChatMessageList chatMessageListModel = ChatMessageListManager
                    .getInstance().getMessageList(chatTargetId);
            if (chatMessageListModel != null
                    && !chatMessageListModel.getmsgList_isNotice()) {
                Drawable undisturbDrawable = getResources().getDrawable(
                        (R.drawable.ringtone));
                // 这里必须要做一次这个步骤，否则我们在界面上是看到不到这个图标的
                undisturbDrawable.setBounds(0, 0,
                        undisturbDrawable.getMinimumWidth() - 10,
                        undisturbDrawable.getMinimumHeight() - 10);
                bar_title.setCompoundDrawables(null,
                        null, undisturbDrawable, null);
                bar_title.setCompoundDrawablePadding(10);
            } else {
                bar_title.setCompoundDrawables(null, null,
                        null, null);
            }
        }
    }

    /**
     * Event type 6 makes the adapter reload the room's member data.
     */
    @Override
    public void handleChatEvent(ChatMessageEvent event){
        if (event.type == 6){
            ((GroupChatAdapter)chatAdapter).refreshChatRoomMember();
        }
    }

    /**
     * Refreshes the mute icon on every return to the screen, since the room's notice setting may
     * have changed meanwhile.
     */
    @Override
    protected void onResume() {
        updateMuteIcon();
        super.onResume();
    }

    /**
     * Checks the result code rather than the request code: a result of 10201 from any child screen
     * resets paging to the first page and reloads it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info("GroupChat_onActivityResult-resultCode:" + resultCode);
        if (resultCode == 10201) {
            startIndex = 0;
            AppLog.info("GroupChat_onActivityResult-queryMsgList:" + resultCode);
            loadMessages(startIndex, pageSize);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Types 6 and 7 only redraw the list, and type 4 closes the screen.
     */
    public void onEventMainThread(ChatRoomMsgEvent msgEvent) {
        if (msgEvent.type == 6) {
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
        } else if (msgEvent.type == 4) {
            finish();
        } else if (msgEvent.type == 7) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A zero-length array used purely as the monitor object for synchronized blocks.
     */
    byte[] syncLock = new byte[0];

    /**
     * Group messages go to handleRoomMessage and room changes to handleRoomAction, both while
     * holding syncLock.
     */
    public void onEventMainThread(ChatMsgChangeEvent event) {
        if (event != null) {
            AppLog.info(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type);

            synchronized (syncLock) {
                if (event.type == ChatMsgChangeEvent.type_msg_group_receive) {
                    if (event.chatRoomMsg != null) {
                        handleRoomMessage(event.chatRoomMsg);
                    }
                } else if (event.type == ChatMsgChangeEvent.type_msg_chatroom_receive) {
                    handleRoomAction(event.chatRoomType, event.ChatMsg_TOJID, event.ChatRoom_CreateJID, event.ChatMsg_RoomId);
                }
            }

        }
    }

    /**
     * A null target JID becomes an empty string so the equals checks below cannot throw. Dismiss
     * closes the chat for this room regardless of target. Quit and kick close it only when they
     * target the local user. Update reloads the title from the stored topic whatever the room id.
     */
    private void handleRoomAction(String ChatRoom_Action, String ChatMsg_TOJID, String chatRoom_createJID, String roomId) {
        AppLog.info(initTag() + "--evenBus--chatRoomType:" + ChatRoom_Action + "---ChatMsg_TOJID:" + ChatMsg_TOJID);
        if (ChatMsg_TOJID == null) {
            ChatMsg_TOJID = "";
        }
        if (ChatRoom_Action.equals(NxinChatMessageTypeEnum.dismiss.toString())
                && roomId.equals(chatTargetId)) {
            finishChat();
        } else if (ChatRoom_Action.equals(NxinChatMessageTypeEnum.quit.toString())
                && ChatMsg_TOJID.equals(loginConfig3.getJID())
                && roomId.equals(chatTargetId)) {
            finishChat();
        } else if (ChatRoom_Action.equals(NxinChatMessageTypeEnum.kick.toString())
                && ChatMsg_TOJID.equals(loginConfig3.getJID())
                && roomId.equals(chatTargetId)) {
            finishChat();
        } else if (ChatRoom_Action.equals(NxinChatMessageTypeEnum.update.toString())) {
            initTitleBar(ChatRoomDal.getInstance().getTopicByRoomId(chatTargetId), Integer.valueOf(R.drawable.ic_menu));
        }
    }

    /**
     * Messages for other rooms and quit or kick messages are dropped. The rest pass only if
     * another user sent them, they are flagged as own, or their type is not a message type; so a
     * normal message from the local user that is not flagged as own is skipped.
     */
    private void handleRoomMessage(ChatRoomMessage chatRoomMsg) {
        if (chatRoomMsg.getmsg_roomid().equals(chatTargetId)) {
            if (chatRoomMsg.getmsg_msgtype().getName()
                    .equals(NxinChatMessageTypeEnum.quit.getName())
                    || chatRoomMsg.getmsg_msgtype().getName()
                    .equals(NxinChatMessageTypeEnum.kick.getName())) {

            } else {
                if (!chatRoomMsg.getmsg_fromJID().equals(localUserId)
                        || chatRoomMsg.getIsOwn()
                        || !chatRoomMsg.getmsg_msgtype().isMessage()) {
                    // An unknown sender is first saved from the message's name and icon, then the
                    // full member list is requested; a room missing from local storage triggers a
                    // room sync.
                    ChatRoomMemberModel memberModel = ChatRoomMemberManager.getInstance().findMember(chatTargetId, chatRoomMsg.getmsg_fromJID());
                    if (memberModel == null) {
                        ChatRoomMemberModel memberModel1 = new ChatRoomMemberModel();
                        memberModel1.setmember_JID(chatRoomMsg
                                .getmsg_fromJID());
                        memberModel1.setmember_name(chatRoomMsg
                                .getmsg_fromName());
                        memberModel1.setmember_headico(chatRoomMsg
                                .getmsg_fromIcon());
                        ChatRoomMemberManager.getInstance().saveMember(memberModel1);
                        requestRoomMembers();
                    }
                    if (ChatRoomDal.getInstance().findByRoomId(chatTargetId) == null) {
                        requestRoomSync();
                    }

                    // Counts the message before sendMessageToHandler passes it on for display.
                    sentMsgCount++;
                    sendMessageToHandler(chatRoomMsg);
                }

            }
        }
    }

}
