package com.dorravex.OAConnect.Manager.bll.events;

import com.dorravex.OAConnect.Model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.DefaultMsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.Model.eventbus.domain.SupplyDemandEvent;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * Static shortcuts that post fixed events on the default EventBus; subscribers tell them apart by
 * event type and code.
 */
public class EventPublisher {

    //region 发送事件

	public static void postEvent999() {
		DefaultMsgEvent event = new DefaultMsgEvent(MsgEvent.TYPE_LOGIN);
		EventBus.getDefault().post(event);
	}
	public static void postEvent0() {
		DefaultMsgEvent event = new DefaultMsgEvent(0);
		EventBus.getDefault().post(event);
	}
    public static void postLogoutEvent() {
        DefaultMsgEvent event = new DefaultMsgEvent(MsgEvent.TYPE_LOGOUT);
        EventBus.getDefault().post(event);
    }
	
	/** After a login: screens reload for the logged-in user (event 999). */
	public static void postLoginEvent() {
		postEvent999();
	}

	/** Double tap on the message tab: scroll to the next unread conversation. */
	public static void sendUnreadMessagePositionEvent() {
		postNextUnreadEvent();
	}

	/** Long press on the message tab: back to the top of the list. */
	public static void publishMessageTabLongClick() {
		postScrollTopEvent();
	}

	/** After a data sync: reload the conversation list. */
	public static void sendSyncFinishedEvent() {
		postReloadChatListEvent();
	}

	//ChatMessageEvent 事件
	public static void postNextUnreadEvent() {
		ChatMessageEvent event = new ChatMessageEvent(7);
		EventBus.getDefault().post(event);
	}

	public static void postReloadChatListEvent() {
		ChatMessageEvent event = new ChatMessageEvent(9);
		EventBus.getDefault().post(event);
	}

	public static void postScrollTopEvent() {
		ChatMessageEvent event = new ChatMessageEvent(8);
		EventBus.getDefault().post(event);
	}

	//CircleNoteMsgEvent 事件
	public static void postCircleNoteAndSupply() {
		CircleNoteMsgEvent event = new CircleNoteMsgEvent("", "", new Date(), 1, null,
                CircleNoteMsgEvent.CircleNoteSource.CircleSupplyPost);
		EventBus.getDefault().post(event);

        SupplyDemandEvent event2 = new SupplyDemandEvent("", "", new Date(), 0, null);
        EventBus.getDefault().post(event2);
	}

	// SupplyDemandEvent 事件
	public static void postSupplyDemand() {
		// Unlike postCircleNoteAndSupply, this passes a null date, so subscribers must handle a
		// missing date.
		SupplyDemandEvent event = new SupplyDemandEvent("", "", null, 0, null);
		EventBus.getDefault().post(event);
	}

    //CircleEvent 事件
    public static void postCircleEvent() {
        CircleEvent event = new CircleEvent("", "", new Date(), 0);
        EventBus.getDefault().post(event);
    }

    //endregion

}
