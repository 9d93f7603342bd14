/*
 * Shifts the canvas before the normal TextView draw so that a compound drawable and the text sit
 * centred together. A left or right drawable takes precedence and moves the content horizontally;
 * otherwise a top or bottom drawable moves it vertically.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 复合图标与文字整体居中，而不是图标贴在边上
 */
public class DrawableVerticalCenterTextView extends TextView {

    public DrawableVerticalCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableVerticalCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        // One side per axis is used: left wins over right and top over bottom.
        Drawable horizontal = drawables[0] != null ? drawables[0] : drawables[2];
        Drawable vertical = drawables[1] != null ? drawables[1] : drawables[3];
        if (horizontal != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float contentWidth = textWidth + horizontal.getIntrinsicWidth() + getCompoundDrawablePadding();
            // Half the free width inside the padding; e.g. 300px wide, no padding and 200px of
            // content give dx 50.
            float dx = (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2;
            // A left drawable sits at the start edge, so content moves right by dx; a right
            // drawable sits at the end, so content moves left.
            canvas.translate(drawables[0] != null ? dx : -dx, 0);
        } else if (vertical != null) {
            // Text height is taken as line count times line height.
            float textHeight = getLineCount() * getLineHeight();
            float contentHeight = textHeight + vertical.getIntrinsicHeight() + getCompoundDrawablePadding();
            float dy = (getHeight() - getPaddingTop() - getPaddingBottom() - contentHeight) / 2;
            canvas.translate(0, drawables[1] != null ? dy : -dy);
        }
        super.onDraw(canvas);
    }
}
