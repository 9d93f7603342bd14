package com.dorravex.OAConnect.Util;

import android.content.Context;

public class DensityUtil2 {

	public static int dip2px(Context context, float dp) {
		return CommonUtils.dipToPx(context, dp);
	}
}
