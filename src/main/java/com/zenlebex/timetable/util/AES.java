/*
 * Encrypts strings with AES into lowercase hex and decrypts that hex back into UTF-8 strings. Both
 * directions build their key through getRawKey. The hex comes from HashUtils.bytesToHexString and
 * is read back by bytesFromHexString. Any failure prints a stack trace and returns null.
 */
package com.zenlebex.timetable.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// 数据加密工具类
public class AES {
	/**
	 * Reads each pair of hex digits as one byte, so "0aff" gives {10, -1}. A trailing odd digit is
	 * dropped, and a non-hex pair throws.
	 */
	protected static byte[] bytesFromHexString(String hex) {
		int size = hex.length() / 2;
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; ++i) {
			bytes[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
		}
		return bytes;
	}

	public static String decrypt(String encrypted) {
		String ret = null;
		try {
			byte[] bytes = bytesFromHexString(encrypted);
			// Plain "AES" leaves the mode and padding to the provider default, so encrypt and
			// decrypt must keep the same transformation string.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getRawKey(), "AES"));
			byte[] original = cipher.doFinal(bytes);
			ret = new String(original, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String encrypt(String plainText) {
		String hexString = null;
		try {
			Cipher cipher = Cipher.getInstance("AES");
			byte[] originalBytes = plainText.getBytes("utf-8");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getRawKey(), "AES"));
			hexString = HashUtils.bytesToHexString(cipher.doFinal(originalBytes));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hexString;
	}

	/**
	 * Keeps the first 16 bytes of the digest, which gives an AES-128 key that is identical on
	 * every call.
	 */
	private static byte[] getRawKey() throws NoSuchAlgorithmException, NoSuchProviderException {
		// a seeded SecureRandom gives a fixed key only under the old "Crypto" provider, so the key comes from the seed itself
		return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(BigInteger.valueOf(2012).toByteArray()), 16);
	}
}
