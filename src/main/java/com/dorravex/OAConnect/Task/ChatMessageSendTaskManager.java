/*
 * Keeps chat messages being sent until they are acknowledged or time out, polling every 500 ms
 * after a 200 ms start delay. addMessage records the sender under its packet ID, sends once and
 * starts the shared timer. execute then checks each entry against GlobalApplication.receivedMap:
 * it reports success, reports failure after 30 s, or resends after 10 s without a send. Both paths
 * synchronize on lock. Finished IDs are gathered during the loop and removed from the map only
 * after it ends.
 */
package com.dorravex.OAConnect.Task;

import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.im.message.MessageSender2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: ChatMessageSendTaskManager
 * @Description: 消息发送管理--针对聊天
 */
public class ChatMessageSendTaskManager extends BaseTimerTaskManager {

    private static ChatMessageSendTaskManager instance = null;
    byte[] lock = new byte[1];
    private String managerTag = "ChatMessageSendTaskManager";
    private Map<String, MessageSender2> messageSenders = new HashMap<String, MessageSender2>();
    /**
     * Packet IDs finished during one execute pass. They are removed from messageSenders after the
     * loop, so the map is not changed while its key set is being walked.
     */
    private List<String> finishedPacketIds = new ArrayList<String>();

    public ChatMessageSendTaskManager(TimerTaskBuilder builder) {
        super(builder);
    }


    public static synchronized ChatMessageSendTaskManager getInstance() {
        if (null == instance) {
            instance = new ChatMessageSendTaskManager(new TimerTaskBuilder().setPeriod(500).setStartDelay(200));
        }
        return instance;
    }

    /**
     * 添加新的发送消息
     *
     * @param messageSender
     */
    public void addMessage(String packetID, MessageSender2 messageSender) {
        synchronized (lock) {
            messageSenders.put(packetID, messageSender);
            messageSender.send();
            try {
                this.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 定时执行的任务：检查消息发送状态，超时重发
     */
    @Override
    public void execute() {
        synchronized (lock) {
            for (String packetID : messageSenders.keySet()) {
                if (GlobalApplication.receivedMap.containsKey(packetID)) {
                    removePacketId(packetID);
                    messageSenders.get(packetID).onSendSuccess();
                    AppLog.info("==========================消息发送成功");
                    continue;
                }
                long currentTime = System.currentTimeMillis();
                Long startTimer = messageSenders.get(packetID).getCreateTime();
                // Timeout is measured from the sender's creation time, not its last send. A
                // message created at t=0 and never acknowledged is reported failed on the first
                // tick past t=30000, however many times it was resent.
                if (currentTime - startTimer > 30000) {//若循环发送消息一定时间后仍然不成功，则尝试将发送对象移除队列
                    AppLog.info("==========================消息发送失败");
                    removePacketId(packetID);
                    messageSenders.get(packetID).onSendFailure();
                    continue;
                }
                if (messageSenders.get(packetID) != null) {
                    // Resends are spaced at least 10 s after the previous send, so inside the 30 s
                    // window a message is resent about every 10 s.
                    if (currentTime - messageSenders.get(packetID).getSendTime() >= 10000) {
                        messageSenders.get(packetID).send();
                        AppLog.info("==========================消息重新尝试发送=" + packetID);
                    }
                }
            }
            for (String packetID : finishedPacketIds) {
                messageSenders.remove(packetID);
            }
            finishedPacketIds.clear();
        }
    }

    private synchronized void removePacketId(String packetId) {
        finishedPacketIds.add(packetId);
        if (GlobalApplication.receivedMap.containsKey(packetId))
            GlobalApplication.receivedMap.remove(packetId);
    }
}
