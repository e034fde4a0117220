/*
 * Stand-in for WatchdogManager of the board's device access API (see DeviceStandIn): a watchdog
 * exists when the settings name it, watchdog.<id>.name=<name>.
 */
package com.oracle.deviceaccess.watchdog;

import com.oracle.deviceaccess.DeviceStandIn;
import com.oracle.deviceaccess.Peripheral;
import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;

import java.io.IOException;

public class WatchdogManager {

	public static WatchdogTimer getWatchdog(String name) throws PeripheralTypeNotSupportedException,
			PeripheralNotFoundException, PeripheralNotAvailableException, IOException {
		return (WatchdogTimer) DeviceStandIn.open("watchdog", DeviceStandIn.idOf("watchdog", name),
				new DeviceStandIn.Factory() {
					public Peripheral create(int id) {
						return new WatchdogTimer(id);
					}
				});
	}
}
