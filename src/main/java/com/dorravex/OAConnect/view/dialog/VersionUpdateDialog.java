/*
 * Update prompt with a description and confirm and cancel buttons; both dismiss by default.
 * setConfirmListener and setCancelListener replace that with a handler that runs the listener and
 * then dismisses, and setForce hides the cancel button. The setters return this so they can be
 * chained.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

/**
 * 版本升级提示：更新说明、升级与取消；强制升级时隐藏取消
 */
public class VersionUpdateDialog extends BaseDialog {

    public VersionUpdateDialog(Context context, String description, String cancelText) {
        super(context, R.style.PhotoSelectDialog);
        rootView = inflater.inflate(R.layout.dialog_version_update, null);
        ((TextView) rootView.findViewById(R.id.version_update_desc)).setText(description);
        TextView cancel = (TextView) rootView.findViewById(R.id.version_update_cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(dismissListener);
        // Default handler, so confirm closes the dialog even when no listener is set.
        rootView.findViewById(R.id.version_update_confirm).setOnClickListener(dismissListener);
    }

    public VersionUpdateDialog setConfirmListener(View.OnClickListener listener) {
        setButton(R.id.version_update_confirm, listener);
        return this;
    }

    public VersionUpdateDialog setCancelListener(View.OnClickListener listener) {
        setButton(R.id.version_update_cancel, listener);
        return this;
    }

    public VersionUpdateDialog setForce(boolean force) {
        // Only the cancel button is hidden; its listener is left as it was.
        rootView.findViewById(R.id.version_update_cancel).setVisibility(force ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Replaces the default dismiss handler; the listener is called directly, so it must not be
     * null, and it runs before dismiss.
     */
    private void setButton(int id, final View.OnClickListener listener) {
        rootView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
    }
}
