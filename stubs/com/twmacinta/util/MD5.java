package com.twmacinta.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the outside MD5 library, which no package registry serves: only the members that
 * ZokuClient and ContentAnalyzer call, handing the work to java.security.MessageDigest.
 */
public class MD5 {

	private final MessageDigest digest;

	public MD5(byte[] data) {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
		digest.update(data);
	}

	public byte[] doFinal() {
		return digest.digest();
	}

	/**
	 * Lower-case hex of the bytes, two digits a byte.
	 */
	public static String toHex(byte[] hash) {
		StringBuffer tmp = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			tmp.append(Character.forDigit((hash[i] >> 4) & 0xf, 16)).append(Character.forDigit(hash[i] & 0xf, 16));
		}
		return tmp.toString();
	}
}
