package com.pelviza.connector.java.core.facilities.rci.settings;

import com.pelviza.connector.java.core.AbstractCloudConnector;
import com.pelviza.connector.java.core.facilities.rci.RCIHook;

/**
 * This class contains the methods needed to get and set the settings used
 * in RCI requests.
 */
public class RCISettingsManager {
	
	/* Setting descriptors. */
	private static final String DESCRIPTOR_DEVICE_INFO = "device_info";
	private static final String DESCRIPTOR_BOOT_STATS = "boot_stats";
	private static final String DESCRIPTOR_CONNECTOR = "connector";
	private static final String DESCRIPTOR_SYSTEM = "system";
	private static final String DESCRIPTOR_GPS_STATS = "gps_stats";
	private static final String DESCRIPTOR_STATIC_LOCATION = "static_location";
	private static final String GROUP_SERVER_ARRAY = "server";
	
	/**
	 * May be null; groups outside the built-in ones then yield null on both get and set.
	 */
	private RCIHook rciHook;
	
	/**
	 * Creates a new RCISettingsManager with the given RCIHook.
	 * 
	 * @param rciHook - the RCIHook to set.
	 * 
	 * @see RCIHook
	 */
	public RCISettingsManager(RCIHook rciHook) {
		this.rciHook = rciHook;
	}
	
	/**
	 * Gets the value of a setting inside an instance with index of a group.
	 * 
	 * @param groupName - Name of the Group the setting belongs to
	 * @param settingName - Name of the Setting
	 * @param instance - Number of the instance
	 * @param connector - related connector
	 * @return The value of the setting inside group and instance
	 */
	public String getSettingValue(String groupName, String settingName, int instance, AbstractCloudConnector connector) {
		// Group names match case-insensitively, and "connector" and "server" share one handler.
		// The instance index is only passed to the hook; built-in groups ignore it. A built-in
		// group with an unknown setting name returns null without asking the hook.
		String settingValue = null;
        
        // if the group is one of the internal groups then treat it
        if (groupName.equalsIgnoreCase(DESCRIPTOR_DEVICE_INFO))
        	settingValue = DeviceInfoSettings.getSettingValue(settingName, connector);
        else if (groupName.equalsIgnoreCase(DESCRIPTOR_BOOT_STATS))
        	settingValue = BootStatsSettings.getSettingValue(settingName, connector);
        else if (groupName.equalsIgnoreCase(DESCRIPTOR_CONNECTOR) || groupName.equalsIgnoreCase(GROUP_SERVER_ARRAY))
        	settingValue = ConnectorSettings.getSettingValue(settingName, connector);
        else if (groupName.equalsIgnoreCase(DESCRIPTOR_SYSTEM))
        	settingValue = SystemSettings.getSettingValue(settingName, connector);
        else if (groupName.equalsIgnoreCase(DESCRIPTOR_GPS_STATS))
        	settingValue = GPSStatsSettings.getSettingValue(settingName, connector);
        else if (groupName.equalsIgnoreCase(DESCRIPTOR_STATIC_LOCATION))
        	settingValue = StaticLocationSettings.getSettingValue(settingName, connector);
        else if (rciHook != null) {
        	// If not an internal group call the device to get this setting value
        	settingValue = rciHook.getSettingValue(groupName, settingName, instance);
        }
        return settingValue;
	}

	/**
	 * Sets the value of a setting inside a group.
	 * 
	 * @param groupName - Name of the Group the setting belongs to
	 * @param settingName - Name of the Setting
	 * @param value - the value to be set
	 * @param connector - related connector
	 * @return the answer of the handler of the group, or null if no handler takes the group
	 */
	public String setSettingValue(String groupName, String settingName, String value, AbstractCloudConnector connector) {
		// Only connector/server, system and static_location are writable here. Writes to
		// device_info, boot_stats or gps_stats match none of these and go to the hook, or yield
		// null without one. Built-in writes reply with the empty string.
		String answer = null;
        
        // if the group is one of the internal groups then treat it
    	if (groupName.equalsIgnoreCase(DESCRIPTOR_CONNECTOR) || groupName.equalsIgnoreCase(GROUP_SERVER_ARRAY))
        	answer = ConnectorSettings.setSettingValue(settingName, value, connector);
        else if (groupName.equalsIgnoreCase(DESCRIPTOR_SYSTEM))
        	answer = SystemSettings.setSettingValue(settingName, value, connector);
        else if (groupName.equalsIgnoreCase(DESCRIPTOR_STATIC_LOCATION))
        	answer = StaticLocationSettings.setSettingValue(settingName, value, connector);
        else if (rciHook != null)
        	// If not an internal group call the device to set this setting value
        	answer = rciHook.setSettingValue(groupName, settingName, value);
        
		return answer;
	}
	
}
