/*
 * Declares a no-argument callback that is invoked to carry out an action.
 */
package com.dorravex.OAConnect.UI.Control;

/**
 * 回调，执行事件
 */
public interface ActionCallback {


    void onAction();
}
