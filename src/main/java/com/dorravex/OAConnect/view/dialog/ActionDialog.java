/*
 * Bottom sheet of service actions. The constructor inflates the layout and binds settings,
 * send-to-desktop and delete to positions 0, 1 and 2. Settings and delete can be hidden, and
 * delete can also be greyed out and disabled. A tap closes the dialog and then reports the
 * position to the listener, while cancel only closes it. onCreate anchors the window to the bottom
 * at full width.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

/**
 * 服务长按底部菜单：0 设置，1 发送到桌面，2 删除，另有取消
 */
public class ActionDialog extends BaseDialog {
    /**
     * May be null; taps then only close the dialog.
     */
    private OnActionClickListener listener;

    public interface OnActionClickListener {
        void onActionClick(int btnPos);
    }

    /**
     * @param disableDelete 删除不可用（强制订阅）
     * @param hideSetting   隐藏“设置”
     * @param hideDelete    隐藏“删除”
     */
    public ActionDialog(Context context, boolean disableDelete, boolean hideSetting, boolean hideDelete, OnActionClickListener listener) {
        super(context, R.style.PhotoSelectDialog);
        this.listener = listener;
        rootView = inflater.inflate(R.layout.dialog_action, null);
        bind(R.id.action_dialog_setting, 0, hideSetting);
        bind(R.id.action_dialog_desktop, 1, false);
        // Delete can be hidden and disabled at the same time; the disable step runs either way.
        TextView delete = bind(R.id.action_dialog_delete, 2, hideDelete);
        if (disableDelete) {
            delete.setEnabled(false);
            delete.setTextColor(context.getResources().getColor(R.color.vx_text_gray));
        }
        rootView.findViewById(R.id.action_dialog_cancel).setOnClickListener(dismissListener);
    }

    private TextView bind(int id, final int position, boolean hide) {
        TextView button = (TextView) rootView.findViewById(id);
        button.setVisibility(hide ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onActionClick(position);
                }
            }
        });
        return button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate, so the full-width bottom layout replaces the 85% width set
        // there.
        showAtBottom();
    }
}
