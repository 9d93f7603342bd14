/*
 * Lets the user edit a group chat's name and hands the result back to the calling screen. The name
 * comes from the stored room or the intent extras and is checked when the confirm button is
 * pressed. If a room id exists and the text changed, the name is sent to the server as an update
 * message while a progress dialog and a 20-second timeout task run. Completion arrives either as a
 * broadcast or as a ChatMsgChangeEvent; both paths stop the dialog and timeout, store the new
 * topic, notify contacts and finish with the result. The timeout handler, the isWaiting flag and
 * downTimerTask are shared between the UI thread and a pool thread.
 */
package com.dorravex.OAConnect.UI.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;
import com.dorravex.OAConnect.thirdparty.DialogUtil;

import de.greenrobot.event.EventBus;

/**
 * 修改群组名称
 */
public class ChatUpdateGroupNameActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Topic loaded from the stored room. When the confirm button finds the text still equal to it,
	 * no server round trip is made.
	 */
	String originalName = "";
	
	private EditText nameEditText;
	private ImageView deleteIcon;
	
	Intent intent;
	Bundle intentExtras;
	
	String activityFrom;
	String chatRoomAction;
	String chatRoomId;
	String toJidList;
	
	MaterialDialog progressDialog;
	private UpdateNameReceiver updateReceiver;
	private IntentFilter intentFilter;
	
	/**
	 * Runs on the thread that created the activity. Any message dismisses the dialog, but the
	 * error is logged and shown only when what equals the update type value times timeoutUnit,
	 * which is the code startTimeout posts.
	 */
	private Handler timeoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			if (msg.what == NxinChatMessageTypeEnum.update.getValue() * timeoutUnit) {
				AppLog.error(ChatUpdateGroupNameActivity.this.getString(R.string.chatRoom_updatename_error_toast));
				ToastUtil.showLongToastRes(R.string.chatRoom_updatename_error_toast);
			}
		}
	};
	
	/**
	 * Multiplier used only to build the timeout message code. It does not set the wait, which is
	 * fixed at 20 seconds in startTimeout.
	 */
	int timeoutUnit = 20;
	ThreadTask downTimerTask = null;
	/**
	 * The pool thread sets this when the wait starts, and cancelTimeout clears it. It is checked
	 * after the sleep, so a wait cancelled while sleeping posts nothing.
	 */
	boolean isWaiting = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		try {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.chat_update_group_name);
		    
		    initTitleBarBtn("修改群组名称", "确定");
		    registerUpdateReceiver();
		    
		    initViews();
		    // Runs before initTextWatcher so the first visibility check sees the loaded name.
		    readIntentExtras();
		    initTextWatcher();
		} catch (Exception ext) {
		    ext.printStackTrace();
		}
		
		// Registered outside the try, so the event-bus path is still set up if anything above
		// threw. It is matched by the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	void initViews() {
    	nameEditText = (EditText) findViewById(R.id.editor_bottom_line_Text);
	    deleteIcon =  (ImageView) findViewById(R.id.editor_bottom_line_DelIcon);
	    
	    bar_left.setOnClickListener(this);
	    bar_btn.setOnClickListener(this);
	}
	
    void initTextWatcher() {
    	// The listener added below reacts only to later edits, so the initial visibility of the
    	// delete icon is set here.
    	if (nameEditText.getText().toString().length() > 0) {
    		deleteIcon.setVisibility(View.VISIBLE);
    	}
    	
    	nameEditText.addTextChangedListener(new TextWatcher() {
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    		}

    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}

    		public void afterTextChanged(Editable s) {
    			if (s.length() > 0) {
    				deleteIcon.setVisibility(View.VISIBLE);
    			}
    			else {
    				deleteIcon.setVisibility(View.GONE);
    			}
    		}
    	});
    	
    	deleteIcon.setOnClickListener(this);
    }
	
    private void readIntentExtras() {
	    intent = getIntent();
		if (intent != null) { 
		    intentExtras = intent.getExtras();
		    if (intentExtras != null) {
		    	activityFrom = intentExtras.getString("Activity");
		    	chatRoomAction =  intentExtras.getString("ChatRoom_Action");
		    	chatRoomId =  intentExtras.getString("chatRoomID");
		    	toJidList =  intentExtras.getString("ChatRoom_toJIDList");
		    	
		    	// Sources in order: a non-empty room id uses the stored topic and records it as
		    	// originalName; otherwise a name passed in the extras; otherwise a default label.
		    	// If the room id is set but no stored room is found, the field stays empty and
		    	// originalName stays "".
		    	if (chatRoomId != null && !chatRoomId.equals("")) {
			    	ChatRoomModel chatRoomModel = ChatRoomDal.getInstance().findByRoomId(chatRoomId);
			    	if (chatRoomModel != null) {
				    	nameEditText.setText(chatRoomModel.getroom_topic());
				    	originalName = chatRoomModel.getroom_topic();
			    	}
		    	}
		    	else if (intentExtras.getString("ChatRoom_Action_Update_Name") != null) {
		    		nameEditText.setText(intentExtras.getString("ChatRoom_Action_Update_Name"));
		    	}
		    	else {
		    		nameEditText.setText("未命名群组");
		    	}
		    }
		}
    }
    
	@Override
	public void onClick(View v) {
		switch (v .getId()) {
		case R.id.editor_bottom_line_DelIcon:
			nameEditText.setText("");
			break;
			
		case R.id.bar_left:
			CommonUtils.hideKeyboard(ChatUpdateGroupNameActivity.this);
			finish();
			break;
			
		case R.id.bar_btn:
     		CommonUtils.hideKeyboard(ChatUpdateGroupNameActivity.this);
     		AppLogger.debug("ChatUpdateGroupNameActivity-bar_btn");

			// The empty check uses the raw text, while the length limit uses trimmed text. For
			// example "  abcdefghij  " passes with 10 characters but is sent with its spaces.
			if (!nameEditText.getText().toString().equals("")) {
				if (nameEditText.getText().toString().trim().length() > 10) {
					ToastUtil.showLongToast("群名称不能超过10个字！");
					return;
				}
				
				if(CommonUtils.containsSpecialChar(nameEditText.getText().toString())) {
					ToastUtil.showLongToast("群名称不能包含特殊符号！");
					return;
				}

				// The comparison uses the untrimmed text, so adding only a space counts as a
				// change.
				if (!nameEditText.getText().toString().equals(originalName)) {
					validateAndSubmitName(nameEditText.getText().toString());
				}
				else {
				    returnResult(nameEditText.getText().toString());
				}
			}
			else {
				ToastUtil.showLongToast("群名称不能为空！");
			}
			
			break;
		}
	}

	/** Validate entered name and submit to server. */
	private void validateAndSubmitName(final String chatRoomName) {
	    try {
	    	// 屏蔽输入错误
	    	if (chatRoomName.contains("!") || chatRoomName.contains("@") || chatRoomName.contains("#") 
	    			|| chatRoomName.contains("$") || chatRoomName.contains("&") || chatRoomName.contains("*")
	    			|| chatRoomName.contains(")") || chatRoomName.contains("(")
	    			|| chatRoomName.contains("~") || chatRoomName.contains("%")) {
         		ToastUtil.showLongToast("群名称不允许特殊符号!");
         		return;
	    	}
	    	
		    // The name is sent to the server only when a room id is present. Without one, the name
		    // is handed straight back to the caller.
		    if (StringUtil.isNotNull((Object) chatRoomId)) {
				showProgressDialog(R.string.chatRoom_updatename_toast);
				
				// The timeout starts before the send so that a failed send in sendUpdateMessage
				// can cancel it.
				startTimeout(NxinChatMessageTypeEnum.update);
				sendUpdateMessage();
		    }
		    else {
		    	returnResult(nameEditText.getText().toString());
		    }
		} catch (Throwable e) {
            e.printStackTrace();
        }
	}
	
    /**
     * Builds a new result intent with the same keys readIntentExtras reads, plus the chosen name,
     * then finishes with result code 10204.
     */
    private void returnResult(String chatRoomName) {
    	intent = new Intent();
    	intentExtras = new Bundle();
	    intentExtras.putString("ChatCreateGroupActivity", "ChatUpdateGroupNameActivity");
	    intentExtras.putString("ChatRoom_Action", chatRoomAction);
	    intentExtras.putString("ChatRoom_Action_Update_Name", chatRoomName);
	    intentExtras.putString("chatRoomID",  chatRoomId);
	    intentExtras.putString("ChatRoom_toJIDList", toJidList);
		intent.putExtras(intentExtras);  
		
		AppLogger.debug("ChatUpdateGroupNameActivity-toChatRoom");
    	setResult(10204,intent);
		finish();
    }
    
	/** Caught user cancel event. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns an empty name to the caller and then hides the soft keyboard. Other
        // keys get the default handling.
        boolean result=false;
        if (keyCode== KeyEvent.KEYCODE_BACK) {
            returnResult("");
            
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        
        return  result;
    }

	@Override
	protected void onDestroy() {
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);  
		}
		
		dismissProgressDialog();
		// Clearing the timeout resets isWaiting, so a task still sleeping posts nothing after the
		// activity is gone.
		cancelTimeout();
        super.onDestroy();

        EventBus.getDefault().unregister(this);
	}    
	
	private void registerUpdateReceiver() {
		updateReceiver = new UpdateNameReceiver();  
		intentFilter = new IntentFilter();  
		// The server's reply may arrive as this broadcast. The receiver acts only when its
		// ChatRoom_Action extra equals the update type's name.
		intentFilter.addAction("com.nxin.zlw.ChatCreateGroupAction");
		
		registerReceiver(updateReceiver, intentFilter);  
	}
	
	/** 接收群名称更新的广播。 */
	class UpdateNameReceiver extends BroadcastReceiver {
	    @Override  
	    public void onReceive(Context context, Intent intent) {
	    	String ChatRoom_Action = intent.getStringExtra("ChatRoom_Action");
			AppLog.debug("=======chatRoomMember:" + ChatRoom_Action + "=======:");

			// Same completion steps as onEventMainThread: stop the dialog and timeout, then save
			// the topic locally when a room id exists. After that it closes the group-creation
			// screen if one is open, broadcasts the room change with the new name and returns the
			// name to the caller.
			if (ChatRoom_Action.equals(NxinChatMessageTypeEnum.update.getName())) {
				dismissProgressDialog();
				cancelTimeout();
				
				try {
					if (StringUtil.isNotNull((Object) chatRoomId)) {
						ChatRoomDal.getInstance().updateTopic(chatRoomId, nameEditText.getText().toString());
					}
					
					AppLogger.debug("ChatUpdateGroupNameActivity-ChatCreateGroupActivity_V2.instance.finish()");
					if (ChatCreateGroupActivity_V3.instance != null) {
						ChatCreateGroupActivity_V3.instance.finish();
					}
					
					// 发送群信息变更的广播信号
					Intent in = new Intent("com.nxin.zlw.Contacts_Broadcast");
					in.putExtra("com.oatong.v2.contacts", "room_change");
					in.putExtra("ChatRoom_Name", nameEditText.getText().toString());
					sendBroadcast(in);
					
					ChatUpdateGroupNameActivity.this.returnResult(nameEditText.getText().toString());
				}
				catch (Exception ext) {
					ext.printStackTrace();
				}
				
				return;
			}
	    }
	}

	private void sendUpdateMessage() {
		//发送群名称修改的消息
		NxinChatMessage msgpack  = new NxinChatMessage();
		msgpack.setTo(ServerConfig.COMPONENT_HOST);
		msgpack.setRoomId(chatRoomId);
		msgpack.setMsgType(NxinChatMessageTypeEnum.update);
		msgpack.setContent(nameEditText.getText().toString());
    	msgpack.setFrom(LoginConfigStore.loadLoginConfig().getJID());
		// The body is the sender's nickname followed by the new name, while the content carries
		// the name alone.
		msgpack.setBody(String.format("%s修改了群名称%s", LoginConfigStore.loadLoginConfig().getNickname(), msgpack.getContent()));
         
		// A false result means the message was not sent, so the dialog and timeout stop at once
		// and a failure toast appears. On success, the activity waits for the broadcast, the event
		// or the timeout.
		Boolean isSendSucced = NxinMessageSender.send(msgpack);
         
         if (!isSendSucced) {
         	dismissProgressDialog();
         	cancelTimeout();
         	ToastUtil.showLongToast("修改群名称失败");
         }
	}
	/**
	 * Synchronized with cancelTimeout so the task field is never replaced and cleared at the same
	 * moment. Each call makes a new task whose message code is the type value times timeoutUnit,
	 * the code timeoutHandler matches.
	 */
	private synchronized void startTimeout(final NxinChatMessageTypeEnum GroupEnum) {
        final int iGroupEnumValue = GroupEnum.getValue();

        downTimerTask = new ThreadTask();
        downTimerTask.setName("ChatUpdateGroupNameActivity_RunDownTimer");
        downTimerTask.setCallback(new ThreadTask.TaskCallback() {
            @Override
            public void onRun() {
                try {
                    isWaiting = true;
                    // A fixed 20000 ms (20 seconds), independent of timeoutUnit.
                    Thread.sleep(20 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Posted through the handler so the dialog and toast run on the UI thread, not the
                // pool thread.
                if (isWaiting) timeoutHandler.sendEmptyMessage(iGroupEnumValue * timeoutUnit);
            }
        });
        
        ThreadPoolManager.getInstance().addTask(downTimerTask);
    }
    
    private synchronized void cancelTimeout() {
        // Does nothing when no task is pending, so calling it twice, or before startTimeout, has
        // no effect.
        if (downTimerTask != null) {
            isWaiting = false;
            ThreadPoolManager.getInstance().removeTask(downTimerTask);
            downTimerTask = null;
        }
    }
    
	private void showProgressDialog(int resource) {
		// Overwrites the field, so only the most recently shown dialog can be dismissed later.
		progressDialog = DialogUtil.showProgress(mContext, resource);
	}
	
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	public void onEventMainThread(ChatMsgChangeEvent event) {
		if (event != null) { 
			AppLog.info(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type + "--" + event.chatRoomType);
		    
			// 收到群名称修改的消息
			if (event.type == ChatMsgChangeEvent.type_msg_chatroom_receive && 
					event.chatRoomType.equals(NxinChatMessageTypeEnum.update.getName())) {
				dismissProgressDialog();
				cancelTimeout();
				
				try {
					if (StringUtil.isNotNull((Object) chatRoomId)) {
						ChatRoomDal.getInstance().updateTopic(chatRoomId, nameEditText.getText().toString());
					}
					
					AppLogger.debug("ChatUpdateGroupNameActivity-ChatCreateGroupActivity_V2.instance.finish()");
					if (ChatCreateGroupActivity_V3.instance != null) {
						ChatCreateGroupActivity_V3.instance.finish();
					}
					
					// 发送群信息变更的广播信号
					Intent in = new Intent("com.nxin.zlw.Contacts_Broadcast");
					in.putExtra("com.oatong.v2.contacts", "room_change");
					in.putExtra("ChatRoom_Name", nameEditText.getText().toString());
					sendBroadcast(in);
					
					ChatUpdateGroupNameActivity.this.returnResult(nameEditText.getText().toString());
				}
				catch (Exception ext) {
					ext.printStackTrace();
				}
			}
		}
	}
}
