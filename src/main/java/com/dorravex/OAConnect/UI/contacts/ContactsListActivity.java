/*
 * Shows the user's contacts in a ListView, with a fixed header of shortcut rows, a footer line
 * with the contact count, and a letter side bar that jumps to the first contact under each
 * initial. Loading runs on a pool thread in initDataAll, which reads all contacts from
 * ContactsManager and builds a letter-to-position map. It hands both back to the UI thread through
 * the Handler, where message 3205 refills the shared contacts_Model_All_List that backs the
 * adapter. Broadcasts, EventBus events and the contact-upload response all call initDataAll again,
 * so the list is usually reloaded whole rather than patched. onCreate's order matters: initUI
 * creates the views and adapter that initData, setListener and the first load depend on.
 */
package com.dorravex.OAConnect.UI.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.friend.ContactsAdapterV2;
import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.SynchronousDataStateEnum;
import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Manager.business.AddFriendsManager;
import com.dorravex.OAConnect.Manager.business.PhoneContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.AddFriendsDao;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.bll.sync.ConfigManager;
import com.dorravex.OAConnect.Manager.parser.ContactJsonParser;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.Contacts_List_V2_Model;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.SearchUserInfo;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Model.eventbus.domain.ContactsEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.Control.ShowView;
import com.dorravex.OAConnect.UI.group.ChatRoomList;
import com.dorravex.OAConnect.UI.search.SearchActivity;
import com.dorravex.OAConnect.UI.search.SearchTypeEnum;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.scroll.GlideScrollListener;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 联系人列表的界面v2版本
 *
 */
public class ContactsListActivity extends BaseNetWorkActivity implements View.OnClickListener {
    // -------------------------变量------------------------------------------
    private ThreadTask taskObject;
    /**
     * Holds the most recent pool task started after a verify-list response, so onDestroy can
     * cancel it.
     */
    private ThreadTask taskObject_request;
    private ShowView lvShowListView;
    private WindowManager windowManager;
    private TextView overlay;
    private PtrClassicFrameLayout ptrFrame;
    private ContactsAdapterV2 adapter_V2;
    private ListView Contacts_listView_V2;


    private RelativeLayout conatcts_add;
    private RelativeLayout conatcts_my_group;
    private RelativeLayout contacts_my_friend;
    private RelativeLayout conatcts_new_phone_layout;
    private TextView conatcts_new_phone_number;
    private TextView addnumber;


    private View headview;
    private View footView;
    private TextView tips;
    /**
     * Written on the pool thread in initDataAll with one slot per contact, filled only where the
     * initial letter changes; the other slots stay null.
     */
    private String[] sections;
    /**
     * Maps an uppercase initial or "#" to the index of the first contact in its run. initDataAll
     * replaces the whole map on the UI thread, so the letter listener never reads a half-built
     * map.
     */
    private HashMap<String, Integer> alphaIndexer;
    private ContactsManager contacts_dal;
    private ContactJsonParser ContactsJsonManager_DAL;
    private List<Contacts_List_V2_Model> list = new ArrayList<>();//item集合

    private String contacts_jid = "";
    private String archiveId = "";
    /**
     * Passed, together with contacts_type, scrolledX and scrolledY, as extras to the detail screen
     * in Navigation.
     */
    private String searchvalue = "";
    private String contacts_type = "";
    private int scrolledX;
    private int scrolledY;
    private int ListView_Back = 200;


    private LoginConfig loginconfig;

    /**
     * The one list instance given to the adapter in initUI. It is cleared and refilled in place,
     * so the adapter keeps pointing at the same object. Index i here is ListView position i + 1
     * because of the header view.
     */
    private List<Contacts_Model> contacts_Model_All_List;

    // ----------------------------监听-------------------------------------
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is built on the main thread, so each case below runs on the UI thread,
            // even when the message comes from a pool task.
            switch (msg.what) {
                case 3204:
                    initDataAll();
                    break;
                case 3205:
                    // msg.obj is the list read in initDataAll. Replacing the contents, rather than
                    // the reference, keeps the adapter's data in step. The footer then shows, for
                    // example, "12位联系人" for 12 entries.
                    contacts_Model_All_List.clear();
                    contacts_Model_All_List.addAll((Collection<? extends Contacts_Model>) msg.obj);
                    tips.setText(contacts_Model_All_List.size() + "位联系人");
                    adapter_V2.notifyDataSetChanged();
                    break;
                case 3801:
                    // msg.obj is an unread count. When it is positive, the badge text is read from
                    // AddFriendsDao again, not taken from the message. When it is zero, the badge
                    // shows " New " if phone contacts are enabled and is hidden otherwise.
                    int addFriendsujread = (int) msg.obj;
                    if (addFriendsujread > 0) {
                        addnumber.setVisibility(View.VISIBLE);
                        addnumber.setText("" + AddFriendsDao.getInstance().countUnread());
                    } else {
                        if (PhoneContactsManager.getInstance().isEnabled()) {
                            addnumber.setVisibility(View.VISIBLE);
                            addnumber.setText(" New ");
                        } else {
                            addnumber.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * 接收广播
     */
    BroadcastReceiver reFaceUpdateBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLog.info(initTag() + "------onReceive---action:" + action);
            if (action != null) {
                //刷新列表
                if (action.equals("com.nxin.zlw.Contacts_Broadcast")) {
                    //更新好友
                    if ("contacts_colleague_change".equals(intent.getStringExtra("com.oatong.v2.contacts"))) {
                        initDataAll();
                    }
                    //删除好友
                    if ("contacts_customer_change".equals(intent.getStringExtra("com.oatong.v2.contacts"))) {
                        // The position is the list index that Navigation sent to the detail
                        // screen. If it is missing (-1) or no longer in range, for example after a
                        // reload shrank the list, a full reload runs instead of removing the wrong
                        // row.
                        int contacts_position = intent.getIntExtra("contacts_position", -1);
                        if (contacts_position >= 0 && contacts_position < contacts_Model_All_List.size()) {
                            contacts_Model_All_List.remove(contacts_position);
                            adapter_V2.notifyDataSetChanged();
                            tips.setText(contacts_Model_All_List.size() + "位联系人");
                        } else {
                            initDataAll();
                        }
                    }
                }
            }

            // This check runs whether or not the contacts branch above matched, because an intent
            // carries a single action.
            if ("com.nxin.zlw.SynchronousDataBroadcast".equals(action)) {
                String SynchronousDataState = intent.getStringExtra("SynchronousDataState");
                AppLogger.debug(this, "SynchronousDataState=" + SynchronousDataState);
                // A start state is ignored and only a success state reloads the list; the error
                // state leads to no action.
                if (SynchronousDataState != null && !SynchronousDataState.equals(SynchronousDataStateEnum.SynchronousDataStart.toString())) {
                    if (SynchronousDataState.equals(SynchronousDataStateEnum.SynchronousDataSuccess.toString())) {
                        initDataAll();
                    }
                    if (SynchronousDataState.equals(SynchronousDataStateEnum.SynchronousDataError.toString())) {
                    }
                }
            }
            if ("com.nxin.zlw.PhoneContactsIsPassAction".equals(action)) {
                UploadAdress();
            }
        }
    };
    // ----------------------------系统事件------------------------------------------------


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initUI must run first, because initData, setListener and initDataAll use the views,
        // adapter and list it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_list);
        initUI();
        initData();
        setListener();
        initDataAll();

    }

    @Override
    public void onResume() {
        // Recomputes the badge each time the screen returns to the foreground, for example after
        // the friend-request screen marked items read.
        selAddFriendsUnreadCount();
        super.onResume();
    }

    private void selAddFriendsUnreadCount() {
        // The count is read here, but the badge is only updated once the Handler processes message
        // 3801, after onResume returns.
        int addFriendsUnreadCount = AddFriendsDao.getInstance().countUnread();
        handler.obtainMessage(3801, addFriendsUnreadCount).sendToTarget();
    }

    private void initUI() {
        this.initTitleBar(getString(R.string.contacts_title), R.drawable.ic_search);
        ptrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.pr);
        Contacts_listView_V2 = (ListView) this.findViewById(R.id.Contacts_listView_V2);
        lvShowListView = (ShowView) this.findViewById(R.id.lvShowListView);


        //---添加HeadView------------------------------------------------

        headview = LayoutInflater.from(mContext).inflate(R.layout.listview_head, null);
        conatcts_add = (RelativeLayout) headview.findViewById(R.id.conatcts_add);
        conatcts_my_group = (RelativeLayout) headview.findViewById(R.id.conatcts_my_group);
        contacts_my_friend = (RelativeLayout) headview.findViewById(R.id.conatcts_my_friend);
        conatcts_new_phone_layout = (RelativeLayout) headview.findViewById(R.id.conatcts_new_phone_layout);
        addnumber = (TextView) headview.findViewById(R.id.addnumber);
        conatcts_new_phone_number = (TextView) headview.findViewById(R.id.conatcts_new_phone_number);
        // The header is added before setAdapter and becomes ListView position 0. This is why item
        // clicks subtract 1 and letter jumps add 1.
        Contacts_listView_V2.addHeaderView(headview);

        //---添加底部-------------------------------------------------------------
        footView = LayoutInflater.from(mContext).inflate(R.layout.contacts_emputy_view, null);
        tips = (TextView) footView.findViewById(R.id.contacts_tips);
        // The footer sits after the last contact. Its tips view shows the count that message 3205
        // and the delete broadcast write.
        Contacts_listView_V2.addFooterView(footView);


        adapter_V2 = new ContactsAdapterV2(mContext);
        contacts_Model_All_List = new ArrayList<>();
        // The adapter gets the same list object that the Handler later refills. Until the first
        // load finishes, it shows no contacts.
        adapter_V2.setData(contacts_Model_All_List, "");
        Contacts_listView_V2.setAdapter(adapter_V2);
    }

    private void initData() {
        // 获取LoginConfig对象

        loginconfig = LoginConfigStore.loadLoginConfig();

        // Parses the addUserList array in the upload response.
        ContactsJsonManager_DAL = new ContactJsonParser();

        //注册广播
        IntentFilter mFilter1 = new IntentFilter();
        mFilter1.addAction("com.nxin.zlw.Contacts_Broadcast");
        mFilter1.addAction("com.nxin.zlw.SynchronousDataBroadcast");
        mFilter1.addAction("com.nxin.zlw.PhoneContactsIsPassAction");
        // Registered here and unregistered in onDestroy. The three actions match the three
        // branches in onReceive.
        this.registerReceiver(reFaceUpdateBroadcastReceiver, mFilter1);

        //初始化联系人列表
        contacts_dal = new ContactsManager();
        // Stays empty until the first load posts its map, so letters touched before then only show
        // the overlay.
        alphaIndexer = new HashMap<String, Integer>();
        //初始化overlay
        initOverlay();
        // The side bar writes the touched letter into this overlay view.
        lvShowListView.setTextView(overlay);

        initPtrList();
        // Enables the two onEventMainThread methods below; the registration is removed in
        // onDestroy.
        EventBus.getDefault().register(this);
        //联系人通讯录
        showPhoneNumber();
    }

    /**
     * @Description 初始化overlay
     */
    private void initOverlay() {
        try {
            // The overlay is a separate application window of wrap-content size. It is neither
            // touchable nor focusable, so touches reach the list below. It starts invisible until
            // a letter is touched.
            overlay = (TextView) LayoutInflater.from(mContext).inflate(R.layout.list_show_overlay, null);
            overlay.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(overlay, lp);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * @Description 初始化下拉组件
     */
    private void initPtrList() {
        // ---------------------------使用Ptr做下拉刷新组件------------------
        ptrFrame.setInterceptEventWhileWorking(true);
        // A pull starts a contact upload. The list itself reloads later, when networkCallBack
        // receives the response.
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // After a one-second delay, the upload is sent only if a network is connected;
                // otherwise a toast is shown. refreshComplete runs in both cases, so the header
                // closes before the response arrives.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                            UploadAdress();
                        } else {
                            ToastUtil.showToast(getResources().getString(R.string.net_error));
                        }
                        ptrFrame.refreshComplete();
                    }
                }, 1000);
            }

        });
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // Sets the pull resistance, a refresh threshold of 1.2 times the header height, and close
        // timings. With pull-to-refresh off, refresh starts on release rather than during the
        // pull.
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(500);
        ptrFrame.setDurationToCloseHeader(1000);
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
    }

    /**
     * @Description 设置监听
     */
    private void setListener() {
        conatcts_add.setOnClickListener(this);
        conatcts_my_group.setOnClickListener(this);
        contacts_my_friend.setOnClickListener(this);
        bar_right.setOnClickListener(this);
        conatcts_new_phone_layout.setOnClickListener(this);
        lvShowListView.setOnTouchingLetterChangedListener(new ShowViewListner());
        Contacts_listView_V2.setOnScrollListener(new GlideScrollListener(mContext));
        Contacts_listView_V2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // arg2 counts the header as 0. With 5 contacts, positions 1 to 5 map to indexes 0
                // to 4. The footer at position 6 fails 6 - 1 < 5 and is ignored, as is the header.
                if ((arg2 - 1) < contacts_Model_All_List.size() && arg2 != 0 && !contacts_Model_All_List.isEmpty()) {
                    Navigation(contacts_Model_All_List.get(arg2 - 1).getJid(), contacts_Model_All_List.get(arg2 - 1).getArchiveId(), arg2 - 1);
                }
            }
        });
        // Reuses the Handler's 3801 path, so this callback and onResume refresh the badge the same
        // way.
        PhoneContactsManager.getInstance().setClickListener(new PhoneContactsManager.ClickListener() {
            @Override
            public void onClick() {
                int addFriendsujread = AddFriendsDao.getInstance().countUnread();
                handler.obtainMessage(3801, addFriendsujread).sendToTarget();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_right://搜索
                Intent intentS = new Intent(mContext, SearchActivity.class);
                intentS.putExtra("from", SearchTypeEnum.Blend_Contacts_Room.getValue());
                startActivity(intentS);
                break;
            case R.id.conatcts_new_phone_layout://新增通讯录
                Intent intent_phone = new Intent(this, Phone_Contacts.class);
                // The stored string is passed on and then cleared, and the row is hidden. Only
                // showPhoneNumber, called once from initData, makes the row visible again.
                String contactNew = PreferenceUtil.getString("c1", "");
                intent_phone.putExtra("i1", contactNew);
                startActivity(intent_phone);
                PreferenceUtil.putString("c1", "");
                conatcts_new_phone_layout.setVisibility(RelativeLayout.GONE);
                break;
            case R.id.conatcts_add://添加好友
                //通讯录_添加好友
                CommonUtils.umengEvent(mContext, "xx_txl_tjhy");
                Intent intent = new Intent(mContext, Contacts_SearchMainActivity.class);
                intent.putExtra("contacts_type", "");
                startActivity(intent);
                break;
            case R.id.conatcts_my_friend:// 添加好友
//                带好友验证
                Intent intentNewFriedns = new Intent(mContext, AddNewFriedns.class);
                startActivity(intentNewFriedns);
                // Marks every request read, hides the badge at once, and notifies EventBus
                // subscribers with a Verifyuser MainActivityEvent.
                AddFriendsDao.getInstance().markAllRead();
                addnumber.setVisibility(View.GONE);
                EventBus.getDefault().post(new MainActivityEvent("", "", new Date(), 2, MainActivityEvent.MainActivityEventType.Verifyuser));
                break;
            case R.id.conatcts_my_group://我的群聊
                //通讯录_我的群聊
                CommonUtils.umengEvent(mContext, "xx_txl_wdqqz");
                Intent in = new Intent(mContext, ChatRoomList.class);
                startActivity(in);
                break;
        }
    }


    private void initDataAll() {
        // Each call creates a new task and overwrites taskObject, so onDestroy can only cancel the
        // most recent load.
        taskObject = new ThreadTask();//新建线程
        taskObject.setName("ContactsListActivity");
        taskObject.setCallback(new ThreadTask.TaskCallback() {
            @Override
            public void onRun() {
                try {
                    // Runs on a pool thread, so it only builds local data and hands results to the
                    // Handler. It never touches views directly.
                    List<Contacts_Model> listdata = contacts_dal.findAllWithJid();
                    AppLog.info( "通讯录联系人数量===============" + listdata.size());
                    // If no contacts are found, nothing is posted, and the shown list and count
                    // keep their earlier values.
                    if (listdata.size() > 0) {
                        sections = new String[listdata.size()];
                        final HashMap<String, Integer> indexer = new HashMap<String, Integer>();
                        for (int i = 0; i < listdata.size(); i++) {
                            // Compares each contact's initial with the one before it to mark where
                            // a run starts. For the spellings "an", "bo", "bu", "zhang" and null,
                            // it maps A to 0, B to 1, Z to 3 and # to 4. If a letter appears in
                            // two separate runs, the later run's start wins.
                            String currentStr = getAlpha(listdata.get(i).getFullSpell());
                            String previewStr = (i - 1) >= 0 ? getAlpha(listdata.get(i - 1).getFullSpell()) : " ";
                            if (!previewStr.equals(currentStr)) {
                                String name = getAlpha(listdata.get(i).getFullSpell());
                                indexer.put(name, i);
                                sections[i] = name;
                            }
                        }
                        // The map swap is queued before message 3205 on the same Handler, so the
                        // map is in place before the new list is shown.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                alphaIndexer = indexer;
                            }
                        });
                        handler.obtainMessage(3205, listdata).sendToTarget();
                    }

                } catch (Exception e) {
                    // A failed query is only logged. The cache load below still runs either way.
                    AppLogger.info("查询通讯录异常", e.getMessage());
                }
                // Runs on the pool thread after every load attempt, whether or not the query
                // succeeded.
                ContactsCache.getInstance().loadContacts();
            }
        });
        ThreadPoolManager.getInstance().execute(taskObject);
    }

    /**
     * 跳转页面详情操作
     *
     * @param contacts_jid
     * @param contacts_archiveId
     * @param position
     */
    private void Navigation(String contacts_jid, String contacts_archiveId, int position) {
        // Opens the contact detail screen. contacts_position lets a later delete broadcast remove
        // the same row without a full reload.
        Intent intent = new Intent(mContext, Contacts_UserInfo_V2.class);
        intent.putExtra("jid", contacts_jid);
        intent.putExtra("archiveId", contacts_archiveId);
        intent.putExtra("activity", "Contacts_LinkMan_List");
        intent.putExtra("contacts_type", contacts_type);
        intent.putExtra("searchvalue", searchvalue);
        intent.putExtra("scrolledX", scrolledX);
        intent.putExtra("scrolledY", scrolledY);
        intent.putExtra("contacts_position", position);
        startActivityForResult(intent, 103 * 100 + 1);
    }

    // ------------------------------内部类----------------------------------------
    // 字母索引选择监听
    private class ShowViewListner implements ShowView.LetterChangeListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // A touched letter jumps to its first contact, adding 1 for the header. "#" then jumps
            // to position 0, so it always ends at the top even when "#" is in the map.
            if (s != null && !s.equals("")) {
                if (alphaIndexer.get(s) != null) {
                    int position = alphaIndexer.get(s);
                    Contacts_listView_V2.setSelection(position + 1);
                }
                if (s != null && s.equals("#")) {
                    Contacts_listView_V2.setSelection(0);
                }
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 分组字母用
     *
     * @param str
     * @return 变大写
     */
    private String getAlpha(String str) {
        // Returns the uppercase first non-blank character when it is an ASCII letter, and "#"
        // otherwise. For example, " li" gives "L", "3d" gives "#", and both null and "" give "#".
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }


    // ----------------------------服务器请求操作---------------------------------------------
    //上传通讯录
    private void UploadAdress() {
        // Sends the stored userVersion. The response, under request code 1, saves new users and
        // returns the next version.
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("userVersion", ConfigManager.getInstance().getUserVersion());
        httpPost(1, "", ResponseParser.buildRequest("002007", 2, attrsObj, null));
    }

    //上传验证好友通讯录    006005
    private void UploadVerifyuser() {
        // The verify request carries empty attributes. Its response is handled under request code
        // 2.
        JsonObject attrsObj = new JsonObject();
        httpPost(2, "", ResponseParser.buildRequest("006005", 1, attrsObj, null));
        // Builds the same request a second time, only to log it.
        AppLog.info(ResponseParser.buildRequest("006005", 1, attrsObj, null).toString());
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // requestCode is the first argument given to httpPost by UploadAdress (1) or
        // UploadVerifyuser (2).
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    // Saves the parsed users only when there are any, but always reloads the list.
                    // It then stores the returned userVersion for the next upload.
                    JsonArray array = message.response.domains.getAsJsonArray("addUserList").getAsJsonArray();
                    List<SearchUserInfo> list = ContactsJsonManager_DAL.parseSearchUsers(array);
                    if (list != null && list.size() > 0) {
                        ContactsManager.getInstance().saveSearchUsers(list);
                    }
                    initDataAll();
                    ConfigManager.getInstance().setUserVersion(message.response.attrs.get("userVersion").getAsString());
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    // The badge is recounted only when verifyFriends reports a change. The count
                    // is taken on a pool thread and delivered through message 3801.
                    boolean isNetDate = false;
                    JsonArray domainArray = message.response.domains.getAsJsonArray("verifyList");
                    if (domainArray != null && domainArray.size() > 0) {
                        isNetDate = AddFriendsManager.getInstance().verifyFriends(domainArray);
                    }

                    if (isNetDate) {
                        taskObject_request = new ThreadTask();//新建线程
                        taskObject_request.setName("ContactsListActivity_REQUEST_CODE_2");
                        taskObject_request.setCallback(new ThreadTask.TaskCallback() {
                            @Override
                            public void onRun() {
                                int addFriendsujread = AddFriendsDao.getInstance().countUnread();
                                handler.obtainMessage(3801, addFriendsujread).sendToTarget();
                            }
                        });
                        ThreadPoolManager.getInstance().execute(taskObject_request);
                    }
                }
                break;
        }
    }

    /**
     * Only event type 0 triggers a reload; other types are ignored.
     */
    public void onEventMainThread(ContactsEvent event) {

        // Runs on the main thread, so initDataAll is started from the UI thread like its other
        // callers.
        if (event.type == 0) {
            initDataAll();
        }
    }

    @Override
    public void onDestroy() {
        // All steps share one try block, so an exception in an earlier step skips the later ones.
        // super.onDestroy still runs afterwards.
        try {
            EventBus.getDefault().unregister(this);
            mContext.unregisterReceiver(reFaceUpdateBroadcastReceiver);
            removeOverlay();
            if (taskObject != null) {//中断线程
                ThreadPoolManager.getInstance().cancel(taskObject);
            }
            if (taskObject_request != null) {//中断线程
                ThreadPoolManager.getInstance().cancel(taskObject_request);
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * @Description 清空悬浮的View
     */
    public void removeOverlay() {
        // Setting overlay to null after removal turns a second call into a no-op.
        if (overlay != null) {
            windowManager.removeViewImmediate(overlay);
            overlay = null;
        }
    }

    private void showPhoneNumber() {
        // The stored value is a ";"-separated string. For "a;b;c", the row shows 3. An empty value
        // hides the row.
        String last = PreferenceUtil.getString("c1", "");
        AppLog.info("jordan last " + last);
        if (!TextUtils.isEmpty(last)) {
            String[] arr = last.split(";");
            conatcts_new_phone_layout.setVisibility(RelativeLayout.VISIBLE);
            conatcts_new_phone_number.setText("" + arr.length);
        } else {
            conatcts_new_phone_layout.setVisibility(RelativeLayout.GONE);
        }
    }

    public void onEventMainThread(ChatMsgChangeEvent event) {
        if (event != null) {
            AppLog.info(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type);
            // A verify-type chat change sends the verify request. Its response may update the
            // badge through request code 2.
            if (event.type == ChatMsgChangeEvent.type_msg_verify) {
                UploadVerifyuser();
            }
        }
    }

}
