/*
 * Callback that reports progress as a float value and signals completion.
 */
package com.dorravex.OAConnect.UI.Control;

/**
 * 进度回调
 */
public interface ProgressCallback {

    void onProgress(float percent);
    void onFinish();
}
