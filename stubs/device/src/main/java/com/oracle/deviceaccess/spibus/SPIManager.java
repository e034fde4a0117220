/*
 * Stand-in for SPIManager of the board's device access API (see DeviceStandIn): a slave exists when
 * the settings name it (spi.<id>.name) or give its registers (spi.<id>.reg.<register>=<byte>).
 */
package com.oracle.deviceaccess.spibus;

import com.oracle.deviceaccess.DeviceStandIn;
import com.oracle.deviceaccess.Peripheral;
import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;

import java.io.IOException;

public class SPIManager {

	public static SPISlave getSlave(int id) throws PeripheralNotAvailableException, PeripheralNotFoundException,
			PeripheralTypeNotSupportedException, IOException {
		return (SPISlave) DeviceStandIn.open("spi", id, new DeviceStandIn.Factory() {
			public Peripheral create(int slaveId) {
				return new SPISlave(slaveId);
			}
		});
	}
}
