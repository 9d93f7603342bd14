/*
 * Pauses Glide image requests for the given context while a list is flinging. It resumes them when
 * the list is idle or being dragged by touch, so image loading does not compete with fast
 * scrolling.
 */
package com.dorravex.OAConnect.scroll;

import android.content.Context;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dorravex.OAConnect.Util.AppLog;

public class GlideScrollListener implements AbsListView.OnScrollListener {
    private final Context context;

    public GlideScrollListener(Context context) {
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        AppLog.info("--GlideScrollListener--onScrollStateChanged--scrollState:" + scrollState);
        // The request manager is tied to the context, so pausing affects every request made
        // through it, not just this list's rows.
        final RequestManager requestManager = Glide.with(context);
        // If it's idle or dragging, resume requests, otherwise pause.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            requestManager.resumeRequests();
        } else {
            requestManager.pauseRequests();
        }
    }

    /**
     * Per-frame scroll positions are ignored; only scroll state changes drive pausing and
     * resuming.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
