/*
 * Receives a tapped menu row's command type, name, value and title.
 */
package com.dorravex.OAConnect.UI.Control;

public interface MenuClickListener {
    boolean OnClick(String commandType, String commandName, String commandValue, String menuTitle);
}
