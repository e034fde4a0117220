package com.pelviza.connector.java.core.facilities.rci.settings;

import com.pelviza.connector.java.core.AbstractCloudConnector;

/**
 * Reads and writes the device's free-text description, contact and location held in the
 * preferences; this location is read through getLocation, not the static Location used by
 * StaticLocationSettings.
 */
class SystemSettings {
	
	private static final String SETTING_DESCRIPTION = "description";
	private static final String SETTING_CONTACT = "contact";
	private static final String SETTING_LOCATION = "location";
	
	private static final String VALUE_UNKNOWN = "Unknown";
	
	/**
	 * Get the value of an attribute and returns it as a string.
	 * 
	 * @param setting - setting ID
	 * @param connector - related connector
	 * @return The value of the setting in a String, or null for an unknown setting.
	 */
	public static String getSettingValue(String setting, AbstractCloudConnector connector) {
		// Names match case-insensitively; an unrecognised name yields null, while a stored null
		// reads as "Unknown", so null never means a missing value.
		String value = "";
    	if (setting.equalsIgnoreCase(SETTING_DESCRIPTION))
    		value = getDescription(connector);
    	else if (setting.equalsIgnoreCase(SETTING_CONTACT))
    		value = getContact(connector);
    	else if (setting.equalsIgnoreCase(SETTING_LOCATION))
    		value = getLocation(connector);
    	else
    		value = null;
    	
    	return value;
    }
	
	/**
	 * Sets the value of an attribute and returns an empty string.
	 * 
	 * @param setting - setting ID
	 * @param value - setting value
	 * @param connector - related connector
	 * @return An empty string.
	 */
	public static String setSettingValue(String setting, String value, AbstractCloudConnector connector) {
		// The reply is always the empty string, also for an unrecognised name, which changes
		// nothing.
		String response = "";
        
    	if (setting.equalsIgnoreCase(SETTING_DESCRIPTION))
    		setDescription(value, connector);
    	else if (setting.equalsIgnoreCase(SETTING_CONTACT))
    		setContact(value, connector);
    	else if (setting.equalsIgnoreCase(SETTING_LOCATION))
    		setLocation(value, connector);
    	
    	return response;
	}
	
	/**
	 * Returns the description of the device.
	 * 
	 * @param connector - related connector
	 * 
	 * @return The description of the device.
	 */
	private static String getDescription(AbstractCloudConnector connector) {
		String value = connector.getPreferencesManager().getDescription();
		
		if (value != null)
			return value;
		else
			return VALUE_UNKNOWN; 
	}
	
	/**
	 * Returns the contact information of the device.
	 * 
	 * @param connector - related connector
	 * 
	 * @return The contact information of the device.
	 */
	private static String getContact(AbstractCloudConnector connector) {
		String value = connector.getPreferencesManager().getContact();
		
		if (value != null)
			return value;
		else
			return VALUE_UNKNOWN; 
	}
	
	/**
	 * Returns the location of the device.
	 * 
	 * @param connector - related connector
	 * 
	 * @return The location of the device.
	 */
	private static String getLocation(AbstractCloudConnector connector) {
		String value = connector.getPreferencesManager().getLocation();
		
		if (value != null)
			return value;
		else
			return VALUE_UNKNOWN; 
	}
	
	
	/**
	 * Sets the description of the device.
	 * 
	 * @param value - the new description
	 * @param connector - related connector
	 */
	private static void setDescription(String value, AbstractCloudConnector connector) {
		// The value is passed to the preferences unchanged, with no trimming or length limit here.
		connector.getPreferencesManager().setDescription(value);
	}
	
	/**
	 * Sets the contact information of the device.
	 * 
	 * @param value - the new contact information
	 * @param connector - related connector
	 */
	private static void setContact(String value, AbstractCloudConnector connector) {
		connector.getPreferencesManager().setContact(value);
	}
	
	/**
	 * Sets the location of the device.
	 * 
	 * @param value - the new location
	 * @param connector - related connector
	 */
	private static void setLocation(String value, AbstractCloudConnector connector) {
		connector.getPreferencesManager().setLocation(value);
	}
}
