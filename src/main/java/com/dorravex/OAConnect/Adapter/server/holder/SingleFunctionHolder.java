/*
 * Builds a titled group of function tiles in rows of getColumns() tiles and reports tile taps to
 * functionListener; subclasses change only the column count. Each call clears and rebuilds every
 * row, so a reused convertView does not keep tiles from an earlier group.
 */
package com.dorravex.OAConnect.Adapter.server.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.server.function.ZntServerFunction;
import com.dorravex.OAConnect.Model.server.function.ZntServerFunction_Item;
import com.dorravex.OAConnect.R;

import java.util.List;

/**
 * 服务功能组：标题 + 每行 1 个功能格（Double/Triple 每行 2/3 个）
 */
public class SingleFunctionHolder {
    /**
     * May stay unset, in which case taps are ignored.
     */
    protected FunctionListener functionListener;

    public void setFunctionListener(FunctionListener functionListener) {
        this.functionListener = functionListener;
    }

    /** 每行的格数 */
    protected int getColumns() {
        return 1;
    }

    public View getView(Context context, View convertView, final ZntServerFunction function, final int position) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.server_function_group, null);
        }
        ((TextView) convertView.findViewById(R.id.server_function_title)).setText(function.getTitle());
        LinearLayout rows = (LinearLayout) convertView.findViewById(R.id.server_function_rows);
        rows.removeAllViews();
        List<ZntServerFunction_Item> items = function.getData();
        int columns = getColumns();
        LinearLayout row = null;
        for (int i = 0; items != null && i < items.size(); i++) {
            // A new horizontal row starts at every multiple of columns, e.g. with 3 columns at
            // items 0, 3 and 6.
            if (i % columns == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final ZntServerFunction_Item item = items.get(i);
            final int index = i;
            TextView tile = (TextView) View.inflate(context, R.layout.server_function_tile, null);
            tile.setText(item.getTitle());
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (functionListener != null) {
                        functionListener.onFunctionClick(function, item, position, index);
                    }
                }
            });
            float density = context.getResources().getDisplayMetrics().density;
            // Each tile is 44dp high, zero wide and weighted 1, so the tiles in a row share its
            // width evenly. The 4dp margin is converted to pixels with the same density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (44 * density), 1);
            int margin = (int) (4 * density);
            lp.setMargins(margin, margin, margin, margin);
            row.addView(tile, lp);
        }
        if (row != null) {
            // Pads the last row with empty weighted views so its tiles keep the width of full
            // rows. With 5 items in 3 columns the remainder is 2, so one filler is added; a
            // remainder of 0 adds none.
            for (int pad = items.size() % columns; pad > 0 && pad < columns; pad++) {
                row.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
            }
        }
        return convertView;
    }
}
