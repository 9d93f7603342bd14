/*
 * A FrameLayout around the list that adds its own ProgressBar header. Once a downward drag passes
 * the touch slop while canPull() holds, onInterceptTouchEvent takes the gesture. onTouchEvent then
 * shifts every other child down by half the finger distance, capped at two header heights.
 * Releasing at one header height or more starts loading: the content is held one header height
 * down, and 300 ms later the refresh listener runs and everything resets. topViewInitialize,
 * closeTopAllowRefresh and loading gate both this drag path and notifyListTop().
 */
package com.dorravex.OAConnect.UI.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps the chat list: pulling down while the list is at its top (or reaching the top, see notifyListTop)
 * shows a loading header and asks the listener for older rows.
 */
public class MMPullDownView extends FrameLayout {
    /**
     * 40 dp in pixels; used both as the header's size and as the release distance that starts a
     * load.
     */
    private final int topViewHeight;
    private final int touchSlop;
    private ProgressBar topView;
    /**
     * True by default, so pulling works until a caller turns it off.
     */
    private boolean topViewInitialize = true;
    private boolean closeTopAllowRefresh;
    private boolean hasBottomViewWithoutScroll;
    /**
     * True from startLoading() until finishLoading(); it blocks a second load and any new drag.
     */
    private boolean loading;
    /**
     * Set once the intercept has claimed a gesture; onTouchEvent uses it to choose between its own
     * handling and the default.
     */
    private boolean dragging;
    private float downY;
    private OnRefreshAdapterDataListener refreshListener;
    private OnListViewTopListener topListener;
    private OnListViewBottomListener bottomListener;

    public MMPullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        topViewHeight = (int) (40 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after inflation, so the header comes after the XML children and FrameLayout draws
        // it on top of them.
        topView = new ProgressBar(getContext());
        topView.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(topViewHeight, topViewHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        addView(topView, lp);
    }

    public void setTopViewInitialize(boolean initialize) {
        topViewInitialize = initialize;
    }

    /** true: no more history, pulling down loads nothing. */
    public void setIsCloseTopAllowRefersh(boolean close) {
        closeTopAllowRefresh = close;
    }

    public void setHasbottomViewWithoutscroll(boolean has) {
        hasBottomViewWithoutScroll = has;
    }

    public void setOnRefreshAdapterDataListener(OnRefreshAdapterDataListener listener) {
        refreshListener = listener;
    }

    public void setOnListViewTopListener(OnListViewTopListener listener) {
        topListener = listener;
    }

    public void setOnListViewBottomListener(OnListViewBottomListener listener) {
        bottomListener = listener;
    }

    public int getTopViewHeight() {
        return topViewHeight;
    }

    /** The list came to rest at its top: load older rows unless there are none. */
    public void notifyListTop() {
        if (topViewInitialize && !closeTopAllowRefresh && !loading) {
            startLoading();
        }
    }

    /**
     * Every condition must hold; with no top listener a drag never starts.
     */
    private boolean canPull() {
        return topViewInitialize && !closeTopAllowRefresh && !loading
                && topListener != null && topListener.isListViewTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh from its own down point.
                downY = ev.getY();
                dragging = false;
                // Asks the bottom listener on every touch-down unless hasBottomViewWithoutScroll
                // is set; this view does not use the answer.
                if (bottomListener != null && !hasBottomViewWithoutScroll) {
                    bottomListener.isListViewBottom();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement counts: with a slop of 16 px, a finger 20 px below downY
                // starts the drag, while upward movement never does.
                if (ev.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                    // Returning true sends the rest of the gesture to this view's onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // Half the finger distance, clamped to 0 through 2 header heights: with an 80 px header,
        // 250 px down gives 125, 400 px down gives 160, and any upward distance gives 0.
        float offset = Math.max(0, Math.min((ev.getY() - downY) / 2, topViewHeight * 2));
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setContentOffset(offset);
                topView.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // With an 80 px header, a release at 125 loads and a release at 60 snaps back.
                if (offset >= topViewHeight) {
                    startLoading();
                } else {
                    finishLoading();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void setContentOffset(float offset) {
        // Moves content by translation rather than layout, so an offset of 0 puts every child back
        // in place.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != topView) {
                getChildAt(i).setTranslationY(offset);
            }
        }
    }

    private void startLoading() {
        loading = true;
        // Keeps the content one header height down while the header shows.
        setContentOffset(topViewHeight);
        topView.setVisibility(View.VISIBLE);
        // Posted, so the listener runs on the UI thread after 300 ms. finishLoading() follows
        // straight after the listener returns.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshListener != null) {
                    refreshListener.onRefreshAdapterData();
                }
                finishLoading();
            }
        }, 300);
    }

    /**
     * Also ends a pull that was released too early.
     */
    private void finishLoading() {
        setContentOffset(0);
        topView.setVisibility(View.GONE);
        loading = false;
    }
}
