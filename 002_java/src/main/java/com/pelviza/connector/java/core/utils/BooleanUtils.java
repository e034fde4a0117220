package com.pelviza.connector.java.core.utils;

/**
 * Reads the boolean settings of the connector.
 */
public class BooleanUtils {

	private BooleanUtils() {
	}

	/**
	 * Returns true only for "true" in any case, with surrounding spaces allowed; anything else,
	 * null included, is false.
	 */
	public static boolean parseBoolean(String value) {
		return value != null && value.trim().equalsIgnoreCase("true");
	}
}
