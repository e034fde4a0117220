package com.pelviza.connector.java.core.system;

/**
 * A position of the device: latitude and longitude in degrees and elevation in meters, kept as the
 * decimal text they were given in.
 */
public class Location {

	private String latitude;
	private String longitude;
	private String elevation;

	/**
	 * False when the position is the last one known rather than a current reading.
	 */
	private boolean current = true;

	public Location(String latitude, String longitude, String elevation) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.elevation = elevation;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getElevation() {
		return elevation;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	/**
	 * Returns "latitude,longitude,elevation", the form data points carry.
	 */
	public String toString() {
		return latitude + "," + longitude + "," + elevation;
	}
}
