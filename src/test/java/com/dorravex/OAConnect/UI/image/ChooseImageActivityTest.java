/*
 * Checks that the image picker caps how many images can be chosen at the free slots its caller
 * reports, and that it returns only the accepted paths. Two empty files are created in app storage
 * and served through Fixtures.Media as rows of the external images content URI, so the grid has
 * exactly two cells.
 */
package com.dorravex.OAConnect.UI.image;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;

import com.dorravex.OAConnect.Fixtures;
import com.dorravex.OAConnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseImageActivityTest {

    @Test
    public void chosenImagesGoBackUpToTheFreePlaces() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, because setup() runs create, start and resume at
        // once, so any permission check happens during that call.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Map<String, Object>> rows = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File f = new File(app.getFilesDir(), name);
            f.createNewFile();
            paths.add(f.getAbsolutePath());
            rows.add(Collections.<String, Object>singletonMap(MediaStore.Images.Media.DATA, f.getAbsolutePath()));
        }
        Fixtures.Media.serve(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows);
        // PostCircleActivity already holds 8 of 9 images
        Intent intent = new Intent(app, ChooseImageActivity.class).putExtra("imageSize", 8);
        ChooseImageActivity screen = Robolectric.buildActivity(ChooseImageActivity.class, intent).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.s2_choose_image_grid);
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        // The second click would exceed the single slot, so it is refused with a toast and only
        // position 0 stays selected.
        grid.performItemClick(null, 1, 1);
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        Button done = (Button) screen.findViewById(R.id.bar_btn);
        assertEquals("完成(1/1)", done.getText().toString());
        done.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // subList(0, 1) is just the first file's path, which matches the click on position 0, so
        // the refused second pick must not be in the result.
        assertEquals(paths.subList(0, 1), shadowOf(screen).getResultIntent().getStringArrayListExtra("imageList"));
    }
}
