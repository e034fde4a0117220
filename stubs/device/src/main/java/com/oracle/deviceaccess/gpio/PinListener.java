/*
 * Stand-in for PinListener of the board's device access API (see DeviceStandIn).
 */
package com.oracle.deviceaccess.gpio;

public interface PinListener {
	void valueChanged(PinEvent event);
}
