package com.pelviza.connector.java.core;

/**
 * The access level that the server grants the device's account, as a restriction notification of
 * the connection control facility gives it.
 */
public class RestrictionLevel {

	public static final RestrictionLevel UNRESTRICTED = new RestrictionLevel("Unrestricted");
	public static final RestrictionLevel RESTRICTED = new RestrictionLevel("Restricted");

	private String description;

	private RestrictionLevel(String description) {
		this.description = description;
	}

	public String toString() {
		return description;
	}

	/**
	 * Returns the level with the given value, {@code null} for an unknown value.
	 */
	public static RestrictionLevel get(int value) {
		switch (value) {
		case 0:
			return UNRESTRICTED;
		case 1:
			return RESTRICTED;
		default:
			return null;
		}
	}
}
