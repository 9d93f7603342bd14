/*
 * Tracks one outgoing NxinMessage through its send attempts. A bind method stores the message, its
 * id, the listener and a creation time, and must run before send or the callbacks, because both
 * callbacks dereference imMessage. send transmits the message under a lock unless it has already
 * succeeded. onSendSuccess and onSendFailure record the state in MessageStateManager, post the
 * list update event and then notify the listener. Only success sets finished, so a failed message
 * can be sent again.
 */
package com.dorravex.OAConnect.im.message;

import com.dorravex.OAConnect.Manager.bll.message.MessageStateManager;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.callback.ChatMessageStatusListener;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;

/**
 * 消息管理类（发送状态管理）
 */
public class MessageSender2 {

    private NxinMessage imMessage;
    private ChatMessageStatusListener listener;
    BaseChatMessage chatMessage;
    private String messageId = "";

    private long sendTime = 0;
    private long createTime = 0;
    byte[] lock = {};
    boolean finished = false;

    public void bindMessage(BaseChatMessage baseChatMessage, NxinMessage imMessage, ChatMessageStatusListener listener) {
        // The id is cached from the message so that the callbacks report it without going back to
        // imMessage.
        messageId = imMessage.getMessageId();
        this.listener = listener;
        this.imMessage = imMessage;
        createTime = System.currentTimeMillis();
        chatMessage = baseChatMessage;
    }

    /**
     * chatMessage is left unchanged, so listener callbacks receive null unless an earlier
     * bindMessage set it.
     */
    public void bindMessageWithoutChat(NxinMessage imMessage, ChatMessageStatusListener listener) {
        messageId = imMessage.getMessageId();
        this.listener = listener;
        this.imMessage = imMessage;
        createTime = System.currentTimeMillis();
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void send() {
        try {
            synchronized (lock) {
                // Nothing is sent when no message is bound or when success was already reported;
                // otherwise sendTime is refreshed on every attempt.
                if (imMessage != null && !finished) {
                    sendTime = System.currentTimeMillis();
                    NxinMessageSender.sendMessage(imMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSendSuccess() {
        finished = true;
        // The state key is the message type's numeric value turned into a string, paired with the
        // message id.
        MessageStateManager.getInstance().updateState(imMessage.getType().getValue() + "", messageId, NxinChatMessageStateEnum.Success);
        EventBroadcaster.sendChatMessageListUpdateEvent();

        if (listener != null) {
            listener.onMessageSent(messageId, chatMessage);
        }
    }

    public void onSendFailure() {
        MessageStateManager.getInstance().updateState(imMessage.getType().getValue() + "", messageId, NxinChatMessageStateEnum.Failure);
        EventBroadcaster.sendChatMessageListUpdateEvent();

        if (listener != null) {
            listener.onMessageFailed(messageId, chatMessage);
        }
    }
}
