/*
 * Checks that FileBrowseActivity, started with selectType 1, lets the user step into a folder on
 * external storage and pick a file there. The picked file comes back as the activity's result,
 * after which the screen finishes. The test writes docs/report.txt itself, so the listing holds
 * known entries.
 */
package com.dorravex.OAConnect.UI.IM;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileBrowseActivityTest {

    @Test
    public void pickedFileGoesBackWithItsPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The write permission is granted before the screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        // mkdirs returns false if docs already exists, so the assertion also requires a fresh
        // storage root.
        assertTrue(docs.mkdirs());
        File report = new File(docs, "report.txt");
        try (FileWriter w = new FileWriter(report)) {
            w.write("hello");
        }
        // as BaseChatActivity's tool box starts it
        Intent intent = new Intent(app, FileBrowseActivity.class).putExtra("selectType", 1);
        // setup() builds the screen up to resumed, so the list is shown before any click.
        FileBrowseActivity screen = Robolectric.buildActivity(FileBrowseActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.s2_list);

        // Entering docs puts its absolute path in the list header.
        list.performItemClick(null, 0, 0); // docs/
        assertEquals(docs.getAbsolutePath(), ((TextView) screen.findViewById(R.id.s2_list_header)).getText().toString());
        // Inside docs, position 0 is the ".." entry, so position 1 is report.txt.
        list.performItemClick(null, 1, 1); // after ".."
        ShadowActivity shadow = shadowOf(screen);
        // The test expects result code 50104 and the file's absolute path under "filePath".
        assertEquals(50104, shadow.getResultCode());
        assertEquals(report.getAbsolutePath(), shadow.getResultIntent().getStringExtra("filePath"));
        assertTrue(screen.isFinishing());
    }
}
