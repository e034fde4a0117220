/*
 * Stand-in for I2CSlave of the board's device access API (see DeviceStandIn): a slave with 256
 * one-byte registers. The first byte written selects a register, further bytes are written from
 * there on, and reads return the registers from the selected one on.
 */
package com.oracle.deviceaccess.i2cbus;

import com.oracle.deviceaccess.DeviceStandIn;
import com.oracle.deviceaccess.Peripheral;
import com.oracle.deviceaccess.PeripheralNotAvailableException;

import java.io.IOException;

public class I2CSlave extends Peripheral {

	private final byte[] registers;
	private int selected;

	I2CSlave(int id) {
		super("i2c", id);
		registers = DeviceStandIn.registers(kind, id);
	}

	public synchronized int write(byte[] buffer, int offset, int length) throws PeripheralNotAvailableException, IOException {
		if (length > 0)
			selected = buffer[offset] & 0xFF;
		for (int i = 1; i < length; i++) {
			registers[(selected + i - 1) & 0xFF] = buffer[offset + i];
			DeviceStandIn.print(getName() + " register 0x" + Integer.toHexString((selected + i - 1) & 0xFF)
					+ " <- 0x" + Integer.toHexString(buffer[offset + i] & 0xFF));
		}
		return length;
	}

	public synchronized int read(byte[] buffer, int offset, int length) throws PeripheralNotAvailableException, IOException {
		for (int i = 0; i < length; i++)
			buffer[offset + i] = registers[(selected + i) & 0xFF];
		return length;
	}

	public synchronized int writeThenRead(byte[] writeBuffer, int writeOffset, int writeLength, byte[] readBuffer,
			int readOffset, int readLength) throws PeripheralNotAvailableException, IOException {
		write(writeBuffer, writeOffset, writeLength);
		return read(readBuffer, readOffset, readLength);
	}
}
