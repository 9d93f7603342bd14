/*
 * Builds or rebinds the chat row for an outgoing video when the adapter asks for layout type 7. A
 * new row inflates chat_item_to_video and caches its views in a ChatViewHolder set as the view's
 * tag, and recycled rows read that holder back. msg_content supplies the thumbnail address and
 * msg_property the length in seconds, which is shown as minutes and seconds. The play image gets
 * the VideoClick listener handed to the constructor, and the inherited helpers set the sending
 * state and the avatar listener.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.send;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.chat.BaseChatAdapter;
import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.view.video.view.VideoPlayImage;

import java.util.Map;

public class SendVideoMessage extends BaseMessage implements BaseInterfaceMessage {

	/**
	 * Per-instance listener, set by the constructor.
	 */
	private BaseChatAdapter.VideoClick mVideoClick;
	/**
	 * The listener passed here is attached to the play image of every row this instance binds, so
	 * this class gives it no per-message data.
	 */
	public SendVideoMessage(Context mContext,BaseChatEnumType chaMsgType,Handler mHandler,Map<String,String> headIconMap,BaseChatAdapter.VideoClick click){
		super(mContext,chaMsgType,mHandler,headIconMap);
		mVideoClick = click;
	}

	@Override
	public View getLayout(View convertView, BaseChatMessage chatMsg,int LayoutType) {
		// Other layout types return the given convertView unchanged, which may be null.
		if (7 == LayoutType) {
			ChatViewHolder holder = null;

			if (convertView == null) {
				holder = new ChatViewHolder();

				convertView = View.inflate(mContext, R.layout.chat_item_to_video, null);
				holder.chat_video_layout = (RelativeLayout)convertView.findViewById(R.id.chat_video_layout);
			  	holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
			  	holder.notifBar =  (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);
		        holder.sendError =  (TextView) convertView.findViewById(R.id.chat_send_error);
		        holder.videoPlayImg = (VideoPlayImage)convertView.findViewById(R.id.chat_to_video_image);
		        holder.video_timer = (TextView)convertView.findViewById(R.id.chat_to_video_timer);
				convertView.setTag(holder);

			}else{
				holder = (ChatViewHolder) convertView.getTag();
			}
			// If any of these views is missing, all binding is skipped and the row is returned as
			// it was.
			if(CommonUtils.isNotNull(holder.avatar) &&
					CommonUtils.isNotNull(holder.notifBar) &&
					CommonUtils.isNotNull(holder.sendError) &&
					CommonUtils.isNotNull(holder.videoPlayImg) &&
					CommonUtils.isNotNull(holder.video_timer))
			{
				String videoImgPath = chatMsg.getmsg_content();//获取视频缩略图
				String videoTimer = chatMsg.getmsg_property();
				// The duration is treated as whole seconds: "7" gives "0:07" and "45" gives
				// "0:45". Values of 60 or more carry into minutes, e.g. "125" gives "2:05".
				if(StringUtil.isNotEmpty((Object) videoTimer)){
					try {
						int seconds = Integer.parseInt(videoTimer);
						holder.video_timer.setText(seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60);
					} catch (Exception e) {
						e.printStackTrace();
						holder.video_timer.setText("0:00");
					}
				}else{
					holder.video_timer.setText("0:00");
				}
				AppLog.info("--SendVideoMessage---videoImgPath:"+videoImgPath);
				// The fixed suffix is appended as it stands, so a null msg_content gives the text
				// "null" followed by the suffix.
				holder.videoPlayImg.setPlayBackImage(videoImgPath+"?imageView2/1/w/160/h/280");
	            holder.videoPlayImg.setOnClickListener(mVideoClick);
	            
	            showNotifBar(holder,chatMsg);
	            AppLog.info("-----SendVideoMessage---msgState:"+chatMsg.getmsg_state());
	            
	            // avtarIntentType belongs to this instance, so the value set here stays in place
	            // for every later row it renders.
	            avtarIntentType=1;
	            regAvatarListener(chatMsg, holder);
			}
		}
		 
		return convertView;
	}

}
