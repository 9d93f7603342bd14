/*
 * Lists provinces from the local area table and returns the area the user ends on. If the table is
 * empty it is seeded first. A province with cities opens CityActivity for a result. Either the
 * city screen's choice or a province without cities is returned through finishWith, which adds the
 * map centre looked up by id.
 */
package com.dorravex.OAConnect.UI.area;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorravex.OAConnect.Adapter.blacklist.CityAdapter;
import com.dorravex.OAConnect.Data.AreaDataInitializer;
import com.dorravex.OAConnect.Manager.chatroom.AreaDal;
import com.dorravex.OAConnect.Model.dbn_area_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.UI.me.CityActivity;

import java.util.List;

/**
 * Province list; a province with cities continues in CityActivity. The chosen area goes back as
 * result 10101 with "areaID", "areaName" and its map centre "lat", "lng", "zoom" (all text).
 */
public class AreaChoiceProvinceActivity extends BaseActivity {
    private List<dbn_area_Model> provinces;
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city);
        initTitleBar(getString(R.string.s2_area_choice_title), null);
        // Passed through unchanged to CityActivity.
        source = getIntent().getStringExtra("source");
        AreaDal areaDal = AreaDal.create(this);
        // Seeds the area table on first use so that queryProvinces has rows to return.
        if (areaDal.count() == 0) {
            new AreaDataInitializer().initAreaData();
        }
        provinces = areaDal.queryProvinces();
        ListView listView = (ListView) findViewById(R.id.lsvCity);
        listView.setAdapter(new CityAdapter(this, provinces));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dbn_area_Model province = provinces.get(position);
                // Cities are looked up by the province's axis value, which is also what
                // CityActivity receives.
                if (AreaDal.create(mContext).hasCities(province.getaxis())) {
                    Intent intent = new Intent(mContext, CityActivity.class);
                    intent.putExtra("axis", province.getaxis());
                    intent.putExtra("source", source);
                    intent.putExtra("areaID", "" + province.getarea_id());
                    intent.putExtra("areaName", province.getarea_name());
                    // The reply is matched in onActivityResult by result code 10101, not by this
                    // request code.
                    startActivityForResult(intent, 10101);
                } else {
                    finishWith("" + province.getarea_id(), province.getarea_name());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving CityActivity without a choice gives another result code, so the province list
        // stays open.
        if (resultCode == 10101 && data != null) {
            finishWith(data.getStringExtra("areaID"), data.getStringExtra("areaName"));
        }
    }

    private void finishWith(String areaId, String areaName) {
        Intent intent = new Intent();
        intent.putExtra("areaID", areaId);
        intent.putExtra("areaName", areaName);
        // If no area matches the id, the result carries only "areaID" and "areaName", with no
        // "lat", "lng" or "zoom".
        dbn_area_Model area = AreaDal.create(this).getById(areaId);
        if (area != null) {
            intent.putExtra("lat", area.Area_lat);
            intent.putExtra("lng", area.Area_lng);
            intent.putExtra("zoom", area.Area_zoom);
        }
        setResult(10101, intent);
        finish();
    }
}
