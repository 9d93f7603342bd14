/*
 * Drives three of the app's widgets under Robolectric. SlideSwitch and PullToRefreshListView get
 * synthetic touch gestures through drag, and ActionDialog gets clicks on its own views. Each test
 * records what the widget hands its listener and checks the order and count of those calls.
 */
package com.dorravex.OAConnect.view;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.view.dialog.ActionDialog;
import com.dorravex.OAConnect.view.pullrefreshview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * A bare Activity, set up afresh for each test, only supplies a Context; the pull test builds
     * its own so it can be made visible.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sends one gesture as three events sharing one down time: down at (x0, y0), a single move
     * straight to (x1, y1) 10 ms later, and up there at 20 ms, so equal start and end points make
     * a tap.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void slideSwitchTellsItsListenerOnTapAndDrag() {
        SlideSwitch slide = new SlideSwitch(activity);
        new FrameLayout(activity).addView(slide);
        // Laid out 100 by 60 so the touch points below fall inside it: x 5 is near its left end,
        // 95 near its right, 50 in the middle.
        slide.layout(0, 0, 100, 60);
        final List<String> calls = new ArrayList<>();
        slide.setSlideListener(new SlideSwitch.OnSwitchListener() {
            @Override public void onSwitchOn() { calls.add("on"); }
            @Override public void onSwitchOff() { calls.add("off"); }
        });
        slide.setState(true); // restoring a stored state tells no one
        drag(slide, 50, 30, 50, 30); // tap
        drag(slide, 5, 30, 95, 30); // slide right
        // Starting on, the tap turns it off and the drag right turns it back on, so exactly these
        // two calls arrive in this order, with none from setState.
        assertEquals(Arrays.asList("off", "on"), calls);
        assertTrue(slide.getState());
    }

    @Test
    public void actionDialogReportsTheTappedButtonAndCloses() {
        final List<Integer> taps = new ArrayList<>();
        // taps::add keeps every value the dialog passes its listener, so the list shows both which
        // button was reported and how many times.
        ActionDialog dialog = new ActionDialog(activity, true, false, false, taps::add);
        dialog.show();
        assertFalse(dialog.findViewById(R.id.action_dialog_delete).isEnabled()); // forced subscription
        dialog.findViewById(R.id.action_dialog_desktop).performClick();
        assertEquals(Arrays.asList(1), taps);
        // One click both reports the button and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullingTheListDownAsksForARefresh() {
        ShadowView.setUseRealDrawTraversals(true); // the spinner's animation ends in a real draw
        try {
            // A separate controller is built because this activity must be made visible below,
            // which the field's activity never is.
            ActivityController<Activity> drawn = Robolectric.buildActivity(Activity.class).setup();
            PullToRefreshListView list = new PullToRefreshListView(drawn.get());
            drawn.get().setContentView(list);
            drawn.visible();
            // Runs the pending main-looper work so the list is attached and laid out before it is
            // dragged.
            ShadowLooper.idleMainLooper();
            final int[] refreshes = {0};
            list.setPullRefreshListener(() -> refreshes[0]++, PullToRefreshListView.MODE_PULL_DOWN);
            // A 590-pixel drag down from near the top, y 10 to 600, which the PULL_DOWN mode set
            // above listens for.
            drag(list, 100, 10, 100, 600);
            // Advances the main looper by two seconds so the release animation can run to its end
            // and call the listener.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // Exactly one refresh: a second call would mean the listener fired twice for one pull.
            assertEquals(1, refreshes[0]);
        } finally {
            // Reset in finally because the setting is static and would otherwise carry into later
            // tests in the same process, even after a failed assertion.
            ShadowView.setUseRealDrawTraversals(false);
        }
    }
}
