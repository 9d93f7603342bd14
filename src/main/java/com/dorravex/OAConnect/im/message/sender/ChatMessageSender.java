/*
 * Subclasses supply newRecord and, for file messages, needsUpload and uploadFile. send picks the
 * starting step: upload runs uploadFile on the file thread pool and then calls transmit, and
 * transmit turns the record into a group, public or single NxinMessage, wraps it in a
 * MessageSendingThread and queues it in ChatMessageSendTaskManager. chatType decides which DB
 * manager and which factory method each step uses. The record object is the state shared along the
 * way; it gains its url after upload and its final state at the end.
 */
package com.dorravex.OAConnect.im.message.sender;

import android.text.TextUtils;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Manager.bll.message.MessageFactory;
import com.dorravex.OAConnect.Manager.bll.message.MessageStateManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.constant.ThreadPoolTypeEnum;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.Model.eventbus.domain.SendChatMsgEvent;
import com.dorravex.OAConnect.Task.ChatMessageSendTaskManager;
import com.dorravex.OAConnect.callback.ChatMessageStatusListener;
import com.dorravex.OAConnect.im.message.MessageSendingThread;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessage;

import de.greenrobot.event.EventBus;

/**
 * Shared flow of the chat-screen senders: build and save the local record (state 2), upload its
 * file if needed, then queue the wire message; the outcome is posted as a SendChatMsgEvent.
 * toJid is the recipient (peer, conference host or account JID), targetId the room or account id.
 */
abstract class ChatMessageSender {

    /** Event type of a new record that is still being sent. */
    static final int SENDING_EVENT = 0;

    /**
     * These are set once at construction. Instances made by create() carry a null toJid and
     * targetId, which only newRecord, through createRecord, reads.
     */
    protected final String toJid;
    protected final String targetId;
    protected final BaseChatEnumType chatType;
    protected final NxinChatMessageTypeEnum msgType;

    ChatMessageSender(String toJid, String targetId, BaseChatEnumType chatType, NxinChatMessageTypeEnum msgType) {
        this.toJid = toJid;
        this.targetId = targetId;
        this.chatType = chatType;
        this.msgType = msgType;
    }

    /**
     * mode 0 sends a new message, 1 uploads the record's file again and resends, 2 resends the
     * stored record under its own id.
     */
    public void send(int mode, BaseChatMessage record) {
        // In mode 0 the record argument is ignored and replaced. Any mode other than 0 or 1 takes
        // the resend branch, which needs a non-null record.
        if (mode == 0) {
            record = newRecord();
            // Listeners receive the new record before any upload or network work starts.
            postEvent(SENDING_EVENT, record);
            if (needsUpload()) {
                upload(record);
            } else {
                transmit(record);
            }
        } else if (mode == 1) {
            // Uploads again without creating a new record, so the record keeps its id and its url
            // is overwritten when the upload succeeds.
            upload(record);
        } else {
            transmit(record);
        }
    }

    protected abstract BaseChatMessage newRecord();

    /**
     * The default of false sends straight away; subclasses with a file override it.
     */
    protected boolean needsUpload() {
        return false;
    }

    /**
     * Uploads the record's file; sets the record's url (and property when the server gives one).
     */
    protected void uploadFile(BaseChatMessage record) throws Exception {
    }

    protected void upload(final BaseChatMessage record) {
        // Runs on the file-HTTP pool, not on the caller's thread, so send returns before the
        // upload finishes.
        ThreadTask task = new ThreadTask(ThreadPoolTypeEnum.THREAD_TYPE_FILE_HTTP);
        task.setName(getClass().getSimpleName() + "_upload");
        task.setCallback(new ThreadTask.TaskCallback() {
            @Override
            public void onRun() {
                try {
                    uploadFile(record);
                    // An upload that returns without a url counts as a failure, just like a thrown
                    // exception.
                    if (TextUtils.isEmpty(record.getmsg_url())) {
                        throw new Exception("upload returned no url");
                    }
                    // The url is written to the DB before transmit, so the stored record keeps it
                    // even if the send then fails.
                    updateUrl(record);
                    transmit(record);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in uploading, the url check, the DB update or transmit marks the
                    // record as failed.
                    fail(record);
                }
            }
        });
        ThreadPoolManager.getInstance().addTask(task);
    }

    /**
     * Builds and saves the local record of a new message, in state 2 (sending).
     */
    protected BaseChatMessage createRecord(String content, String url, String property, String path, String size) {
        MessageFactory factory = MessageFactory.getInstance();
        LoginConfig login = LoginConfigStore.loadLoginConfig();
        // The record is stored under this id; transmit passes it back to the factory along with
        // the record's other fields.
        String msgId = factory.createMsgId();
        String from = login.getJID();
        long now = System.currentTimeMillis();
        if (chatType == BaseChatEnumType.groupchat) {
            // The 2 is NxinChatMessageStateEnum.Sending; toJid is the recipient and targetId the
            // room id.
            ChatRoomMessage record = factory.createChatRoomMessage(msgId, from, toJid, targetId, content, msgType, url, property, path, 2, "0", now, size);
            record.setmsg_fromJID(from);
            record.setIsOwn(true);
            // The icon is set only when the login has user info; the name is set in every case.
            if (login.getLoginUserInfo() != null) {
                record.setmsg_fromIcon(login.getLoginUserInfo().getheadIcon());
            }
            record.setmsg_fromName(login.getNickname());
            // Each of the three branches sets msg_isRead to "1" before inserting its record.
            record.setmsg_isRead("1");
            GroupChatMessageManager.getInstance().insertMessage(record);
            return record;
        } else if (chatType == BaseChatEnumType.publicchat) {
            // The public-account factory takes no url argument, so the url is set on the record
            // afterwards.
            PublicAccount_ChatMessage record = factory.createPublicMessage(msgId, from, toJid, targetId, content, msgType, property, path, 2, "0", now, size);
            record.setmsg_url(url);
            record.setmsg_isRead("1");
            PublicAccountChatMessageManager.getInstance().insert(record);
            return record;
        }
        // Any chatType other than groupchat or publicchat is saved as a one-to-one chat message.
        ChatMessage record = factory.createChatMessage(msgId, from, toJid, content, msgType, url, property, path, 2, "0", now, size);
        record.setmsg_isRead("1");
        ChatMessageManager.getInstance().saveMessage(record);
        return record;
    }

    protected void updateUrl(BaseChatMessage record) {
        if (chatType == BaseChatEnumType.groupchat) {
            GroupChatMessageManager.getInstance().updateUrl(record.getmsg_msgid(), record.getmsg_url());
        } else if (chatType == BaseChatEnumType.publicchat) {
            PublicAccountChatMessageManager.getInstance().updateUrl(record.getmsg_msgid(), record.getmsg_url());
        } else {
            ChatMessageManager.getInstance().updateUrl(record.getmsg_msgid(), record.getmsg_url());
        }
    }

    /**
     * Builds the wire message from the record and queues it with the send timer.
     */
    protected void transmit(final BaseChatMessage record) {
        MessageFactory factory = MessageFactory.getInstance();
        String lng = "";
        String lat = "";
        // Location content has the form "lng,lat"; for example, "120.1,30.2" splits into lng 120.1
        // and lat 30.2. Any other number of parts leaves both empty.
        if (record.getmsg_msgtype() == NxinChatMessageTypeEnum.location && record.getmsg_content() != null) {
            String[] lngLat = record.getmsg_content().split(",");
            if (lngLat.length == 2) {
                lng = lngLat[0];
                lat = lngLat[1];
            }
        }
        // A missing size is sent as "0KB", the same size that new audio records are created with.
        String size = TextUtils.isEmpty(record.getmsg_size()) ? "0KB" : record.getmsg_size();
        NxinMessage msg;
        if (chatType == BaseChatEnumType.groupchat) {
            // The casts require a groupchat record to be a ChatRoomMessage and a publicchat record
            // to be a PublicAccount_ChatMessage; a mismatch throws ClassCastException.
            msg = factory.createGroupMessage(record.getmsg_msgid(), record.getmsg_from(), record.getmsg_to(), ((ChatRoomMessage) record).getmsg_roomid(),
                    record.getmsg_msgtype(), record.getmsg_content(), record.getmsg_url(), record.getmsg_property(), lng, lat, size);
        } else if (chatType == BaseChatEnumType.publicchat) {
            msg = factory.createPublicMessage(record.getmsg_msgid(), record.getmsg_from(), record.getmsg_to(), ((PublicAccount_ChatMessage) record).getmsg_publicid(),
                    record.getmsg_content(), record.getmsg_url(), record.getmsg_property(), record.getmsg_msgtype(), lng, lat, size);
        } else {
            msg = factory.createSingleMessage(record.getmsg_msgid(), record.getmsg_from(), record.getmsg_to(), record.getmsg_msgtype(),
                    record.getmsg_content(), record.getmsg_url(), record.getmsg_property(), lng, lat, size);
        }
        // A new sender is created for each message and bound to both the record and the wire
        // message; its outcome arrives through the listener below.
        MessageSendingThread sender = new MessageSendingThread();
        sender.bindMessage(record, msg, new ChatMessageStatusListener() {
            @Override
            public void onMessageSent(String id, BaseChatMessage messageRecord) {
                // Both callbacks only change the in-memory state and post an event; they make no
                // DB write themselves, whereas fail() does.
                record.setmsg_state(NxinChatMessageStateEnum.Success.getValue());
                postEvent(SendChatMsgEvent.sendSuccessType, record);
            }

            @Override
            public void onMessageFailed(String id, BaseChatMessage messageRecord) {
                record.setmsg_state(NxinChatMessageStateEnum.Failure.getValue());
                postEvent(SendChatMsgEvent.sendFailureType, record);
            }
        });
        // The sender is registered under the wire message's packet id.
        ChatMessageSendTaskManager.getInstance().addMessage(msg.getPacketId(), sender);
    }

    protected void fail(BaseChatMessage record) {
        record.setmsg_state(NxinChatMessageStateEnum.Failure.getValue());
        // Within this class, only fail writes the Failure state to the DB.
        MessageStateManager.getInstance().updateState(record.getmsg_msgid(), NxinChatMessageStateEnum.Failure);
        postEvent(SendChatMsgEvent.sendFailureType, record);
    }

    protected void postEvent(int eventType, BaseChatMessage record) {
        // The event carries chatType's toString; eventType is SENDING_EVENT or one of
        // SendChatMsgEvent's success and failure types.
        EventBus.getDefault().post(new SendChatMsgEvent(chatType.toString(), eventType, record));
    }
}
