/*
 * Answers page requests for the device location through AMapJsManager and writes the result back
 * by loading a javascript: URL that calls a function named by the page. The two listener methods
 * store that function name and the wanted format in shared fields, and the inner handler reads
 * them when a message with what 10002 arrives, so the latest request decides how the next result
 * is shown. getLocation instead passes the caller's own handler and listener straight to
 * AMapJsManager.
 */
package com.dorravex.OAConnect.webbrower.Manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.webbrower.AMapJsManager;
import com.dorravex.OAConnect.webbrower.webInterface.webView_Loaction_Js_Interface;

//获取地理坐标的JS方法
public class webView_Location_JSManager implements webView_Loaction_Js_Interface {
	Context ctx;
	String str_Lat_Lng="";
	String str_addre="";
	String Listener_location="";
	WebView wv=null;
	/**
	 * Holds LocationAddre or LocationLat_Lng; with any other value the handler posts an empty URL.
	 */
	String fun_name="";
	public webView_Location_JSManager(Context mctx,WebView wevView){
		ctx=mctx;
		wv=wevView;
	}
	
	public static webView_Location_JSManager getInstract(Context mctx,WebView wevView){
		webView_Location_JSManager instract = new webView_Location_JSManager(mctx,wevView);
		return instract;
	}
	
	

	
	
	
	@Override
	public void getLocationLat_Lng(String Listener) {
		AMapJsManager.getInstance().getLocation(handler); 
		Listener_location=Listener;
		fun_name="LocationLat_Lng";
		
	}

	@Override
	public void getLocationAddre(String Listener) {
		AMapJsManager.getInstance().getLocation(handler); 
		Listener_location=Listener;
		fun_name="LocationAddre";
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this object.
	 */
	Handler handler = new Handler(){
		Bundle bundleLo =null;
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what==10002){
			  bundleLo = msg.getData();
			  if(wv!=null){
				  String weburl="";
				  if(fun_name.equals("LocationAddre")){
	                   // Example: listener onAddr and desc It's here give javascript:onAddr('It\'s
	                   // here'), where the escape stops the quote from ending the argument.
	                   weburl="javascript:"+Listener_location+"('"+escapeJsString(bundleLo.get("desc").toString().trim())+"')";
				  }else{
					  
					  if(fun_name.equals("LocationLat_Lng")){
						  // Latitude and longitude go in as two single-quoted string arguments and
						  // are not passed through escapeJsString.
						  weburl="javascript:"+Listener_location+"('"+bundleLo.get("latitude").toString().trim()+"','"+bundleLo.get("longitude").toString().trim()+"')";
					  }
				  }
				  final String sweburl=weburl;
				  wv.post(new Runnable() {

					  @Override
					  public void run() {
					    wv.loadUrl(sweburl);
					  }
					});
				  
				 
			  
			  }
             // Location updates are stopped after every 10002 message, even when no WebView is
             // attached.
             AMapJsManager.getInstance().stopLocation();
			}
			
		}
	};


	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void getLocation(String Listener, Handler jsHandler) {
		AppLog.debug("location--getLocation:[2]");
		AMapJsManager.getInstance().getLocation(jsHandler, Listener);
	}
	
}
