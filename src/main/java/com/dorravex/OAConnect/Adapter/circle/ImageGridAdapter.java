/*
 * Supplies image cells for a grid of post images, with the count and image paths taken from
 * smallImages. Each call to getView builds a new ImageView and loads the image into it through
 * ImageLoader. A single image is shown at its own size, centred inside its cell; with several
 * images each cell is a columnWidth square, centre-cropped.
 */
package com.dorravex.OAConnect.Adapter.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private int columnWidth;
    private List<String> postImages;
    private List<String> smallImages;

    public ImageGridAdapter(Context context, int columnWidth, List<String> postImages, List<String> smallImages) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.postImages = postImages;
        this.smallImages = smallImages;
    }

    /**
     * Only cells created after this call use the new width; nothing here refreshes the grid.
     */
    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    @Override
    public int getCount() {
        return smallImages == null ? 0 : smallImages.size();
    }

    @Override
    public Object getItem(int position) {
        return smallImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call creates and loads a new ImageView.
        ImageView imageView = new ImageView(context);
        AbsListView.LayoutParams rParams;
        // One image keeps wrap-content size and CENTER_INSIDE; two or more get square
        // columnWidth-by-columnWidth cells with CENTER_CROP.
        if (smallImages.size() == 1) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            rParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rParams = new AbsListView.LayoutParams(columnWidth, columnWidth);
        }
        imageView.setLayoutParams(rParams);
        ImageLoader.displayImage(smallImages.get(position), imageView);
        return imageView;
    }
}
