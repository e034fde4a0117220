/*
 * Stand-in for I2CManager of the board's device access API (see DeviceStandIn): a slave exists when
 * the settings name it (i2c.<id>.name) or give its registers (i2c.<id>.reg.<register>=<byte>).
 */
package com.oracle.deviceaccess.i2cbus;

import com.oracle.deviceaccess.DeviceStandIn;
import com.oracle.deviceaccess.Peripheral;
import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;

import java.io.IOException;

public class I2CManager {

	public static I2CSlave getSlave(int id) throws PeripheralNotAvailableException, PeripheralNotFoundException,
			PeripheralTypeNotSupportedException, IOException {
		return (I2CSlave) DeviceStandIn.open("i2c", id, new DeviceStandIn.Factory() {
			public Peripheral create(int slaveId) {
				return new I2CSlave(slaveId);
			}
		});
	}
}
