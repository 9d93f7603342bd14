/*
 * Turns a public-account menu command into an action: it opens a profile, chat, web page or dialog
 * screen, or sends a command message. dispatchCommand first requires a network connection. It then
 * branches on Type, which can be a PopMenuCommandTypeEnum constant or the digits "1" to "4", and
 * within that on CommandName and CommandType. The toJid and publicId given at construction are
 * reused when sending a command message and when opening the account web view.
 */
package com.dorravex.OAConnect.UI.PublicAccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.UI.DialogActivity;
import com.dorravex.OAConnect.UI.IM.ChatActivity;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessage2;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;

public class PublicAccountCommandHandler {
     private Context context;
     /**
      * Defaults to the empty string, so a handler built without a ToJID addresses its command
      * messages to "" rather than null.
      */
     private String toJid="";
     /**
      * Stays null unless the four-argument constructor or a caller sets it; sendCommandMessage and
      * openAccountWebView both read it.
      */
     public String publicId;
     LoginConfig loginConfig;

	public PublicAccountCommandHandler(Context ctx,LoginConfig loginconfig)
      {
          this.context = ctx;
          loginConfig = loginconfig;
      }

	public PublicAccountCommandHandler(Context ctx, String ToJID,LoginConfig loginconfig)
      {
          this.context = ctx;
          this.toJid = ToJID;
          loginConfig = loginconfig;
      }

	public PublicAccountCommandHandler(Context ctx, String ToJID,LoginConfig loginconfig,String PublicId)
      {
          this.context = ctx;
          this.toJid = ToJID;
          loginConfig = loginconfig;
          publicId = PublicId;
      }

	public static PublicAccountCommandHandler create(final Context context, String toJID,LoginConfig loginconfig)
       {
          PublicAccountCommandHandler handler =new PublicAccountCommandHandler(context, toJID,loginconfig);
           return handler;
       }


	/**
	 * The argument order here (toJID, PublicId, loginconfig) differs from the constructor's
	 * (ToJID, loginconfig, PublicId); this factory reorders them.
	 */
	public static PublicAccountCommandHandler create(final Context context, String toJID,String PublicId,LoginConfig loginconfig)
       {
          PublicAccountCommandHandler handler =new PublicAccountCommandHandler(context, toJID,loginconfig,PublicId);
           return handler;
       }

	public static PublicAccountCommandHandler create(final Context context,LoginConfig loginconfig)
       {
          PublicAccountCommandHandler handler =new PublicAccountCommandHandler(context,loginconfig);
           return handler;
       }

	/**
	 * Type is compared with equals, so a null Type throws NullPointerException; CommandName,
	 * CommandValue and CommandType are likewise dereferenced in the branches that use them.
	 */
	public void dispatchCommand(final String Type, final String CommandName, final String CommandValue, final String Title, final String CommandType) {
		// The connectivity check runs before any branch, so while offline no command runs and only
		// a short toast appears.
		if ( false == NetworkManager.getInstance().isAnyNetworkConnected( ) ) {
			Toast.makeText(context, "现在未联网，导致公共帐号部分功能无法使用！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (Type.equals(PopMenuCommandTypeEnum.function.toString()) || Type.equals("1")) {
			if (CommandName.equals(PopMenuCommandEnum.info.toString())) {
				openAccountInfo(Title);
			}
			if (CommandName.equals(PopMenuCommandEnum.forward.toString())) {
				forwardAccount(CommandValue);
			}
			if (CommandName.equals(PopMenuCommandEnum.share.toString())) {
				shareContent();
			}
			if (CommandName.equals(PopMenuCommandEnum.userinfo.toString())) {
				if (CommandType.equals(PopMenuCommandEnum.info.toString())) {
					// Reads a freshly loaded config from LoginConfigStore, not the loginConfig
					// field; when CommandValue equals the current user's archive id (as a string),
					// the user's own profile opens instead of the contact profile.
					if (CommandValue.equals(StringUtil.asString(LoginConfigStore.loadLoginConfig().getArchiveId())))
                    {
                        openMyInfo();
                    }
                    else
                    {
                        openUserInfo(CommandValue);
                    }
				}
				if (CommandType.equals(PopMenuCommandEnum.open.toString())) {
				}
				if (CommandType.equals(PopMenuCommandEnum.chat.toString())) {
					// Chat resolution order: the user's own id opens their own profile; an archive
					// id known to ContactsManager opens a chat with its JID; any other id falls
					// back to the profile page.
					if (CommandValue.equals(StringUtil.asString(LoginConfigStore.loadLoginConfig().getArchiveId())))
                    {
                        openMyInfo();
                    } else if (ContactsManager.getInstance().existsByArchiveId(CommandValue))
                    {
                        String jid = ContactsManager.getInstance().getJidByArchiveId(CommandValue);
                        openChat(jid);
                    }
                    else {
                    	openUserInfo(CommandValue);
                    }
                }
			}
		}else if (Type.equals(PopMenuCommandTypeEnum.send.toString()) || Type.equals("2")) {
			// The sender's JID comes from the loginConfig field. The "sent" toast follows the send
			// call directly, with no result checked.
			sendCommandMessage( loginConfig.getJID(), publicId, CommandValue);
			Toast.makeText(context, "消息已发送！", Toast.LENGTH_SHORT).show();
		}else if (Type.equals(PopMenuCommandTypeEnum.url.toString()) || Type.equals("3")) {
			if (CommandName.equals(PopMenuCommandEnum.open.toString())) {
				openAccountWebView(CommandValue, Title);
			} else {
				openAccountWebView(CommandValue, Title);
			}
		}else if (Type.equals(PopMenuCommandTypeEnum.dialog.toString()) || Type.equals("4")) {
			openDialog(context,CommandValue);
		}
	}
	
	/**
	 * Builds a command-type message whose content is the raw CommandValue. Sender is the current
	 * sender JID, from is the caller's JID and to is toJid.
	 */
	private void sendCommandMessage(final String from,final String publicId,final String CommandValue) {
		NxinChatMessage2 msg = new NxinChatMessage2();
        msg.setSender(getSenderJid());
        msg.setFrom( from);
        msg.setTo( toJid);
        msg.setMessageType(NxinChatMessageTypeEnum.command);
        msg.setPublicId(publicId);
        msg.setContent(CommandValue);
        NxinMessageSender.send(msg);
    }

	private void shareContent() {
    }

	//拿消息发出者
    private String getSenderJid()
    {
        return NxinMessageSender.currentSenderJid();
    }
    
 	private void forwardAccount (String CommandValue) {
    	Intent intent = new Intent(context, PublicAccount_Account_Info.class);
		intent.putExtra("type", "forward");
		intent.putExtra("data", CommandValue);
		context.startActivity(intent);
    }

    private void openAccountWebView(String CommandValue,String title)
    {
        
    	// The web view opens only if the account is in the local store; otherwise this returns
    	// silently and nothing is launched.
    	PublicAccountModel model = PublicAccountDAL.getInstance().findByAccountId(publicId);
    	if(model != null){
    		// The launch uses startActivityForResult after casting context to Activity, so this
    		// path needs an Activity context (a plain Context throws ClassCastException). The
    		// result returns under request code 50101.
    		Intent intent = new Intent(this.context, WebViewActivity.class);
            intent.putExtra("accountId", publicId);
            intent.putExtra("url", CommandValue);
            intent.putExtra("title", title);
            intent.putExtra("menu_name", title);
            intent.putExtra("accountJid", this.toJid);  
            intent.putExtra("from", 4);
            intent.putExtra("i9",model.getaccount_attachMenu());
            ((Activity)context).startActivityForResult(intent, 50101);
		}
    }
   
    //打开用户详情
    private void openUserInfo(String CommandValue)
    {
        Intent intent = new Intent(this.context, Contacts_UserInfo_V2.class);
        intent.putExtra("archiveId", CommandValue);
        // The profile screen is identified by archiveId alone; jid is passed as an empty string.
        intent.putExtra("jid", "");
        this.context.startActivity(intent);

    }
    
  //打开我的资料
    private void openMyInfo()
    {
        Intent intent = new Intent(this.context, Me_UserInfo_V2.class);
        this.context.startActivity(intent);

    }

  //打开聊天
    private void openChat(String CommandValue)
    {
    	 Intent intent = new Intent(context, ChatActivity.class);
         intent.putExtra("toJid", CommandValue);
         context.startActivity(intent);
    }

    
  	private void openDialog(final Context context,String url) {
		Intent intent = new Intent(context, DialogActivity.class);
		// The URL travels under the extra key "i1".
		intent.putExtra("i1", url);
		context.startActivity(intent);
    }
  	private void openAccountInfo(String title) {
    	Intent intent = new Intent(context, PublicAccount_Account_Info.class);
		intent.putExtra("jid", "");
		intent.putExtra("pubicid", "");
		intent.putExtra("title", title);
		context.startActivity(intent);
    }

}
