/*
 * Builds or rebinds the chat row for an outgoing forwarded item when the adapter asks for layout
 * type 13. A new row inflates chat_item_to_forwarding and keeps its views in a ChatViewHolder set
 * as the view's tag, and recycled rows take the holder back from the tag. The message content is
 * parsed as JSON by the shared MsgDataJsonManager. Its item model fills the title, the text and a
 * 52dp thumbnail, and the whole parsed model is handed to showWebInfo before the avatar listener
 * is registered.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.send;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.Map;

public class SendForwardingMessage extends BaseMessage implements BaseInterfaceMessage {
	protected MsgDataJsonManager jsonManager;
	public SendForwardingMessage(Context mContext,BaseChatEnumType chatTalkType,Handler mHandler,Map<String,String> headIconMap){
		super(mContext,chatTalkType,mHandler,headIconMap);
		jsonManager = MsgDataJsonManager.getInstance();
		
	}
	/**
	 * Builds a new object on every call, and no instance is shared between callers.
	 */
	public static  SendForwardingMessage getInstance(Context mContext,BaseChatEnumType chatTalkType,Handler mHandler,Map<String,String> headIconMap){
		SendForwardingMessage instance = new SendForwardingMessage(mContext,chatTalkType,mHandler,headIconMap);
		return instance;
	}
	
	@Override
	public View getLayout(View convertView,BaseChatMessage chatMsg,int LayoutType) {
		// Other layout types return convertView unchanged, including when it is null.
		if(13 ==  LayoutType){
			ChatViewHolder holder = null;
			if(convertView == null){
				holder = new ChatViewHolder();
				convertView = View.inflate(mContext, R.layout.chat_item_to_forwarding, null);
				holder.avatar= (ImageView) convertView.findViewById(R.id.chat_avatar);
				holder.sendError= (TextView) convertView.findViewById(R.id.chatting_state_iv);
				holder.notifBar =  (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);

				// Replaces the chatting_state_iv view stored two lines earlier, so sendError
				// refers to chat_send_error.
				holder.sendError =  (TextView) convertView.findViewById(R.id.chat_send_error);

				// The txtTitle view is kept in the holder's chatting_location_title slot, and this
				// row uses that slot for its title.
				holder.chatting_location_title= (TextView) convertView.findViewById(R.id.txtTitle);

				holder.img = (ImageView) convertView.findViewById(R.id.chat_image);

				holder.content =  (TextView) convertView.findViewById(R.id.txtContent);
				holder.chatting_click_area =  (LinearLayout) convertView.findViewById(R.id.chatting_click_area);
				
				
				convertView.setTag(holder);
			}else{
				holder = (ChatViewHolder) convertView.getTag();
			}
			
			// If the layout or holder is missing any of these views, all binding is skipped and
			// the row is returned as it was.
			if(CommonUtils.isNotNull(holder.avatar) &&
					CommonUtils.isNotNull(holder.sendError) &&
					CommonUtils.isNotNull(holder.notifBar) &&
					CommonUtils.isNotNull(holder.chatting_location_title) &&
					CommonUtils.isNotNull(holder.img) &&
					CommonUtils.isNotNull(holder.content) &&
					CommonUtils.isNotNull(holder.chatting_click_area)){
				MsgDataJsonModel jsonModel = jsonManager.parseJson(chatMsg.getmsg_content());
				// The cast requires the parsed data model to be a MsgDataJsonItemModel, and any
				// other type throws ClassCastException.
				MsgDataJsonItemModel jsonItemModel = (MsgDataJsonItemModel) jsonModel.getDataModel();
				if(CommonUtils.isNotNull(holder.chatting_location_title))
				holder.chatting_location_title.setText(jsonItemModel.gettitle());
				holder.content.setText(jsonItemModel.getcontent());
				ImageLoader.display(jsonItemModel.getimgurl(), CommonUtils.dipToPx(mContext, 52.0F), CommonUtils.dipToPx(mContext, 52.0F),holder.img);
				showNotifBar(holder,chatMsg);
				
				// showWebInfo receives the full parsed model rather than only the item, together
				// with the holder and the message.
				showWebInfo(holder, jsonModel, chatMsg);
				
				avtarIntentType=1;
				regAvatarListener(chatMsg, holder);
			}
		}
		return convertView;
	}

}
