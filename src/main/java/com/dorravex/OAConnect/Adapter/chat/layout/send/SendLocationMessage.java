/*
 * Builds or rebinds the chat row for an outgoing location message when the adapter asks for layout
 * type 11. A new row inflates chat_item_to_location and keeps its views in a ChatViewHolder set as
 * the view's tag, and a recycled row reads that holder back. The text from msg_property is shown
 * in the location info view, and the click area gets a LocationClick built from the message. The
 * inherited helpers then set the sending state and the avatar listener.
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
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.CommonUtils;

import java.util.Map;

public class SendLocationMessage extends BaseMessage implements BaseInterfaceMessage {
	public SendLocationMessage(Context mContext,BaseChatEnumType chatTalkType,Handler mHandler,Map<String,String> headIconMap){
		super(mContext,chatTalkType,mHandler,headIconMap);
	}
	/**
	 * Builds a new object on every call, so each caller gets its own avtarIntentType value.
	 */
	public static  SendLocationMessage getInstance(Context mContext,BaseChatEnumType chatTalkType,Handler mHandler,Map<String,String> headIconMap){
		SendLocationMessage instance = new SendLocationMessage(mContext,chatTalkType,mHandler,headIconMap);
		return instance;
	}
	
	@Override
	public View getLayout(View convertView,BaseChatMessage chatMsg,int LayoutType) {
		// Other layout types return the given convertView untouched, which may be null.
		if(11 ==  LayoutType){
			ChatViewHolder holder = null;
			if(convertView == null){
				holder = new ChatViewHolder();
				convertView = View.inflate(mContext, R.layout.chat_item_to_location, null);
				holder.avatar= (ImageView) convertView.findViewById(R.id.chat_avatar);
				holder.sendError= (TextView) convertView.findViewById(R.id.chatting_state_iv);
				holder.notifBar =  (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);
				holder.chatting_click_area =  (LinearLayout) convertView.findViewById(R.id.chatting_click_area);
				holder.chatting_location_info = (TextView) convertView.findViewById(R.id.chatting_location_info);
				
				convertView.setTag(holder);
			}else{
				holder = (ChatViewHolder) convertView.getTag();
			}
			
			// If any of these views is missing, the row is returned without text, click listener
			// or state for this message.
			if(CommonUtils.isNotNull(holder.avatar) &&
					CommonUtils.isNotNull(holder.sendError) &&
					CommonUtils.isNotNull(holder.notifBar) &&
					CommonUtils.isNotNull(holder.chatting_click_area) &&
					CommonUtils.isNotNull(holder.chatting_location_info)){

				if(CommonUtils.isNotNull(holder.chatting_location_info))
				holder.chatting_location_info.setText(chatMsg.getmsg_property());
				// A new LocationClick is attached on every bind, so a recycled row's click always
				// carries the message it now shows.
				holder.chatting_click_area.setOnClickListener(new LocationClick(chatMsg));
				showNotifBar(holder,chatMsg);
				
				avtarIntentType=1;
				regAvatarListener(chatMsg, holder);
			}
		}
		return convertView;
	}
}
