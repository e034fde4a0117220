/*
 * Groups, in one interface, the names of every stored connector setting and the default for each
 * one. Interface fields are implicitly public static final, so implementers and callers read them
 * without an instance. The keys fall into connection and service settings, logging switches, and
 * descriptive and location fields. Each key except storage_dir has a matching DEFAULT_ constant
 * below it.
 */
package com.pelviza.connector.java.core.preferences;

public interface PreferencesConstants {
	
	/**
	 * Keys are lowercase snake_case strings. Renaming one changes the name under which that
	 * setting is found, so values saved under the old name would no longer match.
	 */
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_KEEP_ALIVE_TIME = "keep_alive_time";
	public static final String PARAM_RECONNECT_TIME = "reconnect_time";
	public static final String PARAM_SERVER_KEEP_ALIVE_TIME = "server_keep_alive_time";
	public static final String PARAM_URL = "url";
	public static final String PARAM_WAIT_TIMES = "wait_times";
	public static final String PARAM_ENABLE_COMPRESSION = "enable_compression";
	public static final String PARAM_AUTHORIZATION_TYPE = "authorization_type";
	public static final String PARAM_ENABLE_RECONNECT = "enable_reconnect";
	public static final String PARAM_ENABLE_SECURE_CONNECTION = "enable_secure_connection";
	public static final String PARAM_ENABLE_FILE_SYSTEM = "enable_file_system";
	public static final String PARAM_ENABLE_RCI = "enable_rci";
	public static final String PARAM_ENABLE_DATA_SERVICE = "enable_data_service";
	public static final String PARAM_ENABLE_FIRMWARE = "enable_firmware";
	public static final String PARAM_VENDOR_ID = "vendor_id";
	public static final String PARAM_DEVICE_ID = "device_id";
	public static final String PARAM_STORAGE_DIR = "storage_dir";
	public static final String PARAM_FIRMWARE_VERSION = "firmware_version";
	public static final String PARAM_HARDWARE_NAME = "hardware_name";
	
	/**
	 * One switch per event category and per severity. ConnectorLogger logs an event only when both
	 * its category switch and its severity switch are on.
	 */
	public static final String PARAM_LOG_CONNECTION_EVENTS = "log_connection_events";
	public static final String PARAM_LOG_DATA_PUSH_EVENTS = "log_data_push_events";
	public static final String PARAM_LOG_DATA_REQUEST_EVENTS = "log_data_request_events";
	public static final String PARAM_LOG_FILE_SYSTEM_EVENTS = "log_file_system_events";
	public static final String PARAM_LOG_FIRMWARE_EVENTS = "log_firmware_events";
	public static final String PARAM_LOG_SYSTEM_EVENTS = "log_system_events";
	public static final String PARAM_LOG_RCI_EVENTS = "log_rci_events";
	public static final String PARAM_LOG_INFORMATION = "log_information";
	public static final String PARAM_LOG_ERRORS = "log_errors";
	public static final String PARAM_LOG_EXCEPTIONS = "log_exceptions";
	public static final String PARAM_LOG_DEBUG = "log_debug";
	public static final String PARAM_LOG_PACKETS = "log_packets";

	
	/**
	 * The three static location parts are separate keys, so latitude, longitude and elevation are
	 * each stored and defaulted on their own.
	 */
	public static final String PARAM_DESCRIPTION = "description";
	public static final String PARAM_CONTACT = "contact";
	public static final String PARAM_LOCATION = "location";
	public static final String PARAM_USE_STATIC_LOCATION = "use_static_location";
	public static final String PARAM_STATIC_LOCATION_LATITUDE = "static_location_latitude";
	public static final String PARAM_STATIC_LOCATION_LONGITUDE = "static_location_longitude";
	public static final String PARAM_STATIC_LOCATION_ELEVATION = "static_location_elevation";
	
	/**
	 * Both keep-alive defaults, 75, lie inside the 5..7200 range ConnectorPreferencesManager
	 * enforces, so a default reaches callers unchanged.
	 */
	public static final int DEFAULT_KEEP_ALIVE_TIME = 75;
	/**
	 * Reconnect time and wait times get no clamping in ConnectorPreferencesManager, so these
	 * defaults and any stored replacement are used exactly as given.
	 */
	public static final int DEFAULT_RECONNECT_TIME = 10;
	public static final int DEFAULT_SERVER_KEEP_ALIVE_TIME = 75;
	public static final int DEFAULT_WAIT_TIMES = 5;
	public static final String DEFAULT_PASSWORD = ""; // none
	public static final String DEFAULT_URL = "login.etherios.com";
	public static final String DEFAULT_FIRMWARE_VERSION = "0.1.0.0";
	public static final String DEFAULT_HARDWARE_NAME = "My Device Name (default)";
	public static final String DEFAULT_DESCRIPTION = ""; // none
	public static final String DEFAULT_CONTACT = ""; // none
	public static final String DEFAULT_LOCATION = "";
	public static final String DEFAULT_DEVICE_ID = ""; // none
	/**
	 * Static location defaults are kept as decimal strings, not numbers, so any code turning them
	 * into a Location must parse them.
	 */
	public static final String DEFAULT_STATIC_LOCATION_LATITUDE = "28.472886";
	public static final String DEFAULT_STATIC_LOCATION_LONGITUDE = "-81.473558";
	public static final String DEFAULT_STATIC_LOCATION_ELEVATION = "35";
	
	/**
	 * Holds the literal string "none", not null, so a comparison against this constant is required
	 * to detect the no-authorization case.
	 */
	public static final String DEFAULT_AUTHORIZATION_TYPE = "none";
	public static final boolean DEFAULT_ENABLE_COMPRESSION = false;
	public static final boolean DEFAULT_ENABLE_RECONNECT = true;
	public static final boolean DEFAULT_ENABLE_SECURE_CONNECTION = false;
	public static final boolean DEFAULT_ENABLE_FILE_SYSTEM = false;
	public static final boolean DEFAULT_ENABLE_RCI = false;
	public static final boolean DEFAULT_ENABLE_FIRMWARE = true;
	public static final boolean DEFAULT_ENABLE_DATA_SERVICE = true;
	public static final boolean DEFAULT_USE_STATIC_LOCATION = false;
	
	/**
	 * All category switches default to on. Among the severity and output switches, debug and
	 * packets default to off. If these values are used for the logger's flags, an info or error
	 * event passes ConnectorLogger's category and severity checks, while a debug event is dropped.
	 */
	public static final boolean DEFAULT_LOG_CONNECTION_EVENTS = true;
	public static final boolean DEFAULT_LOG_DATA_PUSH_EVENTS = true;
	public static final boolean DEFAULT_LOG_DATA_REQUEST_EVENTS = true;
	public static final boolean DEFAULT_LOG_FILE_SYSTEM_EVENTS = true;
	public static final boolean DEFAULT_LOG_FIRMWARE_EVENTS = true;
	public static final boolean DEFAULT_LOG_RCI_EVENTS = true;
	public static final boolean DEFAULT_LOG_SYSTEM_EVENTS = true;
	public static final boolean DEFAULT_LOG_INFORMATION = true;
	public static final boolean DEFAULT_LOG_DEBUG = false;
	public static final boolean DEFAULT_LOG_ERRORS = true;
	public static final boolean DEFAULT_LOG_PACKETS = false;
	public static final boolean DEFAULT_LOG_EXCEPTIONS = true;
	
	public static final byte[] DEFAULT_VENDOR_ID = new byte[4];

}
