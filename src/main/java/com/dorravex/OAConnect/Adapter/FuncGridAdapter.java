package com.dorravex.OAConnect.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.FuncBean;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.List;

/**
 * 功能/服务图标宫格；R.id.textview 的 tag 是该格的 FuncBean
 */
public class FuncGridAdapter extends BaseAdapter {
    private Context context;
    private List<FuncBean> list;
    private int columnCount;
    private int selectedPosition = -1;

    public FuncGridAdapter(Context context, List<FuncBean> list) {
        this.context = context;
        this.list = list;
    }

    public FuncGridAdapter(Context context, List<FuncBean> list, int columnCount) {
        this(context, list);
        this.columnCount = columnCount <= 0 ? 5 : columnCount;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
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
            convertView = View.inflate(context, R.layout.func_grid_item, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.func_grid_icon);
        TextView title = (TextView) convertView.findViewById(R.id.textview);
        FuncBean bean = list.get(position);
        if (columnCount > 0) {
            int size = DensityUtil.getScreenWidth() / columnCount / 2;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
            lp.width = size;
            lp.height = size;
            icon.setLayoutParams(lp);
        }
        if ("more".equals(bean.accountid)) {
            icon.setImageResource(R.drawable.user_add);
        } else if (TextUtils.isEmpty(bean.iconPath)) {
            icon.setImageResource(R.drawable.public_account_test_ico);
        } else {
            ImageLoader.displayImage(bean.iconPath, R.drawable.public_account_test_ico, icon);
        }
        title.setText(bean.title);
        title.setTag(bean);
        convertView.setBackgroundResource(position == selectedPosition ? R.color.vx_line : android.R.color.transparent);
        return convertView;
    }
}
