/*
 * Stand-in for ADCChannel of the board's device access API (see DeviceStandIn): its reading is
 * adc.<id> of the settings.
 */
package com.oracle.deviceaccess.adc;

import com.oracle.deviceaccess.DeviceStandIn;
import com.oracle.deviceaccess.Peripheral;
import com.oracle.deviceaccess.PeripheralNotAvailableException;

import java.io.IOException;

public class ADCChannel extends Peripheral {

	ADCChannel(int id) {
		super("adc", id);
	}

	public int getValue() throws PeripheralNotAvailableException, IOException {
		return DeviceStandIn.number("adc." + id, 0);
	}
}
