/*
 * Renders group chat messages through the base chat adapter in groupchat mode, with avatars looked
 * up in headIconMap. When a GroupChatAdapterClick is set, the avatar of some row types reports the
 * message sender's jid on tap. getView first lets getBaseView build or reuse the row, then reads
 * the ChatViewHolder from the row's tag to attach that click. refreshChatRoomMember rebuilds
 * headIconMap from ChatRoomMemberManager for roomId and redraws the list.
 */
package com.dorravex.OAConnect.Adapter.chat;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dorravex.OAConnect.Manager.chatroom.ChatRoomMemberManager;
import com.dorravex.OAConnect.Model.ChatRoomMemberModel;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群聊消息列表；接收行的头像点击交给 GroupChatAdapterClick
 */
public class GroupChatAdapter extends BaseChatAdapter {
    private String roomId;
    private GroupChatAdapterClick adapterClick;

    public interface GroupChatAdapterClick {
        void UserInfoClick(String jid);
    }

    public GroupChatAdapter(Context context, List<BaseChatMessage> list, Handler handler, String roomId, Map<String, String> headIconMap) {
        super(context, handler, BaseChatEnumType.groupchat, headIconMap);
        this.list = list;
        this.roomId = roomId;
    }

    public void setGroupChatAdapterClick(GroupChatAdapterClick adapterClick) {
        this.adapterClick = adapterClick;
    }

    /** 群成员变化后重建头像映射 */
    public void refreshChatRoomMember() {
        // A new map replaces headIconMap rather than clearing the old one in place; if the manager
        // returns null, headIconMap becomes empty.
        Map<String, String> map = new HashMap<>();
        List<ChatRoomMemberModel> members = ChatRoomMemberManager.getInstance().getRoomMembers(roomId);
        if (members != null) {
            for (ChatRoomMemberModel model : members) {
                map.put(model.getmember_JID(), model.getmember_headico());
            }
        }
        headIconMap = map;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseChatMessage chatMsg = list.get(position);
        int type = getItemViewType(position);
        convertView = getBaseView(convertView, chatMsg, type, position);
        if (adapterClick != null && convertView != null) {
            Object tag = null;
            // Type 4 rows keep their holder under the R.string.app_name tag key, and the listed
            // types use the plain tag. Any other type gets no avatar listener.
            switch (type) {
                case 4:
                    tag = convertView.getTag(R.string.app_name);
                    break;
                case 2: case 6: case 8: case 12: case 14: case 18: case 24:
                    tag = convertView.getTag();
                    break;
            }
            if (tag instanceof ChatViewHolder && ((ChatViewHolder) tag).avatar != null) {
                ((ChatViewHolder) tag).avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // chatMsg is captured per bind, and each bind replaces the listener, so a
                        // recycled row reports the sender of the message it currently shows.
                        adapterClick.UserInfoClick(chatMsg.getmsg_from());
                    }
                });
            }
        }
        return convertView;
    }
}
