/*
 * Turns a string into its SHA-1 digest written as hex.
 */
package com.evrovex.thumbtack.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要算法
 */
public class SecurityUtils {

	/**
	 * SHA-1 of the UTF-8 bytes, as 40 lowercase hex characters.
	 */
	public static String sha1(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// High nibble, then low nibble; the & 0xf drops sign extension, e.g. byte 0xAB
				// (-85) gives 'a' then 'b'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions become unchecked; every Java platform must provide SHA-1 and
			// UTF-8.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
