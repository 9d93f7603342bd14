/*
 * Gives WebView screens page actions they share: closing the screen, a full logout, and a check of
 * which command names skip verification. Each instance holds only the Context, and both close
 * paths cast it to Activity.
 */
package com.dorravex.OAConnect.webbrower.Manager;

import android.app.Activity;
import android.content.Context;

import com.dorravex.OAConnect.Manager.business.LogoutManager;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.comm.BroadcastManager;
import com.dorravex.OAConnect.webbrower.JSFunctionEnum;
import com.dorravex.OAConnect.webbrower.webInterface.webView_Public_JS_Interface;

public class webView_Public_JS_Manager implements webView_Public_JS_Interface{
	
	Context ctx;
/**
* 公共传递js的类 
* @param mctx Context
* */

	public static webView_Public_JS_Manager getInstract(Context mctx){
		webView_Public_JS_Manager instract = new webView_Public_JS_Manager(mctx);
		return instract;
	}
	
	
	public webView_Public_JS_Manager(Context mctx){
		ctx = mctx;
	}
	
    @Override
    public void jsBack() {
    	((Activity)ctx).finish();
    }

    @Override
    public void jsZntLogOut(String msg) {
    	// The toast shows only when StringUtil.isNotNull accepts msg; the logout steps below run
    	// either way.
    	if(StringUtil.isNotNull(msg)){
    		ToastUtil.showToast(msg);
    	}
		// Order: announce state 0 to app listeners, clear the web login flag, run the app logout,
		// then close this Activity.
		BroadcastManager.sendWebOAStateBroadcast(ctx,0,"app");
		AppConfig.getInstance().setWebLogin(false);
		LogoutManager.getInstance().logout(ctx);
        ((Activity)ctx).finish();
    }
	/**
	 * 判断执行的内容是否需要校验，不在列表内时返回true
	 * @param cmd
	 * @return
	 */
	public boolean isVerification(String cmd){
		// Starts true and becomes false at the first listed name equal to cmd; a null cmd matches
		// nothing and returns true.
		boolean f = true;
		
		String[] cmdList={JSFunctionEnum.chooseImage.toString(),
		JSFunctionEnum.batchChooseImage.toString(),
		JSFunctionEnum.jsPublicAccountinfo.toString(),
		JSFunctionEnum.jsToPublicAccountChat.toString(),
		JSFunctionEnum.jsUserinfo.toString(),
		JSFunctionEnum.jsToPersonChat.toString(),
		JSFunctionEnum.jsToPersonChat.toString(),
		JSFunctionEnum.sendToContact.toString(),
		JSFunctionEnum.commentArticles.toString(),
		JSFunctionEnum.replayComment.toString(),
		JSFunctionEnum.showPublicEntrance.toString(),
		JSFunctionEnum.zntShareToCircle.toString()};
		for(int i=0;i<cmdList.length;i++){
			if(cmdList[i].equals(cmd)){
				f=false;
				break;
			}
			
		}
		return f;
	}
}
