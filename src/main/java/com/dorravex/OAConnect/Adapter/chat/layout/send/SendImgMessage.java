/*
 * Builds or rebinds the chat row for an outgoing picture when the adapter asks for layout type 3.
 * A new row inflates chat_item_to_picture and caches its views in a ChatViewHolder. The image to
 * show comes from the message: a local file when msg_path names an existing file, otherwise the
 * thumbnail in msg_property, then msg_url. The full-size path is given to an ImageClick listener,
 * and the inherited helpers then set the sending state and the avatar listener.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.send;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.ImageClick;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.FileUtils;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.Map;

public class SendImgMessage extends BaseMessage implements BaseInterfaceMessage {
	public SendImgMessage(Context mContext,BaseChatEnumType chaMsgType,Handler mHandler,Map<String,String> headIconMap){
		super(mContext,chaMsgType,mHandler,headIconMap);
	}
	
	/**
	 * Each call builds a new object, and no instance is shared between callers.
	 */
	public static SendImgMessage getInstance(Context mContext,BaseChatEnumType chaMsgType,Handler mHandler,Map<String,String> headIconMap){
		return new SendImgMessage(mContext,chaMsgType,mHandler,headIconMap);
	}

	@Override
	public View getLayout(View convertView, BaseChatMessage chatMsg,
			int layoutType) {
		// For other layout types, the given convertView comes back untouched, which may be null.
		if(3 == layoutType){
			ChatViewHolder holder = null;
			if(convertView == null){
				holder = new ChatViewHolder();

				convertView = View.inflate(mContext, R.layout.chat_item_to_picture, null);
			  	holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
			  	holder.notifBar =  (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);
		        holder.sendError =  (TextView) convertView.findViewById(R.id.chat_send_error);
		        holder.img = (ImageView) convertView.findViewById(R.id.chat_image);
				// The holder is stored under the R.string.company key, so every lookup of it must
				// pass that same key, as the recycled branch below does.
				convertView.setTag(R.string.company, holder);

			}else{
				holder = (ChatViewHolder) convertView.getTag(R.string.company);
			}
			
			if(CommonUtils.isNotNull(holder.avatar) &&
					CommonUtils.isNotNull(holder.notifBar) &&
					CommonUtils.isNotNull(holder.sendError) &&
					CommonUtils.isNotNull(holder.img)
					){
				String imgPath = chatMsg.getmsg_url();
				String imgLocalPath = chatMsg.getmsg_path();	
				String smallImgPath = chatMsg.getmsg_property();//缩略图
				AppLog.info("chat----image-----imgPath["+imgPath+"]imgLocalPath["+imgLocalPath+","+FileUtils.fileExists(imgLocalPath)+"]smallImgPath["+smallImgPath+"]");
				if(StringUtil.isNotEmpty((Object) imgLocalPath) && FileUtils.fileExists(imgLocalPath)){
					 //本地
					 imgLocalPath ="file://"+imgLocalPath;
					 ImageLoader.display(imgLocalPath, holder.img);
					 imgPath=imgLocalPath;
				}else{
					// The displayed image falls back to msg_property, then msg_url, then the
					// literal "1" when both are empty, so the loader always receives a non-empty
					// string.
					if(TextUtils.isEmpty(smallImgPath)){
						smallImgPath=imgPath;
					}
					if(TextUtils.isEmpty(smallImgPath)){
						smallImgPath="1";
					}
					ImageLoader.display(smallImgPath, holder.img);
				}
	            // With no local file and an empty msg_url, any earlier click listener is cleared.
	            if(!TextUtils.isEmpty(imgPath))
	            {
	            	holder.img.setOnClickListener(new ImageClick(imgPath,chatMsg,mContext,chatTalkType));
	            }
	            else
	            {
	            	holder.img.setOnClickListener(null);
	            }

	            showNotifBar(holder,chatMsg);
	            
	            avtarIntentType=1;
	            regAvatarListener(chatMsg, holder);
			}
		}
		return convertView;
	}

}
