/*
 * Stand-in for SPISlave of the board's device access API (see DeviceStandIn): a slave with 128
 * one-byte registers. A frame starts with the register address; with bit 7 set it reads, and the
 * reply holds the registers from that address on after one dummy byte; otherwise the second byte
 * of the frame is written to the register.
 */
package com.oracle.deviceaccess.spibus;

import com.oracle.deviceaccess.DeviceStandIn;
import com.oracle.deviceaccess.Peripheral;
import com.oracle.deviceaccess.PeripheralNotAvailableException;

import java.io.IOException;

public class SPISlave extends Peripheral {

	private final byte[] registers;

	SPISlave(int id) {
		super("spi", id);
		registers = DeviceStandIn.registers(kind, id);
	}

	public synchronized int write(byte[] buffer, int offset, int length) throws PeripheralNotAvailableException, IOException {
		if (length > 1 && (buffer[offset] & 0x80) == 0) {
			registers[buffer[offset]] = buffer[offset + 1];
			DeviceStandIn.print(getName() + " register 0x" + Integer.toHexString(buffer[offset])
					+ " <- 0x" + Integer.toHexString(buffer[offset + 1] & 0xFF));
		}
		return length;
	}

	public synchronized int writeAndRead(byte[] writeBuffer, int writeOffset, int writeLength, byte[] readBuffer,
			int readOffset, int readLength) throws PeripheralNotAvailableException, IOException {
		if (writeLength > 0 && (writeBuffer[writeOffset] & 0x80) != 0) {
			int register = writeBuffer[writeOffset] & 0x7F;
			for (int i = 1; i < readLength; i++)
				readBuffer[readOffset + i] = registers[(register + i - 1) & 0x7F];
		} else {
			write(writeBuffer, writeOffset, writeLength);
		}
		return readLength;
	}
}
