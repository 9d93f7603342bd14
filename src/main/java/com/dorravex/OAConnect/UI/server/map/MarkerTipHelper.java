package com.dorravex.OAConnect.UI.server.map;

import android.text.TextUtils;

import com.dorravex.OAConnect.Model.server.function.ZntServerFunctionMapPoint;

/**
 * Which markers carry their tip text. With more points than the sample size only the sampled
 * positions (infoPostion) do, and zoomed far out every marker is drawn as its icon only.
 */
class MarkerTipHelper {
    /** Same value as BaseMainServerMapActivity.randomSampleSize. */
    private static final int SAMPLE_SIZE = 8;
    private static final float ICON_ONLY_BELOW_ZOOM = 10f;

    static boolean isShowTip(ZntServerFunctionMapPoint point) {
        if (TextUtils.isEmpty(point.getTips())) {
            return false;
        }
        return point.getSize() <= SAMPLE_SIZE
                || (point.getInfoPostion() != null && point.getInfoPostion().contains(point.getIndex()));
    }

    static boolean isIconOnlyZoom(float zoom) {
        return zoom < ICON_ONLY_BELOW_ZOOM;
    }
}
