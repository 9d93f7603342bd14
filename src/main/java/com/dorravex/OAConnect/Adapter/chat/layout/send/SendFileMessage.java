/*
 * Builds or rebinds the chat row for an outgoing file message when the adapter asks for layout
 * type 17. A new row inflates chat_item_to_file and caches its views in a ChatViewHolder stored as
 * the view's tag, and a recycled row reuses that holder. The message body is parsed as JSON
 * through the shared MsgDataJsonManager, and its item model supplies the caption text and the
 * preview image. The inherited helpers then set the sending state, the file click action and the
 * avatar listener.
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

/**
 * 发送给对方的文件信息
 */
public class SendFileMessage extends BaseMessage implements BaseInterfaceMessage {
	protected MsgDataJsonManager jsonManager;
	public SendFileMessage(Context mContext,BaseChatEnumType chatTalkType,Handler mHandler,Map<String,String> headIconMap){
		super(mContext,chatTalkType,mHandler,headIconMap);
		jsonManager = MsgDataJsonManager.getInstance();
		
	}
	/**
	 * Builds a new object on every call, so each caller gets its own avtarIntentType value and
	 * jsonManager reference.
	 */
	public static  SendFileMessage getInstance(Context mContext,BaseChatEnumType chatTalkType,Handler mHandler,Map<String,String> headIconMap){
		SendFileMessage instance = new SendFileMessage(mContext,chatTalkType,mHandler,headIconMap);
		return instance;
	}
	
	@Override
	public View getLayout(View convertView,BaseChatMessage chatMsg,int LayoutType) {
		// For any other layout type, the convertView passed in comes back untouched, which is null
		// when none was given.
		if(17 ==  LayoutType){
			ChatViewHolder holder = null;
			if(convertView == null){
				holder = new ChatViewHolder();
				convertView = View.inflate(mContext, R.layout.chat_item_to_file, null);
				holder.avatar= (ImageView) convertView.findViewById(R.id.chat_avatar);
				holder.sendError= (TextView) convertView.findViewById(R.id.chatting_state_iv);
				holder.notifBar =  (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);
				
				// This second lookup replaces the chatting_state_iv view stored just above, so
				// sendError ends up holding chat_send_error.
				holder.sendError =  (TextView) convertView.findViewById(R.id.chat_send_error);
				
			    holder.img = (ImageView) convertView.findViewById(R.id.chat_image);
				
			    holder.content =  (TextView) convertView.findViewById(R.id.txtContent);
				
			    holder.chatting_click_area =  (LinearLayout) convertView.findViewById(R.id.cha_img_linear);
				
				
				convertView.setTag(holder);
			}else{
				holder = (ChatViewHolder) convertView.getTag();
			}
			
			// If the layout lacks any of these views, the row is returned without being bound to
			// this message.
			if(CommonUtils.isNotNull(holder.avatar) && 
					CommonUtils.isNotNull(holder.sendError) &&
					CommonUtils.isNotNull(holder.notifBar) &&
					CommonUtils.isNotNull(holder.img) &&
					CommonUtils.isNotNull(holder.content) &&
					CommonUtils.isNotNull(holder.chatting_click_area)){
				// Clears any background left on a recycled image view before the new preview is
				// loaded.
				holder.img.setBackgroundDrawable(null);
				MsgDataJsonModel jsonModel = jsonManager.parseJson(chatMsg.getmsg_content());
				// msg_content must parse to a model whose data is a MsgDataJsonItemModel, because
				// any other type throws ClassCastException at this cast.
				MsgDataJsonItemModel jsonItemModel = (MsgDataJsonItemModel) jsonModel.getDataModel();
				
				if(CommonUtils.isNotNull(holder.content))
				holder.content.setText(jsonItemModel.getcontent());
				// The preview is requested at 52dp square, converted to pixels for this screen.
				ImageLoader.display(jsonItemModel.getimgurl(), CommonUtils.dipToPx(mContext, 52.0F), CommonUtils.dipToPx(mContext, 52.0F),holder.img);
				
				showNotifBar(holder,chatMsg);
				
				avtarIntentType=1;
				fileIntent(holder,chatMsg);
				regAvatarListener(chatMsg, holder);
			}
		}
		return convertView;
	}
	

}
