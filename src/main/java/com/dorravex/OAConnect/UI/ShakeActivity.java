/*
 * Turns a strong accelerometer reading into a match request and keeps the matches as a tappable
 * history. The accelerometer listener lives only between onResume and onPause. A reading over the
 * threshold is accepted only if it comes at least two seconds after the last accepted one and no
 * request is open; it then vibrates, sets the requesting flag and posts the user's two label
 * levels. A reply is stored through ShakeDbManager, replacing any earlier row with the same
 * dataid, and the match is opened at once. onPostExecute clears the flag when a result comes back.
 */
package com.dorravex.OAConnect.UI;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.shake.ShakeDbManager;
import com.dorravex.OAConnect.Model.circle.shake.ShakeAShakeModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shake the phone to be matched by the server with a person (type 1) or a page (type 2); matches are
 * kept in dbn_ShakeAshake and listed below.
 */
public class ShakeActivity extends BaseNetWorkActivity implements SensorEventListener {
    /**
     * Acceleration on one axis, in m/s², that counts as a shake. Gravity alone, about 9.8 on one
     * axis while the phone is held still, stays below it.
     */
    private static final float SHAKE_THRESHOLD = 15f;
    private SensorManager sensorManager;
    /**
     * Time in ms of the last accepted shake. Readings in the next 2000 ms are ignored.
     */
    private long lastShakeTime;
    /**
     * Set while a match request is open so that further shakes send nothing. It is cleared in
     * onPostExecute.
     */
    private boolean requesting;
    private TextView tipText;
    /**
     * loadHistory replaces this list rather than refilling it. The adapter reads the field on
     * every call, so it follows the new list.
     */
    private List<ShakeAShakeModel> history = new ArrayList<ShakeAShakeModel>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_activity);
        initTitleBar(getString(R.string.contacts_shake), null);
        tipText = (TextView) findViewById(R.id.tv_shake_tip);
        ListView listView = (ListView) findViewById(R.id.lv_shake_history);
        // Must exist before loadHistory at the end of onCreate, which calls notifyDataSetChanged
        // on it.
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(history.get(position));
            }
        });
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        loadHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A device without an accelerometer gets no listener, so shaking does nothing there.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            // Stops readings while the screen is not in front, so no request is sent from the
            // background.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        long now = System.currentTimeMillis();
        // Any single axis over 15 counts; for example (3.0, 16.2, 9.6) passes on y. If the last
        // shake was only 1500 ms ago, or a request is open, the reading is dropped and
        // lastShakeTime is left unchanged.
        if ((Math.abs(x) > SHAKE_THRESHOLD || Math.abs(y) > SHAKE_THRESHOLD || Math.abs(z) > SHAKE_THRESHOLD)
                && now - lastShakeTime > 2000 && !requesting) {
            lastShakeTime = now;
            onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void onShake() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(300);
        }
        requesting = true;
        tipText.setText(R.string.shake_searching);
        JsonObject attrs = new JsonObject();
        attrs.addProperty("level1", UserLabelManager.loadUserLabel().getLevel1());
        attrs.addProperty("level2", UserLabelManager.loadUserLabel().getLevel2());
        // Request code 1 is the only one this screen sends, so networkCallBack treats every reply
        // as a match result.
        httpPost(1, "", ResponseParser.buildRequest(ServerConfig.RCODE_013001, 1, attrs, null));
    }

    @Override
    void onPostExecute(int requestCode, ResponseWrapper msg) {
        // Resets the flag and the tip before the base class handles the response, so the next
        // shake can be sent.
        requesting = false;
        tipText.setText(R.string.shake_tip);
        super.onPostExecute(requestCode, msg);
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // A non-zero code, missing domains or a missing "info" object all count as no match, and
        // nothing is stored.
        if (message.response.code != 0 || message.response.domains == null || !message.response.domains.has("info")) {
            ToastUtil.showToast(getString(R.string.shake_no_result));
            return;
        }
        JsonObject info = message.response.domains.getAsJsonObject("info");
        ShakeAShakeModel model = new ShakeAShakeModel();
        model.dataid = optString(info, "dataid");
        model.title = optString(info, "title");
        model.content = optString(info, "content");
        model.imageurl = optString(info, "imageurl");
        model.remark = optString(info, "remark");
        model.url = optString(info, "url");
        // A reply without "type" is treated as a person (1).
        model.type = info.has("type") ? info.get("type").getAsInt() : 1;
        // Keeps the whole server object as text beside the fields picked out above.
        model.json_content = info.toString();
        // Deleting any row with the same dataid before the insert keeps one history row per match.
        if (ShakeDbManager.getInstance().getByDataId(model.dataid) != null) {
            ShakeDbManager.getInstance().deleteByDataId(model.dataid);
        }
        ShakeDbManager.getInstance().insert(model);
        loadHistory();
        openItem(model);
    }

    private static String optString(JsonObject obj, String key) {
        // Missing keys and JSON-null values both give "", so the model fields set in
        // networkCallBack are not null.
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : "";
    }

    private void loadHistory() {
        history = ShakeDbManager.getInstance().getAll();
        adapter.notifyDataSetChanged();
    }

    private void openItem(ShakeAShakeModel model) {
        Intent intent;
        // Only a page (type 2) that has a url opens in the web view. Everything else, including a
        // page without a url, opens the user card with dataid as archiveId.
        if (model.type == 2 && !TextUtils.isEmpty(model.url)) {
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", model.url);
            intent.putExtra("from", 1);
        } else {
            intent = new Intent(this, Contacts_UserInfo_V2.class);
            intent.putExtra("archiveId", model.dataid);
        }
        startActivity(intent);
    }

    private class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView. Every field is set on each call, so a reused
            // row shows no old data.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.screens1_list_item, parent, false);
            }
            ShakeAShakeModel model = history.get(position);
            ((TextView) convertView.findViewById(R.id.tv_item_title)).setText(model.title);
            ((TextView) convertView.findViewById(R.id.tv_item_content)).setText(model.content);
            // contacts_user_default is the image shown when the loader has none to show.
            ImageLoader.displayImage(model.imageurl, R.drawable.contacts_user_default,
                    (ImageView) convertView.findViewById(R.id.iv_item_icon));
            return convertView;
        }
    }
}
