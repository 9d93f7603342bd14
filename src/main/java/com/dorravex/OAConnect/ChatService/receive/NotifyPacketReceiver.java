/*
 * Processes notify-style packets by building a NotifyChatMessage and branching on its type. A kick
 * from a different device id stores the kick text and logs this client out. A web-quit packet
 * sends a web state broadcast. A circle-trend packet is deduplicated by message id, raises the
 * trend counter, stores the parsed trend and posts three UI events.
 */
package com.dorravex.OAConnect.ChatService.receive;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.archive.ThreadIdSet;
import com.dorravex.OAConnect.Manager.business.LogoutManager;
import com.dorravex.OAConnect.Manager.bll.circle.CircleTrendsCounter;
import com.dorravex.OAConnect.Manager.bll.message.NotifyMessageBuilder;
import com.dorravex.OAConnect.Manager.circle.CircleTrendsDbManager;
import com.dorravex.OAConnect.Manager.circleparse.CircleTrendParser;
import com.dorravex.OAConnect.Model.chat.NotifyChatMessage;
import com.dorravex.OAConnect.Model.circle.circle_trends_list_model;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.comm.BroadcastManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

/**
 * Handles notify packets: kick-off, web logout and circle trend updates.
 */
public class NotifyPacketReceiver extends BaseChatHandler {

    static NotifyPacketReceiver instance;
    /**
     * Created once per instance in the constructor and reused to build every notify message.
     */
    private NotifyMessageBuilder messageBuilder;

    public static NotifyPacketReceiver getInstance() {
        if (instance == null) {
            instance = new NotifyPacketReceiver();
        }
        return instance;
    }

    public NotifyPacketReceiver() {
        messageBuilder = new NotifyMessageBuilder();
    }

    /**
     * Synchronized on the shared instance. Unlike the normal-packet receiver, exceptions from
     * parsing or handling propagate to the caller. The raw packet is saved before anything else.
     */
    public synchronized void handleNotifyPacket(Packet packet) throws Exception {
        saveIncomingPacket(packet, NxinChatMessageBodyStyle.nxNotify);

        HashMap<String, String> chatMap = NxinMessageSender.parsePacket(packet);
        if (NxinMessageSender.isValidChatMap(chatMap)) {
            NotifyChatMessage notifyChatMsg = messageBuilder.buildNotifyMessage(chatMap, packet);
            if (notifyChatMsg.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.kick.getValue()) {
                // Presence of "deviceId" is checked on the raw map, while the value compared below
                // is read from the built message.
                if (chatMap.get("deviceId") != null) {
                    String deviceId = notifyChatMsg.getmsg_deviceId();
                    String content = notifyChatMsg.getmsg_content();
                    // A kick carrying this device's own id is ignored; only another device's id
                    // stores the content and logs out.
                    if (!deviceId.equals(StringUtil.getDeviceId())) {
                        // logged in on another device: log out here
                        AppConfig.kickMessage = content;
                        LogoutManager.getInstance().logout(GlobalApplication.globalContext);
                    }
                }
            }
            if (notifyChatMsg.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.webqiut.getValue()) {
                BroadcastManager.sendWebOAStateBroadcast(GlobalApplication.globalContext, 0, "app");
            }
            if (notifyChatMsg.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.circle_trends_data.getValue()) {

                AppLog.info("Notify=====--setCircleTrendsNumber");
                // each trend message is counted only once
                if (StringUtil.isNotEmpty((Object) notifyChatMsg.getmsg_content())) {
                    // The message id, as a string, is the deduplication key, so a trend
                    // redelivered with the same id is counted and stored only once.
                    if (!ThreadIdSet.getInstance().contains(notifyChatMsg.getmsg_msgid() + "")) {
                        // Example: a current count of 3 yields 4; a count of 0 or below yields 1.
                        // The result is passed to addTrendsNumber.
                        int number = CircleTrendsCounter.getInstance().getTrendsNumber();
                        if (number > 0) {
                            ++number;
                        } else {
                            number = 1;
                        }
                        // The id is marked and the counter raised before the JSON is parsed, so if
                        // parsing throws, the id stays marked and the exception leaves the method.
                        ThreadIdSet.getInstance().add(notifyChatMsg.getmsg_msgid() + "");
                        CircleTrendsCounter.getInstance().addTrendsNumber(number);
                        AppLog.info("Notify=====--setCircleTrendsNumber");
                        packet.toXML().toString();
                        JSONObject trendsJson = new JSONObject(notifyChatMsg.getmsg_content()).getJSONObject("data");
                        circle_trends_list_model model = CircleTrendParser.getInstance().parseTrend(trendsJson);
                        // The stored trend takes the message id as its trend id, matching the
                        // deduplication key above.
                        model.setTrendsId(notifyChatMsg.getmsg_msgid() + "");
                        CircleTrendsDbManager.getInstance().insert(model);
                        CircleNoteMsgEvent msgEvent = new CircleNoteMsgEvent("", "", new Date(), 0, null, CircleNoteMsgEvent.CircleNoteSource.NxinChatMessagePacketReceiveNotify);
                        EventBus.getDefault().post(msgEvent);
                        MainActivityEvent mea = new MainActivityEvent("", "", new Date(), 0, MainActivityEvent.MainActivityEventType.CircleTrendNumber);
                        EventBus.getDefault().post(mea);
                        CircleFragmentCircleListMsgEvent cm = new CircleFragmentCircleListMsgEvent("", "", new Date(), 0);
                        EventBus.getDefault().post(cm);
                    }
                }
            }
        }

    }

}
