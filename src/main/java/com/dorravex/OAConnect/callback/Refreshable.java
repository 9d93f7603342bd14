/*
 * UI contract for reloading the data a screen shows through one onRefresh call.
 */
package com.dorravex.OAConnect.callback;

/**
 * 可刷新数据的UI接口
 */
public interface Refreshable {
    void onRefresh();
}
