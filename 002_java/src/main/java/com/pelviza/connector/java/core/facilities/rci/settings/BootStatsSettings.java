package com.pelviza.connector.java.core.facilities.rci.settings;

import com.pelviza.connector.java.core.AbstractCloudConnector;
import com.pelviza.connector.java.core.network.NetworkHook;

/**
 * Utility class to get the boot stats settings
 */
class BootStatsSettings {
	
	private static final String SETTING_IP = "ip";
	private static final String SETTING_TYPE = "type";
	
	private static final String VALUE_ETHERNET = "ethernet";
	private static final String VALUE_WIRELESS = "wireless";
	private static final String VALUE_MOBILE = "mobile";
	private static final String VALUE_UNKNOWN = "Unknown";
    
	/**
	 * Get the value of an attribute and returns it as a string.
	 * 
	 * @param setting - setting ID
	 * @param connector - related connector
	 * @return The value of the setting in a String.
	 */
	public static String getSettingValue(String setting, AbstractCloudConnector connector) {
		// Setting names match case-insensitively; an unrecognised name yields null, and a null
		// name throws NullPointerException.
		String value = "";
    	if (setting.equalsIgnoreCase(SETTING_IP))
    		value = getIp(connector);
    	else if (setting.equalsIgnoreCase(SETTING_TYPE))
    		value = getConnectionType(connector);
    	else
    		value = null;
    	
    	return value;
    }
	
	/**
	 * Returns the IP address of the device.
	 * 
	 * @param connector - related connector
	 * @return The IP address of the device.
	 */
	private static String getIp(AbstractCloudConnector connector) {
		String ipAddress = connector.getNetworkManager().getLocalIpAddress();
		
		// A missing address reads as "Unknown" rather than null, so null from getSettingValue only
		// ever means an unrecognised setting name.
		if (ipAddress == null)
			return VALUE_UNKNOWN;
		else
			return ipAddress;
	}
	
	/**
	 * Returns the Connection type the device is currently using
	 * 
	 * @param connector - related connector
	 * @return The Connection type the device is currently using
	 */
	private static String getConnectionType(AbstractCloudConnector connector) {
		int activeNetwork = connector.getNetworkManager().getActiveNetwork();
		
		// Any other network code reads as "Unknown".
		switch (activeNetwork) {
		case NetworkHook.ETH_TYPE:
			return VALUE_ETHERNET;
		case NetworkHook.WIFI_TYPE:
			return VALUE_WIRELESS;
		case NetworkHook.MOBILE_TYPE:
			return VALUE_MOBILE;
		default:
			return VALUE_UNKNOWN;
		}
	}
}
