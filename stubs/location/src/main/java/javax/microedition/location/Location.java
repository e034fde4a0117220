/*
 * Stand-in for Location of the Java ME Location API (JSR-179): a fix of the stand-in
 * LocationProvider, always valid.
 */
package javax.microedition.location;

public class Location {

	private final QualifiedCoordinates coordinates;

	Location(QualifiedCoordinates coordinates) {
		this.coordinates = coordinates;
	}

	public boolean isValid() {
		return true;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return coordinates;
	}

	public String getExtraInfo(String mimeType) {
		return null;
	}
}
