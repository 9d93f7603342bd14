/*
 * Turns a tapped link in a public-account chat message into an action. On click, the stored url
 * loses its "oatongMsgJsbridge" wrapper and every parenthesis. What remains is opened in a browser
 * if it looks like a web address. Otherwise it is read as a JSON command whose non-empty fields
 * fill a command model. That model, the message's sender and public id, and the stored login
 * config are then passed to a command handler for dispatch.
 */
package com.dorravex.OAConnect.UI.PublicAccount;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.PublicAccountMessageCommandModel;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.Util.ChatLauncher;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicAccountLinkSpan extends ClickableSpan
{
	// 定义属性
	private String url;
	private Context context;
	private PublicAccount_ChatMessage chatMessage;


	// 构造函数
	public PublicAccountLinkSpan(String url,
			PublicAccount_ChatMessage ChatMessageModel,
			Context ctx) {
		super();
		this.url = url;
		this.context = ctx;
		this.chatMessage = ChatMessageModel;
	}

	@Override
	public void onClick(View widget) {
		// A blank or whitespace-only url does nothing; any failure while parsing or dispatching is
		// printed and swallowed, so a tap never crashes the view.
		try {
			if (!url.trim().equals("")) {
				runCommand(url);
			}
		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}

	private void runCommand(String value) {
		// Strips the bridge name and all parentheses, e.g. oatongMsgJsbridge({"type":"1"}) becomes
		// {"type":"1"}; parentheses inside JSON values are removed too.
		String function = value
				.replace("oatongMsgJsbridge", "").replace("(", "")
				.replace(")", "");

		PublicAccountMessageCommandModel commandModel = parseCommandModel(function);
		LoginConfig loginconfig = LoginConfigStore.loadLoginConfig();
		// The handler is built per click, so it always gets the login config loaded at tap time.
		PublicAccountCommandHandler.create(this.context,
				chatMessage.getmsg_from(), chatMessage.getmsg_publicid(),
				loginconfig)
				.dispatchCommand(
						commandModel.getType(),
						commandModel.getCommandName(),
						commandModel.getCommandValue(),
						commandModel.getTitle(),
						commandModel.getCommandType());
	}

	private PublicAccountMessageCommandModel parseCommandModel(String strResult) {
		PublicAccountMessageCommandModel model = new PublicAccountMessageCommandModel();
		try {

			Pattern p = Pattern
					.compile("^(((ht|f)tp(s?))\\://)?(www.|[a-zA-Z].)[a-zA-Z0-9\\-\\.]+\\.(com|cn|edu|gov|mil|net|org|biz|info|name|museum|us|ca|uk).*$");
			Matcher m = p.matcher(strResult);
			if (m.find()) {
				// On a web-address match no fields are set, so the returned model is empty but
				// runCommand still dispatches it.
				ChatLauncher.openUrl(strResult);
			} else {

				// Text that is not valid JSON throws here and lands in the catch below, which
				// returns the model unfilled.
				JSONObject PublicAccountMessageCommandlJSONObject = new JSONObject(
						strResult);

				// Each key is copied only when present and non-empty; absent or empty keys leave
				// the model's own default for that field.
				if (PublicAccountMessageCommandlJSONObject.has("type")
						&& StringUtil.isNotEmpty(PublicAccountMessageCommandlJSONObject.getString("type").toString())) {
					model.setType(PublicAccountMessageCommandlJSONObject
							.getString("type").toString());
				}

				if (PublicAccountMessageCommandlJSONObject.has("commandName")
						&& StringUtil.isNotEmpty(PublicAccountMessageCommandlJSONObject.getString(
						"commandName").toString())) {
					model.setCommandName(PublicAccountMessageCommandlJSONObject
							.getString("commandName").toString());
				}

				if (PublicAccountMessageCommandlJSONObject.has("commandValue")
						&& StringUtil.isNotEmpty(PublicAccountMessageCommandlJSONObject
						.getString("commandValue").toString())) {
					model.setCommandValue(PublicAccountMessageCommandlJSONObject
							.getString("commandValue").toString());
				}

				if (PublicAccountMessageCommandlJSONObject.has("title")
						&& StringUtil.isNotEmpty(PublicAccountMessageCommandlJSONObject
						.getString("title").toString())) {
					model.setTitle(PublicAccountMessageCommandlJSONObject.getString("title")
							.toString());
				}

				if (PublicAccountMessageCommandlJSONObject.has("commandType")
						&& StringUtil.isNotEmpty(PublicAccountMessageCommandlJSONObject
						.getString("commandType").toString())) {
					model.setCommandType(PublicAccountMessageCommandlJSONObject
							.getString("commandType").toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}
}
