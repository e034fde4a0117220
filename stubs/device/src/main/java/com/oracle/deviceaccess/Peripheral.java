/*
 * Stand-in for Peripheral of the board's device access API (see DeviceStandIn): what every
 * peripheral of the stand-in has, its kind, id and the name that the settings give it.
 */
package com.oracle.deviceaccess;

import java.io.IOException;

public abstract class Peripheral {

	protected final String kind;
	protected final int id;

	protected Peripheral(String kind, int id) {
		this.kind = kind;
		this.id = id;
	}

	public String getName() {
		return DeviceStandIn.settings().getProperty(kind + "." + id + ".name", kind.toUpperCase() + "-" + id);
	}

	public void close() throws IOException {
	}
}
