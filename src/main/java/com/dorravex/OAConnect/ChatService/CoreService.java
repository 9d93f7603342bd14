/*
 * Keeps the chat connection running. A receiver registered in onCreate starts the IM chat service
 * whenever the IMchatService action arrives. onDestroy unregisters that receiver, then sends a
 * core-server broadcast and starts the IM chat service again. Both paths reload the stored login
 * config first and act only while it holds a non-empty JID.
 */
package com.dorravex.OAConnect.ChatService;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.business.ChatConnectionManager;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.comm.BroadcastManager;

public class CoreService extends Service {

    @Override
    public void onCreate() {
        registerChatReceiver();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The incoming flags are replaced by 1 before the base call, and the base implementation's
        // return value is passed on.
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public void onDestroy() {

        // Any exception during cleanup is printed and swallowed, so super.onDestroy still runs
        // afterwards.
        try {
            AppLogger.debug(this, "CoreService-onDestroy");

            stopForeground(true);

            // The receiver is unregistered before the restart, so this stopping instance no longer
            // reacts to the action.
            unregisterReceiver(chatReceiver);

            LoginConfig loginConfig = LoginConfigStore.loadLoginConfig();
            // The restart happens only while a login JID is stored; with no config or an empty JID
            // the service simply stops.
            if (loginConfig != null && StringUtil.isNotEmpty((Object) loginConfig.getJID())) {
                BroadcastManager.sendCoreServerBroadcast(getApplicationContext());
                ChatConnectionManager.getInstance().startIMChatService();

            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }

        super.onDestroy();
    }

    BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action is tolerated; only the exact IMchatService action leads to a restart.
            String action = intent.getAction();
            if (action != null && action.equals("com.nxin.zlw.ChatService.IMchatService")) {
                // The config is reloaded on every broadcast rather than cached, so the check sees
                // the current login.
                LoginConfig loginConfig = LoginConfigStore.loadLoginConfig();
                if (loginConfig != null && StringUtil.isNotEmpty((Object) loginConfig.getJID())) {
                    ChatConnectionManager.getInstance().startIMChatService();
                }

            }
        }
    };

    private void registerChatReceiver() {
        IntentFilter mFilter2 = new IntentFilter();
        mFilter2.addAction("com.nxin.zlw.ChatService.IMchatService");
        registerReceiver(chatReceiver, mFilter2);
    }
}
