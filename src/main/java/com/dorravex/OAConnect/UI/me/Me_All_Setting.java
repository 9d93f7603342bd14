/*
 * Builds the settings menu at run time from two parallel arrays: one title string per row, and the
 * screen class that row opens. It also shows a logout button only to a logged-in user. All rows
 * share one click listener, which finds the screen by looking up the tapped row's title in the
 * array. Logging out goes through a confirm dialog before LogoutManager runs and the screen
 * closes.
 */
package com.dorravex.OAConnect.UI.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Manager.business.LogoutManager;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.Util.SettingItemViews;
import com.dorravex.OAConnect.thirdparty.DialogUtil;

/** Settings hub: general, new-message, chat, cache and about pages, and logging out. */
public class Me_All_Setting extends BaseActivity {
    /**
     * ROWS and TARGETS must stay the same length and order, since index i of ROWS is the title of
     * the row that opens TARGETS[i]; for example the fourth title, me_setting_clear, opens
     * ClearCacheActivity.
     */
    private static final int[] ROWS = {R.string.all_setting_general, R.string.me_new_message_title,
            R.string.me_setting_im, R.string.me_setting_clear, R.string.me_abount_OA_nav};
    private static final Class<?>[] TARGETS = {Me_Setting.class, Me_New_Message_Config.class,
            Me_IM_SettingActivity.class, ClearCacheActivity.class, MeAboutActivity.class};

    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast requires each row's tag to be an Integer holding its title resource id,
            // because that id is what ties a tapped row back to its index in ROWS.
            int titleRes = (Integer) v.getTag();
            for (int i = 0; i < ROWS.length; i++) {
                if (ROWS[i] == titleRes) {
                    startActivity(new Intent(Me_All_Setting.this, TARGETS[i]));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_all_setting);
        initTitleBar(getString(R.string.me_normal_setting), null);
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_all_setting_container);
        container.addView(SettingItemViews.createSpacer10());
        for (int i = 0; i < ROWS.length; i++) {
            container.addView(SettingItemViews.createClickableTextLeft(ROWS[i], rowClickListener));
            // The divider after each row depends on its place: rows 0 to 3 get a left-right line,
            // and only the last row, index 4, gets the setting line.
            container.addView(i == ROWS.length - 1 ? SettingItemViews.createSettingLine() : SettingItemViews.createLeftRightLine());
        }
        View logoutButton = findViewById(R.id.bt_all_setting_logout);
        // The button is hidden, not just disabled, when no one is logged in, so the logout handler
        // below can only be reached by a logged-in user.
        logoutButton.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showConfirmDialog(mContext, R.string.all_setting_logout_confirm, R.string.confirm, R.string.cancel,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                LogoutManager.getInstance().logout(mContext);
                                finish();
                            }
                        });
            }
        });
    }
}
