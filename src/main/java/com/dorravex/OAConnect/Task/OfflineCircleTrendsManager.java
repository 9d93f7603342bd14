/*
 * Batches circle trend items received while offline and writes them to the local database once
 * arrivals pause. saveTrends parses the "data" object of each JSON string into a model stamped
 * with the given time, appends it to pendingTrends and starts a 1 s timer. The timer task flushes
 * when more than 500 ms have passed since the last save. Flushing replaces the stored trends with
 * the batch and cancels the timer, so the next save starts a fresh one. Saving and the tick both
 * hold lock.
 */
package com.dorravex.OAConnect.Task;

import android.content.Context;

import com.dorravex.OAConnect.Manager.circle.CircleTrendsDbManager;
import com.dorravex.OAConnect.Manager.circleparse.CircleTrendParser;
import com.dorravex.OAConnect.Model.circle.circle_trends_list_model;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: OfflineCircleTrendsManager
 * @Description: 本地离线消息缓存+计时器管理--针对聊天圈动态
 */
public class OfflineCircleTrendsManager {

    /**
     * Static and set to null on flush, so startTimer can create new ones; a cancelled Timer or
     * TimerTask cannot be scheduled again.
     */
    private static Timer timer;
    private static OfflineTrendsTimerTask task;
    private static OfflineCircleTrendsManager instance = null;
    long lastActivityTime;
    String tag = "CircleTrendsOfflineManager";
    byte[] lock = new byte[1];
    private Context context = GlobalApplication.globalContext;
    List<circle_trends_list_model> pendingTrends = new ArrayList<circle_trends_list_model>();

    public static synchronized OfflineCircleTrendsManager getInstance() {
        if (null == instance) {
            instance = new OfflineCircleTrendsManager();
        }
        return instance;
    }

    public void saveTrends(String content, long offlineTimer) {
        synchronized (lock) {
            try {
                AppLog.info(tag + "=====saveOfflineCircleTrends-content:" + content);
                circle_trends_list_model trendModel = new circle_trends_list_model();
                JSONObject j_data = new JSONObject(content);
                JSONObject trendJson = j_data.getJSONObject("data");
                trendModel = CircleTrendParser.getInstance().parseTrend(trendJson);
                trendModel.setDate(offlineTimer + "");
                pendingTrends.add(trendModel);
                lastActivityTime = System.currentTimeMillis();
                startTimer();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void startTimer() {
        if (task == null) {
            task = new OfflineTrendsTimerTask();
        }
        if (timer == null) {
            timer = new Timer();
            // The first tick runs immediately, but it flushes only if the last save is already
            // more than 500 ms old. Otherwise later ticks wait for the pause.
            timer.schedule(task, 0, 1000);
        }
    }

    public synchronized void flush() {
        AppLog.info(tag + "=====saveOfflineCircleTrends--exec");
        CircleTrendsDbManager.getInstance().replaceAll(pendingTrends);
        pendingTrends.clear();
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class OfflineTrendsTimerTask extends TimerTask {
        @Override
        public void run() {
            synchronized (lock) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastActivityTime > 500) {
                    flush();
                }
            }
        }
    }
}
