package com.dorravex.OAConnect.view.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 录像进度条：录制时在 10 秒内从两端向中间缩短
 */
public class RecorderVideoProgressBar extends View {
    /** 与 VideoRecorder 的最大录制时长一致 */
    private static final long MAX_DURATION = 10000;

    private final Paint paint = new Paint();
    private float remaining = 1f;
    private ValueAnimator animator;

    public RecorderVideoProgressBar(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#FF7E00"));
    }

    public RecorderVideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF7E00"));
    }

    public void startProgress() {
        stopAnimator();
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(MAX_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                remaining = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** 停止并复位 */
    public void stopProgress() {
        stopAnimator();
        remaining = 1f;
        invalidate();
    }

    private void stopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = getWidth() * remaining / 2;
        float center = getWidth() / 2f;
        canvas.drawRect(center - half, 0, center + half, getHeight(), paint);
    }
}
