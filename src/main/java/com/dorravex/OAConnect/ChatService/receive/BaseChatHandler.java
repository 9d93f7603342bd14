/*
 * Shared helpers for the incoming-packet handlers. Each subclass first calls saveIncomingPacket to
 * answer the server with the received packet's ID, then parses the packet. Subclasses use
 * isFromLoginUser, isDelayed, dispatchTask and notifyNewMessage to decide where the message goes.
 * loginConfig is refreshed by isFromLoginUser and also read directly by subclasses, so its value
 * is whatever was loaded last.
 */
package com.dorravex.OAConnect.ChatService.receive;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Notify.ChatNotificationManager;
import com.dorravex.OAConnect.Task.OfflineMessageTimerManager;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessage3;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;

import org.jivesoftware.smack.packet.Packet;

public class BaseChatHandler {

	protected LoginConfig loginConfig;
	
	public boolean isFromLoginUser(String fromJID) {
		// Reloads the stored config on each call; a null config or a null fromJID throws a
		// NullPointerException.
		loginConfig = LoginConfigStore.loadLoginConfig();
		return fromJID.equals(loginConfig.getJID());
	}
	
	public void dispatchTask(String MsgSource, NxinChatMessageTypeEnum msgType, String publicID, String fromjid, String tojid, String content, Object obj) {
		// Delayed messages are handed to the offline message timer manager instead of being
		// processed immediately.
		OfflineMessageTimerManager.getInstance().saveMessage(MsgSource, msgType, publicID, fromjid, tojid, content, obj);
	}
	
	public void notifyNewMessage(String DBNMsgType,BaseChatMessage basechatmsg) {
		ChatNotificationManager.create(GlobalApplication.globalContext).notifyChatMessage(DBNMsgType,basechatmsg);
	}

	public void saveIncomingPacket(Packet packet, NxinChatMessageBodyStyle styleEnum) {
		// The reply reuses the received packet's ID and the given style, is addressed to the
		// server component and names this client's address, the packet's to, as its sender.
		NxinChatMessage3 received = new NxinChatMessage3(packet.getPacketID(), styleEnum);
		received.setTo(ServerConfig.COMPONENT_NAME);
		received.setFrom(packet.getTo());
		NxinMessageSender.send(received);
	}

	/**
	 * A delay element, not the word delay anywhere in the packet, marks an offline message.
	 */
	protected static boolean isDelayed(Packet packet) {
		// Either the urn:xmpp:delay element or the older jabber:x:delay element counts as a delay.
		return packet.getExtension("delay", "urn:xmpp:delay") != null
				|| packet.getExtension("x", "jabber:x:delay") != null;
	}

}
