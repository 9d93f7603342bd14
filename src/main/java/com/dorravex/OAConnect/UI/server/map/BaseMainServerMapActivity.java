/*
 * Builds a map screen that shows service points for the selected sub-type and a detail panel for a
 * tapped point, leaving the data loading to subclasses. onCreate reads the intent extras, builds
 * the title bar and either a tab pager or a single item, then asks for location permission. A
 * grant posts a message that configures the AMap map and calls initMapData. Camera settles decide
 * through shouldRefresh whether to call refreshListener. A nearby search posts request 1, whose
 * parsed points are drawn as marker bitmaps through a ThreadPoolManager task. A marker tap posts
 * request 2, whose parsed result goes to bottomListener; currentId, shouldRefresh, selectedMarker
 * and the bitmap arrays are shared by these paths.
 */
package com.dorravex.OAConnect.UI.server.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.VisibleRegion;
import com.dorravex.OAConnect.Adapter.server.ZntServerFunctionSubTypePagerAdapter;
import com.dorravex.OAConnect.Manager.parser2.MapBottomParser;
import com.dorravex.OAConnect.Manager.parser2.MapPointParser;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.server.ZntServerMapBottom;
import com.dorravex.OAConnect.Model.server.function.ZntServerFunction;
import com.dorravex.OAConnect.Model.server.function.ZntServerFunctionMapPoint;
import com.dorravex.OAConnect.Model.server.function.ZntServerFunctionNearbySearch;
import com.dorravex.OAConnect.Model.server.function.ZntServerFunction_Item;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.LoginActivity;
import com.dorravex.OAConnect.UI.area.AreaChoiceProvinceActivity;
import com.dorravex.OAConnect.UI.server.MapMarker;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.BitmapUtils;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.MapUtils;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.StatisticsUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.view.ZntServerMapBottomTopView;
import com.dorravex.OAConnect.view.ZntServerMapFunctionRightMenuView;
import com.dorravex.OAConnect.view.slidingtab.SlidingTabLayout;
import com.dorravex.OAConnect.webbrower.WebViewUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses implement initMapData, clearSearchState and prepareItemSwitch, and set
 * refreshListener, bottomListener and markerViewFactory. With refreshListener null, camera moves
 * never trigger a refresh. With markerViewFactory null, showMarkers adds no markers. With
 * bottomListener null, tapping a marker sends the detail request but nothing is shown.
 */
public abstract class BaseMainServerMapActivity extends BaseNetWorkActivity implements OnClickListener,
        AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener,
        AMap.OnMyLocationChangeListener {

    /**
     * Read from extra "i1". When it is non-null and isPublic() is true, its data list feeds the
     * tab pager; otherwise the screen works on currentItem alone.
     */
    ZntServerFunction serverFunction;
    /**
     * Read from extra "i2" and replaced on each tab selection. Its id becomes currentId, its func
     * supplies the right menu and the left float button, and its isPoiLogin flag gates marker
     * taps.
     */
    ZntServerFunction_Item currentItem;
    protected LinearLayout serverBottomLayout, bottomCloseLayout, bottomGoodsListLayout;
    protected ZntServerMapBottomTopView bottomTopView;
    protected TextView shopNoDataText, shopUrlGoText, bottomTitleText;
    protected View bottomTopLine;
    /**
     * Receives detail data from request 2 and is asked whether its panel is showing before a
     * marker re-requests details.
     */
    public MapBottomListener bottomListener;
    public LinearLayout funcButtonLayout;
    /**
     * Called from onCameraChangeFinish only while shouldRefresh is true. It is the only path by
     * which camera movement leads to a new search.
     */
    protected RefreshListener refreshListener;
    /**
     * Holds the most recent marker-drawing task so that onDestroy can cancel it.
     */
    ThreadTask pointTask;
    private RelativeLayout leftBar, rightBar;
    private TextView locationText;
    private TextView commonTitleText;
    private ViewPager viewPager;
    private List<ZntServerFunction_Item> items;
    private ImageView locationButton, zoomInButton, zoomOutButton;
    protected ImageView leftFloatImage;
    protected ZntServerMapFunctionRightMenuView rightMenuView;
    public MapView mapView;
    public AMap aMap;
    public MarkerViewFactory markerViewFactory;
    /**
     * centerLatLng and the two corners are rewritten on every camera settle. lastCenterLatLng
     * moves only when a refresh actually fires. myLocation comes from a successful location fix,
     * or from centerLatLng when no fix exists at search time.
     */
    public LatLng centerLatLng, lastCenterLatLng, northeastLatLng, southwestLatLng, myLocation;
    /**
     * Slots are indexed by a point's position in the response list, so points at index 30 or
     * higher are drawn but not stored. recycleBitmaps empties both arrays.
     */
    public Bitmap[] markerBitmaps = new Bitmap[30];
    public Bitmap[] secondaryBitmaps = new Bitmap[30];
    /**
     * First point of the last list that was drawn. A new response whose first point equals it
     * leaves the existing markers on the map.
     */
    ZntServerFunctionMapPoint lastFirstPoint;
    /**
     * Type id sent with both nearby and detail requests. It stays "" until initViews picks an
     * item; requestMarkerDetail parses it as an int.
     */
    protected String currentId = "";
    /**
     * Passed as the count argument to CommonUtils.randomNumbers in showMarkers. A list holding
     * this many points or fewer gets an empty random list instead.
     */
    protected int randomSampleSize = 8;//随机出现标签的间隔数
    /**
     * Reset to 20 on each redraw, then lowered to the list size when the list is smaller. For
     * example, 12 points give 12 and 35 points give 20.
     */
    protected int maxMarkerCount = 20;//最大标签数
    MapBottomInfo mapBottomInfo;
    /**
     * Slot i holds the marker drawn for point i. clearMarkers destroys the markers and nulls the
     * slots.
     */
    private MapMarker[] mapMarkers = new MapMarker[30];
    /**
     * Marker currently drawn in the active style. A full redraw resets it to null so the new
     * markers all start inactive.
     */
    private Marker selectedMarker;
    private String cityName;
    /**
     * Set true by a first location fix, area moves, tab switches before the first load and map
     * taps, and set false once a refresh fires. onCameraChangeFinish recomputes it on every
     * settle.
     */
    private boolean shouldRefresh = true;  // 是否应该刷新地图列表  开启定位 加拖动地图时
    /**
     * Forces the first settle with an unmoved center to refresh. resetMapState arms it again.
     */
    private boolean firstCameraChange = true;
    protected String extraParam = "";
    /**
     * Recorded when a detail request is sent. onMarkerClick compares them with a tapped point to
     * skip a repeat request while the panel is open.
     */
    protected String selectedSid = "";
    protected String selectedItemId = "";
    /**
     * Order matters: initViews reads serverFunction and currentItem, so readIntentExtras must run
     * first. initViews also writes commonTitleText, which initTitleBar looks up. The permission
     * request comes last so the map is set up only after every view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zntserver_map_function);
        readIntentExtras();
        initTitleBar();
        initViews(savedInstanceState);
        checkLocationPermission(savedInstanceState);
    }

    /**
     * mapView.onCreate must receive the saved state before the map is used. When serverFunction is
     * missing or not public, currentItem from extra "i2" is required, since its title and id are
     * read at once.
     */
    private void initViews(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        locationButton = (ImageView) findViewById(R.id.iv_map_location);
        zoomInButton = (ImageView) findViewById(R.id.iv_map_zoom_in);
        zoomOutButton = (ImageView) findViewById(R.id.iv_map_zoom_out);
        rightMenuView = (ZntServerMapFunctionRightMenuView) findViewById(R.id.RightMenuView);
        leftFloatImage = (ImageView) findViewById(R.id.map_left_float_iv);
        funcButtonLayout = (LinearLayout) findViewById(R.id.map_func_button);

        LinearLayout zntserver_map_subtype_bar_layout = (LinearLayout) findViewById(R.id.zntserver_map_subtype_bar_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        final SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        // Hidden by default. It is shown again only when the function has more than one sub-item.
        zntserver_map_subtype_bar_layout.setVisibility(View.GONE);
        if (serverFunction != null && serverFunction.isPublic()) {
            findViewById(R.id.zntserver_map_bar_tab_line).setVisibility(View.VISIBLE);
            commonTitleText.setText(serverFunction.getTitle());
            items = new ArrayList<>();
            // The pager and tab count use the function's data list, and later code indexes this
            // list by tab position.
            items = serverFunction.getData();
            viewPager.setAdapter(new ZntServerFunctionSubTypePagerAdapter(getSupportFragmentManager(), items));
            tabs.setCustomTabView(R.layout.slidingtab_tab_text, R.id.text1);
            tabs.setSelectedIndicatorColors(getResources().getColor(R.color.theme));
            tabs.setDistributeEvenly(false);
            tabs.setListSize(items.size());
            tabs.setViewPager(viewPager);
            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    // currentItem switches to the new tab and the panel closes before the login
                    // check. As a result, currentItem has already changed even when the login
                    // screen is opened instead.
                    currentItem = items.get(i);
                    closeBottomDialog();
                    //微服务Home点击事件
                    trackHomeClick(serverFunction.getTitle() + "_" + currentItem.getTitle());
                    AppLog.info("map---------------------i[" + i + "]name[" + currentItem.getTitle() + "]id[" + currentItem.getId() + "]");
                    // The new item takes over only when it needs no login or the user is logged
                    // in. Otherwise currentId, the right menu and the markers stay on the previous
                    // item while the login screen opens.
                    if (!currentItem.isLogin()||(currentItem.isLogin()&&isLogin())) {//该模块不需要登录 或者 需要登录 并且已经登录的情况下
                        viewPager.setCurrentItem(i);
                        // The subclass hook runs before currentId and the right menu move to the
                        // new item.
                        prepareItemSwitch();
                        currentId = currentItem.getId();
                        rightMenuView.setMenuData(currentItem.getFunc(), currentId);
                        updateLeftFloatButton(currentItem);
                        // While isFirstLoad is still true, no search has been sent yet, so the
                        // code only arms shouldRefresh and lets the next camera settle load
                        // points. Later switches search at once with the new currentId.
                        if (isFirstLoad) {
                            shouldRefresh = true;
                        } else {
                            searchNearbyByType();
                        }
                    } else {
                        toLoginActivity();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            pagerInitialized = true;
            // An item passed through "i2" keeps its id and menu, and the tab given by "i3" is
            // selected. Otherwise the first item is used, so the data list must not be empty.
            if (currentItem != null) {
                currentId = currentItem.getId();
                rightMenuView.setMenuData(currentItem.getFunc(), currentId);
                tabs.setDefalutTable(initialTab);
            } else {
                currentId = items.get(0).getId();
                rightMenuView.setMenuData(items.get(0).getFunc(), currentId);
                currentItem = items.get(0);
            }
            if (serverFunction.getData().size() > 1) {
                zntserver_map_subtype_bar_layout.setVisibility(View.VISIBLE);
            } else {
                // With a single sub-item the tab bar stays hidden, and the title shows the item's
                // title instead of the function's.
                commonTitleText.setText(currentItem.getTitle());
            }
            updateLeftFloatButton(currentItem);
        } else {
            commonTitleText.setText(currentItem.getTitle());

            clearSearchState();
            ZntServerFunctionNearbySearch zntServerNearbySearch = new ZntServerFunctionNearbySearch("090001");
            zntServerNearbySearch.setType(currentItem.getId());
            currentId = currentItem.getId();
            rightMenuView.setMenuData(currentItem.getFunc(), currentId);
            updateLeftFloatButton(currentItem);
            // The tracked label is the function title plus an underscore plus the item title, for
            // example "Food" and "Shops" give "Food_Shops". A missing function or empty function
            // title leaves only the item title.
            trackHomeClick((serverFunction != null && StringUtil.isNotEmpty(serverFunction.getTitle()) ? (serverFunction.getTitle() + "_") : "") + currentItem.getTitle());
        }

        serverBottomLayout = (LinearLayout) findViewById(R.id.server_bottom);
        bottomCloseLayout = (LinearLayout) findViewById(R.id.zntserver_map_bottom_dialog_close);
        bottomTopView = (ZntServerMapBottomTopView) findViewById(R.id.zntserver_map_bottom_top_layout);
        bottomGoodsListLayout = (LinearLayout) findViewById(R.id.zntserver_map_bottom_goodslist_layout);
        shopNoDataText = (TextView) findViewById(R.id.map_pig_bottom_shop_not_data);
        shopUrlGoText = (TextView) findViewById(R.id.map_pig_bottom_shop_url_go);
        bottomTitleText = (TextView) findViewById(R.id.rl3_title);
        bottomTopLine = findViewById(R.id.zntserver_map_bottom_top_line);
        shopNoDataText.setVisibility(View.GONE);
        shopUrlGoText.setVisibility(View.GONE);
        // The close button only delegates to bottomListener and does not change isBottomVisible.
        bottomCloseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomListener != null)
                    bottomListener.dismiss();
            }
        });
    }

    /**
     * Arms both flags so that the next camera settle triggers a refresh even if the center has not
     * moved. The subclass search state is cleared at the same time.
     */
    public void resetMapState() {
        shouldRefresh = true;
        firstCameraChange = true;
        clearSearchState();
    }

    private void setZoomClickListeners() {
        locationButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
    }

    /**
     * Sets commonTitleText, which initViews then fills. The right bar opens the area picker with
     * request 200, and onActivityResult acts on result code 10101.
     */
    protected void initTitleBar() {
        rightBar = (RelativeLayout) findViewById(R.id.bar_right);
        leftBar = (RelativeLayout) findViewById(R.id.bar_left);
        locationText = (TextView) findViewById(R.id.bar_left_location_textview);
        commonTitleText = (TextView) findViewById(R.id.bar_main_znt_server_common_title);

        //设置并保持标题的单行显示
        commonTitleText.setSingleLine();
        commonTitleText.setEllipsize(TextUtils.TruncateAt.END);
        commonTitleText.setLines(1);

        leftBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AreaChoiceProvinceActivity.class);
                intent.putExtra("source", "BaseServerFragment");
                startActivityForResult(intent, 200);
            }
        });
    }

    /**
     * A null argument falls back to the first tab item, which needs the pager branch to have
     * filled items. The image is shown only when the item's func has a left list, and it uses the
     * first entry's icon. An item that needs login while logged out opens the login screen.
     */
    public void updateLeftFloatButton(ZntServerFunction_Item itemModel) {
        if (itemModel == null) {
            itemModel = items.get(0);
        }
        if (!itemModel.isLogin()||(itemModel.isLogin()&&isLogin())) {
            if (itemModel.getFunc().getLeft() != null) {
                leftFloatImage.setVisibility(View.VISIBLE);
                leftFloatImage.setOnClickListener(this);
                String icon = itemModel.getFunc().getLeft().get(0).getIcon();
                if (!StringUtil.isEmpty(icon)) {
                    ImageLoader.display(icon, leftFloatImage);
                }
            }
        } else {
            toLoginActivity();
        }
    }

    /**
     * A grant posts message 0 so that map setup runs through mainHandler. On denial only a toast
     * is shown, so initAMap and initMapData never run and the map stays unconfigured.
     */
    public void checkLocationPermission(Bundle savedInstanceState) {
        PermissionHelper.requestLocationStoragePhone(BaseMainServerMapActivity.this, new PermissionCallback() {
            @Override
            public void onGranted() {
                mainHandler.sendEmptyMessage(0);
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.showToastRes(R.string.Permissons_Not_Location);
            }
        });
    }

    /**
     * Reads extras "i1", "i2" and "i3"; initialTab defaults to 0 when "i3" is absent.
     */
    public void readIntentExtras() {
        serverFunction = (ZntServerFunction) getIntent().getSerializableExtra("i1");
        currentItem = (ZntServerFunction_Item) getIntent().getSerializableExtra("i2");
        initialTab = getIntent().getIntExtra("i3", 0);
    }

    /**
     * The order is needed: resetMapState arms the first refresh before listeners exist, and
     * initAMap must create aMap before initMapData lets the subclass use it.
     */
    Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                resetMapState();
                setZoomClickListeners();
                initAMap();
                initMapData();
            }
        }
    };

    /**
     * Reuses an existing map object and turns off the built-in location button and zoom controls,
     * since this screen has its own buttons. It then registers this activity for location, tap,
     * marker and camera callbacks and starts at defaultZoom, 10.1.
     */
    public void initAMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏地图放大缩小按钮
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setRotateGesturesEnabled(false);//设置地图不可以旋转
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);
        //定位间隔 5 秒
        myLocationStyle.interval(5000);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(defaultZoom));
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
    }

    /**
     * When a latitude is given without a zoom, zoom 10 is used. The camera moves only when both
     * lat and lng are non-empty. For example, zoom "", lat "30.5", lng "114.3" moves to that point
     * at zoom 10.0 and arms a refresh. Non-numeric strings throw NumberFormatException.
     */
    public void moveToArea(String zoom, String lat, String lng) {
        Float f_zoom;
        AppLog.info("map---zoom:" + zoom + ";lat==" + lat + ";lng===" + lng);
        if (StringUtil.isNotEmpty(lat) && StringUtil.isEmpty(zoom)) {
            zoom = "10";
        }

        if (StringUtil.isNotEmpty(lat) && StringUtil.isNotEmpty(lng)) {
            f_zoom = Float.parseFloat(zoom);
            shouldRefresh = true;
            moveCamera(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), f_zoom);
        }
    }

    /**
     * A null target is ignored. currentZoom is updated at once, before onCameraChangeFinish
     * reports the settled zoom.
     */
    public void moveCamera(LatLng latlng, float zoom) {
        if (latlng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));
            currentZoom = zoom;
        }
    }


    /**
     * Forwards the lifecycle to MapView, as the AMap MapView requires.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    /**
     * lastZoom is the zoom at the last refresh that fired and is compared with currentZoom to
     * detect a zoom change. defaultZoom is also the starting zoom set by initAMap.
     */
    float currentZoom = 0;
    float defaultZoom = 10.1f;
    float lastZoom = defaultZoom;

    /**
     * The pending drawing task is cancelled first, then the map view is destroyed, the map is
     * cleared and the stored marker bitmaps are recycled.
     */
    @Override
    public void onDestroy() {
        if (pointTask != null) {
            ThreadPoolManager.getInstance().cancelTask(pointTask);
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (aMap != null) {
            aMap.clear();
        }
        recycleBitmaps();
        System.gc();
        super.onDestroy();
    }

    /**
     * Reads errorCode, errorInfo, locationType and City from the location extras; errorCode 0
     * counts as a good fix. Only the first good fix sets the city label and arms a refresh. The
     * location button stays enabled only while fixes succeed.
     */
    @Override
    public void onMyLocationChange(Location location) {
        if (location != null && location.getExtras() != null) {
            Bundle infoBundle = location.getExtras();
            String errorInfo = infoBundle.getString("errorInfo");

            int locationType = infoBundle.getInt("locationType");
            int errorCode = infoBundle.getInt("errorCode");
            if (errorCode == 0) {
                myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                if (cityName == null) {
                    cityName = infoBundle.getString("City");
                    locationText.setText(cityName);
                    shouldRefresh = true;
                }
                AppLog.debug("服务地图定位信息 errorInfo: " + errorInfo + " locationType: " + locationType);
                locationButton.setEnabled(true);
            } else {
                locationButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * The zoom buttons are disabled with their alternate image at the max or min zoom. The visible
     * bounds, center and zoom are then stored for the next search.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (cameraPosition.zoom == aMap.getMaxZoomLevel()) {
            zoomInButton.setImageResource(R.drawable.map_zoom_in_enable);
            zoomInButton.setEnabled(false);
        } else {
            zoomInButton.setImageResource(R.drawable.map_zoom_in_normal);
            zoomInButton.setEnabled(true);
        }
        if (cameraPosition.zoom == aMap.getMinZoomLevel()) {
            zoomOutButton.setImageResource(R.drawable.map_zoom_out_enable);
            zoomOutButton.setEnabled(false);
        } else {
            zoomOutButton.setImageResource(R.drawable.map_zoom_out_normal);
            zoomOutButton.setEnabled(true);
        }
        Projection projection = aMap.getProjection();
        VisibleRegion visibleRegion = projection.getVisibleRegion();
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        northeastLatLng = latLngBounds.northeast;
        southwestLatLng = latLngBounds.southwest;
        centerLatLng = aMap.getCameraPosition().target;
        currentZoom = aMap.getCameraPosition().zoom;
        if (lastCenterLatLng == null) {
            lastCenterLatLng = centerLatLng;
        }
        AppLog.info("BaseMapFragment======================onCameraChangeFinish");
        // Example: on the first settle lastCenterLatLng equals the center, so the distance is 0
        // and firstCameraChange forces a refresh. After that, an unmoved center or a nearby one
        // refreshes only when MapUtils.isZoomLevelChanged reports a zoom change. A center that
        // MapUtils.isFarApartOnScreen judges far apart always refreshes.
        if (MapUtils.getScreenPixelDistance(aMap, centerLatLng, lastCenterLatLng) == 0) {
            if (firstCameraChange) {
                firstCameraChange = false;
                shouldRefresh = true;
            } else {
                shouldRefresh = MapUtils.isZoomLevelChanged(lastZoom, currentZoom);
            }
        } else {
            if (MapUtils.isFarApartOnScreen(aMap, centerLatLng, lastCenterLatLng)) {
                shouldRefresh = true;
            } else {
                shouldRefresh = MapUtils.isZoomLevelChanged(lastZoom, currentZoom);
            }
        }
        // lastCenterLatLng and lastZoom advance only when a refresh fires, so several small pans
        // add up until the center counts as far apart.
        if (refreshListener != null && shouldRefresh) {
            refreshListener.onRefresh();
            shouldRefresh = false;
            lastCenterLatLng = centerLatLng;
            lastZoom = currentZoom;
        }
        // Every camera settle closes the detail panel, whether or not a refresh fired.
        closeBottomDialog();
    }

    /**
     * Zoom buttons animate one level over 400 ms. The location button recenters on myLocation and
     * is enabled only after a good fix. The left float image opens its first left entry's URL,
     * subject to that entry's login flag, and does nothing when the URL is empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_map_zoom_in:
                aMap.animateCamera(CameraUpdateFactory.zoomIn(), 400, null);
                break;
            case R.id.iv_map_zoom_out:
                aMap.animateCamera(CameraUpdateFactory.zoomOut(), 400, null);
                break;
            case R.id.iv_map_location:
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLocation));
                break;
            case R.id.map_left_float_iv:
                if (currentItem != null) {
                    if (!currentItem.getFunc().getLeft().get(0).isLogin() || (currentItem.getFunc().getLeft().get(0).isLogin() && isLogin())) {
                        String url = currentItem.getFunc().getLeft().get(0).getUrl();
                        if (!StringUtil.isEmpty(url)) {
                            WebViewUtil.toWebViewActivity(currentItem.getFunc().getLeft().get(0).getUrl(), mContext);
                        }
                    } else {
                        toLoginActivity();//去登陆
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the selected marker's info window and the detail panel. dismissMarkerInfo also arms
     * shouldRefresh.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        dismissMarkerInfo();
        closeBottomDialog();
    }

    /**
     * Points with click type 1 load details and type 2 open their URL; -1 and other values do
     * nothing. The tap is gated by currentItem's isPoiLogin flag. Returning true tells AMap the
     * tap has been handled.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        shouldRefresh = false;
        final ZntServerFunctionMapPoint model = (ZntServerFunctionMapPoint) marker.getObject();
        AppLog.info("map------------poi--login:" + currentItem.isPoiLogin() + "----user--login:" + isLogin());
        if (!currentItem.isPoiLogin() || (currentItem.isPoiLogin() && isLogin())) {
            if (model.getClickType() != -1) {
                if (model.getClickType() == 1) {
                    boolean isShowBottomDialog = false;
                    // A missing listener is treated the same as a panel that is already showing.
                    if (bottomListener == null || bottomListener.isDialogShowing()) {
                        isShowBottomDialog = true;
                    }
                    // When the same point is tapped again while it is still selected, details are
                    // re-requested only if the panel is closed. Any other point is restyled as
                    // selected first and then requested.
                    if (selectedSid.equals(model.getSid()) && selectedItemId.equals(model.getId()) && model.isState()) {// 避免重复请求数据
                        if (!isShowBottomDialog) {//如果数据项相同而且对话框消失的情况下才进行单点请求
                            requestMarkerDetail(model.getId(), model.getSid(), model.getOrigin(), currentId);
                        }
                    } else {//将当前点设为选中，还原原来选中的点
                        setMarkerSelected(true, marker);
                        requestMarkerDetail(model.getId(), model.getSid(), model.getOrigin(), currentId);
                    }
                } else if (model.getClickType() == 2) {
                    WebViewUtil.toWebViewActivity(model.getUrl(), mContext);
                }
            }
        } else {
            toLoginActivity();
        }
        return true;
    }

    //点击marker后切换选中与未选中的样式（active 选中）
    private synchronized void setMarkerSelected(boolean active, Marker showCurrentMarker) {
        Bitmap bitmap1, bitmap2;
        try {
            if (selectedMarker != null) {
                ZntServerFunctionMapPoint model = (ZntServerFunctionMapPoint) selectedMarker.getObject();
                model.setState(!active);

                View mapMarkerView = markerViewFactory.createMarkerView(model, !active);

                bitmap1 = viewToBitmap(mapMarkerView);
                // A previous marker gets its tip only when MarkerTipHelper shows tips for it and
                // the zoom is not an icon-only level. The tip is combined with the icon at the
                // point's stored quadrant.
                if (MarkerTipHelper.isShowTip(model)) {
                    if (MarkerTipHelper.isIconOnlyZoom(currentZoom)) {
                        selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap1));
                    } else {
                        if (StringUtil.isNotEmpty(model.getTips())) {
                            bitmap2 = BitmapUtils.createTipBitmap((Activity) mContext, model.getTips(), 12);
                            if (bitmap2 == null) {
                                AppLog.error("map-------bitmap2-----is null");
                            }
                            if (bitmap1 == null) {
                                AppLog.error("map-------bitmap1-----is null");
                            }
                            Bitmap bitmap = BitmapUtils.combineQuadrantBitmap(bitmap1, bitmap2, model.getQuadrant());
                            selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                            bitmap2.recycle();
                            bitmap1.recycle();
                        } else {
                            selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap1));
                            bitmap1.recycle();
                        }
                    }
                } else {
                    selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap1));
                }
            }
            if (showCurrentMarker != null) {
                ZntServerFunctionMapPoint model = (ZntServerFunctionMapPoint) showCurrentMarker.getObject();
                model.setState(active);
                if (model != null) {
                    if (model.getInfoPostion() == null) {
                        AppLog.info("basemap-onclickmark---getInfoPostion is null");
                    }
                    if (model.getTips() == null) {
                        AppLog.info("basemap-onclickmark---getTips is null");
                    }
                    View mapMarkerView = markerViewFactory.createMarkerView(model, active);

                    bitmap1 = viewToBitmap(mapMarkerView);
                    if (StringUtil.isNotEmpty(model.getTips())) {
                        bitmap2 = BitmapUtils.createTipBitmap((Activity) mContext, model.getTips(), 15);

                        Bitmap bitmap = BitmapUtils.combineQuadrantBitmap(bitmap1, bitmap2, model.getQuadrant());
                        showCurrentMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        bitmap2.recycle();
                        bitmap1.recycle();
                    } else {
                        showCurrentMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap1));
                        bitmap1.recycle();
                    }
                }
                selectedMarker = showCurrentMarker;
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * The point object is attached to the marker so onMarkerClick can read it back. If the icon
     * descriptor cannot be built, the default location drawable is used instead.
     */
    public MapMarker addMarker(LatLng latlng, ZntServerFunctionMapPoint markerObj, Bitmap bitmap) {
        MapMarker map_marker = new MapMarker(latlng.latitude, latlng.longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        BitmapDescriptor bitmapDescriptor = null;
        try {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            markerOptions.icon(bitmapDescriptor);
        } catch (Exception e) {
            e.printStackTrace();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.zntserver_map_location1));
        }
        markerOptions.title(markerObj.getTips());
        markerOptions.position(latlng);
        markerOptions.visible(true);
        markerOptions.draggable(false);

        Marker marker = aMap.addMarker(markerOptions);
        marker.setObject(markerObj);
        map_marker.marker = marker;
        return map_marker;
    }

    /**
     * Used when drawing a point's custom bitmap fails. The marker is placed on the map but not
     * stored in mapMarkers.
     */
    public MapMarker addDefaultMarker(LatLng latlng, ZntServerFunctionMapPoint markerObj) {
        MapMarker map_marker = new MapMarker(latlng.latitude, latlng.longitude);
        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.zntserver_map_location1));

        markerOptions.title(markerObj.getTips());
        markerOptions.position(latlng);
        markerOptions.visible(true);
        markerOptions.draggable(false);

        Marker marker = aMap.addMarker(markerOptions);
        marker.setObject(markerObj);
        map_marker.marker = marker;

        return map_marker;
    }

    /**
     * The map is cleared and the stored bitmaps recycled first. Then each tracked marker's icons
     * are recycled, the marker is destroyed and its slot is set to null, so every slot is empty
     * afterwards.
     */
    public synchronized void clearMarkers() {
        aMap.clear();
        recycleBitmaps();
        for (int i = 0; i < mapMarkers.length; i++) {
            if (mapMarkers[i] != null && mapMarkers[i].marker != null) {
                if (mapMarkers[i].marker.getIcons().size() > 0) {
                    for (int r = 0; r < mapMarkers[i].marker.getIcons().size(); r++) {
                        mapMarkers[i].marker.getIcons().get(r).getBitmap().recycle();
                        mapMarkers[i].marker.getIcons().get(r).recycle();
                    }
                }
                mapMarkers[i].marker.getIcons().clear();
                mapMarkers[i].marker.destroy();
                mapMarkers[i].marker = null;
                mapMarkers[i] = null;
            }
        }
    }

    /**
     * Measuring with UNSPECIFIED lets the view take its natural size, and layout gives it those
     * bounds before the drawing cache is built. The bitmap is taken from the cache before caching
     * is turned off again.
     */
    private Bitmap viewToBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        if (bitmap == null) {
            AppLog.error("map-------bitmap--3---is null");
        }
        return bitmap;
    }

    //隐藏原有已提示
    public void dismissMarkerInfo() {
        if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
        }
        shouldRefresh = true;
    }

    //提交请求获取标签数据
    public synchronized void searchNearby(final ZntServerFunctionNearbySearch zntServerNearbySearch) {
        if (!NetworkManager.getInstance().isAnyNetworkConnected()) {
            ToastUtil.showToastRes(R.string.notNetTitle);
        } else {
            clearAllTask();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestNearbySearch(zntServerNearbySearch);//正式提交 标签数据和详情数据
                }
            }, 1000);
        }
    }

    //正式提交 标签数据和详情数据
    public synchronized void requestNearbySearch(ZntServerFunctionNearbySearch zntServerNearbySearch) {
        if (myLocation == null) {
            myLocation = centerLatLng;// 若未开启定位 则取地图焦点中心点
        }
        if (centerLatLng == null || myLocation == null) {
            return;
        }

        zntServerNearbySearch.setMylocation_latlng(myLocation);//我的位置
        zntServerNearbySearch.setZoomLevel(currentZoom);
        zntServerNearbySearch.setCenter_latlng(centerLatLng);
        zntServerNearbySearch.setNortheast_latlng(northeastLatLng);
        zntServerNearbySearch.setSouthwest_latlng(southwestLatLng);

        String progressContent = "";
        if (isFirstLoad) {
            progressContent = getString(R.string.progress_load);
            isFirstLoad = false;
        }
        zntServerNearbySearch.setVersion(2);
        httpPost(1, progressContent,
                ResponseParser.buildRequest("090001", zntServerNearbySearch.getVersion(), zntServerNearbySearch.getAttre(), zntServerNearbySearch.getDomains()));

        AppLog.info("BaseMapFragment-REQUEST===" + ResponseParser.buildRequest("090001", zntServerNearbySearch.getVersion(), zntServerNearbySearch.getAttre(), zntServerNearbySearch.getDomains()).toString());
    }

    //获取底部详情数据
    public void requestMarkerDetail(String id, String sid, String origin, String type) {
        if (!NetworkManager.getInstance().isAnyNetworkConnected()) {
            ToastUtil.showToastRes(R.string.notNetTitle);
        } else {
            if (type.equals("-1")) {
            }
            if (type.equals("-2")) {
            }
            JsonObject attre = new JsonObject();
            attre.addProperty("type", Integer.parseInt(type));
            attre.addProperty("id", id);
            attre.addProperty("sid", sid);
            selectedSid = sid;
            selectedItemId = id;
            attre.addProperty("origin", Integer.parseInt(origin));
            httpPost(2, "", ResponseParser.buildRequest("090002", 2, attre, null));
            AppLog.info("BaseMapFragment-REQUEST===" + ResponseParser.buildRequest("090002", 2, attre, null).toString());
        }
    }

    /**
     * Request 1 parses points for currentId and redraws through a thread-pool task only when the
     * list is empty or its first point changed. An error code clears every marker. Request 2
     * attaches the selected marker's position to the parsed detail and shows it, and an error code
     * shows a toast.
     */
    @Override
    protected void networkCallBack(ResponseWrapper message) {
        switch (message.requestCode) {
            case 1://  点返回==标签数据成功
                if (message.response.code == 0) {
                    AppLog.info("BaseMapFragment-networkCallBack===" + message.response.domains.toString());
                    final List<ZntServerFunctionMapPoint> markerModelList = MapPointParser.getInstance().parsePoints(message.response.domains, currentId);
                    pointTask = new ThreadTask();
                    pointTask.setName("BaseMapFragment_REQUEST_CODE_1");
                    pointTask.setCallback(new ThreadTask.TaskCallback() {
                        @Override
                        public void onRun() {
                            showMarkers(markerModelList);
                        }
                    });
                    // 第一个点未变时不重新绘制
                    if (markerModelList.size() == 0 || lastFirstPoint == null || !lastFirstPoint.equals(markerModelList.get(0))) {
                        clearMarkers();// 清除所有标签
                        ThreadPoolManager.getInstance().runTask(pointTask);
                    }
                } else {
                    clearMarkers();// 全部清除标签
                }
                break;
            case 2://   标签数据==详情
                if (message.response.code == 0) {
                    ZntServerMapBottom zntServerMapBottom = MapBottomParser.getInstance().parseMapBottom(message.response.domains);
                    if (selectedMarker != null) {
                        zntServerMapBottom.setPosition(selectedMarker.getPosition());//为底部信息添加经纬度
                    }
                    showBottomDialog(zntServerMapBottom);
                } else {
                    ToastUtil.showToastRes(R.string.map_server_data_error_info_toast);
                }
                break;
            default:
                break;
        }
    }

    //一次显示多个标签
    public synchronized void showMarkers(List<ZntServerFunctionMapPoint> zntServerModelList) {
        if (zntServerModelList.size() <= 0) {//删除地图上所有标签
            clearMarkers();
            lastFirstPoint = null;
        } else {
            if (zntServerModelList.size() > 0 && lastFirstPoint != null && lastFirstPoint.equals(zntServerModelList.get(0))) {
                // 第一个点未变，不重新绘制
            } else {
                lastFirstPoint = zntServerModelList.get(0);// 取第一个点作保存
                clearMarkers();// 每次都清除所有标签
                selectedMarker = null;

                maxMarkerCount = 20;//最大标签数
                if (zntServerModelList.size() <= maxMarkerCount) {
                    maxMarkerCount = zntServerModelList.size();
                }
                // Example: 12 points give randomNumbers(8, 0, 12); 8 or fewer points replace the
                // result with an empty list.
                ArrayList<Integer> randomNumberList = CommonUtils.randomNumbers(randomSampleSize, 0, maxMarkerCount);
                if (zntServerModelList.size() <= randomSampleSize) {
                    randomNumberList = new ArrayList<>();
                }
                boolean isShow;
                int mQuadrant = 0;// 1-4象限数字
                // Points are drawn from last to first. Quadrants cycle 1 to 4 in drawing order, so
                // with 6 points indexes 5,4,3,2,1,0 get quadrants 1,2,3,4,1,2.
                for (int i = zntServerModelList.size() - 1; i >= 0; i--) {
                    ZntServerFunctionMapPoint model = zntServerModelList.get(i);
                    try {
                        LatLng latlng = new LatLng(Double.parseDouble(model.getLat()), Double.parseDouble(model.getLng()));
                        // Each point stores the shared random list, its index and the list size
                        // before MarkerTipHelper.isShowTip decides whether it gets a tip.
                        model.setInfoPostion(randomNumberList);
                        model.setIndex(i);
                        model.setSize(zntServerModelList.size());

                        isShow = MarkerTipHelper.isShowTip(model);
                        if (markerViewFactory != null) {
                            mQuadrant++;
                            if (mQuadrant > 4) {
                                mQuadrant = 1;
                            }
                            try {
                                model.setQuadrant(mQuadrant);
                                View mapMarkerView = markerViewFactory.createMarkerView(model, false);
                                Bitmap bitmap1 = viewToBitmap(mapMarkerView), bitmap2;
                                MapMarker mapMarklatLng;
                                if (isShow) {
                                    // At an icon-only zoom the plain icon is used. Otherwise the
                                    // size 12 tip is combined in the point's quadrant, and the
                                    // plain icon is the fallback when building the tip throws.
                                    if (MarkerTipHelper.isIconOnlyZoom(currentZoom)) {
                                        mapMarklatLng = addMarker(latlng, model, bitmap1);
                                    } else {
                                        try {
                                            bitmap2 = BitmapUtils.createTipBitmap((Activity) mContext, model.getTips(), 12);//小样式地图标签
                                            bitmap1 = BitmapUtils.combineQuadrantBitmap(bitmap1, bitmap2, mQuadrant);
                                            mapMarklatLng = addMarker(latlng, model, bitmap1);
                                            bitmap2.recycle();
                                        } catch (Exception ext) {
                                            ext.printStackTrace();
                                            mapMarklatLng = addMarker(latlng, model, bitmap1);
                                        }
                                    }
                                    if (markerBitmaps.length > i) {
                                        markerBitmaps[i] = bitmap1;
                                    }
                                } else {
                                    mapMarklatLng = addMarker(latlng, model, bitmap1);
                                    if (markerBitmaps.length > i) {
                                        markerBitmaps[i] = bitmap1;
                                    }
                                }
                                // Only the first 30 indexes are tracked, so clearMarkers removes
                                // later ones only through aMap.clear.
                                if (mapMarkers.length > i) {
                                    mapMarkers[i] = mapMarklatLng;
                                }
                                bitmap1.recycle();
                            } catch (Exception ext) {
                                ext.printStackTrace();
                                addDefaultMarker(latlng, model);
                            }
                        }
                    } catch (Exception ext) {
                        ext.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Zero-length array used only as the lock object for recycleBitmaps.
     */
    private byte[] recycleLock = new byte[0];

    /**
     * Recycles and nulls every slot in both arrays while holding recycleLock.
     */
    private void recycleBitmaps() {
        synchronized (recycleLock) {
            if (markerBitmaps != null) {
                for (int i = 0; i < markerBitmaps.length; i++) {
                    if (markerBitmaps[i] != null) {
                        markerBitmaps[i].recycle();
                        markerBitmaps[i] = null;
                    }
                }
            }
            if (secondaryBitmaps != null) {
                for (int i = 0; i < secondaryBitmaps.length; i++) {
                    if (secondaryBitmaps[i] != null) {
                        secondaryBitmaps[i].recycle();
                        secondaryBitmaps[i] = null;
                    }
                }
            }
        }
    }

    /**
     * isBottomVisible is set to false when a panel is shown and back to true by closeBottomDialog.
     */
    private void showBottomDialog(ZntServerMapBottom zntServerMapBottom) {
        isBottomVisible = false;
        if (bottomListener != null) {
            bottomListener.showBottomInfo(zntServerMapBottom, mapBottomInfo);
        }
    }

    boolean isBottomVisible = true;

    public void closeBottomDialog() {
        isBottomVisible = true;
        if (bottomListener != null) {
            bottomListener.dismiss();
        }
    }

    boolean pagerInitialized = false;

    /**
     * Acts only on result code 10101 with a non-empty areaID. It moves the camera, then shortens
     * names longer than six characters, so "ABCDEFGH" is shown as "ABCDEF...".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && resultCode == 10101) {
            if (StringUtil.isNotEmpty(data.getStringExtra("areaID"))) {
                String areaName = data.getStringExtra("areaName");

                String lng = "" + data.getStringExtra("lng");
                String lat = data.getStringExtra("lat");
                String zoom = data.getStringExtra("zoom");
                AppLog.info(zoom);
                moveToArea(zoom, lat, lng);
                if (areaName.length() > 6)
                    areaName = areaName.substring(0, 6) + "...";
                locationText.setText(areaName);
            }
        }
    }

    /**
     * Builds a search with currentId as its type and hands it to searchNearby, so it inherits the
     * network check and the one-second delay.
     */
    public void searchNearbyByType() {
        ZntServerFunctionNearbySearch zntServerNearbySearch = new ZntServerFunctionNearbySearch("090001");
        if (currentId.equals("-1")) {

        }
        if (currentId.equals("-2")) {

        }
        zntServerNearbySearch.setType(currentId);
        searchNearby(zntServerNearbySearch);//提交请求获取标签数据
    }

    /**
     * Stays true until the first requestNearbySearch gets past its null checks. Until then, tab
     * switches only arm shouldRefresh.
     */
    boolean isFirstLoad = true;
    /**
     * Tab to select at start, read from extra "i3".
     */
    int initialTab = 0;


    /**
     * Called after initAMap each time location permission is granted, so aMap already exists.
     */
    public abstract void initMapData();

    /**
     * Called from resetMapState and from the single-item branch of initViews.
     */
    public abstract void clearSearchState();

    /**
     * Called on a permitted tab switch, before currentId and the right menu change.
     */
    public abstract void prepareItemSwitch();

    /**
     * Opens the login screen with extra "i1" set to "noLogin".
     */
    @Override
    public void toLoginActivity() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("i1", "noLogin");
        startActivity(intent);
    }

    /**
     * isDialogShowing lets onMarkerClick skip reloading details for a point whose panel is already
     * open.
     */
    public interface MapBottomListener {
        void dismiss();

        void showBottomInfo(ZntServerMapBottom zntServerMapBottom, MapBottomInfo mapBottomInfo);

        boolean isDialogShowing();
    }

    /**
     * Single callback that the subclass uses to reload points after the camera moves.
     */
    interface RefreshListener {
        void onRefresh();
    }

    /**
     * Reports the "fw_home_click" event with the given label through StatisticsUtil.
     */
    public void trackHomeClick(String info) {
        StatisticsUtil.reportUmengEvent(mContext, "fw_home_click", info);
    }


}
