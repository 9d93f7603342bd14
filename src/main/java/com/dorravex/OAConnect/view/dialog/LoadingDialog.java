/*
 * Upload progress dialog that the user cannot close with back or by tapping outside. The caller
 * updates it with setProgress and must dismiss it.
 */
package com.dorravex.OAConnect.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

/**
 * 上传进度对话框（不可取消）
 */
public class LoadingDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView percentText;

    public LoadingDialog(Context context) {
        super(context, R.style.PhotoSelectDialog);
        // Requested before setContentView, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressBar = (ProgressBar) findViewById(R.id.loading_dialog_progress);
        percentText = (TextView) findViewById(R.id.loading_dialog_percent);
    }

    /** 进度 0-100 */
    public void setProgress(int progress) {
        // The value is not clamped; for example, 45 sets the bar and shows 45%.
        progressBar.setProgress(progress);
        percentText.setText(progress + "%");
    }
}
