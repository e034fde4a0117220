package com.pelviza.connector.java.core.system;

/**
 * Platform-specific system access. ConnectorSystemManager wraps one instance.
 */
public interface SystemHook {

	/**
	 * Returns whether the platform can reboot the device.
	 * 
	 * @return {@code true} if {@link #reboot()} works.
	 */
	public boolean canReboot();

	/**
	 * Reboots the device if possible.
	 */
	public void reboot();

	/**
	 * Returns whether the connector runs on a simulator rather than a device.
	 * 
	 * @return {@code true} on a simulator.
	 */
	public boolean isSimulator();

	/**
	 * Returns the current location of the device.
	 * 
	 * @return The location, {@code null} if it is not known.
	 */
	public Location getLocation();
}
