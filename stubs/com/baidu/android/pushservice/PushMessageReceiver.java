// Stand-in for Baidu push's PushMessageReceiver: turns the push service's broadcasts into onBind / onMessage / onNotificationClicked calls.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	/** ACTION_RECEIVE extras: method "method_bind", error_code, appid, user_id, channel_id, request_id. */
	public static final String EXTRA_METHOD = "method", METHOD_BIND = "method_bind", EXTRA_ERROR_CODE = "error_code",
			EXTRA_APPID = "appid", EXTRA_USER_ID = "user_id", EXTRA_CHANNEL_ID = "channel_id", EXTRA_REQUEST_ID = "request_id";
	/** ACTION_MESSAGE extras: message, custom_content. ACTION_NOTIFICATION_CLICK extras: title, description, custom_content. */
	public static final String EXTRA_MESSAGE = "message", EXTRA_TITLE = "title", EXTRA_DESCRIPTION = "description",
			EXTRA_CUSTOM_CONTENT = "custom_content";

	/**
	 * Only bind results reach a callback here, so onUnbind, onSetTags, onDelTags, onListTags and
	 * onNotificationArrived are never called by this stub, unlike Baidu's receiver, which calls
	 * each for its own result.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_RECEIVE.equals(action)) {
			if (METHOD_BIND.equals(intent.getStringExtra(EXTRA_METHOD))) {
				onBind(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0), intent.getStringExtra(EXTRA_APPID),
						intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_CHANNEL_ID),
						intent.getStringExtra(EXTRA_REQUEST_ID));
			}
		} else if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_DESCRIPTION),
					intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);
}
