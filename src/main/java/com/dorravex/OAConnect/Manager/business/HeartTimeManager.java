/*
 * Fires a callback periodically on a daemon java.util.Timer. start() queues a task on
 * ThreadPoolManager that creates the shared static timer. The timer's wrapper task runs timerTask,
 * which sleeps one second and then calls the registered HeartTimerCallback if one is set.
 */
package com.dorravex.OAConnect.Manager.business;

import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 时间观察
 */
public class HeartTimeManager {

    static Timer timer;
    static HeartTimeManager instance;
    HeartTimerCallback callback;
    int intervalMillis = 1000;

    public HeartTimeManager() {

    }

    public HeartTimeManager(int sleep) {
        intervalMillis = sleep;
    }

    public void start() {
        // The timer is assigned inside the pooled task, not here, so it stays null until that task
        // has run.
        if (timer == null) {
            ThreadTask taskObject = new ThreadTask();
            taskObject.setTaskName("HeartTimeManager");
            taskObject.setTaskCallback(new ThreadTask.TaskCallback() {
                @Override
                public void onRun() {
                    timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timerTask.run();
                        }
                    }, 1000, intervalMillis);
                }
            });
            ThreadPoolManager.getInstance().addTask(taskObject);
        }
    }

    public void stop() {
        if (timer != null) {
            // The field is reset to null, so a later start() on any instance schedules again.
            timer.cancel();
            timer = null;
        }
    }

    TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            try {
                // This sleep blocks the single timer thread, so ticks come at least about one
                // second apart even when intervalMillis is smaller.
                Thread.sleep(1000);
                notifyTick();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public void setCallback(HeartTimerCallback heartTimerInterface) {
        this.callback = heartTimerInterface;
    }

    private void notifyTick() {
        if (this.callback != null) {
            this.callback.onTick();
        }
    }
}
