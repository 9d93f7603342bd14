package com.dorravex.OAConnect.Adapter.blacklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.dbn_area_Model;
import com.dorravex.OAConnect.R;

import java.util.List;

/**
 * 城市选择列表
 */
public class CityAdapter extends BaseAdapter {
    private Context context;
    private List<dbn_area_Model> list;

    public CityAdapter(Context context, List<dbn_area_Model> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.city_list_item, null);
        }
        ((TextView) convertView).setText(list.get(position).getarea_name());
        return convertView;
    }
}
