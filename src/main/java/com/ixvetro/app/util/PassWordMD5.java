/*
 * Hashes a password with MD5 over its UTF-8 bytes and returns 32 lowercase hex digits.
 */
package com.ixvetro.app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码的 MD5（小写十六进制），自动登录时保存和发送的密码
 */
public class PassWordMD5 {

	public static String createMD5PassWord(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					password.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking makes a byte such as -1 print as ff instead of a sign-extended value.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Wrapped as unchecked so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
