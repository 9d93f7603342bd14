/*
 * Base activity that sets up an AMap map and keeps the user's latest position. Subclasses call
 * initMapView to find the MapView and then initMap, which needs mapView to be set. The lifecycle
 * overrides pass resume, pause, save and destroy on to the MapView. Location updates fill
 * myLocation, which moveToMyLocation pans to, and camera-change callbacks record the visible
 * bounds and the centre used as a fallback location.
 */
package com.dorravex.OAConnect.UI.map;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.VisibleRegion;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.net.ResponseWrapper;

public class MapBaseActivity extends BaseNetWorkActivity implements AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMyLocationChangeListener {

    public MapView mapView;
    public AMap aMap;

    /**
     * Null until the first location update, or when the fallback centre is itself null.
     */
    protected LatLng myLocation;
    private LatLng lastCameraCenter;
    private LatLng visibleNorthEast;
    private LatLng visibleSouthWest;

    public void initMapView(){
        mapView = (MapView) findViewById(R.id.map);
    }

    /**
     * Does nothing while no location is known; otherwise pans the camera without changing the
     * zoom.
     */
    public void moveToMyLocation(){
        if (myLocation == null) {
            return;
        }
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLocation));
    }

    public void initMap() {
        // The null check makes repeat calls do nothing, so the first style and listener are kept.
        if (aMap == null) {
            aMap = mapView.getMap();

            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // The location dot updates every 5000 ms without recentring the camera; the built-in
            // location button and zoom controls are hidden and rotation gestures are off.
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
            myLocationStyle.interval(5000);
            aMap.setMyLocationStyle(myLocationStyle);

            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setScaleControlsEnabled(true);
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.setMyLocationEnabled(true);

            aMap.setOnMyLocationChangeListener(this);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Stores the corners and centre of the area now on screen; lastCameraCenter then serves as
        // the location when a null fix arrives.
        VisibleRegion region = aMap.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = region.latLngBounds;
        visibleNorthEast = latLngBounds.northeast;
        visibleSouthWest = latLngBounds.southwest;

        lastCameraCenter = aMap.getCameraPosition().target;
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks let subclasses that never call initMapView still use these lifecycle
        // methods.
        if (mapView != null) {
            mapView.setVisibility(View.VISIBLE);
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (location != null) {
            myLocation = new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            // With no fix, falls back to the last camera centre, which is null until a camera move
            // has finished.
            myLocation = lastCameraCenter;
        }
    }
}
