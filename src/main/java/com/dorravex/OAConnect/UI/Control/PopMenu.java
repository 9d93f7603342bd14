/*
 * Wraps a PopupWindow whose vertical list of rows is rebuilt from the current items on every
 * show(). Each row shows a model's title and optional icon, reports type, command, value and title
 * to the MenuClickListener, then closes the menu. The preset show methods build function-type
 * items from parallel arrays of command values and string resource ids, replace the items and show
 * them under the anchor. Both setters write the same single listener field.
 */
package com.dorravex.OAConnect.UI.Control;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.AbstractPopMenuModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.PublicAccount.PopMenuCommandEnum;
import com.dorravex.OAConnect.UI.PublicAccount.PopMenuCommandTypeEnum;

import java.util.ArrayList;
import java.util.List;

/** Drop-down menu anchored under a view; a click calls the listener, then the menu closes. */
public class PopMenu {
    /**
     * The type string given to every item the preset menus build.
     */
    private static final String FUNCTION = PopMenuCommandTypeEnum.function.toString();
    private final Context context;
    private final PopupWindow popupWindow;
    private final LinearLayout listLayout;
    private List<AbstractPopMenuModel> items = new ArrayList<AbstractPopMenuModel>();
    private MenuClickListener menuClickListener;

    public PopMenu(Context context) {
        this.context = context;
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundColor(0xEE333333);
        // The final true makes the popup focusable, so it takes key input such as Back.
        popupWindow = new PopupWindow(listLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public void setItems(List<AbstractPopMenuModel> items) {
        // null becomes an empty list, so show() never iterates null; a non-null list is stored as
        // given.
        this.items = items == null ? new ArrayList<AbstractPopMenuModel>() : items;
    }

    /**
     * Writes the same field as setMenuClickListener; whichever is called last wins.
     */
    public void setOnMenuClickListener(MenuClickListener listener) {
        this.menuClickListener = listener;
    }

    public void setMenuClickListener(MenuClickListener listener) {
        this.menuClickListener = listener;
    }

    public void show(View anchor) {
        // Rows are rebuilt on every show, so items changed since the last show appear.
        listLayout.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (14 * density);
        for (final AbstractPopMenuModel item : items) {
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setTextColor(0xFFFFFFFF);
            row.setTextSize(15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The right padding is doubled, leaving extra space after the title.
            row.setPadding(pad, pad, pad * 2, pad);
            row.setCompoundDrawablePadding(pad);
            // 0 means no icon; items from showFunctions always pass 0.
            if (item.icon != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuClickListener != null) {
                        menuClickListener.OnClick(item.type, item.command, item.value, item.title);
                    }
                    dismiss();
                }
            });
            listLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Shows the menu just below the anchor, aligned to its left edge.
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        // Does nothing when the menu is not showing.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * values and titles are parallel arrays; titles must be at least as long as values or the loop
     * throws ArrayIndexOutOfBoundsException. Each value is used as both the command and the value.
     */
    private void showFunctions(View anchor, String[] values, int[] titles) {
        List<AbstractPopMenuModel> list = new ArrayList<AbstractPopMenuModel>();
        for (int i = 0; i < values.length; i++) {
            list.add(new AbstractPopMenuModel(FUNCTION, values[i], values[i], context.getString(titles[i]), 0));
        }
        setItems(list);
        show(anchor);
    }

    /**
     * Uses literal strings as commands, not PopMenuCommandEnum names.
     */
    public void showFriendMenu(View anchor) {
        showFunctions(anchor, new String[]{"备注", "删除"}, new int[]{R.string.pop_menu_remark, R.string.chat_shangchu});
    }

    /**
     * A one-item menu; showRemoveBlackMenu below is built the same way.
     */
    public void showAddBlackMenu(View anchor) {
        showFunctions(anchor, new String[]{PopMenuCommandEnum.addblack.toString()}, new int[]{R.string.pop_menu_add_black});
    }

    public void showRemoveBlackMenu(View anchor) {
        showFunctions(anchor, new String[]{PopMenuCommandEnum.removeblack.toString()}, new int[]{R.string.pop_menu_remove_black});
    }

    /**
     * The same as showForcedMenu plus a cancel item at the end.
     */
    public void showMenu(View anchor) {
        showFunctions(anchor, new String[]{PopMenuCommandEnum.senddesktop.toString(), PopMenuCommandEnum.clear.toString(),
                PopMenuCommandEnum.cancel.toString()}, new int[]{R.string.pop_menu_send_desktop, R.string.pop_menu_clear, R.string.pop_menu_cancel_follow});
    }

    public void showForcedMenu(View anchor) {
        showFunctions(anchor, new String[]{PopMenuCommandEnum.senddesktop.toString(), PopMenuCommandEnum.clear.toString()},
                new int[]{R.string.pop_menu_send_desktop, R.string.pop_menu_clear});
    }

    /** Post menu: mode 1 for the owner (delete + collect), 2 for others (report + collect). */
    public void show(View anchor, int mode, boolean collected) {
        // The second item's command and title both follow the collected flag: collected=true gives
        // the uncollect title.
        String collect = collected ? "取消收藏" : "收藏";
        int collectTitle = collected ? R.string.pop_menu_uncollect : R.string.pop_menu_collect;
        // Any mode other than 1 gets the report list, not just 2.
        if (mode == 1) {
            showFunctions(anchor, new String[]{"删除", collect}, new int[]{R.string.chat_shangchu, collectTitle});
        } else {
            showFunctions(anchor, new String[]{"举报", collect}, new int[]{R.string.pop_menu_report, collectTitle});
        }
    }
}
