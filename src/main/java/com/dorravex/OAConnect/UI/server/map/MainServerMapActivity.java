package com.dorravex.OAConnect.UI.server.map;

import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorravex.OAConnect.Model.server.ZntServerMapBottom;
import com.dorravex.OAConnect.Model.server.ZntServerMapBottomItem;
import com.dorravex.OAConnect.Model.server.function.ZntServerFunctionMapPoint;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.webbrower.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The service map of one server function ("i1", item "i2", tab "i3"): nearby points of the current
 * item as markers (icon and name, larger when selected) and the tapped point's detail in the bottom panel.
 */
public class MainServerMapActivity extends BaseMainServerMapActivity {
    private final Map<String, Bitmap> icons = new HashMap<String, Bitmap>();

    @Override
    public void initMapData() {
        mapBottomInfo = new MapBottomInfo();
        refreshListener = new RefreshListener() {
            @Override
            public void onRefresh() {
                searchNearbyByType();
            }
        };
        markerViewFactory = new MarkerViewFactory() {
            @Override
            public View createMarkerView(ZntServerFunctionMapPoint point, boolean selected) {
                View view = View.inflate(mContext, R.layout.s2_map_marker, null);
                TextView name = (TextView) view.findViewById(R.id.s2_marker_name);
                name.setText(point.getHead());
                name.setVisibility(TextUtils.isEmpty(point.getHead()) ? View.GONE : View.VISIBLE);
                name.setBackgroundResource(selected ? R.color.theme : R.color.white);
                name.setTextColor(getResources().getColor(selected ? R.color.white : R.color.lay_text_dark));
                ImageView icon = (ImageView) view.findViewById(R.id.s2_marker_icon);
                Bitmap bitmap = icon(point.getIcon());
                if (bitmap != null) {
                    icon.setImageBitmap(bitmap);
                }
                int size = (int) ((selected ? 44 : 32) * getResources().getDisplayMetrics().density);
                icon.getLayoutParams().width = size;
                icon.getLayoutParams().height = size;
                return view;
            }
        };
        bottomListener = new MapBottomListener() {
            @Override
            public void dismiss() {
                mapBottomInfo.shown = null;
                serverBottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void showBottomInfo(ZntServerMapBottom bottom, MapBottomInfo info) {
                info.shown = bottom;
                fillBottom(bottom);
                serverBottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean isDialogShowing() {
                return serverBottomLayout.getVisibility() == View.VISIBLE;
            }
        };
    }

    /** The point's icon; loaded (and kept) only off the UI thread, where markers are first drawn. */
    private Bitmap icon(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        synchronized (icons) {
            if (icons.containsKey(url) || Looper.myLooper() == Looper.getMainLooper()) {
                return icons.get(url);
            }
        }
        Bitmap bitmap = null;
        try {
            int size = (int) (44 * getResources().getDisplayMetrics().density);
            bitmap = Glide.with(getApplicationContext()).load(url).asBitmap().into(size, size).get().copy(Bitmap.Config.ARGB_8888, false);
        } catch (Exception e) {
            // the marker keeps the default icon
        }
        synchronized (icons) {
            icons.put(url, bitmap);
        }
        return bitmap;
    }

    private void fillBottom(final ZntServerMapBottom bottom) {
        bottomTitleText.setText(bottom.getTitle());
        bottomTitleText.setOnClickListener(TextUtils.isEmpty(bottom.getTitle_url()) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewUtil.toWebViewActivity(bottom.getTitle_url(), mContext);
            }
        });
        bottomGoodsListLayout.removeAllViews();
        if (bottom.getItems() != null) {
            for (final ZntServerMapBottomItem item : bottom.getItems()) {
                View row = View.inflate(mContext, R.layout.s2_icon_text_item, null);
                row.findViewById(R.id.s2_item_icon).setVisibility(View.GONE);
                ((TextView) row.findViewById(R.id.s2_item_title)).setText(item.getTitle());
                ((TextView) row.findViewById(R.id.s2_item_subtitle)).setText(
                        (item.getSummary() == null ? "" : item.getSummary()) + (item.getValue() == null ? "" : "  " + item.getValue()));
                if (!TextUtils.isEmpty(item.getUrl())) {
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewUtil.toWebViewActivity(item.getUrl(), mContext);
                        }
                    });
                }
                bottomGoodsListLayout.addView(row);
            }
        }
        boolean empty = bottom.getItems() == null || bottom.getItems().isEmpty();
        shopNoDataText.setVisibility(empty ? View.VISIBLE : View.GONE);
        bottomTopLine.setVisibility(empty ? View.GONE : View.VISIBLE);
        boolean more = !TextUtils.isEmpty(bottom.getMore_url());
        shopUrlGoText.setVisibility(more ? View.VISIBLE : View.GONE);
        if (more) {
            if (!TextUtils.isEmpty(bottom.getMore_text())) {
                shopUrlGoText.setText(bottom.getMore_text());
            }
            shopUrlGoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewUtil.toWebViewActivity(bottom.getMore_url(), mContext);
                }
            });
        }
    }

    @Override
    public void clearSearchState() {
        extraParam = "";
    }

    @Override
    public void prepareItemSwitch() {
        closeBottomDialog();
        if (aMap != null) {
            clearMarkers();
        }
    }
}
