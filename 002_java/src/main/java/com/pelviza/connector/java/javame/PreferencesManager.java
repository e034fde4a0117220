/*
 * Supplies the core Connector layer with its settings by reading and writing named parameters
 * through ConfigurationManager. Each getter reads one parameter, which ConfigurationManager looks
 * up first in the record store and then in the bundled configuration file, and returns a constant
 * from PreferencesConstants when both lack it. Numeric and boolean values are parsed from the
 * stored text on every call, and nothing is cached. Setters turn their value into text and write
 * it to the record store, so on later reads it takes precedence over the configuration file. The
 * device ID is the one exception: it is read and written through the Java ME hook instead of the
 * parameter store.
 */
package com.pelviza.connector.java.javame;

import com.pelviza.connector.java.core.preferences.PreferencesConstants;
import com.pelviza.connector.java.core.preferences.PreferencesHook;
import com.pelviza.connector.java.core.system.Location;
import com.pelviza.connector.java.core.utils.BooleanUtils;
import com.pelviza.connector.java.core.utils.HexUtils;
import com.pelviza.connector.java.javame.configuration.ConfigurationManager;

/**
 * Manages the Connector preferences.
 * <p>
 * Preferences such as authentication and communications information are
 * implemented by this class.
 * <p>
 * The purpose of this class is to provide preferences to the core Connector
 * layer that are hardware or OS dependent.
 *
 * @see ConfigurationManager
 */
public class PreferencesManager implements PreferencesHook, PreferencesConstants {
	
	/**
	 * Root directory returned by getFileSystemRootDir when no storage-directory parameter is found
	 * in the record store or the configuration file.
	 */
	private static final String STORAGE_DIR_DEFAULT = "/fs";

    /**
     * Value of enableFileSystem when the parameter is absent, so the file system stays off unless
     * it is configured.
     */
    private static final boolean ENABLE_FILE_SYSTEM_DEFAULT = false;

	/**
	 * Platform hook that owns the device ID; getDeviceID and setDeviceID go to it rather than to
	 * ConfigurationManager.
	 */
	private JavaMEHook javaMEHook;
	/**
	 * Shared reference to the last constructed manager, exposed through getInstance; it is null
	 * until the constructor has run once.
	 */
	private static PreferencesManager instance;
	
	/**
	 * Constructs a PreferencesManager object.
	 * 
	 * @param javaMEHook
	 * 			The Java Micro Edition system hook.
	 */
	public PreferencesManager(JavaMEHook javaMEHook) {
		this.javaMEHook = javaMEHook;
		// Each construction replaces the shared instance, so if several managers are built,
		// getInstance returns the most recent one.
		instance = this;
	}
	
	/**
	 * Returns the instance of this class.
	 * 
	 * @return The instance of this class.
	 */
	public static PreferencesManager getInstance() {
		// Returns null if no PreferencesManager has been constructed yet.
		return instance;
	}

	/**
	 * @see PreferencesHook#getAuthorizationPassword()
	 */
	public String getAuthorizationPassword() {
		// readParameter returns null only when neither the record store nor the configuration file
		// holds the name, and that is the only case that reaches the default.
		String param = ConfigurationManager.readParameter(PARAM_PASSWORD);
		if (param != null)
			return param;
		
		return DEFAULT_PASSWORD;
	}

	/**
	 * @see PreferencesHook#getKeepAliveTime()
	 */
	public int getKeepAliveTime() {
		String param = ConfigurationManager.readParameter(PARAM_KEEP_ALIVE_TIME);
		// The stored text is parsed on each call. A non-numeric value such as "30s" makes
		// Integer.parseInt throw NumberFormatException instead of falling back to the default.
		if (param != null)
			return Integer.parseInt(param);
		
		return DEFAULT_KEEP_ALIVE_TIME;
	}

	/**
	 * @see PreferencesHook#getReconnectTime()
	 */
	public int getReconnectTime() {
		String param = ConfigurationManager.readParameter(PARAM_RECONNECT_TIME);
		if (param != null)
			return Integer.parseInt(param);
		
		return DEFAULT_RECONNECT_TIME;
	}

	/**
	 * @see PreferencesHook#getServerKeepAliveTime()
	 */
	public int getServerKeepAliveTime() {
		String param = ConfigurationManager.readParameter(PARAM_SERVER_KEEP_ALIVE_TIME);
		if (param != null)
			return Integer.parseInt(param);
		
		return DEFAULT_SERVER_KEEP_ALIVE_TIME;
	}

	/**
	 * @see PreferencesHook#getURLString()
	 */
	public String getURLString() {
		String param = ConfigurationManager.readParameter(PARAM_URL);
		if (param != null)
			return param;
		
		return DEFAULT_URL;
	}

	/**
	 * @see PreferencesHook#getWaitTimes()
	 */
	public int getWaitTimes() {
		String param = ConfigurationManager.readParameter(PARAM_WAIT_TIMES);
		if (param != null)
			return Integer.parseInt(param);
		
		return DEFAULT_WAIT_TIMES;
	}

	/**
	 * @see PreferencesHook#isCompressionEnabled()
	 */
	public boolean isCompressionEnabled() {
		String param = ConfigurationManager.readParameter(PARAM_ENABLE_COMPRESSION);
		// Boolean parameters are kept as text, such as the "true" or "false" written by
		// setCompressionEnabled, and are parsed back on each read.
		if (param != null)
			return BooleanUtils.parseBoolean(param);
		
		return DEFAULT_ENABLE_COMPRESSION;
	}

	/**
	 * @see PreferencesHook#getAuthorizationType()
	 */
	public String getAuthorizationType() {
		String param = ConfigurationManager.readParameter(PARAM_AUTHORIZATION_TYPE);
		if (param != null)
			return param;
		
		return DEFAULT_AUTHORIZATION_TYPE;
	}

	/**
	 * @see PreferencesHook#isReconnectEnabled()
	 */
	public boolean isReconnectEnabled() {
		String param = ConfigurationManager.readParameter(PARAM_ENABLE_RECONNECT);
		if (param != null)
			return BooleanUtils.parseBoolean(param);
		
		return DEFAULT_ENABLE_RECONNECT;
	}

	/**
	 * @see PreferencesHook#isSecureConnectionEnabled()
	 */
	public boolean isSecureConnectionEnabled() {
		String param = ConfigurationManager.readParameter(PARAM_ENABLE_SECURE_CONNECTION);
		if (param != null)
			return BooleanUtils.parseBoolean(param);
		
		return DEFAULT_ENABLE_SECURE_CONNECTION;
	}
	
	/**
	 * @see PreferencesHook#setAuthorizationPassword(String)
	 */
	public void setAuthorizationPassword(String authorizationPassword) {
		// A null password is ignored, which leaves any earlier stored or configured value in
		// effect.
		if (authorizationPassword != null)
			ConfigurationManager.writeParameter(PARAM_PASSWORD, authorizationPassword);
	}

	/**
	 * @see PreferencesHook#setCompressionEnabled(boolean)
	 */
	public void setCompressionEnabled(boolean compressionEnabled) {
		// String concatenation stores the flag as the text "true" or "false".
		ConfigurationManager.writeParameter(PARAM_ENABLE_COMPRESSION, ""+compressionEnabled);
	}

	/**
	 * @see PreferencesHook#setAuthorizationType(String)
	 */
	public void setAuthorizationType(String authorizationType) {
		ConfigurationManager.writeParameter(PARAM_AUTHORIZATION_TYPE, authorizationType);
	}
	
	/**
	 * @see PreferencesHook#setKeepAliveTime(int)
	 */
	public void setKeepAliveTime(int keepAliveTime) {
		// Stored as decimal text, so 60 becomes "60", which getKeepAliveTime parses back with
		// Integer.parseInt.
		ConfigurationManager.writeParameter(PARAM_KEEP_ALIVE_TIME, ""+keepAliveTime);
	}

	/**
	 * @see PreferencesHook#setReconnectEnabled(boolean)
	 */
	public void setReconnectEnabled(boolean reconnectEnabled) {
		ConfigurationManager.writeParameter(PARAM_ENABLE_RECONNECT, ""+reconnectEnabled);
	}

	/**
	 * @see PreferencesHook#setReconnectTime(int)
	 */
	public void setReconnectTime(int reconnectTime) {
		ConfigurationManager.writeParameter(PARAM_RECONNECT_TIME, ""+reconnectTime);
	}

	/**
	 * @see PreferencesHook#setSecureConnectionEnabled(boolean)
	 */
	public void setSecureConnectionEnabled(boolean secureConnectionEnabled) {
		ConfigurationManager.writeParameter(PARAM_ENABLE_SECURE_CONNECTION, ""+secureConnectionEnabled);
	}

	/**
	 * @see PreferencesHook#setServerKeepAliveTime(int)
	 */
	public void setServerKeepAliveTime(int keepAliveTime) {
		ConfigurationManager.writeParameter(PARAM_SERVER_KEEP_ALIVE_TIME, ""+keepAliveTime);
	}

	/**
	 * @see PreferencesHook#setURLString(String)
	 */
	public void setURLString(String url) {
		// Null is ignored, so the previous URL stays in effect.
		if (url != null)
			ConfigurationManager.writeParameter(PARAM_URL, url);
	}

	/**
	 * @see PreferencesHook#setWaitTimes(int)
	 */
	public void setWaitTimes(int waitTimes) {
		ConfigurationManager.writeParameter(PARAM_WAIT_TIMES, ""+waitTimes);
	}
	
	/**
	 * @see PreferencesHook#getDeviceID()
	 */
	public String getDeviceID() {
		// The device ID comes from the hook, not from ConfigurationManager, so setURLString-style
		// storage rules do not apply to it.
		return javaMEHook.getDeviceID();
	}

	/**
	 * @see PreferencesHook#getFirmwareVersion()
	 */
	public String getFirmwareVersion() {
		String param = ConfigurationManager.readParameter(PARAM_FIRMWARE_VERSION);
		// Unlike the plain string getters, this one also falls back when the value is empty or
		// only whitespace, so "   " yields DEFAULT_FIRMWARE_VERSION. A non-blank value is returned
		// without trimming.
		if (param != null && param.trim().length() > 0)
			return param;
		
		return DEFAULT_FIRMWARE_VERSION;
	}

	/**
	 * @see PreferencesHook#getHardwareName()
	 */
	public String getHardwareName() {
		String param = ConfigurationManager.readParameter(PARAM_HARDWARE_NAME);
		if (param != null && param.trim().length() > 0)
			return param;
		
		return DEFAULT_HARDWARE_NAME;
	}

	/**
	 * @see PreferencesHook#getVendorID()
	 */
	public byte[] getVendorID() {
		String param = ConfigurationManager.readParameter(PARAM_VENDOR_ID);
		// A non-blank value is treated as hex text and converted to bytes by HexUtils. A missing
		// or blank value uses DEFAULT_VENDOR_ID.
		if (param != null && param.trim().length() > 0)
			return HexUtils.hexStringToByteArray(param);

		return DEFAULT_VENDOR_ID;
	}
	
	/**
	 * @see PreferencesHook#setDeviceID(String)
	 */
	public void setDeviceID(String deviceID) {
		javaMEHook.setDeviceID(deviceID);
	}
	
	/**
	 * @see PreferencesHook#getDescription()
	 */
	public String getDescription() {
		String param = ConfigurationManager.readParameter(PARAM_DESCRIPTION);
		if (param != null)
			return param;
		
		return DEFAULT_DESCRIPTION;
	}
	
	/**
	 * @see PreferencesHook.setDescription()
	 */
	public void setDescription(String description) {
		ConfigurationManager.writeParameter(PARAM_DESCRIPTION, description);
	}
	
	/**
	 * @see PreferencesHook.getLocation()
	 */
	public String getLocation() {
		String param = ConfigurationManager.readParameter(PARAM_LOCATION);
		if (param != null)
			return param;
		
		return DEFAULT_LOCATION;
	}
	
	/**
	 * @see PreferencesHook.setLocation()
	 */
	public void setLocation(String location) {
		ConfigurationManager.writeParameter(PARAM_LOCATION, location);
	}
	
	/**
	 * @see PreferencesHook.getContact()
	 */
	public String getContact() {
		String param = ConfigurationManager.readParameter(PARAM_CONTACT);
		if (param != null)
			return param;
		
		return DEFAULT_CONTACT;
	}
	
	/**
	 * @see PreferencesHook.setContact()
	 */
	public void setContact(String contact) {
		ConfigurationManager.writeParameter(PARAM_CONTACT, contact);
	}
	
	public boolean isDataServiceEnabled() {
		String param = ConfigurationManager.readParameter(PARAM_ENABLE_DATA_SERVICE);
		if (param != null)
			return BooleanUtils.parseBoolean(param);

		return DEFAULT_ENABLE_DATA_SERVICE;
	}
	
	public boolean isRCIEnabled() {
		String param = ConfigurationManager.readParameter(PARAM_ENABLE_RCI);
		if (param != null)
			return BooleanUtils.parseBoolean(param);

		return DEFAULT_ENABLE_RCI;
	}
	
	public boolean isFirmwareUpdateEnabled() {
		String param = ConfigurationManager.readParameter(PARAM_ENABLE_FIRMWARE);
		if (param != null)
			return BooleanUtils.parseBoolean(param);

		return DEFAULT_ENABLE_FIRMWARE;
	}

    public boolean enableFileSystem() {
        String param = ConfigurationManager.readParameter(PARAM_ENABLE_FILE_SYSTEM);
        // Trims surrounding whitespace before parsing, unlike the other boolean getters, which
        // pass the raw stored text to BooleanUtils.
        return param == null ? ENABLE_FILE_SYSTEM_DEFAULT : BooleanUtils.parseBoolean(param.trim());
    }

    public String getFileSystemRootDir() {
        String param = ConfigurationManager.readParameter(PARAM_STORAGE_DIR);
        // A configured path is trimmed, so " /sd " becomes "/sd". Without the parameter, the root
        // is "/fs".
        return param == null ? STORAGE_DIR_DEFAULT : param.trim();
    }

	public boolean useStaticLocation() {
		String param = ConfigurationManager.readParameter(PARAM_USE_STATIC_LOCATION);
		// Connector will default to no static and ask J2ME for location instead.
		return param == null ? DEFAULT_USE_STATIC_LOCATION : BooleanUtils.parseBoolean(param);
	}

	public void setUseStaticLocation(boolean useStaticLocation) {
		// String.valueOf stores the same "true" or "false" text that the other setters produce by
		// concatenation.
		ConfigurationManager.writeParameter(PARAM_USE_STATIC_LOCATION,
				String.valueOf(useStaticLocation));
	}

	public Location getStaticLocation() {
		// Each coordinate falls back independently. With only a latitude stored, the result pairs
		// that latitude with the default longitude and elevation.
		String lat = ConfigurationManager.readParameter(PARAM_STATIC_LOCATION_LATITUDE);
		if (lat == null)
			lat = DEFAULT_STATIC_LOCATION_LATITUDE;
		String lon = ConfigurationManager.readParameter(PARAM_STATIC_LOCATION_LONGITUDE);
		if (lon == null)
			lon = DEFAULT_STATIC_LOCATION_LONGITUDE;
		String ele = ConfigurationManager.readParameter(PARAM_STATIC_LOCATION_ELEVATION);
		if (ele == null)
			ele = DEFAULT_STATIC_LOCATION_ELEVATION;

		return new Location(lat, lon, ele);
	}

	public void setStaticLocation(Location location) {
		// Each coordinate is stored as its own record, through three separate writeParameter
		// calls, each taking the lock on its own.
		ConfigurationManager.writeParameter(PARAM_STATIC_LOCATION_LATITUDE, "" + location.getLatitude());
		ConfigurationManager.writeParameter(PARAM_STATIC_LOCATION_LONGITUDE, "" + location.getLongitude());
		ConfigurationManager.writeParameter(PARAM_STATIC_LOCATION_ELEVATION, "" + location.getElevation());
	}

}
