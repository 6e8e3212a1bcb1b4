// Stand-in for the QQ SDK's Tencent: a local QQ sign-in that answers like the QQ service, its values from System properties qq.openid, qq.access_token, qq.expires_in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private final QQToken token = new QQToken();

	/** The local sign-in needs no app id. */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** No QQ screen is opened here (login answers its listener itself), so no activity result is QQ's. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	/** Signs in and answers the listener on the main thread with {ret, openid, access_token, expires_in}. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		String openid = System.getProperty("qq.openid", "0123456789ABCDEF0123456789ABCDEF");
		String accessToken = System.getProperty("qq.access_token", "qq-access-token");
		String expiresIn = System.getProperty("qq.expires_in", "7776000");
		final JSONObject o = new JSONObject();
		try {
			o.put("ret", 0).put("openid", openid).put("access_token", accessToken).put("expires_in", expiresIn);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		token.setOpenId(openid);
		token.setAccessToken(accessToken, expiresIn);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(o));
		return 0;
	}
}
