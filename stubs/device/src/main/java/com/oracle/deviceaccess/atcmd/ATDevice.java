/*
 * Stand-in for ATDevice of the board's device access API (see DeviceStandIn): a modem that answers
 * each command with at.<id>.cmd.<command> of the settings, and with ERROR when they have none.
 */
package com.oracle.deviceaccess.atcmd;

import com.oracle.deviceaccess.DeviceStandIn;
import com.oracle.deviceaccess.Peripheral;
import com.oracle.deviceaccess.PeripheralNotAvailableException;

import java.io.IOException;

public class ATDevice extends Peripheral {

	ATDevice(int id) {
		super("at", id);
	}

	public String sendCommand(String command) throws PeripheralNotAvailableException, IOException {
		DeviceStandIn.print(getName() + " <- " + command);
		return DeviceStandIn.settings().getProperty(kind + "." + id + ".cmd." + command, "\r\nERROR\r\n");
	}
}
