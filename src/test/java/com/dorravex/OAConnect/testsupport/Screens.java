package com.dorravex.OAConnect.testsupport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.dorravex.OAConnect.R;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waiting for the stand-in's replies on the main looper, following started screens, finding shown text. */
public final class Screens {
    private Screens() {
    }

    public static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000; // wall time: a loaded machine answers late
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** The next screen the given one started (skipping intents without a component), checked against its class. */
    public static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T open(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /** The guide pages a first start shows, swiped through to the last one as a user would, whose button leads on. */
    public static Activity throughGuide(Activity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.GuideViewPager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) { // a finger from right to left
            float w = pager.getWidth(), y = pager.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
            for (int i = 1; i <= 6; i++) {
                pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (0.8f - 0.1f * i), y, 0));
            }
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        guide.findViewById(R.id.guide_page_to_Home_button).performClick();
        assertTrue(guide.isFinishing());
        return guide;
    }

    /** The shown view whose text is exactly text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view shows a picture the server sent, not its placeholder. */
    public static boolean pictured(ImageView view) {
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1); // cross-fading in
        return view.isShown() && d instanceof GlideDrawable; // not the placeholder or error picture
    }

    /** Drops the EventBus subscribers a test's screens left registered, so they get none of the next test's events. */
    public static void forgetSubscribers() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Clicks the shown text's nearest clickable ancestor (a list row, a menu item). */
    public static void click(View root, String label) {
        View v = text(root, label);
        assertTrue("no " + label + " shown", v != null);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
