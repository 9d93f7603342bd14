/*
 * Binds one shop row: an icon, a name, and a tap that opens the shop URL through WebViewUtil. A
 * view is reused only when its tag already holds a ShopFunctionHolder. Otherwise a new layout is
 * inflated and this instance becomes its holder.
 */
package com.dorravex.OAConnect.Adapter.server.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.server.function.ZntServerInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.webbrower.WebViewUtil;

/**
 * 服务列表中的店铺入口行
 */
public class ShopFunctionHolder {
    private ImageView icon;
    private TextView name;

    public View getView(final Context context, View convertView, final ZntServerInfo.ShopInfo shop) {
        ShopFunctionHolder holder;
        // The tag check stops views inflated for other row types from being bound as shop rows.
        if (convertView == null || !(convertView.getTag() instanceof ShopFunctionHolder)) {
            convertView = View.inflate(context, R.layout.server_function_shop, null);
            holder = this;
            holder.icon = (ImageView) convertView.findViewById(R.id.server_shop_icon);
            holder.name = (TextView) convertView.findViewById(R.id.server_shop_name);
            convertView.setTag(holder);
        } else {
            holder = (ShopFunctionHolder) convertView.getTag();
        }
        ImageLoader.displayImage(shop.getIcon(), R.drawable.shop_default_icon, holder.icon);
        holder.name.setText(shop.getName());
        // The listener is replaced on each call, so the tap opens the current shop's URL.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewUtil.toWebViewActivity(shop.getUrl(), context);
            }
        });
        return convertView;
    }
}
