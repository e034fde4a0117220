/*
 * Stand-in for WatchdogTimer of the board's device access API (see DeviceStandIn): starting it prints
 * that the device would reboot once the timeout passes, since nothing services it then; the device
 * itself goes on.
 */
package com.oracle.deviceaccess.watchdog;

import com.oracle.deviceaccess.DeviceStandIn;
import com.oracle.deviceaccess.Peripheral;

public class WatchdogTimer extends Peripheral {

	private long timeout;

	WatchdogTimer(int id) {
		super("watchdog", id);
	}

	public boolean causedLastReboot() {
		return false;
	}

	public void start(long timeout) {
		this.timeout = timeout;
		DeviceStandIn.print(getName() + " started with a timeout of " + timeout
				+ " ms: the device would reboot when it expires");
	}

	public long getTimeout() {
		return timeout;
	}
}
