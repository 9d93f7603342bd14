/*
 * Centres the map at zoom 16 on the passed coordinates with a titled marker. On "navigate", it
 * builds one route link for each supported map app found installed on the device. The links fill a
 * list dialog, and the picked one is opened with ACTION_VIEW so that app can route to the place.
 * If no such app is installed, a toast says so and no dialog shows.
 */
package com.dorravex.OAConnect.UI.map;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.dorravex.OAConnect.Data.MapNavigationTypeEnum;
import com.dorravex.OAConnect.Model.map.MapNavigationListModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.thirdparty.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A place on the map ("lon", "lat", "poiname") with a marker; "navigate" offers the installed
 * external map apps (Baidu, Gaode) and hands the destination to the chosen one.
 */
public class MapNavigationLocationActivity extends MapBaseActivity {
    private double lat, lng;
    private String poiName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_map_navigation);
        initTitleBar(getString(R.string.s2_map_location_title), null);
        // Coordinates arrive as strings. A missing or malformed value becomes 0, so a bad extra
        // puts the marker at 0,0 instead of failing.
        lat = parse(getIntent().getStringExtra("lat"));
        lng = parse(getIntent().getStringExtra("lon"));
        poiName = StringUtil.nullToEmpty(getIntent().getStringExtra("poiname"));
        ((TextView) findViewById(R.id.s2_map_poiname)).setText(poiName);
        initMapView();
        mapView.onCreate(savedInstanceState);
        initMap();
        LatLng point = new LatLng(lat, lng);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
        aMap.addMarker(new MarkerOptions().position(point).title(poiName)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.zntserver_map_location1)));
        findViewById(R.id.s2_map_navigate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNavigations();
            }
        });
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private boolean installed(String packageName) {
        // getPackageInfo throws NameNotFoundException when no package of that name is installed,
        // and that exception is the only signal used here.
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showNavigations() {
        final List<MapNavigationListModel> list = new ArrayList<MapNavigationListModel>();
        // The place name is percent-encoded so that spaces, "&" or "|" in it cannot break the
        // link's query; for example "A B" becomes "A%20B".
        String name = Uri.encode(poiName);
        for (MapNavigationTypeEnum type : new MapNavigationTypeEnum[]{MapNavigationTypeEnum.baidu_external, MapNavigationTypeEnum.gaode_external}) {
            // Each of the two types has its own package name, label and link format. The first
            // link passes the point as latlng with coord_type gcj02; the second passes dlat and
            // dlon, with this app as sourceApplication.
            boolean baidu = type == MapNavigationTypeEnum.baidu_external;
            if (installed(baidu ? "com.baidu.BaiduMap" : "com.autonavi.minimap")) {
                list.add(new MapNavigationListModel(0, getString(baidu ? R.string.s2_map_baidu : R.string.s2_map_gaode), getString(R.string.lay_navigation), baidu
                        ? "baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:" + name + "&coord_type=gcj02&mode=driving"
                        : "androidamap://route?sourceApplication=" + getPackageName() + "&dlat=" + lat + "&dlon=" + lng + "&dname=" + name + "&dev=0&t=0"));
            }
        }
        if (list.isEmpty()) {
            ToastUtil.showToastRes(R.string.s2_map_no_app);
            return;
        }
        // titles is filled in list order, so the dialog's position indexes the same entry of list
        // to get its link.
        String[] titles = new String[list.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = list.get(i).getTitle();
        }
        DialogUtil.showListDialog(this, titles, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(list.get(position).getData())));
            }
        });
    }
}
