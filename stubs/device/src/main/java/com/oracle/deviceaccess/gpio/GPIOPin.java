/*
 * Stand-in for GPIOPin of the board's device access API (see DeviceStandIn). A value written to the
 * pin stands for the level the outside world drives on it, so a change reaches its input listener,
 * on a thread of its own as a pin event would.
 */
package com.oracle.deviceaccess.gpio;

import com.oracle.deviceaccess.DeviceStandIn;
import com.oracle.deviceaccess.Peripheral;
import com.oracle.deviceaccess.PeripheralNotAvailableException;

import java.io.IOException;

public class GPIOPin extends Peripheral {

	private PinListener listener;

	GPIOPin(int id) {
		super("gpio", id);
	}

	public void setDirection(int direction) {
	}

	public boolean getValue() throws PeripheralNotAvailableException, IOException {
		return DeviceStandIn.number("gpio." + id, 0) != 0;
	}

	public void setValue(final boolean value) throws PeripheralNotAvailableException, IOException {
		boolean changed = getValue() != value;
		DeviceStandIn.keep("gpio." + id, value ? 1 : 0);
		DeviceStandIn.print(getName() + " <- " + (value ? 1 : 0));
		final PinListener pinListener = listener;
		if (changed && pinListener != null) {
			new Thread("pin-event-" + id) {
				public void run() {
					pinListener.valueChanged(new PinEvent(value));
				}
			}.start();
		}
	}

	public void setInputListener(PinListener listener) {
		this.listener = listener;
	}
}
