// Stand-in for Baidu push's CustomPushNotificationBuilder: the look of the app's push notifications (layout, ids, icons, flags, sound).
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {
	final int layoutId, iconId, titleId, textId;
	int flags, statusbarIcon, layoutDrawable;
	String sound;

	public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
		this.layoutId = layoutId;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}

	public void setNotificationFlags(int flags) {
		this.flags = flags;
	}

	public void setStatusbarIcon(int icon) {
		statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		layoutDrawable = drawable;
	}

	public void setNotificationSound(String uri) {
		sound = uri;
	}
}
