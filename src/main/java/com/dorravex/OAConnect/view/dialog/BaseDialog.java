/*
 * Base for the app's custom dialogs. Subclasses must assign rootView in their constructor, because
 * onCreate, which runs when the dialog is first shown, sets it as the content view. onCreate then
 * sizes the window to 85% of the screen width. Subclasses that call showAtBottom after
 * super.onCreate get a full-width bottom sheet instead.
 */
package com.dorravex.OAConnect.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义对话框基类：子类在构造函数里填充 rootView；显示时约占屏宽 85%
 */
public class BaseDialog extends Dialog {
    protected Context context;
    protected LayoutInflater inflater;
    protected View rootView;
    /** 仅关闭对话框 */
    protected View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Example: a 1080px-wide screen gives a 918px-wide window.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setAttributes(lp);
        }
    }

    /** 底部弹出、铺满宽度（ActionDialog、ShareDialog 用） */
    protected void showAtBottom() {
        // Call after super.onCreate, so that setLayout overrides the 85% width.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
