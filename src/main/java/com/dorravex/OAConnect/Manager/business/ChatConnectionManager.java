package com.dorravex.OAConnect.Manager.business;

import android.content.Context;
import android.content.Intent;

import com.dorravex.OAConnect.ChatService.CoreService;
import com.dorravex.OAConnect.ChatService.IMChatService;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.im.ChatConnection;

/** Starts and stops the chat services; the XMPP work itself stays in ChatConnection. */
public class ChatConnectionManager {

	private static final ChatConnectionManager INSTANCE = new ChatConnectionManager();

	public static ChatConnectionManager getInstance() {
		return INSTANCE;
	}

	/** IMChatService connects on its own thread, so this never blocks the caller. */
	public void connect() {
		Context ctx = GlobalApplication.globalContext;
		ctx.startService(new Intent(ctx, CoreService.class));
		startIMChatService();
	}

	public void startIMChatService() {
		Context ctx = GlobalApplication.globalContext;
		ctx.startService(new Intent(ctx, IMChatService.class));
	}

	public void stop() {
		ChatConnection.getInstance().closeConnection();
		Context ctx = GlobalApplication.globalContext;
		ctx.stopService(new Intent(ctx, IMChatService.class));
		ctx.stopService(new Intent(ctx, CoreService.class));
	}
}
