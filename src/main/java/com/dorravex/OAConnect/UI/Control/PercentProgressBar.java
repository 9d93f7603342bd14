/*
 * setProgress clamps the value to 0–100 and redraws. onDraw paints a faint full ring, then a white
 * arc running clockwise from the top in proportion to the progress, then the number with a percent
 * sign centered inside.
 */
package com.dorravex.OAConnect.UI.Control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Ring that fills with the progress (0-100) and shows the percent in its middle. */
public class PercentProgressBar extends View {
    /**
     * Always 0–100 once set; it starts at 0.
     */
    private int progress;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PercentProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int percent) {
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        // The stroke is centered on the path, so taking its width off the diameter keeps the whole
        // ring inside the view: a 100x100 view at density 2 gives a 6 px stroke, size 94 and left
        // 3.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        ringPaint.setColor(0x55FFFFFF);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.WHITE);
        // -90 degrees is the top of the circle; 45% sweeps 162 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, ringPaint);
        // Moves the baseline down by half of ascent plus descent so the glyphs sit centered
        // vertically.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", getWidth() / 2f, y, textPaint);
    }
}
