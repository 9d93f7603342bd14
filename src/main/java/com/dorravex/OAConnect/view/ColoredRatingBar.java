/*
 * Draws a read-only row of five stars, each painted first in the empty colour and then, clipped
 * from its left edge, in the full colour by the share of the rating that falls on it. setRating
 * clamps the value and requests a redraw. onMeasure picks a star-high size. onDraw rebuilds one
 * shared path per slot through buildStar and spreads the leftover width evenly as gaps.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 只读评分条：5 颗星，整星、部分星、空星
 */
public class ColoredRatingBar extends View {
    private static final int STARS = 5;
    private static final int COLOR_FULL = Color.parseColor("#FF7E00");
    private static final int COLOR_EMPTY = Color.parseColor("#E5E5E5");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;

    public ColoredRatingBar(Context context) {
        super(context);
    }

    public ColoredRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(float rating) {
        // Clamps to [0, STARS], so negative values draw no fill and values above 5 draw five full
        // stars.
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default height is 14dp; the height spec may override it, and the final height becomes
        // the star size in onDraw.
        int size = resolveSize((int) (14 * density), heightMeasureSpec);
        // Desired width fits five stars plus four 2dp gaps; at density 2 that is 28*5 + 4*4 =
        // 156px.
        int width = resolveSize(size * STARS + (int) (2 * density) * (STARS - 1), widthMeasureSpec);
        setMeasuredDimension(width, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getHeight();
        // Whatever width remains after five square stars is shared over four gaps; a view narrower
        // than five stars gives a negative gap and overlapping stars.
        float gap = STARS > 1 ? (getWidth() - size * STARS) / (STARS - 1) : 0;
        for (int i = 0; i < STARS; i++) {
            float left = i * (size + gap);
            buildStar(left, size);
            paint.setColor(COLOR_EMPTY);
            canvas.drawPath(star, paint);
            // Fraction of star i to fill: with rating 3.4, stars 0-2 get 1, star 3 gets 0.4 and
            // star 4 gets 0.
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                // Clipping to the filled fraction of the cell paints a partial star over the empty
                // one; save and restore keep the clip from reaching the next star.
                canvas.clipRect(left, 0, left + size * fill, size);
                paint.setColor(COLOR_FULL);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    /**
     * Rebuilds the shared path as a ten-point star in the square cell starting at left; the path
     * is reused, so it must be drawn before the next call.
     */
    private void buildStar(float left, float size) {
        star.reset();
        float cx = left + size / 2, cy = size / 2, outer = size / 2, inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Points step 36 degrees starting straight up, alternating outer and inner radius,
            // with the inner radius at 40% of the outer.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
