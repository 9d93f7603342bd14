/*
 * Renders a titled list of news items from a JSON string, and each item opens its linkUrl in
 * WebViewActivity. "Change" and "more" buttons report to a NewsBottomListener. setData builds the
 * item views and wires both the item clicks and the bottom-button clicks. The listener is looked
 * up at click time, so setBottomListener may be called before or after setData. The last "page"
 * value received is kept for getPage.
 */
package com.dorravex.OAConnect.view.serviceview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.PigNewsModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.Util.SettingItemViews;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ServiceNewsView extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives the change and more taps; while it is null those taps do nothing.
     */
    private NewsBottomListener bottomListener;
    private LinearLayout changeLayout;
    private LinearLayout moreLayout;
    private LinearLayout newsLayout;
    private LinearLayout newsContentLayout;
    private TextView titleView;
    /**
     * Page number from the last payload that had a "page" field; 0 until one arrives.
     */
    private int page;
    public ServiceNewsView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public ServiceNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public ServiceNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public interface NewsBottomListener{
        void onMore();
        void onChange();
    }

    public void setBottomListener(NewsBottomListener listener){
        this.bottomListener=listener;
    }

    /**
     * Inflates the news layout and appends it as a child; setData calls it on each payload with
     * items, so each such call adds one more copy of the layout.
     */
    private void initView(){
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.service_news_view, null);
        changeLayout = (LinearLayout)view.findViewById(R.id.zlw_change_layout);
        moreLayout = (LinearLayout)view.findViewById(R.id.zlw_more_layout);
        newsLayout = (LinearLayout)view.findViewById(R.id.zlw_news_layout);
        newsContentLayout = (LinearLayout)view.findViewById(R.id.zlw_news_content_layout);
        titleView = (TextView)view.findViewById(R.id.text);
        addView(view);


    }

    /**
     * Does nothing for an empty string, for a payload without "data" or for an empty array;
     * islogin decides whether item taps pass on the user's nickname and logo.
     */
    public void setData(String data,final boolean islogin){
        if (!TextUtils.isEmpty(data)){

            JsonParser parser = new JsonParser();
            JsonObject jsonObject=parser.parse(data).getAsJsonObject();
            if (jsonObject.has("data")){
                JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
                List<PigNewsModel> list = new ArrayList<>();
                if (jsonArray!=null && jsonArray.size() > 0){
                    initView();
                    // The title row is hidden when "title" is absent or empty.
                    if (jsonObject.has("title") && !TextUtils.isEmpty(jsonObject.get("title").getAsString())){
                        titleView.setVisibility(VISIBLE);
                        titleView.setText(jsonObject.get("title").getAsString());
                    }else {
                        titleView.setVisibility(GONE);
                    }

                    if (jsonObject.has("page")){
                        this.page = jsonObject.get("page").getAsInt();
                    }

                    // Old item views are removed so that the list matches only this payload.
                    newsContentLayout.removeAllViews();
                    for (int i = 0;i < jsonArray.size();i ++){
                        JsonObject object = jsonArray.get(i).getAsJsonObject();
                        // Each entry must carry imgUrl, infoId, infoTitle and linkUrl, each read
                        // as a string.
                        list.add(new PigNewsModel(object.get("imgUrl").getAsString(), object.get("infoId").getAsString(), object.get("infoTitle").getAsString(), object.get("linkUrl").getAsString()));
                        View view = SettingItemViews.createNewsItem(list.get(i).infoTitle,list.get(i).imgUrl);
                        newsContentLayout.addView(view);
                        // Dividers go only between items: three items get two lines and none after
                        // the last.
                        if (i < jsonArray.size() - 1){
                            newsContentLayout.addView(SettingItemViews.createLeftRightLine());
                        }
                        // Each handler reads linkUrl from its own entry's JSON object and sends
                        // from 2. When islogin was true, it reads the nickname and logo from
                        // LoginConfigStore at tap time.
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("url",object.get("linkUrl").getAsString());
                                intent.putExtra("from",2);
                                if (islogin){
                                    intent.putExtra("originName", LoginConfigStore.getUserInfo().getNickname());
                                    intent.putExtra("originImg", LoginConfigStore.getUserInfo().getUserLogoPath());
                                }
                                context.startActivity(intent);
                            }
                        });
                    }
                    // Listeners are attached after initView so they bind to the layout just
                    // inflated.
                    setListeners();
                }
            }
        }
    }

    private void setListeners(){
        changeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomListener != null){
                    bottomListener.onChange();
                }
            }
        });

        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomListener != null){
                    bottomListener.onMore();
                }
            }
        });
    }

    public int getPage(){
        return page;
    }
}
