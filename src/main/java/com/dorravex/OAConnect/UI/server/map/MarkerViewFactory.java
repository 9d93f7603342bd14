package com.dorravex.OAConnect.UI.server.map;

import android.view.View;

import com.dorravex.OAConnect.Model.server.function.ZntServerFunctionMapPoint;

/**
 * Builds the view drawn as a point's marker icon, in its normal or selected style.
 */
public interface MarkerViewFactory {
    View createMarkerView(ZntServerFunctionMapPoint point, boolean selected);
}
