/*
 * Single-method listener called when some operation finishes.
 */
package com.dorravex.OAConnect.callback;

/**
 * 完成监听
 */
public interface OnFinishListener {
    void onFinish();
}
