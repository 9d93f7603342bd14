/*
 * Shows a one-to-one chat with a single contact on top of a shared chat base activity. onCreate
 * takes the peer JID from the launch intent and reads the contact. If the contact is not stored
 * locally, it asks the server for the contact's details. It then sets up the list and adapter,
 * registers a broadcast receiver, and loads either a page of history or the messages around a
 * searched message. Loaded pages, received or updated messages, collect, resend and location
 * results all arrive on uiHandler, which keeps messageList and msgIdList in step and pushes them
 * to the adapter. The peer JID is stored in AppConfig.currentChatJid while the chat is open and
 * cleared in onDestroy.
 */
package com.dorravex.OAConnect.UI.IM;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.dorravex.OAConnect.Adapter.chat.ChatAdapter;
import com.dorravex.OAConnect.Data.ChatAccountType;
import com.dorravex.OAConnect.Data.SynchronousDataStateEnum;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.CollectionDao;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseChatActivity;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.DateUtil;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.comm.BroadcastManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 联系人对话
 */
public class ChatActivity extends BaseChatActivity implements View.OnClickListener{
	/**
	 * Peer contact read from ContactsManager; it is read again by refreshContact and by the
	 * type-20 change event.
	 */
	private Contacts_Model contact;
	private ChatMessageManager chatDataManager;//本地聊天记录管理
	private ChatBroadcastReceiver chatReceiver;
	private IntentFilter receiverFilter;
	/**
	 * Zero-length array used only as a monitor, shared by the handler's receive case and
	 * onEventMainThread.
	 */
	byte msgLock[] = new byte[0];
	/**
	 * Holds the most recent pause task so onDestroy can remove it from the thread pool.
	 */
	ThreadTask mediaPlayTask;

	public ChatActivity() {
		super(BaseChatEnumType.chat);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// Created before the adapter because the adapter below is given uiHandler.
		initMessageHandler();
		if (loginConfig == null) {
			loginConfig = LoginConfigStore.loadLoginConfig();
		}
		// localUserId is the logged-in user's JID, and chatPeerId is the contact being chatted
		// with.
		localUserId = loginConfig.getJID();
		Intent intent = getIntent();
		if (intent != null) {
			chatPeerId = intent.getExtras().getString("toJid");
			// An empty peer JID ends onCreate here, leaving the list, adapter, receiver and
			// messages uninitialised.
			if (StringUtil.isEmpty((Object) chatPeerId))
				return;
			// getInt yields 0 when the extra is absent, which selects normal paging further down.
			searchMode = intent.getExtras().getInt("SearchChatMsgID");
			// Posts a lookup only when the peer is not stored locally; the reply is handled under
			// request code 2 in networkCallBack.
			sendTextMessage(chatPeerId);// 发送查询联系人信息消息
		}
		contact = ContactsManager.getInstance().findByJid(chatPeerId);
		chatDataManager = ChatMessageManager.getInstance();
		// Highest stored message id and total stored count for this user pair, captured before any
		// page is loaded.
		maxMsgId = chatDataManager.getMaxMessageId(chatPeerId, localUserId);
		reservedIndex = chatDataManager.getMessageCount(chatPeerId, localUserId);
		// Maps each JID to its avatar so the adapter can draw both sides of the conversation.
		headIconMap.put(loginConfig.getJID(), loginConfig.getUserLogoPath());
		headIconMap.put(contact.getJid(), contact.getHeadIcon());
		initViews();
		chatAdapter = new ChatAdapter(mContext, chatListView, uiHandler);
		chatListView.setAdapter(chatAdapter);
		chatListView.setOnScrollListener(scrollListener);
		// Normal transcript mode scrolls to new rows only when the list is already showing the
		// bottom.
		chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		initTitleBar(contact.getContacts_showName(),R.drawable.ic_person);
		bindBarListeners();
		registerChatReceiver();
		if (searchMode == 0) {
			loadMessages(startIndex, pageSize);
		} else {
			loadMessagesAround(searchMode);
		}
		AppConfig.currentChatJid = chatPeerId; 
		AppConfig.currentChatType = ChatAccountType.Chat.toString();
		ChatMessageListManager.getInstance().clearNotification(chatPeerId, localUserId);
	}

	@SuppressLint("HandlerLeak")
	 private void initMessageHandler() {
	  uiHandler = new Handler() {
	   public void handleMessage(Message msg) {
	    switch (msg.what) {
	    // A loaded page replaces messageList entirely; each non-empty id is added to msgIdList
	    // once, so a later receive can tell new messages from updates.
	    case 10887://加载消息
	     List<ChatMessage> temList = (List<ChatMessage>) msg.obj;
	     
	     if (temList != null && temList.size() > 0) {
	      for (ChatMessage message : temList) {
	       if (!TextUtils.isEmpty(message.getmsg_msgid())) {
	        if (!msgIdList.contains(message.getmsg_msgid()))
	         msgIdList.add(message.getmsg_msgid());
	       }
	      }
	      messageList.clear();
	      messageList.addAll(temList);
	      // Reads the oldest stored message (ascending, offset 0, one row). If it is the first row
	      // shown and that row's type is not 20, a separator ChatMessage with only its datetime
	      // and source "2" is put in front.
	      List<BaseChatMessage> mList = convertChatList(ChatMessageManager.getInstance().getMessagesAsc(localUserId, chatPeerId, 0, 1));
	      if(mList != null && mList.size() > 0 && mList.get(0).getmsg_msgid().equals(messageList.get(0).getmsg_msgid()) && messageList.get(0).getType() != 20){
	       BaseChatMessage tempM = new ChatMessage();
	       tempM.setmsg_datetime(mList.get(0).getmsg_datetime());
	       tempM.setmsg_source("2");
	       messageList.add(0,tempM);
	      }
	      chatAdapter.changeList(messageList, headIconMap);
	      chatListView.post(new Runnable() {
	       @Override
	       public void run() {
	        // Selection is posted so it runs after the adapter change is laid out; search mode
	        // shows the top, otherwise the end.
	        if (searchMode > 0)
	         chatListView.setSelection(0); // 设置列表定位项
	        else
	          chatListView.setSelection(messageList.size());
	       }
	      });
	      
	     }
	     break;
	    case 10888://接收消息
	     // A message with an id not yet seen is appended; a known id updates the matching row in
	     // place.
	     synchronized (msgLock) {
	      ChatMessage nchatMsg = (ChatMessage) msg.obj;
	      // Messages without an id are dropped, and return leaves handleMessage without changing
	      // the list.
	      if (TextUtils.isEmpty(nchatMsg.getmsg_msgid())) {
	       return;
	      }
	      AppLog.info(initTag() + "------MsgIdList---" + msgIdList.contains(nchatMsg.getmsg_msgid()) + "---list.size:" + messageList.size());
	      //判断是否是新消息 ，不是，就更新状态
	      if (!msgIdList.contains(nchatMsg.getmsg_msgid())) {
	       msgIdList.add(nchatMsg.getmsg_msgid());
	       //判断是否加时间
	       List<BaseChatMessage> recentList = convertChatList(ChatMessageManager.getInstance().getMessagesDesc(localUserId, chatPeerId, 0, 2));
	       if(recentList != null && recentList.size() > 1){
	        if(DateUtil.isTimeIntervalExceeded(recentList.get(0).getmsg_datetime(),recentList.get(1).getmsg_datetime())){
	         BaseChatMessage tempM = new ChatMessage();
	         tempM.setmsg_datetime(recentList.get(1).getmsg_datetime());
	         tempM.setmsg_source("2");
	         messageList.add(tempM);
	        }
	       }
	       messageList.add(nchatMsg);
	      } else if (indexOfMessage(nchatMsg.getmsg_msgid()) >= 0) {
	       //更新状态
	       messageList.get(indexOfMessage(nchatMsg.getmsg_msgid())).setmsg_state(nchatMsg.getmsg_state());
	       messageList.get(indexOfMessage(nchatMsg.getmsg_msgid())).setmsg_url(nchatMsg.getmsg_url());
	       messageList.get(indexOfMessage(nchatMsg.getmsg_msgid())).setmsg_property(nchatMsg.getmsg_property());
	       messageList.get(indexOfMessage(nchatMsg.getmsg_msgid())).setmsg_size(nchatMsg.getmsg_size());
	       messageList.get(indexOfMessage(nchatMsg.getmsg_msgid())).setmsg_content(nchatMsg.getmsg_content());
	       messageList.get(indexOfMessage(nchatMsg.getmsg_msgid())).setmsg_path(nchatMsg.getmsg_path());
	      }
	      // Same leading-separator check as on page load, repeated because appends may have
	      // changed the first row.
	      List<BaseChatMessage> tempList = convertChatList(ChatMessageManager.getInstance().getMessagesAsc(localUserId, chatPeerId, 0, 1));
	      if(tempList != null && tempList.size() > 0 && tempList.get(0).getmsg_msgid().equals(messageList.get(0).getmsg_msgid()) && messageList.get(0).getType() != 20){
	       BaseChatMessage tempM = new ChatMessage();
	       tempM.setmsg_datetime(tempList.get(0).getmsg_datetime());
	       tempM.setmsg_source("2");
	       messageList.add(0,tempM);
	      }
	      AppLog.info(initTag()+"======baseActivity消息发送状态"+"---list.size:"+messageList.size());
	      chatAdapter.changeList(messageList, headIconMap);
	      // resending suppresses one scroll to the end and is reset here, so the next receive
	      // scrolls normally.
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
	    case 20001://收藏消息
	     AppLog.info("收藏消息------------");
	     BaseChatMessage baseChatMessage = (BaseChatMessage) msg.obj;
	     collectMessage(baseChatMessage);
	     break;
	    case 10890://重发消息
	     Bundle bundle = msg.getData();
	     if(bundle != null){
	      // The view holder travels serialized in the Bundle and the message in obj; both go to
	      // resendWithConfirm.
	      ChatViewHolder holder = (ChatViewHolder) bundle.getSerializable("holder");
	      ChatMessage chatMsg = (ChatMessage) msg.obj;
	      resendWithConfirm(holder, chatMsg);
	     }
	     break;
	    case 10002://定位结果
	     Bundle bLo = msg.getData();
	     if (bLo != null) {
	      AppLog.info("location-chat-r:" + bLo.getInt("r"));
	      // Only r == 1 can lead to sending; any other value shows the text under "m" as a toast.
	      if (bLo.getInt("r") == 1) {
	       String longitude = bLo.get("longitude").toString().trim();
	       String latitude = bLo.get("latitude").toString().trim();
	       AppLog.info("location-chat-lng:" + longitude + "lat:" + latitude);
	       String address = "";
	       if (bLo.getString("desc") != null) {
	        address = bLo.getString("desc").toString();
	       }
	       // Longitude, latitude and address must all be non-blank, e.g. a result without desc
	       // leaves address empty and shows the failure toast.
	       if (!longitude.trim().equals("") && !latitude.trim().equals("") && !address.trim().equals("")) {
	        sendLocationMessage(longitude, latitude, address);
	       } else {
	        Toast.makeText(ChatActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
	       }
	      } else {
	       ToastUtil.showToast(bLo.getString("m"));
	      }
	     }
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
		// A new task is queued on every pause, and only the latest one is kept for removal in
		// onDestroy.
		mediaPlayTask = new ThreadTask();
		mediaPlayTask.setCallback(new ThreadTask.TaskCallback() {
			@Override
			public void onRun() {
				try {
					messageHandler.sendEmptyMessage(50102);//停止媒体播放
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(toolBox.getWindowToken(), 0);
				} catch (Exception ext) {
					// Exceptions inside the pool task are printed and never reach the activity.
					ext.printStackTrace();
				}
			}
		});
		mediaPlayTask.setName("ChatActivity_mediaPlay");
		ThreadPoolManager.getInstance().addTask(mediaPlayTask);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// chatReceiver is null when onCreate returned early on an empty peer JID, so unregistering
		// is skipped then.
		if (chatReceiver != null) {
			unregisterReceiver(chatReceiver);
		}
		if (mediaPlayTask != null) {
			ThreadPoolManager.getInstance().removeTask(mediaPlayTask);
		}
		AppConfig.currentChatJid = "";
	}

	@Override
	public void handleChatEvent(ChatMessageEvent event) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppLog.info(initTag() + "---onKeyDown---");
			// Back first closes an open tool panel; the chat finishes only when closePanel reports
			// nothing was closed, and the key is consumed either way.
			if (!toolBox.closePanel()) {
				finishChat();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	//注册消息接受器
		private void registerChatReceiver() {
			chatReceiver = new ChatBroadcastReceiver();
			receiverFilter = new IntentFilter();
			receiverFilter.addAction("com.nxin.zlw.CHAT_RECEIVED");
			receiverFilter.addAction("com.nxin.zlw.delfriend");
			registerReceiver(chatReceiver, receiverFilter);
		}
		
		private class ChatBroadcastReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// CHAT_RECEIVED carries the packet id under a key equal to the action name and
					// marks that message Success; delfriend closes the chat.
					if (intent.getAction().equals("com.nxin.zlw.CHAT_RECEIVED")) {
						String packetID = intent.getExtras().getString("com.nxin.zlw.CHAT_RECEIVED");
						updateMsgStateEnum(packetID, NxinChatMessageStateEnum.Success);
					} else if (intent.getAction().equals("com.nxin.zlw.delfriend")) {
						finish();
					}
					
				} catch (Exception ext) {
					ext.printStackTrace();
				}
			}
		}
		
	
	void bindBarListeners() {
		bar_right.setOnClickListener(this);
		bar_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left:
			if (!toolBox.closePanel()) {
				finishChat();
			}
			break;
		case R.id.bar_right:
			// Opens the extra-functions screen, passing both JIDs as from and to.
			Intent intent = new Intent(this, ChatMoreFunctionActivity.class);
			intent.putExtra("from", localUserId);
			intent.putExtra("to", chatPeerId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void networkCallBack(ResponseWrapper message) {
		switch (message.requestCode) {
		case 0x01:
			// A successful 0x01 repeats the contact lookup for chatPeerId.
			if (message.response.code == 0) {
				sendTextMessage(chatPeerId);
			}
			break;
		case 0x02:
			if (message.response.code == 0) {
				// The parsed contact is saved, the avatar and title are refreshed, and a
				// sync-success broadcast is sent.
				JsonObject userObject = message.response.domains.get("userInfo").getAsJsonObject();
				if (userObject != null) {
					Contacts_Model contactsmodel = JsonUtil.fromJson(userObject.toString(), Contacts_Model.class);
					if (contactsmodel != null) {
						ContactsManager.getInstance().saveContact(contactsmodel);
						refreshContact();
						BroadcastManager.sendSynchronousDataBroadcast(GlobalApplication.globalContext, SynchronousDataStateEnum.SynchronousDataSuccess);
					}
				}
			}
			break;
		case 100:
			if (message.response.code == 0) {
				// The collected item is marked synced only after the server accepts it, then
				// stored locally.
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
	 * Sends no chat message: for a non-empty JID not yet stored, it posts request 002009 carrying
	 * the JID, with request code 2.
	 */
	private void sendTextMessage(String jid) {
		if (!StringUtil.isNotEmpty((Object) jid)) {
			return;
		}
		if (!ContactsManager.getInstance().existsByJid(jid)) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("jid", jid);
			this.httpPost(2, "", ResponseParser.buildRequest("002009", 2, jsonObject, null));
		}
	}
	
	private void refreshContact()
	{
		// Re-reads the contact after networkCallBack saved it, so the avatar map and title show
		// the fetched details.
		contact = ContactsManager.getInstance().findByJid(chatPeerId);
		headIconMap.put(contact.getJid(), contact.getHeadIcon());
		bar_title.setText(contact.getContacts_showName());
	}
	
	public void onEventMainThread(ChatMsgChangeEvent event) {
		if (event != null) {
			AppLog.info(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type);
			// Takes msgLock, the same monitor as the handler's receive case, so list changes from
			// both paths do not interleave.
			synchronized (msgLock) {
				if (event.type == 24) {//发送消息
					// Only events whose sender equals chatPeerId are counted in sentMsgCount and
					// passed to the handler.
					if (event.chatMsg != null && event.chatMsg.getmsg_from().equals(this.chatPeerId)) {
						sentMsgCount++;
						sendMessageToHandler(event.chatMsg);
					}
				} else if (event.type == 20) {
					//修改资料
					contact = ContactsManager.getInstance().findByJid(this.chatPeerId);
					initTitleBar(contact.getContacts_showName(),R.drawable.ic_person);
				}
			}
		}
	}
}
