package com.pelviza.connector.java.core.utils;

/**
 * Big-endian conversions between numbers, versions and byte arrays, as the EDP frames carry them.
 */
public class ByteUtils {

	private ByteUtils() {
	}

	/**
	 * Returns the two big-endian bytes of the value: 75 gives {0x00, 0x4B}.
	 */
	public static byte[] shortToByteArray(short value) {
		return new byte[] {(byte) (value >> 8), (byte) value};
	}

	/**
	 * Returns the four big-endian bytes of the value: 0xC0 gives {0, 0, 0, 0xC0}.
	 */
	public static byte[] intToByteArray(int value) {
		byte[] data = new byte[4];
		setMultiByte(data, 0, 4, value);
		return data;
	}

	/**
	 * Returns the eight big-endian bytes of the value.
	 */
	public static byte[] longToByteArray(long value) {
		byte[] data = new byte[8];
		for (int i = 0; i < 8; i++)
			data[i] = (byte) (value >> (56 - 8 * i));
		return data;
	}

	/**
	 * Reads the four big-endian bytes from <code>offset</code> as an int.
	 */
	public static int byteArrayToInt(byte[] data, int offset) {
		return getMultiByte(data, offset, 4);
	}

	/**
	 * Reads <code>length</code> bytes (at most 4) from <code>offset</code> as a big-endian number,
	 * each byte unsigned: {0x01, 0x00} gives 256.
	 */
	public static int getMultiByte(byte[] data, int offset, int length) {
		int value = 0;
		for (int i = 0; i < length; i++)
			value = (value << 8) | (data[offset + i] & 0xFF);
		return value;
	}

	/**
	 * Writes the low <code>length</code> bytes of the value big-endian from <code>offset</code>.
	 */
	public static void setMultiByte(byte[] data, int offset, int length, int value) {
		for (int i = 0; i < length; i++)
			data[offset + i] = (byte) (value >> (8 * (length - 1 - i)));
	}

	/**
	 * Returns the four numbers of a version "major.minor.revision.build" as one byte each: "1.2.0.7"
	 * gives {1, 2, 0, 7}. Missing trailing numbers are 0.
	 */
	public static byte[] versionToByteArray(String version) {
		byte[] data = new byte[4];
		String[] parts = StringUtils.split(version.trim(), ".");
		for (int i = 0; i < data.length && i < parts.length; i++)
			data[i] = (byte) Integer.parseInt(parts[i].trim());
		return data;
	}

	/**
	 * Returns the version that four bytes hold, each unsigned: {1, 2, 0, 7} gives "1.2.0.7".
	 */
	public static String byteArrayToVersion(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			if (i > 0)
				sb.append('.');
			sb.append(data[i] & 0xFF);
		}
		return sb.toString();
	}

	/**
	 * Returns the bytes as hexadecimal, as HexUtils writes them; null gives "null".
	 */
	public static String toHexString(byte[] data) {
		return String.valueOf(HexUtils.byteArrayToHexString(data));
	}
}
