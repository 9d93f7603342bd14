// Stand-in for Handmark's Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshBase):
// a vertical LinearLayout around the refreshable view with a text header/footer that grows while the
// view is pulled past its start or end; released past the threshold it stays as "refreshing" and
// calls OnRefreshListener2 until onRefreshComplete(). Children declared in XML go into the refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pulling resizes the header or footer inside this layout instead of scrolling the library's
 * animated loading layouts. The release threshold is a fixed 64 dp rather than the header's
 * measured size. Labels are fixed strings, not string resources. Mode lacks the library's
 * MANUAL_REFRESH_ONLY, and there is no plain OnRefreshListener overload. While refreshing, touches
 * are never intercepted, so the content keeps scrolling; by default the library blocks scrolling
 * during a refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int threshold;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private boolean dragging;
    private boolean fromStart;
    private float lastY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = Math.round(64 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = indicator(context);
        footer = indicator(context);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    private static TextView indicator(Context context) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.GRAY);
        return v;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setRefreshing() {
        if (!refreshing) {
            startRefreshing(true);
        }
    }

    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            show(header, 0, null);
            show(footer, 0, null);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!(refreshableView instanceof ViewGroup)) {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && !dragging) {
            startDragIfPulled(event.getY());
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !startDragIfPulled(event.getY())) {
                    return true;
                }
                int pulled = Math.max(0, Math.round((fromStart ? event.getY() - lastY : lastY - event.getY()) / FRICTION));
                show(fromStart ? header : footer, pulled, pulled >= threshold ? releaseText() : pullText());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    TextView shown = fromStart ? header : footer;
                    if (shown.getLayoutParams().height >= threshold) {
                        startRefreshing(fromStart);
                    } else {
                        show(shown, 0, null);
                    }
                }
                return true;
            default:
                return dragging;
        }
    }

    private boolean startDragIfPulled(float y) {
        float dy = y - lastY;
        if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
            fromStart = true;
        } else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
            fromStart = false;
        } else {
            return false;
        }
        lastY = y;
        dragging = true;
        return true;
    }

    private void startRefreshing(boolean start) {
        refreshing = true;
        show(start ? header : footer, threshold, start ? "正在刷新…" : "正在加载…");
        if (listener != null) {
            if (start) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    private String pullText() {
        return fromStart ? "下拉刷新" : "上拉加载更多";
    }

    private String releaseText() {
        return fromStart ? "松开刷新" : "松开加载更多";
    }

    private void show(TextView indicator, int height, String text) {
        indicator.setText(text);
        indicator.getLayoutParams().height = height;
        indicator.requestLayout();
    }
}
