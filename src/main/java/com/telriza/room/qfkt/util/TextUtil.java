/*
 * Small string helpers: a blank check and a capped percentage.
 */
package com.telriza.room.qfkt.util;

public class TextUtil {

	public static boolean stringIsNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 进度百分比, 如 "45%"; max 为 0 时 "0%" */
	public static String getPercent(long progress, long max) {
		if (max <= 0) {
			return "0%";
		}
		// Integer division truncates, so 2 of 3 gives "66%".
		return Math.min(100, progress * 100 / max) + "%";
	}
}
