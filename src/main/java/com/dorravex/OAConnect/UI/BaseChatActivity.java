/*
 * Shared screen logic for one-to-one, group and public-account chat, with the branch picked by
 * chatType and each branch using its own store, message class and adapter. The constructor fixes
 * chatType, the peer and the login config and registers on EventBus. initViews then wires the
 * list, the pull-down view and the toolbox commands, and each command ends in a per-type sender.
 * Pages are read from the store through loadMessages and loadMoreMessages, and addTimeSeparators
 * adds marker rows to them. Rows and send results go to uiHandler as what 10887 or 10888.
 * uiHandler is not assigned here, so it has to be set before any load or send, since those post to
 * it. The counters startIndex, pageIndex, sentMsgCount and pageOffset are shared and together
 * decide which stored rows the next page covers.
 */
package com.dorravex.OAConnect.UI;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Adapter.chat.BaseChatAdapter;
import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.ChatAdapter;
import com.dorravex.OAConnect.Adapter.chat.GroupChatAdapter;
import com.dorravex.OAConnect.Adapter.chat.PublicChatAdapter;
import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Data.config.ChatConstants;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.business.StringCache;
import com.dorravex.OAConnect.Manager.bll.message.MessageFactory;
import com.dorravex.OAConnect.Manager.bll.message.MessageStateManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomMemberManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.parser.CollectionMsgManager;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Model.ChatRoomMemberModel;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.Model.collection.CollectionModel;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Model.eventbus.domain.BaseChatMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.SendChatMsgEvent;
import com.dorravex.OAConnect.Model.map.LocationInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.Control.MMPullDownView;
import com.dorravex.OAConnect.UI.Control.MenuClickListener;
import com.dorravex.OAConnect.UI.Control.OnListViewBottomListener;
import com.dorravex.OAConnect.UI.Control.OnListViewTopListener;
import com.dorravex.OAConnect.UI.Control.OnRefreshAdapterDataListener;
import com.dorravex.OAConnect.UI.Control.PopMenu;
import com.dorravex.OAConnect.UI.IM.FileBrowseActivity;
import com.dorravex.OAConnect.UI.IM.FileUpActivity;
import com.dorravex.OAConnect.UI.IM.PersonCardActivity;
import com.dorravex.OAConnect.UI.collect.SendCollectActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.ChatViewUtil;
import com.dorravex.OAConnect.Util.DateUtil;
import com.dorravex.OAConnect.Util.ListUtil;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.callback.ChatMessageStatusListener;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.im.message.MessageSendingThread;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessage;
import com.dorravex.OAConnect.im.message.sender.AudioMessageSender;
import com.dorravex.OAConnect.im.message.sender.ImageMessageSender;
import com.dorravex.OAConnect.im.message.sender.JsonMessageSender;
import com.dorravex.OAConnect.im.message.sender.LocationMessageSender;
import com.dorravex.OAConnect.im.message.sender.TextMessageSender;
import com.dorravex.OAConnect.im.message.sender.VideoMessageSender;
import com.dorravex.OAConnect.location.LocationManager;
import com.dorravex.OAConnect.net.RequestBuilder;
import com.dorravex.OAConnect.Task.ChatMessageSendTaskManager;
import com.dorravex.OAConnect.Task.ListenerTimerTaskManager;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.ChatToolBoxView;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.dorravex.OAConnect.view.PublicChatMenuView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every per-type branch below tests chat, groupchat and publicchat in turn. Any other chatType
 * value matches none of them, so that branch does nothing and, where a list or message is
 * expected, it stays null or empty.
 */
public abstract class BaseChatActivity extends BaseNetWorkActivity {
    //要显示消息的对象
    public BaseChatEnumType chatType;
    //要显示消息的对象目标ID
    protected String chatTargetId = "";
    //发送放ID
    protected String localUserId = "";
    //接收方ID
    protected String chatPeerId = "";
    //公众号Model
    protected PublicAccountModel publicAccountCard;
    //接收到的名片
    protected Contacts_Model contactCard;
    //pullDownView
    protected MMPullDownView pullDownView;
    //正在发送或已发送的消息Id列表
    public List<String> msgIdList = new ArrayList<String>();
    //消息列表
    public List<BaseChatMessage> messageList = new ArrayList<>();
    //头像列表
    protected Map<String, String> headIconMap = new HashMap<>();
    //MessageFactory
    protected MessageFactory nxinMessageFactory;
    //聊天列表
    protected ListView chatListView;
    //chatAdapter
    protected BaseChatAdapter chatAdapter;
    //公众号聊天菜单
    protected PublicChatMenuView publicMenuView;
    protected PopMenu popMenu;
    protected MenuClickListener menuClickListener;
    //聊天登陆配置信息
    protected LoginConfig loginConfig;
    //ToolBox工具栏
    public ChatToolBoxView toolBox;
    //分页开始索引
    protected int startIndex = 0;
    //分页大小
    protected int pageSize = 10;
    //分页索引
    protected int pageIndex = 1;
    //发送消息次数
    protected int sentMsgCount = 0;
    //查询偏移量
    protected int pageOffset = 0;
    //最大消息ID
    protected int maxMsgId = 0;
    //预留索引
    protected int reservedIndex = 0;
    //searchMode
    protected int searchMode = 0;
    //是否有更多消息(控制下拉刷新)
    protected boolean hasMoreMessages = true;
    //是否重新发送中
    protected boolean resending = false;
    //视频发送器
    private VideoMessageSender videoSender;
    //上次消息时间
    long lastMsgTime = System.currentTimeMillis();
    //收藏临时对象，发送收藏消息使用
    public CollectionModel collectionDraft = new CollectionModel();

    //自定义消息Handler
    public Handler uiHandler;
    /**
     * A Handler made with no arguments binds to the looper of the thread that builds it, which for
     * an activity field is the main thread, so handleMessage runs on the UI thread. It reacts to
     * three codes and ignores all others.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppLogger.debug(this, "publicChat-HandlerComm.msg=" + msg.what);
            switch (msg.what) {
                // The timeout task in initViews posts this code after it has marked stale rows, so
                // the adapter redraws with their new state.
                case 10889:
                    chatAdapter.notifyDataSetChanged();
                    break;
                // The message comes from obj and the row holder from the "holder" serializable in
                // the bundle. Both are passed to resendWithConfirm, which shows its dialog only
                // while the activity is not finishing.
                case 10890:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        ChatViewHolder holder = (ChatViewHolder) bundle.getSerializable("holder");
                        BaseChatMessage chatMsg = (BaseChatMessage) msg.obj;
                        resendWithConfirm(holder, chatMsg);
                    }
                    break;
                case 50102:
                    //音频播放停止
                    if (chatType.equals(BaseChatEnumType.chat)) {
                        ChatAdapter.stopAudio();
                    } else if (chatType.equals(BaseChatEnumType.groupchat)) {
                        GroupChatAdapter.stopAudio();
                    } else if (chatType.equals(BaseChatEnumType.publicchat)) {
                        PublicChatAdapter.stopAudio();
                    }
                    if (GlobalApplication.mediaPlayer != null && GlobalApplication.mediaPlayer.isPlaying()) {
                        GlobalApplication.mediaPlayer.stop();
                        GlobalApplication.mediaPlayer.reset();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public BaseChatActivity(BaseChatEnumType chatEnumType) {
        // Runs before onCreate, so loginConfig and the EventBus registration exist before any
        // view. Group chat addresses the component host as its peer, like the other group
        // operations.
        chatType = chatEnumType;
        nxinMessageFactory = MessageFactory.getInstance();
        if (chatType.equals(BaseChatEnumType.groupchat)) {
            chatPeerId = ServerConfig.COMPONENT_HOST;
        }
        loginConfig = LoginConfigStore.loadLoginConfig();
        // This registration pairs with the unregister in onDestroy. The three onEventMainThread
        // methods below are the event entry points EventBus calls on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化View控件
     */
    protected void initViews() {
        // A fresh messageList is made here, so any rows added before initViews are dropped. The
        // timeout task and the refresh listener both read the field, so they see the new list.
        messageList = new ArrayList<>();
        chatListView = (ListView) findViewById(R.id.chat_list);
        pullDownView = (MMPullDownView) findViewById(R.id.chatting_pull_down_view);
        pullDownView.setTopViewInitialize(true);
        pullDownView.setIsCloseTopAllowRefersh(false);//不允许关闭顶部下拉
        pullDownView.setHasbottomViewWithoutscroll(false);
        // refreshListener is called to prepend an older page when the top is pulled. The two
        // checkers tell the pull-down view whether the list sits at its top or its bottom edge.
        pullDownView.setOnRefreshAdapterDataListener(refreshListener);
        pullDownView.setOnListViewTopListener(listTopChecker);
        pullDownView.setOnListViewBottomListener(listBottomChecker);
        toolBox = (ChatToolBoxView) findViewById(R.id.chatToolBoxView);
        // Commands are plain ints. 0 swaps the toolbox for the public-account menu, 1 sends text,
        // 2 asks for camera and storage and then opens the camera-or-album menu, and 3 sends a
        // voice clip. 4 locates and sends a position, 5 browses files, 6 picks a contact card, 7
        // asks for audio and stops playback, and 10 picks a collected item.
        toolBox.setCommandListener(new ChatToolBoxView.OnCommandListener() {
            @Override
            public void onCommand(int command, Object... params) {
                // params[0] is read before the switch for every command, so a caller that passes
                // no parameters, or a null first one, throws before any command runs.
                String data = params[0].toString();
                switch (command) {
                    case 0:
                        // The swap happens only while the toolbox is visible. A second command 0
                        // while it is hidden does nothing.
                        if (toolBox.getVisibility() == View.VISIBLE) {
                            ChatViewUtil.hideView(mContext, toolBox);
                            ChatViewUtil.showView(mContext, publicMenuView);
                        }
                        break;
                    case 1:
                        try {
                            // The return leaves onCommand entirely, not just the switch, so an
                            // empty input shows only the toast and sends nothing.
                            if (TextUtils.isEmpty(data)) {
                                ToastUtil.showToastRes(R.string.toast_input_empty);
                                return;
                            }
                            String text_msg = data;
                            //1.发送文本信息
                            sendTextMessage(text_msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        PermissionHelper.requestCameraAndStorage(BaseChatActivity.this, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                DialogMenuHelper menuDailogDAL = new DialogMenuHelper(mContext);
                                menuDailogDAL.showCameraOrAlbumChooseMenu();
                            }

                            @Override
                            public void onDenied(String permission) {
                                ToastUtil.showLongToast(getString(R.string.Permissons_Not_Camra));
                            }
                        });
                        break;
                    case 3:
                        // params[1] carries the recording length in seconds as text. The cast
                        // truncates it, so "3.9" is sent as "3" and "0.6" as "0".
                        float seconds = Float.parseFloat(params[1].toString());
                        int audioRecordtTime = (int) seconds;
                        sendAudioMessage(data, String.valueOf(audioRecordtTime));
                        break;
                    case 4:
                        PermissionHelper.requestLocationStoragePhone(BaseChatActivity.this, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                try {
                                    ToastUtil.showToastRes(R.string.toast_positioning);
                                    // The location request runs only after the permissions are
                                    // granted. A received fix goes to sendLocation, which checks
                                    // its fields, and a failure shows its error text as a toast.
                                    LocationManager.getInstance().requestLocation(new LocationManager.LocationCallback() {
                                        @Override
                                        public void onLocationReceived(LocationInfo addrInfo) {
                                            sendLocation(addrInfo);
                                        }

                                        @Override
                                        public void onLocationFailed(int errorType, String error) {
                                            AppLog.info("map----------getClientLocation-------location---base-----m:" + error);
                                            showLocationError(error);
                                        }
                                    });
                                } catch (Exception ext) {
                                    // This catches only exceptions thrown while the request is
                                    // being started. Failures reported later arrive through
                                    // onLocationFailed instead.
                                    ToastUtil.showLongToast(
                                            getResources().getString(R.string.chat_location_Exception_Error_toast));
                                    ext.printStackTrace();
                                }
                            }

                            @Override
                            public void onDenied(String permission) {

                            }
                        });
                        break;
                    case 5:
                        AppLog.info(initTag() + "------SEND_TYPE_FILE---");
                        Intent intent = new Intent(mContext, FileBrowseActivity.class);
                        intent.putExtra("selectType", 1);
                        // onActivityResult dispatches first on resultCode, so 50103 only marks the
                        // request. The reply is handled by whichever resultCode branch it matches.
                        startActivityForResult(intent, 50103);
                        break;
                    case 6:
                        Intent i = new Intent(mContext, PersonCardActivity.class);
                        // The card picker and the collect picker (command 10) share request code
                        // 100. Their replies are told apart by resultCode 212, 211 or 213 in
                        // onActivityResult.
                        startActivityForResult(i, 100);
                        break;
                    case 7:
                        PermissionHelper.requestAudioAndStorage(BaseChatActivity.this, new PermissionCallback() {
                            @Override
                            public void onGranted() {

                            }

                            @Override
                            public void onDenied(String permission) {
                                ToastUtil.showLongToast(getString(R.string.Permissons_Not_Audio));
                            }
                        });
                        // Playback is stopped straight after the permission request, not inside
                        // its callback, so it stops whether or not the permission is granted. The
                        // adapter is refreshed so the rows redraw.
                        if (GlobalApplication.mediaPlayer != null && GlobalApplication.mediaPlayer.isPlaying()) {
                            GlobalApplication.mediaPlayer.stop();
                            GlobalApplication.mediaPlayer.reset();
                            chatAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 10:
                        Intent intent2 = new Intent(mContext, SendCollectActivity.class);
                        startActivityForResult(intent2, 100);
                        break;
                    default:
                        break;
                }
            }
        });
        // The toolbox is tied to the chat list and to the root KeyboardListenLayout found in the
        // same layout, so both ids must exist in every subclass layout.
        toolBox.attach(chatListView, (KeyboardListenLayout) findViewById(R.id.root));
        // The saved draft is keyed by chatPeerId for one-to-one chat and by chatTargetId for the
        // other two. finishChat writes under the same keys, so the two places must stay in step.
        if (chatType.equals(BaseChatEnumType.chat)) {
            toolBox.setContent(StringCache.getInstance().get(chatPeerId));
        } else if (chatType.equals(BaseChatEnumType.groupchat)) {
            toolBox.setContent(StringCache.getInstance().get(chatTargetId));
        } else if (chatType.equals(BaseChatEnumType.publicchat)) {
            toolBox.setContent(StringCache.getInstance().get(chatTargetId));
        }
        // On each tick any row in state 2 whose msg_datetime is at least 30 000 ms old is set to
        // 1. For example, a row stamped at 10 000 and checked at 40 000 flips. updateMsgState
        // restamps msg_datetime, so the wait counts from the last state change. The redraw is
        // posted on every tick, even when nothing changed.
        ListenerTimerTaskManager.getInstance().setListener(new ListenerTimerTaskManager.OnTaskExecuteListener() {
            @Override
            public void onExecute() {
                for (int i = 0; i < messageList.size(); i++) {
                    long currentTime = System.currentTimeMillis();
                    BaseChatMessage chatMessage = messageList.get(i);
                    //发送中超过30秒的消息标记为失败
                    if (currentTime - chatMessage.getmsg_datetime() >= 30 * 1000) {
                        if (chatMessage.getmsg_state() == 2) {
                            messageList.get(i).setmsg_state(1);
                        }
                    }
                }
                messageHandler.sendEmptyMessage(10889);
            }
        });
    }

    /**
     * 自定义消息刷新监听事件
     */
    private OnRefreshAdapterDataListener refreshListener = new OnRefreshAdapterDataListener() {
        @Override
        public void onRefreshAdapterData() {
            // Reads the next older page through loadMoreMessages. The ids of its rows are recorded
            // in msgIdList before the page is prepended to messageList.
            List<BaseChatMessage> listTemp = loadMoreMessages();
            AppLog.info(initTag() + "-----refreshData---listTemp.size:" + listTemp.size());
            if (listTemp != null && listTemp.size() > 0) {
                //将从数据库加载的消息记录插入到消息列表中
                for (BaseChatMessage message : listTemp) {
                    if (!TextUtils.isEmpty(message.getmsg_msgid())) {
                        addPendingMsgId(message.getmsg_msgid());
                    }
                }
                // Rows go in at index 0, so the page ends up above the rows already loaded and
                // keeps its own order.
                messageList.addAll(0, listTemp);
                if (chatAdapter != null) {
                    if (chatType.equals(BaseChatEnumType.chat)) {
                        // A query in ascending order from offset 0 with one row returns the oldest
                        // stored message. If that message is now the first row, and the first row
                        // is not already of type 20, a marker carrying its time and source "2" is
                        // put in front of it.
                        List<BaseChatMessage> mList = convertChatList(ChatMessageManager.getInstance().getMessagesAsc(chatPeerId, localUserId, 0, 1));
                        if (mList != null && mList.size() > 0 && (mList.get(0).getmsg_msgid().equals(messageList.get(0).getmsg_msgid()))) {
                            if (messageList.get(0).getType() != 20) {
                                BaseChatMessage tempM = new ChatMessage();
                                tempM.setmsg_datetime(mList.get(0).getmsg_datetime());
                                tempM.setmsg_source("2");
                                messageList.add(0, tempM);
                            }
                        }
                        chatAdapter.changeList(messageList, headIconMap);
                    } else if (chatType.equals(BaseChatEnumType.groupchat)) {
                        // In group chat the head icons are rebuilt from the room member store each
                        // time, while the other two types pass the headIconMap field.
                        List<BaseChatMessage> mList = convertRoomList(GroupChatMessageManager.getInstance().loadMessagesAsc(chatTargetId, 0, 1));
                        if (mList != null && mList.size() > 0 && (mList.get(0).getmsg_msgid().equals(messageList.get(0).getmsg_msgid()))) {
                            if (messageList.get(0).getType() != 20) {
                                BaseChatMessage tempM = new ChatRoomMessage();
                                tempM.setmsg_datetime(mList.get(0).getmsg_datetime());
                                tempM.setmsg_source("2");
                                messageList.add(0, tempM);
                            }
                        }
                        chatAdapter.changeList(messageList, getRoomMemberHeadIcons());
                    } else if (chatType.equals(BaseChatEnumType.publicchat)) {
                        List<BaseChatMessage> mList = convertPublicList(PublicAccountChatMessageManager.getInstance().getMessagesAsc(chatTargetId, 0, 1));
                        if (mList != null && mList.size() > 0 && (mList.get(0).getmsg_msgid().equals(messageList.get(0).getmsg_msgid()))) {
                            if (messageList.get(0).getType() != 20) {
                                BaseChatMessage tempM = new PublicAccount_ChatMessage();
                                tempM.setmsg_datetime(mList.get(0).getmsg_datetime());
                                tempM.setmsg_source("2");
                                messageList.add(0, tempM);
                            }
                        }
                        chatAdapter.changeList(messageList, headIconMap);
                    }
                    AppLog.info(initTag() + "-----refreshData---listTemp.size:" + listTemp.size() + "---top:" + pullDownView.getTopViewHeight());
                    // The selection moves to position listTemp.size() + 1, shifted down by the
                    // header height. After 10 new rows it lands on position 11, so the view stays
                    // near the rows that were on top before the insert.
                    chatListView.setSelectionFromTop(listTemp.size() + 1, pullDownView.getTopViewHeight());
                }
            } else {
                // When there are no older rows, position 1 is selected at the header height and
                // messageList is left unchanged.
                chatListView.setSelectionFromTop(1, pullDownView.getTopViewHeight());
            }
        }
    };

    /**
     * 列表滚动监听器
     */
    protected AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // This runs only when scrolling stops. A child whose top edge is exactly at 0 tells
            // the pull-down view that the list has reached its top.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                View topView = chatListView.getChildAt(chatListView.getFirstVisiblePosition());
                if (topView != null && topView.getTop() == 0) {
                    pullDownView.notifyListTop();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Every scroll event sets transcript mode back to NORMAL, which undoes the
            // ALWAYS_SCROLL that listBottomChecker sets. Closing the top refresh is allowed only
            // once hasMoreMessages is false, that is, after loadMoreMessages found an empty page.
            if (pullDownView != null) {
                chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                if (hasMoreMessages) {
                    pullDownView.setIsCloseTopAllowRefersh(false);                               //不允许关闭顶部下拉
                } else {
                    pullDownView.setIsCloseTopAllowRefersh(true);
                }
            }
        }
    };


    private OnListViewTopListener listTopChecker = new OnListViewTopListener() {
        @Override
        public boolean isListViewTop() {
            // Reports the top when the child fetched at the first visible position exists and its
            // top is at 0 pixels. Any other case, including an empty list, reports false.
            boolean b = false;
            View topListView = chatListView.getChildAt(chatListView.getFirstVisiblePosition());
            if ((topListView != null) && (topListView.getTop() == 0)) {
                b = true;
            }
            return b;
        }
    };
    private OnListViewBottomListener listBottomChecker = new OnListViewBottomListener() {
        @Override
        public boolean isListViewBottom() {
            boolean b = false;
            View lastChildAt = chatListView.getChildAt(chatListView.getChildCount() - 1);
            // The list counts as at its bottom only when its last child ends within the list
            // height and the last visible position is the adapter's last item. It then switches to
            // ALWAYS_SCROLL, so rows added later keep the list pinned to the end.
            if ((lastChildAt != null)
                    && (lastChildAt.getBottom() <= chatListView.getHeight())
                    && (chatListView.getLastVisiblePosition() == chatListView.getAdapter()
                    .getCount() - 1)) {
                chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                b = true;
            }
            return b;
        }
    };

    /**
     * The subclass handles the event first. Type 1 then reloads the newest page, and paging starts
     * again from it.
     */
    public void onEventMainThread(ChatMessageEvent event) {
        handleChatEvent(event);
        // The reset means the next loadMoreMessages raises pageIndex to 2 and, with pageSize 10
        // and no sends, reads from index 10.
        if (event.type == 1) {
            startIndex = 0;
            pageIndex = 1;
            sentMsgCount = 0;
            loadMessages(startIndex, pageSize);
        }
    }

    /**
     * Called first for every ChatMessageEvent, on the main thread, before any type-1 reload.
     */
    public abstract void handleChatEvent(ChatMessageEvent event);

    public void onEventMainThread(BaseChatMsgEvent event) {
        // updateVideoPath writes the new path to the store for chatType and replaces the row found
        // by indexOfMessage, if it is loaded. passVideoInfo resets the tool box and sends the
        // recorded video.
        if (event != null && event.getEventType() != -1) {
            if (event.getEventType() == event.updateVideoPath) {
                BaseChatMessage publicMsg = event.getChatMsg();
                if (chatType.equals(BaseChatEnumType.chat)) {
                    ChatMessageManager.getInstance().updatePath(publicMsg.getmsg_msgid(), publicMsg.getmsg_path());
                } else if (chatType.equals(BaseChatEnumType.groupchat)) {
                    GroupChatMessageManager.getInstance().updatePath(publicMsg.getmsg_msgid(), publicMsg.getmsg_path());
                } else if (chatType.equals(BaseChatEnumType.publicchat)) {
                    PublicAccountChatMessageManager.getInstance().updatePath(publicMsg.getmsg_msgid(), publicMsg.getmsg_path());
                }
                // indexOfMessage is called twice, so messageList must not change between the check
                // and the set.
                if (indexOfMessage(publicMsg.getmsg_msgid()) >= 0) {
                    messageList.set(indexOfMessage(publicMsg.getmsg_msgid()), publicMsg);
                }
            } else if (event.getEventType() == event.passVideoInfo) {
                String videoTimer = event.getVideoTime();
                String videoFilePath = event.getVideoPath();
                // The toolbox is reset before the video is handed to sendVideoMessage, which
                // builds the row and starts the sender.
                toolBox.reset();
                sendVideoMessage(videoFilePath, videoTimer);
            }
        }
    }

    /**
     * 发送文本消息{type:1}
     *
     * @param text_msg 消息内容
     */
    private void sendTextMessage(String text_msg) {
        // New text always goes out as send(0, null), the form every new-message path here uses,
        // while resendMessage passes 1 or 2 with a stored message.
        TextMessageSender textSender = new TextMessageSender(chatPeerId, chatTargetId, text_msg, chatType);
        textSender.send(0, null);
    }

    /*发送JSON消息{type:2}
     * @param data         消息数据
     * @param property     消息
     * @param localFilePath  本地文件路径
     */
    private void sendFileMessage(String data, String property, String localFilePath) {
        // data is the JSON payload, property is the label text shown with it, and localFilePath
        // may be "" when nothing local is attached, as for cards and collected items.
        JsonMessageSender jsonSender = new JsonMessageSender(chatPeerId, chatTargetId, data, property, localFilePath, chatType);
        jsonSender.send(0, null);
    }

    /**
     * 发送图片消息
     *
     * @param originalUri 本地文件uri
     * @param imageUrl    网络链接
     */
    private void sendImageMessage(Uri originalUri, String imageUrl) {
        // One of originalUri and imageUrl is expected. Camera and album picks pass a local uri
        // with "", while collected images pass null with a remote url.
        ImageMessageSender imageSender = new ImageMessageSender(mContext, chatPeerId, chatTargetId, originalUri, imageUrl, chatType);
        imageSender.send(0, null);
    }

    /**
     * 发送位置消息
     *
     * @param lng     经度
     * @param lat     纬度
     * @param address 详细地址(property)
     */
    public void sendLocationMessage(String lng, String lat, String address) {
        // Public so that callers outside the toolbox, such as sendLocation and sendCollectMessage,
        // can send a position from string coordinates.
        LocationMessageSender locationSender = new LocationMessageSender(chatPeerId, chatTargetId, lng, lat, address, chatType);
        locationSender.send(0, null);
    }

    public void sendAudioMessage(String filePath, String audioTime) {
        // audioTime is the whole-second length as text, already truncated by command 3.
        AudioMessageSender audioSender = new AudioMessageSender(chatPeerId, chatTargetId, filePath, audioTime, chatType);
        audioSender.send(0, null);
    }

    /**
     * 加载最新消息记录
     *
     * @param stIndex
     * @param pageSize
     */
    public void loadMessages(int stIndex, int pageSize) {
        // Reads the newest page from stIndex in descending order, adds marker rows and posts the
        // result to uiHandler as what 10887. An exception is printed and swallowed, so a failed
        // load posts nothing.
        try {
            List<BaseChatMessage> tempList = null;
            if (chatType.equals(BaseChatEnumType.chat)) {
                tempList = convertChatList(ChatMessageManager.getInstance().getMessagesDesc(chatPeerId, localUserId, stIndex, pageSize));
            } else if (chatType.equals(BaseChatEnumType.groupchat)) {
                tempList = convertRoomList(GroupChatMessageManager.getInstance().loadRecentMessages(chatTargetId, stIndex, pageSize));
            } else if (chatType.equals(BaseChatEnumType.publicchat)) {
                tempList = convertPublicList(PublicAccountChatMessageManager.getInstance().getRecentMessages(chatTargetId, stIndex, pageSize));
            }
            AppLog.info(initTag() + "----queryMsgList--tempList:" + tempList.size());
            Message msg = this.uiHandler.obtainMessage();
            msg.obj = addTimeSeparators(tempList);
            msg.what = 10887;
            this.uiHandler.sendMessage(msg);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * 加载指定消息附近的消息记录
     *
     * @param searchMsgID 消息ID
     */
    public void loadMessagesAround(int searchMsgID) {
        // Reads stored rows starting at searchMsgID and records their count in pageOffset. That
        // count is the base that loadMoreMessages and addTimeSeparators use whenever searchMode is
        // not 0. A null result posts nothing.
        try {
            List<BaseChatMessage> tempList = null;
            if (chatType.equals(BaseChatEnumType.chat)) {
                tempList = convertChatList(ChatMessageManager.getInstance().getMessagesFromId(chatPeerId, localUserId, searchMsgID));
            } else if (chatType.equals(BaseChatEnumType.groupchat)) {
                tempList = convertRoomList(GroupChatMessageManager.getInstance().loadMessagesFromId(chatTargetId, searchMsgID));
            } else if (chatType.equals(BaseChatEnumType.publicchat)) {
                tempList = convertPublicList(PublicAccountChatMessageManager.getInstance().getMessagesFromId(chatTargetId, searchMsgID));
            }
            if (tempList != null) {
                pageOffset = tempList.size();
                Message msg = this.uiHandler.obtainMessage();
                msg.obj = addTimeSeparators(tempList);
                msg.what = 10887;
                this.uiHandler.sendMessage(msg);
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * 加载更多消息
     *
     * @return List<BaseChatMessage>
     */
    protected List<BaseChatMessage> loadMoreMessages() {
        // pageIndex is raised before the offset is worked out. In searchMode 0 with pageSize 10
        // and sentMsgCount 3, page 2 starts at 13. Otherwise, with pageOffset 25, page 2 starts at
        // 25 + 0 + 3 = 28. Each message sent or failed in this session adds one newer row, which
        // is why sentMsgCount moves the window back.
        List<BaseChatMessage> listTemp = null;
        //1.计算起始索引和分页索引
        pageIndex++;
        if (searchMode == 0) {
            startIndex = (pageIndex - 1) * pageSize + sentMsgCount;
        } else {
            startIndex = pageOffset + (pageIndex - 2) * (pageSize) + sentMsgCount;
        }
        //2.获取最大消息ID（用于定位分页边界）。maxMsgId
        if (chatType.equals(BaseChatEnumType.chat)) {
            maxMsgId = ChatMessageManager.getInstance().getMaxMessageId(localUserId, chatPeerId);
        }
        if (chatType.equals(BaseChatEnumType.groupchat)) {
            maxMsgId = GroupChatMessageManager.getInstance().findMaxMsgId(chatTargetId);
        }
        if (chatType.equals(BaseChatEnumType.publicchat)) {
            maxMsgId = PublicAccountChatMessageManager.getInstance().maxIdBetween(localUserId, chatPeerId);
        }
        AppLog.info(initTag() + "----addData--maxMsgId:" + maxMsgId);

        //3.从数据库读取消息记录
        if (chatType.equals(BaseChatEnumType.chat)) {
            listTemp = convertChatList(ChatMessageManager.getInstance().getMessagesBeforeId(chatPeerId, localUserId, startIndex, pageSize, maxMsgId));
        } else if (chatType.equals(BaseChatEnumType.groupchat)) {
            listTemp = convertRoomList(GroupChatMessageManager.getInstance().loadMessagesBeforeId(chatTargetId, startIndex, pageSize, maxMsgId));
        } else if (chatType.equals(BaseChatEnumType.publicchat)) {
            listTemp = convertPublicList(PublicAccountChatMessageManager.getInstance().getMessagesBeforeId(chatTargetId, startIndex, pageSize, maxMsgId));
        }
        // A null list and an empty list both set hasMoreMessages to false. A page that had rows is
        // never empty after addTimeSeparators, since that method only adds rows.
        if (listTemp != null) {
            listTemp = addTimeSeparators(listTemp);
            hasMoreMessages = listTemp.size() == 0 ? false : true;
        } else {
            hasMoreMessages = false;
        }
        //4.返回数据集合
        return listTemp;
    }

    /**
     * 添加消息时间分隔线
     *
     * @param tempList
     */
    public List<BaseChatMessage> addTimeSeparators(List<BaseChatMessage> tempList) {
        // Returns a new list made of an optional leading marker, then each row, with a marker
        // placed before any row whose time is too far from lastMsgTime. Markers are empty messages
        // of the chatType's class, carrying the row's msg_datetime and source "2". An empty input
        // is returned unchanged.
        List<BaseChatMessage> nList = new ArrayList<BaseChatMessage>();
        if (tempList.size() != 0) {
            //2.比较上一页最后一条和本页第一条的时间间隔，插入时间分隔线
            //处理了加载更多消息列表时时间显示
            int lastPageStartIndex;
            // This is the offset of the one stored row just past this page's window. With
            // searchMode 0, pageIndex 2, pageSize 10 and sentMsgCount 3, the page read 13 to 22
            // and this gives 23.
            if (searchMode == 0) {
                lastPageStartIndex = (pageIndex) * pageSize + sentMsgCount;
            } else {
                lastPageStartIndex = pageOffset + (pageIndex - 1) * pageSize + sentMsgCount;
            }
            if (chatType.equals(BaseChatEnumType.chat)) {
                List<BaseChatMessage> mList = convertChatList(ChatMessageManager.getInstance().getMessagesDesc(chatPeerId, localUserId, lastPageStartIndex, 1));
                // If DateUtil says the gap between that outside row and this page's first row is
                // too large, a marker is placed first and lastMsgTime moves to the first row.
                // Without a marker, lastMsgTime keeps its previous value, which starts as the
                // activity's creation time and carries over between calls.
                if (mList != null && mList.size() > 0 && DateUtil.isTimeIntervalExceeded(mList.get(0).getmsg_datetime(),
                        tempList.get(0).getmsg_datetime())) {
                    //插入时间分隔线
                    BaseChatMessage tempM = new ChatMessage();
                    tempM.setmsg_datetime(tempList.get(0).getmsg_datetime());
                    tempM.setmsg_source("2");
                    nList.add(0, tempM);
                    lastMsgTime = tempList.get(0).getmsg_datetime();
                }
            } else if (chatType.equals(BaseChatEnumType.groupchat)) {
                List<BaseChatMessage> mList = convertRoomList(GroupChatMessageManager.getInstance().loadRecentMessages(chatTargetId, lastPageStartIndex, 1));
                if (mList != null && mList.size() > 0 && DateUtil.isTimeIntervalExceeded(mList.get(0).getmsg_datetime(),
                        tempList.get(0).getmsg_datetime())) {
                    //插入时间分隔线
                    BaseChatMessage tempM = new ChatRoomMessage();
                    tempM.setmsg_datetime(tempList.get(0).getmsg_datetime());
                    tempM.setmsg_source("2");
                    nList.add(0, tempM);
                    lastMsgTime = tempList.get(0).getmsg_datetime();
                }
            } else if (chatType.equals(BaseChatEnumType.publicchat)) {
                List<BaseChatMessage> mList = convertPublicList(PublicAccountChatMessageManager.getInstance().getRecentMessages(chatTargetId, lastPageStartIndex, 1));
                if (mList != null && mList.size() > 0 && DateUtil.isTimeIntervalExceeded(mList.get(0).getmsg_datetime(),
                        tempList.get(0).getmsg_datetime())) {
                    //插入时间分隔线
                    BaseChatMessage tempM = new PublicAccount_ChatMessage();
                    tempM.setmsg_datetime(tempList.get(0).getmsg_datetime());
                    tempM.setmsg_source("2");
                    nList.add(0, tempM);
                    lastMsgTime = tempList.get(0).getmsg_datetime();
                }
            }
            //3.增加剩余消息
            nList.add(tempList.get(0));
            if (tempList.size() > 0) {
                for (int i = 1; i < tempList.size(); i++) {
                    // Each row is compared with lastMsgTime, which only moves when a marker is
                    // added, not with the row before it. A marker therefore appears once each time
                    // the time since the last marker passes DateUtil's limit.
                    if (DateUtil.isTimeIntervalExceeded(lastMsgTime, tempList.get(i).getmsg_datetime())) {
                        BaseChatMessage tempM = null;
                        if (chatType.equals(BaseChatEnumType.chat)) {
                            tempM = new ChatMessage();
                        } else if (chatType.equals(BaseChatEnumType.groupchat)) {
                            tempM = new ChatRoomMessage();
                        } else if (chatType.equals(BaseChatEnumType.publicchat)) {
                            tempM = new PublicAccount_ChatMessage();
                        }
                        // tempM stays null for any other chatType, and then only the row itself is
                        // copied.
                        if (tempM != null) {
                            tempM.setmsg_datetime(tempList.get(i).getmsg_datetime());
                            tempM.setmsg_source("2");
                            nList.add(tempM);
                            lastMsgTime = tempList.get(i).getmsg_datetime();
                        }
                    }
                    nList.add(tempList.get(i));
                }
            }
            AppLog.info(initTag() + "----queryMsgList---2---nList:" + nList.size());
            tempList = nList;
        }
        return tempList;
    }

    /**
     * 更新消息状态
     *
     * @param msgId     消息ID
     * @param stateCode 消息状态码
     */
    public void updateMsgState(String msgId, int stateCode) {
        if (messageList.size() > 0) {
            // The timestamp is replaced with now on every state change, and the 30 s timeout set
            // up in initViews counts from it. On an empty messageList neither the row nor the
            // stored state is updated; a row that isn't loaded has only its stored state updated.
            if (indexOfMessage(msgId) >= 0) {
                messageList.get(indexOfMessage(msgId)).setmsg_datetime(System.currentTimeMillis());
                messageList.get(indexOfMessage(msgId)).setmsg_state(stateCode);
            }
            // The int code is turned into the state enum and written to the store through
            // MessageStateManager, using the same call for every chatType.
            NxinChatMessageStateEnum stateEnum = NxinChatMessageStateEnum.setNxinChatMessageType(stateCode);
            MessageStateManager.getInstance().updateState(msgId, stateEnum);
        }
    }

    /**
     * 更新消息状态
     *
     * @param msgId     消息ID
     * @param stateEnum 消息状态
     */
    public void updateMsgStateEnum(String msgId, NxinChatMessageStateEnum stateEnum) {
        // Only the loaded row changes. The store and msg_datetime are left as they are, so the 30
        // s timeout keeps counting from the old time.
        if (indexOfMessage(msgId) >= 0) {
            messageList.get(indexOfMessage(msgId)).setmsg_state(stateEnum.getValue());
        }
    }

    /**
     * @param msgId    消息ID
     * @param from     当用户普通聊天时，表示发送方;当用户群聊和公众号发送消息时，表示当前用户的userID
     * @param to       普通聊天时才有意因为群聊和公众号因为知道对象都是一个群号或公众号id，所以可以不写
     * @param publicID 群聊和公众号中使用，普通聊天可为空
     * @param content  文本消息内容
     * @param url      文件链接
     */
    public void sendXMPPMessage(final String msgId,
                                String from,
                                String to,
                                String publicID,
                                String content,
                                String url,
                                String property,
                                String lat,
                                String lng,
                                NxinChatMessageTypeEnum controlType,
                                final BaseChatMessage publicMsg) {
        // Builds a protocol message for chatType through MessageFactory and binds it, with a
        // status listener, to a MessageSendingThread. That thread is queued under the packet id in
        // ChatMessageSendTaskManager. Command messages skip every state, counter and row update,
        // both in the callbacks and in the catch.
        NxinMessage msg = null;
        try {
            AppLog.info(initTag() + "sendXMPPMsg--msg public-publicAccountMenuModel xml:3----msgId:" + msgId);
            // The factory is fetched again if the field has been cleared, since the build below
            // cannot work without it.
            if (nxinMessageFactory == null) {
                nxinMessageFactory = MessageFactory.getInstance();
            }
            // When there is no local message object, as for group commands sent from
            // onActivityResult, the size defaults to "0KB".
            String msg_size = "0KB";
            if (publicMsg != null) {
                msg_size = publicMsg.getmsg_size();
            }
            // The three factory methods take their arguments in different orders: the public one
            // puts controlType after property. For any other chatType msg stays null, and the
            // toXml log below then throws into the catch.
            if (chatType.equals(BaseChatEnumType.chat)) {
                msg = nxinMessageFactory.createSingleMessage(msgId, from, to, controlType, content, url, property, lng, lat, msg_size);
            } else if (chatType.equals(BaseChatEnumType.groupchat)) {
                msg = nxinMessageFactory.createGroupMessage(msgId, from, to, publicID, controlType, content, url, property, lng, lat, msg_size);
            } else if (chatType.equals(BaseChatEnumType.publicchat)) {
                msg = nxinMessageFactory.createPublicMessage(msgId, from, to, publicID, content, url, property, controlType, lng, lat, msg_size);
            }
            AppLog.info(initTag() + "---sendXMPPMsg--xmlMsg:" + msg.toXml().toString());
            MessageSendingThread sendingThred = new MessageSendingThread();
            sendingThred.bindMessage(publicMsg, msg, new ChatMessageStatusListener() {

                @Override
                public void onMessageFailed(String packetID, BaseChatMessage baseChatMessage) {
                    AppLog.info(initTag() + "---sendXMPPMsg--onSendingFailed---baseActivity消息发送失败--1");
                    // On failure the stored and loaded state become 1, and the attempt is counted
                    // unless a resend is running. The callback's message then gets the packet id,
                    // url and property and is posted to uiHandler as 10888.
                    if (controlType.getValue() != NxinChatMessageTypeEnum.command.getValue()) {
                        updateMsgState(packetID, 1);
                        //更新sent计数器
                        if (!resending) {
                            sentMsgCount++;
                        }
                        if (baseChatMessage != null) {
                            baseChatMessage.setmsg_state(2);
                            baseChatMessage.setmsg_msgid(packetID);
                            baseChatMessage.setmsg_url(url);
                            baseChatMessage.setmsg_property(property);
                            sendMessageToHandler(baseChatMessage);
                            AppLog.info("==========================baseActivity消息发送失败--2");
                        }
                    }
                }

                @Override
                public void onMessageSent(String packetID, BaseChatMessage baseChatMessage) {
                    // On success the state becomes 0 and the message is filled in the same way,
                    // but it is posted inline as 10888 rather than through sendMessageToHandler.
                    if (controlType.getValue() != NxinChatMessageTypeEnum.command.getValue()) {
                        updateMsgState(packetID, 0);
                        //更新sent计数器
                        if (!resending) {
                            sentMsgCount++;
                        }
                        if (baseChatMessage != null) {
                            baseChatMessage.setmsg_state(0);
                            baseChatMessage.setmsg_msgid(packetID);
                            baseChatMessage.setmsg_url(url);
                            baseChatMessage.setmsg_property(property);
                            Message handlerMsg = uiHandler.obtainMessage();
                            handlerMsg.what = 10888;
                            handlerMsg.obj = baseChatMessage;
                            uiHandler.sendMessage(handlerMsg);
                        }
                        AppLog.info(initTag() + "sendMsg--msg onSendingComplete-publicAccountMenuModel xml:5----成功:");
                    }
                }
            });
            //定时器响应消息发送
            ChatMessageSendTaskManager.getInstance().addMessage(msg.getPacketId(), sendingThred);

            //更新最大消息ID
            if (chatType.equals(BaseChatEnumType.chat)) {
                // maxMsgId is refreshed after queuing. Group chat looks it up by publicID, which
                // its callers fill with the room id.
                maxMsgId = ChatMessageManager.getInstance().getMaxMessageId(from, to);
            }
            if (chatType.equals(BaseChatEnumType.groupchat)) {
                maxMsgId = GroupChatMessageManager.getInstance().findMaxMsgId(publicID);
            }
            if (chatType.equals(BaseChatEnumType.publicchat)) {
                maxMsgId = PublicAccountChatMessageManager.getInstance().maxIdBetween(from, to);
            }
            AppLog.info(initTag() + "-----sendXMPPMsg----maxMsgId:" + maxMsgId);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.info(initTag() + "sendMsg--msg public-publicAccountMenuModel xml:5----失败:" + e.toString());
            // Any exception while building or queuing marks the message as state 1 and broadcasts
            // a chat-list update. It also counts the attempt unless resending and, when a local
            // message exists, posts it with state 1 as 10888.
            if (controlType.getValue() != NxinChatMessageTypeEnum.command.getValue()) {
                updateMsgState(msgId, 1);
                EventBroadcaster.sendChatMessageListUpdateEvent();
                //发送失败
                if (!resending) {
                    sentMsgCount++;
                }
                if (publicMsg != null) {
                    publicMsg.setmsg_state(1);
                    publicMsg.setmsg_msgid(msgId);
                    publicMsg.setmsg_url(url);
                    publicMsg.setmsg_property(property);
                    Message handlerMsg = uiHandler.obtainMessage();
                    handlerMsg.what = 10888;
                    handlerMsg.obj = publicMsg;
                    uiHandler.sendMessage(handlerMsg);
                }
            }
        }
    }

    /**
     * 重新发送消息
     *
     * @param holder  消息ContactListcell
     * @param chatMsg 消息实体类
     */
    public void resendWithConfirm(final ChatViewHolder holder, final BaseChatMessage chatMsg) {
        // Nothing happens while the activity is finishing. On confirm, resending is set to true
        // and the stored copy is read by msg_msgid for chatType, then handed to resendMessage.
        // Nothing in this class sets resending back to false, and while it is true, send outcomes
        // do not add to sentMsgCount.
        if (!isFinishing()) {
            DialogUtil.showConfirmDialog(mContext, R.string.chat_is_repeat_send_msg, R.string.confirm, R.string.cancel,
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            resending = true;
                            //消息从数据库获取
                            BaseChatMessage publicMes = null;
                            if (chatType.equals(BaseChatEnumType.chat)) {
                                publicMes = ChatMessageManager.getInstance().getMessageByMsgId(chatMsg.getmsg_msgid());
                            } else if (chatType.equals(BaseChatEnumType.groupchat)) {
                                publicMes = GroupChatMessageManager.getInstance().findByMsgId(chatMsg.getmsg_msgid());
                            } else if (chatType.equals(BaseChatEnumType.publicchat)) {
                                publicMes = PublicAccountChatMessageManager.getInstance().getByMsgId(chatMsg.getmsg_msgid());
                            }
                            resendMessage(holder, chatMsg, publicMes);
                        }
                    });
        }

    }

    /**
     * 重复发送消息
     *
     * @param holder   消息ContactListCell
     * @param chatMsg  消息实体类（获取消息渲染时数据）
     * @param publicMes 消息实体类（重新发送数据构建）
     */
    private void resendMessage(final ChatViewHolder holder, final BaseChatMessage chatMsg, BaseChatMessage publicMes) {
        // The row's notifBar is shown and sendError hidden at once, and state 2 is written, which
        // restarts the 30 s timeout. publicMes has to exist: an id that is missing from the store
        // throws here.
        holder.notifBar.setVisibility(View.VISIBLE);
        holder.sendError.setVisibility(View.GONE);
        updateMsgState(publicMes.getmsg_msgid(), 2);
        AppLog.info(initTag() + "---sendMsg---msgType:" + publicMes.getmsg_msgtype().toString());
        // Types are compared by the enum's string form. Image and audio use send mode 2 when
        // msg_url starts with "http" and mode 1 otherwise, while text, location and json always
        // use mode 2.
        if (publicMes.getmsg_msgtype().toString().equals(NxinChatMessageTypeEnum.text.toString())) {
            TextMessageSender.create(chatType)
                    .send(2, publicMes);
        } else if (publicMes.getmsg_msgtype().toString().equals(NxinChatMessageTypeEnum.img.toString())) {
            if (publicMes.getmsg_url().startsWith("http")) {
                ImageMessageSender.create(chatType)
                        .send(2, publicMes);
            } else {
                ImageMessageSender.create(chatType)
                        .send(1, publicMes);
            }
        } else if (publicMes.getmsg_msgtype().toString().equals(NxinChatMessageTypeEnum.audio.toString())) {
            if (publicMes.getmsg_url().startsWith("http")) {
                AudioMessageSender.create(chatType)
                        .send(2, publicMes);
            } else {
                AudioMessageSender.create(chatType)
                        .send(1, publicMes);
            }
        } else if (publicMes.getmsg_msgtype().toString().equals(NxinChatMessageTypeEnum.location.toString())) {
            LocationMessageSender.create(chatType)
                    .send(2, publicMes);
        } else if (publicMes.getmsg_msgtype().toString().equals(NxinChatMessageTypeEnum.video.toString())) {
            AppLog.info(initTag() + "----repeatSendMsg----video--" + publicMes.getmsg_state() + "---" + publicMes.getmsg_gifPath());
            // A sender already held in videoSender is reused as it is. A new one is built from the
            // stored path, property and msg_to only when none exists yet.
            if (videoSender == null) {
                videoSender = new VideoMessageSender(publicMes.getmsg_path(), publicMes.getmsg_property(),
                        publicMes.getmsg_to(), chatTargetId, chatType);
            }
            // A video with a url is sent with mode 2, and one without a url goes through upload
            // first.
            if (!TextUtils.isEmpty(publicMes.getmsg_url())) {
                videoSender.send(2, publicMes);
            } else {
                videoSender.upload(publicMes);
            }
        } else if (publicMes.getmsg_msgtype().toString().equals(NxinChatMessageTypeEnum.json.toString())) {
            JsonMessageSender.create(chatType)
                    .send(2, publicMes);
        }
    }

    /**
     * 结束聊天（关闭）
     */
    protected void finishChat() {
        // Saves the draft, clears the unread count for group and public chats, and returns the
        // latest chat-list model under "chatListModel_fragmentMsg_key" with result code 10205. It
        // then clears the current chat id and name and finishes. finish runs even if a step
        // throws, but the result is then not set.
        if (toolBox != null) {
            toolBox.release();
        }
        try {
            if (chatType.equals(BaseChatEnumType.chat)) {
                StringCache.getInstance().put(chatPeerId, toolBox.getContent());
            } else if (chatType.equals(BaseChatEnumType.groupchat)) {
                StringCache.getInstance().put(chatTargetId, toolBox.getContent());
                ChatMessageListManager.getInstance().clearUnreadCount(chatTargetId);
            } else if (chatType.equals(BaseChatEnumType.publicchat)) {
                StringCache.getInstance().put(chatTargetId, toolBox.getContent());
                ChatMessageListManager.getInstance().clearUnreadCount(chatTargetId);
            }
            //返回最新的会话列表数据
            Intent data = new Intent();
            if (chatType.equals(BaseChatEnumType.chat)) {
                data.putExtra("chatListModel_fragmentMsg_key",
                        ChatMessageListManager.getInstance().getChatListModel(localUserId, chatPeerId));
            } else if (chatType.equals(BaseChatEnumType.groupchat)) {
                data.putExtra("chatListModel_fragmentMsg_key",
                        ChatMessageListManager.getInstance().getGroupChatListModel(chatTargetId));
            } else if (chatType.equals(BaseChatEnumType.publicchat)) {
                data.putExtra("chatListModel_fragmentMsg_key",
                        ChatMessageListManager.getInstance().getPublicChatListModel(chatTargetId));
            }
            AppConfig.currentChatId = "";
            AppConfig.currentChatName = "";
            setResult(10205, data);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.info(initTag() + "--onActivityResult---resultCode:" + resultCode);
        // Dispatch is on resultCode first, and only RESULT_OK looks at requestCode. The 50105,
        // 50104, 10000, 212, 211 and 213 branches read data without a null check, so those replies
        // must carry an Intent.
        if (resultCode == 50105) {
            // The jsonData and localFilePath extras are sent as a JSON file message, with the
            // localized file label as its property.
            String jsonData = data.getStringExtra("jsonData");
            String localFilePath = data.getStringExtra("localFilePath");
            String property = getString(R.string.chat_chat_file);
            sendFileMessage(jsonData, property, localFilePath);
        } else if (resultCode == 50104) {//直接从手机文件夹发送文件
            // filePath is passed on to FileUpActivity, with chatRoomID added in group chat. Its
            // reply comes back here under request 1555.
            Intent intent = new Intent(mContext, FileUpActivity.class);
            intent.putExtra("filePath", data.getExtras().getString("filePath"));
            if (chatType.equals(BaseChatEnumType.groupchat)) {
                intent.putExtra("chatRoomID", chatTargetId);
            }
            startActivityForResult(intent, 1555);
        } else if (resultCode == 10000 && chatType.equals(BaseChatEnumType.groupchat)) {//群聊天指令
            String commandValue = data.getExtras().getString("commandValue");
            String msgId = nxinMessageFactory.createMsgId(); //获取消息ID
            sendXMPPMessage(msgId, localUserId, chatPeerId, chatTargetId, commandValue, "", "", "", "", NxinChatMessageTypeEnum.command, null);
        } else if (resultCode == 10201 && chatType.equals(BaseChatEnumType.groupchat)) {
            ((GroupChatAdapter) chatAdapter).refreshChatRoomMember();
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20101:
                    try {
                        // The camera result is read from AppConfig.cameraPhotoPath, not from data,
                        // so that path has to be set before the camera is started.
                        Uri tempUri = Uri.fromFile(new File(AppConfig.cameraPhotoPath));
                        sendImageMessage(tempUri, "");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 20102:
                    if (data != null) {
                        Uri originalUri = data.getData();
                        if (originalUri != null) {
                            try {
                                sendImageMessage(originalUri, "");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    break;
                case 20105://多张照片
                    if (data != null) {
                        List<String> originalUri = data.getStringArrayListExtra("imageList");
                        if (originalUri != null && originalUri.size() > 0) {
                            // Each path in imageList becomes its own image message, sent in list
                            // order.
                            for (int i = 0; i < originalUri.size(); i++) {
                                String imagePath = originalUri.get(i);
                                Uri tempUri = Uri.fromFile(new File(imagePath));
                                sendImageMessage(tempUri, "");
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == 212) {//个人名片返回
            // The card is kept in a field because the confirm callback in showSendCardDialog reads
            // contactCard or publicAccountCard later, not a parameter.
            contactCard = (Contacts_Model) data.getExtras().get("person_card");
            showSendCardDialog(contactCard.getNickName(), 0);
        } else if (resultCode == 211) {//公众号名片返回
            publicAccountCard = (PublicAccountModel) data.getExtras().get("public_card");
            showSendCardDialog(publicAccountCard.getaccount_name(), 1);
        } else if (resultCode == 213) {//收藏消息返回
            CollectionModel model = (CollectionModel) data.getExtras().get("chat_collect");
            // The collected item is passed on unchecked, and sendCollectMessage ignores a null.
            sendCollectMessage(model);
        }
    }

    /**
     * 发送名片消息
     *
     * @param str  显示名称NickName或AccountName
     * @param code 名片类型
     */
    private void showSendCardDialog(String str, final int code) {
        // On confirm, code 0 sends the contact card JSON and code 1 the public-account card JSON.
        // Both go out as file messages labelled with the recommend text plus the name, with no
        // local path. Any other code does nothing.
        if (!isFinishing()) {
            DialogUtil.showConfirmDialog(mContext, String.format(getString(R.string.chat_send_card_title), str), R.string.send_msg,
                    R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (code == 0) {
                                String jsonData = MsgDataJsonManager.getInstance().buildCardJson(contactCard);
                                sendFileMessage(jsonData, getString(R.string.chat_recommend_text) + contactCard.getNickName(), "");
                            } else if (code == 1) {
                                String jsonData = MsgDataJsonManager.getInstance().buildPublicAccountCardJson(publicAccountCard);
                                sendFileMessage(jsonData, getString(R.string.chat_recommend_text) + publicAccountCard.getaccount_name(), "");
                            }
                        }
                    });
        }
    }

    private void sendCollectMessage(CollectionModel model) {
        if (model != null) {
            // parseCollection turns the stored collect data into a model, and a null result sends
            // nothing. collectType 1 sends content1 + content2 as text, and types 2 and 3 send
            // rebuilt JSON as a file message titled content1.
            CollectionModel msgModel = CollectionMsgManager.getInstance().parseCollection(model.collectType, model.data);
            if (msgModel != null) {
                AppLog.info(initTag() + "---sendCollectMsg---collectType:" + model.collectType);
                if (model.collectType == 1) {//文本消息
                    String data = msgModel.content1 + msgModel.content2;
                    sendTextMessage(data);
                } else if (model.collectType == 2 || model.collectType == 3) {//文件消息
                    String data = CollectionMsgManager.getInstance().buildJson(msgModel);
                    sendFileMessage(data, msgModel.content1, "");
                } else if (model.collectType == 4) {//聊天消息
                    // A chat-message item is sent again according to its msgType. Values with no
                    // case, 2 among them, send nothing.
                    switch (msgModel.msgType) {
                        case 1://文本消息
                            String data = msgModel.text;
                            sendTextMessage(data);
                            break;
                        case 3://图片消息
                            // The image is sent from its remote url with a null uri, so nothing is
                            // read from local storage.
                            sendImageMessage(null, msgModel.url);
                            break;
                        case 4://位置消息
                            sendLocationMessage(msgModel.lng, msgModel.lat, msgModel.address);
                            break;
                        case 5://视频消息
                            // createVideoMessage builds the row and posts it, and then a fresh
                            // sender from VideoMessageSender.create sends it with mode 2.
                            BaseChatMessage baseChatMessage = createVideoMessage(msgModel.path, msgModel.time, msgModel.url,
                                    msgModel.preImg);
                            VideoMessageSender.create(chatType).send(2, baseChatMessage);
                            break;
                    }
                }
            }
        }
    }


    /**
     * 转换三种类型消息列表到通用消息列表
     *
     * @param chatmsglist
     * @return
     */
    public List<BaseChatMessage> convertChatList(List<ChatMessage> chatmsglist) {
        // Copies into a new list typed as the base class. A null input gives an empty list, so
        // callers can call size() on the result; the two methods below work the same way.
        List<BaseChatMessage> tempList = new ArrayList<BaseChatMessage>();
        if (chatmsglist != null) {
            for (int i = 0; i < chatmsglist.size(); i++) {
                tempList.add(chatmsglist.get(i));
            }
        }
        return tempList;
    }

    public List<BaseChatMessage> convertRoomList(List<ChatRoomMessage> chatmsglist) {
        List<BaseChatMessage> tempList = new ArrayList<BaseChatMessage>();
        if (chatmsglist != null) {
            for (int i = 0; i < chatmsglist.size(); i++) {
                tempList.add(chatmsglist.get(i));
            }
        }
        return tempList;
    }

    public List<BaseChatMessage> convertPublicList(List<PublicAccount_ChatMessage> chatmsglist) {
        List<BaseChatMessage> tempList = new ArrayList<BaseChatMessage>();
        if (chatmsglist != null) {
            for (int i = 0; i < chatmsglist.size(); i++) {
                tempList.add(chatmsglist.get(i));
            }
        }
        return tempList;
    }

    public Map<String, String> getRoomMemberHeadIcons() {
        // This local map shadows the headIconMap field, which stays untouched. A new JID-to-icon
        // map is built from the room members on every call.
        Map<String, String> headIconMap = new HashMap<>();
        List<ChatRoomMemberModel> roomMemberList = ChatRoomMemberManager.getInstance().getRoomMembers(chatTargetId);
        if (roomMemberList != null && roomMemberList.size() > 0) {
            for (ChatRoomMemberModel model : roomMemberList) {
                headIconMap.put(model.getmember_JID(), model.getmember_headico());
            }
        }
        return headIconMap;
    }

    /**
     * 获取指定msgid的消息所在的索引
     *
     * @param msgid
     * @return
     */
    public int indexOfMessage(String msgid) {
        // Returns -1 when no loaded row has the id, as for a message outside the loaded page.
        int i = 0;
        for (i = 0; i < messageList.size(); i++) {
            // The first matching row wins when ids repeat. Each call is a full scan, so callers
            // that call it twice scan twice.
            if (messageList.get(i).getmsg_msgid().equals(msgid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lowers the count that loadMoreMessages adds to its offsets. With sentMsgCount 3 the second
     * page would start at 13, and after one call it starts at 12.
     */
    public void decrementSentCount() {
        sentMsgCount--;
    }

    public void addPendingMsgId(String msgid) {
        // When ListUtil reports the list as empty, a new list is made with the id in it. The
        // contains check then skips that id, so each id is held once.
        if (!ListUtil.isNotEmpty(msgIdList)) {
            msgIdList = new ArrayList<String>();
            msgIdList.add(msgid);
        }
        if (!msgIdList.contains(msgid)) {
            msgIdList.add(msgid);
        }
    }

    public void collectMessage(BaseChatMessage message) {
        // Builds a request of the form {collect:[{collectID, collectType, originId, originImg,
        // originName, datetime, data}]}, copies each field into collectionDraft, and posts it
        // through httpPost under code 100. Without a network only a toast is shown, and a null
        // message does nothing.
        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
            if (message != null) {
                //1.收集类型
                int collectType = 4;
                // Types 13 and 14 are collected as type 3, a parsed JSON link. Every other type is
                // collected as type 4 with msgData built per type below.
                if (message.getType() == 13 ||
                        message.getType() == 14) {
                    collectType = 3;
                } else {
                    collectType = 4;
                }
                JsonObject domain = new JsonObject();
                JsonArray array = new JsonArray();
                JsonObject object = new JsonObject();
                //2.封装数据域-消息ID
                String collectID = UUID.randomUUID()
                        .toString().replace("-", "");
                object.addProperty("collectID", collectID);
                collectionDraft.collectID = collectID;
                //3.封装数据域-收集类型
                object.addProperty("collectType", collectType);
                collectionDraft.collectType = collectType;
                //4.封装数据域-发送方JID
                object.addProperty("originId", message.getmsg_from());
                collectionDraft.originId = message.getmsg_from();
                //5.封装数据域-发送方头像
                String originImg;
                // When headIconMap has no icon, the sender icon comes from the group-chat store,
                // whatever chatType is (none when the message is not there).
                if (!TextUtils.isEmpty(headIconMap.get(message.getmsg_from()))) {
                    originImg = headIconMap.get(message.getmsg_from());
                } else {
                    ChatRoomMessage talkMsg = GroupChatMessageManager.getInstance().findByMsgId(message.msg_msgid);
                    originImg = talkMsg == null ? "" : talkMsg.getmsg_fromIcon();
                }
                object.addProperty("originImg", originImg);
                collectionDraft.originImg = originImg;
                //6.封装数据域-发送方名称（延用UI层所见到的名称）
                if (message.getmsg_from().equals(LoginConfigStore.loadLoginConfig().getJID())) {
                    object.addProperty("originName", LoginConfigStore.loadLoginConfig().getNickname());
                    collectionDraft.originName = LoginConfigStore.loadLoginConfig().getNickname();
                } else {
                    //7.封装数据域-发送方名称（延用UI层所见到的名称）
                    if (chatType.equals(BaseChatEnumType.chat)) {
                        // In one-to-one chat the name comes from the contact stored under
                        // chatPeerId, whoever actually sent the message.
                        Contacts_Model contact = ContactsManager.getInstance().findByJid(chatPeerId);
                        object.addProperty("originName", contact.getContacts_showName());
                        collectionDraft.originName = contact.getContacts_showName();
                    } else if (chatType.equals(BaseChatEnumType.publicchat)) {
                        PublicAccount_ChatMessage publicAccount_chatMessage = (PublicAccount_ChatMessage) message;
                        PublicAccountModel publicAccount = PublicAccountDAL.getInstance().findByJid(publicAccount_chatMessage.getmsg_from());
                        String originName = publicAccount.getaccount_name();
                        object.addProperty("originName", originName);
                        collectionDraft.originName = originName;
                    } else if (chatType.equals(BaseChatEnumType.groupchat)) {
                        ChatRoomMessage roomMessage = (ChatRoomMessage) message;
                        // The group name comes from the room's JID-to-name map. If that is empty,
                        // it falls back to the sender name on the stored message.
                        String originName = ChatRoomMemberManager.getInstance().getJidNameMap(roomMessage.getmsg_roomid())
                                .get(roomMessage.getmsg_from());
                        if (TextUtils.isEmpty(originName)) {
                            ChatRoomMessage talkMsg = GroupChatMessageManager.getInstance().findByMsgId(message.msg_msgid);
                            originName = talkMsg.getmsg_fromName();
                        }
                        object.addProperty("originName", originName);
                        collectionDraft.originName = originName;
                    }
                }
                //8.消息发送时间
                object.addProperty("datetime", "" + System.currentTimeMillis());
                // datetime is the time of collecting, not the message time. The request and the
                // draft each call currentTimeMillis, so the two values can differ.
                collectionDraft.datetime = System.currentTimeMillis() + "";
                //9.封装数据域-具体收集数据
                JsonObject data = new JsonObject();
                if (collectType == 3) {
                    //解析该消息体，该场景多为转发消息
                    MsgDataJsonModel jsonModel = MsgDataJsonManager.getInstance().parseJson(message.getmsg_content());
                    // The message content is parsed as link JSON, and its image url, page url and
                    // title fill the data block.
                    MsgDataJsonItemModel jsonItemModel = (MsgDataJsonItemModel) jsonModel.getDataModel();
                    data.addProperty("imgUrl", jsonItemModel.getimgurl());
                    data.addProperty("siteUrl", jsonItemModel.geturl());
                    data.addProperty("content1", jsonItemModel.gettitle());
                } else {
                    JsonObject msgData = new JsonObject();
                    // Voice and image without a url, and location without content, return early.
                    // Nothing is posted in those cases, but collectionDraft has already been
                    // partly filled.
                    if (message.getType() == 6
                            || message.getType() == 5) {//语音
                        data.addProperty("msgType", 2);
                        if (TextUtils.isEmpty(message.getmsg_url())) {
                            return;
                        }
                        msgData.addProperty("url", message.getmsg_url());
                        //语音消息语音时长
                        msgData.addProperty("time", message.getmsg_property());
                    } else if (message.getType() == 1
                            || message.getType() == 2) {//文字信息
                        //发送文本格式
                        data.addProperty("msgType", 1);
                        msgData.addProperty("text", message.getmsg_content());
                    } else if (message.getType() == 3 || message
                            .getType() == 4) {//图片信息
                        data.addProperty("msgType", 3);
                        if (TextUtils.isEmpty(message.getmsg_url())) {
                            return;
                        }
                        msgData.addProperty("url", message.getmsg_url());
                    } else if (message.getType() == 11 ||
                            message.getType() == 12) {//位置信息
                        data.addProperty("msgType", 4);
                        if (message.getmsg_content().equals("")) {
                            return;
                        }
                        // Content is read as "lng,lat": "120.1,30.2" gives lng 120.1 and lat 30.2.
                        // With fewer than two parts the method returns, and a part that is not a
                        // number throws NumberFormatException.
                        String[] latlong = message.getmsg_content().split(",");
                        if (latlong.length < 2) {
                            return;
                        }
                        double longitude = Double.parseDouble(latlong[0]);
                        double latitude = Double.parseDouble(latlong[1]);
                        msgData.addProperty("lat", latitude + "");
                        msgData.addProperty("lng", longitude + "");
                        msgData.addProperty("address", message.getmsg_property());
                    } else if (message.getType() == 7 ||
                            message.getType() == 8) {//视频消息
                        data.addProperty("msgType", 5);
                        //url imgUrl videoRatio videoSize videoPath
                        msgData.addProperty("preImg", message.getmsg_content());
                        msgData.addProperty("url", message.getmsg_url());
                        msgData.addProperty("property", message.getmsg_property());
                        // An empty size is sent as "0", and an empty ratio as
                        // ChatConstants.SCREEN_RATIO_TEXT.
                        if (TextUtils.isEmpty(message.getmsg_size())) {
                            msgData.addProperty("size", "0");
                        } else {
                            msgData.addProperty("size", message.getmsg_size());
                        }
                        if (TextUtils.isEmpty(message.getMsg_videoRatio())) {
                            msgData.addProperty("ratio", ChatConstants.SCREEN_RATIO_TEXT);
                        } else {
                            msgData.addProperty("ratio", message.getMsg_videoRatio());
                        }
                        msgData.addProperty("path", message.getmsg_path());
                    }
                    // For types outside the listed groups, data carries no msgType and an empty
                    // msgData, and it is still sent.
                    data.add("data", msgData);
                }
                object.add("data", data);
                array.add(object);
                domain.add("collect", array);
                // collectionDraft.data keeps only the inner data block as a string, without the
                // outer collect fields.
                collectionDraft.data = data.toString();
                httpPost(100, null, RequestBuilder.buildRequest("026001", 2, null, domain));
                AppLog.info(RequestBuilder.buildRequest("026001", 2, null, domain) + "");
            }
        } else {
            ToastUtil.showToast(getResources().getString(R.string.net_error));
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first pairs with the constructor's register, so no event handler runs on a
        // destroyed activity. msgIdList is cleared after super.onDestroy.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        msgIdList.clear();
    }

    private void sendVideoMessage(String videoFilePath, String videoTimer) {
        // The order matters: createVideoMessage assigns videoSender and posts the pending row, and
        // only then is start called on that sender.
        createVideoMessage(videoFilePath, videoTimer, "", "");
        videoSender.start("");
    }

    public BaseChatMessage createVideoMessage(String videoFilePath, String videoTimer, String videoUrl, String videoImgUrl) {
        // videoSender is always replaced with a new sender for this file, so a later resendMessage
        // reuses the sender of the latest video made here.
        videoSender = new VideoMessageSender(videoFilePath, videoTimer, chatPeerId, chatTargetId, chatType);
        BaseChatMessage chatMessage = videoSender.createMessage(videoImgUrl, videoUrl);
        videoSender.setMessage(chatMessage);
        sendMessageToHandler(chatMessage);
        return chatMessage;
    }

    public void sendLocation(LocationInfo info) {
        String longitude = info.getLongitude();
        String latitude = info.getLatitude();
        String address = "";
        if (StringUtil.isNotEmpty(info.getDesc())) {
            address = info.getDesc();
        }
        AppLog.info("location-chat-lng:" + longitude + "lat:" + latitude + "--address:" + address);
        // The location is sent only when longitude, latitude and the trimmed description are all
        // non-empty. An empty description, for example, shows the error toast.
        if (!longitude.equals("") && !latitude.equals("") && !address.trim().equals("")) {
            sendLocationMessage(longitude, latitude, address);
        } else {
            Toast.makeText(mContext, getString(R.string.js_location_error_1), Toast.LENGTH_SHORT).show();
        }
    }

    public void showLocationError(String errorMsg) {
        ToastUtil.showToast(errorMsg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // toolBox is only set in initViews, so initViews has to run before the first onResume.
        toolBox.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        toolBox.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed to the toolbox as well, after the activity's own handling.
        toolBox.onRequestPermissionsResult(permissions,grantResults);
    }

    /**
     * Hook called by the SendChatMsgEvent handler before the state update, for a success in this
     * conversation. It does nothing here.
     */
    public void onSendSuccess(BaseChatMessage baseChatMessage) {

    }

    /**
     * Hook called by the SendChatMsgEvent handler before the state update, for a failure in this
     * conversation. It does nothing here.
     */
    public void onSendFailure(BaseChatMessage chatMessage) {

    }

    /**
     * 消息发送结果处理
     *
     * @param event
     */
    public void onEventMainThread(SendChatMsgEvent event) {
        // Events for another chat type or another conversation are ignored. One-to-one chat checks
        // msg_to against chatPeerId, group chat the room id, and public chat the public id. The
        // casts rely on the event's chat type matching the message class.
        if (event != null && event.getEventType() != -1) {
            BaseChatMessage baseChatMessage = event.getBaseChatMessage();
            AppLog.info(initTag() + "----onEventMainThread---event:" + event.getChatType() + "---BaseChatType:" + chatType);
            if (baseChatMessage != null && chatType.toString().equals(event.getChatType())) {
                if (event.getChatType().equals(BaseChatEnumType.chat.toString())) {
                    //普通聊天
                    if (!baseChatMessage.getmsg_to().equals(chatPeerId)) {
                        return;
                    }
                } else if (event.getChatType().equals(BaseChatEnumType.groupchat.toString())) {
                    //群聊天
                    if (!((ChatRoomMessage) baseChatMessage).getmsg_roomid().equals(chatTargetId)) {
                        return;
                    }
                } else if (event.getChatType().equals(BaseChatEnumType.publicchat.toString())) {
                    //公众号聊天
                    if (!((PublicAccount_ChatMessage) baseChatMessage).getmsg_publicid().equals(chatTargetId)) {
                        return;
                    }
                }
                AppLog.info(initTag() + "----onEventMainThread---event--updateUI:---msgState:" + baseChatMessage.getmsg_state());
                if (event.getEventType() == SendChatMsgEvent.sendSuccessType) {
                    onSendSuccess(baseChatMessage);
                } else if (event.getEventType() == SendChatMsgEvent.sendFailureType) {
                    onSendFailure(baseChatMessage);
                }
                // The event's state is written to the row and the store, counted unless resending,
                // and posted as 10888, whether the event type was success, failure or another
                // value.
                updateMsgState(baseChatMessage.getmsg_msgid(), baseChatMessage.getmsg_state());
                //更新sent计数器
                if (!resending) {
                    sentMsgCount++;
                    AppLog.info(initTag() + "----fromToMsgCount:" + sentMsgCount);
                }
                if (baseChatMessage != null) {
                    sendMessageToHandler(baseChatMessage);
                }
            }
        }
    }

    public void sendMessageToHandler(BaseChatMessage chatMessage) {
        // The same what code 10888 is used inline by the send callbacks, so uiHandler handles the
        // rows from both paths alike.
        Message msg = this.uiHandler.obtainMessage();
        msg.what = 10888;
        msg.obj = chatMessage;
        this.uiHandler.sendMessage(msg);
    }
}
