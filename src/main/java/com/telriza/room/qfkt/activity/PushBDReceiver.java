/*
 * Receives push SDK callbacks and turns a clicked notification into an activity launch. A
 * successful bind starts a MyAsyncTask that sends the channel id to the server under "channel_id"
 * through RemoteImpl, logging the reply or the failure. openNotificationPage reads the
 * notification's custom JSON: action "open_page" opens WebActivity with its url and the title,
 * while any other action maps the url's authority and path to a class name and extras. The class
 * is loaded by name and started from the application context, and any exception along the way is
 * printed with nothing opened.
 */
package com.telriza.room.qfkt.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.SchemeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Baidu push callbacks. Every callback logs; onBind registers the channel with the server
 * and onNotificationClicked opens a page.
 */
public class PushBDReceiver extends PushMessageReceiver {

	public static final String TAG = "百度*****PushManager";

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind" + " errorCode=" + errorCode
				+ " appid=" + appid + " userId=" + userId + " channelId="
				+ channelId + " requestId=" + requestId;
		Log.e(TAG, responseString);

		// Only a bind with errorCode 0 sends the channel id; other codes are just logged.
		if (errorCode == 0) {
			Log.e(TAG, "绑定成功");
			// The server sends pushes to the user through this channel.
			final Map<String, String> map = new HashMap<String, String>();
			map.put("channel_id", channelId);
			// The application context is cast to ZnxhBaseApplication, which both the task and
			// RemoteImpl take.
			final ZnxhBaseApplication app = (ZnxhBaseApplication) context.getApplicationContext();
			new MyAsyncTask<Void, Void, String>(app, false) {
				@Override
				public String before(Void... params) throws Exception {
					return RemoteImpl.getInstance().setChannelId(app, map);
				}

				@Override
				public void after(String result) {
					Log.e(TAG, "push_msg " + result);
				}

				@Override
				public void exception() {
					// A failed upload is only logged; nothing retries it.
					Log.e(TAG, "push_msg failed");
				}
			}.execute();
		}

	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		String messageString = "透传消息 onMessage=\"" + message + "\" customContentString="
				+ customContentString;
		Log.e(TAG, messageString);
		if (!TextUtils.isEmpty(customContentString)) {
			try {
				JSONObject jsonObject = new JSONObject(customContentString);
				if (!jsonObject.isNull("mykey")) {
					jsonObject.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description,
			String customContentString) {
		String notifyString = "通知到达 onNotificationArrived  title=\"" + title
				+ "\" description=\"" + description + "\" customContent=" + customContentString;
		Log.e(TAG, notifyString);

		if (!TextUtils.isEmpty(customContentString)) {
			try {
				JSONObject jsonObject = new JSONObject(customContentString);
				if (!jsonObject.isNull("url")) {
					jsonObject.getString("url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 onNotificationClicked title=\"" + title
				+ "\" description=\"" + description + "\" customContent="
				+ customContentString;
		Log.e(TAG, notifyString);

		// 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
		if (!TextUtils.isEmpty(customContentString)) {
			try {
				JSONObject jsonObject = new JSONObject(customContentString);
				if (!jsonObject.isNull("mykey")) {
					jsonObject.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Runs even with null or empty custom content, in which case openNotificationPage opens
		// nothing; the notification title becomes the WebActivity title for "open_page".
		openNotificationPage(context, title, customContentString);
	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.e(TAG, responseString);
	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.e(TAG, responseString);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		Log.e(TAG, responseString);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.e(TAG, responseString);

		if (errorCode == 0) {
			Log.e(TAG, "解绑成功");
		}
	}
	
	/**
	 * 根据通知的自定义内容打开对应页面
	 */
	private void openNotificationPage(Context context, String content, String customContentString) {
		Log.e(TAG, "^^^^^^##################^^^^^^content" + content);
		Log.e(TAG, "^^^^^^##################^^^^^^customContentString" + customContentString);

		if (!TextUtils.isEmpty(customContentString)) {
			try {
				
				JSONObject jsonObject = new JSONObject(customContentString);
				// getString throws when "action" is missing, and the catch below then leaves every
				// page unopened.
				String action = jsonObject.getString("action");
				String url = null;
				Class actClass = null;
				String className = null;
				// Each branch adds its extras to this one Intent, and its class is set only once
				// the name is known.
				Intent intent = new Intent();
				// NEW_TASK is needed because the launch uses the application context, not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (!jsonObject.isNull("url")) {
					url = jsonObject.getString("url");
				}
				
				if ("open_page".equals(action)) {
					className = "com.telriza.room.qfkt.activity.WebActivity";
					// url stays null when "url" is absent, and is then put as a null extra.
					intent.putExtra("url", url);
					intent.putExtra("title", content);
				} else {
					Uri uri = Uri.parse(url);
					String path = "//" + uri.getAuthority() + uri.getPath();
					if ("//my/".equals(path)) {
						className = "com.telriza.room.qfkt.activity.HomeActivity";
						intent.putExtra("position", 0);
					} else if ("//k12/".equals(path)) {
						className = "com.telriza.room.qfkt.activity.HomeActivity";
						intent.putExtra("position", 1);
					} else if ("//foreign/".equals(path)) {
						className = "com.telriza.room.qfkt.activity.HomeActivity";
						intent.putExtra("position", 2);
					} else if ("//nddk/".equals(path)) {
						className = "com.telriza.room.qfkt.activity.HomeActivity";
						intent.putExtra("position", 2);
					} else if ("//my/invite/input".equals(path)) {
						className = "com.telriza.room.qfkt.activity.InvitationActivity";
						intent.putExtra("position", 1);
					} else if ("//cerebra/detail".equals(path)) {
						// This path starts no activity: the id query parameter goes to the
						// HomeActivity held by the application, so "?id=5" calls
						// getPushVideoUrl("5"), and the method returns.
						String id = uri.getQueryParameter("id");
						HomeActivity homeActivity = ((ZnxhBaseApplication) ZnxhBaseApplication.context).getHomeActivity();
						homeActivity.getPushVideoUrl(id);
						return;
					} else {
						// Any other path is turned into a class name by SchemeUtils.
						className = SchemeUtils.getActivity(path);
					}
				}

				// An unknown or null class name throws here, and the catch below stops the launch.
				actClass = Class.forName(className);
				Log.e(TAG, className + "^^^^^^########类##########：" + actClass);
				intent.setClass(context.getApplicationContext(), actClass);
				context.getApplicationContext().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
