/*
 * Stand-in for PeripheralNotFoundException of the board's device access API (see DeviceStandIn).
 */
package com.oracle.deviceaccess;

public class PeripheralNotFoundException extends Exception {

	public PeripheralNotFoundException(String message) {
		super(message);
	}
}
