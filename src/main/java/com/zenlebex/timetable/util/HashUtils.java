/*
 * Turns byte arrays into lowercase hex and hashes strings with MD5 or SHA-1 into such hex.
 */
package com.zenlebex.timetable.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
	public static String bytesToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte aB : b) {
			// Masking maps a signed byte to 0–255, so -1 becomes "ff", and 10 becomes "a", which
			// is padded to "0a".
			String s = Integer.toHexString(aB & 0xFF);
			if (s.length() == 1) {
				sb.append('0');
			}
			sb.append(s);
		}
		return sb.toString();
	}

	private static String hash(String s, String type) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(type);
		// getBytes uses the platform default charset, so non-ASCII input can hash differently if
		// that charset differs.
		digest.update(s.getBytes());
		return bytesToHexString(digest.digest());
	}

	public static String md5(String s) {
		try {
			return hash(s, "md5");
		} catch (NoSuchAlgorithmException e) {
			// Converts the checked exception into an unchecked one, so callers do not have to
			// handle a missing algorithm.
			throw new IllegalStateException(e.getMessage());
		}
	}

	public static String sha1(String s) {
		try {
			return hash(s, "sha1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
