/*
 * Grid of picked local image paths, with one cell per path plus a trailing add cell while there
 * are fewer than MAX_IMAGES. Cells are square ImageViews of 80 dip built in code, with no layout.
 */
package com.dorravex.OAConnect.Adapter.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorravex.OAConnect.Adapter.ListBaseAdapter;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.List;

/**
 * 发帖选图宫格：每张本地图片一格，不满 9 张时末尾多一个“添加”格
 */
public class ImageGridAdapter2 extends ListBaseAdapter<String> {
    private static final int MAX_IMAGES = 9;

    public ImageGridAdapter2(Context context, List<String> imagePaths) {
        super(context, imagePaths);
    }

    @Override
    public int getCount() {
        int size = super.getCount();
        // Example: 3 paths give 4 cells, the last being the add cell; 9 paths give 9 cells and no
        // add cell.
        return size < MAX_IMAGES ? size + 1 : size;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no path, so it reports a null item.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            int size = DensityUtil.dipToPx(80);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (position < list.size()) {
            ImageLoader.displayImage("file://" + list.get(position), R.drawable.image_defalut, imageView);
        } else {
            // Clearing Glide's request on a recycled view that showed a photo stops a late load
            // from overwriting the add icon.
            Glide.clear(imageView);
            imageView.setImageResource(R.drawable.user_add);
        }
        return imageView;
    }
}
