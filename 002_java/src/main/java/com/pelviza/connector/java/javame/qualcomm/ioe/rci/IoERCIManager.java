package com.pelviza.connector.java.javame.qualcomm.ioe.rci;

import com.pelviza.connector.java.core.facilities.rci.RCIHook;
import com.pelviza.connector.java.core.facilities.rci.descriptor.DescriptorHandler;
import com.pelviza.connector.java.core.facilities.rci.descriptor.QueryDescriptor;
import com.pelviza.connector.java.core.utils.BooleanUtils;
import com.pelviza.connector.java.javame.configuration.ConfigurationManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Class {@code IoERCIManager} to perform Remote Configuration operations.
 * 
 * This class provides the RCI descriptor, in order to process the requests incoming from the server.
 * 
 * There are some internal operations:
 * 
 * <ul>
 *	<li>getSettingValue</li>
 *	<li>setSettingValue</li>
 * </ul>
 * 
 * 		getSettingValue
 * 
 * Return the value for some setting, as IMEI or IMSI, or battery charge.
 * Other settings are requested to the {@link IoERCIHook}, if any.
 * 
 * 		setSettingValue
 * 
 * No setting operation is implemented internally. The request is passed to
 * the {@link IoERCIHook}, if any.
 */
public class IoERCIManager implements RCIHook {
	/*
	 * Descriptor file containing the general settings, commands, and state
	 */
	private static final String DESCRIPTOR_FILE = "/__ioe-basic-descriptor-130604__.xml";
	
	/**
	 * {@link #getDescriptorFile()}
	 */
	private static final String FILE_PREFIX = "file://";
	private static final String PARAM_EXTEND_RCI = "extend_rci";
	private static final String PARAM_DESCRIPTOR_TYPE = "descriptor_type"; //embedded or external
	private static final String DESCRIPTOR_TYPE_EMBEDDED = "embedded";
	private static final String DESCRIPTOR_TYPE_EXTERNAL = "external";
	private static final String PARAM_DESCRIPTOR_LOC = "descriptor_loc";
	
	/**
	 * {@link #getSettingValue(String, String, int)}
	 */
	private static final String DESCRIPTOR_IOE_CELLULAR = "__ioe_cellular__";
	private static final String DESCRIPTOR_IOE_BATTERY = "__ioe_battery__";
	
	// Variables
	private IoERCIHook ioeRCIHook = null;
	
	/**
	 * Constructor method for the IoERCIManager class.
	 */
	public IoERCIManager() {
		this(null);
	}
	
	/**
	 * Constructor method for the IoERCIManager class specifying
	 * special behaviour of get and set setting methods for IoEthernet devices.
	 */
	public IoERCIManager(IoERCIHook ioeRCIHook) {
		this.ioeRCIHook = ioeRCIHook;
	}
	
	/**
	 * Returns the InputStream corresponding to the RCI descriptor file,
	 * which depends on ioe descriptor file 'DESCRIPTOR_FILE'.
	 * 
	 * If 'extend_rci' is enabled and a hook is set, the descriptor given by
	 * 'descriptor_type' (embedded resource or external file) and
	 * 'descriptor_loc' extends the basic one.
	 * 
	 * The extra descriptor may have:
	 * 
	 * -New settings or new setting values for existing commands
	 * -New commands
	 * -New state values
	 * 
	 * If the extra descriptor cannot be read, the basic descriptor is returned.
	 */
	public InputStream getDescriptorFile() {
		String extendRCI = ConfigurationManager.readParameter(PARAM_EXTEND_RCI);

		// The extra descriptor is used only when extend_rci parses as true and a hook is set.
		// Otherwise the basic descriptor is returned.
		if (extendRCI == null || !BooleanUtils.parseBoolean(extendRCI) || ioeRCIHook == null) {
			return Class.class.getResourceAsStream(DESCRIPTOR_FILE);
		}

		String customDescriptorType = ConfigurationManager.readParameter(PARAM_DESCRIPTOR_TYPE);
		String customDescriptorLoc = ConfigurationManager.readParameter(PARAM_DESCRIPTOR_LOC);

		// If no descriptor loc or type is specified, just use the default descriptor even if extend_rci is true.
		if (customDescriptorType == null || customDescriptorLoc == null || customDescriptorLoc.length() == 0) {
			return Class.class.getResourceAsStream(DESCRIPTOR_FILE);
		}

		InputStream customDescriptorStream = null;
		

		// The type is trimmed and compared case-insensitively. Any other value leaves the stream
		// null, which falls back to the basic descriptor.
		if (customDescriptorType.trim().equalsIgnoreCase(DESCRIPTOR_TYPE_EMBEDDED)) {
			customDescriptorStream = Class.class.getResourceAsStream(customDescriptorLoc);
		} else if (customDescriptorType.trim().equalsIgnoreCase(DESCRIPTOR_TYPE_EXTERNAL)) {
			FileConnection fConn = null;
			try {
				fConn = (FileConnection) Connector.open(FILE_PREFIX + customDescriptorLoc);

				if (fConn.exists()) {
					customDescriptorStream = fConn.openInputStream();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return Class.class.getResourceAsStream(DESCRIPTOR_FILE);
			} finally {
				// The stream opened above stays readable once its connection is closed.
				try {
					if (fConn != null)
						fConn.close();
				} catch (IOException e) {}
			}

		}

		if (customDescriptorStream != null) {
			QueryDescriptor descriptor;
			try {
				// The basic descriptor is parsed again on each call and the custom one is merged
				// into it. The result is serialized and returned as bytes in the platform default
				// charset.
				descriptor = DescriptorHandler.parseDescriptorFile(Class.class.getResourceAsStream(DESCRIPTOR_FILE));
				QueryDescriptor customDescriptor = DescriptorHandler.parseDescriptorFile(customDescriptorStream);

				// If the custom descriptor parses to null, the basic content is returned
				// unchanged, but re-serialized.
				if (customDescriptor != null) {
					descriptor.extendDescriptor(customDescriptor);
				}
				
				return new ByteArrayInputStream(descriptor.toString().getBytes());

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return Class.class.getResourceAsStream(DESCRIPTOR_FILE);
			} catch (SAXException e) {
				e.printStackTrace();
				return Class.class.getResourceAsStream(DESCRIPTOR_FILE);
			} catch (IOException e) {
				e.printStackTrace();
				return Class.class.getResourceAsStream(DESCRIPTOR_FILE);
			} finally {
				// Once opened, the custom stream is closed on every path, including the fallbacks.
				try {
					customDescriptorStream.close();
				} catch (IOException e) {
					//Do nothing
				}
			}
		}

		// Reached when the custom descriptor could not be opened or the type was unrecognized.
		return Class.class.getResourceAsStream(DESCRIPTOR_FILE);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelviza.connector.java.core.facilities.rci.RCIHook#getSettingValue(java.lang.String, java.lang.String, int)
	 */
	public String getSettingValue(String group, String value, int index) {
		String settingValue = null;
		
		// The group is matched case-insensitively. The 'value' argument holds the setting name.
		if (group.equalsIgnoreCase(DESCRIPTOR_IOE_CELLULAR) 
		||  group.equalsIgnoreCase(DESCRIPTOR_IOE_BATTERY)) {
			settingValue = IoESettings.getSettingValue(value);
		}

		// Built-in values come first. Known cellular and battery settings never return null, so
		// the hook is asked only about unknown names or other groups.
		if (settingValue == null && ioeRCIHook != null) {
			settingValue = ioeRCIHook.getSettingValue(group, value, index);
		}
		
		return settingValue;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelviza.connector.java.core.facilities.rci.RCIHook#setSettingValue(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String setSettingValue(String group, String setting, String value) {
		String response = null;
		
		// Without a hook, every set request returns null.
		if (ioeRCIHook != null) {
			response = ioeRCIHook.setSettingValue(group, setting, value);
		}
		
		return response;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelviza.connector.java.core.facilities.rci.RCIHook#handleZigbeeRequest(java.lang.String)
	 */
	public String handleZigbeeRequest(String data) {
		// Not implemented in IoEthernet.
		return null;
	}
}
