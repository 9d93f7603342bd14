/*
 * Tells MMPullDownView whether its list is at the top; a pull can only start then.
 */
package com.dorravex.OAConnect.UI.Control;

public interface OnListViewTopListener {
    boolean isListViewTop();
}
