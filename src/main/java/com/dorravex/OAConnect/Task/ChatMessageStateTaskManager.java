/*
 * Tracks delivery state for a batch of chat messages, checking every 5 s after a 5 s delay.
 * setMessageSenders replaces the whole tracked map with the caller's and sends each entry, and
 * startRunTimer starts the timer. Each execute pass marks an ID Success if it appears in
 * GlobalApplication.receivedMap, or Failure once 30 s have passed since creation. flushRemoved
 * then drops those IDs and hands the collected states to MessageStateManager in one call. execute
 * itself never calls send.
 */
package com.dorravex.OAConnect.Task;

import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.im.message.MessageSender2;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.Manager.bll.message.MessageStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: ChatMessageStateTaskManager
 * @Description: 消息状态管理--针对聊天
 */
public class ChatMessageStateTaskManager extends BaseTimerTaskManager {

    private static ChatMessageStateTaskManager instance = null;
    byte[] lock = new byte[1];
    private Map<String, MessageSender2> messageSenders = new HashMap<String, MessageSender2>();
    private List<String> removedPacketIds = new ArrayList<String>();
    /**
     * Per-pass results keyed by packet ID. updateState fills it, and it is cleared after each
     * batch is handed to MessageStateManager.
     */
    private HashMap<String, NxinChatMessageStateEnum> messageStates = new HashMap<String, NxinChatMessageStateEnum>();

    public ChatMessageStateTaskManager(TimerTaskBuilder builder) {
        super(builder);
    }

    public static synchronized ChatMessageStateTaskManager getInstance() {
        if (null == instance) {
            instance = new ChatMessageStateTaskManager(new TimerTaskBuilder().setPeriod(5000).setStartDelay(5000));
        }
        return instance;
    }

    /**
     * 添加新的发送消息
     *
     * @param messageSenders
     */
    public void setMessageSenders(Map<String, MessageSender2> messageSenders) {
        synchronized (lock) {
            // The caller's map is kept by reference, not copied, so the caller's later changes to
            // it are seen by execute.
            this.messageSenders = messageSenders;
            if (messageSenders.size() > 0) {
                for (String packetID : messageSenders.keySet()) {
                    messageSenders.get(packetID).send();
                }
            }
            AppLog.info("==========================addChatMessage");
        }
    }

    /**
     * 开启执行定时任务
     */
    public void startRunTimer() {
        try {
            this.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.info("==========================startRunTimer");
    }

    @Override
    public void execute() {
        synchronized (lock) {
            // One timestamp is taken per pass, so every entry in a pass is judged against the same
            // moment.
            long currentTime = System.currentTimeMillis();
            for (String packetID : messageSenders.keySet()) {
                if (GlobalApplication.receivedMap.containsKey(packetID)) {
                    removePacketId(packetID);
                    updateState(packetID, NxinChatMessageStateEnum.Success);
                    AppLog.info("==========================消息发送成功");
                    continue;
                }
                Long startTimer = messageSenders.get(packetID).getCreateTime();
                if (currentTime - startTimer > 30000) {//若循环发送消息一定时间后仍然不成功，则尝试将发送对象移除队列
                    AppLog.info("==========================消息发送失败");
                    removePacketId(packetID);
                    updateState(packetID, NxinChatMessageStateEnum.Failure);
                    continue;
                }
                AppLog.info("==========================消息重新尝试发送");
            }
            // Runs after the loop, so entries leave messageSenders only once iteration over its
            // key set is done. It also runs on a pass that finished nothing, handing over an empty
            // state map.
            flushRemoved();
        }
    }

    private synchronized void updateState(String packetId, NxinChatMessageStateEnum state) {
        messageStates.put(packetId, state);
    }

    private synchronized void flushRemoved() {
        for (String packetId : removedPacketIds) {
            messageSenders.remove(packetId);
        }
        MessageStateManager.getInstance().updateStates(messageStates);
        messageStates.clear();
        removedPacketIds.clear();
    }

    private synchronized void removePacketId(String packetId) {
        removedPacketIds.add(packetId);
        if (GlobalApplication.receivedMap.containsKey(packetId))
            GlobalApplication.receivedMap.remove(packetId);
    }
}
