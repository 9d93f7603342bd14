/*
 * Draws a small rounded grey handle bar centred near the top of this LinearLayout, over its own
 * drawing; all sizes are dp scaled by the screen density.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 地图底部弹层的顶部条：在标题区上方画一个拖动把手
 */
public class ZntServerMapBottomTopView extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF handle = new RectF();

    public ZntServerMapBottomTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this the handle never appears.
        setWillNotDraw(false);
        paint.setColor(Color.parseColor("#DDDDDD"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float halfWidth = 18 * density;
        float top = 5 * density;
        // 36dp wide, 4dp tall, 5dp down: density 2 and width 400px give x 364–436, y 10–18.
        handle.set(getWidth() / 2f - halfWidth, top, getWidth() / 2f + halfWidth, top + 4 * density);
        canvas.drawRoundRect(handle, 2 * density, 2 * density, paint);
    }
}
