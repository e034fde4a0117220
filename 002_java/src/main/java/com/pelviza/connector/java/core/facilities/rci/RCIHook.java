package com.pelviza.connector.java.core.facilities.rci;

import java.io.InputStream;

/**
 * Platform-specific remote configuration: the descriptor of the device's settings and state, and
 * the values of the groups that the connector does not answer itself.
 */
public interface RCIHook {

	/**
	 * Returns the query_descriptor document that describes the device's settings, state and
	 * commands.
	 */
	public InputStream getDescriptorFile();

	/**
	 * Returns the value of a setting of a group, at an index of the group, {@code null} when the
	 * setting is unknown.
	 */
	public String getSettingValue(String group, String setting, int index);

	/**
	 * Sets a setting of a group, and returns the answer to give the server, {@code null} when the
	 * setting is unknown.
	 */
	public String setSettingValue(String group, String setting, String value);

	/**
	 * Handles the content of a do_command for the zigbee target, and returns the answer,
	 * {@code null} when it is not handled.
	 */
	public String handleZigbeeRequest(String data);
}
