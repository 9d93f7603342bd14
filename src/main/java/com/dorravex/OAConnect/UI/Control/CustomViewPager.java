/*
 * Wraps ViewPager's touch handling so an IllegalArgumentException thrown during paging is
 * swallowed; the event is then treated as not intercepted or not consumed, and the app does not
 * crash.
 */
package com.dorravex.OAConnect.UI.Control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** ViewPager that ignores the IllegalArgumentException zoomable pages cause on multi-touch. */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves the gesture with the child page.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Reports the event as not handled.
            return false;
        }
    }
}
