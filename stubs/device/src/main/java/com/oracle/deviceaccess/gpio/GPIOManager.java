/*
 * Stand-in for GPIOManager of the board's device access API (see DeviceStandIn): a pin exists when
 * the settings hold gpio.<id>=<0|1>, a port when they hold gpioport.<id>=<value>.
 */
package com.oracle.deviceaccess.gpio;

import com.oracle.deviceaccess.DeviceStandIn;
import com.oracle.deviceaccess.Peripheral;
import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;

import java.io.IOException;

public class GPIOManager {

	public static GPIOPin getPin(int id) throws PeripheralNotAvailableException, PeripheralNotFoundException,
			PeripheralTypeNotSupportedException, IOException {
		return (GPIOPin) DeviceStandIn.open("gpio", id, new DeviceStandIn.Factory() {
			public Peripheral create(int pinId) {
				return new GPIOPin(pinId);
			}
		});
	}

	public static GPIOPort getPort(int id) throws PeripheralNotAvailableException, PeripheralNotFoundException,
			PeripheralTypeNotSupportedException, IOException {
		return (GPIOPort) DeviceStandIn.open("gpioport", id, new DeviceStandIn.Factory() {
			public Peripheral create(int portId) {
				return new GPIOPort(portId);
			}
		});
	}
}
