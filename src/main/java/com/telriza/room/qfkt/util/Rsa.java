/*
 * Encrypts a short string with a fixed RSA public key and returns Base64 text ready to send. The
 * key is decoded and parsed again on every call.
 */
package com.telriza.room.qfkt.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding with the server's public key; only the server can decrypt.
 */
public class Rsa {
	/**
	 * Base64 of an X.509 SubjectPublicKeyInfo structure, the form X509EncodedKeySpec expects.
	 */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDItsx7d+vhQFjGvaCcykl8LigBUCCL8BtvEpCxH5fHPc1ZlXI4pf4mDZ12naQBKoOI4RSpDHhxTAaQ/Hytt5yVfUDyat8u/cJcI1NOlxexHgtvCxAAVCC4KS9b9rotryBdE0u6geChQkBOgqTDUYZnBXMWznK3xTi084UYbQA4zwIDAQAB";

	public static String encryptByPublic(String plain) throws Exception {
		byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 v1.5 padding takes 11 bytes, so the UTF-8 input must fit within the key size
		// minus 11. Longer input makes doFinal throw, and the exception reaches the caller.
		byte[] out = cipher.doFinal(plain.getBytes(Charset.forName("UTF-8")));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}
}
