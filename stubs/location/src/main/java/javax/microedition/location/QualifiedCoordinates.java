/*
 * Stand-in for QualifiedCoordinates of the Java ME Location API (JSR-179).
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {

	public QualifiedCoordinates(double latitude, double longitude, float altitude) {
		super(latitude, longitude, altitude);
	}
}
