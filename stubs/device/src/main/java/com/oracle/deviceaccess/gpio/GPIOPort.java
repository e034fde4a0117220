/*
 * Stand-in for GPIOPort of the board's device access API (see DeviceStandIn): the port's value is
 * gpioport.<id> of the settings.
 */
package com.oracle.deviceaccess.gpio;

import com.oracle.deviceaccess.DeviceStandIn;
import com.oracle.deviceaccess.Peripheral;
import com.oracle.deviceaccess.PeripheralNotAvailableException;

import java.io.IOException;

public class GPIOPort extends Peripheral {

	GPIOPort(int id) {
		super("gpioport", id);
	}

	public int getValue() throws PeripheralNotAvailableException, IOException {
		return DeviceStandIn.number("gpioport." + id, 0);
	}

	public void setValue(int value) throws PeripheralNotAvailableException, IOException {
		DeviceStandIn.keep("gpioport." + id, value);
		DeviceStandIn.print(getName() + " <- 0x" + Integer.toHexString(value));
	}
}
