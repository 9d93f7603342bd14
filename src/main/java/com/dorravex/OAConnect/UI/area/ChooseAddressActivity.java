/*
 * Shows a map and a list of places from the Android Geocoder, and returns the place the user taps.
 * Each time the camera stops, the places around its centre are looked up. A typed search looks
 * places up by name and moves the camera to the first hit. Lookups run on a worker thread and hand
 * their list to the UI thread, where only the newest lookup (searchSeq) may replace the list.
 * keepResults stops the camera move made for a search from starting a reverse lookup that would
 * replace the search hits.
 */
package com.dorravex.OAConnect.UI.area;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.dorravex.OAConnect.Model.map.MapPoiItem;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.map.MapBaseActivity;
import com.dorravex.OAConnect.Util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the address of a post: places around the map centre or found by a search (Geocoder), the
 * current "address" checked. Returns 200 with "address", "lat", "lng", or 201 for "no location".
 */
public class ChooseAddressActivity extends MapBaseActivity {
    /**
     * Places shown below the fixed first row; list row n shows pois[n - 1].
     */
    private final List<MapPoiItem> pois = new ArrayList<MapPoiItem>();
    private BaseAdapter adapter;
    private EditText searchEdit;
    private String currentAddress;
    /**
     * True for exactly one camera stop, the one caused by a search moving the camera.
     */
    private boolean keepResults;
    /**
     * Counts lookups. Each thread keeps its own number and drops its result if a newer lookup has
     * started since.
     */
    private int searchSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_choose_address);
        initTitleBar(getString(R.string.s2_address_title), null);
        currentAddress = getIntent().getStringExtra("address");
        initMapView();
        mapView.onCreate(savedInstanceState);
        initMap();
        aMap.setOnCameraChangeListener(this);
        try {
            // "lat" and "lng" arrive as text. If either is missing or not a number, the map keeps
            // its position and only zooms to 16.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
                    Double.parseDouble(getIntent().getStringExtra("lng"))), 16));
        } catch (Exception e) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        }
        searchEdit = (EditText) findViewById(R.id.s2_search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(searchEdit.getText().toString().trim(), null);
                return true;
            }
        });
        findViewById(R.id.s2_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString().trim(), null);
            }
        });
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // One extra row at position 0 for hiding the address; no place stands behind it.
                return pois.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position == 0 ? null : pois.get(position - 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // The icon is hidden and the checkbox shown only when a row is first inflated.
                    // Reused rows keep that setup.
                    convertView = View.inflate(mContext, R.layout.s2_icon_text_item, null);
                    convertView.findViewById(R.id.s2_item_icon).setVisibility(View.GONE);
                    convertView.findViewById(R.id.s2_item_check).setVisibility(View.VISIBLE);
                }
                // Row 0 is checked when no address was passed in. A place row is checked when its
                // address line matched the passed-in address.
                MapPoiItem poi = (MapPoiItem) getItem(position);
                ((TextView) convertView.findViewById(R.id.s2_item_title)).setText(poi == null ? getString(R.string.s2_address_hide) : poi.getAddress());
                ((TextView) convertView.findViewById(R.id.s2_item_subtitle)).setText(poi == null ? ""
                        : poi.getProvince() + poi.getCity() + poi.getCountry());
                ((CheckBox) convertView.findViewById(R.id.s2_item_check)).setChecked(poi == null ? TextUtils.isEmpty(currentAddress) : poi.isCheck());
                return convertView;
            }
        };
        ListView listView = (ListView) findViewById(R.id.s2_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Result 201 with no data means the post carries no location.
                    setResult(201);
                } else {
                    MapPoiItem poi = pois.get(position - 1);
                    Intent intent = new Intent();
                    intent.putExtra("address", poi.getAddress());
                    // Coordinates go back as text, like the "lat" and "lng" the screen was opened
                    // with.
                    intent.putExtra("lat", "" + poi.getLatLonPoint().getLatitude());
                    intent.putExtra("lng", "" + poi.getLatLonPoint().getLongitude());
                    setResult(200, intent);
                }
                finish();
            }
        });
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        super.onCameraChangeFinish(cameraPosition);
        // Uses up the flag set after a search, so the search's own camera move starts no reverse
        // lookup. The next camera stop searches again.
        if (keepResults) {
            keepResults = false;
        } else {
            search(null, cameraPosition.target);
        }
    }

    /** Places matching the text, or around the point when the text is null, looked up off the UI thread. */
    private void search(final String text, final LatLng around) {
        // A lookup needs either a text or a point. An empty text, or a device without a Geocoder,
        // does nothing.
        if ((text == null && around == null) || "".equals(text) || !Geocoder.isPresent()) {
            return;
        }
        final Geocoder geocoder = new Geocoder(this);
        // Incremented on the UI thread before the thread starts. For example, a search gets 3 and
        // a later map move gets 4, so the result of search 3 is dropped whenever it arrives.
        final int seq = ++searchSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MapPoiItem> found = new ArrayList<MapPoiItem>();
                try {
                    List<Address> addresses = text != null ? geocoder.getFromLocationName(text, 10)
                            : geocoder.getFromLocation(around.latitude, around.longitude, 10);
                    for (int i = 0; addresses != null && i < addresses.size(); i++) {
                        Address a = addresses.get(i);
                        // A name search needs coordinates to place a hit. In a reverse lookup, a
                        // hit without coordinates takes the searched point.
                        if (!a.hasLatitude() && around == null) {
                            continue;
                        }
                        // Uses the first address line, or the feature name when the Address has no
                        // lines.
                        String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getFeatureName();
                        LatLonPoint point = a.hasLatitude() ? new LatLonPoint(a.getLatitude(), a.getLongitude())
                                : new LatLonPoint(around.latitude, around.longitude);
                        // The hit's index in the Geocoder list becomes its id. The entry is
                        // checked when its line equals the passed-in address.
                        found.add(new MapPoiItem("" + i, point, line, a.getFeatureName(), line != null && line.equals(currentAddress),
                                nz(a.getAdminArea()), nz(a.getLocality()), nz(a.getSubLocality())));
                    }
                } catch (Exception e) {
                    // After a failure, whatever was found so far still replaces the shown places,
                    // even an empty list.
                    AppLog.error("ChooseAddressActivity geocode: " + e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (seq != searchSeq) {
                            return;
                        }
                        pois.clear();
                        pois.addAll(found);
                        adapter.notifyDataSetChanged();
                        // Only a name search moves the camera, to its first hit. keepResults is
                        // set first so that the camera stop that follows is ignored.
                        if (text != null && !found.isEmpty()) {
                            LatLonPoint p = found.get(0).getLatLonPoint();
                            keepResults = true;
                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(p.getLatitude(), p.getLongitude())));
                        }
                    }
                });
            }
        }, "ChooseAddress-geocode").start();
    }

    private static String nz(String s) {
        // Missing parts become blank, so the subtitle never shows "null".
        return s == null ? "" : s;
    }
}
