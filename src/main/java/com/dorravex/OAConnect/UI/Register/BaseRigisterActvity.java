/*
 * Base screen for the registration flow, where the back key asks for confirmation instead of
 * leaving. Pressing back shows a confirm dialog, and the dialog's callback finishes the activity.
 * Other keys get the normal handling. The network callback does nothing here, so subclasses that
 * send requests override it.
 */
package com.dorravex.OAConnect.UI.Register;

import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;

public class BaseRigisterActvity extends BaseNetWorkActivity {
    @Override
    protected void networkCallBack(ResponseWrapper message) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key flag stays false and super is not called, so back does not close the
        // screen by itself.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showCancelDialog();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }
    public void showCancelDialog() {
        // Uses the reg_cancel_dialog_content message; the callback passed here finishes the
        // activity.
        DialogUtil.showConfirmDialog(mContext, R.string.reg_cancel_dialog_content, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        });
    }
}
