package com.dorravex.OAConnect.UI.server.map;

import com.dorravex.OAConnect.Model.server.ZntServerMapBottom;

/**
 * State of the map's bottom panel: the detail it shows, null while closed.
 */
public class MapBottomInfo {
    ZntServerMapBottom shown;
}
