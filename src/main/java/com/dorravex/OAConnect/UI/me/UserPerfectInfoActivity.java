/*
 * Reuses the profile editor and adds a done button that closes the screen only once the stored
 * profile is complete. missingItem checks the saved LoginConfig, not the unsaved fields, so an
 * edit counts only after the server accepted it and it was stored. Until then the button shows
 * which part is still missing.
 */
package com.dorravex.OAConnect.UI.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.UserInfo;
import com.dorravex.OAConnect.Model.eventbus.domain.SimpleMsgEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.FileUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.UserInfoChecker;

import java.util.Date;

import de.greenrobot.event.EventBus;

/**
 * Asks for what a complete profile needs (avatar, own nickname, area) before shake, posting or sharing;
 * "done" is accepted once the stored profile is complete, and tells FragmentMe to check again.
 */
public class UserPerfectInfoActivity extends Me_UserInfo_V2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBarBtn(getString(R.string.user_perfect_info_title), getString(R.string.user_perfect_info_done));
        findViewById(R.id.tv_userinfo_tip).setVisibility(View.VISIBLE);
        bar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a part is missing, the toast names it and the screen stays open.
                int missing = missingItem(LoginConfigStore.loadLoginConfig());
                if (missing != 0) {
                    ToastUtil.showToast(getString(missing));
                    return;
                }
                // The event carries type 2 with empty text. finish then goes through
                // Me_UserInfo_V2.finish, which still returns a result if one was requested.
                EventBus.getDefault().post(new SimpleMsgEvent("", "", new Date(), 2));
                finish();
            }
        });
    }

    /** The string naming the first missing part, or 0 when the profile is complete. */
    private static int missingItem(LoginConfig config) {
        UserInfo info = config.getLoginUserInfo() == null ? new UserInfo() : config.getLoginUserInfo();
        String logo = config.getUserLogoPath();
        // Checks run in the order avatar, nickname, area, so with no avatar and no area only the
        // avatar is reported. The avatar path must be non-empty and pass
        // FileUtil.isValidImagePath.
        if (TextUtils.isEmpty(logo) || !FileUtil.isValidImagePath(logo)) {
            return R.string.user_perfect_info_need_avatar;
        }
        if (TextUtils.isEmpty(config.getNickname()) || UserInfoChecker.isDefaultNickname(config.getNickname(), info.getmobilePhone())) {
            return R.string.user_perfect_info_need_nickname;
        }
        // An area id of "0" counts as no area, even when an area name is stored.
        if ("0".equals(info.getAreaID()) || TextUtils.isEmpty(info.getareaName())) {
            return R.string.user_perfect_info_need_area;
        }
        return 0;
    }
}
