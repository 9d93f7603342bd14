/*
 * Starts MainActivity and LauncherSwitchActivity under Robolectric against StandInServers to check
 * entry paths into the app. These are the native service tile on the home grid, tapped logged out
 * and then logged in, and its desktop shortcut and how that shortcut's intent is routed. They also
 * cover a copied chain code read from the clipboard into a ZntChainDialog card, and a level
 * shortcut of another industry. Before each test the location, storage and phone permissions are
 * granted and industry levels 1 and 11 are saved, so the home page is the one offering the tile.
 */
package com.dorravex.OAConnect.UI;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.bll.label.NetLabelManager;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.UI.main.ZntChainDialog;
import com.dorravex.OAConnect.UI.other.B_UltrasoundGuideActivity;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.text;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ways into the app besides the launcher: a native service tile and its home-screen shortcut, and a copied chain code. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {
    /**
     * Set before each test; shortcut() reads this application's broadcasts.
     */
    Application app;

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        UserLabelManager.saveLevels(1, 11); // pig farming: its home page offers the native "B超指导" service
    }

    @After
    public void forget() throws Exception {
        Screens.forgetSubscribers();
    }

    /**
     * Each call builds and fully starts a new MainActivity with source home; tests call it again
     * after a login so the new start sees the logged-in state.
     */
    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
    }

    @Test
    public void nativeServiceTileAsksForLoginThenOpensAndItsDesktopShortcutOpensItAgain() throws Exception {
        home();
        until(() -> NetLabelManager.findLabelModel("11", 2) != null); // the first start fetched the industries (003009)
        MainActivity main = home();
        until(() -> text(main.getWindow().getDecorView(), "B超指导") != null);
        View cell = tile(main);
        ((GridView) cell.getParent()).performItemClick(cell, 0, 0); // logged out: the service wants a login
        assertEquals("noLogin", started(main, LoginActivity.class).getStringExtra("i1"));

        StandInServers.login(app, "13800000001", "123456");
        MainActivity again = home();
        until(() -> text(again.getWindow().getDecorView(), "B超指导") != null);
        cell = tile(again);
        GridView grid = (GridView) cell.getParent();
        // The same click now opens the guide, because a login was stored before this start.
        grid.performItemClick(cell, 0, 0);
        B_UltrasoundGuideActivity guide = open(again, B_UltrasoundGuideActivity.class);
        assertTrue(text(guide.getWindow().getDecorView(), guide.getString(R.string.s2_b_ultrasound_title)) != null);

        BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB); // the icon the server holds for it
        // Written under the basedir property, or the working directory when it is unset.
        ImageIO.write(icon, "png", new File(System.getProperty("basedir", "."), "target/stand-in/files/znbc.png"));
        // A long press opens the tile's action dialog, whose desktop action asks for the shortcut.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_desktop).performClick();
        until(() -> shortcut() != null); // once the icon is loaded
        Intent shortcut = shortcut();
        assertEquals("B超指导", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent tapped = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(6, tapped.getIntExtra("i1", 0));

        // The tap intent is fed unchanged to LauncherSwitchActivity, so its extras alone decide
        // where it routes.
        LauncherSwitchActivity launcher = Robolectric.buildActivity(LauncherSwitchActivity.class, tapped).setup().get();
        until(launcher::isFinishing);
        MainActivity routed = open(launcher, MainActivity.class);
        // The launcher hands off to MainActivity with source B, and that MainActivity goes on to
        // start the guide.
        assertEquals("B", routed.getIntent().getStringExtra("source"));
        started(routed, B_UltrasoundGuideActivity.class);
    }

    /** The service's cell in the home page's grid. */
    private static View tile(MainActivity main) {
        // Climbs from the matching text view up to the grid's direct child, the cell that item
        // clicks and long clicks need; if no view shows the text, cell is null and the loop
        // throws.
        View cell = text(main.getWindow().getDecorView(), "B超指导");
        while (!(cell.getParent() instanceof GridView)) cell = (View) cell.getParent();
        return cell;
    }

    /** The shortcut the app asked the launcher to add, if any. */
    private Intent shortcut() {
        // Only the INSTALL_SHORTCUT broadcast counts; the first is taken, or null while none was
        // sent, which is what the wait in the test polls for.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().orElse(null);
    }

    private static List<Dialog> chainDialogs() {
        // Filters every dialog Robolectric recorded as shown across all starts in the test, so the
        // copied-code test sees a second card after its second start.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ZntChainDialog).collect(Collectors.toList());
    }

    @Test
    public void copiedChainCodeShowsItsCardWhichOpensThePageOnceLoggedIn() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "#智农链#Y看看这篇【" + ServerConfig.ZNT_SERVICES_URL + "】"));
        MainActivity main = home();
        until(() -> chainDialogs().size() == 1);
        Dialog card = chainDialogs().get(0);
        assertEquals("春耕备耕进展顺利", ((TextView) card.findViewById(R.id.znl_chain_tv2)).getText().toString());
        card.findViewById(R.id.btn_right).performClick(); // "Y": the page wants a login
        // The card is still there after the first login screen, so the same button is tapped a
        // second time.
        open(main, LoginActivity.class);
        card.findViewById(R.id.btn_right).performClick(); // tapped again, still logged out: the login again
        open(main, LoginActivity.class);

        StandInServers.login(app, "13800000001", "123456");
        MainActivity again = home();
        until(() -> chainDialogs().size() == 2); // this start's own
        chainDialogs().get(1).findViewById(R.id.btn_right).performClick();
        assertTrue(started(again, WebViewActivity.class).getStringExtra("url").endsWith("/page/1"));
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString()); // shown once
    }

    /** A copied chain code that names another host isn't sent there; the app's own code still shows its card. */
    @Test
    public void copiedChainCodeNamingAnotherHostIsNotSentThere() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "#智农链#Y看看这篇【" + ServerConfig.ZNT_SERVICES_URL.replace("127.0.0.1", "localhost") + "】"));
        home();
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "#智农链#Y看看这篇【" + ServerConfig.ZNT_SERVICES_URL + "】"));
        home();
        until(() -> chainDialogs().size() >= 1);
        Thread.sleep(1000); // the other host's answer, had it been asked, is in by now
        ShadowLooper.idleMainLooper();
        // Exactly one card means only the app's own code produced one; a card for the other host
        // would make two.
        assertEquals(1, chainDialogs().size());
    }

    /** A level shortcut of another industry, tapped online, opens the home page without switching. */
    @Test
    public void levelShortcutOfAnotherIndustryOpensTheHomePage() throws Exception {
        // A level shortcut whose extras differ from the levels 1 and 11 saved in setUp.
        Intent tapped = new Intent().putExtra("i1", 5).putExtra("i2", 2).putExtra("i3", 21);
        LauncherSwitchActivity launcher = Robolectric.buildActivity(LauncherSwitchActivity.class, tapped).setup().get();
        until(launcher::isFinishing);
        assertEquals("home", started(launcher, MainActivity.class).getStringExtra("source"));
        // Level 1 is unchanged after routing, so the tap did not switch the saved industry.
        assertEquals(1, UserLabelManager.loadUserLabel().getLevel1());
    }
}
