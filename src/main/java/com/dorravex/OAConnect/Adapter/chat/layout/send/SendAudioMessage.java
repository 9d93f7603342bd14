/*
 * Builds the row for a voice message the user sent (layout type 5) and handles tap-to-play.
 * Playback uses a single shared mediaPlayer plus the state reached through getAudioPlayerId,
 * getAudioPlayingIv and getAudioType. That state tracks which message is playing and which icon is
 * animating. Starting one clip first returns the previously animating icon to its idle image, so
 * only one clip plays at a time. The speaker route comes from DateUtil.applyAudioMode or
 * resetAudioMode, and the route is reset again whenever playback stops, completes or fails.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.send;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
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
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DateUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.System.System_ConfigManager;

import java.util.Map;

/**
 * 语音消息发送.
 */
public class SendAudioMessage extends BaseMessage implements BaseInterfaceMessage {
    public SendAudioMessage(Context mContext,
                            BaseChatEnumType chatTalkType, Handler mHandler,
                            Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);

    }

    /**
     * Each call builds a new instance from the four arguments.
     */
    public static SendAudioMessage getInstance(Context mContext,
                                               BaseChatEnumType chatTalkType, Handler mHandler,
                                               Map<String, String> headIconMap) {
        SendAudioMessage instance = new SendAudioMessage(mContext, chatTalkType, mHandler, headIconMap);
        return instance;
    }

    @Override
    public View getLayout(View convertView, final BaseChatMessage chatMsg, int LayoutType) {
        ChatViewHolder holder;

        // Any other layout type returns convertView unchanged.
        if (5 == LayoutType) {
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext, R.layout.chat_item_to_voice, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
                holder.notifBar = (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);
                holder.sendError = (TextView) convertView.findViewById(R.id.chat_send_error);
                holder.videoLinear = (LinearLayout) convertView.findViewById(R.id.chat_video_linear);
                holder.content = (TextView) convertView.findViewById(R.id.chat_video_times);
                holder.img = (ImageView) convertView.findViewById(R.id.chat_video_icon);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }

            // Binding runs only when all six holder views were found in the inflated layout.
            if (CommonUtils.isNotNull(holder.avatar)
                    && CommonUtils.isNotNull(holder.notifBar)
                    && CommonUtils.isNotNull(holder.sendError)
                    && CommonUtils.isNotNull(holder.videoLinear)
                    && CommonUtils.isNotNull(holder.content)
                    && CommonUtils.isNotNull(holder.img)
                    ) {

                if (CommonUtils.isNotNull(holder.img)) {
                    // When some other message is the current one, this row shows the idle icon.
                    // When the current id is unset or matches this message, and the player is
                    // running with a recorded icon, the row animates. For example, a row scrolled
                    // back into view while its clip still plays resumes the animation.
                    if (getAudioPlayerId() != null && !getAudioPlayerId().equals(chatMsg.getmsg_msgid())) {
                        holder.img.setImageResource(R.drawable.chatto_voice_playing_3);
                    } else if (mediaPlayer != null && mediaPlayer.isPlaying() && getAudioPlayingIv() != null) {
                        AppLog.info("--SendAudioMessage--isPlaying:");
                        holder.img.setImageResource(R.drawable.anim_voice_to_icon_anim);
                        animationDrawable = (AnimationDrawable) holder.img.getDrawable();
                        animationDrawable.start();
                        animationDrawable.setOneShot(false);
                    }

                    // playsAudio sets the duration text and the tap listener; the two base helpers
                    // then handle the send-state views and the row size.
                    playsAudio(holder, chatMsg);
                    showNotifBar(holder, chatMsg);
                    setViewSendAudioWH(holder, chatMsg);
                }

                // avtarIntentType 1 is the value the send layouts use before registering the
                // avatar listener; the receive layouts use 2.
                avtarIntentType = 1;

                //=============设置头像事件===========================
                this.regAvatarListener(chatMsg, holder);

            }
        }
        return convertView;
    }

    /**
     * Writes the duration and installs the click handler. The path and the message id are captured
     * as finals for the handler.
     */
    void playsAudio(final ChatViewHolder holder, final BaseChatMessage chatMsg) {
        final String audioPath = chatMsg.getmsg_path();
        int time = StringUtil.toInt(chatMsg.getmsg_property());
        AppLog.debug("playsAudio-path:" + audioPath + "----property:" + chatMsg.getmsg_property());
        // The property is read as a whole number of seconds and shown with two apostrophes, so
        // "12" displays as 12''.
        holder.content.setText(time + "''");

        holder.videoLinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    // With no shared player, a tap does nothing.
                    if (mediaPlayer != null) {
                        AppLog.info("--SendAudioMessage--isPlaying:" + mediaPlayer.isPlaying() + "----playerID:" + getAudioPlayerId() + "--msgID:" + chatMsg.getmsg_msgid());
                        // The icon of the previous clip goes back to its idle image. Audio type
                        // "0" selects the send-side drawable and "1" the receive-side one, and
                        // this class always records "0".
                        if (getAudioPlayingIv() != null) {

                            getAudioPlayingIv().clearAnimation();

                            if (getAudioType().endsWith("0")) {

                                getAudioPlayingIv().setImageResource(R.drawable.chatto_voice_playing_3);

                            } else if (getAudioType().endsWith("1")) {
                                getAudioPlayingIv().setImageResource(R.drawable.chatfrom_voice_playing_3);
                            }

                        }


                        // A running clip is stopped first. If it was this same message, the
                        // current id is cleared and the method returns, so a second tap on a
                        // playing clip acts as stop. If it was another message, control falls
                        // through to start this one.
                        if (mediaPlayer.isPlaying()) {

                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            DateUtil.resetAudioMode(mContext);

                            holder.img.setImageResource(R.drawable.chatto_voice_playing_3);

                            if (getAudioPlayerId().equals(chatMsg.getmsg_msgid())) {

                                setAudioPlayerId("");

                                return;
                            }


                        }

                        // The player is reset again here because control also arrives when nothing
                        // was playing, and setDataSource needs a reset player.
                        mediaPlayer.stop();
                        mediaPlayer.reset();

                        if (animationDrawable != null) {
                            animationDrawable.stop();
                            animationDrawable = null;
                        }


                        // The system message config flag 0x03 chooses between
                        // DateUtil.applyAudioMode and resetAudioMode before playback starts.
                        if (System_ConfigManager.getSystemMsgConfig(0x03)) {
                            DateUtil.applyAudioMode(mContext);
                        } else {
                            DateUtil.resetAudioMode(mContext);
                        }

                        // This row is recorded as the playing icon before starting, so the next
                        // tap on any row can restore it.
                        setAudioPlayingIv(holder.img);
                        setAudioType("0");
                        mediaPlayer.setDataSource(audioPath);
                        // prepare runs synchronously on the click thread before start.
                        mediaPlayer.prepare();
                        mediaPlayer.start();

                        holder.img.setImageResource(R.drawable.anim_voice_to_icon_anim);

                        animationDrawable = (AnimationDrawable) holder.img.getDrawable();
                        animationDrawable.start();
                        animationDrawable.setOneShot(false);

                        // On completion the player is reset, the animation is stopped, the audio
                        // mode is restored, the icon is set idle and the current id is cleared.
                        // After that, a new tap starts playback afresh.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                if (mediaPlayer != null) {
                                    mediaPlayer.reset();
                                }

                                if (animationDrawable != null) {
                                    animationDrawable.stop();
                                }

                                DateUtil.resetAudioMode(mContext);
                                holder.img.setImageResource(R.drawable.chatto_voice_playing_3);

                                setAudioPlayerId("");

                            }

                        });

                        // The id is recorded only after start succeeds; an exception earlier
                        // leaves the previous id in place.
                        setAudioPlayerId(chatMsg.getmsg_msgid());

                    }

                } catch (Exception e1) {
                    // Any failure in the handler stops the animation, restores the audio mode and
                    // shows the idle icon.
                    e1.printStackTrace();
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }

                    DateUtil.resetAudioMode(mContext);
                    holder.img.setImageResource(R.drawable.chatto_voice_playing_3);
                }

            }

        });
    }
}
