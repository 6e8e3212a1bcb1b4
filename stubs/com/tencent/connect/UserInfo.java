// Stand-in for the QQ SDK's UserInfo: the signed-in QQ user's profile, its values from System properties qq.nickname, qq.figureurl_qq_2, qq.gender.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/** Answers on the main thread: {ret, nickname, figureurl_qq_2, gender}, or onError without a valid session. */
	public void getUserInfo(final IUiListener listener) {
		Handler main = new Handler(Looper.getMainLooper());
		if (!token.isSessionValid()) {
			main.post(() -> listener.onError(new UiError()));
			return;
		}
		final JSONObject o = new JSONObject();
		try {
			o.put("ret", 0).put("nickname", System.getProperty("qq.nickname", "QQ用户"))
					.put("figureurl_qq_2", System.getProperty("qq.figureurl_qq_2", ""))
					.put("gender", System.getProperty("qq.gender", "男"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		main.post(() -> listener.onComplete(o));
	}
}
