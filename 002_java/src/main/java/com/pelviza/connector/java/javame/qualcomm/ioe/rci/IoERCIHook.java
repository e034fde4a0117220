package com.pelviza.connector.java.javame.qualcomm.ioe.rci;

/**
 * Specific class to provide setting and versions value.
 * 
 * Pass an implementation to the {@link IoERCIManager} constructor.
 * 
 */
public interface IoERCIHook {

	/**
	 * Returns the setting value of the given name in the specified group.
	 * 
	 * @param group
	 *          Group to which the requested setting belongs.
	 * @param setting
	 *          Setting we want to retrieve.
	 * @param index
	 *          Element position inside the group.
	 * 
	 * @return The value of the given setting.
	 */
	public String getSettingValue(String group, String setting, int index);
	
	/**
	 * Sets the given setting with the given value in the specified group.
	 * 
	 * @param group
	 *          Group to which the requested setting belongs.
	 * @param setting
	 *          Setting we want to set.
	 * @param value
	 *          Value to assign to the given setting.
	 * 
	 * @return The response to the set operation.
	 */
	public String setSettingValue(String group, String setting, String value);
}
