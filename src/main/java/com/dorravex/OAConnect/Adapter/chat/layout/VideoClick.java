/*
 * Handles taps on video message bubbles and decides whether and when to open VideoPlayActivity.
 * Non-http paths play at once. http URLs need a connection, and off Wi-Fi the login's net-switch
 * setting can require a confirm dialog unless flag is set. toPlay then puts the message and the
 * identifiers for its chat type into the intent.
 */
package com.dorravex.OAConnect.Adapter.chat.layout;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.video.VideoPlayActivity;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.thirdparty.DialogUtil;

public class VideoClick implements View.OnClickListener
{

	private BaseChatMessage chatMsg;
	private String videoUrl = "";
	private BaseChatEnumType chatTalkType = BaseChatEnumType.chat;
	private Context mContext;
	/**
	 * When true, skips the off-Wi-Fi confirmation and is forwarded to the player as "flag".
	 */
	private boolean flag;

	public VideoClick(String videoUrl, BaseChatMessage chatMsg, Context mContext, BaseChatEnumType chatTalkType, boolean flag)
	{
		this.videoUrl = videoUrl;
		this.chatMsg = chatMsg;
		this.mContext = mContext;
		this.chatTalkType = chatTalkType;
		this.flag = flag;
	}

	/**
	 * Leaves videoUrl empty and mContext null, so a tap only shows the error toast through the
	 * view's own context.
	 */
	public VideoClick(BaseChatMessage chatMsg)
	{
		this.chatMsg = chatMsg;
	}

	@Override
	public void onClick(View v)
	{

		AppLog.info("---VideoClick---videoUrl:" + videoUrl + "---chatTalkType：" + chatTalkType + "--flag:" + flag + "--" + chatMsg.getmsg_path());

		if (TextUtils.isEmpty(videoUrl))
		{
			ToastUtil.showLongToast(v.getContext().getString(R.string.chat_video_click_error));
			return;
		}
		else if (!videoUrl.startsWith("http"))
		{
			// Any URL not starting with "http" (a test "https" also passes) is treated as local
			// and played without network checks.
			toPlay();
		}
		else
		{
			if (NetworkManager.getInstance().isAnyNetworkConnected())
			{

				if (NetworkManager.getInstance().isWifiConnected())
				{
					toPlay();
				}
				else
				{

					// Off Wi-Fi, a NetSwitch value of "1" in the login's user info shows a
					// confirmation whose callback plays the video. Any other value plays directly.
					if (!flag)
					{
						final LoginConfig loginConfig = LoginConfigStore.loadLoginConfig();
						if (loginConfig.getLoginUserInfo().getNetSwitch().equals("1"))
						{
							DialogUtil.showConfirmDialog(mContext, R.string.video_msg_tips, R.string.video_play, R.string.video_stop, new MaterialDialog.SingleButtonCallback()
							{
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
								{
									toPlay();
								}
							});
						}
						else
						{
							toPlay();
						}
					}
					else
					{
						toPlay();
					}
				}
			}
			else
			{
				ToastUtil.showToast(mContext.getResources().getString(R.string.net_error));
			}
		}
	}

	/**
	 * msg_content is sent as the preview image ("perImg"); when it is empty, nothing is launched.
	 */
	private void toPlay()
	{
		if (!TextUtils.isEmpty(chatMsg.getmsg_content()))
		{

			Intent intent = new Intent(mContext, VideoPlayActivity.class);
			intent.putExtra("url", videoUrl);
			intent.putExtra("flag", flag);
			intent.putExtra("isCollect", false);
			intent.putExtra("perImg", chatMsg.getmsg_content());
			intent.putExtra("size", chatMsg.getmsg_size());
			intent.putExtra("property", chatMsg.getmsg_property());

			intent.putExtra("chatMsg", chatMsg);
			// Extras differ by chat type: single carries the from and to JIDs, group adds the room
			// id, and public adds the public account id. The casts require the matching message
			// subclass.
			if (chatTalkType.equals(BaseChatEnumType.chat))
			{
				intent.putExtra("fromJId", chatMsg.getmsg_from());
				intent.putExtra("toJId", chatMsg.getmsg_to());
				intent.putExtra("type", "single");
			}
			else if (chatTalkType.equals(BaseChatEnumType.groupchat))
			{
				intent.putExtra("roomId", ((ChatRoomMessage) chatMsg).getmsg_roomid());
				intent.putExtra("fromJId", chatMsg.getmsg_from());
				intent.putExtra("type", "group");
			}
			else if (chatTalkType.equals(BaseChatEnumType.publicchat))
			{
				PublicAccount_ChatMessage publicAccountMsg = (PublicAccount_ChatMessage) chatMsg;
				intent.putExtra("fromJId", chatMsg.getmsg_from());
				intent.putExtra("publicId", publicAccountMsg.getmsg_publicid());
				intent.putExtra("type", "public");
			}
			mContext.startActivity(intent);
		}

	}
}
