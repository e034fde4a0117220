package com.pelviza.connector.java.core.facilities.rci.settings;

import com.pelviza.connector.java.core.AbstractCloudConnector;
import com.pelviza.connector.java.core.log.ConnectorLogger;

/**
 * Utility class to get the GPS stats settings
 */
class GPSStatsSettings {
	
	private static final String SETTING_LATITUDE = "latitude";
	private static final String SETTING_LONGITUDE = "longitude";
	private static final String SETTING_ALTITUDE = "altitude";
	private static final String SETTING_IS_CURRENT = "is_current";
	
	private static final String VALUE_UNDEFINED = "N/A";
	private static final String VALUE_YES = "Yes";
	private static final String VALUE_NO = "No";
	
	/**
	 * Get the value of an attribute and returns it as a string.
	 * 
	 * @param setting - setting ID
	 * @param connector - related connector
	 * @return The value of the setting in a String.
	 */
	public static String getSettingValue(String setting, AbstractCloudConnector connector) {
    	// Names match case-insensitively; an unrecognised name yields null, while a missing
    	// location reads as "N/A" or, for is_current, "No".
    	String value = "";
    	if (setting.equalsIgnoreCase(SETTING_LATITUDE))
    		value = getLatitude(connector);
    	else if (setting.equalsIgnoreCase(SETTING_LONGITUDE))
    		value = getLongitude(connector);
    	else if (setting.equalsIgnoreCase(SETTING_ALTITUDE))
    		value = getAltitude(connector);
    	else if (setting.equalsIgnoreCase(SETTING_IS_CURRENT))
    		value = getIsCurrentLocation(connector);
    	else
    		value = null;
    	
    	return value;
    }
	
	/**
	 * Get the longitude of the device.
	 * 
	 * @param connector - related connector
	 * @return The longitude of the device.
	 */
	private static String getLongitude(AbstractCloudConnector connector) {
		// Each getter fetches the location anew, so values read in separate requests need not come
		// from the same Location.
		com.pelviza.connector.java.core.system.Location location = connector.getSystemManager().getLocation();
		
		if (location != null)
			return location.getLongitude();
		else {
			// A null location is logged as a system error on every coordinate read, then reported
			// as "N/A".
			ConnectorLogger.getInstance().logSystemError("Error reading longitude: Read null location");
			return VALUE_UNDEFINED; 
		}
	}

	/**
	 * Get the latitude of the device.
	 * 
	 * @param connector - related connector
	 * @return The latitude of the device.
	 */
	private static String getLatitude(AbstractCloudConnector connector) {
		com.pelviza.connector.java.core.system.Location location = connector.getSystemManager().getLocation();
		
		if (location != null)
			return location.getLatitude();
		else {
			ConnectorLogger.getInstance().logSystemError("Error reading latitude: Read null location");
			return VALUE_UNDEFINED;
		}
	}
	
	/**
	 * Get the altitude of the device.
	 * 
	 * @param connector - related connector
	 * @return The altitude of the device.
	 */
	private static String getAltitude(AbstractCloudConnector connector) {
		com.pelviza.connector.java.core.system.Location location = connector.getSystemManager().getLocation();
		
		if (location != null)
			return location.getElevation();
		else {
			ConnectorLogger.getInstance().logSystemError("Error reading altitude: Read null location");
			return VALUE_UNDEFINED;
		}
	}
	
	/**
	 * Get if the location is current.
	 * 
	 * @param connector - related connector
	 * @return "Yes" if it is current, "No" otherwise.
	 */
	private static String getIsCurrentLocation(AbstractCloudConnector connector) {
		com.pelviza.connector.java.core.system.Location location = connector.getSystemManager().getLocation();
		
		// Unlike the coordinate getters, a null location is not logged here; it reads as "No", the
		// same as a location that is not current.
		if (location != null) {
			if (location.isCurrent())
				return VALUE_YES;
			else
				return VALUE_NO;
		} else
			return VALUE_NO;
	}
}
