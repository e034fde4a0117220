package com.pelviza.connector.java.javame.qualcomm.ioe;

import com.pelviza.connector.java.core.facilities.firmware.FirmwareHook;
import com.pelviza.connector.java.core.facilities.messaging.FileSystemHook;
import com.pelviza.connector.java.core.facilities.rci.RCIHook;
import com.pelviza.connector.java.core.log.ConnectorLogger;
import com.pelviza.connector.java.core.network.NetworkHook;
import com.pelviza.connector.java.core.preferences.PreferencesHook;
import com.pelviza.connector.java.core.system.SystemHook;
import com.pelviza.connector.java.javame.JavaMEConnector;
import com.pelviza.connector.java.javame.qualcomm.ioe.firmware.IoEFirmwareHook;
import com.pelviza.connector.java.javame.qualcomm.ioe.firmware.IoEFirmwareManager;
import com.pelviza.connector.java.javame.qualcomm.ioe.rci.IoERCIHook;
import com.pelviza.connector.java.javame.qualcomm.ioe.rci.IoERCIManager;

/**
 * Class representing a Qualcomm IoE connector instance.
 */
public class CloudConnector extends JavaMEConnector {

	/**
	 * Connector version.
	 */
	public static final String VERSION = "0.1.0.0";
	
	/**
	 * Creates a new <code>CloudConnector</code> object with all mandatory defaults.
	 */
	public CloudConnector() {
		// Every IoE constructor pairs a new IoEHook with an RCI and a firmware manager. Where no
		// hook is given, the manager's no-argument constructor is used.
		super(new IoEHook(), new IoERCIManager(), new IoEFirmwareManager());
	}
	
	/**
	 * Creates a new <code>CloudConnector</code> object with the given parameters and the default IoE RCI Manager.
	 *
	 * @param ioeFirmwareHook Qualcomm IoE firmware hook implementation.
	 */
	public CloudConnector(IoEFirmwareHook ioeFirmwareHook) {
		// Only the firmware side takes the caller's hook. The RCI manager is built without one.
		super(new IoEHook(), new IoERCIManager(), new IoEFirmwareManager(ioeFirmwareHook));
	}
	
	/**
	 * Creates a new <code>CloudConnector</code> object with the given parameters and the default IoE Firmware Manager.
	 *
	 * @param ioeRCIHook Qualcomm IoE RCI hook implementation.
	 */
	public CloudConnector(IoERCIHook ioeRCIHook) {
		// Only the RCI side takes the caller's hook. The firmware manager is built without one.
		super(new IoEHook(), new IoERCIManager(ioeRCIHook), new IoEFirmwareManager());
	}

	/**
	 * Creates a new <code>CloudConnector</code> object with the given parameters.
	 *
	 * @param ioeRCIHook Qualcomm IoE RCI hook implementation.
	 * @param ioeFirmwareHook Qualcomm IoE firmware hook implementation.
	 */
	public CloudConnector(IoERCIHook ioeRCIHook, IoEFirmwareHook ioeFirmwareHook) {
		super(new IoEHook(), new IoERCIManager(ioeRCIHook), new IoEFirmwareManager(ioeFirmwareHook));
	}
	
	/**
	 * Creates a new <code>CloudConnector</code> object with all provided parameters.
	 *
	 * @param networkHook Network hook implementation to use.
	 * @param systemHook System hook implementation to use.
	 * @param preferencesHook Preferences hook implementation to use.
	 * @param connectorLogger Connector logger implementation to use.
	 * @param rciHook RCI hook implementation to use.
	 * @param fsHook File System hook implementation to use.
	 * @param firmwareHook Firmware hook implementation to use.
	 */
	public CloudConnector(NetworkHook networkHook, SystemHook systemHook, PreferencesHook preferencesHook, 
			ConnectorLogger connectorLogger, RCIHook rciHook, FileSystemHook fsHook, FirmwareHook firmwareHook) {
		// This constructor skips IoEHook and the IoE managers entirely, so every hook, including
		// the logger, must come from the caller.
		super(networkHook, systemHook, preferencesHook, connectorLogger, rciHook, fsHook, firmwareHook);
	}

	/**
	 * The reported version is whatever VERSION holds, so changing that constant is the only way to
	 * change it.
	 */
	public String getConnectorVersion() {
		return VERSION;
	}

}
