/*
 * Renders the rows of a public-account chat in a ListView. getView casts each list entry to a
 * public-account message and lets the base adapter prepare the view. Then, by view type, it
 * inflates a layout or reuses a recycled one and fills it from the message's JSON content, parsed
 * by MsgDataJsonManager. Type 16 shows one HTML item with an avatar, type 21 builds a panel of
 * push articles at runtime, and type 22 fills a notice card. Long presses go through
 * ContentLongClick to the inherited menu helper. Clicks on push rows and notice cards open
 * WebViewActivity with the item's url.
 */
package com.dorravex.OAConnect.Adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemBaseModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemCardModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.Control.HtmlImageGetter;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccountInfoAgain;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccountLinkHelper;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.AppLog;

import java.util.List;

/**
 * Uses several inherited members: list, context, headIconMap, avtarIntentType and menuDailogDAL
 * all come from BaseChatAdapter.
 */
public class PublicChatAdapter extends BaseChatAdapter {

	/**
	 * Context stored by the four-argument constructor; only regListener uses it, for dp
	 * conversion, while the rest of the class uses the inherited context.
	 */
	private Context mContext;
	/**
	 * Text color for the titles of small push rows, read once at construction.
	 */
	private int pushColor;

	/**
	 * Sets only the chat type, so mContext, list and pushColor stay unset; getView and regListener
	 * need the four-argument constructor.
	 */
	public PublicChatAdapter() {
		super(BaseChatEnumType.publicchat);
	}

	
	public PublicChatAdapter(Context mContext, List<BaseChatMessage> list, ListView mListView, Handler mHandler) {
		// The color lookup below reads the inherited this.context, not mContext, so it depends on
		// the super call running first; mListView is not stored.
		super(mContext, mHandler, BaseChatEnumType.publicchat);
		this.mContext = mContext;
		this.list = list;
		// 消息推送标题:
		pushColor = this.context.getResources().getColor(R.color.push_content);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PublicAccount_ChatMessage chatMsg = (PublicAccount_ChatMessage) list.get(position);
		int type = getItemViewType(position);
		// getBaseView gets the possibly recycled convertView and its result replaces it, so the
		// null checks in each case test what the base adapter returned.
		convertView = getBaseView(convertView, chatMsg, type, position);

		AppLog.info("PublicChatAdapter-----type:" + type + "---convertView:" + (convertView == null) + "---data:" + list.size());
		ChatViewHolder holder;
		// Only types 16, 21 and 22 are bound here; any other type returns the view from
		// getBaseView unchanged.
		switch (type) {

		case 16:// RECEIVER_HTML: 公众号聊天界面中html图文消息显示
			AppLog.info("PublicChatAdapter===RECEIVER_HTML");
			MsgDataJsonModel jsonModel;// MsgDataJsonModel实体类
			MsgDataJsonItemModel jsonItem;
			List<MsgDataJsonItemBaseModel> listItem;
			// A fresh view gets a ChatViewHolder in its tag; a recycled view is expected to carry
			// the holder that this same case created, because the holder fields read differ per
			// type.
			if (convertView == null) {
				holder = new ChatViewHolder();

				convertView = View.inflate(context, R.layout.chat_item_public_html, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
				holder.content = (TextView) convertView.findViewById(R.id.chat_content_html);
				convertView.setTag(holder);
			} else {
				holder = (ChatViewHolder) convertView.getTag();
			}

			// If the layout lacks either view, the row is left unbound.
			if (CommonUtils.isNotNull(holder.avatar)
					&& CommonUtils.isNotNull(holder.content)) {
				// The JSON is parsed again on every getView call; when parsing returns null,
				// nothing in the row is updated.
				jsonModel = MsgDataJsonManager.getInstance().parseJson(chatMsg.getmsg_content());
				if (jsonModel != null) {
					// 用于接收list
					listItem = jsonModel.getData();
					if (listItem != null) {
						if (listItem.size() != 0) {
							// Only the first item is shown. An empty list skips setText, but
							// linkifying, listeners and the avatar are still applied.
							jsonItem = (MsgDataJsonItemModel) listItem.get(0);// 取得一个html对象model(MsgDataJsonItemModel)
							holder.content.setText(Html.fromHtml(jsonItem.getcontent()));
						}
					}
					// Runs after setText so the links are built on the text of this message.
					PublicAccountLinkHelper.create(context).linkifyText(holder.content, chatMsg);
					holder.content.setOnLongClickListener(new ContentLongClick(chatMsg, position));

					regListener(chatMsg, holder);
					// Value 2 makes avtarIntent open the public account's info page for the sender
					// JID rather than the user's own page.
					avtarIntentType = 2;
					avtarIntent(holder, avtarIntentType, chatMsg.getmsg_from());
				}
			}
			break;

		case 21:// RECEIVER_PUSH: 公众号 聊天界面中推送消息显示
			AppLog.info("PublicChatAdapter===RECEIVER_PUSH");
			MsgDataJsonModel jsonModelPush;
			MsgDataJsonItemModel jsonItemPush;
			MsgDataJsonItemModel jsonItemPush2;
			List<MsgDataJsonItemBaseModel> listItemPush;
			if (convertView == null) {
				holder = new ChatViewHolder();

				convertView = View.inflate(context, R.layout.chat_item_public_img_text, null);// 一行选择布局
				holder.chatting_location_panel = (LinearLayout) convertView.findViewById(R.id.chatting_panel);
				convertView.setTag(holder);
			} else {
				holder = (ChatViewHolder) convertView.getTag();
			}

			// The panel is cleared first because a recycled row would otherwise keep the rows
			// built for an earlier message on top of the new ones.
			if (CommonUtils.isNotNull(holder.chatting_location_panel)) {
				holder.chatting_location_panel.removeAllViews();
				holder.chatting_location_panel.setBackgroundResource(R.drawable.chat_message_push_line);
				holder.chatting_location_panel.setGravity(Gravity.CENTER_VERTICAL);
				jsonModelPush = MsgDataJsonManager.getInstance().parseJson(chatMsg.getmsg_content());
				if (jsonModelPush != null) {
					// 用于接收list
					listItemPush = jsonModelPush.getData();
					// A null item list counts as 0, which skips building the panel; the panel is
					// still cleared and still gets its long-press listener.
					int j = listItemPush == null ? 0 : listItemPush.size();// 1 or >1
					// 推送一图多文模式:
					if (j > 0) {
						LinearLayout linLayComment = new LinearLayout(context);// 整个list布局（1 or 多）
						linLayComment.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						linLayComment.setGravity(Gravity.CLIP_VERTICAL);
						linLayComment.setLayoutParams(params);
						/** 一图多文 */
						// 第1条消息有大图时以大图布局显示
						jsonItemPush = (MsgDataJsonItemModel) listItemPush.get(0);
 
						// Index of the first item drawn as a small row: 0 when item 0 has no big
						// image, 1 when item 0 is shown as the top banner. With 3 items and a big
						// image, item 0 becomes the banner and items 1 and 2 become small rows.
						int index = 0;

						if (StringUtil.isNotEmpty((Object) jsonItemPush.getBigImg())) {
							index = 1;
							// With more than one item, the compact banner layout shows only the
							// title. With exactly one item, the single-article layout also shows a
							// date.
							if (j > 1) {
								// 消息栏只需一个大图其余为小图
								/** 大图布局 */
								// 消息栏中top大图item
								LinearLayout topLayout = (LinearLayout) LayoutInflater.from(context).inflate(
										R.layout.chat_item_from_push_top_image, null);
								TextView topTitle = (TextView) topLayout.findViewById(R.id.chat_item_public_push_top_textview);
								ImageView topImage = (ImageView) topLayout.findViewById(R.id.chat_item_public_push_top_image);
								topTitle.setText(Html.fromHtml(jsonItemPush.gettitle()));
								ImageLoader.displayImage(jsonItemPush.getBigImg(), topImage);

								linLayComment.addView(topLayout);

								TextView txtLine = new TextView(context);
								txtLine.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
								txtLine.setHeight(1);
								txtLine.setBackgroundResource(R.color.cl_line_gray2);
								// One-pixel gray divider below the banner.
								linLayComment.addView(txtLine);

								// Clicking the banner opens item 0's url; the long-press listener
								// set next overrides it, as ContentLongClick returns true.
								showWebInfo(topLayout, chatMsg.getmsg_publicid(), jsonItemPush);
								topLayout.setOnLongClickListener(new ContentLongClick(chatMsg, position));
							} else {
								// 消息栏只有一个大图
								/** 单图文 */
								// 消息栏中top大图item
								LinearLayout topLayout = (LinearLayout) LayoutInflater.from(context).inflate(
										R.layout.chat_item_from_push_top_one_image, null);
								TextView topTitle = (TextView) topLayout.findViewById(R.id.chat_item_public_push_top_one_textview);
								TextView topDate = (TextView) topLayout.findViewById(R.id.chat_item_public_push_top_one_date_textview);
								ImageView topImage = (ImageView) topLayout.findViewById(R.id.chat_item_public_push_top_one_image);
								topTitle.setText(Html.fromHtml(jsonItemPush.gettitle()));
								// Uses the item's own date string when present, otherwise the
								// message time formatted by DateUtil2.
								if (StringUtil.isNotEmpty((Object) jsonItemPush.getDateTimer())) {
									topDate.setText(jsonItemPush.getDateTimer());
								} else {
									topDate.setText(DateUtil2.formatDateTime(chatMsg.getmsg_datetime()));
								}
								ImageLoader.displayImage(jsonItemPush.getBigImg(), topImage);
								linLayComment.addView(topLayout);

								TextView txtLine = new TextView(context);
								txtLine.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
								txtLine.setHeight(1);
								txtLine.setBackgroundResource(R.color.cl_line_gray2);
								linLayComment.addView(txtLine);

								showWebInfo(topLayout, chatMsg.getmsg_publicid(), jsonItemPush);
								topLayout.setOnLongClickListener(new ContentLongClick(chatMsg, position));
							}
						}

						// Adds one horizontal row per remaining item, each with a thumbnail and a
						// title.
						for (int i = index; i < j; i++) {
							jsonItemPush2 = (MsgDataJsonItemModel) listItemPush.get(i);// push 取得 每一个push对象model(MsgDataJsonItemModel)
							// 推送消息栏中小图item
							LinearLayout linLayComme = new LinearLayout(context);
							linLayComme.setOrientation(LinearLayout.HORIZONTAL);
							linLayComme.setGravity(Gravity.CENTER_VERTICAL);
							// Reuses the container's MATCH_PARENT by WRAP_CONTENT params, so each
							// row spans the panel width.
							linLayComme.setLayoutParams(params);

							ImageView imgUHead = new ImageView(context);
							// The thumbnail is a fixed 52 dp square with 10 dp margins on every
							// side, and the image is requested at that same pixel size.
							LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(CommonUtils.dipToPx(context, 52),
									CommonUtils.dipToPx(context, 52));
							param.setMargins(CommonUtils.dipToPx(context, 10), CommonUtils.dipToPx(context, 10), CommonUtils.dipToPx(context, 10),
									CommonUtils.dipToPx(context, 10));
							imgUHead.setLayoutParams(param);
							imgUHead.setAdjustViewBounds(true);
							AppLog.info("PublicChatAdapter-----一行消息推送布局---" + Html.fromHtml(jsonItemPush2.gettitle() + "---" + jsonItemPush2.getimgurl()));
							ImageLoader.displayImageWithSize(jsonItemPush2.getimgurl(), CommonUtils.dipToPx(context, 52), CommonUtils.dipToPx(context, 52),
									imgUHead);
							linLayComme.addView(imgUHead);

							TextView txtNickName = new TextView(context);
							txtNickName.setText(Html.fromHtml(jsonItemPush2.gettitle()));// html解析
							txtNickName.setTextColor(this.pushColor);
							txtNickName.setTextSize(15);
							// Titles are limited to two lines, with 3 dp of padding on the right.
							txtNickName.setMaxLines(2);
							txtNickName.setPadding(0, 0, DensityUtil.dp2px(3), 0);
							linLayComme.addView(txtNickName);
							linLayComment.addView(linLayComme);
							// Dividers go only between rows: with j=3 and index=1 the order is row
							// 1, divider, row 2.
							if (i < j - 1) {
								TextView txtLine = new TextView(context);
								txtLine.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
								txtLine.setHeight(1);
								txtLine.setBackgroundResource(R.color.cl_line_gray2);
								linLayComment.addView(txtLine);
								
							}
							// Each row opens its own item's url, not the banner's.
							showWebInfo(linLayComme, chatMsg.getmsg_publicid(), jsonItemPush2);
							linLayComme.setOnLongClickListener(new ContentLongClick(chatMsg, position));
						}
						// The whole container also carries the message menu, covering areas
						// outside the rows.
						linLayComment.setOnLongClickListener(new ContentLongClick(chatMsg, position));
						holder.chatting_location_panel.addView(linLayComment);
					}

					// 长按菜单
					holder.chatting_location_panel.setOnLongClickListener(new ContentLongClick(chatMsg, position));

				}

			}
			break;

		case 22:// RECEIVER_NOTICE: 公众号 聊天界面中信息提醒显示
			AppLog.info("PublicChatAdapter===RECEIVER_NOTICE");
			MsgDataJsonModel jsonModelNotice;
			MsgDataJsonItemCardModel jsonCardModel;
			if (convertView == null) {
				holder = new ChatViewHolder();
				convertView = View.inflate(context, R.layout.chat_item_public_notice, null);
				holder.chatting_click_area = (LinearLayout) convertView.findViewById(R.id.linLayPanel);
				holder.chatting_location_title = (TextView) convertView.findViewById(R.id.txtTopTitle);
				holder.content = (TextView) convertView.findViewById(R.id.txtTopContent);
				holder.chatting_location_info = (TextView) convertView.findViewById(R.id.txtBottomContent);
				holder.nickname = (TextView) convertView.findViewById(R.id.txtBottomTitle);
				holder.sendError = (TextView) convertView.findViewById(R.id.txtBottomLine);
				holder.noticeImage = (ImageView) convertView.findViewById(R.id.imvNoticeImg);
				convertView.setTag(holder);
			} else {
				holder = (ChatViewHolder) convertView.getTag();
			}
			// All seven views of the notice layout must exist, or the card stays unbound.
			if (CommonUtils.isNotNull(holder.chatting_click_area)
					&& CommonUtils.isNotNull(holder.chatting_location_title)
					&& CommonUtils.isNotNull(holder.content)
					&& CommonUtils.isNotNull(holder.chatting_location_info)
					&& CommonUtils.isNotNull(holder.nickname)
					&& CommonUtils.isNotNull(holder.sendError)
					&& CommonUtils.isNotNull(holder.noticeImage)) {
				jsonModelNotice = MsgDataJsonManager.getInstance().parseJson(chatMsg.getmsg_content());
				if (jsonModelNotice != null) {
					jsonCardModel = jsonModelNotice.getCardData();
					if (jsonCardModel != null) {
						// When the top title is blank, the title view keeps whatever text it had
						// before.
						if (!jsonCardModel.getTopTitle().trim().equals("")) {
							holder.chatting_location_title.setText(Html.fromHtml(jsonCardModel.getTopTitle()));
						}
						if (jsonCardModel.getCenterTopTxt().trim().equals("")) {
							holder.content.setVisibility(View.GONE);
						} else {
							holder.content.setVisibility(View.VISIBLE);
							holder.content.setText(Html.fromHtml(jsonCardModel.getCenterTopTxt()));
						}
						if (jsonCardModel.getCenterBottomTxt().trim().equals("")) {
							holder.chatting_location_info.setVisibility(View.GONE);
						} else {
							holder.chatting_location_info.setVisibility(View.VISIBLE);
							holder.chatting_location_info.setText(Html.fromHtml(jsonCardModel.getCenterBottomTxt()));
						}

						AppLog.info("CenterBottomTxt=" + jsonCardModel.getCenterBottomTxt());

						// The bottom title and the sendError view, used here as the line above it,
						// are shown or hidden together.
						if (jsonCardModel.getBottomTitle().trim().equals("")) {
							holder.nickname.setVisibility(View.GONE);
							holder.sendError.setVisibility(View.GONE);
						} else {
							holder.nickname.setVisibility(View.VISIBLE);
							holder.sendError.setVisibility(View.VISIBLE);
							// The image getter is tied to the nickname view, so images inside the
							// bottom title's HTML are drawn into it.
							HtmlImageGetter htmlImageGetter = new HtmlImageGetter(holder.nickname, context);
							Spanned htmlSpan = Html.fromHtml(jsonCardModel.getBottomTitle(), htmlImageGetter, null);
							// Appending ">" with TextUtils.concat keeps the spans of the Spanned.
							holder.nickname.setText(TextUtils.concat(htmlSpan, ">"));
						}
						// Unlike the text fields, the image URL is compared without trimming, so a
						// URL of only spaces counts as present.
						if (jsonCardModel.getCenterImgUrl().equals("")) {
							holder.noticeImage.setVisibility(View.GONE);
						} else {
							holder.noticeImage.setVisibility(View.VISIBLE);
							ImageLoader.displayImage(jsonCardModel.getCenterImgUrl(), holder.noticeImage);
						}

						// With no center text and no image, the line is hidden even when the
						// bottom title is shown, overriding the visibility set just above.
						if (jsonCardModel.getCenterTopTxt().trim().equals("") && jsonCardModel.getCenterBottomTxt().trim().equals("")
								&& jsonCardModel.getCenterImgUrl().equals("")) {
							holder.sendError.setVisibility(View.GONE);
						}
						// 长按菜单
						holder.chatting_click_area.setOnLongClickListener(new ContentLongClick(chatMsg, position));
						// click
						holder.content.setOnClickListener(new NoticeClick(chatMsg.getmsg_publicid(), jsonCardModel));
						// The center text, the bottom text and the whole card all open the same
						// card url.
						holder.chatting_location_info.setOnClickListener(new NoticeClick(chatMsg.getmsg_publicid(), jsonCardModel));
						holder.chatting_click_area.setOnClickListener(new NoticeClick(chatMsg.getmsg_publicid(), jsonCardModel));
					}
				}
			}
			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * Loads the sender's head icon into the avatar at 45 dp square, using the default contact
	 * drawable when no icon is found; it registers no listener itself.
	 */
	public void regListener(PublicAccount_ChatMessage chatMsg, ChatViewHolder holder) {
		ImageLoader.displayImageWithDefault(getPublicAccountHeadIcon(chatMsg), R.drawable.contacts_user_default, CommonUtils.dipToPx(mContext, 45),
				CommonUtils.dipToPx(mContext, 45), holder.avatar);
	}

	/**
	 * Resolves the icon in order: the inherited headIconMap keyed by sender JID, then the contact
	 * cache, then the public account store. It returns "" for a null message and may return
	 * whatever the last lookup gave.
	 */
	private String getPublicAccountHeadIcon(BaseChatMessage chatMsg) {
		String HeadIcon = "";
		if (chatMsg != null) {
			String JID = chatMsg.getmsg_from();
			HeadIcon = headIconMap.get(chatMsg.getmsg_from());
			AppLog.info("-----getPublicAccountHeadIcon----HeadIcon:" + HeadIcon);
			if (TextUtils.isEmpty(HeadIcon)) {
				Contacts_Model ContactsModel = ContactsCache.getInstance().getByJid(JID);
				AppLog.info("-----getPublicAccountHeadIcon----ContactsModel:" + JsonUtil.toJson(ContactsModel));
				if (ContactsModel != null) {
					HeadIcon = ContactsModel.getHeadIcon();
				}
			}
			if (TextUtils.isEmpty(HeadIcon)) {
				PublicAccountModel accountModel = PublicAccountDAL.getInstance().findByJid(JID);
				if (accountModel != null) {
					HeadIcon = accountModel.getaccount_headICO();
				}
			}
		}
		return HeadIcon;
	}

	/**
	 * showType 1 opens the user's own info page whatever the jid. Any other value looks the
	 * account up by jid when clicked and opens its info page with the account id, doing nothing if
	 * no account is found.
	 */
	public void avtarIntent(ChatViewHolder holder, int showType, final String jid) {

		if (showType == 1) {
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到个人信息页面
					Intent intent = new Intent(context, Me_UserInfo_V2.class);
					context.startActivity(intent);
				}
			});
		} else {
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到个公众号信息页面

					PublicAccountModel model = PublicAccountDAL.getInstance().findByJid(jid);
					if (model != null) {
						String accountid = model.getaccount_accountid();
						Intent intent = new Intent(context, PublicAccountInfoAgain.class);
						intent.putExtra("accountId", accountid);// 公众号id
						context.startActivity(intent);
					}
				}
			});
		}

	}

	/**
	 * Holds the message and its position so the menu acts on the right list entry.
	 */
	class ContentLongClick implements View.OnLongClickListener {

		public PublicAccount_ChatMessage chatMsg;
		public int position;

		public ContentLongClick(PublicAccount_ChatMessage chatMsg, int position) {
			this.chatMsg = chatMsg;
			this.position = position;
		}

		/**
		 * Returning true consumes the long press, so on release the view's own click
		 * listener (for push rows, the one from showWebInfo) does not fire. Rows built here never
		 * carry the id chat_content, so they always get the message menu.
		 */
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.chat_content:
				v.setTag("chat_content");
				menuDailogDAL.showContentMenu(list, chatMsg, position);
				break;
			default:
				menuDailogDAL.showMessageMenu(list, chatMsg, position);
				break;
			}
			// Refreshes every visible row after the menu is shown, which reruns getView for each.
			notifyDataSetChanged();
			return true;
		}
	}

	/**
	 * Opens a notice card's url in WebViewActivity for the given public id.
	 */
	class NoticeClick implements View.OnClickListener {
		private String publicId;
		private MsgDataJsonItemCardModel jsonCardModel;

		public NoticeClick(String publicId, MsgDataJsonItemCardModel jsonCardModel) {
			this.publicId = publicId;
			this.jsonCardModel = jsonCardModel;
		}

		@Override
		public void onClick(View v) {
			PublicAccountModel model = null;
			Intent intent = new Intent(context, WebViewActivity.class);// 跳到内置浏览器打开
			intent.putExtra("url", jsonCardModel.getUrl());// url
			intent.putExtra("accountId", publicId);// 集团号或公众号
			intent.putExtra("from", 4);// 传递 类型
			// The account is looked up only for a non-empty id; its attach menu is added as the
			// "i9" extra only when an account is found.
			if (!TextUtils.isEmpty(publicId)) {
				model = PublicAccountDAL.getInstance().findByAccountId(publicId);
			}
			if (model != null) {
				intent.putExtra("i9", model.getaccount_attachMenu());
			}
			context.startActivity(intent);
		}
	}

	/**
	 * Sets a click listener on the given layout, replacing any earlier one, that opens the push
	 * item's url in WebViewActivity. It passes the same extras as NoticeClick: the account id,
	 * from=4 and, when the account is found, its attach menu as "i9".
	 */
	public void showWebInfo(LinearLayout chatting_click_area, final String publicId,final MsgDataJsonItemModel jsonItemPush2) {
		
		chatting_click_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublicAccountModel model = null;
				Intent intent = new Intent(context, WebViewActivity.class);// 跳到内置浏览器打开
				intent.putExtra("url", jsonItemPush2.geturl());// url
				intent.putExtra("accountId", publicId);// 集团号或公众号
				intent.putExtra("from", 4);// 传递 类型
				if (!TextUtils.isEmpty(publicId)) {
					model = PublicAccountDAL.getInstance().findByAccountId(publicId);
				}
				if (model != null) {
					intent.putExtra("i9", model.getaccount_attachMenu());
				}
				context.startActivity(intent);
			}
		});
	}

}
