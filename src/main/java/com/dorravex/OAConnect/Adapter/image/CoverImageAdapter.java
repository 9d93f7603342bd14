/*
 * Binds a grid of cover images, each cell showing a thumbnail, a title, a price text and an
 * optional status label from a CoverImageInfo.
 */
package com.dorravex.OAConnect.Adapter.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.ListBaseAdapter;
import com.dorravex.OAConnect.Model.image.CoverImageInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.List;

/**
 * 封面图片宫格：缩略图、标题、价格、状态
 */
public class CoverImageAdapter extends ListBaseAdapter<CoverImageInfo> {
    public CoverImageAdapter(Context context, List<CoverImageInfo> list) {
        super(context, list);
    }

    public void setData(List<CoverImageInfo> list) {
        replaceList(list, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflate(convertView, R.layout.cover_image_grid_item);
        ImageView image = (ImageView) convertView.findViewById(R.id.cover_image_item_image);
        TextView title = (TextView) convertView.findViewById(R.id.cover_image_item_title);
        TextView price = (TextView) convertView.findViewById(R.id.cover_image_item_price);
        TextView status = (TextView) convertView.findViewById(R.id.cover_image_item_status);
        CoverImageInfo info = list.get(position);
        ImageLoader.displayImage(info.getImageUrl(), R.drawable.image_defalut, image);
        title.setText(info.getTitle());
        // A price of 0 shows the free text. Any other price is the number followed by the integral
        // suffix string, e.g. 50 followed by that suffix.
        price.setText(info.getPrice() == 0 ? context.getString(R.string.set_service_project_price_free)
                : info.getPrice() + context.getString(R.string.cover_image_exchange_integral));
        // Status 1 is labelled only for paid items, so a free item with status 1 shows no label.
        // Status 2 is labelled whatever the price, and any other status leaves statusText null.
        String statusText = null;
        if (info.getStatus() == 1 && info.getPrice() > 0) {
            statusText = context.getString(R.string.cover_image_status_has_exchange);
        } else if (info.getStatus() == 2) {
            statusText = context.getString(R.string.cover_image_status_in_use);
        }
        status.setText(statusText);
        // A null label hides the view, so a recycled cell does not keep the previous item's
        // status.
        status.setVisibility(statusText == null ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
