/*
 * Binds the shared parts of a chat message row onto a ChatViewHolder: avatar, nickname, send
 * state, file, web-link and location taps, and voice bubble width. It also works out the sender's
 * display name and avatar. Name and icon lookups branch on chatTalkType (chat, groupchat,
 * publicchat). Each one falls back in turn through the per-adapter maps, ContactsCache, the
 * public-account store, fields carried on the message, and the logged-in user's config. Click
 * handlers start activities through mContext or post to mHandler. Audio playback state is held in
 * static or GlobalApplication-wide fields, so all instances share one playing id, image view and
 * animation.
 */
package com.dorravex.OAConnect.Adapter.chat.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomMemberManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.business.ChatRoomBusiness;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.UI.IM.FileLoadActivity;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccount_Account_Info;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.ChatLauncher;
import com.dorravex.OAConnect.Util.DateUtil;
import com.dorravex.OAConnect.Util.AppLog;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseMessage
{
	protected Context mContext;
	protected Handler mHandler;
	/**
	 * Chooses the avatar click target in avtarIntent: 1 always opens the logged-in user's own
	 * profile, and any other value uses the chatTalkType routing.
	 */
	protected int avtarIntentType;
	/**
	 * Maps sender JID to avatar path. Both constructors replace it with the caller's map and add
	 * the logged-in user's entry to it.
	 */
	protected Map<String, String> headIconMap = new HashMap<String, String>();
	/**
	 * Maps JID to display name. It stays null after the first constructor, and getChatRoomNickName
	 * replaces it with the room member map on a miss.
	 */
	private HashMap<String, String> hashNickName;
	public BaseChatEnumType chatTalkType = BaseChatEnumType.chat;
	/**
	 * Static, so one voice animation is tracked across every message layout; stopAudio stops and
	 * clears it.
	 */
	public static AnimationDrawable animationDrawable;
	public MediaPlayer mediaPlayer;
	/**
	 * Optional handler for avatar taps in group chats, set through setGroupChatAdapterClick.
	 */
	private GroupChatAdapterClick groupChatAdapterClick;

	public View getLayout(View layout)
	{
		return layout;
	}

	private static BaseMessage instance;

	/**
	 * Writes the current login's JID and logo path into the caller's map, so the caller sees that
	 * entry too. mediaPlayer falls back to the application-wide player.
	 */
	public BaseMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap)
	{
		this.mContext = mContext;
		this.chatTalkType = chatTalkType;
		this.mHandler = mHandler;
		this.headIconMap = headIconMap;
		this.headIconMap.put(LoginConfigStore.loadLoginConfig().getJID(), LoginConfigStore.loadLoginConfig().getUserLogoPath());
		if (this.mediaPlayer == null)
			this.mediaPlayer = GlobalApplication.mediaPlayer;
	}

	/**
	 * Unlike the other constructor, this keeps the given nickname map and does not assign
	 * mediaPlayer.
	 */
	public BaseMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap, HashMap<String, String> hashNickName)
	{
		this.mContext = mContext;
		this.chatTalkType = chatTalkType;
		this.mHandler = mHandler;
		this.headIconMap = headIconMap;
		this.headIconMap.put(LoginConfigStore.loadLoginConfig().getJID(), LoginConfigStore.loadLoginConfig().getUserLogoPath());
		this.hashNickName = hashNickName;
	}

	/**
	 * Loads the sender's avatar at 45dp square, using the default contact image as placeholder and
	 * whenever getHeadIcon gives null or empty. It then wires the avatar tap through avtarIntent
	 * with the sender JID.
	 */
	public void regAvatarListener(final BaseChatMessage chatMsg, final ChatViewHolder holder)
	{
		String headico = getHeadIcon(chatMsg);
		if (!TextUtils.isEmpty(headico))
		{
			ImageLoader
					.displayImage(headico,  R.drawable.contacts_user_default, CommonUtils.dipToPx(mContext, 45.0F), CommonUtils.dipToPx(mContext, 45.0F), holder.avatar);
		}
		else
		{
			holder.avatar.setImageResource(R.drawable.contacts_user_default);
		}
		avtarIntent(holder, avtarIntentType, chatMsg.getmsg_from());
	}

	/**
	 * When showType is 1, every tap opens the own-profile screen and jid is ignored. Otherwise
	 * nickname visibility and click routing follow chatTalkType: chat opens the contact profile,
	 * groupchat defers to groupChatAdapterClick when it is set, and publicchat opens account info
	 * only if the public account store knows the jid.
	 */
	public void avtarIntent(final ChatViewHolder holder, int showType, final String jid)
	{
		if (showType == 1)
		{
			holder.avatar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, Me_UserInfo_V2.class);
					mContext.startActivity(intent);
				}
			});
		}
		else
		{
			if (chatTalkType.equals(BaseChatEnumType.chat))
			{
				holder.nickname.setVisibility(View.GONE);
			}
			else if (chatTalkType.equals(BaseChatEnumType.groupchat))
			{
				// group chat leaves the nickname visibility unchanged
			}
			else if (chatTalkType.equals(BaseChatEnumType.publicchat))
			{
				holder.nickname.setVisibility(View.GONE);
			}

			holder.avatar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (chatTalkType.equals(BaseChatEnumType.chat))
					{
						Intent intent = new Intent(mContext, Contacts_UserInfo_V2.class);
						intent.putExtra("jid", jid);
						mContext.startActivity(intent);
					}
					else if (chatTalkType.equals(BaseChatEnumType.groupchat))
					{
						// The listener is read at tap time, so setting it after binding still
						// takes effect.
						if (groupChatAdapterClick != null)
						{
							groupChatAdapterClick.UserInfoClick(jid);
						}
						else
						{
							Intent intent = new Intent(mContext, Contacts_UserInfo_V2.class);
							intent.putExtra("jid", jid);
							mContext.startActivity(intent);
						}

					}
					else if (chatTalkType.equals(BaseChatEnumType.publicchat))
					{
						PublicAccountModel model = PublicAccountDAL.getInstance().findByJid(jid);
						if (model != null)
						{
							String accountid = model.getaccount_accountid();
							Intent intent = new Intent(mContext, PublicAccount_Account_Info.class);
							intent.putExtra("accountId", accountid);
							mContext.startActivity(intent);
						}
					}
				}
			});
		}
	}

	/**
	 * Maps msg_state to the two indicators: 0 hides both, 1 shows only sendError, and 2 shows only
	 * notifBar. Any other value leaves both as they were previously set.
	 */
	protected void showNotifBar(final ChatViewHolder holder, final BaseChatMessage chatMsg)
	{
		AppLog.info("-----BaseMessage---msgState:" + chatMsg.getmsg_state());
		switch (chatMsg.getmsg_state()) {
            case 0:
                holder.notifBar.setVisibility(View.GONE);
                holder.sendError.setVisibility(View.GONE);
                break;
            case 1:
                holder.notifBar.setVisibility(View.GONE);
                holder.sendError.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.notifBar.setVisibility(View.VISIBLE);
                holder.sendError.setVisibility(View.GONE);
                break;
        }
		// The retry listener is attached on every call, whatever the state. It posts the message
		// as obj, with the holder in the bundle under "holder", to mHandler.
		holder.sendError.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Message msg = mHandler.obtainMessage();
				msg.obj = chatMsg;
				// send-error icon clicked
				msg.what = 10890;
				Bundle bundle = new Bundle();
				// putSerializable requires ChatViewHolder to implement Serializable.
				bundle.putSerializable("holder", holder);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Tapping the bubble opens FileLoadActivity with the whole message and type "single", whatever
	 * chatTalkType is.
	 */
	public void fileIntent(final ChatViewHolder holder, final BaseChatMessage chatMsg)
	{
		holder.chatting_click_area.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				Intent intent = new Intent(mContext, FileLoadActivity.class);
				intent.putExtra("type", "single");
				intent.putExtra("chatMsg", chatMsg);
				mContext.startActivity(intent);

			}
		});
	}

	/**
	 * Width grows linearly with the number in msg_property: 100 + 2 * value, so "15" gives 130. A
	 * blank, zero or negative value leaves the width unchanged.
	 */
	public void setViewRecAudioWH(ChatViewHolder holder, BaseChatMessage chatMsg)
	{
		if (!TextUtils.isEmpty(chatMsg.getmsg_property().trim()))
		{
			String aTimer = chatMsg.getmsg_property().trim();
			int time = StringUtil.toInt(aTimer);
			if (time > 0)
			{
				int width = 100 + time * 2;
				DateUtil.setReceiveAudioWidth(mContext, holder, width);
			}

		}
	}

	/**
	 * Same width rule as setViewRecAudioWH, applied to the sending-side bubble through
	 * DateUtil.setSendAudioWidth.
	 */
	public void setViewSendAudioWH(ChatViewHolder holder, BaseChatMessage chatMsg)
	{
		if (!TextUtils.isEmpty(chatMsg.getmsg_property().trim()))
		{
			String aTimer = chatMsg.getmsg_property().trim();
			int time = StringUtil.toInt(aTimer);
			if (time > 0)
			{
				int width = 100 + time * 2;
				DateUtil.setSendAudioWidth(mContext, holder, width);
			}
		}
	}

	/**
	 * The URL is read from the data model only at tap time, and nothing happens when jsonModel or
	 * its data model is null. The sender's JID, name and avatar are passed along from this class's
	 * lookups.
	 */
	public void showWebInfo(ChatViewHolder holder, final MsgDataJsonModel jsonModel, final BaseChatMessage message)
	{
		holder.chatting_click_area.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (jsonModel != null && jsonModel.getDataModel() != null)
					ChatLauncher.openWebPage(((MsgDataJsonItemModel) jsonModel.getDataModel()).geturl(), getJID(message), getNickName(message), getHeadIcon(message), "", false);
			}
		});
	}

	/**
	 * Handles group chats only; other chat types leave the nickname view untouched. The room's
	 * ChatRoomBusiness setting decides whether the sender name is shown, in a fixed dark grey.
	 */
	public void showNickName(ChatViewHolder holder, BaseChatMessage chatMsg)
	{
		if (chatTalkType.toString().equalsIgnoreCase(BaseChatEnumType.groupchat.toString()))
		{
			// Group-chat rows must carry ChatRoomMessage instances; the cast throws
			// ClassCastException otherwise.
			ChatRoomMessage chatRoomMsg = (ChatRoomMessage) chatMsg;
			if (holder.nickname != null && chatRoomMsg != null)
			{

				if (ChatRoomBusiness.getInstance().isShowMemberName(chatRoomMsg.getmsg_roomid()))
				{
					holder.nickname.setText(getChatRoomNickName(chatMsg));
					holder.nickname.setTextColor(Color.rgb(43, 51, 53));
					holder.nickname.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.nickname.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Tries, in order: the cached hashNickName, then the room's member map, then ContactsCache,
	 * then msg_fromName on the message, then the own nickname when the sender is the logged-in
	 * user. For example, a sender missing from the member map and from contacts, but with
	 * msg_fromName set, gets that name.
	 */
	private String getChatRoomNickName(BaseChatMessage chatMsg)
	{
		String NickName = "";
		ChatRoomMessage chatRoomMsg = (ChatRoomMessage) chatMsg;
		if (chatRoomMsg != null)
		{
			if (hashNickName != null && hashNickName.containsKey(chatRoomMsg.getmsg_fromJID()))
			{
				NickName = hashNickName.get(chatRoomMsg.getmsg_fromJID());
			}
			else
			{
				// On a miss the whole map is reloaded for this message's room and kept in
				// hashNickName for later calls.
				hashNickName = ChatRoomMemberManager.getInstance().getJidNameMap(chatRoomMsg.getmsg_roomid());
				NickName = hashNickName.get(chatRoomMsg.getmsg_fromJID());
			}
			if (TextUtils.isEmpty(NickName))
			{
				Contacts_Model ContactsModel = ContactsCache.getInstance().getByJid(chatMsg.getmsg_from());
				if (ContactsModel != null)
				{
					NickName = ContactsModel.getNickName();
				}
			}
			if (TextUtils.isEmpty(NickName) && chatRoomMsg != null)
			{
				if (StringUtil.isNotNull((Object) chatRoomMsg.getmsg_fromName()))
				{
					NickName = chatRoomMsg.getmsg_fromName();
				}
			}
			if (TextUtils.isEmpty(NickName) && chatRoomMsg.getmsg_from().equals(LoginConfigStore.loadLoginConfig().getJID()))
			{
				NickName = LoginConfigStore.loadLoginConfig().getNickname();
			}
		}
		return NickName;
	}

	/**
	 * Tries headIconMap, then ContactsCache, then msg_fromIcon on the message. The result can be
	 * null when every source returns null, which regAvatarListener treats like empty.
	 */
	private String getChatRoomHeadIcon(BaseChatMessage chatMsg)
	{
		String HeadIcon = "";
		ChatRoomMessage chatRoomMsg = (ChatRoomMessage) chatMsg;
		if (chatRoomMsg != null)
		{
			String JID = chatMsg.getmsg_from();
			HeadIcon = headIconMap.get(JID);
			if (TextUtils.isEmpty(HeadIcon))
			{
				Contacts_Model ContactsModel = ContactsCache.getInstance().getByJid(JID);
				if (ContactsModel != null)
				{
					HeadIcon = ContactsModel.getHeadIcon();
				}
			}
			if (TextUtils.isEmpty(HeadIcon) && chatRoomMsg != null)
			{
				if (StringUtil.isNotNull((Object) chatRoomMsg.getmsg_fromIcon()))
				{
					HeadIcon = chatRoomMsg.getmsg_fromIcon();
				}
			}
		}
		return HeadIcon;
	}

	/**
	 * One-to-one chat: tries hashNickName if present, then ContactsCache, then the own nickname
	 * when the logged-in user sent the message.
	 */
	private String getChatNickName(BaseChatMessage chatMsg)
	{
		String NickName = "";
		if (chatMsg != null)
		{
			String JID = chatMsg.getmsg_from();
			if (hashNickName != null)
				NickName = hashNickName.get(JID);
			if (TextUtils.isEmpty(NickName))
			{
				Contacts_Model ContactsModel = ContactsCache.getInstance().getByJid(JID);
				if (ContactsModel != null)
				{
					NickName = ContactsModel.getNickName();
				}
			}
			if (TextUtils.isEmpty(NickName) && chatMsg.getmsg_from().equals(LoginConfigStore.loadLoginConfig().getJID()))
			{
				NickName = LoginConfigStore.loadLoginConfig().getNickname();
			}
		}
		return NickName;
	}

	/**
	 * Tries headIconMap, then ContactsCache; unlike the group-chat variant, there is no fallback
	 * to an icon carried on the message.
	 */
	private String getChatHeadIcon(BaseChatMessage chatMsg)
	{
		String HeadIcon = "";
		if (chatMsg != null)
		{
			String JID = chatMsg.getmsg_from();
			HeadIcon = headIconMap.get(JID);
			if (TextUtils.isEmpty(HeadIcon))
			{
				Contacts_Model ContactsModel = ContactsCache.getInstance().getByJid(JID);
				if (ContactsModel != null)
				{
					HeadIcon = ContactsModel.getHeadIcon();
				}
			}
		}
		return HeadIcon;
	}

	/**
	 * The public account store is consulted only when ContactsCache has no entry for the JID at
	 * all, not when the contact exists with an empty name.
	 */
	private String getPublicAccountNickName(BaseChatMessage chatMsg)
	{
		String NickName = "";
		if (chatMsg != null)
		{
			String JID = chatMsg.getmsg_from();
			if (hashNickName != null)
			{
				NickName = hashNickName.get(JID);
			}
			if (TextUtils.isEmpty(NickName))
			{
				Contacts_Model ContactsModel = ContactsCache.getInstance().getByJid(JID);
				if (ContactsModel != null)
				{
					NickName = ContactsModel.getNickName();
				}
				else
				{
					PublicAccountModel accountModel = PublicAccountDAL.getInstance().findByJid(JID);
					if (accountModel != null)
					{
						NickName = accountModel.getaccount_name();
					}
				}
			}

			if (TextUtils.isEmpty(NickName) && chatMsg.getmsg_from().equals(LoginConfigStore.loadLoginConfig().getJID()))
			{
				NickName = LoginConfigStore.loadLoginConfig().getNickname();
			}
		}
		return NickName;
	}

	/**
	 * Unlike the nickname lookup, the public account icon is tried whenever the earlier sources
	 * left the value empty, including when a contact exists without an icon.
	 */
	private String getPublicAccountHeadIcon(BaseChatMessage chatMsg)
	{
		String HeadIcon = "";
		if (chatMsg != null)
		{
			String JID = chatMsg.getmsg_from();
			HeadIcon = headIconMap.get(chatMsg.getmsg_from());
			if (TextUtils.isEmpty(HeadIcon))
			{
				Contacts_Model ContactsModel = ContactsCache.getInstance().getByJid(JID);
				if (ContactsModel != null)
				{
					HeadIcon = ContactsModel.getHeadIcon();
				}
			}
			if (TextUtils.isEmpty(HeadIcon))
			{
				PublicAccountModel accountModel = PublicAccountDAL.getInstance().findByJid(JID);
				if (accountModel != null)
				{
					HeadIcon = accountModel.getaccount_headICO();
				}
			}
		}
		return HeadIcon;
	}

	/**
	 * The checks are separate ifs on the enum's string form. Because the three names differ, at
	 * most one branch runs, and any other type returns "".
	 */
	public String getNickName(BaseChatMessage chatMsg)
	{
		String NickName = "";
		if (chatTalkType.toString().equalsIgnoreCase(BaseChatEnumType.groupchat.toString()))
		{
			NickName = getChatRoomNickName(chatMsg);
		}
		if (chatTalkType.toString().equalsIgnoreCase(BaseChatEnumType.chat.toString()))
		{
			NickName = getChatNickName(chatMsg);
		}
		if (chatTalkType.toString().equalsIgnoreCase(BaseChatEnumType.publicchat.toString()))
		{
			NickName = getPublicAccountNickName(chatMsg);
		}
		return NickName;
	}

	/**
	 * Same dispatch as getNickName; a type outside the three gives "".
	 */
	public String getHeadIcon(BaseChatMessage chatMsg)
	{
		String HeadIcon = "";
		if (chatTalkType.toString().equalsIgnoreCase(BaseChatEnumType.groupchat.toString()))
		{
			HeadIcon = getChatRoomHeadIcon(chatMsg);
		}
		else if (chatTalkType.toString().equalsIgnoreCase(BaseChatEnumType.chat.toString()))
		{
			HeadIcon = getChatHeadIcon(chatMsg);
		}
		else if (chatTalkType.toString().equalsIgnoreCase(BaseChatEnumType.publicchat.toString()))
		{
			HeadIcon = getPublicAccountHeadIcon(chatMsg);
		}
		return HeadIcon;
	}

	/**
	 * The message sender is used as the JID in every chat type.
	 */
	public String getJID(BaseChatMessage chatMsg)
	{
		String JID = chatMsg.getmsg_from();
		return JID;
	}

	/**
	 * Lets a group-chat adapter take over avatar taps instead of the default contact-profile
	 * screen.
	 */
	public interface GroupChatAdapterClick
	{
		void UserInfoClick(String jid);
	}

	public void setGroupChatAdapterClick(GroupChatAdapterClick groupChatAdapterClick)
	{
		this.groupChatAdapterClick = groupChatAdapterClick;
	}

	/**
	 * Static, so it stops whichever animation was last stored by any instance.
	 */
	public static void stopAudio()
	{
		if (animationDrawable != null)
		{
			animationDrawable.stop();
			animationDrawable = null;
		}
	}

	/**
	 * Message content holds "first,second" coordinates. The first part is passed as longitude and
	 * the second as latitude, so "116.4,39.9" gives lon "116.4" and lat "39.9". Empty content, or
	 * fewer than two parts, does nothing. msg_property supplies the place name.
	 */
	public class LocationClick implements View.OnClickListener
	{
		BaseChatMessage chatMsg;

		public LocationClick(BaseChatMessage chatMsg)
		{
			this.chatMsg = chatMsg;
		}

		@Override
		public void onClick(View v)
		{
			if (!this.chatMsg.getmsg_content().equals(""))
			{
				String[] latlong = this.chatMsg.getmsg_content().split(",");
				if (latlong.length < 2)
					return;

				double longitude = Double.parseDouble(latlong[0]);
				double latitude = Double.parseDouble(latlong[1]);
				Intent intent = new Intent(mContext, MapNavigationLocationActivity.class);
				Bundle data = new Bundle();
				data.putString("lon", longitude + "");
				data.putString("lat", latitude + "");
				data.putString("poiname", chatMsg.getmsg_property());
				intent.putExtras(data);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * These accessors keep the playing audio's id, type and image view in GlobalApplication maps
	 * under fixed keys, so every instance reads and writes the same playing state.
	 */
	public String getAudioPlayerId()
	{
		return GlobalApplication.audioPlayerInfo.get("APPLICATION_AUDIO_PLAYING_ID");
	}

	public void setAudioPlayerId(String playerID)
	{
		GlobalApplication.audioPlayerInfo.put("APPLICATION_AUDIO_PLAYING_ID", playerID);
	}

	public ImageView getAudioPlayingIv()
	{
		return GlobalApplication.audioImageView.get("APPLICATION_AUDIO_PLAYING_IV");
	}

	public void setAudioPlayingIv(ImageView iv)
	{
		GlobalApplication.audioImageView.put("APPLICATION_AUDIO_PLAYING_IV", iv);
	}

	public String getAudioType()
	{
		return GlobalApplication.audioPlayerInfo.get("APPLICATION_AUDIO_TYPE");
	}

	public void setAudioType(String type)
	{
		GlobalApplication.audioPlayerInfo.put("APPLICATION_AUDIO_TYPE", type);
	}
}
