/*
 * Detects double taps by counting ACTION_DOWN touch events and checking the time between the first
 * and second press against a 1500 ms window. The counter and the two timestamps are per-instance
 * state, so one listener should serve one view. On a match the callback fires and the state
 * resets; on a slow second press, that press becomes the new first press.
 */
package com.dorravex.OAConnect.callback.touch;

import android.view.MotionEvent;
import android.view.View;

import com.dorravex.OAConnect.Util.AppLog;

public class DoubleClickListener implements View.OnTouchListener {

    private final String tag = getClass().getSimpleName();


    private DoubleClickCallback callback;

    public DoubleClickListener(DoubleClickCallback callback) {
        this.callback = callback;
    }

    private int clickCount=0;
    private final int doubleClickInterval=1500;//定义双击的间隔时间毫秒
    private long firstClickTime=0;
    private long secondClickTime=0;//记录第一次点击和第二次点击
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){   //只处理按下事件
            // Only ACTION_DOWN is counted, so moves and releases never advance the counter.
            clickCount++;
            if(1==clickCount){  //第一次点击
              firstClickTime= System.currentTimeMillis();
            }else if(2==clickCount){ //第二次点击
                secondClickTime=System.currentTimeMillis();//记录第二次点击的时间
                // For example, a first press at 1000 ms and a second at 2200 ms differ by 1200,
                // which is under 1500, so a double click fires. A second press at 2600 ms differs
                // by 1600 and restarts the count from that press.
                if(secondClickTime-firstClickTime < doubleClickInterval){  //判断二次点击的时间间隔是否在设定的间隔时间之内
                    if (callback!=null){
                        callback.onDoubleClick();
                    }else {
                        AppLog.info(tag+"请在构造方法中传入一个双击回调--OnDoubleClickListener");
                    }
                    //完成了一次双击，变量复位
                    clickCount=0;
                    firstClickTime=0;
                }else{
                    //超过间隔时间，当前点击的时间就变成了第一次点击
                    firstClickTime=secondClickTime;
                    clickCount=1;
                }
                //清空第二次点击时间，为下一次点击做准备
                secondClickTime=0;
            }
        }
        // Returning true consumes every touch event, so the view's own onTouchEvent, and with it
        // any click listener, is not invoked.
        return true;
    }

    public interface DoubleClickCallback {
        void onDoubleClick();
    }
}
