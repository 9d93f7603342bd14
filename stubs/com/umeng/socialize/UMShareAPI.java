// Stand-in for Umeng social's sign-in entry (com.umeng.socialize.UMShareAPI).
// No third-party sign-in can happen here: no client counts as installed and every request reports onError.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onError(platform, ACTION_AUTHORIZE, new UnsupportedOperationException("no " + platform + " sign-in available"));
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onError(platform, ACTION_GET_PROFILE, new UnsupportedOperationException("no " + platform + " sign-in available"));
    }

    /**
     * Does nothing here, unlike the real UMShareAPI, which hands the activity result to the
     * pending sign-in so its listener gets called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
