package com.pelviza.connector.java.core.facilities.rci.settings;

import com.pelviza.connector.java.core.AbstractCloudConnector;
import com.pelviza.connector.java.core.utils.HexUtils;

/**
 * Read-only lookup of device identity values. There is no setter, so RCISettingsManager sends
 * writes to this group on to its hook.
 */
class DeviceInfoSettings {
	
	private static final String SETTING_DEVICE_ID = "device_id";
	private static final String SETTING_VENDOR_ID = "vendor_id";
	private static final String SETTING_FIRMWARE = "firmware";
	private static final String SETTING_CONNECTOR_VERSION = "connector_version";
	
	private static final String VALUE_UNDEFINED = "undefined";
	
	/**
	 * Get the value of an attribute and returns it as a string.
	 * 
	 * @param setting - setting ID
	 * @param connector - related connector
	 * 
	 * @return The value of the setting in a String, or null for an unknown setting.
	 */
	public static String getSettingValue(String setting, AbstractCloudConnector connector) {
		// Names match case-insensitively; an unrecognised name yields null, while a known value
		// that is missing reads as "undefined".
		String value = "";
    	if (setting.equalsIgnoreCase(SETTING_CONNECTOR_VERSION))
    		value = getConnectorVersion(connector);
    	else if (setting.equalsIgnoreCase(SETTING_VENDOR_ID))
    		value = getVendorID(connector);
    	else if (setting.equalsIgnoreCase(SETTING_DEVICE_ID))
    		value = getDeviceID(connector);
    	else if (setting.equalsIgnoreCase(SETTING_FIRMWARE))
    		value = getFirmware(connector);
    	else
    		value = null;
    	
    	return value;
    }
	
	/**
	 * Returns the connector version.
	 * 
	 * @return The connector version.
	 * 
	 * @param connector - related connector
	 */
	private static String getConnectorVersion(AbstractCloudConnector connector) {
		String value = connector.getConnectorVersion();
		
		if (value != null)
			return value;
		else
			return VALUE_UNDEFINED; 
	}
	
	/**
	 * Returns the Vendor ID of the device.
	 * 
	 * @param connector - related connector
	 * 
	 * @return The Vendor ID as a "0x" prefixed hex string.
	 */
	private static String getVendorID(AbstractCloudConnector connector) {
		byte [] value = connector.getPreferencesManager().getVendorID();
		
		// The bytes are rendered by HexUtils and prefixed with "0x"; a null array reads as
		// "undefined", never as a bare "0x".
		if (value != null)
			return new StringBuffer("0x").append(HexUtils.byteArrayToHexString(value)).toString();
		else
			return VALUE_UNDEFINED; 
	}
	
	/**
	 * Returns the Device ID of the device.
	 * 
	 * @param connector - related connector
	 * 
	 * @return The Device ID of the device.
	 */
	private static String getDeviceID(AbstractCloudConnector connector) {
		String value = connector.getPreferencesManager().getDeviceID();
		
		if (value != null)
			return value;
		else
			return VALUE_UNDEFINED; 
	}
	
	/**
	 * Returns the Firmware of the connector.
	 * 
	 * @param connector - related connector
	 * 
	 * @return The firmware version.
	 */
	private static String getFirmware(AbstractCloudConnector connector) {
		String value = connector.getPreferencesManager().getFirmwareVersion();
		
		if (value != null)
			return value;
		else
			return VALUE_UNDEFINED; 
	}
}
