/*
 * Drives one screen that either creates a group chat or shows and edits an existing one, depending
 * on whether the launching intent carries a room id. The chosen members are held twice: memberList
 * keeps ordered maps with user_name, user_jid and user_ico for the grid adapter, and memberJidMap
 * uses each jid as both key and value so it works as a set for spotting duplicates. In edit mode
 * the room and its members come from local storage, then two HTTP requests refresh them; the first
 * response is saved and reloaded into the grid. Create, invite, kick, quit, dismiss and
 * do-not-disturb go out as chat messages guarded by a 20-second timer. Replies arriving through
 * EventBus or a broadcast cancel that timer, update storage and the grid, or close the screen.
 */
package com.dorravex.OAConnect.UI.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Adapter.chatgroup.ChatGroupMemberAdapter;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomMemberManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.business.ChatRoomBusiness;
import com.dorravex.OAConnect.Manager.business.ChatNotifySettings;
import com.dorravex.OAConnect.Manager.bll.message.ChatRoomHandler;
import com.dorravex.OAConnect.Manager.parser.ChatRoomParser;
import com.dorravex.OAConnect.Manager.parser.ChatRoomMemberParser;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.ChatRoomMemberModel;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Model.eventbus.domain.ChatRoomMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.SearchMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.Control.ScrollView_GridView;
import com.dorravex.OAConnect.UI.IM.GroupChatActivity;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.SlideSwitch;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatCreateGroupActivity_V3 extends BaseNetWorkActivity implements View.OnClickListener {

    /**
     * Static handle to a screen of this class, assigned at the end of onCreate so other code can
     * reach it.
     */
    public static ChatCreateGroupActivity_V3 instance;
    private View rootView;

    /**
     * Extras read in handleIntent; an empty chatRoomId means the screen is creating a new group,
     * and a non-empty one means it is editing an existing room.
     */
    private String action = "";
    private String fromActivity = "";
    private String chatRoomId = "";
    /**
     * Placeholder shown in the name field until a name is chosen; saveGroup refuses to save while
     * the field still holds it, and buildRoomName replaces it with member names.
     */
    private String unnamedGroupName = "未命名群组";
    private String createGroupTitle = "建立群组";

    /**
     * Request code for the rename screen; its reply is recognised in onActivityResult by result
     * code 10204, not by this value.
     */
    int renameRequestCode = 200;

    private ChatCreateGroupReceiver receiver;
    private IntentFilter receiverFilter;

    private MaterialDialog progressDialog;
    /**
     * Grid data source, in display order; each entry is a map with keys user_name, user_jid and
     * user_ico, and it must stay in step with memberJidMap.
     */
    private List<Map<String, String>> memberList;
    /**
     * Static jid set (key equals value) shared by the class; initData and networkCallBack swap in
     * a new map, and every add method checks it first to skip duplicate jids.
     */
    public static HashMap<String, String> memberJidMap;
    private ChatGroupMemberAdapter memberAdapter;

    private ChatRoomModel chatRoom;
    private LoginConfig loginConfig;

    private ScrollView_GridView memberGrid;
    private SlideSwitch topSwitch, undisturbSwitch, showNameSwitch;

    private TextView groupNameText;
    private TextView allMemberText;
    private ScrollView scrollView;
    private RelativeLayout groupNameLayout, qrCodeLayout, topSwitchLayout, undisturbLayout, allMemberLayout;
    private Button quitButton;
    private View groupNameLine, qrCodeLine, topSwitchLine, undisturbLine;

    /**
     * Pin flag in list-store terms: 0 means pinned (switch on), 1 means not pinned; saveTopState
     * writes it with a timestamp.
     */
    private int topFlag = 1;
    /**
     * Do-not-disturb flag sent to the server and stored locally: 1 when the switch is on, 0 when
     * off.
     */
    private int undisturbFlag = 0;
    /**
     * Records the do-not-disturb value last read from local settings by refreshUndisturbSwitch (0
     * or 1).
     */
    private int undisturbState = 0;
    /**
     * Set by the timeout task when it starts waiting and cleared by cancelSendTask; after the
     * sleep it decides whether the handler gets an error code or 0.
     */
    private boolean isWaiting = false;
    ThreadTask sendTask = null;

    List<ChatRoomMemberModel> memberModels = new ArrayList<ChatRoomMemberModel>();

    /**
     * Upper limit on how many stored members loadLocalMembers puts into the grid.
     */
    int memberPageSize = 39;
    /**
     * Comma-separated jids already stored for the room, filled by loadExistingMemberJids;
     * newMemberJids and buildNickNames leave these jids out so only newly picked people count.
     */
    String existingMemberJids = "";

    /**
     * Gate for startSendTask: false while a timeout task is running, set back to true only in the
     * handler once the task reports.
     */
    boolean sendAllowed = true;

    /**
     * Zero-length array used only as a monitor object inside startSendTask.
     */
    byte[] lock = new byte[0];

    /**
     * Multiplier that turns an operation's enum value into a handler message code, so the code is
     * 20 times the value; a cancelled task posts 0 instead.
     */
    int msgCodeFactor = 20;

    /**
     * Created during activity construction, so this handler runs on the main thread. Each message
     * first closes the progress dialog and reopens sendAllowed, then a code equal to 20 times an
     * operation's enum value shows that operation's failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            sendAllowed = true;
            if (msg.what == NxinChatMessageTypeEnum.create.getValue() * msgCodeFactor) {
                ToastUtil.showLongToastRes(R.string.chatRoom_create_error_toast);
            } else if (msg.what == NxinChatMessageTypeEnum.invite.getValue() * msgCodeFactor) {
                ToastUtil.showLongToastRes(R.string.chatRoom_invite_error_toast);
            } else if (msg.what == NxinChatMessageTypeEnum.quit.getValue() * msgCodeFactor) {
                ToastUtil.showLongToastRes(R.string.chatRoom_quit_error_toast);
            } else if (msg.what == NxinChatMessageTypeEnum.dismiss.getValue() * msgCodeFactor) {
                ToastUtil.showLongToastRes(R.string.chatRoom_dismiss_error_toast);
            } else if (msg.what == NxinChatMessageTypeEnum.error.getValue() * msgCodeFactor) {
                ToastUtil.showLongToastRes(R.string.chatRoom_loaddata_error_toast);
            } else if (msg.what == NxinChatMessageTypeEnum.undisturb.getValue() * msgCodeFactor) {
                ToastUtil.showLongToastRes(R.string.chatRoom_undisturb_error);
                // The switch was flipped before the server replied, so on timeout it is reset from
                // the stored setting to undo the change on screen.
                refreshUndisturbSwitch(chatRoomId);
            } else if (msg.what == NxinChatMessageTypeEnum.kick.getValue() * msgCodeFactor) {
                ToastUtil.showLongToastRes(R.string.chatRoom_kick_error_toast);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the login config must exist before handleIntent (addSelf reads it),
        // initData must create the lists before anything adds to them, views must exist before
        // initRoomView, and loadLocalMembers must load chatRoom before initRoomView and
        // initAdapter read it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_create_group_v3);
        loginConfig = LoginConfigStore.loadLoginConfig();
        initData();
        handleIntent();
        initViews();
        loadLocalMembers();
        initRoomView();
        initAdapter();
        // The two requests run only with a network and a room id; their replies come back through
        // networkCallBack with request codes 1 and 3.
        requestRoomInfo();
        requestRoomMembers();
        bindListeners();
        registerReceiver2();
        // Registering with EventBus last means member events are handled only once the grid and
        // the listeners exist.
        instance = this;
        EventBus.getDefault().register(this);
    }

    /**
     * Looks up every row, switch and button and sets the create-mode defaults; initRoomView later
     * changes titles, texts and visibility for an existing room.
     */
    private void initViews() {
        initTitleBarBtn(createGroupTitle, "确定");
        memberGrid = (ScrollView_GridView) findViewById(R.id.scrollViewGridView1);
        topSwitch = (SlideSwitch) findViewById(R.id.slideswitch1);
        undisturbSwitch = (SlideSwitch) findViewById(R.id.slideswitch2);
        showNameSwitch = (SlideSwitch) findViewById(R.id.slideswitch3);
        groupNameText = (TextView) findViewById(R.id.txtGroupName);
        allMemberText = (TextView) findViewById(R.id.group_all_member_textview);
        groupNameLine = findViewById(R.id.group_name_layout_line);
        bar_title.setText(createGroupTitle);
        groupNameText.setText(this.unnamedGroupName);

        scrollView = (ScrollView) findViewById(R.id.chat_create_group_scrollView1);
        groupNameLayout = (RelativeLayout) findViewById(R.id.group_name_layout);
        qrCodeLayout = (RelativeLayout) findViewById(R.id.group_qcode_layout);
        topSwitchLayout = (RelativeLayout) findViewById(R.id.slideswitch1_layout);
        undisturbLayout = (RelativeLayout) findViewById(R.id.slideswitch2_layout);
        allMemberLayout = (RelativeLayout) findViewById(R.id.group_all_member_layout);
        groupNameLine = findViewById(R.id.group_name_layout_line);
        qrCodeLine = findViewById(R.id.group_qcode_layout_line);
        topSwitchLine = findViewById(R.id.slideswitch1_layout_line);
        undisturbLine = findViewById(R.id.slideswitch2_layout_line);
        memberGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        quitButton = (Button) findViewById(R.id.chatroom_quit_chatroom);
        quitButton.setText("删除并退群");

        groupNameText.setSingleLine();
        // valueOf("END") yields TruncateAt.END, so a long name is cut to one line ending in an
        // ellipsis.
        groupNameText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
    }

    private void initData() {
        memberList = new ArrayList<Map<String, String>>();
        memberJidMap = new HashMap<String, String>();
    }

    /**
     * Only a loaded room changes the name and title; its creator gets the dissolve label and the
     * rename row, other members get the quit label with the rename row hidden.
     */
    private void initRoomView() {
        if (this.chatRoom != null) {
            groupNameText.setText(this.chatRoom.getroom_topic());
            setBarTitle(this.chatRoom.getroom_topic(), "");
            String createuser = this.chatRoom.getroom_createuser();
            if (createuser.equals(loginConfig.getJID())) {
                quitButton.setText("解散群组");
                groupNameLayout.setVisibility(View.VISIBLE);
                groupNameLine.setVisibility(View.VISIBLE);
            } else {
                quitButton.setText("退出群组");
                groupNameLayout.setVisibility(View.GONE);
                groupNameLine.setVisibility(View.GONE);
            }
        }

        // With a room id the pin, do-not-disturb and member rows appear and their switches are
        // read from local storage; without one those rows and the quit button are hidden.
        if (StringUtil.isNotEmpty(chatRoomId)) {
            topSwitchLayout.setVisibility(View.VISIBLE);
            undisturbLayout.setVisibility(View.VISIBLE);
            topSwitchLine.setVisibility(View.VISIBLE);
            undisturbLine.setVisibility(View.VISIBLE);
            allMemberLayout.setVisibility(View.VISIBLE);

            refreshTopSwitch(this.chatRoomId);
            refreshUndisturbSwitch(this.chatRoomId);
            refreshShowNameSwitch(this.chatRoomId);
        } else {
            topSwitchLayout.setVisibility(View.GONE);
            undisturbLayout.setVisibility(View.GONE);
            topSwitchLine.setVisibility(View.GONE);
            undisturbLine.setVisibility(View.GONE);
            allMemberLayout.setVisibility(View.GONE);
            undisturbSwitch.setState(false);
            quitButton.setVisibility(View.GONE);
        }

        AppLog.info("ChatCreateGroupActivity_V3---InitData-strChatRoomID:" + this.chatRoomId);
        updateMemberCount();
        // Create mode puts the current user into the member set; edit mode caches the stored
        // member jids used later to tell new picks from existing members.
        if (StringUtil.isEmpty(this.chatRoomId)) {
            addSelf();
        } else {
            this.existingMemberJids = loadExistingMemberJids(this.chatRoomId);
        }
    }

    /**
     * Cuts the name to its first 10 characters and then appends the suffix, e.g.
     * "ProjectTeamAlpha" with "(5)" becomes "ProjectTea(5)".
     */
    private void setBarTitle(String value, String popSize) {
        String s = value.length() > 10 ? value.substring(0, 10) : value;
        bar_title.setText(s + popSize);
    }

    /**
     * Edit mode only: total = stored room members plus picked members not yet stored, e.g. 8
     * stored and 2 newly picked shows 10 in the row and the title.
     */
    private void updateMemberCount() {
        if (!StringUtil.isEmpty(chatRoomId)) {
            int member_count = ChatRoomMemberManager.getInstance().countRoomMembers(chatRoomId);
            member_count += countNewMembers();
            allMemberText.setText("全部群成员(" + member_count + ")");
            if (this.chatRoom != null) {
                setBarTitle(this.chatRoom.getroom_topic(), "(" + member_count + ")");
            }
        }
    }

    /**
     * Builds a new adapter from the current memberList on each call, so every change to the lists
     * is followed by a call here. The creator jid comes from the room, or is the current user when
     * no room is loaded.
     */
    void initAdapter() {
        final String createjid;
        if (this.chatRoom != null) {
            createjid = this.chatRoom.getroom_createuser();
            AppLog.info("ChatCreateGroupActivity_V3--InitAdapter-chatRoomModel-not-null:" + createjid);
        } else {
            createjid = loginConfig.getJID();
            AppLog.info("ChatCreateGroupActivity_V3--InitAdapter-chatRoomModel-is-null:" + createjid);
        }
        AppLog.info("chatRoom-list-size:" + memberList.size());
        for (int i = 0; i < memberList.size(); i++) {
            AppLog.info("InitAdapter----user_name:" + memberList.get(i).get("user_name"));
        }
        memberAdapter = new ChatGroupMemberAdapter(mContext, memberList, loginConfig.getJID(), createjid, chatRoomId);
        // Adds the extra add tile; the grid click handler treats any position at or past the
        // adapter's item count as that tile.
        memberAdapter.setAddButton(true, R.drawable.user_add);
        // Members can be removed only by the room's creator, or by anyone while a new group is
        // being built.
        if (this.chatRoom != null && StringUtil.isNotEmpty(this.chatRoom.getroom_createuser()) && loginConfig.getJID().equals(createjid)) {
            memberAdapter.setEditable(true);
        }
        if (StringUtil.isEmpty(chatRoomId)) {
            memberAdapter.setEditable(true);
        }
        bindAdapterListeners();
        memberGrid.setAdapter(memberAdapter);
    }

    /**
     * Reads the launch extras; when a create action comes from the expected caller with one
     * preselected jid, that contact is looked up and added next to the current user.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            fromActivity = intent.getStringExtra("ChatCreateGroupActivity");
            action = intent.getStringExtra("ChatRoom_Action");
            chatRoomId = intent.getStringExtra("chatRoomID");
            String ChatRoom_toJIDList = intent.getStringExtra("ChatRoom_toJIDList");
            if (StringUtil.isEmpty(chatRoomId) && StringUtil.isNotEmpty(fromActivity)
                    && StringUtil.isNotEmpty(action) && StringUtil.isNotEmpty(ChatRoom_toJIDList)
                    && fromActivity.equals("ChatCreateGroupActivity") && action.equals("create")) {
                Contacts_Model contacts_model = ContactsManager.getInstance().findByJid(ChatRoom_toJIDList);
                // The extra is passed as a single jid; if no contact matches, nobody is added here
                // and initRoomView still adds the user in create mode.
                if (StringUtil.isNotEmpty(contacts_model)) {
                    addSelf();
                    addContactMember(contacts_model.getContacts_showName()
                            , contacts_model.getJid(), contacts_model.getHeadIcon());
                }
            }
        }
    }

    /**
     * Edit mode only: clears both lists, reloads chatRoom, then refills the grid from stored
     * members with state 0, capped at memberPageSize. Entries added only in memory are dropped by
     * this reset.
     */
    private void loadLocalMembers() {
        if (!StringUtil.isEmpty(chatRoomId)) {
            initData();
            this.chatRoom = ChatRoomDal.getInstance().findByRoomId(chatRoomId);
            List<ChatRoomMemberModel> chatroommemberlist = ChatRoomMemberManager.getInstance().queryMembersByStateLimit(chatRoomId, 0, memberPageSize);
            AppLog.info("chatRoom-LoadLocalHostData-list-size" + chatroommemberlist.size());
            if (chatroommemberlist != null) {
                for (ChatRoomMemberModel roomMemberModel : chatroommemberlist) {
                    addMember(roomMemberModel);
                    AppLog.info("chatRoom-LoadLocalHostData-list-JID" + roomMemberModel.getmember_JID());
                }
            }
        }
    }

    /**
     * Joins the jids of all stored state-0 members with commas, with no page limit, and reloads
     * chatRoom as a side effect; returns an empty string in create mode.
     */
    private String buildRoomMemberJids() {
        String ChatRoom_toJIDList = "";
        if (!StringUtil.isEmpty(chatRoomId)) {
            this.chatRoom = ChatRoomDal.getInstance().findByRoomId(chatRoomId);
            List<ChatRoomMemberModel> chatroommemberlist = ChatRoomMemberManager.getInstance().queryMembersByState(chatRoomId, 0);
            if (chatroommemberlist != null) {
                for (ChatRoomMemberModel roomMemberModel : chatroommemberlist) {
                    String toJID = roomMemberModel.getmember_JID();
                    if (ChatRoom_toJIDList.length() > 0) {
                        ChatRoom_toJIDList += ",";
                    }
                    ChatRoom_toJIDList += toJID;
                }
            }
        }
        return ChatRoom_toJIDList;
    }

    /**
     * Appends a stored member unless its jid is already in memberJidMap, keeping the list and the
     * set in step. It locks the instance, while addContactMember locks the class.
     */
    private synchronized void addMember(ChatRoomMemberModel model) {
        if (!memberJidMap.containsKey(model.getmember_JID())) {
            HashMap<String, String> map1 = new HashMap<String, String>();
            map1.put("user_name", model.getmember_name());
            map1.put("user_jid", model.getmember_JID());
            map1.put("user_ico", model.getmember_headico());
            memberList.add(map1);
            memberJidMap.put(model.getmember_JID(), model.getmember_JID());
        }
    }

    /**
     * Same duplicate check and map layout as addMember, for values taken from a contact rather
     * than a stored room member.
     */
    private void addContactMember(String user_name, String user_jid, String user_ico) {
        synchronized (ChatCreateGroupActivity_V3.class) {
            if (!memberJidMap.containsKey(user_jid)) {
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("user_name", user_name);
                map1.put("user_jid", user_jid);
                map1.put("user_ico", user_ico);
                memberList.add(map1);
                memberJidMap.put(user_jid, user_jid);
            }
        }
    }

    /**
     * A stored top value of 0 turns the switch on and any other value turns it off; if the lookup
     * throws, the trace is printed and the switch stays as it was.
     */
    private void refreshTopSwitch(String strChatRoomID) {
        try {
            int itop = ChatMessageListManager.getInstance().getByRoomId(strChatRoomID).getmsgList_top();
            if (itop == 0) {
                topSwitch.setState(true);
            } else {
                topSwitch.setState(false);
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * A stored value of "0", or no stored setting, shows the switch off and records 0; any other
     * stored value shows it on and records 1.
     */
    private void refreshUndisturbSwitch(String strChatRoomID) {
        try {
            System_Config_Model Model = ChatNotifySettings.getChatRoomSetting(strChatRoomID);
            if (Model != null) {
                if (Model.getSystem_Value().equals("0")) {
                    undisturbSwitch.setSwitchState(false, false);
                    undisturbState = 0;
                } else {
                    undisturbSwitch.setSwitchState(true, false);
                    undisturbState = 1;
                }
            } else {
                undisturbSwitch.setSwitchState(false, false);
                undisturbState = 0;
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    private void refreshShowNameSwitch(String strChatRoomID) {
        try {
            boolean isShowMemberName = ChatRoomBusiness.getInstance().isShowMemberName(strChatRoomID);
            if (isShowMemberName) {
                showNameSwitch.setState(true);
            } else {
                showNameSwitch.setState(false);
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * Loads room details and the full member list; showProgress blocks the screen until case 1 of
     * networkCallBack dismisses it. The request is built a second time only for the debug log.
     */
    private void requestRoomInfo() {
        if (NetworkManager.getInstance().isAnyNetworkConnected() && !StringUtil.isEmpty(chatRoomId)) {
            showProgress(R.string.progress_load);
            JsonObject attrsObject = new JsonObject();
            attrsObject.addProperty("roomId", chatRoomId);
            httpPost(1, "", ResponseParser.buildRequest("002005", 3, attrsObject, null));
            AppLog.debug(ResponseParser.buildRequest("002005", 3, attrsObject, null).toString());
        }
    }

    /**
     * Sent without a progress dialog; case 3 of networkCallBack reads only the roomIcon attribute
     * from the reply.
     */
    private void requestRoomMembers() {
        if (NetworkManager.getInstance().isAnyNetworkConnected() && !StringUtil.isEmpty(chatRoomId)) {
            JsonObject attrsObject = new JsonObject();
            attrsObject.addProperty("roomId", chatRoomId);
            httpPost(3, "", ResponseParser.buildRequest("002006", 1, attrsObject, null));
        }
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // Request code 1 carries the room and its members: the lists are reset, members and room
        // are parsed and saved, the undisturb boolean is stored as "1" or "0", and the grid is
        // rebuilt from storage. The dialog is dismissed on success and on error.
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    memberList = new ArrayList<Map<String, String>>();
                    memberJidMap = new HashMap<String, String>();
                    JsonArray peopleList = message.response.domains.getAsJsonArray("peopleList");
                    JsonObject RoomObject = message.response.domains.getAsJsonObject("room");
                    List<ChatRoomMemberModel> chatroommemberlist = ChatRoomMemberParser.getInstance().parseMembers(peopleList, chatRoomId);
                    ChatRoomMemberManager.getInstance().saveMembers(chatroommemberlist, chatRoomId);
                    ChatRoomModel roomModel = ChatRoomParser.getInstance().parseRoom(RoomObject);
                    ChatRoomDal.getInstance().save(roomModel);
                    boolean bol_undisturb = RoomObject.get("undisturb").getAsBoolean();
                    if (bol_undisturb) {
                        undisturbFlag = 1;
                    } else {
                        undisturbFlag = 0;
                    }
                    ChatNotifySettings.saveNewGroupChatNotify(chatRoomId, "" + undisturbFlag);
                    refreshUndisturbSwitch(chatRoomId);
                    // Rebuilding from storage instead of straight from peopleList applies the same
                    // state filter and memberPageSize cap as the first load.
                    loadLocalMembers();
                    initAdapter();
                    updateMemberCount();
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                dismissProgress();
                break;
            case 3:
                // Case 3 only updates the stored room icon, and only when the reply succeeded and
                // contains a roomIcon attribute.
                if (message.response.code == 0 && message.response.attrs.has("roomIcon")) {
                    String icopath = message.response.attrs.get("roomIcon").getAsString();
                    ChatRoomBusiness.getInstance().updateRoomIcon(chatRoomId, icopath);
                }
                break;
        }
    }

    /**
     * Drops the grid entries whose user_jid equals the given jid, then takes the jid out of the
     * set; a null list or map is skipped.
     */
    private void removeMember(String deleteJID) {
        if (memberList != null) {
            for (int i = 0; i < memberList.size(); i++) {
                Map<String, String> info_map = memberList.get(i);
                if (StringUtil.isNotEmpty(info_map.get("user_jid"))) {
                    String jid = info_map.get("user_jid");
                    if (jid.equals(deleteJID)) {
                        memberList.remove(i);
                    }
                }
            }
        }

        if (memberJidMap != null) {
            memberJidMap.remove(deleteJID);
        }
    }

    /**
     * Joins every jid in the set with commas, the current user included; the order follows the
     * HashMap, not the order people were added.
     */
    private String joinMemberJids() {
        String ChatRoom_toJIDList = "";
        Iterator<Map.Entry<String, String>> iter = memberJidMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String toJID = entry.getKey();
            if (ChatRoom_toJIDList.length() > 0) {
                ChatRoom_toJIDList += ",";
            }
            ChatRoom_toJIDList += toJID;
        }
        return ChatRoom_toJIDList;
    }

    /**
     * Returns, comma-joined, the picked jids that still need to be sent. Create mode: every jid
     * except the current user. Edit mode: existingMemberJids is reloaded first and jids already in
     * it are skipped, e.g. existing "a,b,me" with set {a,b,me,c} gives "c"; if nothing is stored
     * yet the result is empty.
     */
    private String newMemberJids() {
        String ChatRoom_toJIDList = "";
        Iterator<Map.Entry<String, String>> iter = memberJidMap.entrySet().iterator();

        if (StringUtil.isNotEmpty(chatRoomId)) {
            existingMemberJids = loadExistingMemberJids(chatRoomId);
        }

        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String toJID = entry.getKey();
            if (StringUtil.isEmpty(chatRoomId)) {
                if (!toJID.equals(loginConfig.getJID())) {
                    if (ChatRoom_toJIDList.length() > 0) {
                        ChatRoom_toJIDList += ",";
                    }
                    ChatRoom_toJIDList += toJID;
                }
            } else {
                if (StringUtil.isNotEmpty(existingMemberJids)) {
                    if (!containsJid(existingMemberJids, toJID) && !toJID.equals(loginConfig.getJID())) {
                        if (ChatRoom_toJIDList.length() > 0) {
                            ChatRoom_toJIDList += ",";
                        }
                        ChatRoom_toJIDList += toJID;
                    }
                }
            }
        }
        return ChatRoom_toJIDList;
    }

    /**
     * Counts the same people as newMemberJids but asks the member store for each jid instead of
     * using the cached jid string.
     */
    private int countNewMembers() {
        int count = 0;
        Iterator<Map.Entry<String, String>> iter = memberJidMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String toJID = entry.getKey();
            if (StringUtil.isEmpty(chatRoomId)) {
                if (!toJID.equals(loginConfig.getJID())) {
                    count++;
                }
            } else {
                if (ChatRoomMemberManager.getInstance().findMember(chatRoomId, toJID) == null
                        && !toJID.equals(loginConfig.getJID())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Builds a comma-joined list of stored member jids, using containsJid to add each jid once.
     */
    private String loadExistingMemberJids(String roomid) {
        String ChatRoom_toJIDList = "";
        List<ChatRoomMemberModel> roomMemberModelList = ChatRoomMemberManager.getInstance().getRoomMembersByNickName(roomid);
        if (roomMemberModelList != null) {
            for (int i = 0; i < roomMemberModelList.size(); i++) {
                ChatRoomMemberModel memberModel = roomMemberModelList.get(i);
                String jid = memberModel.getmember_JID();
                if (!containsJid(ChatRoom_toJIDList, jid)) {
                    if (ChatRoom_toJIDList.length() > 0) {
                        ChatRoom_toJIDList += ",";
                    }
                    ChatRoom_toJIDList += jid;
                }
            }
        }
        return ChatRoom_toJIDList;
    }

    /**
     * Wrapping both sides in commas matches whole entries only, e.g. "a" is not found in "ab,c"
     * because ",ab,c," does not contain ",a,". An empty list never matches.
     */
    private boolean containsJid(String jidList, String jid) {
        return ("," + jidList + ",").contains("," + jid + ",");
    }

    /**
     * Lists the names of picked members who are not already in the room, each name once, for the
     * invite text. It relies on existingMemberJids as refreshed by newMemberJids earlier in
     * saveGroup.
     */
    private String buildNickNames() {
        String ChatRoom_toJIDNickNameList = "";
        if (memberList != null) {
            for (int i = 0; i < memberList.size(); i++) {
                Map<String, String> info_map = memberList.get(i);
                if (StringUtil.isNotEmpty(info_map.get("user_jid"))) {
                    String jid = info_map.get("user_jid");
                    String user_name = info_map.get("user_name");
                    if (!containsJid(existingMemberJids, jid)
                            && !containsJid(ChatRoom_toJIDNickNameList, user_name)) {
                        if (ChatRoom_toJIDNickNameList.length() > 0) {
                            ChatRoom_toJIDNickNameList += ",";
                        }
                        ChatRoom_toJIDNickNameList += user_name;
                    }
                }
            }
        }
        return ChatRoom_toJIDNickNameList;
    }

    /**
     * Adds the people returned by the invite picker; in create mode the current user is ensured
     * first. Jids already in the set are skipped, and so are jids with no cached contact or an
     * empty display name.
     */
    private void addContactsFromJids(String ChatRoom_toJIDList) {
        if (StringUtil.isEmpty(chatRoomId)) {
            addSelf();
        }
        if (ChatRoom_toJIDList != null && !ChatRoom_toJIDList.trim().equals("")) {
            String[] toJIDList = ChatRoom_toJIDList.split(",");
            for (String jid : toJIDList) {
                if (!memberJidMap.containsKey(jid)) {
                    Contacts_Model contacts_model = null;
                    try {
                        contacts_model = ContactsCache.getInstance().getByJid(jid);
                    } catch (Exception ext) {
                        ext.printStackTrace();
                    }
                    if (contacts_model != null) {
                        HashMap<String, String> map1 = new HashMap<String, String>();
                        if (!contacts_model.getContacts_showName().equals("")) {
                            map1.put("user_name", contacts_model.getContacts_showName());
                            map1.put("user_jid", contacts_model.getJid());
                            map1.put("user_ico", contacts_model.getHeadIcon());
                            memberList.add(map1);
                            memberJidMap.put(contacts_model.getJid(), contacts_model.getJid());
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the current user from the login config, once, using the same map layout as the other
     * add methods.
     */
    private void addSelf() {
        if (!memberJidMap.containsKey(loginConfig.getJID())) {
            HashMap<String, String> map1 = new HashMap<String, String>();
            map1.put("user_name", loginConfig.getNickname());
            map1.put("user_jid", loginConfig.getJID());
            map1.put("user_ico", loginConfig.getUserLogoPath());
            memberList.add(map1);
            memberJidMap.put(loginConfig.getJID(), loginConfig.getJID());
        }
    }

    /**
     * Fills a member model from the contact store for the given jid; if the lookup fails or finds
     * nothing, the model is returned with no fields set.
     */
    private ChatRoomMemberModel buildMemberModel(String member_roomid, String jid) {
        ChatRoomMemberModel model = new ChatRoomMemberModel();
        Contacts_Model contacts_model = null;
        try {
            contacts_model = ContactsManager.getInstance().findByJid(jid);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        if (contacts_model != null) {
            model.setmember_headico(contacts_model.getHeadIcon());
            model.setmember_JID(contacts_model.getJid());
            model.setmember_name(contacts_model.getContacts_showName());
            model.setmember_nickName(contacts_model.getNickName());
            model.setmember_remarkName(contacts_model.getRemarkName());
            model.setmember_roomid(member_roomid);
        }
        return model;
    }

    /**
     * Writes the memberModels prepared by createGroup or inviteMembers into storage for the room
     * id given by the caller.
     */
    private void saveMemberList(String strChatRoomID) {
        ChatRoomMemberManager.getInstance().replaceMembers(memberModels, strChatRoomID, false);
    }

    /**
     * Saves both switch positions: pin is written through saveTopState (on means flag 0),
     * do-not-disturb is stored as "1" or "0". Called once the server confirms a do-not-disturb
     * change.
     */
    private void saveRoomOptions(String strChatRoomID) {
        if (topSwitch.getState()) {
            topFlag = 0;
        } else {
            topFlag = 1;
        }
        saveTopState(strChatRoomID);


        if (undisturbSwitch.getState()) {
            undisturbFlag = 1;
        } else {
            undisturbFlag = 0;
        }
        ChatNotifySettings.saveNewGroupChatNotify(strChatRoomID, "" + undisturbFlag);
    }

    /**
     * The pin switch is saved locally at once, the do-not-disturb switch needs a server round trip
     * guarded by the timer, and the name-display switch is stored locally and announced with event
     * type 7.
     */
    void bindListeners() {
        bar_left.setOnClickListener(this);
        bar_btn.setOnClickListener(this);
        groupNameLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        allMemberLayout.setOnClickListener(this);
        topSwitch.setSlideListener(new SlideSwitch.OnSwitchListener() {
            @Override
            public void onSwitchOn() {

                topFlag = 0;
                saveTopState(chatRoomId);
            }

            @Override
            public void onSwitchOff() {

                topFlag = 1;
                saveTopState(chatRoomId);
            }
        });

        undisturbSwitch.setSlideListener(new SlideSwitch.OnSwitchListener() {
            @Override
            public void onSwitchOn() {
                undisturbFlag = 1;
                sendUndisturb();
            }

            @Override
            public void onSwitchOff() {
                undisturbFlag = 0;
                sendUndisturb();
            }
        });

        showNameSwitch.setSlideListener(new SlideSwitch.OnSwitchListener() {

            @Override
            public void onSwitchOn() {
                // Only a stored room has a setting to change, so the switch does nothing in create
                // mode.
                if (StringUtil.isNotEmpty(chatRoomId)) {
                    EventBus.getDefault().post(new ChatRoomMsgEvent(chatRoomId, "", new Date(), 7));
                    ChatRoomBusiness.getInstance().setShowMemberName(true, chatRoomId);
                }
            }

            @Override
            public void onSwitchOff() {
                if (StringUtil.isNotEmpty(chatRoomId)) {
                    EventBus.getDefault().post(new ChatRoomMsgEvent(chatRoomId, "", new Date(), 7));
                    ChatRoomBusiness.getInstance().setShowMemberName(false, chatRoomId);
                }
            }
        });
    }

    /**
     * A tap on a member's name starts removal, a tap on the head opens a profile, and a tap on a
     * grid cell opens either the invite picker or a profile.
     */
    void bindAdapterListeners() {
        memberAdapter.setOnMemberNameClickListener(new ChatGroupMemberAdapter.OnMemberNameClickListener() {
            @Override
            public void onMemberNameClick(String JID, String userName) {
                removeMemberFromRoom(JID, userName);
            }
        });

        memberAdapter.setOnMemberHeadClickListener(new ChatGroupMemberAdapter.OnMemberHeadClickListener() {
            @Override
            public void onMemberHeadClick(String JID) {
                if (JID.equals(LoginConfigStore.loadLoginConfig().getJID())) {
                    Intent intent = new Intent(mContext, Me_UserInfo_V2.class);
                    startActivityForResult(intent, 10201);
                } else {
                    Intent intent = new Intent(mContext, Contacts_UserInfo_V2.class);
                    intent.putExtra("jid", JID);
                    intent.putExtra("resultRequestCode", 10201);
                    intent.putExtra("position", scrollView.getScrollY());
                    startActivityForResult(intent, 10201);
                }
            }
        });
        memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                if (memberAdapter != null) {
                    List<Map<String, String>> sortlist = memberAdapter.getItems();
                    int list_size = sortlist.size();
                    // Positions past the adapter's items are the add tile. Edit mode passes stored
                    // members plus pending picks to the picker, but adds the pending ones only
                    // when stored members exist; create mode passes the whole set.
                    if (position >= list_size) {
                        String ChatRoom_toJIDList = "";
                        if (StringUtil.isNotEmpty(chatRoomId)) {
                            ChatRoom_toJIDList = buildRoomMemberJids();
                            if (ChatRoom_toJIDList.length() > 0) {
                                String straddroomjid = newMemberJids();
                                if (StringUtil.isNotEmpty(straddroomjid)) {
                                    ChatRoom_toJIDList += "," + straddroomjid;
                                }
                            }
                        } else {
                            ChatRoom_toJIDList = joinMemberJids();
                        }
                        Intent intent = new Intent(mContext, ChatInviteFriActivity_V2.class);
                        intent.putExtra("ChatRoom_toJIDList", ChatRoom_toJIDList);
                        intent.putExtra("ChatRoom_Action", action);
                        intent.putExtra("ChatCreateGroupActivity", "ChatCreateGroupActivity_V2");
                        intent.putExtra("chatRoomID", chatRoomId);
                        intent.putExtra("ChatRoom_Action_Update_Name", groupNameText.getText());
                        intent.putExtra("ACTIVITY_SOURCE", "Group");
                        // The picker's reply is handled in onActivityResult when its result code
                        // is 10203.
                        startActivityForResult(intent, 10203);
                    } else {
                        final Map<String, String> map;
                        map = (HashMap<String, String>) sortlist.get(position);
                        // Cells whose name is "adduser" open nothing; the current user's own cell
                        // opens the own-profile screen instead of the contact screen.
                        if (StringUtil.isNotEmpty(map.get("user_name")) && !map.get("user_name").equals("adduser")) {
                            if (map.get("user_jid").equals(loginConfig.getJID())) {
                                Intent intent = new Intent(mContext, Me_UserInfo_V2.class);
                                intent.putExtra("resultRequestCode", 10201);
                                intent.putExtra("position", scrollView.getScrollY());
                                startActivityForResult(intent, 10201);
                            } else {
                                Intent intent = new Intent(mContext, Contacts_UserInfo_V2.class);
                                intent.putExtra("jid", map.get("user_jid"));
                                intent.putExtra("resultRequestCode", 10201);
                                intent.putExtra("position", scrollView.getScrollY());
                                startActivityForResult(intent, 10201);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Leaves with result code 10201 and no data; used by the back button in the bar and the
     * hardware back key.
     */
    private void finishWithResult() {
        setResult(10201);
        finish();
    }

    /**
     * Create mode only: joins distinct member names until the text is longer than 10 characters,
     * then cuts it to 10. E.g. Alice, Bob, Carol gives "Alice,Bob,Carol" (15), so "Alice,Bob," is
     * kept. A name that is a substring of text already there is skipped.
     */
    private String buildRoomName() {
        String chatRoomName = "";
        if (StringUtil.isEmpty(chatRoomId)) {
            if (memberList != null) {
                for (int i = 0; i < memberList.size(); i++) {
                    Map<String, String> info_map = memberList.get(i);
                    if (StringUtil.isNotEmpty(info_map.get("user_jid"))) {
                        String user_name = info_map.get("user_name");
                        if (chatRoomName.indexOf(user_name) < 0) {
                            if (chatRoomName.length() > 0) {
                                chatRoomName += ",";
                            }
                            chatRoomName += user_name;
                        }
                    }
                    if (chatRoomName.length() > 10) {
                        break;
                    }
                }
            }

            if (chatRoomName.length() > 10) {
                chatRoomName = chatRoomName.substring(0, 10);
            }

            // The generated name goes into the field only while it still shows the placeholder, so
            // a name the user typed is kept.
            if (StringUtil.isEmpty(chatRoomId) && groupNameText.getText().toString().equals(this.unnamedGroupName)) {
                groupNameText.setText(chatRoomName);
            }
        }
        return chatRoomName;
    }

    /**
     * A member already stored in the room is removed by a kick message under the timer, and the
     * grid changes only when the kick event arrives. A pick not yet stored, or any pick in create
     * mode, is removed from the lists straight away.
     */
    private void removeMemberFromRoom(String toJID, String uesr_name) {
        try {
            if (StringUtil.isNotEmpty(toJID)) {
                if (StringUtil.isNotEmpty(chatRoomId)) {
                    ChatRoomMemberModel model = ChatRoomMemberManager.getInstance().findMember(chatRoomId, toJID);
                    if (model == null) {
                        removeMember(toJID);
                        initAdapter();
                        dismissProgress();
                    } else {
                        showProgress(R.string.progress_shanchu);
                        startSendTask(NxinChatMessageTypeEnum.kick);
                        ChatRoomHandler.getInstance().sendKickMessage(chatRoomId, toJID, uesr_name);
                    }
                } else {
                    removeMember(toJID);
                    initAdapter();
                    dismissProgress();
                }
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * Needs both a stored room and a network connection; otherwise only a toast is shown.
     */
    private void onQuitClick() {
        ChatRoomModel room_model = ChatRoomDal.getInstance().findByRoomId(chatRoomId);
        if (room_model != null && NetworkManager.getInstance().isAnyNetworkConnected()) {
            showQuitDialog(room_model);
        } else {
            ToastUtil.showLongToast("未链接网络，无法操作！");
        }
    }

    /**
     * The creator is offered to dissolve the room and anyone else to quit it; after confirmation
     * the matching message is sent under the timer, and success arrives as a quit or dismiss
     * event.
     */
    private void showQuitDialog(ChatRoomModel room_model) {
        final String strCreateJID = room_model.getroom_createuser();
        boolean isCreateUser = strCreateJID.equals(loginConfig.getJID());
        String firstbttxt = "是否确定" + (isCreateUser ? "解散" : "退出") + ""
                + "该群组";
        final String tipsStr = (isCreateUser ? "解散" : "退出") + ""
                + "该群组中...";
        final String jid = LoginConfigStore.loadLoginConfig().getJID();
        DialogUtil.showConfirmDialog(mContext, firstbttxt, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                showProgressText(tipsStr);
                if (strCreateJID.equals(jid)) {
                    startSendTask(NxinChatMessageTypeEnum.dismiss);
                    ChatRoomHandler.getInstance().sendDismissMessage(chatRoomId);
                } else {
                    startSendTask(NxinChatMessageTypeEnum.quit);
                    ChatRoomHandler.getInstance().sendQuitMessage(chatRoomId);
                }
            }
        });
    }

    /**
     * Removes the room, its chat-list entry and its members from storage, then posts type-4 events
     * for the search data and the room so other screens can drop it.
     */
    private void deleteRoomLocal(String roomID) {
        ChatRoomDal.getInstance().delete(roomID);
        ChatMessageListManager.getInstance().deleteByRoomId(roomID);
        ChatRoomMemberManager.getInstance().deleteRoomMembers(roomID);
        EventBus.getDefault().post(new SearchMsgEvent(roomID, "", new Date(), 4, SearchMsgEvent.DataType_Room));
        EventBus.getDefault().post(new ChatRoomMsgEvent(roomID, "", new Date(), 4));
    }

    /**
     * The save button is disabled while an operation runs; dismissProgress turns it back on. New
     * picks create a room (create mode) or are invited (edit mode). With no new picks the screen
     * closes, unless the list holds one entry or none, which means only the user.
     */
    private void saveGroup() {
        if (groupNameText.getText().equals(this.unnamedGroupName)) {
            ToastUtil.showLongToast("群名称不能为空！");
            dismissProgress();
        } else {
            bar_btn.setEnabled(false);
            final String addJID = newMemberJids();
            if (StringUtil.isNotEmpty(addJID)) {
                if (StringUtil.isEmpty(chatRoomId)) {
                    showProgress(R.string.progress_create_group);
                    createGroup(addJID);
                } else {
                    showProgress(R.string.chatRoom_Invite_lable);
                    inviteMembers(addJID);
                }
            } else {
                if (memberList.size() <= 1) {
                    bar_btn.setEnabled(true);
                    ToastUtil.showLongToast("请添加群成员！");
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Starts the timer before sending; the reply arrives as the create-group broadcast handled by
     * ChatCreateGroupReceiver. Sending is skipped with a toast if the jid list contains the user's
     * own jid, found by substring match.
     */
    private void createGroup(String ChatRoom_toJIDList) {
        if (ChatRoom_toJIDList != null && !ChatRoom_toJIDList.equals("")) {
            try {
                startSendTask(NxinChatMessageTypeEnum.create);
                NxinChatMessage msgpack = new NxinChatMessage();
                msgpack.setHost(ServerConfig.COMPONENT_HOST);
                msgpack.setMsgType(NxinChatMessageTypeEnum.create);
                msgpack.setRoomName(groupNameText.getText().toString());
                msgpack.setFromJid(loginConfig.getJID());
                msgpack.setToJidList(ChatRoom_toJIDList);
                msgpack.setContent(loginConfig.getNickname() + "创建了" + msgpack.getRoomName() + "群");

                if (ChatRoom_toJIDList.contains(loginConfig.getJID())) {
                    ToastUtil.showLongToast("不可以选择本人");
                } else if (!NxinMessageSender.send(msgpack)) {
                    ToastUtil.showToast("群操作失败!");
                }
            } catch (Exception ext) {
                ext.printStackTrace();
            }
            // The member models are prepared whether or not the send succeeded; the receiver
            // stores them under the room id it receives, since chatRoomId is still empty here.
            memberModels.clear();
            String[] tempjidlist = ChatRoom_toJIDList.split(",");
            for (String jid : tempjidlist) {
                memberModels.add(buildMemberModel(chatRoomId, jid));
            }
        } else {
            ToastUtil.showToast("请选择群聊人员");
            dismissProgress();
        }
    }

    /**
     * Expects chatRoom to be loaded, because its icon goes into the message. Member models are
     * prepared only when the send succeeds; the invite event then reloads the grid.
     */
    private void inviteMembers(String addJID) {
        startSendTask(NxinChatMessageTypeEnum.invite);
        NxinChatMessage msgpack = new NxinChatMessage();
        msgpack.setHost(ServerConfig.COMPONENT_HOST);
        msgpack.setMsgType(NxinChatMessageTypeEnum.invite);
        msgpack.setFromJid(loginConfig.getJID());
        msgpack.setToJidList(addJID);
        msgpack.setRoomId(chatRoomId);
        msgpack.setInviterJid(loginConfig.getJID());
        msgpack.setRoomIcon(this.chatRoom.getroom_headico());
        msgpack.setRoomName(groupNameText.getText().toString());

        // The message text is built from the names of the newly picked members as listed by
        // buildNickNames.
        msgpack.setContent(loginConfig.getNickname() + "邀请" + buildNickNames() + "加入" + msgpack.getRoomName() + "群");
        try {
            if (NxinMessageSender.send(msgpack)) {

                String[] tempjidlist = addJID.split(",");
                memberModels.clear();
                for (String jid : tempjidlist) {
                    memberModels.add(buildMemberModel(chatRoomId, jid));
                }
            } else {
                ToastUtil.showToast("群操作失败!");
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * Sends the new do-not-disturb flag as "1" or "0"; the undisturb event then saves both
     * switches, and a timeout restores the switch.
     */
    private void sendUndisturb() {
        startSendTask(NxinChatMessageTypeEnum.undisturb);
        showProgress(R.string.chatRoom_undisturb_lable);
        NxinChatMessage msgpack = new NxinChatMessage();
        msgpack.setHost(ServerConfig.COMPONENT_HOST);
        msgpack.setMsgType(NxinChatMessageTypeEnum.undisturb);
        msgpack.setFromJid(loginConfig.getJID());
        msgpack.setRoomId(chatRoomId);
        msgpack.setInviterJid(loginConfig.getJID());
        msgpack.setContent("" + undisturbFlag);
        msgpack.setRoomName(groupNameText.getText().toString());
        if (!NxinMessageSender.send(msgpack)) {
            ToastUtil.showToast("群操作失败!");
        }
    }

    /**
     * A pinned entry gets the current time as its pin time and an unpinned one gets 0, then
     * listeners of the chat list are told to refresh. Null or empty room ids are ignored.
     */
    private void saveTopState(String msgList_publicid) {
        if (msgList_publicid != null && !msgList_publicid.equals("")) {
            long topTimer = System.currentTimeMillis();
            if (topFlag == 1) {
                topTimer = 0;
            }

            ChatMessageListManager.getInstance().setTopState(msgList_publicid, topFlag, topTimer);
            EventBroadcaster.sendChatMessageListUpdateEvent();
        }
    }

    @SuppressWarnings("static-access")
    @Override
    public void onClick(View v) {
        // Clicks are sent on by view id; the name row opens the rename screen and the code row
        // opens only when a room id exists.
        switch (v.getId()) {
            case R.id.bar_btn:
                saveGroup();
                break;
            case R.id.bar_left:
                finishWithResult();
                break;
            case R.id.group_all_member_layout:
                Intent in = new Intent(mContext, ChatRoomMemberActivity.class);
                in.putExtra("chatRoomID", chatRoomId);
                startActivity(in);
                break;
            case R.id.group_name_layout:
                Intent intent = new Intent(this.mContext, ChatUpdateGroupNameActivity.class);
                Bundle bd = new Bundle();
                bd.putString("Activity", "ChatCreateGroupActivity_V2");
                bd.putString("ChatRoom_Action", action);
                bd.putString("chatRoomID", chatRoomId);
                bd.putString("ChatRoom_Action_Update_Name", groupNameText.getText().toString());
                intent.putExtras(bd);
                startActivityForResult(intent, renameRequestCode);
                break;

            case R.id.group_qcode_layout:
                if (!TextUtils.isEmpty(chatRoomId)) {
                    Intent in2 = new Intent(mContext, GroupQcodeAcitivity.class);
                    in2.putExtra("chatRoomID", chatRoomId);
                    startActivity(in2);
                }
                break;

            case R.id.chatroom_quit_chatroom:
                onQuitClick();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests are told apart by result code, not request code: 10203 returns picked jids from
        // the invite picker, 10204 returns a new name. Both paths read data without a null check.
        if (resultCode == 10203) {
            String ChatRoom_toJIDList = data.getStringExtra("ChatRoom_toJIDList");
            addContactsFromJids(ChatRoom_toJIDList);
            // After new picks the grid, the generated name and the member count are refreshed, in
            // that order.
            initAdapter();
            buildRoomName();
            updateMemberCount();
        }
        if (10204 == resultCode) {
            dismissProgress();
            String chatRoomName = data.getStringExtra("ChatRoom_Action_Update_Name");
            // A blank returned name leaves the current name in place.
            if (!chatRoomName.trim().equals("")) {
                groupNameText.setText(chatRoomName);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The back key always closes through finishWithResult so the caller still gets result
        // 10201.
        if (keyCode == event.KEYCODE_BACK) {
            finishWithResult();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    // Starts a 20 second timeout; if no reply cancels it, the handler shows the error for this operation
    private synchronized void startSendTask(final NxinChatMessageTypeEnum GroupEnum) {
        // Synchronised on both the instance and lock. While sendAllowed is false, a second call
        // starts no new timer, yet callers still send their message. The handler reopens the gate
        // once the running task reports.
        synchronized (lock) {
            if (this.sendAllowed) {
                this.sendAllowed = false;
                this.sendTask = new ThreadTask();
                this.sendTask.setCallback(new ThreadTask.TaskCallback() {
                    @Override
                    public void onRun() {
                        int iGroupEnumValue = GroupEnum.getValue();
                        try {
                            // The flag is set when the task starts running, and cancelSendTask
                            // clears it while the task sleeps.
                            isWaiting = true;
                            Thread.sleep(1000 * 20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // An uncancelled wait posts 20 times the operation's enum value, which
                        // triggers the matching failure toast; a cancelled one posts 0.
                        if (isWaiting) {
                            handler.sendEmptyMessage(msgCodeFactor * iGroupEnumValue);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });

                ThreadPoolManager.getInstance().execute(this.sendTask);
            }
        }
    }

    /**
     * Clears isWaiting so the running timer reports 0 instead of a failure, then asks the pool to
     * cancel the task; any exception is printed and ignored.
     */
    private synchronized void cancelSendTask() {
        try {
            if (sendTask != null) {
                isWaiting = false;
                ThreadPoolManager.getInstance().cancel(sendTask);
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * Listens for the create-group action broadcast; the receiver is removed in onDestroy.
     */
    private void registerReceiver2() {
        receiver = new ChatCreateGroupReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.nxin.zlw.ChatCreateGroupAction");
        // 注册broadcast receiver
        registerReceiver(receiver, receiverFilter);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver, closes the dialog and cancels the timer, so no reply or
        // timeout acts on a finished screen.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        dismissProgress();
        cancelSendTask();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces the dialog reference with a new dialog that cannot be cancelled; dismissProgress
     * closes whichever dialog is current.
     */
    private void showProgress(int resource) {
        progressDialog = DialogUtil.showProgressDialog(mContext, resource);
        progressDialog.setCancelable(false);
    }

    private void showProgressText(String resource) {
        progressDialog = DialogUtil.showTextProgressDialog(mContext, resource);
        progressDialog.setCancelable(false);
    }

    /**
     * Also turns the save button back on, so every path that ends an operation makes saving
     * possible again.
     */
    private void dismissProgress() {
        bar_btn.setEnabled(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The de.greenrobot EventBus delivers events to a method named onEventMainThread on the main
     * thread; only chat-room receive events are passed on.
     */
    public void onEventMainThread(ChatMsgChangeEvent event) {
        if (event != null) {
            AppLog.info(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type + "--" + event.chatRoomType);
            if (event.type == ChatMsgChangeEvent.type_msg_chatroom_receive) {
                handleChatMsgEvent(event.chatRoomType, event.ChatMsg_TOJID, event.ChatRoom_CreateJID, event.ChatMsg_RoomId);
            }
        }
    }

    private void handleChatMsgEvent(String chatRoomType, String ChatMsg_TOJID, String chatRoom_createJID, String roomid) {
        // A null target jid becomes an empty string so the equals checks below cannot fail on it.
        if (ChatMsg_TOJID == null) ChatMsg_TOJID = "";
        AppLog.info(initTag() + "-----ChatMsg_TOJID:" + ChatMsg_TOJID + "---roomid:" + roomid + "---strChatRoomID:" + chatRoomId);
        // An invite for the current user in this room reloads members from storage. A quit by the
        // user or any dismiss of this room clears local data, cancels the timer and closes the
        // screen.
        if (chatRoomType.equals(NxinChatMessageTypeEnum.invite.getName()) && ChatMsg_TOJID.equals(LoginConfigStore.loadLoginConfig().getJID())) {
            if (chatRoomId.equals(roomid)) {
                loadLocalMembers();
                initAdapter();
                updateMemberCount();
            }
        } else if (chatRoomType.equals(NxinChatMessageTypeEnum.quit.getName()) && ChatMsg_TOJID.equals(LoginConfigStore.loadLoginConfig().getJID())) {
            String firstbttxt = "退出群组成功";
            if (chatRoomId.equals(roomid)) {
                deleteRoomLocal(chatRoomId);
                ToastUtil.showLongToast(firstbttxt);
                cancelSendTask();
                finish();
            }
        } else if (chatRoomType.equals(NxinChatMessageTypeEnum.dismiss.getName())) {
            String firstbttxt = "解散群组成功";
            if (chatRoomId.equals(roomid)) {
                deleteRoomLocal(chatRoomId);
                ToastUtil.showLongToast(firstbttxt);
                cancelSendTask();
                finish();
            }
        } else if (chatRoomType.equals(NxinChatMessageTypeEnum.undisturb.getName())) {
            // Do-not-disturb was confirmed for this room, so both switch positions are saved and
            // the timer is cancelled.
            if (StringUtil.isNotEmpty(chatRoomId) && chatRoomId.equals(roomid)) {
                String firstbttxt = "群组免打扰设置成功";
                ToastUtil.showLongToast(firstbttxt);
                saveRoomOptions(roomid);
                cancelSendTask();
                updateMemberCount();
            }
        } else if (chatRoomType.equals(NxinChatMessageTypeEnum.kick.getName()) && ChatMsg_TOJID.equals(LoginConfigStore.loadLoginConfig().getJID())) {
            finish();
        } else if (StringUtil.isNotEmpty(chatRoomId) && chatRoomType.equals(NxinChatMessageTypeEnum.kick.getName()) && chatRoomId.equals(roomid)) {
            cancelSendTask();
            ChatRoomMemberManager.getInstance().deleteByRoomAndJid(chatRoomId, ChatMsg_TOJID);
            removeMember(ChatMsg_TOJID);
            loadLocalMembers();
            initAdapter();
            updateMemberCount();
        } else if (chatRoomType.equals(NxinChatMessageTypeEnum.update.getName())) {
            cancelSendTask();
            loadLocalMembers();
            initAdapter();
            updateMemberCount();
        }
        // Runs after every event, whichever branch ran, closing any progress dialog.
        dismissProgress();
    }

    /**
     * Handles the create-group broadcast: it stores the pending member models under the received
     * room id and cancels the timer. When the user is the creator, create mode opens the new group
     * chat and edit mode returns the room id to the caller; either way the screen closes.
     */
    class ChatCreateGroupReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("ChatRoom_Action");
            if (intent.getAction().equals("com.nxin.zlw.ChatCreateGroupAction")) {
                String roomid = intent.getStringExtra("chatRoomID");
                String createJID = intent.getStringExtra("chatRoomCreateJID");
                saveMemberList(roomid);
                cancelSendTask();
                if (createJID != null && createJID.equals(loginConfig.getJID())) {
                    if (StringUtil.isEmpty(chatRoomId)) {
                        Intent tochat_intent = new Intent(mContext, GroupChatActivity.class);
                        // joinMemberJids includes the current user's own jid in the list passed to
                        // the chat screen.
                        tochat_intent.putExtra("toJid", joinMemberJids());
                        tochat_intent.putExtra("chatRoomID", roomid);
                        startActivity(tochat_intent);
                    } else {
                        Intent data_intent = new Intent();
                        data_intent.putExtra("chatRoomID", roomid);
                        ChatCreateGroupActivity_V3.this.setResult(10201, data_intent);
                    }
                    finish();
                }
                dismissProgress();
            }
        }
    }

}
