/*
 * Single-method listener that receives progress as a float percent value.
 */
package com.dorravex.OAConnect.callback;

/**
 * 进度监听
 */
public interface ProgressListener {

    void onProgressChanged(float percent);
}
