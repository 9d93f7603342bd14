/*
 * Builds the long-press menu for a chat message and carries out the chosen action. The public show
 * methods only choose which labels to offer and which chat kind the message belongs to. showMenu
 * then shows them in a list dialog and sends the picked label to copying, forwarding, the collect
 * callback or a confirmed delete. Copy writes the text to the clipboard, and forward starts
 * ShiftSendListActivity_V2 with extras built from the message. Delete removes the message through
 * the manager for its chat kind and from the caller's list, then reports back through
 * CallBackListener.
 */
package com.dorravex.OAConnect.Adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.IM.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.thirdparty.DialogUtil;

import java.util.List;

/**
 * 聊天消息长按菜单：复制、转发、收藏、删除
 * 回调 type 0 = 删除后的新列表，type 1 = 收藏该消息
 */
public class ChatMenuHelper {
    /**
     * These labels are both what the dialog shows and what onSelection matches against, so a label
     * that equals none of them would appear in the menu but do nothing when picked.
     */
    private static final String COPY = "复制", FORWARD = "转发", COLLECT = "收藏", DELETE = "删除";

    private Context context;
    private CallBackListener callBackListener;

    public interface CallBackListener {
        /**
         * type 0 hands back the list after the message has been removed from it; type 1 asks the
         * listener to collect the message, with the list passed unchanged.
         */
        void CallBack(List<BaseChatMessage> templist, BaseChatMessage chatmsg, int type);
    }

    public ChatMenuHelper(Context context) {
        this.context = context;
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public void showChatMenu(List<BaseChatMessage> list, BaseChatMessage msg, int position) {
        showMenu(list, msg, BaseChatEnumType.chat, rowMenu(msg));
    }

    public void showGroupChatMenu(List<BaseChatMessage> list, BaseChatMessage msg, int position) {
        showMenu(list, msg, BaseChatEnumType.groupchat, rowMenu(msg));
    }

    public void showPublicChatMenu(List<BaseChatMessage> list, BaseChatMessage msg, int position) {
        showMenu(list, msg, BaseChatEnumType.publicchat, rowMenu(msg));
    }

    public void showChatDeleteDialog(List<BaseChatMessage> list, BaseChatMessage msg, int position) {
        showMenu(list, msg, BaseChatEnumType.chat, new String[]{DELETE});
    }

    public void showGroupChatDeleteDialog(List<BaseChatMessage> list, BaseChatMessage msg, int position) {
        showMenu(list, msg, BaseChatEnumType.groupchat, new String[]{DELETE});
    }

    public void showPublicChatDeleteDialog(List<BaseChatMessage> list, BaseChatMessage msg, int position) {
        showMenu(list, msg, BaseChatEnumType.publicchat, new String[]{DELETE});
    }

    /** 公众号 html 文本行 */
    public void showContentMenu(List<BaseChatMessage> list, BaseChatMessage msg, int position) {
        showMenu(list, msg, BaseChatEnumType.publicchat, new String[]{COPY, DELETE});
    }

    /** 公众号推送行 */
    public void showMessageMenu(List<BaseChatMessage> list, BaseChatMessage msg, int position) {
        showMenu(list, msg, BaseChatEnumType.publicchat, new String[]{FORWARD, COLLECT, DELETE});
    }

    /**
     * Picks items from the numeric message type: types 1 and 2 get all four, 5 and 6 get collect
     * and delete, any other type that forwardType maps (for example 3, an image) gets forward,
     * collect and delete, and everything else gets only delete.
     */
    private String[] rowMenu(BaseChatMessage msg) {
        int type = msg.getType();
        if (type == 1 || type == 2) {
            return new String[]{COPY, FORWARD, COLLECT, DELETE};
        } else if (type == 5 || type == 6) {
            return new String[]{COLLECT, DELETE};
        } else if (forwardType(msg) != null) {
            return new String[]{FORWARD, COLLECT, DELETE};
        }
        return new String[]{DELETE};
    }

    /**
     * Maps a message type to the kind name sent when forwarding; null means the message cannot be
     * forwarded, which both rowMenu and forward check.
     */
    private NxinChatMessageTypeEnum forwardType(BaseChatMessage msg) {
        switch (msg.getType()) {
            case 1: case 2:
                return NxinChatMessageTypeEnum.msg;
            case 3: case 4:
                return NxinChatMessageTypeEnum.img;
            case 7: case 8:
                return NxinChatMessageTypeEnum.video;
            case 11: case 12:
                return NxinChatMessageTypeEnum.location;
            case 13: case 14: case 16: case 17: case 18: case 21: case 22: case 23: case 24:
                return NxinChatMessageTypeEnum.json;
            default:
                return null;
        }
    }

    private void showMenu(final List<BaseChatMessage> list, final BaseChatMessage msg, final BaseChatEnumType chatType, final String[] items) {
        DialogUtil.showListDialog(context, items, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // position indexes the same items array the dialog was given, so the label is
                // recovered and matched by value rather than by position.
                String item = items[position];
                if (COPY.equals(item)) {
                    copy(msg);
                } else if (FORWARD.equals(item)) {
                    forward(msg);
                } else if (COLLECT.equals(item)) {
                    // Collecting is left entirely to the listener; with no listener set, choosing
                    // collect does nothing.
                    if (callBackListener != null) {
                        callBackListener.CallBack(list, msg, 1);
                    }
                } else if (DELETE.equals(item)) {
                    confirmDelete(list, msg, chatType);
                }
            }
        });
    }

    private void copy(BaseChatMessage msg) {
        // Copies the raw message content as plain text under the clip label "text".
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", msg.getmsg_content()));
        ToastUtil.showToast("已复制");
    }

    private void forward(BaseChatMessage msg) {
        NxinChatMessageTypeEnum type = forwardType(msg);
        // forward is also reached from showMessageMenu, whose items do not depend on the type, so
        // a type with no forward kind shows a toast instead of opening the picker.
        if (type == null) {
            ToastUtil.showToastRes(R.string.dialog_cannot_forwarding);
            return;
        }
        Intent intent = new Intent(context, ShiftSendListActivity_V2.class);
        intent.putExtra("keyShiftMsgId", msg.getmsg_msgid());
        intent.putExtra("keyShifType", type.toString());
        // Content defaults to the message text and is replaced per kind: the image URL for images,
        // and property joined to content with a comma for locations; videos keep the text but add
        // URL, property and size as separate extras.
        String content = msg.getmsg_content();
        if (type == NxinChatMessageTypeEnum.img) {
            content = msg.getmsg_url();
            // Images also pass their local file path.
            intent.putExtra("keyShiftFilePath", msg.getmsg_path());
        } else if (type == NxinChatMessageTypeEnum.location) {
            content = msg.getmsg_property() + "," + msg.getmsg_content();
        } else if (type == NxinChatMessageTypeEnum.video) {
            intent.putExtra("videoUrl", msg.getmsg_url());
            intent.putExtra("videoProperty", msg.getmsg_property());
            intent.putExtra("videoSize", msg.getmsg_size());
        }
        intent.putExtra("keyShiftContent", content);
        context.startActivity(intent);
    }

    private void confirmDelete(final List<BaseChatMessage> list, final BaseChatMessage msg, final BaseChatEnumType chatType) {
        // The deletion runs in the callback handed to DialogUtil.showConfirmDialog, not when the
        // menu item is picked.
        DialogUtil.showConfirmDialog(context, "确定删除该消息吗？", R.string.chat_shangchu, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                String msgId = msg.getmsg_msgid();
                // chatType chooses the store: chat and groupchat delete through their own
                // managers, and every other value, publicchat here, deletes by message id in the
                // public-account manager.
                if (chatType.equals(BaseChatEnumType.chat)) {
                    ChatMessageManager.getInstance().deleteMessage(msgId);
                } else if (chatType.equals(BaseChatEnumType.groupchat)) {
                    GroupChatMessageManager.getInstance().deleteMessage(msgId);
                } else {
                    PublicAccountChatMessageManager.getInstance().deleteByMsgId(msgId);
                }
                // The caller's list is changed in place, so the list handed to the callback with
                // type 0 already lacks the message; remove relies on BaseChatMessage equality.
                list.remove(msg);
                if (callBackListener != null) {
                    callBackListener.CallBack(list, msg, 0);
                }
            }
        });
    }
}
