/*
 * Draws marker bitmaps: a rounded label sized to its text, and a canvas that holds an icon with
 * such a label at one corner.
 */
package com.dorravex.OAConnect.Util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

/** Map-marker bitmaps: a text tip and an icon with the tip beside it. */
public class BitmapUtils {

	public static Bitmap createTipBitmap(Activity activity, String tip, int textSizeSp) {
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(Color.WHITE);
		text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, activity.getResources().getDisplayMetrics()));
		int pad = DensityUtil.dip2px(4);
		Paint.FontMetrics fm = text.getFontMetrics();
		// The size is the measured text plus 4dp padding on each side. For example, text 100px
		// wide and 30px tall (descent minus ascent) with 12px padding gives a 124x54 bitmap.
		int w = (int) Math.ceil(text.measureText(tip)) + pad * 2;
		int h = (int) Math.ceil(fm.descent - fm.ascent) + pad * 2;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
		bg.setColor(0xCC333333);
		canvas.drawRoundRect(new RectF(0, 0, w, h), pad, pad, bg);
		// Ascent is negative, so a baseline at pad - ascent puts the top of the glyphs exactly pad
		// below the edge.
		canvas.drawText(tip, pad, pad - fm.ascent, text);
		return bitmap;
	}

	/** Places the tip at quadrant 1 (top right), 2 (top left), 3 (bottom left) or 4 (bottom right) of the icon. */
	public static Bitmap combineQuadrantBitmap(Bitmap icon, Bitmap tip, int quadrant) {
		// One tip's width is reserved on each side of the icon and one tip's height above and
		// below it, so every quadrant fits. Icon 40x40 with tip 60x20 gives 160x80, and the icon
		// sits at (60,20).
		int w = icon.getWidth() + tip.getWidth() * 2;
		int h = icon.getHeight() + tip.getHeight() * 2;
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		float iconX = tip.getWidth(), iconY = tip.getHeight();
		canvas.drawBitmap(icon, iconX, iconY, null);
		float right = iconX + icon.getWidth(), bottom = iconY + icon.getHeight();
		float x, y;
		// Any quadrant other than 2, 3 or 4 falls to top right. In the example above, quadrant 3
		// puts the tip at (0,60).
		switch (quadrant) {
			case 2:
				x = iconX - tip.getWidth();
				y = iconY - tip.getHeight();
				break;
			case 3:
				x = iconX - tip.getWidth();
				y = bottom;
				break;
			case 4:
				x = right;
				y = bottom;
				break;
			default:
				x = right;
				y = iconY - tip.getHeight();
				break;
		}
		canvas.drawBitmap(tip, x, y, null);
		return result;
	}
}
