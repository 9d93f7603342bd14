/*
 * Shows a received voice message as a chat row and plays its audio when the row is tapped.
 * getLayout builds or reuses a ChatViewHolder, shows the unread marker and the playing state, and
 * then calls playrAudio to fill in the duration and attach the click handler. A tap marks the
 * message read, through the store that matches chatTalkType and through the callback set by
 * setUpdateIsReadCallBack. It then plays the cached file from voicePath, or downloads the file
 * first and plays it when the download succeeds. Playback state is held in inherited members: the
 * media player, the animation, and the current player id, icon and type. Because every row shares
 * that state, starting one voice stops and resets whichever row was playing before.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.receiver;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Task.download.DownloadConfiguration;
import com.dorravex.OAConnect.Task.download.DownloadManager2;
import com.dorravex.OAConnect.Task.download.DownloadTask;
import com.dorravex.OAConnect.Task.download.listener.DownloadListener2;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DateUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.System.System_ConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter piece for incoming voice rows; each instance keeps its own set of locally read message
 * ids.
 */
public class ReceiveAudioMessage extends BaseMessage implements BaseInterfaceMessage {
    /**
     * Set to the icon of every row that getLayout binds, so it holds the most recently bound row's
     * icon. The completion and error paths in mediaPlayer reset this view's image rather than the
     * tapped icon.
     */
    protected ImageView plyer_chat_video_icon;
    protected int positonId;
    String tag = "ReceiveAudioMessage";
    /**
     * Receives each message that updateIsRead marks as read. updateIsRead calls it without a null
     * check, so it must be set before an unread voice is tapped.
     */
    InterfaceUpdateIsRead callbackInter;
    /**
     * Folder for downloaded voice files. A file's path is this folder plus the last URL segment,
     * slash included, as cut out in playrAudio.
     */
    protected String voicePath = AppConfig.MEDIA_DIR;
    /**
     * Ids of messages tapped or downloaded through this instance. showUnreadMsg hides the unread
     * marker for these ids even if the message's read flag still ends in "0". A tap adds the id
     * again each time, so it can appear more than once.
     */
    protected List<String> tagMsgRead = new ArrayList<String>();

    public ReceiveAudioMessage(Context mContext,
                               BaseChatEnumType chatTalkType, Handler mHandler,
                               Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
        // Each construction sets a new configuration, file type 0, on the shared DownloadManager2
        // instance, so the last instance built decides it for every caller.
        DownloadManager2.getInstance(mContext).setConfiguration(
                new DownloadConfiguration.Builder(mContext).setFileType(
                        0).build());
    }

    /**
     * Despite the name, builds a new instance on every call; nothing is cached.
     */
    public static ReceiveAudioMessage getInstance(Context mContext,
                                                  BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        return new ReceiveAudioMessage(mContext, chatTalkType, mHandler, headIconMap);
    }

    @Override
    public View getLayout(View convertView, BaseChatMessage chatMsg,
                          int LayoutType) {
        AppLog.info(tag + "---getLayout:" + LayoutType + "---chatMsg:"
                + chatMsg.getmsg_msgid());
        // Only layout type 6 is bound here; any other type returns convertView untouched, which
        // may be null.
        if (6 == LayoutType) {
            ChatViewHolder holder;
            // A fresh view is inflated and its child views are looked up once and stored as the
            // tag; a recycled view reuses that tag holder.
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext,
                        R.layout.chat_item_from_voice, null);
                holder.videoLinear = (LinearLayout) convertView
                        .findViewById(R.id.chat_video_linear);
                holder.notifBar = (ProgressBar) convertView
                        .findViewById(R.id.chat_notif_bar);
                holder.sendError = (TextView) convertView
                        .findViewById(R.id.chat_unread_msg);
                holder.content = (TextView) convertView
                        .findViewById(R.id.chat_video_times);
                holder.avatar = (ImageView) convertView
                        .findViewById(R.id.chat_avatar);
                holder.nickname = (TextView) convertView
                        .findViewById(R.id.chat_friend_nickname);
                holder.img = (ImageView) convertView
                        .findViewById(R.id.chat_video_icon);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }
            // If any required child view is missing from the layout, the row is returned without
            // binding or a click handler.
            if (CommonUtils.isNotNull(holder.videoLinear)
                    && CommonUtils.isNotNull(holder.notifBar)
                    && CommonUtils.isNotNull(holder.sendError)
                    && CommonUtils.isNotNull(holder.content)
                    && CommonUtils.isNotNull(holder.avatar)
                    && CommonUtils.isNotNull(holder.img)
                    && CommonUtils.isNotNull(holder.img)) {
                showUnreadMsg(holder, chatMsg);
                // Chooses the icon from the shared playback state. For example, with player id
                // "m1" a row for "m2" shows the static icon. The row for "m1" shows the looping
                // animation only while the player is playing and a playing icon is recorded. After
                // playback ends the id is "", so every row takes the static branch.
                if (getAudioPlayerId() != null
                        && !getAudioPlayerId().equals(chatMsg.getmsg_msgid())) {
                    holder.img
                            .setImageResource(R.drawable.chatfrom_voice_playing_3);
                } else if (mediaPlayer != null && mediaPlayer.isPlaying()
                        && getAudioPlayingIv() != null) {
                    holder.img.setImageResource(R.drawable.anim_voice_from_icon_anim);
                    animationDrawable = (AnimationDrawable) holder.img.getDrawable();
                    animationDrawable.start();
                    // One-shot is switched off so the frame animation loops until it is stopped.
                    animationDrawable.setOneShot(false);
                }

                // Wires the click handler and duration text before the bubble is sized for this
                // message.
                playrAudio(holder, chatMsg);
                setViewRecAudioWH(holder, chatMsg);

                if (CommonUtils.isNotNull(holder.videoLinear)) {
                    // Set before regAvatarListener runs for this row.
                    avtarIntentType = 2;
                    if (CommonUtils.isNotNull(holder.nickname)) {
                        showNickName(holder, chatMsg);
                    }
                    // Remembered so the completion listener in mediaPlayer can restore this row's
                    // icon.
                    plyer_chat_video_icon = holder.img;
                    regAvatarListener(chatMsg, holder);
                }
            }

        }

        return convertView;
    }

    /**
     * Attaches the tap-to-play behaviour to a row. It works only for URLs that start with "http";
     * for any other URL the row gets no duration text and no new click handler.
     */
    public void playrAudio(final ChatViewHolder holder,
                           final BaseChatMessage chatMsg) {
        final String audioPath = chatMsg.getmsg_url();
        AppLog.info(tag + "---audioPath:" + audioPath);
        if (audioPath.startsWith("http")) {
            final String fileName = audioPath.substring(
                    audioPath.lastIndexOf("/"), audioPath.length());
            final File voiceFile = new File(voicePath + fileName);
            // A cached file needs no download spinner. The spinner is shown only when a tap starts
            // a download.
            if (voiceFile.exists()) {
                holder.notifBar.setVisibility(View.GONE);
            }
            final ImageView audioIcon = holder.img;
            // The duration comes from the message's property field and is shown as whole seconds,
            // for example 5''.
            int time = StringUtil.parseDuration(chatMsg.getmsg_property());
            holder.content.setText(time + "''");
            holder.videoLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a message whose trimmed read flag is "0" is written back as read, so
                    // later taps don't repeat the store update or the callback.
                    if (chatMsg.getmsg_isRead().trim().equals("0")) {
                        updateIsRead(chatMsg);
                    }
                    holder.sendError.setVisibility(View.GONE);
                    // Hides the marker on later rebinds, even before the read flag stored on the
                    // message object is refreshed.
                    tagMsgRead.add(chatMsg.getmsg_msgid());
                    // The whole play, stop and download flow runs only when the inherited player
                    // exists; otherwise the tap only marks the message read.
                    if (mediaPlayer != null) {
                        AppLog.info(tag + "----mediaPlayer.isPlaying:"
                                + mediaPlayer.isPlaying() + "---playerID:"
                                + getAudioPlayerId() + "---msgId:"
                                + chatMsg.getmsg_msgid());
                        // Restores the icon of whichever row was last playing. Type "0" gets the
                        // outgoing drawable and type "1" gets the incoming one; this class always
                        // records "1".
                        if (getAudioPlayingIv() != null) {
                            getAudioPlayingIv().clearAnimation();
                            if (getAudioType().endsWith("0")) {
                                getAudioPlayingIv()
                                        .setImageResource(
                                                R.drawable.chatto_voice_playing_3);
                            } else if (getAudioType().endsWith("1")) {
                                getAudioPlayingIv()
                                        .setImageResource(
                                                R.drawable.chatfrom_voice_playing_3);
                            }
                        }
                        // If click the same voice
                        if (mediaPlayer.isPlaying()) {
                            DateUtil.disableSpeaker(mContext);
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            audioIcon.clearAnimation();
                            audioIcon
                                    .setImageResource(R.drawable.chatfrom_voice_playing_3);
                            // A tap on the row that is currently playing acts as a stop toggle and
                            // returns. A tap on a different row while audio plays falls through
                            // and starts the new voice.
                            if (getAudioPlayerId().equals(chatMsg.getmsg_msgid())) {
                                setAudioPlayerId("");
                                return;
                            }
                        }
                        // When click other voice, reset mediaPlayer
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }
                        // The old animation belongs to the previous icon, so it is stopped and
                        // dropped before the new one is taken from this row's icon.
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                            animationDrawable = null;
                        }
                        audioIcon.clearAnimation();
                        audioIcon
                                .setImageResource(R.drawable.anim_voice_from_icon_anim);
                        // mediaPlayer starts this drawable, so it has to be assigned before
                        // playback begins.
                        animationDrawable = (AnimationDrawable) audioIcon
                                .getDrawable();
                        // System message setting 3 decides whether audio is routed to the speaker
                        // for this playback.
                        if (System_ConfigManager.getSystemMsgConfig(3))
                            DateUtil.enableSpeaker(mContext);
                        else
                            DateUtil.disableSpeaker(mContext);
                        // Records this icon and the incoming type so that the next tap on any row
                        // can reset this icon to the static incoming drawable.
                        setAudioPlayingIv(audioIcon);
                        setAudioType("1");
                        // The presence of the file on disk is the only cache check; a missing file
                        // means a download into voicePath comes first.
                        if (!voiceFile.exists()) {
                            holder.notifBar.setVisibility(View.VISIBLE);
                            // Download the voice
                            DownloadManager2.getInstance(mContext)
                                    .download(
                                            fileName,
                                            fileName,
                                            audioPath,
                                            new DownloadListener2() {

                                                @Override
                                                public void onDownloadFailed(
                                                        DownloadTask task,
                                                        int errorType,
                                                        String msg) {
                                                    Toast.makeText(mContext,
                                                            "语音下载失败.",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }

                                                @Override
                                                public void onDownloadSucc(
                                                        DownloadTask task,
                                                        File outFile) {
                                                    // Sets the message state to 0 in the store that
                                                    // matches chatTalkType before playback starts.
                                                    updateState(chatMsg);
                                                    // Playback starts as soon as the download finishes,
                                                    // unless another voice is already playing.
                                                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                                                        mediaPlayer(fileName, chatMsg.getmsg_msgid());
                                                    } else {
                                                        audioIcon.setImageResource(R.drawable.chatfrom_voice_playing_3);
                                                    }
                                                    tagMsgRead.add(chatMsg.getmsg_msgid());
                                                    holder.notifBar.setVisibility(View.GONE);

                                                }
                                            });
                        } else {
                            // A cached file plays at once; the message id becomes the current
                            // player id once playback starts.
                            try {
                                mediaPlayer(fileName, chatMsg.getmsg_msgid());
                            } catch (Exception e) {
                                e.printStackTrace();
                                setAudioPlayerId("");
                                DateUtil.disableSpeaker(mContext);
                                Toast.makeText(mContext, "语音下载中...",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });// End of event

        }
    }

    /**
     * The unread marker is shown when the read flag ends with "0" and hidden otherwise, but it is
     * always hidden for ids in tagMsgRead. For example, a message with flag "0" that was tapped in
     * this session shows no marker.
     */
    private void showUnreadMsg(ChatViewHolder holder, BaseChatMessage chatMsg) {
        if (chatMsg.getmsg_isRead().endsWith("0")) {
            holder.sendError.setVisibility(View.VISIBLE);
        } else {
            holder.sendError.setVisibility(View.GONE);
        }
        if (tagMsgRead.contains(chatMsg.getmsg_msgid())) {
            holder.sendError.setVisibility(View.GONE);
        }
    }


    /**
     * Chooses the store by comparing the string name of chatTalkType with chat, groupchat and
     * publicchat, and writes read value 1 to that store. For any other type only the in-memory
     * flag changes. In every case the flag becomes "1" and the callback is notified.
     */
    public void updateIsRead(BaseChatMessage chatMsg) {
        if (BaseChatEnumType.chat.toString().equals(chatTalkType.toString())) {
            ChatMessageManager.getInstance()
                    .updateMsgIsRead(chatMsg.getmsg_msgid(), 1);
        }
        if (BaseChatEnumType.groupchat.toString().equals(chatTalkType.toString())) {
            GroupChatMessageManager.getInstance()
                    .updateMsgIsRead(chatMsg.getmsg_msgid(), 1);
            AppLog.debug("ChatRoomMessageManager-UpdateIsRead:"
                    + chatTalkType.toString());
        }
        if (BaseChatEnumType.publicchat.toString().equals(chatTalkType.toString())) {
            PublicAccountChatMessageManager.getInstance()
                    .updateMsgIsRead(chatMsg.getmsg_msgid(), 1);
        }
        chatMsg.setmsg_isRead("1");
        callbackInter.updateIsRead(chatMsg);
    }


    /**
     * Uses the same choice of store by chat type as updateIsRead, but writes state 0. It does not
     * touch the in-memory message or notify the callback.
     */
    public void updateState(BaseChatMessage chatMsg) {
        if (BaseChatEnumType.chat.toString().equals(chatTalkType.toString())) {
            ChatMessageManager.getInstance()
                    .updateMsgState(chatMsg.getmsg_msgid(), 0);
        }
        if (BaseChatEnumType.groupchat.toString().equals(chatTalkType.toString())) {
            GroupChatMessageManager.getInstance()
                    .updateMsgState(chatMsg.getmsg_msgid(), 0);
            AppLog.debug("ChatRoomMessageManager-UpdateIsRead:"
                    + chatTalkType.toString());
        }
        if (BaseChatEnumType.publicchat.toString().equals(chatTalkType.toString())) {
            PublicAccountChatMessageManager.getInstance()
                    .updateMsgState(chatMsg.getmsg_msgid(), 0);
        }
    }


    public void setUpdateIsReadCallBack(InterfaceUpdateIsRead callbackInter) {
        this.callbackInter = callbackInter;

    }

    /**
     * Implemented by the owner of the list so it can react after a voice message is marked read.
     */
    public interface InterfaceUpdateIsRead {
        void updateIsRead(BaseChatMessage chatMsg);
    }


    /**
     * Plays voicePath + fileName: it sets the source, prepares synchronously, starts playback,
     * records msgid as the current player and starts the looping animation. animationDrawable must
     * already be taken from the tapped icon, as playrAudio does. When playback finishes, the
     * listener resets the player, stops the animation, turns the speaker off and clears the player
     * id. On any exception the same cleanup runs and a short toast is shown.
     */
    private void mediaPlayer(String fileName, final String msgid) {
        try {
            mediaPlayer.setDataSource(voicePath + fileName);
            mediaPlayer.prepare();// prepare method
            mediaPlayer.start();
            setAudioPlayerId(msgid);
            animationDrawable.start();
            animationDrawable.setOneShot(false);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // finish the animation and reset mediaplayer
                    if (mediaPlayer != null)
                        mediaPlayer.reset();
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                    DateUtil.disableSpeaker(mContext);
                    plyer_chat_video_icon.clearAnimation();
                    plyer_chat_video_icon
                            .setImageResource(R.drawable.chatfrom_voice_playing_3);
                    setAudioPlayerId("");
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
            // Clearing the id puts every row back into the static-icon branch of getLayout on the
            // next bind.
            setAudioPlayerId("");
            DateUtil.disableSpeaker(mContext);
            plyer_chat_video_icon
                    .setImageResource(R.drawable.chatfrom_voice_playing_3);
            Toast.makeText(mContext, "语音下载中...", Toast.LENGTH_SHORT).show();
        }
    }


}
