/*
 * Builds the key once from the string's UTF-8 bytes; each encryptString call makes its own Cipher,
 * so calls share no cipher state.
 */
package com.elveza.android.finance.util;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用给定的密钥做 Blowfish 加密（ECB，PKCS5 填充）
 */
public class BlowfishUtil {
	private final SecretKeySpec key;

	public BlowfishUtil(String key) {
		try {
			this.key = new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 加密文本（UTF-8），结果为十六进制串
	 */
	public String encryptString(String text) {
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] bytes = cipher.doFinal(text.getBytes("UTF-8"));
			// The width is two hex digits per byte, so leading zero bytes dropped by BigInteger
			// come back as zeros: 8 bytes give %016x and 16 characters.
			return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
