/*
 * Hashes text with MD5 and returns it as hex.
 */
package com.elveza.android.finance.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5 {

	/**
	 * 文本（UTF-8）的 MD5，32 位小写十六进制
	 */
	public static String toMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// %032x pads back the leading zeros BigInteger drops, so every result has 32
			// characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
