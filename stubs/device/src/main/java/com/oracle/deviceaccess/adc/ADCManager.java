/*
 * Stand-in for ADCManager of the board's device access API (see DeviceStandIn): a channel exists when
 * the settings give its reading, adc.<id>=<raw value>.
 */
package com.oracle.deviceaccess.adc;

import com.oracle.deviceaccess.DeviceStandIn;
import com.oracle.deviceaccess.Peripheral;
import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;

import java.io.IOException;

public class ADCManager {

	public static ADCChannel getChannel(int id) throws PeripheralNotAvailableException, PeripheralNotFoundException,
			PeripheralTypeNotSupportedException, IOException {
		return (ADCChannel) DeviceStandIn.open("adc", id, new DeviceStandIn.Factory() {
			public Peripheral create(int channelId) {
				return new ADCChannel(channelId);
			}
		});
	}
}
