/*
 * Shows a weather card from a JSON string and opens an optional link when the card is tapped. The
 * payload's "data" object holds the location, wind, pressure, temperatures, description and image
 * URLs. setData inflates the layout, copies these fields into a WeatherModel and formats the text
 * views. It starts the background and icon loads through loadImage, and setListener wires the tap
 * only when a URL is given.
 */
package com.dorravex.OAConnect.view.serviceview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.WeatherModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ServiceWeatherView extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;
    private RelativeLayout container;
    private ImageView iconView;
    private ImageView bgView;
    private TextView addressView;
    private TextView windView;
    private TextView weatherView;
    private TextView tempView;
    private TextView temp2View;
    public ServiceWeatherView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public ServiceWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public ServiceWeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Inflates the card and appends it as a child; setData calls it on each non-empty payload.
     */
    private void initView(){
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.service_weather_view, null);
        container = (RelativeLayout)view.findViewById(R.id.linearLayout);
        iconView = (ImageView)view.findViewById(R.id.weather_icon);
        bgView = (ImageView)view.findViewById(R.id.weather_bg);
        addressView = (TextView)view.findViewById(R.id.weather_address);
        weatherView = (TextView)view.findViewById(R.id.weather_wea);
        windView  = (TextView)view.findViewById(R.id.weather_wind);
        tempView = (TextView)view.findViewById(R.id.weather_temp);
        temp2View = (TextView)view.findViewById(R.id.weather_temp2);
        addView(view);
    }

    /**
     * An empty string is ignored; a non-empty one must parse to an object with a "data" object,
     * which is read without a presence check.
     */
    public void setData(String data){
        if (!TextUtils.isEmpty(data)) {
            initView();
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(data).getAsJsonObject();
            JsonObject object = jsonObject.get("data").getAsJsonObject();
            // Fields absent from the payload keep WeatherModel's defaults, which still go into the
            // joined texts below.
            WeatherModel weatherModel = new WeatherModel();
            if (object.has("background")){
                String bgurl=object.get("background").getAsString();
                // Type 1 loads into the background view; any other type, here 2, goes to the icon
                // view.
                loadImage(bgurl,1);
            }
            if (object.has("url")){
                String url=object.get("url").getAsString();
                setListener(url);
            }
            if (object.has("city")){
                weatherModel.city = object.get("city").getAsString();
            }
            if (object.has("district")){
                weatherModel.district = object.get("district").getAsString();
            }
            if (object.has("date")){
                weatherModel.date = object.get("date").getAsString();
            }
            if (object.has("dir")){
                weatherModel.dir = object.get("dir").getAsString();
            }
            if (object.has("sc")){
                weatherModel.sc = object.get("sc").getAsString();
            }
            if (object.has("icon")){
                String icon = object.get("icon").getAsString();
                loadImage(icon,2);
            }
            if (object.has("pres")){
                weatherModel.pres = object.get("pres").getAsString();
            }
            if (object.has("tmp")){
                weatherModel.tmp = object.get("tmp").getAsString();
            }
            if (object.has("max")){
                weatherModel.max = object.get("max").getAsString();
            }
            if (object.has("min")){
                weatherModel.min = object.get("min").getAsString();
            }
            if (object.has("txt")){
                weatherModel.txt = object.get("txt").getAsString();
            }

            // City and district are joined with no separator.
            addressView.setText(weatherModel.city + weatherModel.district);
            // The wind line reads direction, then scale, then a tab and the pressure.
            windView.setText(weatherModel.dir + weatherModel.sc + "\t" + weatherModel.pres);
            weatherView.setText(weatherModel.txt);
            tempView.setText(weatherModel.tmp + "°");
            // Max and min share one line: max "30" and min "22" give "30°/22°", just as tmp "25"
            // above shows as "25°".
            temp2View.setText(weatherModel.max + "°/" + weatherModel.min + "°");

        }
    }

    private void loadImage(String url,int type){
        // The background call passes R.drawable.weather_bg along with the URL; the icon is
        // requested as a 50dp by 50dp thumbnail, converted to pixels.
        if (type==1) {
            ImageLoader.display(url, R.drawable.weather_bg, bgView);
        }else {
            ImageLoader.displayThumb(url, DensityUtil.dpToPx(50.0F), DensityUtil.dpToPx(50.0F), iconView);
        }
    }

    private void setListener(final String url){
        // An empty URL leaves the card with no click handler; the opened WebViewActivity gets only
        // the url extra and no from value.
        if (!TextUtils.isEmpty(url)){
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url",url);
                    context.startActivity(intent);
                }
            });
        }
    }
}
