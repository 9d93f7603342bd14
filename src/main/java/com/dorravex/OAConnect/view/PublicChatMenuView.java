/*
 * Horizontal menu bar with a keyboard button that calls MenuCloseListener, followed by one button
 * per top-level menu entry, rebuilt on each setData call. Each button hands its model and the
 * tapped view to MenuTitleListener, and entries with a non-empty child list get a "≡ " prefix.
 * Both listeners are read at tap time, so they can be set before or after setData.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.publicAccountMenuModel;
import com.dorravex.OAConnect.R;

import java.util.List;

/**
 * 公众号底部菜单栏：键盘按钮 + 每个一级菜单一个等宽按钮（有子菜单的带标记）
 */
public class PublicChatMenuView extends LinearLayout {
    private LinearLayout itemsLayout;
    private MenuCloseListener menuCloseListener;
    private MenuTitleListener menuTitleListener;

    public interface MenuCloseListener {
        void onMenuClose();
    }

    public interface MenuTitleListener {
        void onMenuTitleClick(publicAccountMenuModel model, View view);
    }

    public PublicChatMenuView(Context context) {
        super(context);
        init(context);
    }

    public PublicChatMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // Inflates the bar into this view; menu buttons go into the nested itemsLayout, leaving
        // the keyboard button in place.
        LayoutInflater.from(context).inflate(R.layout.public_chat_menu, this, true);
        itemsLayout = (LinearLayout) findViewById(R.id.public_chat_menu_items);
        findViewById(R.id.public_chat_menu_keyboard).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuCloseListener != null) {
                    menuCloseListener.onMenuClose();
                }
            }
        });
    }

    public void setMenuCloseListener(MenuCloseListener listener) {
        this.menuCloseListener = listener;
    }

    public void setMenuTitleListener(MenuTitleListener listener) {
        this.menuTitleListener = listener;
    }

    public void setData(List<publicAccountMenuModel> list) {
        // Clearing first makes repeated calls replace the menu rather than append; an empty list
        // leaves only the keyboard button.
        itemsLayout.removeAllViews();
        for (final publicAccountMenuModel model : list) {
            // attachToRoot is false so itemsLayout's layout params are applied while the view is
            // still returned for setup before addView.
            TextView button = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.public_chat_menu_item, itemsLayout, false);
            // A null child list and an empty one both count as no submenu.
            boolean hasChildren = model.getChildMenu() != null && !model.getChildMenu().isEmpty();
            button.setText(hasChildren ? "≡ " + model.getmenu_name() : model.getmenu_name());
            // The final loop variable lets each click callback capture its own entry.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuTitleListener != null) {
                        menuTitleListener.onMenuTitleClick(model, v);
                    }
                }
            });
            itemsLayout.addView(button);
        }
    }
}
