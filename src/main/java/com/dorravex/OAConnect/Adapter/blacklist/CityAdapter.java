/*
 * Lists area names for choosing a city, one text row per dbn_area_Model, relying on
 * ListBaseAdapter for the list and row reuse.
 */
package com.dorravex.OAConnect.Adapter.blacklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.ListBaseAdapter;
import com.dorravex.OAConnect.Model.dbn_area_Model;
import com.dorravex.OAConnect.R;

import java.util.List;

/**
 * 城市选择列表
 */
public class CityAdapter extends ListBaseAdapter<dbn_area_Model> {
    public CityAdapter(Context context, List<dbn_area_Model> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast below needs the root of city_list_item to be a TextView.
        convertView = inflate(convertView, R.layout.city_list_item);
        ((TextView) convertView).setText(list.get(position).getarea_name());
        return convertView;
    }
}
