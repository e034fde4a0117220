package com.pelviza.connector.java.core.utils;

/**
 * The device ID: 16 bytes written as four groups of eight hexadecimal digits joined by '-', such as
 * 00000000-00000000-00409DFF-FF123456.
 */
public class DeviceIDUtils {

	private DeviceIDUtils() {
	}

	/**
	 * Returns whether the text is a device ID in that form; digits may be in either case.
	 */
	public static boolean isDeviceIDValid(String deviceID) {
		if (deviceID == null || deviceID.length() != 35)
			return false;
		for (int i = 0; i < deviceID.length(); i++) {
			char c = deviceID.charAt(i);
			if (i % 9 == 8) {
				if (c != '-')
					return false;
			} else if (Character.digit(c, 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the 16 bytes of a valid device ID, or null when the text is no valid device ID.
	 */
	public static byte[] getDeviceIDAsByteArray(String deviceID) {
		if (!isDeviceIDValid(deviceID))
			return null;
		return HexUtils.hexStringToByteArray(StringUtils.replace(deviceID, "-", ""));
	}
}
