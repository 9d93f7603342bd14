/*
 * Lazily creates a single manager that starts itself on construction and calls a settable listener
 * every 30 s after a 100 ms delay.
 */
package com.dorravex.OAConnect.Task;

public class ListenerTimerTaskManager extends BaseTimerTaskManager {

    private static volatile ListenerTimerTaskManager instance;
    private OnTaskExecuteListener listener;

    public static ListenerTimerTaskManager getInstance() {
        // Double-checked creation: the volatile field is read without locking, and createInstance
        // checks it again under the class lock.
        if (null == instance)
            createInstance();
        return instance;
    }

    private static synchronized void createInstance() {
        if (null == instance) {
            instance = new ListenerTimerTaskManager(new TimerTaskBuilder().setPeriod(30 * 1000).setStartDelay(100));
        }
    }

    private ListenerTimerTaskManager(TimerTaskBuilder builder) {
        super(builder);
        try {
            this.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute() {
        // Ticks that fire before a listener is set, or after it is set to null, do nothing.
        if (null != listener) {
            listener.onExecute();
        }
    }

    public void setListener(OnTaskExecuteListener listener) {
        this.listener = listener;
    }

    public interface OnTaskExecuteListener {
        public void onExecute();
    }
}
