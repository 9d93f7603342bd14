/*
 * Collects offline chat messages into ChatOfflineMessageCache and, once arrivals pause, flushes
 * the cache and raises one notification. saveMessage stores a model for each message, remembers
 * the latest source, type, room, sender and content, and starts a 1 s timer. The timer task calls
 * flush when more than 500 ms have passed since the last save. flush notifies using the remembered
 * fields, flushes the cache and cancels the timer. saveMessage and the tick both hold lock, so a
 * flush run from the tick sees a consistent set of remembered fields.
 */
package com.dorravex.OAConnect.Task;

import android.content.Context;

import com.dorravex.OAConnect.Manager.archive.ChatOfflineMessageCache;
import com.dorravex.OAConnect.Model.chat.ChatOfflineMessageCacheModel;
import com.dorravex.OAConnect.Notify.ChatNotificationManager;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: OfflineMessageTimerManager
 * @Description: 本地离线消息缓存+计时器管理--针对聊天消息
 */
public class OfflineMessageTimerManager {

    private static Timer timer;
    private static OfflineMessageTimerTask task;
    private static OfflineMessageTimerManager instance = null;
    String msgSource;
    NxinChatMessageTypeEnum msgType;
    String roomId;
    long lastActivityTime;
    /**
     * Only the most recent message's fields are kept, so the notification after a burst describes
     * the last message saved.
     */
    private String content = "";
    private String fromJid = "";
    String managerTag = "ChatMsgOfflineTimerManager";
    byte[] lock = new byte[1];
    private Context context = GlobalApplication.globalContext;

    public static synchronized OfflineMessageTimerManager getInstance() {
        if (null == instance) {
            instance = new OfflineMessageTimerManager();
        }
        return instance;
    }

    public void saveMessage(String msgSource, NxinChatMessageTypeEnum msgType, String roomId, String fromJid, String toJid, String content,
                            Object object) {
        synchronized (lock) {
            this.msgSource = msgSource;
            this.msgType = msgType;
            this.roomId = roomId;
            this.fromJid = fromJid;
            this.content = content;
            ChatOfflineMessageCacheModel model = new ChatOfflineMessageCacheModel();
            model.setContent(content);
            model.setFromJID(fromJid);
            model.setToJID(toJid);
            model.setMsgSource(msgSource);
            model.setMsgType(msgType);
            model.setRoomID(roomId);
            model.setObject(object);
            ChatOfflineMessageCache.getInstance().addMessage(model);
            lastActivityTime = System.currentTimeMillis();
            startTimer();
        }
    }

    public void startTimer() {
        if (task == null) {
            task = new OfflineMessageTimerTask();
        }
        if (timer == null) {
            timer = new Timer();
            timer.schedule(task, 0, 1000);
        }
    }

    public void sendNotification() {
        // The notification is raised only when CommonUtils.isAppInForeground returns true. Any
        // exception from building or posting it is printed and does not stop the cache flush.
        if (CommonUtils.isAppInForeground(context)) {
            try {
                ChatNotificationManager
                        .create(context)
                        .notifyMessage(msgSource, msgType, roomId, fromJid, content);
            } catch (Exception ext) {
                ext.printStackTrace();
            }
        }
    }

    public synchronized void flush() {
        sendNotification();
        ChatOfflineMessageCache.getInstance().flush();
        // Cancelling and nulling both the task and the timer lets the next saveMessage create new
        // ones, because cancelled ones cannot be reused.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class OfflineMessageTimerTask extends TimerTask {
        @Override
        public void run() {
            synchronized (lock) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastActivityTime > 500) {
                    flush();
                }
            }
        }
    }
}
