/*
 * Builds or rebinds the chat row for an outgoing text message when the adapter asks for layout
 * type 1. A new row inflates chat_item_to_msg and keeps its views in a ChatViewHolder set as the
 * view's tag, and recycled rows take the holder back from the tag. The bubble's width is capped on
 * narrow screens, and the message text is passed through ContentFormatter before display.
 * DateUtil.bindTextClick then attaches the sender's JID, nickname and head icon to the text view.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.send;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.ContentFormatter;
import com.dorravex.OAConnect.Util.DateUtil;

import java.util.Map;

public class SendTextMessage extends BaseMessage implements BaseInterfaceMessage {
	Context		context = null;
	public SendTextMessage(Context mContext,BaseChatEnumType chatTalkType,Handler mHandler,Map<String,String> headIconMap){
		super(mContext,chatTalkType,mHandler,headIconMap);
		context = mContext;
		
	}
	/**
	 * Builds a new object on every call, and no instance is shared between callers.
	 */
	public static  SendTextMessage getInstance(Context mContext,BaseChatEnumType chatTalkType,Handler mHandler,Map<String,String> headIconMap){
		SendTextMessage instance = new SendTextMessage(mContext,chatTalkType,mHandler,headIconMap);
		return instance;
	}

	@Override
	public View getLayout(View convertView, BaseChatMessage chatMsg,
			int LayoutType) {
		// Other layout types return convertView unchanged, which may be null.
		if( 1 == LayoutType){
			ChatViewHolder holder = null;
			if(convertView == null){
				holder = new ChatViewHolder();
				convertView = View.inflate(mContext, R.layout.chat_item_to_msg, null);
				holder.avatar= (ImageView) convertView.findViewById(R.id.chat_avatar);
				holder.notifBar =  (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);
				holder.sendError =  (TextView) convertView.findViewById(R.id.chat_send_error);
	        	holder.content =  (TextView) convertView.findViewById(R.id.chat_content);
	        	convertView.setTag(holder);
			}else{
				holder = (ChatViewHolder) convertView.getTag();
			}
			
			if(CommonUtils.isNotNull(holder.avatar) &&
					CommonUtils.isNotNull(holder.notifBar) &&
					CommonUtils.isNotNull(holder.sendError) &&
					CommonUtils.isNotNull(holder.content)){
	            // limit bubble width on narrow screens
	            if(CommonUtils.isNotNull(holder.content))
	            {
	            	// For example, if 325dp comes to 650px, the screen is 600px wide and 100dp is
	            	// 200px, the text is capped at 600 - 200 = 400px; on screens at least 650px
	            	// wide, no cap is set here.
	            	int maxWidth = CommonUtils.dipToPx(mContext, 325.0F);
					if(maxWidth > CommonUtils.getScreenWidth(mContext))
	            		holder.content.setMaxWidth(CommonUtils.getScreenWidth(mContext)-CommonUtils.dipToPx(mContext, 100.0F));
	            }
				
				if(CommonUtils.isNotNull(holder.content))
				{
					showNotifBar(holder,chatMsg);
		            holder.content.setText(ContentFormatter.getInstance().format(chatMsg.getmsg_content()));
		            DateUtil.bindTextClick(holder.content, getJID(chatMsg), getNickName(chatMsg), getHeadIcon(chatMsg));
		            // avtarIntentType is a field of this instance, so the value set here stays in
		            // place for every later row it renders.
		            avtarIntentType=1;
				}
				
				regAvatarListener(chatMsg, holder);
			}
		}
		return convertView;
	}

}
