/*
 * Renders the conversation list. Each row's name and avatar come from a lookup chosen by the
 * account type: the contacts cache for one-to-one chats, the room store for groups, the
 * public-account store for public accounts, and a fixed label and icon for group sends. The
 * preview text, time, unread badge, pinned background and state icon come from the ChatMessageList
 * model itself. Rows reuse their views through a ViewHolder kept in the view's tag.
 */
package com.dorravex.OAConnect.Adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.ListBaseAdapter;
import com.dorravex.OAConnect.Data.ChatAccountType;
import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.chat.ChatMessageList;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.ContentFormatter;
import com.dorravex.OAConnect.Util.DateUtil2;

import java.util.List;

/**
 * 会话列表
 */
public class ChatMsgListAdapter extends ListBaseAdapter<ChatMessageList> {
    public ChatMsgListAdapter(Context context, List<ChatMessageList> list) {
        super(context, list);
    }

    public void setList(List<ChatMessageList> list) {
        // A null list is kept rather than replaced with an empty one; getCount counts it as 0.
        replaceList(list, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.chat_msg_list_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.chat_msg_list_item_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.chat_msg_list_item_name);
            holder.content = (TextView) convertView.findViewById(R.id.chat_msg_list_item_content);
            holder.time = (TextView) convertView.findViewById(R.id.chat_msg_list_item_time);
            holder.unread = (TextView) convertView.findViewById(R.id.chat_msg_list_item_unread);
            holder.dot = convertView.findViewById(R.id.chat_msg_list_item_dot);
            holder.state = (ImageView) convertView.findViewById(R.id.chat_msg_list_item_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChatMessageList model = list.get(position);
        String accountType = model.getmsgList_account_type();
        // Name and icon start empty, so an unknown account type or a failed lookup gives a blank
        // name and the default icon through showImage.
        String name = "";
        String icon = "";
        int defaultIcon = R.drawable.contacts_user_default;
        if (ChatAccountType.Chat.toString().equals(accountType)) {
            // When source is "0" the other party is read from the to field, otherwise from the
            // from field.
            String peer = "0".equals(model.getmsgList_Source()) ? model.getmsgList_to() : model.getmsgList_from();
            Contacts_Model contact = ContactsCache.getInstance().getByJid(peer);
            if (contact != null) {
                name = contact.getContacts_showName();
                icon = contact.getHeadIcon();
            }
        } else if (ChatAccountType.GroupChat.toString().equals(accountType)) {
            // Group and public-account rows both key their lookup on msgList_publicid.
            ChatRoomModel room = ChatRoomDal.getInstance().findByRoomId(model.getmsgList_publicid());
            if (room != null) {
                name = room.getroom_topic();
                icon = room.getroom_headico();
            }
        } else if (ChatAccountType.PublicAccount.toString().equals(accountType)) {
            PublicAccountModel account = PublicAccountDAL.getInstance().findByAccountId(model.getmsgList_publicid());
            // Public accounts switch to their own default icon even when the lookup finds nothing.
            defaultIcon = R.drawable.public_account_test_ico;
            if (account != null) {
                name = account.getaccount_name();
                icon = account.getaccount_headICO();
            }
        } else if (ChatAccountType.GroupSendChat.toString().equals(accountType)) {
            name = context.getString(R.string.pop_send_group_msg);
            defaultIcon = R.drawable.ic_menu_send_group_msg;
        }
        holder.name.setText(name);
        showImage(holder.avatar, icon, defaultIcon);
        holder.content.setText(lastMessage(model));
        // Times of zero or less show no text.
        holder.time.setText(model.getmsgList_datetime() > 0 ? DateUtil2.formatChatTime(model.getmsgList_datetime(), System.currentTimeMillis()) : "");

        int unread = model.getmsgList_UnReadCount();
        // Both badges are hidden first because rows are recycled; at most one is then shown.
        holder.unread.setVisibility(View.GONE);
        holder.dot.setVisibility(View.GONE);
        if (unread > 0) {
            if (!model.getmsgList_isNotice()) { // muted (notices off): a dot instead of the count
                holder.dot.setVisibility(View.VISIBLE);
            } else {
                // Counts above 99 are capped, so 150 shows as "99+".
                holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
                holder.unread.setVisibility(View.VISIBLE);
            }
        }
        // msgList_top 0 = 置顶
        convertView.setBackgroundResource(model.getmsgList_top() == 0 ? R.color.vx_top_bg : R.color.vx_white);
        // State 1 shows the state icon; any other value hides it.
        holder.state.setVisibility(model.getmsgList_state() == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Media types get fixed bracketed labels, and json gets [链接] followed by the property when
     * present, so property "News" gives "[链接]News". Every other type, null included, shows the
     * content run through ContentFormatter, or an empty string when the content is null.
     */
    private CharSequence lastMessage(ChatMessageList model) {
        String type = model.getmsgList_msgType();
        if ("img".equals(type)) {
            return "[图片]";
        } else if ("audio".equals(type)) {
            return "[语音]";
        } else if ("video".equals(type)) {
            return "[视频]";
        } else if ("location".equals(type)) {
            return "[位置]";
        } else if ("json".equals(type)) {
            return TextUtils.isEmpty(model.getmsgList_property()) ? "[链接]" : "[链接]" + model.getmsgList_property();
        }
        String content = model.getmsgList_content();
        return content == null ? "" : ContentFormatter.getInstance().format(content);
    }

    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView content;
        TextView time;
        TextView unread;
        View dot;
        ImageView state;
    }
}
