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
	 * Root used for file storage when storage_dir is not configured; a configured value is trimmed
	 * but otherwise used as given.
	 */
	private static final String STORAGE_DIR_DEFAULT = "/fs";

    private static final boolean ENABLE_FILE_SYSTEM_DEFAULT = false;

	private JavaMEHook javaMEHook;
	private static PreferencesManager instance;
	
	/**
	 * Constructs a PreferencesManager object.
	 * 
	 * @param javaMEHook
	 * 			The Java Micro Edition system hook.
	 */
	public PreferencesManager(JavaMEHook javaMEHook) {
		this.javaMEHook = javaMEHook;
		// Every constructor call replaces the static instance, so getInstance returns the most
		// recently constructed manager. It stays null until the first construction.
		instance = this;
	}
	
	/**
	 * Returns the instance of this class.
	 * 
	 * @return The instance of this class.
	 */
	public static PreferencesManager getInstance() {
		return instance;
	}

	/**
	 * @see PreferencesHook#getAuthorizationPassword()
	 */
	public String getAuthorizationPassword() {
		// Every getter reads through ConfigurationManager. A value written to the record store
		// therefore overrides the configuration file, and the hard-coded default applies only when
		// neither has the key.
		String param = ConfigurationManager.readParameter("password");
		if (param != null)
			return param;
		
		return "";
	}

	/**
	 * @see PreferencesHook#getKeepAliveTime()
	 */
	public int getKeepAliveTime() {
		String param = ConfigurationManager.readParameter("keep_alive_time");
		// An empty or non-numeric value makes parseInt throw NumberFormatException. The default of
		// 75 is used only when the setting is absent; the same holds for the other integer
		// settings.
		if (param != null)
			return Integer.parseInt(param);
		
		return 75;
	}

	/**
	 * @see PreferencesHook#getReconnectTime()
	 */
	public int getReconnectTime() {
		String param = ConfigurationManager.readParameter("reconnect_time");
		if (param != null)
			return Integer.parseInt(param);
		
		return 10;
	}

	/**
	 * @see PreferencesHook#getServerKeepAliveTime()
	 */
	public int getServerKeepAliveTime() {
		String param = ConfigurationManager.readParameter("server_keep_alive_time");
		if (param != null)
			return Integer.parseInt(param);
		
		return 75;
	}

	/**
	 * @see PreferencesHook#getURLString()
	 */
	public String getURLString() {
		String param = ConfigurationManager.readParameter("url");
		if (param != null)
			return param;
		
		return "login.etherios.com";
	}

	/**
	 * @see PreferencesHook#getWaitTimes()
	 */
	public int getWaitTimes() {
		String param = ConfigurationManager.readParameter("wait_times");
		if (param != null)
			return Integer.parseInt(param);
		
		return 5;
	}

	/**
	 * @see PreferencesHook#isCompressionEnabled()
	 */
	public boolean isCompressionEnabled() {
		String param = ConfigurationManager.readParameter("enable_compression");
		// The default applies only when the key is absent; any stored text is left to BooleanUtils
		// to interpret.
		if (param != null)
			return BooleanUtils.parseBoolean(param);
		
		return false;
	}

	/**
	 * @see PreferencesHook#getAuthorizationType()
	 */
	public String getAuthorizationType() {
		String param = ConfigurationManager.readParameter("authorization_type");
		if (param != null)
			return param;
		
		return "none";
	}

	/**
	 * @see PreferencesHook#isReconnectEnabled()
	 */
	public boolean isReconnectEnabled() {
		String param = ConfigurationManager.readParameter("enable_reconnect");
		if (param != null)
			return BooleanUtils.parseBoolean(param);
		
		return true;
	}

	/**
	 * @see PreferencesHook#isSecureConnectionEnabled()
	 */
	public boolean isSecureConnectionEnabled() {
		String param = ConfigurationManager.readParameter("enable_secure_connection");
		if (param != null)
			return BooleanUtils.parseBoolean(param);
		
		return false;
	}
	
	/**
	 * @see PreferencesHook#setAuthorizationPassword(String)
	 */
	public void setAuthorizationPassword(String authorizationPassword) {
		// A null password is ignored and leaves the stored value unchanged. setURLString does the
		// same, while the other string setters pass null straight through.
		if (authorizationPassword != null)
			ConfigurationManager.writeParameter("password", authorizationPassword);
	}

	/**
	 * @see PreferencesHook#setCompressionEnabled(boolean)
	 */
	public void setCompressionEnabled(boolean compressionEnabled) {
		// Booleans are stored as "true" or "false" and integers as decimal text, the forms the
		// getters parse back.
		ConfigurationManager.writeParameter("enable_compression", ""+compressionEnabled);
	}

	/**
	 * @see PreferencesHook#setAuthorizationType(String)
	 */
	public void setAuthorizationType(String authorizationType) {
		ConfigurationManager.writeParameter("authorization_type", authorizationType);
	}
	
	/**
	 * @see PreferencesHook#setKeepAliveTime(int)
	 */
	public void setKeepAliveTime(int keepAliveTime) {
		ConfigurationManager.writeParameter("keep_alive_time", ""+keepAliveTime);
	}

	/**
	 * @see PreferencesHook#setReconnectEnabled(boolean)
	 */
	public void setReconnectEnabled(boolean reconnectEnabled) {
		ConfigurationManager.writeParameter("enable_reconnect", ""+reconnectEnabled);
	}

	/**
	 * @see PreferencesHook#setReconnectTime(int)
	 */
	public void setReconnectTime(int reconnectTime) {
		ConfigurationManager.writeParameter("reconnect_time", ""+reconnectTime);
	}

	/**
	 * @see PreferencesHook#setSecureConnectionEnabled(boolean)
	 */
	public void setSecureConnectionEnabled(boolean secureConnectionEnabled) {
		ConfigurationManager.writeParameter("enable_secure_connection", ""+secureConnectionEnabled);
	}

	/**
	 * @see PreferencesHook#setServerKeepAliveTime(int)
	 */
	public void setServerKeepAliveTime(int keepAliveTime) {
		ConfigurationManager.writeParameter("server_keep_alive_time", ""+keepAliveTime);
	}

	/**
	 * @see PreferencesHook#setURLString(String)
	 */
	public void setURLString(String url) {
		if (url != null)
			ConfigurationManager.writeParameter("url", url);
	}

	/**
	 * @see PreferencesHook#setWaitTimes(int)
	 */
	public void setWaitTimes(int waitTimes) {
		ConfigurationManager.writeParameter("wait_times", ""+waitTimes);
	}
	
	/**
	 * @see PreferencesHook#getDeviceID()
	 */
	public String getDeviceID() {
		// The device ID is held by the platform hook, not in the record store.
		return javaMEHook.getDeviceID();
	}

	/**
	 * @see PreferencesHook#getFirmwareVersion()
	 */
	public String getFirmwareVersion() {
		String param = ConfigurationManager.readParameter("firmware_version");
		// Unlike most getters here, a blank or whitespace-only value counts as missing and falls
		// back to the default.
		if (param != null && param.trim().length() > 0)
			return param;
		
		return "0.1.0.0";
	}

	/**
	 * @see PreferencesHook#getHardwareName()
	 */
	public String getHardwareName() {
		String param = ConfigurationManager.readParameter("hardware_name");
		if (param != null && param.trim().length() > 0)
			return param;
		
		return "My Device Name (default)";
	}

	/**
	 * @see PreferencesHook#getVendorID()
	 */
	public byte[] getVendorID() {
		String param = ConfigurationManager.readParameter("vendor_id");
		// The stored vendor ID is a hex string converted to bytes. Without one, DEFAULT_VENDOR_ID
		// from PreferencesConstants is returned.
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
		String param = ConfigurationManager.readParameter("description");
		if (param != null)
			return param;
		
		return "";
	}
	
	/**
	 * @see PreferencesHook.setDescription()
	 */
	public void setDescription(String description) {
		ConfigurationManager.writeParameter("description", description);
	}
	
	/**
	 * @see PreferencesHook.getLocation()
	 */
	public String getLocation() {
		String param = ConfigurationManager.readParameter("location");
		if (param != null)
			return param;
		
		return "";
	}
	
	/**
	 * @see PreferencesHook.setLocation()
	 */
	public void setLocation(String location) {
		ConfigurationManager.writeParameter("location", location);
	}
	
	/**
	 * @see PreferencesHook.getContact()
	 */
	public String getContact() {
		String param = ConfigurationManager.readParameter("contact");
		if (param != null)
			return param;
		
		return "";
	}
	
	/**
	 * @see PreferencesHook.setContact()
	 */
	public void setContact(String contact) {
		ConfigurationManager.writeParameter("contact", contact);
	}
	
	public boolean isDataServiceEnabled() {
		String param = ConfigurationManager.readParameter("enable_data_service");
		if (param != null)
			return BooleanUtils.parseBoolean(param);

		return true;
	}
	
	public boolean isRCIEnabled() {
		String param = ConfigurationManager.readParameter("enable_rci");
		if (param != null)
			return BooleanUtils.parseBoolean(param);

		return false;
	}
	
	public boolean isFirmwareUpdateEnabled() {
		String param = ConfigurationManager.readParameter("enable_firmware");
		if (param != null)
			return BooleanUtils.parseBoolean(param);

		return true;
	}

    public boolean enableFileSystem() {
        String param = ConfigurationManager.readParameter("enable_file_system");
        // Trimmed before parsing, unlike the other boolean settings; an absent setting means
        // disabled.
        return param == null ? false : BooleanUtils.parseBoolean(param.trim());
    }

    public String getFileSystemRootDir() {
        String param = ConfigurationManager.readParameter("storage_dir");
        return param == null ? STORAGE_DIR_DEFAULT : param.trim();
    }

	public boolean useStaticLocation() {
		String param = ConfigurationManager.readParameter("use_static_location");
		// Connector will default to no static and ask J2ME for location instead.
		return param == null ? false : BooleanUtils.parseBoolean(param);
	}

	public void setUseStaticLocation(boolean useStaticLocation) {
		ConfigurationManager.writeParameter("use_static_location",
				String.valueOf(useStaticLocation));
	}

	public Location getStaticLocation() {
		String lat = ConfigurationManager.readParameter("static_location_latitude");
		// Each coordinate falls back to its own default, so a partly configured location mixes
		// stored and default values.
		if (lat == null)
			lat = "28.472886";
		String lon = ConfigurationManager.readParameter("static_location_longitude");
		if (lon == null)
			lon = "-81.473558";
		String ele = ConfigurationManager.readParameter("static_location_elevation");
		if (ele == null)
			ele = "35";

		return new Location(lat, lon, ele);
	}

	public void setStaticLocation(Location location) {
		// These are three separate writes, each taking the configuration lock on its own, so a
		// reader in between can see a mix of old and new coordinates.
		ConfigurationManager.writeParameter("static_location_latitude", "" + location.getLatitude());
		ConfigurationManager.writeParameter("static_location_longitude", "" + location.getLongitude());
		ConfigurationManager.writeParameter("static_location_elevation", "" + location.getElevation());
	}

}
