/*
 * Shows news items as rows in a LinearLayout: the cached copy first, then pages fetched from the
 * server each time the footer text is tapped. request() posts 060001 with the user's label levels
 * and the current page. networkCallBack parses the items; on the first answer it replaces both the
 * cached rows and the cache. It then appends the rows and moves page to the next page the server
 * reports. The loading flag allows one request at a time, and the footer is switched off once no
 * further page remains.
 */
package com.dorravex.OAConnect.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.bll.label.NetLabelManager;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.chatroom.InfoNewsDao;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.PigNewsModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.SettingItemViews;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * All news of the home page, page by page, opened like ServiceNewsView's items (060001 with the user's labels, as FragmentHome asks for
 * them); the first page is cached in InfoNewsDao and shown until the server answers.
 */
public class PigNewsListActivity extends BaseNetWorkActivity {
    private LinearLayout container;
    private TextView moreText;
    /**
     * The page to ask for next; it starts at 1 and only grows.
     */
    private int page = 1;
    /**
     * Stays true until the first successful answer, which replaces the rows drawn from the cache.
     */
    private boolean firstPage = true;
    /**
     * Set by request() and cleared at the start of every callback, whatever the outcome.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_pig_news_list);
        initTitleBar(getString(R.string.s2_news_title), null);
        container = (LinearLayout) findViewById(R.id.s2_news_container);
        moreText = (TextView) findViewById(R.id.s2_news_more);
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });
        List<PigNewsModel> cached = InfoNewsDao.getInstance().findAll();
        // Cached news is drawn at once so the screen is not blank while the server answers.
        if (cached != null) {
            add(cached);
        }
        request();
    }

    private void request() {
        // Taps while a request is running are ignored.
        if (loading) {
            return;
        }
        loading = true;
        moreText.setText(R.string.pull_to_loading_more);
        JsonObject attrs = new JsonObject();
        attrs.addProperty("level1", UserLabelManager.loadUserLabel().getLevel1());
        // level2 is sent only when NetLabelManager knows that label at level 2; otherwise 0 is
        // sent. For example, an unknown level2 of 15 goes out as 0.
        if (NetLabelManager.findLabelModel(UserLabelManager.loadUserLabel().getLevel2() + "", 2) != null) {
            attrs.addProperty("level2", UserLabelManager.loadUserLabel().getLevel2());
        } else {
            attrs.addProperty("level2", 0);
        }
        attrs.addProperty("page", page);
        // Request code 1 must match the check in networkCallBack.
        httpPost(1, "", ResponseParser.buildRequest("060001", 2, attrs, null));
    }

    private void add(List<PigNewsModel> list) {
        for (final PigNewsModel news : list) {
            // A divider goes between rows but never before the first. Because it counts existing
            // children, this also holds across later pages.
            if (container.getChildCount() > 0) {
                container.addView(SettingItemViews.createLeftRightLine());
            }
            View item = SettingItemViews.createNewsItem(news.infoTitle, news.imgUrl);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", news.linkUrl);
                    intent.putExtra("from", 2);
                    // The origin name and image are added only for a logged-in user.
                    if (isLogin()) {
                        intent.putExtra("originName", LoginConfigStore.loadLoginConfig().getNickname());
                        intent.putExtra("originImg", LoginConfigStore.loadLoginConfig().getUserLogoPath());
                    }
                    startActivity(intent);
                }
            });
            container.addView(item);
        }
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        loading = false;
        moreText.setText(R.string.choose_foot_tips);
        // On failure, page and firstPage stay as they were, so the next tap asks for the same page
        // and the cached rows remain.
        if (message.requestCode != 1 || message.response.code != 0) {
            return;
        }
        List<PigNewsModel> list = new ArrayList<PigNewsModel>();
        // A missing domains object or "data" array counts as an empty page, which ends loading
        // below.
        JsonArray data = message.response.domains != null && message.response.domains.has("data")
                ? message.response.domains.getAsJsonArray("data") : new JsonArray();
        for (JsonElement element : data) {
            JsonObject item = element.getAsJsonObject();
            list.add(new PigNewsModel(item.get("imgUrl").getAsString(), item.get("infoId").getAsString(),
                    item.get("infoTitle").getAsString(), item.get("linkUrl").getAsString()));
        }
        if (firstPage) {
            firstPage = false;
            // Cached rows are removed first, then the cache is overwritten with this page.
            container.removeAllViews();
            InfoNewsDao.getInstance().replaceAll(list);
        }
        add(list);
        // The server's "page" attribute gives the next page; when it is absent, page + 1 is used.
        // From page 1, an answer of 2 moves on, while an answer of 1 stops.
        int next = message.response.attrs != null && message.response.attrs.has("page")
                ? message.response.attrs.get("page").getAsInt() : page + 1;
        if (list.isEmpty() || next <= page) { // no more, or the server goes round to its first page (the home block's 换一换)
            moreText.setText(R.string.pull_to_load_more_complete);
            // Removing the listener stops any further request from the footer.
            moreText.setOnClickListener(null);
        } else {
            page = next;
        }
    }
}
