/*
 * Dialog for praising a friend, with optional text and an anonymous checkbox. All results go to
 * the caller's handler: each checkbox change sends message 3007 with the Boolean state, and
 * confirm sends 3006 with the trimmed text.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dorravex.OAConnect.R;

/**
 * 给好友点赞：勾选匿名发 what 3007（Boolean），确认发 what 3006（内容），由调用方关闭
 */
public class PraiseDialog extends BaseDialog {

    public PraiseDialog(Context context, final Handler handler) {
        super(context, R.style.PhotoSelectDialog);
        rootView = inflater.inflate(R.layout.dialog_praise, null);
        final EditText text = (EditText) rootView.findViewById(R.id.praise_dialog_text);
        CheckBox anonymous = (CheckBox) rootView.findViewById(R.id.praise_dialog_anonymous);
        anonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sent on every change, so the caller can track the latest anonymous state.
                handler.obtainMessage(3007, isChecked).sendToTarget();
            }
        });
        rootView.findViewById(R.id.praise_dialog_cancel).setOnClickListener(dismissListener);
        rootView.findViewById(R.id.praise_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not close the dialog; the caller must dismiss it. Cancel closes it
                // without sending anything.
                handler.obtainMessage(3006, text.getText().toString().trim()).sendToTarget();
            }
        });
    }
}
