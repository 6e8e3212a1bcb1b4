/*
 * A static helper that turns text into Base64 of its UTF-8 bytes; this is an encoding, reversible
 * without any key.
 */
package com.telriza.room.qfkt.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Utils {

	/** UTF-8 文本的 Base64 编码, 不换行 */
	public static String encryptBASE64(String str) {
		return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
