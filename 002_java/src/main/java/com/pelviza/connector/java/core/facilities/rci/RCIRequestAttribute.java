package com.pelviza.connector.java.core.facilities.rci;

/**
 * An attribute of an element of a received RCI request.
 */
public class RCIRequestAttribute {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the attribute as XML writes it: name="value".
	 */
	public String toString() {
		return name + "=\"" + value + "\"";
	}
}
