/*
 * Hashes a string's UTF-8 bytes with MD5 and returns lowercase hex, giving "" for empty input or
 * when hashing throws.
 */
package com.mellavel.toothbrush_O1.download;

import android.text.TextUtils;

import com.mellavel.toothbrush_O1.utils.Log;

import java.security.MessageDigest;

public class StringUtils {
	private static final String TAG = "StringUtils";

	public static String toMd5(String strValue) {
		if (TextUtils.isEmpty(strValue)) {
			return "";
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(strValue.getBytes("UTF-8"));
			return toHexString(md5.digest());
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
		}
		return "";
	}

	public static String toHexString(byte[] bytes) {
		StringBuilder buf = new StringBuilder();
		for (byte b : bytes) {
			// Each byte yields two nibble digits, keeping leading zeros. For example, 0x0A gives
			// "0a" and 0xFF gives "ff", so 16 digest bytes make 32 characters.
			buf.append(Integer.toHexString((b >> 4) & 0xf));
			buf.append(Integer.toHexString(b & 0xf & 0xf));
		}
		return buf.toString();
	}
}
