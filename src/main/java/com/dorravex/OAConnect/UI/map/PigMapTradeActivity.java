/*
 * Parses the passed JSON once into two parallel lists, raw objects in allItems and typed goods in
 * allGoods. show then draws a filtered view of them, rebuilding the map markers, the goods adapter
 * and shownItems from the entries whose name contains the keyword. Typing only fills a suggestion
 * dropdown. Picking a suggestion applies it as the filter and moves the camera, while clearing the
 * box restores every entry. A row click focuses on that entry's point and opens its url, if it has
 * one.
 */
package com.dorravex.OAConnect.UI.map;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.dorravex.OAConnect.Adapter.pig.PigMapGoodsAdapter;
import com.dorravex.OAConnect.Adapter.pig.PigSearchAdapter;
import com.dorravex.OAConnect.Model.pig.PigMapJingJiaGoodsInfo;
import com.dorravex.OAConnect.Model.pig.PigSearchModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.webbrower.WebViewUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Trade map opened by the web page (JS message 19223) with its JSON in "data":
 * {title, units, goodsList[{goodsName, weight, authSign, manuName, areaName, img, kvList[{k,v}], lat, lng, url}]}.
 * Each goods item is a marker and a row of the goods list; the search box narrows the list by name.
 */
public class PigMapTradeActivity extends MapBaseActivity {
    private final List<PigMapJingJiaGoodsInfo> allGoods = new ArrayList<PigMapJingJiaGoodsInfo>();
    /**
     * allItems[i] and allGoods[i] come from the same JSON element, so show can read coordinates
     * from the raw object that belongs to a typed entry.
     */
    private final List<JsonObject> allItems = new ArrayList<JsonObject>();
    /**
     * shownItems matches the rows now in goodsAdapter one to one, so a clicked row's position
     * indexes its raw item.
     */
    private final List<JsonObject> shownItems = new ArrayList<JsonObject>();
    private PigMapGoodsAdapter goodsAdapter;
    private PigSearchAdapter searchAdapter;
    private ListView searchList;
    private String units = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_pig_map_trade);
        String title = getString(R.string.s2_pig_map_title);
        // A missing or malformed "data" is logged and leaves the default title, empty units and no
        // goods, so the screen opens with an empty list.
        try {
            JsonObject data = new JsonParser().parse(getIntent().getStringExtra("data")).getAsJsonObject();
            title = data.has("title") ? data.get("title").getAsString() : title;
            units = data.has("units") ? data.get("units").getAsString() : "";
            JsonArray goods = data.has("goodsList") ? data.getAsJsonArray("goodsList") : new JsonArray();
            for (JsonElement element : goods) {
                allItems.add(element.getAsJsonObject());
                allGoods.add(new Gson().fromJson(element, PigMapJingJiaGoodsInfo.class));
            }
        } catch (Exception e) {
            AppLog.error(initTag() + " data: " + e);
        }
        initTitleBar(title, null);
        initMapView();
        mapView.onCreate(savedInstanceState);
        initMap();
        ListView goodsList = (ListView) findViewById(R.id.s2_pig_goods_list);
        goodsAdapter = new PigMapGoodsAdapter(this, new ArrayList<PigMapJingJiaGoodsInfo>());
        goodsList.setAdapter(goodsAdapter);
        goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsonObject item = shownItems.get(position);
                // An item without usable lat and lng still opens its url; only the camera move is
                // skipped. Zoom 14 is closer than the zoom 10 that show uses.
                LatLng point = position(item);
                if (point != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 14));
                }
                if (item.has("url") && !TextUtils.isEmpty(item.get("url").getAsString())) {
                    WebViewUtil.toWebViewActivity(item.get("url").getAsString(), mContext);
                }
            }
        });
        searchList = (ListView) findViewById(R.id.s2_pig_search_list);
        searchAdapter = new PigSearchAdapter(this);
        searchList.setAdapter(searchAdapter);
        final EditText searchEdit = (EditText) findViewById(R.id.s2_pig_search_edit);
        searchAdapter.setItemClickListener(new PigSearchAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String name) {
                // Setting the text fires afterTextChanged, which rebuilds the suggestions and may
                // show the dropdown again. Hiding it afterwards leaves the pick applied with the
                // dropdown closed.
                searchEdit.setText(name);
                searchList.setVisibility(View.GONE);
                show(name, true);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so spaces alone count as an empty keyword and restore
                // the full list.
                suggest(s.toString().trim());
            }
        });
        show("", false);
    }

    private static LatLng position(JsonObject item) {
        try {
            return new LatLng(item.get("lat").getAsDouble(), item.get("lng").getAsDouble());
        } catch (Exception e) {
            return null;
        }
    }

    private void suggest(String keyword) {
        List<PigSearchModel> results = new ArrayList<PigSearchModel>();
        for (PigMapJingJiaGoodsInfo goods : allGoods) {
            // Substring match, case-sensitive. An empty keyword matches nothing, so the dropdown
            // hides.
            if (!TextUtils.isEmpty(keyword) && goods.goodsName != null && goods.goodsName.contains(keyword)) {
                PigSearchModel model = new PigSearchModel();
                model.title = goods.goodsName;
                model.remark = goods.weight == null ? "" : goods.weight;
                results.add(model);
            }
        }
        searchAdapter.setDataWithKeyword(results, keyword, units);
        searchList.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
        // Only clearing the box resets the filter. Other keystrokes leave the markers and rows as
        // they were until a suggestion is picked.
        if (TextUtils.isEmpty(keyword)) {
            show("", false);
        }
    }

    /** Shows the goods whose name contains the keyword, as rows and markers. */
    private void show(String keyword, boolean moveCamera) {
        List<PigMapJingJiaGoodsInfo> goods = new ArrayList<PigMapJingJiaGoodsInfo>();
        // Rows and markers are rebuilt from scratch on each call; aMap.clear removes the markers
        // added before.
        shownItems.clear();
        aMap.clear();
        LatLng first = null;
        for (int i = 0; i < allGoods.size(); i++) {
            PigMapJingJiaGoodsInfo info = allGoods.get(i);
            // Entries with no name are hidden whenever a keyword is set.
            if (!TextUtils.isEmpty(keyword) && (info.goodsName == null || !info.goodsName.contains(keyword))) {
                continue;
            }
            goods.add(info);
            shownItems.add(allItems.get(i));
            LatLng point = position(allItems.get(i));
            if (point != null) {
                // first keeps the first entry, in list order, that has coordinates. Entries
                // without coordinates are listed but get no marker.
                first = first == null ? point : first;
                aMap.addMarker(new MarkerOptions().position(point).title(info.goodsName)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.zntserver_map_location1)));
            }
        }
        goodsAdapter.setGoodsList(goods);
        // The camera jumps to that entry at zoom 10 when a search asks for it, or when there is no
        // current location to keep in view. The opening call passes false, so it moves then only
        // if myLocation is still null.
        if (first != null && (moveCamera || myLocation == null)) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(first, 10));
        }
    }
}
