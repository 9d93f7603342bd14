/*
 * Lists the notification sounds with the current choice checked, and on a tap stores and previews
 * the chosen sound. titles and uris are parallel lists built once in onCreate, with the system
 * default at index 0 and the ringtones from RingtoneManager after it. A tap saves the pair and
 * plays the URI. The preview is stopped before the next one plays and when the screen pauses.
 */
package com.dorravex.OAConnect.UI.me;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.System.System_ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification sound choice: the system default and every notification ringtone; a tap plays it and
 * stores it as config "bell_name" (type = title, value = ringtone URI), which ChatNotificationRingtone plays.
 */
public class NotifyBellSetActivity extends BaseActivity {
    /**
     * The same index in both lists is the same sound; the list view shows titles, while saving and
     * matching use uris.
     */
    private final List<String> titles = new ArrayList<String>();
    private final List<String> uris = new ArrayList<String>();
    private Ringtone preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens1_list);
        initTitleBar(getString(R.string.layb_me_bell), null);
        titles.add(getString(R.string.bell_follow_system));
        uris.add(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = manager.getCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                // The cursor position is the ringtone's index in the manager, which getRingtoneUri
                // turns into its URI.
                uris.add(manager.getRingtoneUri(cursor.getPosition()).toString());
            }
        }
        final ListView listView = (ListView) findViewById(R.id.lv_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, titles));
        System_Config_Model current = System_ConfigManager.getInstance().getModel("bell_name");
        // The stored URI is looked up among the listed ones. With no stored config, or a URI no
        // longer listed (indexOf gives -1, raised to 0), the system default is checked.
        int checked = current == null ? 0 : Math.max(0, uris.indexOf(current.getSystem_Value()));
        listView.setItemChecked(checked, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                saveBell(titles.get(position), uris.get(position));
                play(uris.get(position));
            }
        });
    }

    private void saveBell(String title, String uri) {
        System_Config_Model model = new System_Config_Model();
        model.setSystem_Name("bell_name");
        model.setSystem_Enable("true");
        model.setSystem_Type(title);
        model.setSystem_Value(uri);
        System_ConfigManager.getInstance().save_System_Config(model);
    }

    private void play(String uri) {
        // Stopping first keeps a single preview playing when taps follow quickly; a URI that
        // yields no ringtone just plays nothing.
        stopPreview();
        preview = RingtoneManager.getRingtone(this, Uri.parse(uri));
        if (preview != null) {
            preview.play();
        }
    }

    private void stopPreview() {
        if (preview != null) {
            preview.stop();
            preview = null;
        }
    }

    @Override
    protected void onPause() {
        stopPreview();
        super.onPause();
    }
}
