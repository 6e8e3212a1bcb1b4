// Stand-in for the QQ SDK's QQToken: the openid and access token of a QQ session.
package com.tencent.connect.auth;

public class QQToken {
	private String openId;
	private String accessToken;
	private long expiresAt;

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** expiresIn: seconds from now. */
	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return accessToken != null && accessToken.length() > 0 && openId != null && openId.length() > 0
				&& System.currentTimeMillis() < expiresAt;
	}
}
