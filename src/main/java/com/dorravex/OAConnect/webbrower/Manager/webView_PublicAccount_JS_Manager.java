/*
 * Turns page requests into navigation and chat commands: opening a user profile or a public
 * account page, and sending a command message to a public account and then closing the page. The
 * profile target is chosen from the stored login config and PublicAccountDAL. Both send methods
 * build a NxinChatMessage2 from the logged-in JID, hand it to MessageSender, and finish the
 * hosting Activity through webView_Public_JS_Manager.
 */
package com.dorravex.OAConnect.webbrower.Manager;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccountInfoAgain;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccount_Account_Info;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Manager.bll.message.MessageSender;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessage2;
import com.dorravex.OAConnect.webbrower.webInterface.webView_PublicAccount_Js_Interface;

public class webView_PublicAccount_JS_Manager implements webView_PublicAccount_Js_Interface {
Context ctx;
/*公共号码js调用类
* @param mctx Context
* */
public static webView_PublicAccount_JS_Manager getInstract(Context mctx){
	webView_PublicAccount_JS_Manager instract = new webView_PublicAccount_JS_Manager(mctx);
	return instract;
}

public webView_PublicAccount_JS_Manager(Context mctx){
	ctx = mctx;
}


	/**
	 * Compares the id with the logged-in user's archive id. A match opens Me_UserInfo_V2 with no
	 * extra; any other id opens Contacts_UserInfo_V2 with the id under archiveId. A null archiveld
	 * throws in the equals call.
	 */
	@Override
	public void jsUserinfo(String archiveld) {
		//判断用户是本人还是他人
		if(archiveld.equals(LoginConfigStore.loadLoginConfig().getArchiveId())){
			   Intent in = new Intent(ctx, Me_UserInfo_V2.class);  
		       ctx.startActivity(in);
		}
		else{
			Intent in = new Intent(ctx,Contacts_UserInfo_V2.class);  
			in.putExtra("archiveId", archiveld);
			   ctx.startActivity(in);
		}
	}

	/**
	 * Only a followed account whose stored state is 1 opens PublicAccountInfoAgain. An unfollowed
	 * account, a missing model or any other state opens PublicAccount_Account_Info; every branch
	 * passes the id under accountId.
	 */
	@Override
	public void jsPublicAccountinfo(String accontId) {
		//判断是否关注过
		if(PublicAccountDAL.getInstance().existsAccountId(accontId)){
			PublicAccountModel model= PublicAccountDAL.getInstance().findByAccountId(accontId);
			if(model!=null&&model.getaccount_state()==1){
				Intent in = new Intent(ctx, PublicAccountInfoAgain.class);  
			    in.putExtra("accountId", accontId);
				ctx.startActivity(in);
			}else{
			    Intent in = new Intent(ctx, PublicAccount_Account_Info.class);  
			    in.putExtra("accountId", accontId);
				ctx.startActivity(in);
			}
		}else{
			Intent in = new Intent(ctx, PublicAccount_Account_Info.class);  
		    in.putExtra("accountId", accontId);
			ctx.startActivity(in);
		}
		
	}

	@Override
	public void jsWebId() {
		
	}

	/**
	 * Sends a command to the account's JID and then closes the page whether or not sending threw;
	 * a failure only shows a toast.
	 */
	@Override
	public void jsWebToInfoChatPublic(String customerId,String accountJid,String accountId) {
		// 调用发送指令的类查看详情customerId，accountJid，accountId
		NxinChatMessage2 PublicAccount_msg_model = new NxinChatMessage2();
		LoginConfig logconfig = LoginConfigStore.loadLoginConfig();	
		PublicAccount_msg_model.setFromJid(logconfig.getJID());
		
		PublicAccount_msg_model.setToJid(accountJid);
		PublicAccount_msg_model.setMessageType(NxinChatMessageTypeEnum.command);
		// Example: customerId 42 gives the content jyInfoDetail;42;1;0;oa.
		String text="jyInfoDetail;"+customerId+";1;0;oa";
		PublicAccount_msg_model.setContent(text);
		PublicAccount_msg_model.setAccountId(accountId);
		
		try {
			MessageSender.send(PublicAccount_msg_model);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ctx, "发送指令失败", Toast.LENGTH_SHORT).show();
		}
		
		 // Uses a new webView_Public_JS_Manager on the same ctx, so ctx must be an Activity.
		 webView_Public_JS_Manager.getInstract(ctx).jsBack();
	}

	/**
	 * Works like jsWebToInfoChatPublic, except the content is the page text passed through
	 * StringUtil.parseTitle instead of a fixed command.
	 */
	@Override
	public void jsWebToRecordChatPublic(String content,String accountJid,String accountId) {
		// 调用发送指令的类
		NxinChatMessage2 PublicAccount_msg_model = new NxinChatMessage2();
		LoginConfig logconfig = LoginConfigStore.loadLoginConfig();	
		PublicAccount_msg_model.setFromJid(logconfig.getJID());
		
		PublicAccount_msg_model.setToJid(accountJid);
		PublicAccount_msg_model.setMessageType(NxinChatMessageTypeEnum.command);
		PublicAccount_msg_model.setContent(StringUtil.parseTitle(content));
		PublicAccount_msg_model.setAccountId(accountId);
		
		try {
			MessageSender.send(PublicAccount_msg_model);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ctx, "发送指令失败", Toast.LENGTH_SHORT).show();
		}
		
		 webView_Public_JS_Manager.getInstract(ctx).jsBack();
		
	}
}
