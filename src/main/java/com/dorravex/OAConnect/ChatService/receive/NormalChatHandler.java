/*
 * Handles normal-type packets that carry pushed data. After acknowledging the packet it parses it,
 * then skips blacklisted senders and packets judged expired by their delay time. For json-type
 * messages it saves the content as a car log and posts a SendCarAddLog event. Every exception,
 * including a non-numeric type, is printed and swallowed.
 */
package com.dorravex.OAConnect.ChatService.receive;

import com.dorravex.OAConnect.Manager.archive.CarLogManager;
import com.dorravex.OAConnect.Manager.chatroom.BlacklistManager;
import com.dorravex.OAConnect.Model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.TimeUtils;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Packet;

public class NormalChatHandler extends BaseChatHandler {

	static NormalChatHandler instance;

	public static NormalChatHandler getInstance() {
		if (instance == null) {
			instance = new NormalChatHandler();
		}

		return instance;
	}
	
	/**
	 * Synchronized on the singleton, so packets are processed one at a time.
	 */
	public synchronized void handlePacket(Packet ppacket) {
		saveIncomingPacket(ppacket, NxinChatMessageBodyStyle.nxNormal);
		try {
			HashMap<String, String> msgMap = NxinMessageSender.parsePacket(ppacket);
			// Invalid maps and maps without a type are ignored after the acknowledgement.
			if (NxinMessageSender.isValid(msgMap)) {
				if (msgMap.get("type") != null) {
					String type = msgMap.get("type");
					int itype = Integer.parseInt(type);

					// Resources are stripped so that the blacklist is checked against the bare
					// JID.
					String from = StringUtil.getBareJid(ppacket.getFrom());
					String to = StringUtil.getBareJid(ppacket.getTo());

                    // 检查是否在黑名单中
                    if(!BlacklistManager.getInstance().existsByJid(from)) {
                        // Normal消息类型，接收推送数据服务
                        long msgSentTime = System.currentTimeMillis();
                        // Any packet whose XML text contains "delay" has its delay time read; if
                        // DateUtil2.isExpired judges that time expired against the current time,
                        // the packet is dropped.
                        if (ppacket.toXML().toString().contains("delay")) {
                            long create = TimeUtils.getDelayTime(ppacket.toXML().toString());
                            if (DateUtil2.isExpired(create, System.currentTimeMillis(), 5, 5)) {
                                return;
                            }
                        }

                        // Only json-type messages with a content key have an effect; other types
                        // are acknowledged and otherwise ignored.
                        if (itype == NxinChatMessageTypeEnum.json.getValue()) {
                            if (msgMap.containsKey("content")) {
                                String str = msgMap.get("content");
                                CarLogManager.getInstance().saveCarLog(str);
                                // The car log is saved before the event is posted, so it is
                                // already stored when listeners receive the event.
                                EventBus.getDefault().post(new MainActivityEvent("", "", new Date(), 1, MainActivityEvent.MainActivityEventType.SendCarAddLog));
                            }
                        }
                    }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
