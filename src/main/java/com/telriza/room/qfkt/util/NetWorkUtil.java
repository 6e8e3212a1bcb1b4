/*
 * Answers connectivity questions from the system's active network. A missing service or no active
 * network counts as offline.
 */
package com.telriza.room.qfkt.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	/**
	 * getSystemService can return null, so a null here means no network information.
	 */
	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 是否有网络连接 */
	public static boolean isNetWork(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	/** 是否是wifi连接 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = activeInfo(context);
		// A connected mobile network gives false here, while isNetWork would still return true.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
