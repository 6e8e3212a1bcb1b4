/*
 * Wraps Android logging; the one-argument forms log under the KEY tag.
 */
package com.telriza.room.qfkt.util;

import android.util.Log;

public class LogUtil {

	/**
	 * While this constant is false, every method below does nothing.
	 */
	public final static boolean FLAG = false;
	private final static String KEY = "--Main--";

	public static void i(Object msg) {
		if (FLAG)
			Log.i(KEY, msg + "");
	}

	public static void i(String tag, Object msg) {
		if (FLAG)
			Log.i(tag, msg + "");
	}

	public static void e(Object msg) {
		if (FLAG)
			Log.e(KEY, msg + "");
	}
	
	public static void d(Object msg) {
		if (FLAG)
			Log.d(KEY, msg + "");
	}
	
	public static void d(String tag, Object msg) {
		if (FLAG)
			Log.d(tag, msg + "");
	}

	public static void w(Object msg) {
		if (FLAG)
			Log.w(KEY, msg + "");
	}

	public static void w(Object key, Throwable ex) {
		if (FLAG)
			Log.w(KEY, key + "", ex);
	}

}
