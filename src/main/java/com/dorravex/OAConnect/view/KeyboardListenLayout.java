/*
 * Reports the soft keyboard showing or hiding by watching this root layout's height: a shrink of
 * more than 100dp at unchanged width counts as shown and a growth of more than 100dp counts as
 * hidden. Smaller changes and any width change fire nothing.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根布局：根据高度变化判断软键盘弹出(-3)或收起(-2)
 */
public class KeyboardListenLayout extends RelativeLayout {
    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;

    private KeyboardStateListener listener;

    public interface KeyboardStateListener {
        void onKeyboardStateChanged(int state);
    }

    public KeyboardListenLayout(Context context) {
        super(context);
    }

    public KeyboardListenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardStateChangedListener(KeyboardStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first layout (oldh 0) and any width change, so rotation is not read as a
        // keyboard event.
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        // At density 3 the threshold is 300px, so a 250px change fires nothing.
        int threshold = (int) (100 * getResources().getDisplayMetrics().density);
        if (oldh - h > threshold) {
            listener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
        } else if (h - oldh > threshold) {
            listener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
        }
    }
}
