/*
 * Lets the user tick up to max device images in a grid and returns them in the order they were
 * ticked. Storage permission is requested first. Only when it is granted is images filled from
 * MediaStore and the grid refreshed; otherwise the grid stays empty. images holds every path and
 * chosen holds the ticked ones. The adapter derives each checkbox from chosen, so every change to
 * chosen is followed by notifyDataSetChanged.
 */
package com.dorravex.OAConnect.UI.image;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select from the device's images (MediaStore), at most "imageAllSize" (default 9) minus the
 * "imageSize" already chosen; returns RESULT_OK with the file paths in "imageList".
 */
public class ChooseImageActivity extends BaseActivity {
    private final List<String> images = new ArrayList<String>();
    private final ArrayList<String> chosen = new ArrayList<String>();
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_choose_image);
        // max is the room left for more images and is never negative. The defaults give 9 - 0 = 9,
        // a total of 9 with 7 already chosen gives 2, and 12 already chosen gives 0, which refuses
        // every new pick.
        max = Math.max(0, getIntent().getIntExtra("imageAllSize", 9) - getIntent().getIntExtra("imageSize", 0));
        // The done button shows chosen count over max through the format string and is refreshed
        // after each toggle.
        initTitleBarBtn(getString(R.string.s2_choose_image_title), getString(R.string.s2_choose_image_done, 0, max));
        bar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The list may be empty, for example when permission was denied; RESULT_OK is
                // still returned.
                intent.putStringArrayListExtra("imageList", chosen);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused, so the thumbnail and check state are set on every
                // call, not only when a cell is inflated.
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.s2_choose_image_item, null);
                }
                ImageLoader.display(images.get(position), R.drawable.image_defalut, (ImageView) convertView.findViewById(R.id.s2_choose_image_thumb));
                ((CheckBox) convertView.findViewById(R.id.s2_choose_image_check)).setChecked(chosen.contains(images.get(position)));
                return convertView;
            }
        };
        GridView grid = (GridView) findViewById(R.id.s2_choose_image_grid);
        grid.setAdapter(adapter);
        PermissionHelper.requestStorage(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                loadImages();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.showToastRes(R.string.permissons_can_not_get_image);
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // Unticking is always allowed, even at the limit. Only a new pick past max is
                // refused, with a toast and no refresh.
                if (chosen.contains(path)) {
                    chosen.remove(path);
                } else if (chosen.size() >= max) {
                    ToastUtil.showToast(getString(R.string.s2_choose_image_max, max));
                    return;
                } else {
                    chosen.add(path);
                }
                bar_btn.setText(getString(R.string.s2_choose_image_done, chosen.size(), max));
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose path is null or whose file is no longer on disk are skipped.
                if (path != null && new File(path).exists()) {
                    images.add(path);
                }
            }
            cursor.close();
        }
    }
}
