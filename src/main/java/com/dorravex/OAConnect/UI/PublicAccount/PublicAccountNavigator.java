/*
 * Starts the screens reached from public accounts, each time building an Intent that carries the
 * account id and other values as string extras. All methods use the Context given at construction
 * to start activities. sendCommandAndOpen first sends a command message from the logged-in user's
 * JID to the account, then opens the target screen whatever the send result. openPublicAccount
 * picks the screen from the account's local follow record and its state.
 */
package com.dorravex.OAConnect.UI.PublicAccount;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.UI.IM.PublicChatActivity;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessage2;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;

public class PublicAccountNavigator
{
	private Context context;

	public PublicAccountNavigator(Context context)
	{
		this.context = context;
	}

	/**
	 * Puts the same three extras as startActivityWithLevel, under the keys accountId, versionType
	 * and level.
	 */
	public void startWebActivity(Class<?> To_Cl, String accountId, String versionType,
								 String level)
	{
		Intent in = new Intent(this.context, To_Cl);
		in.putExtra("accountId", accountId);
		in.putExtra("versionType", versionType);
		in.putExtra("level", level);
		this.context.startActivity(in);
	}

	public void startActivityWithLevel(Class<?> To_Cl, String accountId, String versionType,
			String level)
	{
		Intent in = new Intent(this.context, To_Cl);
		in.putExtra("accountId", accountId);
		in.putExtra("versionType", versionType);
		in.putExtra("level", level);
		this.context.startActivity(in);
	}

	/**
	 * Like sendCommandAndOpen's navigation, but tags the intent with from=public_fragment so the
	 * target can tell where it was opened from.
	 */
	public void startFromPublicFragment(Class<?> To_Cl, String accountId, String accountJid,
										String type)
	{
		Intent in = new Intent(this.context, To_Cl);
		in.putExtra("accountId", accountId);
		in.putExtra("type", type);
		in.putExtra("accountJid", accountJid);
		in.putExtra("from", "public_fragment");
		this.context.startActivity(in);
	}

	public void sendCommandAndOpen(Class<?> To_Cl, String accountId, String accountJid,
			String type, String value)
	{
		// The message goes from the current login JID to the account JID, with the command value
		// as its content and the account id as its public id.
		NxinChatMessage2 PublicAccount_msg_model = new NxinChatMessage2();
		LoginConfig logconfig =  LoginConfigStore.loadLoginConfig();
		PublicAccount_msg_model.setMsgFrom(logconfig
				.getJID());
		PublicAccount_msg_model.setMsgTo(accountJid);
		PublicAccount_msg_model.setMsgType(NxinChatMessageTypeEnum.command);
		PublicAccount_msg_model.setMsgContent(value);
		PublicAccount_msg_model.setMsgPublicId(accountId);
		// A failed send only shows a toast; the target screen below still opens.
		if (!NxinMessageSender.send(PublicAccount_msg_model)) {
			Toast.makeText(context, "发送指令失败", Toast.LENGTH_SHORT).show();
		}
		Intent in = new Intent(this.context, To_Cl);
		in.putExtra("accountId", accountId);
		in.putExtra("type", type);
		in.putExtra("accountJid", accountJid);
		this.context.startActivity(in);
	}

	/**
	 * @param To_Cl
	 * @param accountId
	 * @param url
	 */
	public void startVersionActivity(Class<?> To_Cl, String accountId, String url)
	{
		// Passes the url through as an extra for the target screen to load.
		Intent in = new Intent(this.context, To_Cl);
		in.putExtra("accountId", accountId);
		in.putExtra("url", url);
		this.context.startActivity(in);
	}

	/**
	 * 打开公众号：已关注的进入聊天页面或账号信息页，未关注的进入账号信息页
	 *
	 * @param publicid
	 */
	public void openPublicAccount(String publicid)
	{
		// An empty or null id opens nothing.
		if (!TextUtils.isEmpty(publicid)) {
			if (PublicAccountDAL.getInstance().existsAccountId(publicid)) {
				// 如果包含已经关注的账号
				PublicAccountModel model = PublicAccountDAL.getInstance()
						.findByAccountId(publicid);

				// State 1 opens the chat and state 2 the account info page; any other state, or no
				// stored record, opens nothing.
				if (model != null && model.getaccount_state() == 1) {
					Intent in0 = new Intent(this.context,
							PublicChatActivity.class);
					in0.putExtra("accountId", publicid);
					this.context.startActivity(in0);
				} else if (model != null && model.getaccount_state() == 2) {
					Intent in0 = new Intent(this.context,
							PublicAccount_Account_Info.class);
					in0.putExtra("accountId", publicid);
					this.context.startActivity(in0);
				}

			} else {
				// 如果不包含自己关注的账号
				Intent in0 = new Intent(this.context,
						PublicAccount_Account_Info.class);
				in0.putExtra("accountId", publicid);
				this.context.startActivity(in0);
			}
		}
	}
}
