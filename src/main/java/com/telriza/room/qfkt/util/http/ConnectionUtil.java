/*
 * Decrypts play URLs that the server encrypted with a fixed AES key.
 */
package com.telriza.room.qfkt.util.http;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * play_url cipher shared with the server: AES/ECB/PKCS5Padding over Base64.
 */
public class ConnectionUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * AES accepts only 16-, 24- or 32-byte keys; any other length makes init throw, which
	 * decryptStr turns into "".
	 */
	private static final byte[] KEY = "qfkt-play-url-01".getBytes(UTF8);

	/** 解密播放地址; null 或无法解密时返回 "" */
	public static String decryptStr(String str) {
		if (str == null) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			// Base64 is decoded first. Bad Base64, a wrong key or bad padding all throw and end in
			// the catch.
			return new String(cipher.doFinal(Base64.decode(str, Base64.DEFAULT)), UTF8);
		} catch (Exception e) {
			return "";
		}
	}
}
