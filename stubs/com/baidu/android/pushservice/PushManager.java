// Stand-in for Baidu push's PushManager: startWork binds at once and hands the bind result to the app's push receiver; ids from System properties baidu.push.appid, baidu.push.user_id, baidu.push.channel_id.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class PushManager {
	private static CustomPushNotificationBuilder defaultBuilder;

	/** Posts the bind result (error code 0) to the receivers the app declares for ACTION_RECEIVE, on the main thread. */
	public static void startWork(Context context, int loginType, String apiKey) {
		final Context app = context.getApplicationContext();
		final Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND)
				.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0)
				.putExtra(PushMessageReceiver.EXTRA_APPID, System.getProperty("baidu.push.appid", "1000001"))
				.putExtra(PushMessageReceiver.EXTRA_USER_ID, System.getProperty("baidu.push.user_id", "700000000000000001"))
				.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, System.getProperty("baidu.push.channel_id", "3600000000000000001"))
				.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		new Handler(Looper.getMainLooper()).post(() -> {
			List<ResolveInfo> list = app.getPackageManager().queryBroadcastReceivers(intent, 0);
			if (list == null || list.isEmpty()) {
				app.sendBroadcast(intent);
				return;
			}
			for (ResolveInfo ri : list) {
				try {
					BroadcastReceiver r = (BroadcastReceiver) Class.forName(ri.activityInfo.name).newInstance();
					r.onReceive(app, new Intent(intent).setClassName(app, ri.activityInfo.name));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	public static void setDefaultNotificationBuilder(Context context, CustomPushNotificationBuilder builder) {
		defaultBuilder = builder;
	}
}
