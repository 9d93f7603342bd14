/*
 * Runs the chat connection. On each start command with a stored login JID, it spawns a fresh
 * ConnectThread that calls ChatConnection.connect away from the main thread. When destroyed, it
 * sends a broadcast asking for the chat server to start again if a login JID is still stored, then
 * leaves the foreground and stops speech output.
 */
package com.dorravex.OAConnect.ChatService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.VoiceSpeaker;
import com.dorravex.OAConnect.comm.BroadcastManager;
import com.dorravex.OAConnect.im.ChatConnection;

public class IMChatService extends Service {

    /**
     * Connecting runs on its own thread because service callbacks run on the main thread.
     */
    private class ConnectThread extends Thread {
        @Override
        public void run() {
            ChatConnection.getInstance().connect();
        }
    }

    @Override
    public void onCreate() {
        AppLog.error("IMChatService onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.error("IMChatService onStartCommand=========#####################");

        LoginConfig loginConfig = LoginConfigStore.loadLoginConfig();
        // Without a config or with an empty JID, no connection is attempted, but the start command
        // still returns normally.
        if (loginConfig != null && StringUtil.isNotEmpty((Object) loginConfig.getJID())) {
            ConnectThread conThread = new ConnectThread();
            conThread.start();
        }

        // The incoming flags are replaced by 1 before the base call, whose result is returned.
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        AppLog.error("IMChatService onDestroy");
        LoginConfig loginConfig = LoginConfigStore.loadLoginConfig();
        // The restart broadcast goes out only while a login JID is stored.
        if (loginConfig != null && StringUtil.isNotEmpty((Object) loginConfig.getJID())) {
            BroadcastManager.sendStartChatServerBroadcast();
        }

        stopForeground(true);
        VoiceSpeaker.stopSpeaking();

        super.onDestroy();
    }
}
