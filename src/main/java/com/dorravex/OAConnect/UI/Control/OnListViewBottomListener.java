/*
 * Queried by MMPullDownView on each touch-down, unless hasBottomViewWithoutScroll is set.
 */
package com.dorravex.OAConnect.UI.Control;

public interface OnListViewBottomListener {
    boolean isListViewBottom();
}
