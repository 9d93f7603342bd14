/*
 * Keeps an ordered list of corner points with one map marker per point at the same index, and
 * recomputes the area on every add, undo or clear. A corner comes either from a map tap or from
 * the base activity's last known location. With fewer than three corners, only a hint shows.
 */
package com.dorravex.OAConnect.UI.map;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures a field: the corners are map taps or the current position walked to; the area of the
 * polygon they make is shown in square metres and mu, with undo and clear.
 */
public class MapGeoAreaActivity extends MapBaseActivity implements View.OnClickListener {
    private static final double EARTH_RADIUS = 6378137.0;
    /**
     * Square metres in one mu, so 6666.667 m² shows as 10 mu.
     */
    private static final double SQUARE_METRES_PER_MU = 666.6667;
    /**
     * points and markers stay parallel: a point and its marker are added together and removed
     * together.
     */
    private final List<LatLng> points = new ArrayList<LatLng>();
    private final List<Marker> markers = new ArrayList<Marker>();
    private TextView areaText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_map_geo_area);
        initTitleBar(getString(R.string.s2_geo_area_title), null);
        areaText = (TextView) findViewById(R.id.s2_geo_area_text);
        findViewById(R.id.s2_geo_area_here).setOnClickListener(this);
        findViewById(R.id.s2_geo_area_undo).setOnClickListener(this);
        findViewById(R.id.s2_geo_area_clear).setOnClickListener(this);
        // initMapView runs before mapView.onCreate receives the saved state, and initMap runs
        // before aMap gets its listeners.
        initMapView();
        mapView.onCreate(savedInstanceState);
        initMap();
        aMap.setOnMapClickListener(this);
        aMap.setOnCameraChangeListener(this);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        addPoint(latLng);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.s2_geo_area_here:
                // Without a location fix, no point is added and a toast explains why.
                if (myLocation == null) {
                    ToastUtil.showToastRes(R.string.s2_geo_area_no_location);
                } else {
                    addPoint(myLocation);
                }
                break;
            case R.id.s2_geo_area_undo:
                if (!points.isEmpty()) {
                    points.remove(points.size() - 1);
                    // remove returns the marker, so it is taken off the map in the same step as
                    // its point.
                    markers.remove(markers.size() - 1).destroy();
                }
                showArea();
                break;
            case R.id.s2_geo_area_clear:
                points.clear();
                for (Marker marker : markers) {
                    marker.destroy();
                }
                markers.clear();
                showArea();
                break;
            default:
                break;
        }
    }

    private void addPoint(LatLng point) {
        points.add(point);
        markers.add(aMap.addMarker(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.zntserver_map_location1))));
        showArea();
    }

    private void showArea() {
        // Fewer than three points enclose no area.
        if (points.size() < 3) {
            areaText.setText(R.string.s2_geo_area_tip);
            return;
        }
        double area = calculateArea(points);
        areaText.setText(getString(R.string.s2_geo_area_result, points.size(), area, area / SQUARE_METRES_PER_MU));
    }

    /** Area of a polygon on the sphere, in square metres. */
    static double calculateArea(List<LatLng> polygon) {
        // For each edge, including the closing one, the longitude step in radians is multiplied by
        // 2 plus the sines of both end latitudes. The sum is scaled by R²/2, and the absolute
        // value makes clockwise and anticlockwise orders give the same area.
        double sum = 0;
        for (int i = 0; i < polygon.size(); i++) {
            LatLng p1 = polygon.get(i);
            // The modulo wraps the last point back to the first, which closes the polygon.
            LatLng p2 = polygon.get((i + 1) % polygon.size());
            sum += Math.toRadians(p2.longitude - p1.longitude)
                    * (2 + Math.sin(Math.toRadians(p1.latitude)) + Math.sin(Math.toRadians(p2.latitude)));
        }
        return Math.abs(sum * EARTH_RADIUS * EARTH_RADIUS / 2.0);
    }
}
