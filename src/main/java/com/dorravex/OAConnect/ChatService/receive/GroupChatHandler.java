/*
 * Processes group chat packets. After acknowledging a packet, it parses it into a key-value map,
 * builds a ChatRoomMessage through ChatRoomHandler and handles it in two passes. The first pass
 * covers chat messages: it drops echoes of the user's own sends, queues delayed messages, and
 * saves, notifies and broadcasts live ones. The second pass switches on the numeric type and
 * applies room events such as create, invite, update, dismiss, kick and quit to the local room
 * data. The shared loginConfig is reloaded for each packet and used for the own-user checks.
 */
package com.dorravex.OAConnect.ChatService.receive;

import com.dorravex.OAConnect.Data.GroupDataCodeEnum;
import com.dorravex.OAConnect.Manager.bll.message.ChatRoomHandler;
import com.dorravex.OAConnect.Manager.business.ChatNotifySettings;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.ChatRoomMemberModel;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.TimeUtils;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.im.message.GroupChatXmlMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Packet;

public class GroupChatHandler extends BaseChatHandler {

	static GroupChatHandler instance;
	/**
	 * One ChatRoomHandler, made in the constructor, builds, saves and keeps the room data for
	 * every packet this singleton handles.
	 */
	private ChatRoomHandler roomManager;
	
	public static GroupChatHandler getInstance() {
		if (instance == null) {
			instance = new GroupChatHandler();
		}
		
		return instance;
	}
	
	// 构造函数(初始化业务处理类)
	public GroupChatHandler() {
		roomManager = new ChatRoomHandler();
	}
	
	/**
	 * Synchronized on the singleton, so packets are processed one at a time; parse, number and
	 * room errors propagate to the caller.
	 */
	public synchronized void handlePacket(Packet ppacket) throws Exception {
		saveIncomingPacket(ppacket, NxinChatMessageBodyStyle.nxGroup);
		// Refreshed here because the kick, quit and notify branches read loginConfig directly.
		loginConfig = LoginConfigStore.loadLoginConfig();
		boolean isNofiy = true;
		HashMap<String, String> chatRoomMap = NxinMessageSender.parsePacket(ppacket);
		// The type name Error stands for the numeric error type.
		if ("Error".equals(chatRoomMap.get("type"))) {
			// For example, a type of Error becomes the error enum's numeric value as a string, so
			// parseInt below accepts it and the error branch runs.
			chatRoomMap.put("type", "" + NxinChatMessageTypeEnum.error.getValue());
		}
		// Maps that fail validation are ignored entirely, with nothing saved or broadcast.
		if (NxinMessageSender.isValid(chatRoomMap)) {
			ChatRoomMessage chatRoomMsg = roomManager.buildChatRoomMessage(chatRoomMap, ppacket);
            if (chatRoomMsg.getmsg_msgtype().isMessage()) {
            	String isOwn = chatRoomMap.get(GroupChatXmlMessage.ownFlagKey);
            	// A message from the logged-in user is an echo of its own send; it is kept only
            	// when the own flag is exactly "true", and then without a notification.
            	if (isFromLoginUser(chatRoomMsg.getmsg_fromJID())) {
            		if (isOwn == null || !isOwn.equals("true")) {
            			return;
            		}

            		isNofiy = false;
            	}

                // Delayed messages take their timestamp from the delay stamp and go to
                // dispatchTask; they are not saved or notified here.
                if (isDelayed(ppacket)) {
                    long create = TimeUtils.getDelayTime(ppacket.toXML().toString());
                	chatRoomMsg.setmsg_datetime(create);
                	
                	dispatchTask("NewGroupChat", chatRoomMsg.getmsg_msgtype(), chatRoomMsg.getmsg_roomid(), chatRoomMsg.getmsg_from(), chatRoomMsg.getmsg_to(), chatRoomMsg.getmsg_content(), chatRoomMsg);
                } else {
                	// A live message for a room not found locally posts a SyncDataEvent carrying
                	// the message ID.
                	if (ChatRoomDal.getInstance().findByRoomId(chatRoomMsg.getmsg_roomid()) == null) {
                        // 房间不存在，所创建的，需要进行数据同步
                        EventBus.getDefault().post(new MainActivityEvent(chatRoomMsg.getmsg_msgid(), "", new Date(), 2, MainActivityEvent.MainActivityEventType.SyncDataEvent));
                	}
                	
                	ChatRoomMemberModel memberModel = new ChatRoomMemberModel();
                    memberModel.setmember_headico(chatRoomMsg.getmsg_fromIcon());
                    memberModel.setmember_JID(chatRoomMsg.getmsg_from());
                    memberModel.setmember_nickName(chatRoomMsg.getmsg_fromName());
                    
                    // Live messages are saved, then notified unless they are the user's own.
                    roomManager.saveMessage(chatRoomMsg);
                    
                	if (isNofiy) {
                    	notifyGroupChat(chatRoomMap, chatRoomMsg);
                	}
                }

                // Delayed and live messages alike are broadcast once they pass the echo check.
                EventBroadcaster.sendGroupChatMessageEvent(chatRoomMsg);
			} else {
            	// Among non-message types, notifyGroupChat notifies only for create, invite and
            	// update.
            	notifyGroupChat(chatRoomMap, chatRoomMsg);
				// Only update and invite are broadcast here; the other room events raise their own
				// events in the type switch below.
				if (chatRoomMsg.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.update.getValue() || chatRoomMsg.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.invite.getValue()) {
					EventBroadcaster.sendGroupChatMessageEvent(chatRoomMsg);
				}
			}
			
			if (chatRoomMap.get("type") != null) {
				
				String type = chatRoomMap.get("type");
				// A non-numeric type throws NumberFormatException here, which leaves handlePacket.
				int iType = Integer.parseInt(type);
				if (iType == NxinChatMessageTypeEnum.create.getValue()) {
					// Create and invite take identical steps: the room is set up locally, room
					// info is sent, the message is saved and an invite event is raised.
					roomManager.handleCreateRoom(chatRoomMap);
					roomManager.sendRoomInfo(chatRoomMap);
					
					roomManager.saveMessage(chatRoomMsg);
					
					EventBroadcaster.sendChatRoomMessageEvent(NxinChatMessageTypeEnum.invite, "", chatRoomMsg.getmsg_fromJID(), chatRoomMsg.getmsg_roomid());
					
				} else if (iType == NxinChatMessageTypeEnum.invite.getValue()) {
					roomManager.handleCreateRoom(chatRoomMap);
					roomManager.sendRoomInfo(chatRoomMap);
					
					roomManager.saveMessage(chatRoomMsg);
					
					EventBroadcaster.sendChatRoomMessageEvent(NxinChatMessageTypeEnum.invite, "", chatRoomMsg.getmsg_fromJID(), chatRoomMsg.getmsg_roomid());
					
				} else if (iType == NxinChatMessageTypeEnum.update.getValue()) {
					
					// A topic update changes the stored room, saves the message and raises an
					// update event.
					roomManager.updateRoomTopic(chatRoomMap);
					
					roomManager.saveMessage(chatRoomMsg);
					
					EventBroadcaster.sendChatRoomMessageEvent(NxinChatMessageTypeEnum.update, "", chatRoomMsg.getmsg_fromJID(), chatRoomMsg.getmsg_roomid());
					
				} else if (iType == NxinChatMessageTypeEnum.dismiss.getValue()) {
					// Dismissal removes the room locally, sets its new-message notify setting to
					// "0", saves the message and asks chat lists to refresh.
					roomManager.handleRoomDismiss(chatRoomMap);
					ChatNotifySettings.saveNewGroupChatNotify(chatRoomMsg.getmsg_roomid(), "0");
					
					roomManager.saveMessage(chatRoomMsg);
					
					EventBroadcaster.sendDeleteChatMessageListEvent();
					
					EventBroadcaster.sendChatRoomMessageEvent(NxinChatMessageTypeEnum.dismiss, chatRoomMsg.getmsg_fromJID(), chatRoomMsg.getmsg_fromJID(), chatRoomMsg.getmsg_roomid());
					
				} else if (iType == NxinChatMessageTypeEnum.kick.getValue()) {
					// handleMemberLeave runs for every kick, whether or not the logged-in user is
					// among the kicked.
					roomManager.handleMemberLeave(chatRoomMap);
					String toJID = chatRoomMap.get("toJID");

                    String login_jid = loginConfig.getJID();
                    // If the comma-separated toJID lists the login JID, this user was kicked, so
                    // the room is left and its notify setting reset. Otherwise only that member is
                    // removed. A null toJID throws.
                    if (Arrays.asList(toJID.split(",")).contains(login_jid)) {
                        AppLog.debug("=======踢人房间=======:[" + toJID + "]");
                        roomManager.deleteRoomData(chatRoomMsg);
                        ChatNotifySettings.saveNewGroupChatNotify(chatRoomMsg.getmsg_roomid(), "0");
                    } else {
                        roomManager.removeMember(chatRoomMsg, toJID);
                        roomManager.sendRoomInfo(chatRoomMap);
                    }

					AppLog.debug("=======踢人房间=======:" + chatRoomMap.get("type"));
					
					// The kick event is raised in both cases below, after the local data has
					// changed.
					EventBroadcaster.sendChatRoomMessageEvent(NxinChatMessageTypeEnum.kick, chatRoomMsg.getmsg_toJID(), chatRoomMsg.getmsg_fromJID(), chatRoomMsg.getmsg_roomid());
					
				} else if (iType == NxinChatMessageTypeEnum.quit.getValue()) {
					// A null fromJID throws here. If the quitter is the logged-in user, the room
					// is removed like a dismissal; otherwise only that member is removed and room
					// info resent.
					String formJID = chatRoomMap.get("fromJID");
					if (formJID.equals(loginConfig.getJID())) {
						roomManager.handleRoomDismiss(chatRoomMap);
						ChatNotifySettings.saveNewGroupChatNotify(chatRoomMsg.getmsg_roomid(), "0");
					} else {
						roomManager.removeMember(chatRoomMsg, formJID);
						roomManager.sendRoomInfo(chatRoomMap);
						roomManager.handleMemberQuit(chatRoomMap);
					}

					AppLog.debug("=======退出房间=======:" + chatRoomMap.get("type"));
					
					EventBroadcaster.sendChatRoomMessageEvent(NxinChatMessageTypeEnum.quit, formJID, "", chatRoomMsg.getmsg_roomid());
					
				} else if (iType == NxinChatMessageTypeEnum.undisturb.getValue()) {
					// Undisturb changes only raise an event; nothing is saved.
					String formJID = chatRoomMap.get("fromJID");
					AppLog.debug("=======" + NxinChatMessageTypeEnum.undisturb.getTitle() + "=======:" + chatRoomMap.get("type"));
					
					EventBroadcaster.sendChatRoomMessageEvent(NxinChatMessageTypeEnum.undisturb, "", formJID, chatRoomMsg.getmsg_roomid());
					
				} else if (chatRoomMap.get("type").equals("" + NxinChatMessageTypeEnum.error.getValue()) || chatRoomMap.get("type").equals("Error")) {
					// Error messages are saved first. Content reporting that the user is not a
					// room member, or that the room was dismissed, removes the room locally.
					roomManager.saveMessage(chatRoomMsg);
					
					if (chatRoomMsg.getmsg_content().contains("您不是房间成员")) {
						roomManager.handleRoomDismiss(chatRoomMap);
					}
					
					if (chatRoomMsg.getmsg_content().contains("房间已经解散")) {
						roomManager.handleRoomDismiss(chatRoomMap);
					}
					
					// A non-blank error code goes to dispatchEvent, and the MemberInRoom code
					// additionally raises an invite event.
					String Error_Code = chatRoomMap.get("code");
					if (Error_Code != null && !Error_Code.trim().equals("")) {
						roomManager.dispatchEvent(Error_Code, chatRoomMap);
						if (Error_Code.equals("" + GroupDataCodeEnum.MemberInRoom.value())) {
							EventBroadcaster.sendChatRoomMessageEvent(NxinChatMessageTypeEnum.invite, "", chatRoomMsg.getmsg_fromJID(), chatRoomMsg.getmsg_roomid());
						}
					}
				} else if (iType == NxinChatMessageTypeEnum.notify.getValue()) {
					// Notify messages are stored only when they came from another member.
					if (!chatRoomMsg.getmsg_fromJID().equals(loginConfig.getJID())) {
						roomManager.saveMessage(chatRoomMsg);
					}
				} else {
                    // Any other numeric type is broadcast only when the packet is not delayed.
                    if (!isDelayed(ppacket)) {
                        EventBroadcaster.sendGroupChatMessageEvent(chatRoomMsg);
                    }
                }
			}
		}
	}

	private synchronized void notifyGroupChat(HashMap<String, String> chatRoomMap, ChatRoomMessage chatRoomMsg) {
		// Parses the type again, so a non-numeric type throws. Chat messages of any type notify,
		// as do create, invite and update.
		String type = chatRoomMap.get("type");
		int iType = Integer.parseInt(type);

		if (iType == NxinChatMessageTypeEnum.create.getValue() || iType == NxinChatMessageTypeEnum.invite.getValue() || iType == NxinChatMessageTypeEnum.update.getValue() || chatRoomMsg.getmsg_msgtype().isMessage()) {
			notifyNewMessage("NewGroupChat", chatRoomMsg);
		}
	}

}
