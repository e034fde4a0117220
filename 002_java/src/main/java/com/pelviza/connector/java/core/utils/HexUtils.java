package com.pelviza.connector.java.core.utils;

/**
 * Conversions between byte arrays, hexadecimal strings and big-endian integers.
 */
public class HexUtils {

	private static final String HEX_DIGITS = "0123456789ABCDEF";

	private HexUtils() {
	}

	/**
	 * Returns the bytes as upper-case hexadecimal, two digits each and no separator: {0x0A, 0xFF}
	 * gives "0AFF". A null array gives null.
	 */
	public static String byteArrayToHexString(byte[] data) {
		if (data == null)
			return null;
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			sb.append(HEX_DIGITS.charAt((data[i] >> 4) & 0x0F));
			sb.append(HEX_DIGITS.charAt(data[i] & 0x0F));
		}
		return sb.toString();
	}

	/**
	 * Parses hexadecimal digits, with or without a "0x" prefix, two digits a byte: "0x0AFF" gives
	 * {0x0A, 0xFF}.
	 */
	public static byte[] hexStringToByteArray(String hex) {
		hex = hex.trim();
		if (hex.startsWith("0x") || hex.startsWith("0X"))
			hex = hex.substring(2);
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		return data;
	}

	/**
	 * Reads the first <code>length</code> bytes as a big-endian number.
	 */
	public static int byteArrayToInt(byte[] data, int length) {
		return byteArrayToInt(data, length, 0);
	}

	/**
	 * Reads <code>length</code> bytes from <code>offset</code> as a big-endian number: {0x28, 0x00}
	 * gives 10240. Four bytes with the top bit set give a negative int.
	 */
	public static int byteArrayToInt(byte[] data, int length, int offset) {
		return ByteUtils.getMultiByte(data, offset, length);
	}

	/**
	 * Returns the four big-endian bytes of the value.
	 */
	public static byte[] intToByteArray(int value) {
		return ByteUtils.intToByteArray(value);
	}
}
