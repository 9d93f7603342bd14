/*
 * Receives each periodic tick from HeartTimeManager, on its timer thread.
 */
package com.dorravex.OAConnect.Manager.business;

public interface HeartTimerCallback {

    void onTick();
}
