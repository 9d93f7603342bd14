/*
 * Runs a subclass's execute() repeatedly on a java.util.Timer thread, using the start delay and
 * period taken from a TimerTaskBuilder. start() builds the single TimerTask and Timer lazily, so
 * the first call schedules them and later calls do nothing.
 */
package com.dorravex.OAConnect.Task;

import com.dorravex.OAConnect.Util.AppLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: BaseTimerTaskManager
 * @Description: 定时器管理
 */
public abstract class BaseTimerTaskManager {

    private long initialDelay = 100L;//执行任务开始前等待的时间
    private long period = 1000L;//再次执行预留消耗的时间
    private Timer timer;
    private TaskRunner runner;

    public BaseTimerTaskManager(TimerTaskBuilder builder) {
        initialDelay = builder.getStartDelay();
        period = builder.getPeriod();
    }

    /**
     * 启动timer
     *
     * @throws Exception
     */
    public void start() throws Exception {
        if (null == runner) {
            runner = new TaskRunner();
        }

        if (period <= 0) {
            throw new Exception("等待时间不能小于等于0");
        }

        // Guarding on timer makes start() idempotent, so subclasses can call it on every add; a
        // TimerTask can be scheduled only once.
        if (null == timer) {
            timer = new Timer();
            AppLog.info("BaseTimerTaskManager-startTimer=" + initialDelay + ";sleepTimer=" + period);
            timer.schedule(runner, initialDelay, period);//任务按一定时间间隔执行
        }
    }

    /**
     * 真实需要执行的任务，需要子类实现
     */
    public abstract void execute();

    /**
     * 任务执行者
     */
    private class TaskRunner extends TimerTask {
        @Override
        public void run() {
            execute();
        }
    }
}
