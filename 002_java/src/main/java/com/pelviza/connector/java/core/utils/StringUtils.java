package com.pelviza.connector.java.core.utils;

import java.util.Vector;

/**
 * The string operations that Java ME's String lacks.
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * Splits the text at each occurrence of the separator, which is taken literally. Empty parts
	 * are kept: "a::b" split at ":" gives {"a", "", "b"}.
	 */
	public static String[] split(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int index;
		while ((index = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, index));
			start = index + separator.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Replaces every occurrence of <code>target</code>, taken literally, with the replacement.
	 */
	public static String replace(String text, String target, String replacement) {
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int index;
		while ((index = text.indexOf(target, start)) >= 0) {
			sb.append(text.substring(start, index)).append(replacement);
			start = index + target.length();
		}
		return sb.append(text.substring(start)).toString();
	}

	/**
	 * Returns the values as "[1, 2, 3]".
	 */
	public static String arrayToString(short[] values) {
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(values[i]);
		}
		return sb.append(']').toString();
	}

	/**
	 * Compares ignoring case; two nulls are equal, and null differs from any string.
	 */
	public static boolean equalsIgnoreCase(String first, String second) {
		return first == null ? second == null : first.equalsIgnoreCase(second);
	}
}
