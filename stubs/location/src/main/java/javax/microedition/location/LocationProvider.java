/*
 * Stand-in for LocationProvider of the Java ME Location API (JSR-179), which MicroEmulator lacks. It
 * is not a GPS: its fix is the setting -Dgps.location=<latitude>,<longitude>,<altitude>, and without
 * that setting it is out of service and has no fix.
 */
package javax.microedition.location;

public class LocationProvider {

	public static final int AVAILABLE = 1;
	public static final int TEMPORARILY_UNAVAILABLE = 2;
	public static final int OUT_OF_SERVICE = 3;

	private static Location lastKnownLocation;

	private LocationProvider() {
	}

	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		return new LocationProvider();
	}

	public int getState() {
		return System.getProperty("gps.location") == null ? OUT_OF_SERVICE : AVAILABLE;
	}

	public Location getLocation(int timeout) throws LocationException, InterruptedException {
		String setting = System.getProperty("gps.location");
		if (setting == null)
			throw new LocationException("No GPS fix: -Dgps.location is not set");
		String[] values = setting.split(",");
		Location location = new Location(new QualifiedCoordinates(Double.parseDouble(values[0].trim()),
				Double.parseDouble(values[1].trim()), Float.parseFloat(values[2].trim())));
		lastKnownLocation = location;
		return location;
	}

	public static Location getLastKnownLocation() {
		return lastKnownLocation;
	}
}
