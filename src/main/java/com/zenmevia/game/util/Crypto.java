package com.zenmevia.game.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Crypto {
	/**
	 * @return the lowercase hex SHA-1 of the text's UTF-8 bytes
	 */
	public static String SHA1(String text) {
		StringBuilder hex = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			// every Java platform has SHA-1; an empty digest matches no hash
		}
		return hex.toString();
	}
}
