package com.dorravex.OAConnect.view.pullxlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

/**
 * 下拉刷新列表：拉过头部高度松手触发 onRefresh；可选底部“加载更多”
 */
public class XListView extends ListView {
    private static final float OFFSET_RADIO = 1.8f;

    private LinearLayout header;
    private View headerContent;
    private ImageView arrow;
    private ProgressBar progress;
    private TextView hint;
    private TextView time;
    private View footer;
    private int headerHeight;
    private float lastY = -1;
    private boolean refreshing;
    private boolean pullLoadEnable;
    private XListViewListener listener;

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        arrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
        progress = (ProgressBar) header.findViewById(R.id.xlistview_header_progress);
        hint = (TextView) header.findViewById(R.id.xlistview_header_hint);
        time = (TextView) header.findViewById(R.id.xlistview_header_time);
        headerHeight = headerContent.getLayoutParams().height;
        setVisibleHeight(0);
        addHeaderView(header, null, false);
        footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setPullLoadEnable(boolean enable) {
        if (enable && !pullLoadEnable) {
            addFooterView(footer);
        } else if (!enable && pullLoadEnable) {
            removeFooterView(footer);
        }
        pullLoadEnable = enable;
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setRefreshTime(String refreshTime) {
        time.setText(getContext().getString(R.string.vx_last_update, refreshTime));
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            showState(false, R.string.vx_pull_to_refresh);
        }
        animateHeight(0);
    }

    private int getVisibleHeight() {
        return header.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        }
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
    }

    private void showState(boolean loading, int hintRes) {
        progress.setVisibility(loading ? VISIBLE : GONE);
        arrow.setVisibility(loading ? GONE : VISIBLE);
        hint.setText(hintRes);
    }

    private void animateHeight(int target) {
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (!refreshing && getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
                    setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                    if (getVisibleHeight() > headerHeight) {
                        hint.setText(R.string.vx_release_to_refresh);
                        arrow.setRotation(180);
                    } else {
                        hint.setText(R.string.vx_pull_to_refresh);
                        arrow.setRotation(0);
                    }
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && getVisibleHeight() > headerHeight) {
                    refreshing = true;
                    arrow.setRotation(0);
                    showState(true, R.string.vx_refreshing);
                    animateHeight(headerHeight);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    animateHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
