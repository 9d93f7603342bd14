/*
 * Popup built from a JSON template whose "data" object supplies an id, an image, an optional title
 * and a link. Tapping the image opens the link in the web view when one is given and always closes
 * the dialog. Each show stores the id in IntPrefStore under a key made of the label key followed
 * by the id.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.IntPrefStore;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.webbrower.WebViewUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 首页服务弹窗（x_ad_popup）：图片（可带标题），点击打开链接；每个标签只显示一次
 */
public class ServiceDialog extends BaseDialog {
    private String showKey;
    /**
     * Stays -1 when data has no "id", which makes the key labelKey followed by "-1".
     */
    private int showId = -1;

    public ServiceDialog(Context context, String templateJson, String labelKey) {
        super(context, R.style.PhotoSelectDialog);
        rootView = inflater.inflate(R.layout.dialog_service_popup, null);
        // Throws if the JSON cannot be parsed or lacks a "data" object, so callers must pass a
        // complete template.
        JsonObject data = new JsonParser().parse(templateJson).getAsJsonObject().get("data").getAsJsonObject();
        if (data.has("id")) {
            showId = data.get("id").getAsInt();
        }
        // E.g. label "home" and id 12 give the key "home12".
        showKey = labelKey + showId;
        final String url = string(data, "url");
        String title = string(data, "title");
        TextView titleView = (TextView) rootView.findViewById(R.id.service_popup_title);
        titleView.setText(title);
        // An empty title hides the title view rather than leaving a blank line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ImageView image = (ImageView) rootView.findViewById(R.id.service_popup_image);
        ImageLoader.displayImage(string(data, "image"), R.drawable.image_defalut, image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    WebViewUtil.toWebViewActivity(url, context);
                }
                dismiss();
            }
        });
        rootView.findViewById(R.id.service_popup_close).setOnClickListener(dismissListener);
    }

    private static String string(JsonObject object, String key) {
        // Missing keys and JSON nulls both become "", so the views never receive null.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    @Override
    public void show() {
        super.show();
        // Recorded after super.show, so only a dialog that was shown is stored.
        IntPrefStore.putInt(showKey, showId);
    }
}
