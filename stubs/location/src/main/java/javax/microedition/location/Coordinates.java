/*
 * Stand-in for Coordinates of the Java ME Location API (JSR-179): latitude and longitude in degrees,
 * altitude in meters.
 */
package javax.microedition.location;

public class Coordinates {

	private final double latitude;
	private final double longitude;
	private final float altitude;

	public Coordinates(double latitude, double longitude, float altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAltitude() {
		return altitude;
	}
}
