/*
 * Resolves a color resource through ContextCompat, which also works on API levels without
 * Context.getColor.
 */
package com.telriza.room.qfkt.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ColorUtil {

	public static int getColor(Context context, int colorId) {
		return ContextCompat.getColor(context, colorId);
	}
}
