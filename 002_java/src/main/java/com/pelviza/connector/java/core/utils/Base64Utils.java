package com.pelviza.connector.java.core.utils;

import java.io.ByteArrayOutputStream;

/**
 * Base64 (RFC 4648) encoding of binary data carried in XML and data points.
 */
public class Base64Utils {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private Base64Utils() {
	}

	/**
	 * Encodes the bytes on one line, padded with '=' to a multiple of four characters.
	 */
	public static String encodeBytes(byte[] data) {
		StringBuffer sb = new StringBuffer((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int bits = (data[i] & 0xFF) << 16;
			if (i + 1 < data.length)
				bits |= (data[i + 1] & 0xFF) << 8;
			if (i + 2 < data.length)
				bits |= data[i + 2] & 0xFF;
			for (int j = 0; j < 4; j++)
				sb.append(i + j - 1 < data.length ? ALPHABET.charAt((bits >> (18 - 6 * j)) & 0x3F) : '=');
		}
		return sb.toString();
	}

	/**
	 * Decodes Base64 text. Characters outside the alphabet, such as line breaks and spaces, are
	 * skipped, and decoding stops at the first '='.
	 */
	public static byte[] decode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
		int bits = 0;
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '=')
				break;
			int value = ALPHABET.indexOf(c);
			if (value < 0)
				continue;
			bits = (bits << 6) | value;
			count += 6;
			if (count >= 8) {
				count -= 8;
				out.write((bits >> count) & 0xFF);
			}
		}
		return out.toByteArray();
	}
}
