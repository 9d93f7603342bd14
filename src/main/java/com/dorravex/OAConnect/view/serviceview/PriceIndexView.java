package com.dorravex.OAConnect.view.serviceview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.webbrower.WebViewUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 首页价格指数卡片（x_index 的 data）：名称、日期、指数、涨跌
 */
public class PriceIndexView {
    private Context context;

    public PriceIndexView(Context context) {
        this.context = context;
    }

    public View createView(String indexJson) {
        JsonObject data = new JsonParser().parse(indexJson).getAsJsonObject();
        View view = View.inflate(context, R.layout.price_index_view, null);
        ((TextView) view.findViewById(R.id.price_index_title)).setText(ServicePriceView.string(data, "title"));
        ((TextView) view.findViewById(R.id.price_index_date)).setText(ServicePriceView.string(data, "date"));
        ((TextView) view.findViewById(R.id.price_index_value)).setText(ServicePriceView.string(data, "index"));
        String change = ServicePriceView.string(data, "change");
        TextView changeView = (TextView) view.findViewById(R.id.price_index_change);
        changeView.setText(change);
        changeView.setTextColor(ServicePriceView.changeColor(change));
        final String url = ServicePriceView.string(data, "url");
        if (!TextUtils.isEmpty(url)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewUtil.toWebViewActivity(url, context);
                }
            });
        }
        return view;
    }
}
