/*
 * Lists the friend verification requests stored locally and lets the user accept them or open the
 * requester's profile. Database reads run on the thread pool through setDate, whose task posts
 * message 3801 so that the handler replaces the list contents on the main thread. The server list
 * from request "006005" is merged by AddFriendsManager and causes another read when it reports new
 * data. The handler given to FriendsAdapter must receive 3003 with a row position before 3002 with
 * a remark name, which sends request "006003". Success replies, profile results and push events
 * mark rows accepted and write them back to AddFriendsDao.
 */
package com.dorravex.OAConnect.UI.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Adapter.friend.FriendsAdapter;
import com.dorravex.OAConnect.Manager.business.AddFriendsManager;
import com.dorravex.OAConnect.Manager.business.PhoneContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.AddFriendsDao;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.dbn_AddFriends_Model;
import com.dorravex.OAConnect.Model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.scroll.GlideScrollListener;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AddNewFriedns extends BaseNetWorkActivity implements
        View.OnClickListener {
    private ListView newfridend_list;
    private List<dbn_AddFriends_Model> list;

    private FriendsAdapter adapter;
    private RelativeLayout go_phone_contacts;
    private TextView new_text;
    /**
     * Progress dialog from addFriends, dismissed after every network callback.
     */
    MaterialDialog dialog;

    /**
     * Holds the last verifyFriends result. If a reply has an empty array, the earlier value is
     * kept.
     */
    private boolean isNetDate = false;// 存储数据库是最否有数据

    /**
     * Row chosen through message 3003. addFriends and the success branch of request code 1 both
     * index by it.
     */
    private int position;
    private String remarkName = "";

    /**
     * Most recently queued read task, removed in onDestroy.
     */
    ThreadTask taskObject;
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 3002:
                    // Uses the position stored by an earlier 3003, so that message must come
                    // first.
                    remarkName = (String) msg.obj;
                    addFriends(position);
                    break;
                case 3003:
                    position = (Integer) msg.obj;
                    break;
                case 3800:
                    // 3800 re-reads the database.
                    setDate();
                    break;
                case 3801:
                    // Refills the same list object in place, so the stored position and the item
                    // click handler index the new rows.
                    list.clear();
                    list.addAll((Collection<? extends dbn_AddFriends_Model>) msg.obj);
                    adapter.setData(list);
                    newfridend_list.setAdapter(adapter);
                    break;
                default:
                    break;
            }

        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addnewfridens);
        // 设置标题
        initTitleBar(getString(R.string.new_friend), null);

        newfridend_list = (ListView) findViewById(R.id.newfridend_list);

        newfridend_list.setOnScrollListener(new GlideScrollListener(this));

        go_phone_contacts = (RelativeLayout) findViewById(R.id.go_phone_contacts);
        go_phone_contacts.setOnClickListener(this);
        // 手机通讯录好友提醒
        new_text = (TextView) findViewById(R.id.new_text);
        // 存储验证信息的集合
        list = new ArrayList<dbn_AddFriends_Model>();
        // The adapter gets the handler, so row actions come back as handler messages.
        adapter = new FriendsAdapter(this, handler);

        // The phone contacts hint shows while the manager is enabled; tapping the row disables it.
        if (PhoneContactsManager.getInstance().isEnabled()) {
            new_text.setVisibility(View.VISIBLE);
        }

        // Local rows are shown first, then the server list is requested.
        setDate();
        getNetData();
        // 为新朋友列表添加点击事件
        newfridend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // 进入个人userInfo页面
                Intent intent = new Intent(AddNewFriedns.this,
                        Contacts_UserInfo_V2.class);
                // The row position indexes list directly. The profile screen is started with
                // request code 4500, which onActivityResult handles.
                intent.putExtra("archiveId", list.get(arg2)
                        .getaddfriends_fromArchiveId());
                intent.putExtra("activity", "addFriends");
                intent.putExtra("addposition", arg2);
                Bundle bundle = new Bundle();
                bundle.putSerializable("addFirendsModel", (Serializable) list
                        .get(arg2));
                intent.putExtras(bundle);
                startActivityForResult(intent, 4500);
            }

        });
    }

    private void setDate() {
        taskObject = new ThreadTask();
        taskObject.setTaskName("AddNewFriedns");
        taskObject.setCallback(new ThreadTask.TaskCallback() {
            @Override
            public void onRun() {
                // This local list is handed to the handler, which copies it into the field on the
                // main thread.
                List<dbn_AddFriends_Model> list = AddFriendsDao.getInstance().queryAll();
                handler.obtainMessage(3801, list).sendToTarget();
            }
        });

        ThreadPoolManager.getInstance().addTask(taskObject);
    }

    // 进行网络请求
    private void getNetData() {
        JsonObject attrsObj = new JsonObject();
        httpPost(2, "",
                ResponseParser.buildRequest("006005", 1, attrsObj, null));
        AppLog.info("" + ResponseParser.buildRequest("006005", 1, attrsObj, null));
    }

    // 添加好友
    private void addFriends(int position) {
        // Shows a dialog here in addition to the progress message passed to httpPost;
        // networkCallBack dismisses it.
        dialog = DialogUtil.showProgressDialog(mContext, R.string.progress_add);
        JsonObject attrsObj = new JsonObject();
        // Sends the verifyId of the row stored through message 3003.
        attrsObj.addProperty("verifyId", list.get(position).getaddfriends_verifyid());
        attrsObj.addProperty("verifyRemark", remarkName);
        httpPost(1, getString(R.string.progress_fasong),
                ResponseParser.buildRequest("006003", 1, attrsObj, null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 点击进行手机通讯录匹配
            case R.id.go_phone_contacts:
                // 手机好友消失
                new_text.setVisibility(View.GONE);

                // Disabling keeps the hint hidden on later visits.
                PhoneContactsManager.getInstance().disable();
                Intent intent = new Intent(AddNewFriedns.this,
                        Phone_Contacts.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onPause() {
        // Pending requests are marked read whenever the screen is left.
        AddFriendsDao.getInstance().markAllRead();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(taskObject != null){
            // Drops the queued read task when the screen goes away.
            ThreadPoolManager.getInstance().removeTask(taskObject);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4500) {// 通讯录到详细资料处做了提请求
            // 230 means the request was deleted from the profile screen, and the row at the
            // returned position is removed. 202 carries a new avatar URL, which is saved to the
            // row and to the DAO.
            if (resultCode == 230) {// 删除
                if (data != null) {
                    int position = data.getIntExtra("position", -1);
                    if (position >= 0) {
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }

            } else if (resultCode == 202) {// 修改头像

                if (data != null) {
                    int position = data.getIntExtra("position", -1);
                    String imageurl = data.getStringExtra("imageUrl");
                    if (position >= 0) {
                        list.get(position).setaddfriends_heard_icon(imageurl);
                        adapter.notifyDataSetChanged();
                        AddFriendsDao.getInstance().update(list.get(position));
                    }
                }
            }
        }
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    ToastUtil.showToast("添加成功!");
                    // Marks the row at the stored position with state "1" and persists it.
                    list.get(position).setaddfriends_state("1");
                    adapter.notifyDataSetChanged();
                    AddFriendsDao.getInstance().update(list.get(position));
                    CommonUtils.hideKeyboard(this);
                } else {
                    ToastUtil.showToast(message.response.message);
                }
                break;
            case 2: {
                if (message.response.code == 0) {

                    JsonArray domainArray = message.response.domains
                            .getAsJsonArray("verifyList");

                    // verifyFriends merges the server entries, and a true result re-reads the
                    // database through setDate.
                    if (domainArray != null && domainArray.size() > 0) {
                        isNetDate = AddFriendsManager.getInstance()
                                .verifyFriends(domainArray);
                    }

                    if (isNetDate) {
                        setDate();
                    }
                }
            }
            break;
            default:
                break;
        }

        // Runs after every response code, including code 2, which never opened the dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 推送添加好友的回调
     */
    public void onEventMainThread(ChatMsgChangeEvent event) {
        if (event != null) {
            AppLog.info(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:"
                    + event.type);
            if (event.type == ChatMsgChangeEvent.type_msg_verify) {

                int addPosition = event.addPosition;
                AppLog.info(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.addPosition:"
                        + event.addPosition);
                // A non-negative addPosition marks that row accepted. Any other value refetches
                // the server list instead.
                if (addPosition >= 0) {

                    list.get(addPosition).setaddfriends_state("1");
                    adapter.notifyDataSetChanged();
                    AddFriendsDao.getInstance()
                            .update(list.get(addPosition));
                } else {
                    getNetData();
                }
            }
        }
    }
}
