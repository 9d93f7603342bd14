/*
 * Handles one-to-one chat packets. After acknowledging the packet, it parses it, builds a
 * ChatMessage and saves it. Unless the sender is blacklisted, it then decides whether the message
 * is the user's own send, a delayed message or a live one. Own sends have their from and to
 * swapped, delayed messages go to dispatchTask, and live ones update the contact through
 * handleChatMessage. Every message that gets this far raises a receive event, but only live
 * messages from others raise a notification.
 */
package com.dorravex.OAConnect.ChatService.receive;

import com.dorravex.OAConnect.Manager.bll.message.ChatMessageHandler;
import com.dorravex.OAConnect.Manager.chatroom.BlacklistManager;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.TimeUtils;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Packet;

public class SingleChatHandler extends BaseChatHandler {

	static SingleChatHandler instance;
	private ChatMessageHandler messageManager;

	public static SingleChatHandler getInstance() {
		if (instance == null) {
			instance = new SingleChatHandler();
		}

		return instance;
	}

	// 构造函数(初始化业务处理类)
	public SingleChatHandler() {
		messageManager = new ChatMessageHandler();
	}

	/**
	 * Synchronized on the singleton; parse and storage errors propagate to the caller.
	 */
	public synchronized void handlePacket(Packet ppacket) throws Exception{

		//定义消息来源
        //因为ppacket.getFrom()的值带有资源后缀(形如 user@host/spark),所以以下操作获取去掉资源后的值
		saveIncomingPacket(ppacket, NxinChatMessageBodyStyle.nxChat);
        String from = StringUtil.getBareJid(ppacket.getFrom());
        //ppacket.getFrom()的值即XMPP协议中From的值,这儿的ppacket应该就是Smack定义的Packet
        //NxinMessageSender这个类只是个处理类，里面都是静态方法
        HashMap<String, String> chatMap = NxinMessageSender.parsePacket(ppacket);
        // Maps that fail validation are neither built nor saved.
        if(NxinMessageSender.isValid(chatMap)) {
            ChatMessage chatMsg = messageManager.buildChatMessage(chatMap, ppacket);
            // The own flag counts only as the exact string "true". The message is saved before the
            // blacklist check, so a blacklisted sender's message is stored but raises no event or
            // notification.
            String isOwn = chatMap.get("isOwn");

            // 保存消息
            messageManager.saveMessage(chatMsg);

            // 检查是否在黑名单中
            if(!BlacklistManager.getInstance().existsByJid(from)) {
                boolean isNofiy = true;
                if (isOwn != null && isOwn.equals("true")) {
                    // For example, an own send from A to B becomes from B to A with source "0",
                    // and it is not notified.
                    String oldto = chatMsg.getmsg_to();
                    String oldfrom = chatMsg.getmsg_from();
                    chatMsg.setmsg_from(oldto);
                    chatMsg.setmsg_to(oldfrom);

                    chatMsg.setmsg_source("0");
                    isNofiy = false;
                } else {
                    // Without the own flag, a message whose sender is the logged-in user is
                    // dropped here, although it was already saved above.
                    if (isFromLoginUser(chatMsg.getmsg_from())) {
                        return;
                    }
                }

                String xml = ppacket.toXML().toString();
                boolean isDelayed = isDelayed(ppacket);
                // A delay element in the packet marks it as delayed. Delayed messages
                // take their time from the delay, are queued through dispatchTask instead of
                // updating the contact, and never notify.
                if (isDelayed) {
                    // 这里需要获取发送的时间
                    long create = TimeUtils.getDelayTime(xml);

                    chatMsg.setmsg_datetime(create);
                    dispatchTask("NewChat", chatMsg.getmsg_msgtype(), "", chatMsg.getmsg_from(), chatMsg.getmsg_to(), chatMsg.getmsg_content(), chatMsg);
                } else {
                    // 更新联系人
                    messageManager.handleChatMessage(chatMsg);
                }

                // 通知有新消息
                EventBroadcaster.sendChatReceiveEvent(chatMsg);

                // Delayed messages and own sends never notify; the receive event above is still
                // sent for both.
                if (!isDelayed && isNofiy) {
                    notifyNewMessage("NewChat",chatMsg);
                }
            }
        }
	}
}
