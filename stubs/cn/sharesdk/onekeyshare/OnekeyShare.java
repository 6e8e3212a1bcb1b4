// Stand-in for ShareSDK's one-key share panel: reports System property share.result (complete, error or cancel; default complete) to the callback on a worker thread, as ShareSDK does.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {
	private final HashMap<String, Object> params = new HashMap<>();
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
		params.put("disableSSO", true);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * ShareSDK's OnekeyShare opens a panel where the user picks a platform to share to; this one
	 * shows nothing, ignores the context and reports the outcome taken from the share.result
	 * property.
	 */
	public void show(Context context) {
		final PlatformActionListener cb = callback;
		final Platform platform = new Platform();
		final String result = System.getProperty("share.result", "complete");
		final HashMap<String, Object> res = new HashMap<>(params);
		new Thread(() -> {
			int action = Platform.ACTION_SHARE;
			if (!ShareSDK.isInit()) {
				cb.onError(platform, action, new IllegalStateException("ShareSDK.initSDK not called"));
			} else if ("cancel".equals(result)) {
				cb.onCancel(platform, action);
			} else if ("error".equals(result)) {
				cb.onError(platform, action, new RuntimeException("share failed"));
			} else {
				cb.onComplete(platform, action, res);
			}
		}, "share").start();
	}
}
