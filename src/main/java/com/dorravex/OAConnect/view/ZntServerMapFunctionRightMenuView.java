/*
 * Builds a vertical column of icon-plus-title buttons from the right-hand entry list of a function
 * item. setMenuData rebuilds the column from scratch on every call. Each button keeps its own
 * entry and passes it to openEntry on click. openEntry sends logged-out users to the login screen
 * when the entry requires login; otherwise it opens the entry's URL in the app's web view.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.Model.server.function.ZntServerFunction_Item;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.LoginActivity;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.webbrower.WebViewUtil;

import java.util.List;

/**
 * 地图右侧的圆形功能按钮列（功能的 right 菜单）
 */
public class ZntServerMapFunctionRightMenuView extends LinearLayout {

    public ZntServerMapFunctionRightMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** currentId：当前功能 id（按钮不依赖它） */
    public void setMenuData(ZntServerFunction_Item.Func func, String currentId) {
        // Old buttons are removed first, so repeated calls replace the column instead of appending
        // to it; currentId is not read.
        removeAllViews();
        List<ZntServerFunction_Item.FuncEntry> entries = func == null ? null : func.getRight();
        // A null func or a null right list leaves the column empty.
        if (entries == null) {
            return;
        }
        for (final ZntServerFunction_Item.FuncEntry entry : entries) {
            View button = View.inflate(getContext(), R.layout.zntserver_map_right_menu_item, null);
            ImageView icon = (ImageView) button.findViewById(R.id.right_menu_item_icon);
            TextView title = (TextView) button.findViewById(R.id.right_menu_item_title);
            ImageLoader.displayImage(entry.getIcon(), R.drawable.public_account_test_ico, icon);
            title.setText(entry.getTitle());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEntry(entry);
                }
            });
            addView(button);
        }
    }

    private void openEntry(ZntServerFunction_Item.FuncEntry entry) {
        // Login-required entries send logged-out users to LoginActivity with extra i1 set to
        // noLogin and stop there, so the URL is not opened.
        if (entry.isLogin() && !LoginBusiness.create(getContext()).isLoggedIn()) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra("i1", "noLogin");
            getContext().startActivity(intent);
            return;
        }
        String url = entry.getUrl();
        // A null or empty URL makes the click do nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebViewUtil.toWebViewActivity(url, getContext());
    }
}
