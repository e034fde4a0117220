/*
 * Stand-in for ATManager of the board's device access API (see DeviceStandIn): an AT device exists
 * when the settings name it (at.<id>.name) or give its answers (at.<id>.cmd.<command>=<answer>).
 */
package com.oracle.deviceaccess.atcmd;

import com.oracle.deviceaccess.DeviceStandIn;
import com.oracle.deviceaccess.Peripheral;
import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;

import java.io.IOException;

public class ATManager {

	public static ATDevice getATDevice(int id) throws PeripheralTypeNotSupportedException, PeripheralNotFoundException,
			PeripheralNotAvailableException, IOException {
		return (ATDevice) DeviceStandIn.open("at", id, new DeviceStandIn.Factory() {
			public Peripheral create(int deviceId) {
				return new ATDevice(deviceId);
			}
		});
	}

	public static ATDevice getATDevice(String name) throws PeripheralTypeNotSupportedException,
			PeripheralNotFoundException, PeripheralNotAvailableException, IOException {
		return getATDevice(DeviceStandIn.idOf("at", name));
	}
}
