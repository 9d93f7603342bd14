/*
 * Builds the two rows from fixed parallel arrays: row 1 gets all five channels or none, row 2 the
 * four actions minus any left out. When the source is 3 or 4 and attachMenu is non-empty,
 * attachMenu is split on non-digits into codes and an item appears only if its code is listed.
 * Tapping an item dismisses the dialog and then reports (type, index) to the listener. Empty rows
 * and the divider are hidden.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

import java.util.Arrays;
import java.util.List;

/**
 * 网页分享底部菜单。第 1 行（type 1）：外部渠道 id 0-4；第 2 行（type 2）：0 转发到圈子，1 发送给好友，2 收藏，3 复制链接。
 * 公众号/服务网页（from 3、4）按 attachMenu 编码列表过滤（"5" 为收藏）；isCollect 时不显示收藏。
 */
public class ShareDialog extends BaseDialog {
    private static final String[] CHANNEL_TITLES = {"微信好友", "朋友圈", "QQ", "短信", "QQ空间"};
    private static final int[] CHANNEL_ICONS = {android.R.drawable.sym_action_chat, android.R.drawable.ic_menu_share,
            android.R.drawable.sym_action_email, android.R.drawable.sym_action_call, android.R.drawable.ic_menu_gallery};
    private static final String[] ACTION_TITLES = {"转发到圈子", "发送给好友", "收藏", "复制链接"};
    private static final int[] ACTION_ICONS = {android.R.drawable.ic_menu_send, android.R.drawable.ic_menu_myplaces,
            android.R.drawable.btn_star_big_off, android.R.drawable.ic_menu_edit};
    /** 附加菜单编码：外部分享 1，转发到圈子 2，发送给好友 3，复制链接 4，收藏 5 */
    private static final String CODE_CHANNELS = "1";
    /**
     * Parallel to ACTION_TITLES by index, so code "5" matches index 2 (favourite) and "4" matches
     * index 3.
     */
    private static final String[] ACTION_CODES = {"2", "3", "5", "4"};

    private ButtonClickListener listener;

    public interface ButtonClickListener {
        void onButtonClick(int type, int id);
    }

    /**
     * @param fromType   网页来源（WebViewActivity 的 from），3、4 时按 attachMenu 过滤
     * @param onlyShare  只显示外部分享一行
     */
    public ShareDialog(Context context, int fromType, String attachMenu, boolean isCollect, boolean onlyShare, ButtonClickListener listener) {
        super(context, R.style.PhotoSelectDialog);
        this.listener = listener;
        rootView = inflater.inflate(R.layout.dialog_share, null);
        // Filtering applies only to sources 3 and 4 with a non-empty list; other sources see every
        // item.
        boolean filtered = (fromType == 3 || fromType == 4) && !TextUtils.isEmpty(attachMenu);
        // Splitting on runs of non-digits accepts any separator; e.g. "1,3;5" gives [1, 3, 5]: the
        // channel row, send to friend and favourite. A leading separator yields an empty first
        // code, which matches nothing.
        List<String> codes = filtered ? Arrays.asList(attachMenu.split("\\D+")) : null;
        LinearLayout row1 = (LinearLayout) rootView.findViewById(R.id.share_dialog_row1);
        // The channel row is all or nothing, controlled by the single code "1", and onlyShare does
        // not affect it.
        if (codes == null || codes.contains(CODE_CHANNELS)) {
            for (int i = 0; i < CHANNEL_TITLES.length; i++) {
                addItem(row1, 1, i, CHANNEL_TITLES[i], CHANNEL_ICONS[i]);
            }
        }
        LinearLayout row2 = (LinearLayout) rootView.findViewById(R.id.share_dialog_row2);
        // With onlyShare the loop ends before its first pass, leaving row 2 empty.
        for (int i = 0; i < ACTION_TITLES.length && !onlyShare; i++) {
            boolean listed = codes == null || codes.contains(ACTION_CODES[i]);
            // Index 2 is favourite, skipped when isCollect even if its code is listed.
            if (listed && !(i == 2 && isCollect)) {
                addItem(row2, 2, i, ACTION_TITLES[i], ACTION_ICONS[i]);
            }
        }
        rootView.findViewById(R.id.share_dialog_row1_scroll).setVisibility(row1.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.share_dialog_row2_scroll).setVisibility(row2.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        // The divider shows only when both rows have items.
        rootView.findViewById(R.id.share_dialog_divider).setVisibility(row1.getChildCount() > 0 && row2.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.share_dialog_cancel).setOnClickListener(dismissListener);
    }

    private void addItem(LinearLayout row, final int type, final int id, String title, int icon) {
        View item = inflater.inflate(R.layout.dialog_share_item, row, false);
        ((ImageView) item.findViewById(R.id.share_item_icon)).setImageResource(icon);
        ((TextView) item.findViewById(R.id.share_item_title)).setText(title);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the listener acts after the sheet closes.
                dismiss();
                if (listener != null) {
                    listener.onButtonClick(type, id);
                }
            }
        });
        row.addView(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAtBottom();
    }
}
