/*
 * Lets the user walk external-storage folders in a list and hands the absolute path of a tapped
 * file back to the caller. open() rebuilds two parallel lists, files and rows, in lockstep, so the
 * row at a position always belongs to the File at the same index. Taps on folders and the back key
 * both navigate by calling open() again. Listing starts only after storage permission is granted;
 * until then the list stays empty and current stays null.
 */
package com.dorravex.OAConnect.UI.IM;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.Util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Browses external storage; a picked file goes back as result 50104 with its path in "filePath".
 */
public class FileBrowseActivity extends BaseActivity {
    /**
     * root is the top of browsing: no ".." row is offered there and back leaves the screen.
     * current is the folder on display and stays null until the first open().
     */
    private File root, current;
    /**
     * Index-aligned with rows; the click handler looks up the tapped File here by list position.
     */
    private final List<File> files = new ArrayList<File>();
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    private SimpleAdapter adapter;
    private TextView pathText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_title_list);
        initTitleBar(getString(R.string.s2_file_browse_title), null);
        pathText = (TextView) findViewById(R.id.s2_list_header);
        pathText.setVisibility(View.VISIBLE);
        ListView listView = (ListView) findViewById(R.id.s2_list);
        listView.setEmptyView(findViewById(R.id.s2_list_empty));
        // The adapter keeps a reference to rows, so open() refills that same list and calls
        // notifyDataSetChanged instead of building a new adapter.
        adapter = new SimpleAdapter(this, rows, R.layout.s2_icon_text_item,
                new String[]{"icon", "title", "subtitle"}, new int[]{R.id.s2_item_icon, R.id.s2_item_title, R.id.s2_item_subtitle});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When a ".." row exists it sits at index 0 and maps to the parent folder, so
                // tapping it goes up through the same isDirectory branch.
                File file = files.get(position);
                if (file.isDirectory()) {
                    open(file);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("filePath", file.getAbsolutePath());
                    setResult(50104, intent);
                    finish();
                }
            }
        });
        // root is set before the permission request so open(root) in onGranted has a directory to
        // show.
        root = Environment.getExternalStorageDirectory();
        PermissionHelper.requestStorage(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                open(root);
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.showToastRes(R.string.permissons_can_not_get_image);
            }
        });
    }

    private void open(File dir) {
        current = dir;
        pathText.setText(dir.getAbsolutePath());
        files.clear();
        rows.clear();
        // Adds ".." only below root and only when a parent exists. For example, at root/Download
        // the first entry is root itself.
        if (!dir.equals(root) && dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            rows.add(row(android.R.drawable.ic_menu_revert, "..", ""));
        }
        // listFiles returns null when the folder cannot be read. The list then shows only ".." or
        // the empty view.
        File[] children = dir.listFiles();
        if (children != null) {
            // File sorts by path name, so entries come out in name order within the folder.
            Arrays.sort(children);
            // Pass 0 keeps only folders and pass 1 only files, so folders come first and each
            // group keeps the sorted order. Sorted [a.txt, b/, c/] becomes b/, c/, a.txt. Hidden
            // entries are dropped in both passes.
            for (int pass = 0; pass < 2; pass++) {
                for (File f : children) {
                    if (f.isHidden() || f.isDirectory() != (pass == 0)) {
                        continue;
                    }
                    files.add(f);
                    // Folders get an empty subtitle; files show their length formatted by
                    // Formatter.formatFileSize.
                    rows.add(f.isDirectory() ? row(R.drawable.s2_ic_folder, f.getName(), "")
                            : row(R.drawable.ic_menu_group_file, f.getName(), android.text.format.Formatter.formatFileSize(this, f.length())));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The keys must match the from-array given to the SimpleAdapter in onCreate, or that column
     * shows nothing.
     */
    private Map<String, Object> row(int icon, String title, String subtitle) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("icon", icon);
        map.put("title", title);
        map.put("subtitle", subtitle);
        return map;
    }

    @Override
    public void onBackPressed() {
        // Back climbs one folder at a time until root. If current is null, for example because
        // permission was denied, the screen closes normally.
        if (current != null && !current.equals(root) && current.getParentFile() != null) {
            open(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
