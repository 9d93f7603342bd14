/*
 * Static helpers that each build an Intent with a fixed action string and extras, then send it as
 * a broadcast so that receivers registered for that action elsewhere learn of a change. No state
 * is kept. Every method needs a non-null Context except sendStartChatServerBroadcast, which uses
 * GlobalApplication.globalContext and so needs that field assigned first.
 */
package com.dorravex.OAConnect.comm;

import android.content.Context;
import android.content.Intent;

import com.dorravex.OAConnect.Data.SynchronousDataStateEnum;
import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.AppLog;

/**
 * 通过发送广播来通知有操作数据
 *
 */
public class BroadcastManager {
    /**
     * Sends the contacts type in one extra and a fixed change marker in a second extra under a
     * different key.
     */
    public static void sendContactsChangeBroadcast(Context mContext, String contacts_type) {
        Intent intent = new Intent();
        intent.setAction("com.nxin.zlw.Contacts_Broadcast");
        intent.putExtra("contacts_type", contacts_type);
        intent.putExtra("com.oatong.v2.contacts", "contacts_colleague_change");
        mContext.sendBroadcast(intent);
    }

    public static void sendUserInfoBroadcast(Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.nxin.zlw.UserInfo_Broadcast");
        mContext.sendBroadcast(intent);
    }

    /**
     * Takes no Context and sends through the application-wide one instead, so it works only after
     * that global is set.
     */
    public static void sendStartChatServerBroadcast() {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.nxin.zlw.ChatService.IMchatService");
        updateIntent.putExtra("com.nxin.zlw.ChatService.IMchatService",
                "startChatServer");
        GlobalApplication.globalContext.sendBroadcast(updateIntent);
    }

    public static void sendCoreServerBroadcast(Context mContext) {
        // Logs the caller's context string before sending; this also requires mContext to be
        // non-null.
        AppLogger.info((Object) "BroadcastManager", mContext.toString()+"-sendCoreServerBroadcast");
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.nxin.zlw.ChatService.CoreService");
        updateIntent.putExtra("com.nxin.zlw.ChatService.CoreService",
                "CoreServer");
        mContext.sendBroadcast(updateIntent);
    }

    /**
     * The state is sent as its toString() text, not as a serialized enum, so receivers must
     * compare strings. A null state throws before anything is sent.
     */
    public static void sendSynchronousDataBroadcast(Context mContext, SynchronousDataStateEnum synchronousDataState) {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.nxin.zlw.SynchronousDataBroadcast");
        updateIntent.putExtra("SynchronousDataState",
                synchronousDataState.toString());
        mContext.sendBroadcast(updateIntent);
    }

    /**
     * The state travels as an int extra and the source as a String, under two keys that share the
     * action's prefix.
     */
    public static void sendWebOAStateBroadcast(Context mContext, int WebOAState, String source) {
        Intent intent = new Intent();
        intent.setAction("com.nxin.zlw.ChatMsgListFragment.WebOAState");
        intent.putExtra("com.nxin.zlw.ChatMsgListFragment.WebOAState", WebOAState);
        intent.putExtra("com.nxin.zlw.ChatMsgListFragment.WebOASource", source);
        mContext.sendBroadcast(intent);
    }

    /**
     * The int state is sent under a key identical to the action name.
     */
    public static void sendChatRoomFileListRefBroadcast(Context mContext, int state) {
        Intent intent = new Intent();
        intent.setAction("com.nxin.zlw.GroupFileUpActivity.ChatRoomFileListRef");
        intent.putExtra("com.nxin.zlw.GroupFileUpActivity.ChatRoomFileListRef",
                state);
        mContext.sendBroadcast(intent);
    }

    /**
     * The room id and member JID go under the plain keys roomid and jid.
     */
    public static void sendAddChatRoomMemberBroadcast(Context mContext, String chatroomID, String memberJID) {
        Intent intent = new Intent();
        intent.setAction("com.nxin.zlw.Main.AddChatRoomMember");
        intent.putExtra("roomid", chatroomID);
        intent.putExtra("jid", memberJID);
        mContext.sendBroadcast(intent);
    }

    public static void sendDelFriendBroadcast(Context mContext) {
        AppLog.info("delfriend-SendDelfriendBroadcast");
        Intent intent = new Intent();
        intent.setAction("com.nxin.zlw.delfriend");
        intent.putExtra("com.nxin.zlw.delfriend", "delfriend");
        mContext.sendBroadcast(intent);
    }

    /**
     * Position, note id and data type go under the keys postion, NoteID and dataType, and
     * receivers must read those exact spellings.
     */
    public static void sendCircleDetailsBroadcast(Context mContext, int circlePosition,
                                                    String NoteID,
                                                    String dataType) {
        Intent intent = new Intent();
        intent.setAction("com.nxin.zlw.UI.Circle.CircleDetailsSupport");
        intent.putExtra("postion", circlePosition);
        intent.putExtra("NoteID", NoteID);
        intent.putExtra("dataType", dataType);
        mContext.sendBroadcast(intent);
    }

    /**
     * Sends the fixed value close under a key equal to the action name.
     */
    public static void sendCloseMapBroadcast(Context mContext) {
        Intent intent = new Intent();
        intent.setAction("com.nxin.zlw.UI.map.mappig");
        intent.putExtra("com.nxin.zlw.UI.map.mappig", "close");
        mContext.sendBroadcast(intent);
    }

}
