/*
 * Processes incoming XMPP packets of the normal style and acts on their numeric type.
 * Friend-verification packets only raise UI notifications. Accepted requests store the new contact
 * and the message. Deleted friends are purged from the cache, the database and the chat list on a
 * pool thread. Contact recommendations are either appended to a stored phone list or inserted as
 * interest records. Packets from blacklisted senders are saved raw but otherwise ignored.
 */
package com.dorravex.OAConnect.ChatService.receive;

import android.text.TextUtils;

import com.dorravex.OAConnect.Data.SynchronousDataStateEnum;
import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Manager.business.AddFriendsManager;
import com.dorravex.OAConnect.Manager.bll.message.ChatMessageHandler;
import com.dorravex.OAConnect.Manager.chatroom.AddFriendsDao;
import com.dorravex.OAConnect.Manager.chatroom.BlacklistManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactInterestDao;
import com.dorravex.OAConnect.Manager.chatroom.ContactsLinkLableDao;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.parser.ContactInterestParser;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.ContactInterestModel;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.comm.BroadcastManager;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

/**
 * Handles normal packets: friend verification, friend deletion and contact recommendations.
 */
public class NormalPacketReceiver extends BaseChatHandler {


    /**
     * Single shared receiver, created lazily on the first getInstance call and reused for every
     * later packet.
     */
    static NormalPacketReceiver instance;

    public static NormalPacketReceiver getInstance() {
        if (instance == null) {
            instance = new NormalPacketReceiver();
        }
        return instance;
    }

    /**
     * Synchronized on the shared instance, so normal packets are handled one at a time. The raw
     * packet is saved first, before parsing, so it is stored even when parsing or handling later
     * fails.
     */
    public synchronized void handleNormalPacket(Packet packet) {
        saveIncomingPacket(packet, NxinChatMessageBodyStyle.nxNormal);

        // Any exception from parsing or handling, including a non-numeric type, is printed and
        // swallowed, so the caller never sees a failure.
        try {
            HashMap<String, String> chatMap = NxinMessageSender.parsePacket(packet);
            if (NxinMessageSender.isValidChatMap(chatMap)) {
                if (chatMap.get("type") != null) {
                    String type = chatMap.get("type");
                    // A type that is not an integer throws NumberFormatException here, which skips
                    // all handling below and lands in the outer catch.
                    int itype = Integer.parseInt(type);
                    // This normalized sender is the value checked against the blacklist and later
                    // captured by the background deletion task.
                    final String from = StringUtil.formatJid(packet.getFrom());
                    StringUtil.formatJid(packet.getTo());

                    // messages from blacklisted senders are ignored
                    if (!BlacklistManager.getInstance().existsByJid(from)) {
                        // friend verification request
                        if (itype == NxinChatMessageTypeEnum.verifyuser.getValue() || itype == NxinChatMessageTypeEnum.verify.getValue()) {
                            // Both verification types only notify the UI here; nothing is stored
                            // for them. The type checks below are independent ifs, so each
                            // compares the same itype again.
                            EventBroadcaster.sendChatMessageVerifyEvent(-1);
                            MainActivityEvent eventBusModel = new MainActivityEvent("", "", new Date(), 2, MainActivityEvent.MainActivityEventType.Verifyuser);
                            EventBus.getDefault().post(eventBusModel);
                        }
                        // friend request accepted
                        if (itype == NxinChatMessageTypeEnum.verified.getValue()) {
                            // The message is built from the raw map before the contact is saved.
                            // The "extra" payload is passed as is to saveContact, then the message
                            // is saved, and only after that are the UI event and the sync-success
                            // broadcast sent.
                            ChatMessage chatMsg = ChatMessageHandler.getInstance().buildChatMessage(chatMap, packet);
                            String extra = chatMap.get("extra");
                            AddFriendsManager.getInstance().saveContact(extra);
                            ChatMessageHandler.getInstance().saveMessage(chatMsg);
                            MainActivityEvent eventBusModel = new MainActivityEvent("", "", new Date(), 2, MainActivityEvent.MainActivityEventType.verified);
                            EventBus.getDefault().post(eventBusModel);
                            EventBroadcaster.sendChatMessageVerifyEvent(-1);
                            BroadcastManager.sendSynchronousDataBroadcast(GlobalApplication.globalContext, SynchronousDataStateEnum.SynchronousDataSuccess);
                        }
                        // friend deleted: remove the contact and its data in the background
                        if (itype == NxinChatMessageTypeEnum.delfriend.getValue()) {
                            // Deletion runs on the thread pool, so handleNormalPacket returns
                            // before it finishes and the method's lock does not cover this work.
                            ThreadTask ct = new ThreadTask();
                            ct.setTaskName("NxinChatMessagePacketReceiveNormal_Delfriend");
                            ct.setCallback(new ThreadTask.TaskCallback() {
                                @Override
                                public void onRun() {
                                    // Uses the outer, formatted sender JID; each delete below is
                                    // keyed by this contact's archive id or JID.
                                    Contacts_Model contacts_model = ContactsManager.getInstance().findByJid(from);
                                    ContactsCache.getInstance().removeByArchiveId(contacts_model.getArchiveId());
                                    ContactsLinkLableDao.getInstance().deleteByContactArchiveId(contacts_model.getArchiveId());
                                    ContactsManager.getInstance().deleteByArchiveId(contacts_model.getArchiveId());
                                    // Shadows the outer sender: here "from" is the logged-in
                                    // user's own JID, used as the owner side of the chat list
                                    // removed for this contact.
                                    String from = LoginConfigStore.getInstance().getJID();
                                    ChatMessageListManager.getInstance().deleteChatList(from, contacts_model.getJid());
                                    AddFriendsDao.getInstance().deleteByFromArchiveId(contacts_model.getArchiveId());

                                    // Broadcasts are sent only after all deletes, so listeners
                                    // that reload see the contact already gone.
                                    BroadcastManager.sendContactsChangeBroadcast(GlobalApplication.globalContext, "");
                                    EventBroadcaster.sendChatMessageListUpdateEvent();
                                    BroadcastManager.sendDelFriendBroadcast(GlobalApplication.globalContext);
                                }
                            });
                            ThreadPoolManager.getInstance().execute(ct);
                        }

                        // contact recommendations
                        if (itype == NxinChatMessageTypeEnum.recommend_contact.getValue()) {

                            try {
                                JsonParser jp = new JsonParser();
                                // The content field must be a JSON object with a "type" member.
                                // The inner try makes a malformed payload end only this branch.
                                JsonObject obj = jp.parse(chatMap.get("content")).getAsJsonObject();
                                String stype = obj.get("type").getAsString();
                                AppLog.info("alex stype = " + stype);
                                if ("recommend_contact_new".equals(stype)) {
                                    JsonObject dataobj = obj.get("data").getAsJsonObject();
                                    String phone = dataobj.get("phone").getAsString();
                                    AppLog.info("alex phone = " + phone);
                                    // recommended phones are kept as a ';'-separated list
                                    String phones = PreferenceUtil.getString("c1", "");
                                    if (TextUtils.isEmpty(phones)) {
                                        PreferenceUtil.putString("c1", phone);
                                    } else {
                                        PreferenceUtil.putString("c1", phones + ";" + phone);
                                    }
                                    EventBus.getDefault().post(new ChatMessageEvent("", "", new Date(), 10));
                                } else if ("recommend_contact_interest".equals(stype)) {
                                    String content = chatMap.get("content");
                                    // For interest recommendations, the whole content string is
                                    // parsed again by ContactInterestParser and the resulting list
                                    // is inserted in one call.
                                    List<ContactInterestModel> modellist = ContactInterestParser.getInstance().parse(content);
                                    ContactInterestDao.getInstance().insertList(modellist);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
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
