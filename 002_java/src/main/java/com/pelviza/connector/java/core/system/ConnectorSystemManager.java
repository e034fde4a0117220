package com.pelviza.connector.java.core.system;

import com.pelviza.connector.java.core.AbstractCloudConnector;

/**
 * Wraps a SystemHook. The location comes from the preferences while they say to use the static
 * location, and from the platform otherwise.
 */
public class ConnectorSystemManager implements SystemHook {

	private SystemHook systemHook;

	/**
	 * The connector's preferences manager is read on each call, since it does not exist yet when
	 * this manager is built.
	 */
	private AbstractCloudConnector connector;

	public ConnectorSystemManager(SystemHook systemHook, AbstractCloudConnector connector) {
		this.systemHook = systemHook;
		this.connector = connector;
	}

	public boolean canReboot() {
		return systemHook.canReboot();
	}

	public void reboot() {
		systemHook.reboot();
	}

	public boolean isSimulator() {
		return systemHook.isSimulator();
	}

	public Location getLocation() {
		if (connector.getPreferencesManager().useStaticLocation())
			return connector.getPreferencesManager().getStaticLocation();
		return systemHook.getLocation();
	}
}
