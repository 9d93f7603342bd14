/*
 * Records, at each touch-down, whether the finger landed on the drawn text of a ClickableSpan. A
 * list item can then check isSpanClicked to tell a link tap from a tap on the rest of the row. The
 * caller resets the flag after reading it, and can use triggerItemClick to run the view's own
 * click action.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 记录一次点击是否真的落在 ClickableSpan 的文字上（LinkMovementMethod 对文字右侧空白也会触发）
 */
public class ClickableSpanTextView extends TextView {
    private boolean spanClicked;

    public ClickableSpanTextView(Context context) {
        super(context);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSpanClicked() {
        return spanClicked;
    }

    public void resetSpanClick() {
        spanClicked = false;
    }

    /** 执行条目自身的点击事件 */
    public void triggerItemClick() {
        performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The flag is set only on ACTION_DOWN, so it keeps its value for the rest of the gesture,
        // until the next down or resetSpanClick.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            spanClicked = isOnSpan(event);
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnSpan(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null || !(getText() instanceof Spanned)) {
            return false;
        }
        // Converts the touch point to layout coordinates by removing padding and adding scroll.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        // getOffsetForHorizontal snaps to the nearest character. Without this bounds check, a tap
        // in the blank area right of a line would map to its last character and count as a span
        // hit.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return false;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        for (ClickableSpan span : spans) {
            int start = ((Spanned) getText()).getSpanStart(span);
            int end = ((Spanned) getText()).getSpanEnd(span);
            // The end is inclusive, so a tap at the offset just after a span's last character
            // still counts.
            if (offset >= start && offset <= end) {
                return true;
            }
        }
        return false;
    }
}
