package com.pelviza.connector.java.javame.qualcomm.ioe;

import com.pelviza.connector.java.core.log.ConnectorLogger;
import com.pelviza.connector.java.core.network.ISocket;
import com.pelviza.connector.java.core.network.MacAddress;
import com.pelviza.connector.java.core.preferences.PreferencesConstants;
import com.pelviza.connector.java.javame.JavaMEHook;
import com.pelviza.connector.java.javame.PreferencesManager;
import com.pelviza.connector.java.javame.configuration.ConfigurationManager;
import com.pelviza.connector.java.javame.qualcomm.ioe.utils.DeviceUtils;
import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;
import com.oracle.deviceaccess.watchdog.WatchdogManager;
import com.oracle.deviceaccess.watchdog.WatchdogTimer;

import java.io.IOException;

/**
 * This is the Qualcomm IoE hook implementation. It provides the required
 * methods to get the devices MAC address, Device ID, etc.
 */
class IoEHook implements JavaMEHook {

	/**
	 * Parameter name to get the Device ID type.
	 */
	private static final String PARAM_DEVICE_ID_TYPE = "device_id_type";

	/**
	 * Possible value of the 'device_id_type' parameter. When is set to IMEI the 
	 * DeviceID will be created from the device IMEI number.
	 */
	private static final String DEVICE_ID_TYPE_IMEI = "imei";
	
	/**
	 * Possible value of the 'device_id_type' parameter. When is set to STATIC the 
	 * DeviceID is the one configured at the connector startup.
	 */
	private static final String DEVICE_ID_TYPE_STATIC = "static";
	
	/**
	 * Possible value of the 'device_id_type' parameter. When is set to PROVISIONING the 
	 * DeviceID will be generated at the device provisioning running a script.
	 */
	private static final String DEVICE_ID_TYPE_PROVISIONING = "provisioning";
	
	/**
	 * Default value of the 'device_id_type' parameter. It will be the IMEI number
	 */
	private static final String DEFAULT_DEVICE_ID_TYPE = DEVICE_ID_TYPE_IMEI;
	
	/**
	 * IoE Connector logger instance.
	 */
	private IoEConnectorLogger connectorLogger;
	
	/**
	 * IoE SSL socket instance.
	 */
	private JavaMESSLSocket sslSocket;
	
	/**
	 * The socket is created on the first call and the same instance is returned afterwards. The
	 * host and port of that first call stay in use for the life of this hook.
	 */
	public ISocket getSSLSocket(String host, int port) {
		if (sslSocket == null) {
			sslSocket = new JavaMESSLSocket(host, port);
		}
		return sslSocket;
	}

	/**
	 * This method returns an instance of the <code>IoEConnectorLogger</code>. If no
	 * instance is created, a new one is immediately created and then returned.
	 *
	 * @return IoE connector logger instance.
	 */
	public ConnectorLogger getConnectorLogger() {
		// The logger is created once per hook, and that is when it reads log_output.
		if (connectorLogger == null) {
			connectorLogger = new IoEConnectorLogger();
		}
		return connectorLogger;
	}

	/**
	 * Signals that this IoE device can reboot in case of connector failure.
	 *
	 * @return <code>true</code> if IoE device can reboot in case of connector
	 *         failure, <code>false</code> otherwise.
	 */
	public boolean canReboot() {
		return true;
	}

	/**
	 * Make the device reboot by starting the watchdog timer.
	 */
	public void reboot() {
		try {
		    // The watchdog is looked up by the name "WDG". A missing or unsupported peripheral is
		    // only logged, so no reboot happens in that case.
		    WatchdogTimer wd = WatchdogManager.getWatchdog("WDG");
			getConnectorLogger().logSystemInfo("[Watchdog Reset] Watchdog started");
		    getConnectorLogger().logSystemInfo("[Watchdog Reset] Last reboot caused by watchdog = " + wd.causedLastReboot());
			// The watchdog is started without ever being serviced afterwards. Its expiry is what
			// reboots the device.
			wd.start(100);
			getConnectorLogger().logSystemInfo("[Watchdog Reset] Timeout = " + wd.getTimeout());
		} catch (PeripheralTypeNotSupportedException e) {
			getConnectorLogger().logException(e);
		} catch (PeripheralNotFoundException e) {
			getConnectorLogger().logException(e);
		} catch (PeripheralNotAvailableException e) {
			getConnectorLogger().logException(e);
		} catch (IOException e) {
			getConnectorLogger().logException(e);
		}
	}

	/**
	 * Returns the IoE network configured connection type
	 *
	 * @return Connection type.
	 */
	public int getNetworkConenctionType() {
		return CONNECTION_TYPE_MOBILE;
	}

	/**
	 * Returns the IoE MAC address of the network interface.
	 *
	 * <p>This method is not supported by the implementation for IoE.</p>
	 * @return Always <code>null</code>.
	 */
	public MacAddress getInterfaceMACAddress() {
		return null;
	}
	
	/**
	 * Return the ID of the IoE device according the device ID type selected 
	 * in the configuration.
	 * 
	 * @return the deviceID for cloud communication
	 */
	public String getDeviceID() {
		// A non-blank device_id in the configuration always wins over any generated ID.
		String deviceID = ConfigurationManager.readParameter(PreferencesConstants.PARAM_DEVICE_ID);
		if (deviceID != null && deviceID.trim().length() > 0)
			return deviceID;
		// Generate the Device ID
		String deviceIDType = ConfigurationManager.readParameter(PARAM_DEVICE_ID_TYPE);
		if (deviceIDType == null)
			deviceIDType = DEFAULT_DEVICE_ID_TYPE;
		
		// The ID type is matched case-insensitively and defaults to imei when not configured.
		deviceIDType = deviceIDType.toLowerCase();

		if (deviceIDType.equals(DEVICE_ID_TYPE_IMEI)) {
			// An IMEI-based ID is also stored in the preferences.
			deviceID = DeviceUtils.getIDFromIMEI();
			PreferencesManager.getInstance().setDeviceID(deviceID);
		}
		else if (deviceIDType.equals(DEVICE_ID_TYPE_STATIC)) {
			return deviceID;
		} else if (deviceIDType.equals(DEVICE_ID_TYPE_PROVISIONING)) {
			// With provisioning, no ID is available here.
			return null;
		}
		
		return deviceID;
	}

	/**
	 * Stores the Device ID in the configuration.
	 */
	public void setDeviceID(String deviceId) {
		ConfigurationManager.writeParameter(PreferencesConstants.PARAM_DEVICE_ID, deviceId);
	}
}
