/*
 * Shows the stored members of the room whose id arrives as the "chatRoomID" extra, then refreshes
 * them from the server with request 1 and writes the result back before re-reading the store.
 * Tapping a member opens either the user's own profile or that contact's profile. A long press by
 * the room creator on someone else offers removal, which sends a kick message, shows a progress
 * dialog and starts a 20-second timer. A ChatMsgChangeEvent confirms the kick by reloading the
 * members and cancelling the timer; if none arrives in time, the timer posts a message that the
 * handler turns into an error toast.
 */
package com.dorravex.OAConnect.UI.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Adapter.chatgroup.ChatRoomMemberAdapter;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomMemberManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.parser.ChatRoomMemberParser;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Manager.bll.message.ChatRoomHandler;
import com.dorravex.OAConnect.Model.ChatRoomMemberModel;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChatRoomMemberActivity extends BaseNetWorkActivity {

	ListView listView;
    String roomId ="";
    	
	List<ChatRoomMemberModel> members;
	ChatRoomMemberAdapter memberAdapter;
	ThreadTask downTimer = null;
    /**
     * The timer thread sets this before it sleeps and cancelTimer clears it, so a confirmed kick
     * keeps the elapsed timer from reporting failure.
     */
    boolean timerRunning = false;
    boolean enabled = true;
    /**
     * Zero-length array used only as the monitor in startTimer.
     */
    byte[] lock =new byte[0];
    
    MaterialDialog progressDialog;
	private LoginConfig loginConfig;
	private ChatRoomModel room;

    /**
     * Scales a message type value into the handler's message code: a type value v is posted and
     * matched as v × 20.
     */
    int kickMultiplier = 20;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_room_member_list_activity);
		initViews();
		// Sets roomId, which loadMembers and requestMembers both read, so it must run before them.
		loadRoomInfo();
		// members must be loaded before initAdapter, which passes the list to the adapter and puts
		// its size in the title.
		loadMembers();
        initAdapter();
        requestMembers();
		initListeners();
		EventBus.getDefault().register(this);

	}

    private void loadRoomInfo(){
        roomId = getIntent().getStringExtra("chatRoomID");
        room = ChatRoomDal.getInstance().findByRoomId(roomId);
    }

	private void initViews() {
		listView = (ListView) findViewById(R.id.chatroom_member_listView);
		initTitleBar(getString(R.string.chatRoom_member_all_title),null);
	}

    private void initAdapter(){
        loginConfig= LoginConfigStore.loadLoginConfig();
        memberAdapter = new ChatRoomMemberAdapter(mContext, members);
        listView.setAdapter(memberAdapter);
        bar_title.setText(String.format(getString(R.string.chatRoom_member_all_title), members.size()));
    }

    private void refreshMembers(){
        memberAdapter.setData(members);
        memberAdapter.notifyDataSetChanged();
        bar_title.setText(String.format(getString(R.string.chatRoom_member_all_title), members.size()));
    }

	private void loadMembers() {
        // Reads this room's stored members with state -1; both the first load and every refresh go
        // through here.
        members = ChatRoomMemberManager.getInstance().queryMembersByState(roomId, -1);
	}

	private void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				// There is no header view here, so the tapped position indexes members directly.
				ChatRoomMemberModel model = members.get(arg2);

				if(model.getmember_JID().equals(loginConfig.getJID())){
					Intent intent = new Intent(mContext, Me_UserInfo_V2.class);
					intent.putExtra("resultRequestCode",10201);
					intent.putExtra("position", listView.getScrollY());
					// Both branches pass request code 10201 and the list's scroll offset; the
					// user's own entry opens the self profile instead of the contact profile.
					startActivityForResult(intent,10201);
				}else{
					Intent intent = new Intent(mContext, Contacts_UserInfo_V2.class);
					intent.putExtra("jid",model.getmember_JID());
					intent.putExtra("resultRequestCode",10201);
					intent.putExtra("position", listView.getScrollY());
					startActivityForResult(intent, 10201);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int member_position, long id) {
				AppLog.info("chatroom_member_listView-ItemLongClick-position:" + member_position);
				final ChatRoomMemberModel model = members.get(member_position);
				// only the room creator may remove other members
				if (room != null && loginConfig.getJID().equals(room.getroom_createuser()) && !model.getmember_JID().equals(loginConfig.getJID())) {
					DialogUtil.showListDialog(mContext, new String[]{"删除"}, new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
							kickMember(model.getmember_JID(),model.getmember_nickName());
						}
					});
				}
				// Returning true consumes the press even when no dialog was shown.
				return true;
			}
		});
	}

    private void kickMember(String toJID,String uesr_name) {
        try {
            // Nothing happens without a room id and a target JID. The timer and dialog start
            // before the send, so if sending throws, the exception is only logged and the timer
            // still reports failure after 20 seconds.
            if (StringUtil.isNotEmpty((Object)roomId)&&toJID!=null&&!toJID.equals("")) {
                startTimer(NxinChatMessageTypeEnum.kick);
                showLoadingDialog(R.string.chatRoom_operation_toast);
                ChatRoomHandler.getInstance().sendKickMessage(roomId,toJID,uesr_name);
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    private void requestMembers(){
        // When offline or without a room id, the stored list shown from onCreate stays as it is.
        if(NetworkManager.getInstance().isAnyNetworkConnected() && !StringUtil.isEmpty((Object)roomId)){
            showLoadingDialog(R.string.progress_load);
            JsonObject attrsObject = new JsonObject();
            attrsObject.addProperty("roomId", roomId);
            httpPost(1, "", ResponseParser.buildRequest("002005", 2, attrsObject, null));

        }
    }

    @Override
    protected void networkCallBack(ResponseWrapper message){
        switch(message.requestCode){
            case 1:
                if (message.response.code == 0) {
                    JsonArray peopleList = message.response.domains.getAsJsonArray("peopleList");
                    message.response.domains.getAsJsonObject("room");
                    // The parsed members are saved and then re-read with loadMembers, so the
                    // screen shows the stored list rather than the parsed one.
                    members = ChatRoomMemberParser.getInstance().parseMembers(peopleList,roomId);
                    ChatRoomMemberManager.getInstance().saveMembers(members,roomId);
                    loadMembers();
                    refreshMembers();
                }
                // The dialog is closed whatever the response code.
                dismissDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        dismissDialog();
        // Cancelling the timer prevents a failure toast from appearing after the screen is gone.
        cancelTimer();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    // Reports a failure if the operation isn't confirmed within 20 seconds
    private void startTimer(final NxinChatMessageTypeEnum GroupEnum) {
        synchronized (lock) {
            downTimer = new ThreadTask();
            downTimer.setName("ChatRoomMemberActivity_RunDownTimer");
            downTimer.setCallback(new ThreadTask.TaskCallback() {
                @Override
                public void onRun() {
                    // An interrupt ends the sleep early; the timerRunning check then decides
                    // whether failure is still reported.
                    int iGroupEnumValue = GroupEnum.getValue();
                    try {
                        timerRunning = true;
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (timerRunning) {
                        handler.sendEmptyMessage(iGroupEnumValue * (kickMultiplier));
                    }
                }
            });
            ThreadPoolManager.getInstance().execute(downTimer);
        }
    }

    private synchronized void cancelTimer() {
        if (downTimer != null) {
            timerRunning = false;
            ThreadPoolManager.getInstance().cancel(downTimer);
            downTimer = null;
        }
    }

    private Handler handler =new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Every message closes the loading dialog; only the kick timeout code also logs and
            // shows the error.
            dismissDialog();
            if(msg.what == NxinChatMessageTypeEnum.kick.getValue()*kickMultiplier){
                AppLog.error(getString(R.string.chatRoom_kick_error_toast));
                ToastUtil.showLongToastRes(R.string.chatRoom_kick_error_toast);
            }
        }
    };

    private void showLoadingDialog (int resource){
        progressDialog = DialogUtil.showProgressDialog(mContext,resource);
    }

    private void dismissDialog(){
        if(progressDialog!=null){progressDialog.dismiss();}
    }

    public void onEventMainThread(ChatMsgChangeEvent event) {
        if (event != null) {
            AppLog.info(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type);
            // Only a chat-room message whose type name is kick counts as confirmation; it
            // refreshes the list and stops the timeout.
            if (event.type == ChatMsgChangeEvent.type_msg_chatroom_receive && event.chatRoomType.equals(NxinChatMessageTypeEnum.kick.getName())) {
                loadMembers();
                refreshMembers();
                dismissDialog();
                cancelTimer();
            }
        }
    }

}
