/*
 * Shows a pull-to-refresh list of service entries, first from the server info cached by
 * ServerInfoManager and then from a network request carrying the user's label levels and location.
 * onCreateView wires the views and starts loadData only once, and loadData fills the list from the
 * cache and asks for permissions. Either permission outcome leads to requestLocation, which gets a
 * location fix if none is held and then calls requestServerList. The reply reaches handleMessage
 * under request code 1, is saved through ServerInfoManager and read back by reloadData, so the
 * list and the cache show the same data. Pull-to-refresh and the empty view's retry rerun the same
 * location-then-request chain.
 */
package com.dorravex.OAConnect.UI.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravex.OAConnect.Adapter.server.ServerFunctionAdapter;
import com.dorravex.OAConnect.Adapter.server.holder.FunctionListener;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.bll.server.ServerInfoManager;
import com.dorravex.OAConnect.Manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.Manager.permissions.PermissionHelper;
import com.dorravex.OAConnect.Model.map.LocationInfo;
import com.dorravex.OAConnect.Model.server.function.ZntServerFunction;
import com.dorravex.OAConnect.Model.server.function.ZntServerFunction_Item;
import com.dorravex.OAConnect.Model.server.function.ZntServerInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.fragment.circle.BaseFragmentMain;
import com.dorravex.OAConnect.UI.server.map.MainServerMapActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.location.LocationManager;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.pullxlistview.XListView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FragmentServer extends BaseFragmentMain implements XListView.XListViewListener {
    /**
     * Created in initViews, which runs before loadData, because loadData may hand it the cached
     * items straight away.
     */
    private ServerFunctionAdapter adapter;
    /**
     * Shop list entries come first, then info entries; reloadData clears and refills this same
     * list and hands it back to the adapter.
     */
    private List<Object> items;
    private XListView listView;
    private CommonEmptyView emptyView;
    private ZntServerInfo serverInfo;

    /**
     * Coordinates of the last successful location fix, kept as strings; while both are non-empty,
     * later refreshes reuse them and skip locating.
     */
    private String latitude = "";
    private String longitude = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView outlives a recreated view, so the wiring and the first load happen once per
        // fragment instance, while refreshData runs on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_server, container, false);
            initViews();
            loadData();
        }

        refreshData();

        return rootView;
    }

    private void initViews() {
        listView = (XListView) rootView.findViewById(R.id.fragment_server_listview);

        // Only pull-to-refresh is used; onLoadMore just closes the refresh header.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setRefreshTime(ServerInfoManager.getRefreshTime());

        emptyView = (CommonEmptyView) rootView.findViewById(R.id.ll_empty_view);
        emptyView.setOnClickListener(new CommonEmptyView.EmptyViewClickListener() {
            @Override
            public void onClickCallback() {
                // The empty view's retry runs the same chain as pull-to-refresh.
                requestLocation();
            }
        });

        listView.setEmptyView(emptyView);

        adapter = new ServerFunctionAdapter(getActivity());
        adapter.setFunctionListener(new FunctionListener() {
            @Override
            public void onFunctionClick(ZntServerFunction functionModel, ZntServerFunction_Item itemModel, int postion, int index) {

                // Items with id "-1" or "-2" always need a signed-in user; other items need one
                // only when their own isLogin flag is set.
                if (itemModel.getId().equals("-1") || itemModel.getId().equals("-2")) {
                    if (isLoggedIn()) {
                        Intent intent = new Intent(context, MainServerMapActivity.class);
                        // Extras i1, i2 and i3 carry the section, the tapped item and the index
                        // passed by the adapter; both branches use the same keys.
                        intent.putExtra("i1", functionModel);
                        intent.putExtra("i2", itemModel);
                        intent.putExtra("i3", index);
                        startActivity(intent);
                    } else {
                        goToLogin();
                    }
                } else {
                    // The condition reduces to isLogin() && !isLoggedIn(): an item with isLogin
                    // true and no signed-in user goes to login, while an item with isLogin false
                    // opens the map screen even for a guest.
                    if (itemModel.isLogin() && (!itemModel.isLogin() || !isLoggedIn())) {
                        goToLogin();
                    } else {
                        Intent intent = new Intent(context, MainServerMapActivity.class);
                        intent.putExtra("i1", functionModel);
                        intent.putExtra("i2", itemModel);
                        intent.putExtra("i3", index);
                        startActivity(intent);
                    }
                }
            }
        });
        listView.setAdapter(adapter);

    }

    private void loadData() {
        //首页的服务菜单集合
        items = new ArrayList<Object>();

        serverInfo = ServerInfoManager.getServerInfo();
        // Cached info may be absent; the list then stays empty and the adapter is not called until
        // the network reply arrives.
        if (null != serverInfo) {
            if (null != serverInfo.getShopList() && serverInfo.getShopList().size() > 0) {
                items.addAll(serverInfo.getShopList());
            }
            if (null != serverInfo.getInfos() && serverInfo.getInfos().size() > 0) {
                items.addAll(serverInfo.getInfos());
            }
        }
        if (items.size() > 0)
            adapter.setFunctionList(items);

        // Both callbacks call requestLocation, so the server list is requested whether or not the
        // permissions are granted.
        PermissionHelper.requestLocationStoragePhone(context, new PermissionCallback() {
            @Override
            public void onGranted() {
                requestLocation();
            }
            @Override
            public void onDenied(String permission) {
                AppLog.error("------------------获取位置信息权限被拒绝------------------");
                requestLocation();
            }
        });

    }

    private void requestLocation() {
        // With a held fix the request goes out at once; otherwise a fix is requested first.
        if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)){
            requestServerList();
        }else{
            LocationManager.getInstance().requestLocation(new LocationManager.LocationCallback() {
                @Override
                public void onLocationError(int i, String msg) {
                    AppLog.error("getClientLocation-----FragmentServer-----errorCode["
                                    + i
                                    + "]-----errorMsg:" + msg
                    );
                    // A failed fix still sends the request, with whatever coordinates are held,
                    // which stay empty if no fix has ever succeeded.
                    requestServerList();
                }

                @Override
                public void onLocationSuccess(LocationInfo info) {
                    latitude = info.getLatitude();
                    longitude = info.getLongitude();
                    requestServerList();
                }
            });
        }
    }

    private void requestServerList() {
        JsonObject attrs = new JsonObject();
        // Label levels come from the stored user label; request code 1 is what handleMessage
        // matches on.
        attrs.addProperty("level1", UserLabelManager.loadUserLabel().getLevel1());
        attrs.addProperty("level2", UserLabelManager.loadUserLabel().getLevel2());
        attrs.addProperty("lat", latitude);
        attrs.addProperty("lng", longitude);
        sendRequest(1, "", ResponseParser.buildRequest(
                "101002",
                2,
                attrs,
                null));
    }

    @Override
    public void onRefresh() {
        requestLocation();
    }

    @Override
    public void onLoadMore() {
        finishLoad();
    }

    private void finishLoad() {
        // Runs after every reply, success or error, so the refresh header closes whichever way the
        // request ends; the shown refresh time is re-read from ServerInfoManager.
        listView.stopRefresh();
        listView.setRefreshTime(ServerInfoManager.getRefreshTime());
    }

    @Override
    protected void handleMessage(ResponseWrapper message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    // The payload is saved first and reloadData reads it back through
                    // ServerInfoManager, so the list is built from the same stored form that
                    // loadData reads.
                    ServerInfoManager.saveServerInfo(message.response.domains);
                    reloadData();
                } else {
                    emptyView.showError();
                }
                finishLoad();
                break;
            default:
                break;
        }
    }

    private void reloadData() {
        // Clearing first means a reply with neither list replaces old entries and shows the empty
        // message; setFunctionList is still called with the empty list so the adapter drops stale
        // rows.
        items.clear();
        serverInfo = ServerInfoManager.getServerInfo();
        if (null != serverInfo) {
            if (null != serverInfo.getShopList() && serverInfo.getShopList().size() > 0) {
                items.addAll(serverInfo.getShopList());
            }
            if (null != serverInfo.getInfos() && serverInfo.getInfos().size() > 0) {
                items.addAll(serverInfo.getInfos());
            }
        }
        if (items.size() == 0) {
            emptyView.showEmpty(getString(R.string.map_server_data_not_info_toast));
        }
        adapter.setFunctionList(items);
    }

}
