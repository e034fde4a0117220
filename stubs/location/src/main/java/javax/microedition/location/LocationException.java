/*
 * Stand-in for LocationException of the Java ME Location API (JSR-179).
 */
package javax.microedition.location;

public class LocationException extends Exception {

	public LocationException(String message) {
		super(message);
	}
}
