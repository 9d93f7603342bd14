/*
 * Measures its height as AT_MOST Integer.MAX_VALUE >> 2, so the grid reports the full height of
 * all its rows to an enclosing scroll container instead of scrolling itself.
 */
package com.dorravex.OAConnect.UI.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** GridView that shows all its rows inside a ScrollView. */
public class ScrollView_GridView extends GridView {
    public ScrollView_GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift by 2 keeps the size inside the MeasureSpec size bits, because the top two bits
        // hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
