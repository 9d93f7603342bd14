/*
 * Drives the bell choice end to end under Robolectric. A fixture login with default system
 * settings and one internal ringtone is served through a fake media store. The message settings
 * screen opens the bell list, and a pick there is written back to System_ConfigManager and shown
 * again when the settings screen comes back to the front.
 */
package com.dorravex.OAConnect.UI.me;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Fixtures;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.System.System_ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeSettingsTest {

    @Test
    public void chosenBellIsSavedAndShownInMessageSettings() {
        Fixtures.login("bella");
        System_ConfigManager.getInstance().setDefalutSystem(); // as MainActivity does after login
        Map<String, Object> chime = new HashMap<>();
        chime.put("_id", 7);
        chime.put("title", "Chime");
        chime.put("title_key", "chime");
        Fixtures.Media.serve(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, Collections.singletonList(chime));

        ActivityController<Me_New_Message_Config> settings = Robolectric.buildActivity(Me_New_Message_Config.class).setup();
        settings.get().findViewById(R.id.rlBellSet).performClick();
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        NotifyBellSetActivity bells = Robolectric.buildActivity(NotifyBellSetActivity.class, next).setup().get();
        ListView list = (ListView) bells.findViewById(R.id.lv_list);
        // Row 0 is a fixed entry ahead of the served tones, so the single Chime row sits at
        // position 1, which is the position the click below picks.
        assertEquals("跟随系统", list.getAdapter().getItem(0));
        list.performItemClick(null, 1, 1);

        // The screen is cycled through pause and resume, as returning from the bell list would do,
        // before its label is read. The stored value expected is the internal audio URI with the
        // served _id 7 appended.
        settings.pause().resume();
        assertEquals("Chime", ((TextView) settings.get().findViewById(R.id.txtBellName)).getText().toString());
        assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/7",
                System_ConfigManager.getInstance().getModel("bell_name").getSystem_Value());
    }
}
