// Stand-in for ShareSDK's entry point: initSDK readies sharing for the app.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static volatile Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static boolean isInit() {
		return context != null;
	}
}
