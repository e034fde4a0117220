/*
 * Stand-in for PinEvent of the board's device access API (see DeviceStandIn): the new level of a pin.
 */
package com.oracle.deviceaccess.gpio;

public class PinEvent {

	private final boolean value;

	public PinEvent(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}
}
