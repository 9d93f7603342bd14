package com.dorravex.OAConnect.testsupport;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The showing pop-up menu and confirm dialog of a screen. */
public final class Menus {
    private Menus() {
    }

    /** Clicks the row of the showing pop-up menu with this title. */
    public static void pick(String title) {
        Screens.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), title).performClick();
    }

    /** Answers the showing confirm dialog with its positive button. */
    public static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }
}
