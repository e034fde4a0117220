package com.pelviza.connector.java.core.facilities.rci.descriptor;

import com.pelviza.connector.java.core.utils.StringUtils;

import org.apache.regexp.RE;

/**
 * A descriptor element that describes a value: its type, its bounds and, for enumerations, the
 * values it may take. The bounds are numbers for numeric types and lengths for text types.
 */
public abstract class AbstractValidatableXMLElement extends AbstractXMLElement implements DescriptorTypes {

	/** A host name: labels of letters, digits and inner hyphens, joined by dots; the last begins with a letter. */
	private static final String HOST_NAME = "^([a-zA-Z0-9]([-a-zA-Z0-9]*[a-zA-Z0-9])?\\.)*[a-zA-Z]([-a-zA-Z0-9]*[a-zA-Z0-9])?$";

	protected String value;
	protected String type;
	protected String min;
	protected String max;

	public AbstractValidatableXMLElement(QueryDescriptor queryDescriptor) {
		super(queryDescriptor);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	/**
	 * Returns whether the value fits this element's type, bounds and value list. A type that has no
	 * format of its own takes any value; null is never valid.
	 */
	public boolean validateValue(String value) {
		if (value == null)
			return false;
		try {
			if (type == null)
				return true;
			if (type.equals(STRING_TYPE) || type.equals(MULTILINE_STRING_TYPE) || type.equals(PASSWORD_TYPE))
				return inBounds(value.length());
			if (type.equals(INT32_TYPE))
				return inBounds(Integer.parseInt(value.trim()));
			if (type.equals(UINT32_TYPE)) {
				long number = Long.parseLong(value.trim());
				return number >= 0 && number <= 0xFFFFFFFFL && inBounds(number);
			}
			if (type.equals(HEX32_TYPE))
				return isHex32(value.trim());
			if (type.equals(X_HEX32_TYPE))
				return value.startsWith("0x") && isHex32(value.substring(2));
			if (type.equals(FLOAT_TYPE))
				return inBounds(Double.parseDouble(value.trim()));
			if (type.equals(ENUM_TYPE))
				return getValue(value) != null;
			if (type.equals(ON_OFF_TYPE))
				return value.equals("on") || value.equals("off");
			if (type.equals(BOOLEAN_TYPE))
				return value.equals("true") || value.equals("false");
			if (type.equals(IPV4_TYPE))
				return isIPv4(value);
			if (type.equals(FQDNV4_TYPE))
				return inBounds(value.length()) && (new RE(HOST_NAME).match(value) || isIPv4(value));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static boolean isIPv4(String value) {
		String[] parts = StringUtils.split(value, ".");
		for (int i = 0; i < parts.length; i++) {
			int part = Integer.parseInt(parts[i]);
			if (part < 0 || part > 255)
				return false;
		}
		return parts.length == 4;
	}

	private static boolean isHex32(String value) {
		return value.length() > 0 && value.length() <= 8 && Long.parseLong(value, 16) >= 0;
	}

	private boolean inBounds(double number) {
		return (min == null || number >= Double.parseDouble(min)) && (max == null || number <= Double.parseDouble(max));
	}
}
