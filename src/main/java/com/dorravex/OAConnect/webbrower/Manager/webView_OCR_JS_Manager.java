/*
 * Handles three page commands from the scan result page: scanning again, or reporting a web login
 * or logout through a broadcast and the AppConfig flag. Each one then closes the current screen,
 * so ctx must be an Activity.
 */
package com.dorravex.OAConnect.webbrower.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorravex.OAConnect.OCR.CaptureActivity;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.comm.BroadcastManager;
import com.dorravex.OAConnect.webbrower.webInterface.webView_OCR_JS_Interface;

public class webView_OCR_JS_Manager  implements webView_OCR_JS_Interface {
 Context ctx;	
	
 public static webView_OCR_JS_Manager getInstract(Context mctx){
	 webView_OCR_JS_Manager instract = new webView_OCR_JS_Manager(mctx);
	 return instract;
 }
 public webView_OCR_JS_Manager(Context mctx){
	 ctx=mctx;
 }
	@Override
	public void jsRescan() {
		// The scanner is started before finish so that the new screen takes this one's place.
		Intent intent=new Intent(ctx,CaptureActivity.class);
		ctx.startActivity(intent);
		((Activity)ctx).finish();
	}

	@Override
	public void jsLogin() {
		// State 1 with web marks a login; jsLogout sends 0 with app and clears the same flag.
		BroadcastManager.sendWebOAStateBroadcast(ctx,1,"web");
		AppConfig.getInstance().setWebLogin(true);
		((Activity)ctx).finish();
	}
	@Override
	public void jsLogout() {
		BroadcastManager.sendWebOAStateBroadcast(ctx,0,"app");
		AppConfig.getInstance().setWebLogin(false);
		((Activity)ctx).finish();
	}
	
}
