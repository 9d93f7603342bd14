/*
 * Prompt to complete the profile. Both buttons close the dialog by default. setConfirmListener and
 * setCancelListener replace that with a handler that runs the given listener and then closes, and
 * both return this for chaining.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.view.View;

import com.dorravex.OAConnect.R;

/**
 * 提示完善个人资料
 */
public class PerfectInfoDialog extends BaseDialog {

    public PerfectInfoDialog(Context context) {
        super(context, R.style.PhotoSelectDialog);
        rootView = inflater.inflate(R.layout.dialog_perfect_info, null);
        rootView.findViewById(R.id.perfect_info_confirm).setOnClickListener(dismissListener);
        rootView.findViewById(R.id.perfect_info_cancel).setOnClickListener(dismissListener);
    }

    public PerfectInfoDialog setConfirmListener(View.OnClickListener listener) {
        setButton(R.id.perfect_info_confirm, listener);
        return this;
    }

    public PerfectInfoDialog setCancelListener(View.OnClickListener listener) {
        setButton(R.id.perfect_info_cancel, listener);
        return this;
    }

    private void setButton(int id, final View.OnClickListener listener) {
        rootView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be non-null; it runs before the dialog closes.
                listener.onClick(v);
                dismiss();
            }
        });
    }
}
