/*
 * Called by MMPullDownView 300 ms after loading starts, to load rows.
 */
package com.dorravex.OAConnect.UI.Control;

public interface OnRefreshAdapterDataListener {
    void onRefreshAdapterData();
}
