/*
 * Decides how an incoming chat message reaches the user. notifyChatMessage and notifyMessage first
 * check the per-chat or per-room mute setting through isNotifyEnabled. When the app is in the
 * foreground they call showNotification, which turns the message into a short summary, prefixes a
 * sender or room name and posts it through NotifyManager. Otherwise they play a ringtone and
 * vibration through playAlert or alertForRoom. The source string (NewChat, NewGroupChat,
 * NewPublicChat and others) chooses both the setting lookup and the naming rule, and
 * AppConfig.currentChatJid decides whether a sound plays or only a vibration.
 */
package com.dorravex.OAConnect.Notify;

import android.app.NotificationManager;
import android.content.Context;

import com.dorravex.OAConnect.Data.MsgDataJsonEnum;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Manager.business.ChatNotifySettings;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomMemberManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Model.ChatRoomMemberModel;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemCardModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.System.System_ConfigManager;

/**
 * create returns a new instance on every call; the only per-instance state is the Context and the
 * NotificationManager obtained from it in the constructor.
 */
public class ChatNotificationManager {
	Context context;
	public ChatNotificationManager(Context context) {
		this.context=context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	public static ChatNotificationManager create(Context context){
		return new ChatNotificationManager(context);
	}
	private NotificationManager notificationManager;
	/**
	 * 聊天通知是否开启
	 * @param MsgSource
	 * @param jid
	 * @param publicID
	 * @return
	 */
	private boolean isNotifyEnabled(String MsgSource,String jid, String publicID){
		// Direct and public-account sources look up the setting by the sender jid, group chats by
		// the room id passed as publicID; any other source finds no setting.
		System_Config_Model Chat_model = null;
        if("NewChat".equals(MsgSource)) {
        	Chat_model = ChatNotifySettings.getChatSetting(jid);
        }else if("NewPublicChat".equals(MsgSource)) {
        	Chat_model = ChatNotifySettings.getChatSetting(jid);
        }else if("NewGroupChat".equals(MsgSource)) {
        	Chat_model = ChatNotifySettings.getChatRoomSetting(publicID);
        }
          
        // A missing setting defaults to enabled; a stored value of "0" means enabled and any other
        // value mutes the chat.
        boolean result = true;
        if(Chat_model!=null) {
        	result = Chat_model.getSystem_Value().equals("0") ? true : false;
        }
		return result;
	}
	/**
	 * Same routing as notifyChatMessage, but with caller-supplied fields and an empty sender name.
	 * In the background a roomid that is blank after trimming selects the one-to-one alert, and
	 * anything else selects the room alert, which also honours the room's own mute entry.
	 */
	public void notifyMessage(String MsgSource, NxinChatMessageTypeEnum msgType, String roomid,
			String jid, String content) {
		if (!isNotifyEnabled(MsgSource,jid, roomid)) {
			return;
		}
		if (CommonUtils.isAppInForeground(context)) {
			showNotification(MsgSource, msgType,roomid, jid, content, "");
		} else {
			if (roomid.trim().equals("")) {
				playAlert(jid);
			} else {
				alertForRoom(jid, roomid);
			}
		}
	}



	/**
	 * For group and public sources the roomid and display name come from the subclass, so
	 * baseChatMsg must be a ChatRoomMessage or a PublicAccount_ChatMessage respectively, or the
	 * cast fails.
	 */
	public void notifyChatMessage(String MsgSource,BaseChatMessage baseChatMsg) {
		String roomid = "";
		String fromName = "";
		NxinChatMessageTypeEnum msgType = baseChatMsg.getmsg_msgtype();
		String jid = baseChatMsg.getmsg_from();
		String content = baseChatMsg.getmsg_content();
		if(MsgSource.equals("NewGroupChat"))
		{
			roomid = ((ChatRoomMessage)baseChatMsg).getmsg_roomid();
			fromName = ((ChatRoomMessage)baseChatMsg).getmsg_fromName();
		}
		if(MsgSource.equals("NewPublicChat"))
		{
			roomid = ((PublicAccount_ChatMessage)baseChatMsg).getmsg_publicid();
			// Public-account messages use the sender jid as the fallback display name.
			fromName = baseChatMsg.getmsg_from();
		}
		// Any other source keeps roomid empty, so in the background it always takes the playAlert
		// path.
		if (!isNotifyEnabled(MsgSource, baseChatMsg.getmsg_from(), roomid)) {
			return;
		}
		if (CommonUtils.isAppInForeground(context)) {
			showNotification(MsgSource, msgType,roomid, jid, content, fromName);
		} else {
			if (roomid.trim().equals("")) {
				playAlert(jid);
			} else {
				alertForRoom(jid, roomid);
			}
		}
	}
	/**
	 * 显示通知栏
	 */
	private void showNotification(String MsgSource, NxinChatMessageTypeEnum msgType,String roomid,
								  String jid,String content, String fromName) {

		// First reduce the content to a one-line summary: audio, image, location and video get
		// fixed phrases, text keeps its body, json is parsed below, and any other type keeps its
		// raw content.
		if(msgType.getValue()==NxinChatMessageTypeEnum.audio.getValue()){
			content="发来了语音";
		}else if(msgType.getValue()==NxinChatMessageTypeEnum.img.getValue()){
			content="发来了图片";
		}else if(msgType.getValue()==NxinChatMessageTypeEnum.location.getValue()){
			content="发来了定位";
		}else if(msgType.getValue()==NxinChatMessageTypeEnum.video.getValue()){
			content="发来了小视频";
		}else if(msgType.getValue()==NxinChatMessageTypeEnum.text.getValue()){
			// 文本消息保留原内容
		}else{
			// Card, forwarding, html and push payloads use the item title and fall back to the
			// generic text when the item model is null; an unparsable payload or an unknown json
			// type also gives the generic text.
			if(msgType.getValue()==NxinChatMessageTypeEnum.json.getValue()){
				MsgDataJsonModel json_model = MsgDataJsonManager.getInstance()
						.parseJson(content);
				if (json_model == null) {
					content = "发来了新消息";
				} else {
					if (json_model.getType().toString()
							.equals(MsgDataJsonEnum.card.toString())) {
						MsgDataJsonItemModel item_card_model = (MsgDataJsonItemModel) json_model
								.getDataModel();
						if (item_card_model != null) {
							content = item_card_model.gettitle();
						} else {
							content = getNewMessageText();
						}
					} else if (json_model.getType().toString()
							.equals(MsgDataJsonEnum.forwarding.toString())) {
						MsgDataJsonItemModel item_forwarding_model = (MsgDataJsonItemModel) json_model
								.getDataModel();
						if (item_forwarding_model != null) {
							content = item_forwarding_model.gettitle();
						} else {
							content = getNewMessageText();
						}
					}else if (json_model.getType().toString()
							.equals(MsgDataJsonEnum.html.toString())) {
						MsgDataJsonItemModel item_forwarding_model = (MsgDataJsonItemModel) json_model
								.getDataModel();
						if (item_forwarding_model != null) {
							content = item_forwarding_model.gettitle();
						} else {
							content = getNewMessageText();
						}
					} else if (json_model.getType().toString()
							.equals(MsgDataJsonEnum.notice.toString())) {
							MsgDataJsonItemModel item_forwarding_model = (MsgDataJsonItemModel) json_model
									.getDataModel();
							if (item_forwarding_model != null) {
								content = item_forwarding_model.gettitle();
							}
						// For notice, the card's top text overrides the item title. With no card
						// data, the item title is kept, or the generic text is used if none was found.
						MsgDataJsonItemCardModel item_card_notice_model=json_model.getCardData();
						if(item_card_notice_model!=null){
							content = item_card_notice_model.getCenterTopTxt();
						}else if(item_forwarding_model == null){
							content = getNewMessageText();
						}
					}else if (json_model.getType().toString()
							.equals(MsgDataJsonEnum.push.toString())) {
						MsgDataJsonItemModel item_forwarding_model = (MsgDataJsonItemModel) json_model
								.getDataModel();
						if (item_forwarding_model != null) {
							content = item_forwarding_model.gettitle();
						} else {
							content = getNewMessageText();
						}
					} else {
						content = "发来了新消息";
					}
					// Final guard: a blank summary, or one containing '{' such as a title that is
					// itself JSON like {"a":1}, is replaced by the generic text.
					if(content.trim().equals("")){
						content = getNewMessageText();
					}
					if(content.trim().contains("{")){
						content = getNewMessageText();
					}
				}
			}
		}

		
		// Nothing is posted unless the app is in the foreground, the same condition both callers
		// use to reach this method.
		if(CommonUtils.isAppInForeground(context))
		{
			
			// A group source with an empty roomid does not match here and falls through to the
			// last else, which posts the generic text with jid as the id.
			if(MsgSource.equals("NewGroupChat")&&!roomid.equals(""))
			{
				//群组消息	roomid表示房间号，jid表示某个成员的jid
				ChatRoomModel chatRoomModel = null;
				// Sender name lookup order: room member remark name, then contact remark name,
				// then contact nickname, then the fromName passed in. An exception during lookup
				// is printed, and the name found so far is kept.
				String memberName = "";
				try {
					ChatRoomMemberModel model=ChatRoomMemberManager.getInstance().findMemberByJid(jid);
					if(model!=null){
						memberName=model.member_remarkName;
					}
					if(memberName.equals("")){
						// 备注为空
						Contacts_Model contacts_model = ContactsCache.getInstance().getByJid(jid);
						if(contacts_model!=null){
							memberName=contacts_model.getRemarkName();
							if(memberName.equals("")){
								// 备注为空时使用昵称
								memberName = contacts_model.getNickName();
							}
						}
					}
					if(memberName.equals("")){
						memberName=fromName;
					}
				}catch (Exception ext){
					ext.printStackTrace();
				}
				
				// Only message types get a prefix. When no sender name was found the room topic is
				// used instead, and if the room is also unknown the summary is posted bare.
				// Example: an image from a member whose remark is "Ops" posts "Ops:发来了图片".
				if (msgType.isMessage()) {
					if (StringUtil.isNotNull((Object) memberName)) {
						content = memberName + ":" + content;
					} else {
						chatRoomModel = ChatRoomDal.getInstance().findByRoomId(roomid);
						if(chatRoomModel!=null){
							String title = chatRoomModel.getroom_topic();
							content = title + ":" + content;
						}
					}
				}
				// The room id, not the member jid, is passed as the id argument.
				NotifyManager.postNotification(context, notificationManager, content, MsgSource, roomid);
			}else{
				if(MsgSource.equals("NewChat"))
				{
					//单聊	jid表示朋友的jid
					String name = "";
					// Direct chat uses the contact remark name, else the nickname. The prefix is
					// added even when both are empty or the contact is unknown, which gives ":"
					// followed by the summary.
					Contacts_Model contacts_model = ContactsCache.getInstance().getByJid(jid);
					if(contacts_model!=null){
						name=contacts_model.getRemarkName();
						if(name.equals("")){
							name = contacts_model.getNickName();
						}
					}

					content = name + ":" + content;
					
					NotifyManager.postNotification(context, notificationManager, content, MsgSource, jid);
				}else{
					if(MsgSource.equals("NewPublicChat"))
					{
						String name = "";
						// The account name is looked up by the sender jid, while the id passed on
						// is the public id carried in roomid.
						PublicAccountModel publicAccount_Model = PublicAccountDAL.getInstance().findByJid(jid);
						if(publicAccount_Model!=null){
							name = publicAccount_Model.getaccount_name();
						}
						content = name + ":" + content;
						NotifyManager.postNotification(context, notificationManager, content, MsgSource, roomid);
					}else{
						if(MsgSource.equals("NewNotifyChat"))
						{
							// Notify sources post the summary without a prefix; remind posts with
							// an empty id, and any unrecognised source posts only the generic text
							// with jid as the id.
							NotifyManager.postNotification(context, notificationManager, content, MsgSource, roomid);
						}else{
							if( MsgSource.equals("RemindNotifyChat")){
								NotifyManager.postNotification(context, notificationManager, content, MsgSource, "");
							}else{
								NotifyManager.postNotification(context, notificationManager, getNewMessageText(), MsgSource, jid);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Generic fallback summary shared by every branch that cannot build a specific one.
	 */
	private String getNewMessageText() {
		return "发来了新消息";
	}
	
	/**
	 * 消息提示音
	 * @param jid
	 */
	private void playAlert(String jid) {
		// Ring and vibrate unless the user is viewing this sender's chat, in which case only
		// vibrate; the ringtone and vibrator each check their own enable flags.
		if (AppConfig.currentChatJid.equals("") || !AppConfig.currentChatJid.equals(jid)){
			ChatNotificationRingtone.create(context).play();
			ChatNotificationVibrator.create(context).vibrate();
		} else{
			ChatNotificationVibrator.create(context).vibrate();
		}
	}
	/**
	 * A per-room config entry keyed by roomid whose trimmed value is "1" silences the room
	 * entirely; no entry, or any other value, allows the alert.
	 */
	private void alertForRoom(String jid,String roomid) {
		boolean single_bol = true;
		AppLog.error("roomid="+roomid);
		System_Config_Model single_model = System_ConfigManager.getInstance()
				.getModel(roomid);
		if (single_model != null) {
			single_bol = single_model.getSystem_Value().trim().equals("1") ? false
					: true;
			AppLog.error("name="+single_model.getSystem_Name()+" value="+single_model.getSystem_Value());
		}


		AppLog.error("(single_bol["+single_bol+"]) ");


		if(single_bol) {
			// The open-chat check compares the sender jid, not the roomid, with
			// AppConfig.currentChatJid.
			if (AppConfig.currentChatJid.equals("") || !AppConfig.currentChatJid.equals(jid)){
				ChatNotificationRingtone.create(context).play();
				ChatNotificationVibrator.create(context).vibrate();
			} else{
				ChatNotificationVibrator.create(context).vibrate();
			}
		}
	}
}
