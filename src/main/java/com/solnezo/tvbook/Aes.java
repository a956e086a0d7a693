package com.solnezo.tvbook;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of one record, written as one line of Base64.
 */
public class Aes {

	public static String key = "Tvb00kRec0rdKey1";

	/**
	 * A null record gives null.
	 */
	public static String encrypt(String content, String key) throws Exception {
		if (content == null) {
			return null;
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
