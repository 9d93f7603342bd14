/*
 * Binds a list of BaseChatMessage items to chat rows, dispatching on each message's integer type
 * to send or receive layout classes that fill a ChatViewHolder. The class is abstract and leaves
 * getView to subclasses; getBaseView is the shared binder they call, and after binding it attaches
 * a ContentLongClick to the part the user presses. The long-press handler opens the ChatMenuHelper
 * menu or delete dialog that matches the talk type (one-to-one, group or public account). The
 * helper reports back through the callback set in the full constructor: code 0 replaces the
 * adapter's list, and code 1 forwards a message to the Handler. Video rows get a VideoClick that
 * finds the message again by id and starts VideoPlayActivity, depending on whether the file exists
 * locally and on the network state.
 */
package com.dorravex.OAConnect.Adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Adapter.ChatMenuHelper;
import com.dorravex.OAConnect.Adapter.chat.layout.receiver.ReceiveAudioMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.receiver.ReceiveCardMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.receiver.ReceiveFileMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.receiver.ReceiveForwardingMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.receiver.ReceiveImgMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.receiver.ReceiveLocationMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.receiver.ReceiveNotifytMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.receiver.ReceiveSystemNoticeMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.receiver.ReceiveSystemPraisesMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.receiver.ReceiveSystemUpgradeMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.receiver.ReceiveTextMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.receiver.ReceiveVideoMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.send.SendAudioMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.send.SendCardMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.send.SendFileMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.send.SendForwardingMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.send.SendImgMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.send.SendLocationMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.send.SendTextMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.send.SendVideoMessage;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseChatActivity;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.UI.video.VideoPlayActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.FileUtils;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.thirdparty.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseChatAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and to start the video player. It must be a BaseChatActivity when the
     * menu callback reports code 0, because that branch casts it.
     */
    protected Context context;
    /**
     * Passed to every layout class. It also receives message 20001, carrying the chosen message,
     * when the menu callback reports code 1.
     */
    protected Handler mHandler;
    /**
     * The full constructor takes the application-wide player from GlobalApplication, so adapters
     * built that way share one instance.
     */
    protected MediaPlayer mediaPlayer;
    protected MsgDataJsonManager jsonManager;

    /**
     * Returned by getViewTypeCount. Android requires every value from getItemViewType to lie in 0
     * to TYPE_SIZE - 1, so with 28 the highest usable message type is 27, which is the
     * system-upgrade case in getBaseView.
     */
    protected int TYPE_SIZE = 28;

    protected ImageView previousSendAudioIcon;
    protected ImageView previousReicAudioIcon;

    protected String voicePath = AppConfig.MEDIA_DIR;
    /**
     * Static, so one voice animation is shared by every adapter instance; stopAudio stops it and
     * clears it.
     */
    protected static AnimationDrawable animationDrawable;
    /**
     * Avatar lookup passed to each layout class on every bind. changeList and refreshHeadIcon
     * replace it and then redraw.
     */
    protected Map<String, String> headIconMap = new HashMap<>();
    protected int avtarIntentType;
    /**
     * The message most recently resolved by a VideoClick. toPlay reads it, including when toPlay
     * runs later from the confirm dialog.
     */
    BaseChatMessage tempMsg;
    /**
     * The rows shown by the adapter. It may be null, which getCount treats as empty. changeList
     * and the menu callback replace it as a whole.
     */
    public List<BaseChatMessage> list;


    private HashMap<String, String> hashNickName = new HashMap<String, String>();
    /**
     * Shows the long-press menus and delete dialogs. Only the full constructor creates it, so the
     * single-argument constructor leaves it null.
     */
    ChatMenuHelper menuDailogDAL;
    protected List<String> tagMsgRead = new ArrayList<>();
    /**
     * Decides which message subclass the menu callback inserts, which menu a long press opens and
     * which extras go to the player. Defaults to one-to-one chat.
     */
    BaseChatEnumType chatTalkType = BaseChatEnumType.chat;
    protected String playerID = "";


    /**
     * 显示消息体适配器
     * @param mContext        上下文
     * @param mHandler        消息
     * @param chatTalkType    一对一聊天||群聊||公众号
     */
    public BaseChatAdapter(Context mContext, Handler mHandler, BaseChatEnumType chatTalkType) {
        // Delegates with an empty head icon map, so layout classes never receive a null map from
        // this path.
        this(mContext, mHandler, chatTalkType, new HashMap<>());
    }

    /**
     * 显示消息体适配器
     * @param mContext       上下文
     * @param mHandler       消息
     * @param chatTalkType   一对一聊天||群聊||公众号
     * @param headIconMap    头像映射
     */
    public BaseChatAdapter(Context mContext, Handler mHandler, BaseChatEnumType chatTalkType, Map<String, String> headIconMap) {
        this.chatTalkType = chatTalkType;
        this.context = mContext;
        this.mHandler = mHandler;
        this.headIconMap = headIconMap;
        jsonManager = MsgDataJsonManager.getInstance();
        if (mediaPlayer == null) {
            mediaPlayer = GlobalApplication.mediaPlayer;
        }
        // The helper needs the context for its dialogs. Its callback is how menu actions feed
        // results back into this adapter.
        menuDailogDAL = new ChatMenuHelper(context);
        menuDailogDAL.setCallBackListener(new ChatMenuHelper.CallBackListener() {
            @Override
            public void CallBack(List<BaseChatMessage> templist, BaseChatMessage chatmsg, int type) {
                // Code 0 means the helper has produced an edited list. The activity's sent counter
                // is decremented first, then the new list replaces the old one.
                if (type == 0) {
                    ((BaseChatActivity) context).decrementSentCount();
                    BaseChatAdapter.this.list = templist;
                    // 下面添加插入消息
                    if (templist != null && templist.size() > 0 && list.get(0).getType() !=20) {
                        BaseChatMessage tempM = null;
                        if (chatTalkType.equals(BaseChatEnumType.chat)) {
                            tempM = new ChatMessage();
                        } else if (chatTalkType.equals(BaseChatEnumType.groupchat)) {
                            tempM = new ChatRoomMessage();
                        } else if (chatTalkType.equals(BaseChatEnumType.publicchat)) {
                            tempM = new PublicAccount_ChatMessage();
                        }
                        // tempM stays null for any talk type outside the three checked, and then
                        // nothing is inserted.
                        if (tempM != null) {
                            tempM.setmsg_datetime(list.get(0).getmsg_datetime());
                            tempM.setmsg_source("2");
                            list.add(0, tempM);
                        }
                    }
                    // The refresh also runs when templist is null or empty. The list then becomes
                    // that value, and getCount returns 0 for null.
                    notifyDataSetChanged();
                } else if (type == 1) {
                    AppLog.info("----BaseChatAdapter---path:" + chatmsg.getmsg_path());
                    // Type 7 is the sent-video row in getBaseView. Such a message with empty
                    // content gets a failure toast instead of being forwarded.
                    if (chatmsg.getType() == 7 && TextUtils.isEmpty(chatmsg.getmsg_content())) {
                        ToastUtil.showToast("收藏失败");
                    } else {
                        // Any other message goes to the handler with what 20001 and the message as
                        // obj.
                        mHandler.obtainMessage(20001, chatmsg).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * 显示消息体适配器
     * @param chatTalkType  一对一聊天||群聊||公众号
     */
    public BaseChatAdapter(BaseChatEnumType chatTalkType) {
        // Only the talk type is set here. Context, handler, media player and menu helper stay
        // null, so getBaseView, long presses and video clicks need one of the other constructors.
        this.chatTalkType = chatTalkType;
    }

    public void changeList(List<BaseChatMessage> mList, Map<String, String> headIconList) {
        // A null or empty list is ignored, and so is the icon map passed with it. This method
        // therefore cannot clear the adapter, and the previous rows stay on screen.
        if (mList != null && mList.size() > 0) {
            this.list = mList;
            this.headIconMap = headIconList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows nothing rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here, because Android asks only for positions below getCount.
        return list.get(position);
    }

    /**
     * Returns the message id at the position, or an empty string when there is no list.
     */
    private String getItemMsgID(int position) {
        BaseChatMessage chatMsg;
        String s = "";
        if (list != null) {
            chatMsg = list.get(position);
            s = chatMsg.getmsg_msgid();
        }
        return s;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids shift whenever items are inserted, such as
        // by the head insertion in the menu callback.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        BaseChatMessage chatMsg;
        // Each message's own type number is its view type, so ListView recycles rows only between
        // messages of the same type. Without a list this returns 0, which getBaseView draws as
        // unsupported.
        int type = 0;
        if (list != null) {
            chatMsg = list.get(position);
            type = chatMsg.getType();
        }
        return type;
    }

    /**
     * 返回多少种消息类型
     */
    @Override
    public int getViewTypeCount() {
        return TYPE_SIZE;
    }

    public void refreshHeadIcon(Map<String, String> headIconMap) {
        // Redraws every row so the layout classes pick up the new avatars.
        this.headIconMap = headIconMap;
        this.notifyDataSetChanged();
    }

    /**
     * 获取界面
     */
    public View getBaseView(View convertView, BaseChatMessage chatMsg, int type, final int position) {
        // Expects the type from getItemViewType for this position, and a convertView recycled from
        // a row of that same type, because each branch assumes the tag it finds belongs to its own
        // layout. Most branches let a layout class build or refill the row, then attach a
        // ContentLongClick to the part the user presses.
        ChatViewHolder holder;
        switch (type) {
            case 0:// 不支持的消息
                // Unsupported type 0 builds the plain time-notify row itself and caches the holder
                // in the default tag for reuse.
                if (convertView == null) {
                    holder = new ChatViewHolder();
                    convertView = View.inflate(context, R.layout.chat_item_time_notify, null);
                    holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                    convertView.setTag(holder);
                } else {
                    holder = (ChatViewHolder) convertView.getTag();
                }
                holder.txtTime.setText("消息不支持");
                break;
            case 1:// 发送的文本消息
                // The holder is read back from the view's default tag to reach the pressed part.
                convertView = SendTextMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);

                holder = (ChatViewHolder) convertView.getTag();

                // Long press is wired only when the holder has this field. The listener captures
                // this message and position and is rebuilt on each bind, so a recycled row never
                // keeps an older message.
                if (CommonUtils.isNotNull(holder.content)) {
                    holder.content.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                }
                break;
            case 2: // 接收到的文本消息
                convertView = ReceiveTextMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);

                holder = (ChatViewHolder) convertView.getTag();

                if (CommonUtils.isNotNull(holder.content)) {
                    holder.content.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                }
                break;
            case 3:// 发送图片
                convertView = SendImgMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);
                // The sent image row's holder is read from the keyed tag R.string.company, not the
                // default tag. The key must match the one used when the holder was stored.
                holder = (ChatViewHolder) convertView.getTag(R.string.company);

                if (CommonUtils.isNotNull(holder.img)) {
                    holder.img.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                }
                break;
            case 4:// 接受的图片消息
                convertView = ReceiveImgMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);
                // Received images use a different key, R.string.app_name.
                holder = (ChatViewHolder) convertView.getTag(R.string.app_name);
                if (CommonUtils.isNotNull(holder.img)) {
                    holder.img.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                }
                break;
            case 5://发送的语音消息
                convertView = SendAudioMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (CommonUtils.isNotNull(holder.videoLinear)) {
                    holder.videoLinear.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                }
                break;
            case 6://接收的语音消息
                // The layout object is kept in a local so its read-state callback can be set after
                // binding.
                ReceiveAudioMessage receiveAudioMsg = ReceiveAudioMessage.getInstance(context, chatTalkType, mHandler, headIconMap);
                convertView = receiveAudioMsg.getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();

                final int tposition = position;
                if (CommonUtils.isNotNull(holder.videoLinear)) {
                    holder.videoLinear.setOnLongClickListener(new ContentLongClick(chatMsg, position));

                    // When the layout reports a message as read, the adapter's entry at the bound
                    // position gets the same read flag, so a later rebind shows it as read. The
                    // callback is set only when videoLinear exists.
                    receiveAudioMsg.setUpdateIsReadCallBack(new ReceiveAudioMessage.InterfaceUpdateIsRead() {
                        @Override
                        public void updateIsRead(BaseChatMessage msg) {
                            updateAdapterIsRead(msg, tposition);
                        }
                    });
                }
                break;
            case 7://发送的视频消息
                // Unlike most types, a new layout object is built on every bind, carrying a
                // VideoClick tied to this message and the talk type.
                convertView = new SendVideoMessage(context, chatTalkType, mHandler, headIconMap, new VideoClick(chatMsg, chatTalkType)).getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (CommonUtils.isNotNull(holder.videoPlayImg)) {

                    holder.videoPlayImg.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                }
                break;
            case 8://接收的视频消息
                convertView = new ReceiveVideoMessage(context, chatTalkType, mHandler, headIconMap, new VideoClick(chatMsg, chatTalkType)).getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (CommonUtils.isNotNull(holder.videoPlayImg)) {
                    holder.videoPlayImg.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                }
                break;
            case 11:
                convertView = SendLocationMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (CommonUtils.isNotNull(holder.chatting_click_area)) {
                    holder.chatting_click_area.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                }
                break;
            case 12:
                convertView = ReceiveLocationMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (CommonUtils.isNotNull(holder.chatting_click_area)) {
                    holder.chatting_click_area.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                }
                break;
            case 13: // 发送的转发消息
                convertView = SendForwardingMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (CommonUtils.isNotNull(holder.chatting_click_area)) {
                    holder.chatting_click_area.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                }
                break;
            case 14: // 接受的转发消息
                convertView = ReceiveForwardingMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (CommonUtils.isNotNull(holder.chatting_click_area)) {
                    holder.chatting_click_area.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                }
                break;
            case 17:// 发送的文件
                convertView = SendFileMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (CommonUtils.isNotNull(holder.chatting_click_area)) {
                    holder.chatting_click_area.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                }
                break;
            case 18:// 接受的文件
                convertView = ReceiveFileMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (CommonUtils.isNotNull(holder.chatting_click_area)) {
                    holder.chatting_click_area.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                }
                break;
            case 19:// 通知消息
                // Notification rows get no long-press handler; the layout class alone draws them.
                convertView = ReceiveNotifytMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);
                break;
            case 20:// 时间消息20
                // The time row reuses the type 0 time-notify layout. Its text comes from
                // formatting the message datetime against the current time.
                if (convertView == null) {
                    holder = new ChatViewHolder();
                    convertView = View.inflate(context, R.layout.chat_item_time_notify, null);
                    holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                    convertView.setTag(holder);
                } else {
                    holder = (ChatViewHolder) convertView.getTag();
                }
                holder.txtTime.setText(DateUtil2.formatChatTime(chatMsg.getmsg_datetime(), System.currentTimeMillis()));
                break;
            case 23:
                convertView = SendCardMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (CommonUtils.isNotNull(holder.cha_img_linear)) {
                    holder.cha_img_linear.setOnLongClickListener(new ContentLongClick(chatMsg,position));
                }
                break;
            case 24:
                convertView = ReceiveCardMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (CommonUtils.isNotNull(holder.cha_img_linear)) {
                    holder.cha_img_linear.setOnLongClickListener(new ContentLongClick(chatMsg,position));
                }
                break;
            case 25://通知公告
                convertView = ReceiveSystemNoticeMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (CommonUtils.isNotNull(holder.cha_img_linear)) {
                    holder.cha_img_linear.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                }
                break;
            case 26://通知点赞
                convertView = ReceiveSystemPraisesMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (CommonUtils.isNotNull(holder.cha_img_linear)) {
                    holder.cha_img_linear.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                }
                break;
            case 27://系统升级通知
                // System upgrade rows, like notification rows, get no long-press handler.
                convertView = ReceiveSystemUpgradeMessage.getInstance(context, chatTalkType, mHandler, headIconMap).getLayout(convertView, chatMsg, type);
                break;
            // Types 9, 10, 15, 16, 21 and 22 have no case and land here, so convertView is
            // returned exactly as it was passed in.
            default:
                break;
        }
        return convertView;
    }

    public static void stopAudio() {
        // Static, so it stops the voice animation whichever adapter instance stored it. Clearing
        // the field makes a second call do nothing.
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
        }
    }

    /***
     * 更新消息是否已读
     */
    private void updateAdapterIsRead(BaseChatMessage msg, int position) {
        // The position was captured at bind time, and the list may have been replaced since then.
        // The flag is copied only if the item at that position still has the same message id;
        // otherwise the update is dropped.
        BaseChatMessage temp_msg = list.get(position);
        if (temp_msg != null && temp_msg.getmsg_msgid().equals(msg.getmsg_msgid())) {
            list.get(position).setmsg_isRead(msg.getmsg_isRead());
        }
    }

    /** 获取消息下标 **/
    public int getChatListIndex(String msgid) {
        // A linear scan that returns the first match. When no id matches, the result is 0, the
        // same as a match at the head, so VideoClick then uses the first message.
        int rettint = 0;
        for (int i = 0; i < list.size(); i++) {
            BaseChatMessage chatmsg = list.get(i);
            if (chatmsg.getmsg_msgid().equals(msgid)) {
                rettint = i;
                break;
            }
        }
        return rettint;
    }

    /**
     * 长按消息时弹出操作菜单
     */
    class ContentLongClick implements View.OnLongClickListener {

        /**
         * The message and position captured when the row was bound. They are passed unchanged to
         * the menu helper together with the adapter's current list.
         */
        public BaseChatMessage chatMsg;
        public int position = 0;

        public ContentLongClick(BaseChatMessage chatMsg, int position) {
            this.chatMsg = chatMsg;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            AppLog.info("BaseAdapter----onLongClick---" + v.getId());
            // The pressed view's id picks between the full action menu and a delete-only dialog.
            // The text, click-area, image and video ids get the menu; any other id gets the delete
            // dialog.
            switch (v.getId()) {
                case R.id.chat_content:
                    // The view's default tag is set to "chat_content" while the menu opens and is
                    // left as "onlongclick" afterwards. Anything else that view held in its
                    // default tag is overwritten.
                    v.setTag("chat_content");
                    // The talk type equals only one enum value, so at most one of the three menus
                    // opens.
                    if (chatTalkType.equals(BaseChatEnumType.chat))
                        menuDailogDAL.showChatMenu(list, chatMsg, position);
                    if (chatTalkType.equals(BaseChatEnumType.groupchat))
                        menuDailogDAL.showGroupChatMenu(list, chatMsg, position);
                    if (chatTalkType.equals(BaseChatEnumType.publicchat))
                        menuDailogDAL.showPublicChatMenu(list, chatMsg, position);
                    v.setTag("onlongclick");
                    break;
                case R.id.chatting_click_area:
                    v.setTag("chat_content");
                    if (chatTalkType.equals(BaseChatEnumType.chat))
                        menuDailogDAL.showChatMenu(list, chatMsg, position);
                    if (chatTalkType.equals(BaseChatEnumType.groupchat))
                        menuDailogDAL.showGroupChatMenu(list, chatMsg, position);
                    if (chatTalkType.equals(BaseChatEnumType.publicchat))
                        menuDailogDAL.showPublicChatMenu(list, chatMsg, position);
                    v.setTag("onlongclick");
                    break;
                case R.id.chat_image:
                    v.setTag("chat_content");
                    if (chatTalkType.equals(BaseChatEnumType.chat))
                        menuDailogDAL.showChatMenu(list, chatMsg, position);
                    if (chatTalkType.equals(BaseChatEnumType.groupchat))
                        menuDailogDAL.showGroupChatMenu(list, chatMsg, position);
                    if (chatTalkType.equals(BaseChatEnumType.publicchat))
                        menuDailogDAL.showPublicChatMenu(list, chatMsg, position);
                    v.setTag("onlongclick");
                    break;
                // The video layout id falls through to the video image cases and shares their
                // handling.
                case R.id.chat_video_linear:


                case R.id.chat_from_video_image:
                case R.id.chat_to_video_image:
                    v.setTag("chat_content");
                    if (chatTalkType.equals(BaseChatEnumType.chat))
                        menuDailogDAL.showChatMenu(list, chatMsg, position);
                    if (chatTalkType.equals(BaseChatEnumType.groupchat))
                        menuDailogDAL.showGroupChatMenu(list, chatMsg, position);
                    if (chatTalkType.equals(BaseChatEnumType.publicchat))
                        menuDailogDAL.showPublicChatMenu(list, chatMsg, position);
                    v.setTag("onlongclick");
                    break;
                default:
                    if (chatTalkType.equals(BaseChatEnumType.chat)) {
                        menuDailogDAL.showChatDeleteDialog(list, chatMsg, position);
                    }
                    if (chatTalkType.equals(BaseChatEnumType.groupchat))
                        menuDailogDAL.showGroupChatDeleteDialog(list, chatMsg, position);
                    if (chatTalkType.equals(BaseChatEnumType.publicchat))
                        menuDailogDAL.showPublicChatDeleteDialog(list, chatMsg, position);
                    break;
            }
            // Returning true consumes the press, so no click fires after the menu or dialog opens.
            return true;
        }
    }

    /**
     * 点击视频播放按钮播放视频
     */
    public class VideoClick implements View.OnClickListener {

        /**
         * The message captured at bind time. onClick uses only its id, to find the current copy in
         * the list.
         */
        private BaseChatMessage chatMsg;
        /**
         * Holds the talk type passed at construction, which decides the extras and casts in
         * toPlay.
         */
        private BaseChatEnumType chatTalkType = BaseChatEnumType.chat;
        /**
         * Sent to the player as the "flag" extra. When it is true, playback on mobile data skips
         * the confirmation check.
         */
        private boolean flag;

        public VideoClick(BaseChatMessage chatMsg, BaseChatEnumType chatTalkType) {
            this.chatMsg = chatMsg;
            this.chatTalkType = chatTalkType;
        }

        @Override
        public void onClick(View v) {
            // Looks the message up again by id, because the list can be replaced after binding.
            // The result goes into the adapter-wide tempMsg for toPlay.
            tempMsg = list.get(getChatListIndex(chatMsg.getmsg_msgid()));
            AppLog.info("---VideoClick---videoUrl:---chatTalkType：" + chatTalkType + "--flag:" + flag + "--" + tempMsg.getmsg_path());
            // Checks run in this order. A missing URL gives an error toast, and an existing local
            // file plays at once. Otherwise a network is needed: on Wi-Fi the video plays. On
            // other connections it asks for confirmation only when flag is false and netSwitch is
            // "1". With no connection, a network error toast is shown.
            if (TextUtils.isEmpty(tempMsg.getmsg_url())) {
                ToastUtil.showLongToast(context.getString(R.string.chat_video_click_error));
            } else if (FileUtils.fileExists(tempMsg.getmsg_path())) {//文件是否存在
                toPlay();
            } else {
                if (NetworkManager.getInstance().isAnyNetworkConnected()) {
                    if (NetworkManager.getInstance().isWifiConnected()) {
                        toPlay();
                        return;
                    } else {
                        if (!flag) {
                            // The saved login settings must hold user info with a non-null
                            // netSwitch, because both are dereferenced here.
                            LoginConfig loginConfig = LoginConfigStore.loadLoginConfig();
                            if (loginConfig.getLoginUserInfo().getNetSwitch().equals("1")) {//是否2g/3g/4g下也能播放
                                // Playback waits for the dialog callback and then uses whatever
                                // tempMsg holds at that moment.
                                DialogUtil.showConfirmDialog(context, R.string.video_msg_tips, R.string.video_play, R.string.video_stop, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        toPlay();
                                    }
                                });
                            } else {
                                toPlay();
                            }
                        } else {
                            toPlay();
                            return;
                        }
                    }
                } else {
                    ToastUtil.showToast(context.getResources().getString(R.string.net_error));
                }
            }
        }

        private void toPlay() {
            // Nothing starts when the content is empty. The content travels as the "perImg" extra,
            // so a video message needs it.
            if (!TextUtils.isEmpty(tempMsg.getmsg_content())) {
                Intent intent = new Intent(context, VideoPlayActivity.class);
                intent.putExtra("path", tempMsg.getmsg_path());
                intent.putExtra("url", tempMsg.getmsg_url());
                intent.putExtra("flag", flag);
                intent.putExtra("isCollect", false);
                intent.putExtra("perImg", tempMsg.getmsg_content());
                intent.putExtra("size", tempMsg.getmsg_size());
                intent.putExtra("property", tempMsg.getmsg_property());

                // The whole message is also attached as "chatMsg". This compiles only because
                // BaseChatMessage is Parcelable or Serializable.
                intent.putExtra("chatMsg", tempMsg);
                // The extras depend on the talk type. Single chat sends both ends, group chat
                // sends the room id and sender, and public account sends the sender and account
                // id. Each also sends a type string.
                if (chatTalkType.equals(BaseChatEnumType.chat)) {
                    intent.putExtra("fromJId", tempMsg.getmsg_from());
                    intent.putExtra("toJId", tempMsg.getmsg_to());
                    intent.putExtra("type", "single");
                } else if (chatTalkType.equals(BaseChatEnumType.groupchat)) {
                    // This cast requires group chat lists to hold ChatRoomMessage items, and the
                    // next branch requires PublicAccount_ChatMessage items. Any other subclass
                    // throws ClassCastException.
                    ChatRoomMessage roommsg = (ChatRoomMessage) tempMsg;
                    intent.putExtra("roomId", roommsg.getmsg_roomid());
                    intent.putExtra("fromJId", roommsg.getmsg_from());
                    intent.putExtra("type", "group");
                } else if (chatTalkType.equals(BaseChatEnumType.publicchat)) {
                    PublicAccount_ChatMessage publicAccountMsg = (PublicAccount_ChatMessage) tempMsg;
                    intent.putExtra("fromJId", publicAccountMsg.getmsg_from());
                    intent.putExtra("publicId", publicAccountMsg.getmsg_publicid());
                    intent.putExtra("type", "public");
                }
                context.startActivity(intent);
            }
        }
    }
}
