/*
 * Two-state switch drawn as a rounded track and a white knob whose position is offset, 0 for off
 * and 1 for on. A tap flips the state through performClick; a drag of more than 5px moves the knob
 * with the finger and on release snaps to whichever half it is in. animateTo sets state and
 * notifies the listener at once while the knob moves over 150ms, whereas setState and
 * setSwitchState jump the knob and notify only when asked. Any running animation is cancelled
 * before a new state is applied, so two writers never fight over offset.
 */
package com.dorravex.OAConnect.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关控件：点击或拖动切换，带短动画，并回调监听
 */
public class SlideSwitch extends View {
    private static final int COLOR_ON = Color.parseColor("#FF7E00");
    private static final int COLOR_OFF = Color.parseColor("#E5E5E5");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Logical on/off value; it may already hold the target while offset is still animating.
     */
    private boolean state;
    /** 滑块位置 0（关）~ 1（开） */
    private float offset;
    private float downX;
    /**
     * Offset at ACTION_DOWN, the base for drag positions.
     */
    private float downOffset;
    /**
     * Set once movement passes 5px; decides whether a release snaps the drag or counts as a click.
     */
    private boolean dragged;
    private ValueAnimator animator;
    private OnSwitchListener listener;

    public interface OnSwitchListener {
        void onSwitchOn();

        void onSwitchOff();
    }

    public SlideSwitch(Context context) {
        super(context);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSlideListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    /** 直接设置状态，不回调 */
    public void setState(boolean state) {
        setSwitchState(state, false);
    }

    public boolean getState() {
        return state;
    }

    /** 设置状态；notify 为 true 时回调监听 */
    public void setSwitchState(boolean state, boolean notify) {
        // Cancelling keeps a pending animation update from overwriting the offset set below.
        if (animator != null) {
            animator.cancel();
        }
        this.state = state;
        offset = state ? 1 : 0;
        invalidate();
        if (notify) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            if (state) {
                listener.onSwitchOn();
            } else {
                listener.onSwitchOff();
            }
        }
    }

    private void animateTo(final boolean newState) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current offset, so an interrupted drag or animation continues from where
        // the knob is.
        animator = ValueAnimator.ofFloat(offset, newState ? 1 : 0);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        // The listener fires only on a real change, so snapping back to the same state is silent;
        // it fires when the animation starts, not when it ends.
        boolean changed = state != newState;
        state = newState;
        if (changed) {
            notifyListener();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = h / 2f;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        // Track colour flips at the midpoint rather than blending.
        paint.setColor(offset > 0.5f ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Leaves the knob radius at 92% of the track radius.
        float margin = h * 0.08f;
        // Knob centre runs from radius to w - radius; e.g. w 150, h 90 and offset 0.5 give 45 +
        // 0.5*60 = 75 from the left padding.
        float cx = getPaddingLeft() + radius + offset * (w - 2 * radius);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, getPaddingTop() + radius, radius - margin, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Pixels for a full 0-to-1 drag, width minus height with padding ignored; at least 1 so
        // the division below never divides by zero.
        int track = Math.max(1, getWidth() - getHeight());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downOffset = offset;
                dragged = false;
                // Keeps a scrolling parent from taking over the gesture once the finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > 5) {
                    dragged = true;
                }
                if (dragged) {
                    // E.g. track 60 and dx 45 from off give offset 0.75; the result is clamped to
                    // [0, 1].
                    offset = Math.max(0, Math.min(1, downOffset + dx / track));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    animateTo(offset > 0.5f);
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // On cancel the knob animates back to the current state, and the listener stays
                // silent because the state does not change.
                animateTo(state);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** 点击切换状态 */
    @Override
    public boolean performClick() {
        // Toggles before super, so any OnClickListener already sees the new state.
        animateTo(!state);
        return super.performClick();
    }
}
