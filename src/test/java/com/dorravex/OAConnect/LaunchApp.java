package com.dorravex.OAConnect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.dorravex.OAConnect.UI.GuidePageActivity;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * "Start the app" without a device: launches the manifest's LAUNCHER activity (or -Dlaunch.activity=FQCN)
 * in Robolectric, prints the view tree and writes target/screenshots/launch*.png. Before that it starts the
 * stand-in server and Prosody (StandInServers) and logs in -Dlaunch.login=phone:password (default: the seed's
 * demo user; empty = stay logged out). It follows each screen the app opens by itself, waiting -Dlaunch.seconds
 * (2) on each; where the label choice shows (a start with no label stored) it picks the first industry label on
 * both label pages (-Dlaunch.label=false stops on the label page), and on a first start it then swipes through
 * the guide pages and taps the last one's button.
 *
 *   mvn -q test -Dtest=LaunchApp
 *   mvn -q test -Dtest=LaunchApp -Dlaunch.activity=com.dorravex.OAConnect.UI.main.MainActivity -Dlaunch.seconds=5
 *
 * Not picked up by a plain "mvn test" (the name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    @AfterClass
    public static void stopServers() {
        StandInServers.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        String login = System.getProperty("launch.login", "13800000001:123456");
        if (!login.isEmpty()) {
            String[] up = login.split(":", 2);
            System.out.println("login " + up[0] + ": r " + StandInServers.login(RuntimeEnvironment.getApplication(), up[0], up[1]).response.code);
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent;
        String name = System.getProperty("launch.activity", "");
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) {
                throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest of " + pkg);
            }
            name = intent.getComponent().getClassName();
        } else {
            intent = new Intent().setClassName(pkg, name);
        }
        Activity activity = null;
        // follow the screens the app opens itself (splash -> label choice -> guide pages -> main or login), as a user sees them
        for (int hop = 0; intent != null && hop < 6; hop++) {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("launching " + cls.getName() + " (package " + pkg + ")");
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup().visible();
            activity = c.get();
            intent = idle(activity);
            // first start: swipe through the guide pages and tap the last one's button, as a user would
            if (activity instanceof GuidePageActivity) {
                Screens.throughGuide(activity);
                intent = idle(activity);
            }
            // a start with no label stored: choose the first industry label on each page, as a user would (-Dlaunch.label=false stops there)
            GridView labels = (GridView) activity.findViewById(R.id.industry_label_gridview);
            if (intent == null && labels != null && labels.getChildCount() > 0 && Boolean.parseBoolean(System.getProperty("launch.label", "true"))) {
                labels.performItemClick(labels.getChildAt(0), 0, 0);
                activity.findViewById(R.id.button_submit).performClick();
                intent = idle(activity);
            }
        }
        dump(activity.getWindow().getDecorView(), "");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("-- dialog " + d.getClass().getName());
                dump(d.getWindow().getDecorView(), "  ");
            }
        }
        // activity window + showing dialogs, as one picture
        saveScreen(activity, "launch");
    }

    /** Lets posted work (fragment transactions, handlers, timers up to N seconds) run; the next screen the app opened, if any. */
    static Intent idle(Activity activity) throws InterruptedException {
        for (int i = 0; i < Long.getLong("launch.seconds", 2) * 10; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100); // replies from the stand-in come in real time
        }
        Intent next;
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
            System.out.println("started outside the app: " + next);
        }
        return next;
    }

    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" @").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException ignored) {
                // generated id
            }
        }
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    /** The activity window and every showing dialog centred over a dim layer, as one PNG. */
    static void saveScreen(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                View dv = d.getWindow().getDecorView();
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
                dv.draw(canvas);
                canvas.restore();
            }
        }
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + f.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }
}
