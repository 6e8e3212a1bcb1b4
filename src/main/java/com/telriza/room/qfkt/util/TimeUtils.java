/*
 * Formats a millisecond count as clock text.
 */
package com.telriza.room.qfkt.util;

import java.util.Locale;

public class TimeUtils {

	/** 毫秒转为 mm:ss 或 h:mm:ss */
	public static String stringForTime(int timeMs) {
		// Negative input reads as 0. For example, 3725000 ms gives "1:02:05" and 65000 ms gives
		// "01:05".
		int totalSeconds = Math.max(timeMs, 0) / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
