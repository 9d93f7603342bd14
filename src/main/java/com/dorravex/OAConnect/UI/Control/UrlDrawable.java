package com.dorravex.OAConnect.UI.Control;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Placeholder HtmlImageGetter returns at once; the loaded image goes into drawable. */
public class UrlDrawable extends BitmapDrawable {
    public Drawable drawable;

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }
}
