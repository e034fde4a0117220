package com.pelviza.connector.java.core.facilities.rci.settings;

import com.pelviza.connector.java.core.AbstractCloudConnector;

/**
 * Utility class to set and get the static location settings
 */
class StaticLocationSettings {
	
	private static final String SETTING_LATITUDE = "latitude";
	private static final String SETTING_LONGITUDE = "longitude";
	private static final String SETTING_ALTITUDE = "altitude";
	private static final String SETTING_USE_STATIC_LOCATION = "use_static_location";
	
	private static final String VALUE_UNDEFINED = "N/A";
	
	private static final String VALUE_ON = "on";
	private static final String VALUE_OFF = "off";
	
	/**
	 * Get the value of an attribute and returns it as a string.
	 * 
	 * @param setting - setting ID
	 * @param connector - related connector
	 * @return The value of the setting in a String.
	 */
	public static String getSettingValue(String setting, AbstractCloudConnector connector) {
		// Names match case-insensitively; an unrecognised name yields null. Coordinates of a
		// missing static location read as "N/A"; the on/off flag does not depend on it.
		String value = "";
    	if (setting.equalsIgnoreCase(SETTING_LATITUDE))
    		value = getStaticLatitude(connector);
    	else if (setting.equalsIgnoreCase(SETTING_LONGITUDE))
    		value = getStaticLongitude(connector);
    	else if (setting.equalsIgnoreCase(SETTING_ALTITUDE))
    		value = getStaticAltitude(connector);
    	else if (setting.equalsIgnoreCase(SETTING_USE_STATIC_LOCATION))
    		value = getUseStaticLocation(connector);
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
        
    	if (setting.equalsIgnoreCase(SETTING_LATITUDE))
    		setStaticLatitude(value, connector);
    	else if (setting.equalsIgnoreCase(SETTING_LONGITUDE))
    		setStaticLongitude(value, connector);
    	else if (setting.equalsIgnoreCase(SETTING_ALTITUDE))
    		setStaticAltitude(value, connector);
    	else if (setting.equalsIgnoreCase(SETTING_USE_STATIC_LOCATION))
    		setUseStaticLocation(value, connector);
    	
    	return response;
	}
	
	/**
	 * Returns the static latitude
	 * 
	 * @param connector - related connector
	 * @return The static latitude
	 */
	private static String getStaticLatitude(AbstractCloudConnector connector) {
		com.pelviza.connector.java.core.system.Location location = connector.getPreferencesManager().getStaticLocation();
		
		if (location != null)
			return location.getLatitude();
		else
			return VALUE_UNDEFINED; 
	}
	
	/**
	 * Returns the static longitude
	 * 
	 * @param connector - related connector
	 * @return The static longitude
	 */
	private static String getStaticLongitude(AbstractCloudConnector connector) {
		com.pelviza.connector.java.core.system.Location location = connector.getPreferencesManager().getStaticLocation();
		
		if (location != null)
			return location.getLongitude();
		else
			return VALUE_UNDEFINED; 
	}
	
	/**
	 * Returns the static altitude
	 * 
	 * @param connector - related connector
	 * @return The static altitude
	 */
	private static String getStaticAltitude(AbstractCloudConnector connector) {
		com.pelviza.connector.java.core.system.Location location = connector.getPreferencesManager().getStaticLocation();
		
		// The "altitude" setting reads the Location's elevation.
		if (location != null)
			return location.getElevation();
		else
			return VALUE_UNDEFINED; 
	}
	
	/**
	 * Returns "on" if static location is in use, "off" otherwise
	 * 
	 * @param connector - related connector
	 * @return "on" if static location is in use, "off" otherwise
	 */
	private static String getUseStaticLocation(AbstractCloudConnector connector) {
		if (connector.getPreferencesManager().useStaticLocation())
			return VALUE_ON;
		else
			return VALUE_OFF; 
	}
	
	/**
	 * Sets the static latitude
	 * 
	 * @param value - the value to be set
	 * @param connector - related connector
	 */
	private static void setStaticLatitude(String value, AbstractCloudConnector connector) {
		// A static location must already exist: its longitude and elevation are copied into a new
		// Location, which replaces the old one whole, so only the latitude changes.
		com.pelviza.connector.java.core.system.Location location = connector.getPreferencesManager().getStaticLocation();
		com.pelviza.connector.java.core.system.Location newLocation = new com.pelviza.connector.java.core.system.Location (value, 
				location.getLongitude(), location.getElevation());
		
		// The latitude text is stored as given; it is not parsed here.
		connector.getPreferencesManager().setStaticLocation(newLocation);
	}
	
	/**
	 * Sets the static longitude
	 * 
	 * @param value - the value to be set
	 * @param connector - related connector
	 */
	private static void setStaticLongitude(String value, AbstractCloudConnector connector) {
		// As for latitude: needs an existing static location, keeps its latitude and elevation,
		// and replaces only the longitude.
		com.pelviza.connector.java.core.system.Location location = connector.getPreferencesManager().getStaticLocation();
		com.pelviza.connector.java.core.system.Location newLocation = new com.pelviza.connector.java.core.system.Location(
				location.getLatitude(), value, location.getElevation());
		
		connector.getPreferencesManager().setStaticLocation(newLocation);
	}
	
	/**
	 * Sets the static altitude
	 * 
	 * @param value - the value to be set
	 * @param connector - related connector
	 */
	private static void setStaticAltitude(String value, AbstractCloudConnector connector) {
		// Keeps latitude and longitude from the existing static location, which must not be null,
		// and replaces the elevation.
		com.pelviza.connector.java.core.system.Location location = connector.getPreferencesManager().getStaticLocation();
		com.pelviza.connector.java.core.system.Location newLocation = new com.pelviza.connector.java.core.system.Location(
				location.getLatitude(), location.getLongitude(), value);
		
		connector.getPreferencesManager().setStaticLocation(newLocation);
	}
	
	/**
	 * Sets whether the static location is in use
	 * 
	 * @param value - either "on" or "off"
	 * @param connector - related connector
	 */
	private static void setUseStaticLocation(String value, AbstractCloudConnector connector) {
		// Any casing of "on" turns static location use on; "off" and every other text turn it off.
		if (value.equalsIgnoreCase(VALUE_ON))
			connector.getPreferencesManager().setUseStaticLocation(true);
		else
			connector.getPreferencesManager().setUseStaticLocation(false);
	}
}
