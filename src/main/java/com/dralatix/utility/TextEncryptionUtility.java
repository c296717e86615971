package com.dralatix.utility;

import android.util.Base64;

import com.dralatix.core.tools.log.QL;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The reversible encoding that stored preference keys and values go through. The same text
 * always gives the same encoded text, so an encoded key finds its entry again: AES with one
 * fixed key and no random vector, written as Base64.
 */
public class TextEncryptionUtility {

	private static final String TAG = TextEncryptionUtility.class.getSimpleName();
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String KEY_SOURCE = "com.dralatix.utility.TextEncryptionUtility";
	private static SecretKeySpec sKey;

	/**
	 * Returns null for null.
	 */
	public static String encryptText(String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("Text encryption is not available", e);
		}
	}

	/**
	 * Returns null for null, and the text as given when it is not an encoded text.
	 */
	public static String decryptText(String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey());
			byte[] decrypted = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
			return new String(decrypted, "UTF-8");
		} catch (Exception e) {
			QL.tag(TAG).w("Stored text is not encrypted: " + e.getMessage());
			return text;
		}
	}

	private static synchronized SecretKeySpec getKey() throws Exception {
		if (sKey == null) {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SOURCE.getBytes("UTF-8"));
			sKey = new SecretKeySpec(digest, 0, 16, "AES");
		}
		return sKey;
	}
}
