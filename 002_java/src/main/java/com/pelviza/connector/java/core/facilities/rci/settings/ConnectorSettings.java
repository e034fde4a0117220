package com.pelviza.connector.java.core.facilities.rci.settings;

import com.pelviza.connector.java.core.AbstractCloudConnector;

/**
 * Utility class to set and get the connector settings
 */
class ConnectorSettings {
	
	private static final String SETTING_CONNECTION_TYPE = "con_type";
	private static final String SETTING_CLIENT_CONNECTION_RECONNECT_TIME = "clientConnectionReconnectTimeout";
	private static final String SETTING_SERVER_ADDRESS = "server_name";
	private static final String SETTING_COMPRESS = "compress";
	
	private static final String VALUE_UNDEFINED = "Undefined";
	
	private static final String VALUE_ON = "on";
	private static final String VALUE_OFF = "off";

	private static final String VALUE_TCP = "tcp";
	private static final String VALUE_SSL = "ssl";
	
	private static final String VALUE_DISABLED = "0";
	
	/**
	 * Get the value of an attribute and returns it as a string.
	 * 
	 * @param setting - setting ID
	 * @param connector - related connector
	 * @return The value of the setting in a String.
	 */
	public static String getSettingValue(String setting, AbstractCloudConnector connector) {
		// Names match case-insensitively; an unrecognised name yields null. Every getter below
		// substitutes a fixed text for missing data, so null here always means an unknown name.
		String value = "";
    	if (setting.equalsIgnoreCase(SETTING_CONNECTION_TYPE))
    		value = getConnectionType(connector);
    	else if (setting.equalsIgnoreCase(SETTING_CLIENT_CONNECTION_RECONNECT_TIME))
    		value = getClientConnectionReconnectTimeout(connector);
    	else if (setting.equalsIgnoreCase(SETTING_SERVER_ADDRESS))
    		value = getServerAddress(connector);
    	else if (setting.equalsIgnoreCase(SETTING_COMPRESS))
    		value = getCompress(connector);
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
		// The setters' boolean results are discarded. The reply is always the empty string, also
		// for an unrecognised name, which changes nothing.
		String response = "";
        
    	if (setting.equalsIgnoreCase(SETTING_CONNECTION_TYPE))
    		setConnectionType(value, connector);
    	else if (setting.equalsIgnoreCase(SETTING_CLIENT_CONNECTION_RECONNECT_TIME))
    		setClientConnectionReconnectTimeout(value, connector);
    	else if (setting.equalsIgnoreCase(SETTING_SERVER_ADDRESS))
    		setServerAddress(value, connector);
    	else if (setting.equalsIgnoreCase(SETTING_COMPRESS))
    		setCompress(value, connector);
    	
    	return response;
	}
	
	/**
	 * Returns the Connection type the connector is using
	 * 
	 * @param connector - related connector
	 * @return The Connection type the connector is using
	 */
	private static String getConnectionType(AbstractCloudConnector connector) {
		// Reports "ssl" whenever secure connection is enabled, otherwise "tcp".
		if (connector.getPreferencesManager().isSecureConnectionEnabled())
			return VALUE_SSL;
		return VALUE_TCP; 
	}

	/**
	 * Tries to set the connection type the connector will be using
	 * 
	 * @param newConnectionType - the connection type to be set
	 * @param connector - related connector
	 * @return if the operation was successfully performed.
	 */
	private static boolean setConnectionType(String newConnectionType, AbstractCloudConnector connector) {
		// Any casing of "ssl" turns secure connection on; every other text, "tcp" included, turns
		// it off.
		if(newConnectionType.toLowerCase().equals(VALUE_SSL))
			connector.getPreferencesManager().setSecureConnectionEnabled(true);
		else
			connector.getPreferencesManager().setSecureConnectionEnabled(false);
		return true;
	}
	
	/**
	 * Returns the time waiting for re-connection in case of client connection
	 * 
	 * @param connector - related connector
	 * @return The time waiting for re-connection in case of client connection
	 */
	private static String getClientConnectionReconnectTimeout(AbstractCloudConnector connector) {
		// Mirrors the setter: "0" stands for reconnect disabled, otherwise the stored time as
		// decimal text, e.g. a time of 30 reads as "30".
		if (connector.getPreferencesManager().isReconnectEnabled())
			return (new StringBuffer().append(connector.getPreferencesManager().getReconnectTime())).toString();
		return VALUE_DISABLED; 
	}

	/**
	 * Tries to set the time waiting for re-connection in case of client connection
	 * 
	 * @param newClientConnectionReconnectTimeout - the time for re-connection to be set
	 * @param connector - related connector
	 * @return if the operation was successfully performed.
	 */
	private static boolean setClientConnectionReconnectTimeout(String newClientConnectionReconnectTimeout, AbstractCloudConnector connector) {
		// Only the exact text "0" disables reconnect; "00" is parsed to 0 with reconnect enabled.
		// Reconnect is enabled before the time is parsed, so non-numeric text leaves it enabled
		// and throws NumberFormatException.
		if(newClientConnectionReconnectTimeout.equals(VALUE_DISABLED)) {
			connector.getPreferencesManager().setReconnectEnabled(false);
		} else {
			connector.getPreferencesManager().setReconnectEnabled(true);
			connector.getPreferencesManager().setReconnectTime(Integer.valueOf(newClientConnectionReconnectTimeout));
		}
		return true;
	}
	
	/**
	 * Returns the server address
	 * 
	 * @param connector - related connector
	 * @return The server address
	 */
	private static String getServerAddress(AbstractCloudConnector connector) {
		String value = connector.getPreferencesManager().getURLString();
		
		if (value != null)
			return value;
		else
			return VALUE_UNDEFINED; 
	}

	/**
	 * Tries to set the server address
	 * 
	 * @param newServerAddress - the server address to be set
	 * @param connector - related connector
	 * @return if the operation was successfully performed.
	 */
	private static boolean setServerAddress(String newServerAddress, AbstractCloudConnector connector) {
		// The "server_name" setting reads and writes the preferences' URL string, stored as given.
		connector.getPreferencesManager().setURLString(newServerAddress);
		return true;
	}
	
	/**
	 * Returns the compression status of the connector
	 * 
	 * @param connector - related connector
	 * @return The compression status of the connector
	 */
	private static String getCompress(AbstractCloudConnector connector) {
		if (connector.getPreferencesManager().isCompressionEnabled())
			return VALUE_ON;
		return VALUE_OFF; 
	}

	/**
	 * Tries to set the compression status of the connector
	 * 
	 * @param compress - "on" to enable compression, anything else to disable it
	 * @param connector - related connector
	 * @return if the operation was successfully performed.
	 */
	private static boolean setCompress(String compress, AbstractCloudConnector connector) {
		// Any casing of "on" enables compression; anything else, "off" or a typo alike, disables
		// it.
		if(compress.toLowerCase().equals(VALUE_ON))
			connector.getPreferencesManager().setCompressionEnabled(true);
		else
			connector.getPreferencesManager().setCompressionEnabled(false);
		return true;
	}
}
