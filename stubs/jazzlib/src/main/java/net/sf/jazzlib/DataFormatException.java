/*
 * Stand-in for DataFormatException of the jazzlib library (net.sf.jazzlib).
 */
package net.sf.jazzlib;

public class DataFormatException extends Exception {

	public DataFormatException(String message) {
		super(message);
	}
}
