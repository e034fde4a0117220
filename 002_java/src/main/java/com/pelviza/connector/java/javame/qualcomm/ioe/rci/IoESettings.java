package com.pelviza.connector.java.javame.qualcomm.ioe.rci;

import com.pelviza.connector.java.javame.qualcomm.ioe.utils.DeviceUtils;

/**
 * Class that manages not user defined settings for IoEthernet devices.
 * 
 * With this class, the get_setting command of RCI can request some cellular
 * and battery values.
 * 
 */
class IoESettings {
	// Cellular constants	
	private static final String SETTING_SIM_STATUS = "sim_status";
	private static final String SETTING_IMEI = "imei";
	private static final String SETTING_IMSI = "imsi";
	private static final String SETTING_MI = "mi";
	private static final String SETTING_MM = "mm";
	private static final String SETTING_INT_FW_VERSION = "int_fw_version";
	private static final String SETTING_GPRS = "gprs";
	private static final String SETTING_SIGNAL_QUALITY = "sq";
	
	// Battery constants
	private static final String SETTING_BATTERY_STATUS = "batt_status";
	private static final String SETTING_BATTERY_CHARGE = "batt_charge";
	
	// 'Undefined' value when no value is received
	private static final String VALUE_UNDEFINED = "undefined";
	private static final String VALUE_ON = "on";
	private static final String VALUE_OFF = "off";
	
	/**
	 * Returns the requested setting value.
	 * 
	 * If the requested setting is not supported we return null.
	 * 
	 * @return Value of the requested setting.
	 */
	public static String getSettingValue(String value) {
		// Every branch assigns a value, so null is returned only for an unsupported name.
		String setting = "";
		
		// Setting names are matched case-insensitively.
		if (value.equalsIgnoreCase(SETTING_SIM_STATUS)) {
			setting = getSIMStatus();
		} else if (value.equalsIgnoreCase(SETTING_IMEI)) {
			setting = getIMEI();
		} else if (value.equalsIgnoreCase(SETTING_IMSI)) {
			setting = getIMSI();
		} else if (value.equalsIgnoreCase(SETTING_MI)) {
			setting = getMI();
		} else if (value.equalsIgnoreCase(SETTING_MM)) {
			setting = getMM();
		} else if (value.equalsIgnoreCase(SETTING_INT_FW_VERSION)) {
			setting = getInternalFwVersion();
		} else if (value.equalsIgnoreCase(SETTING_GPRS)) {
			setting = getGPRSStatus();
		} else if (value.equalsIgnoreCase(SETTING_SIGNAL_QUALITY)) {
			setting = getSignalQA();
		} else if (value.equalsIgnoreCase(SETTING_BATTERY_STATUS)) {
			setting = getBatteryStatus();
		} else if (value.equalsIgnoreCase(SETTING_BATTERY_CHARGE)) {
			setting = getBatteryCharge();
		} else {
			// Unknown command, or not supported, leave it null.
			setting = null;
		}
		return setting;
	}
	
	/**
	 * Get the SIM status or 'undefined' if can not be obtained.
	 * 
	 * @return The SIM status or 'undefined' if can not be obtained.
	 */
	private static String getSIMStatus() {
		String value = DeviceUtils.getSIMStatus();
		// Mapping null to 'undefined' keeps known settings from returning null, which would pass
		// the request on to the RCI hook. The getters below follow the same rule.
		return (value != null) ? value : VALUE_UNDEFINED;
	}
	
	/**
	 * Get the IMEI value or 'undefined' if can not be obtained.
	 * 
	 * @return The IMEI value or 'undefined' if can not be obtained. 
	 */
	private static String getIMEI() {
		String value = DeviceUtils.getIMEI();
		return (value != null) ? value : VALUE_UNDEFINED;
	}
	
	/**
	 * Get the IMSI value or 'undefined' if can not be obtained.
	 * 
	 * @return The IMSI value or 'undefined' if can not be obtained.
	 */
	private static String getIMSI() {
		String value = DeviceUtils.getIMSI();
		return (value != null) ? value : VALUE_UNDEFINED;
	}

	/**
	 * Get the MI value or 'undefined' if can not be obtained.
	 * 
	 * @return The MI value or 'undefined' if can not be obtained.
	 */
	private static String getMI() {
		String value = DeviceUtils.getManufacturer();
		return (value != null) ? value : VALUE_UNDEFINED;
	}
	
	/**
	 * Get the MM value or 'undefined' if can not be obtained.
	 * 
	 * @return The MM value or 'undefined' if can not be obtained.
	 */
	private static String getMM() {
		String value = DeviceUtils.getModel();
		return (value != null) ? value : VALUE_UNDEFINED;
	}
	
	/**
	 * Get the internal firmware version of the device.
	 * 
	 * If can not be obtained, then value 'undefined' is returned.
	 * 
	 * @return Internal firmware version.
	 */
	private static String getInternalFwVersion() {
		String value = DeviceUtils.getIntFwVersion();
		return (value != null) ? value : VALUE_UNDEFINED;
	}

	/**
	 * Return the GPRS-GSM status.
	 * 
	 * Can be 'on' or 'off'.
	 * 
	 * @return GPRS-GSM status.
	 */
	private static String getGPRSStatus() {
		// The value is always 'on' or 'off' and never 'undefined'.
		return DeviceUtils.isGPRSAttached() ? VALUE_ON : VALUE_OFF;
	}
	
	/**
	 * Return the signal quality.
	 * 
	 * Returns the current signal quality parsed to dBm. If cannot
	 * be obtained, returns 'undefined'.
	 * 
	 * @return Signal quality.
	 */
	private static String getSignalQA() {
		// A reading of 99 becomes 'undefined'. Any other value, negatives included, is returned in
		// decimal, so -73 becomes "-73".
		int sQ = DeviceUtils.getSignalQualityInDBm();
		if (sQ == DeviceUtils.SIGNAL_QA_UNKNOWN) {
			//Invalid signal quality
			return VALUE_UNDEFINED;
		}
		return Integer.toString(sQ);
	}
	
	/**
	 * Get the status of the battery.
	 * 
	 * This is a combination of the battery state and value. The
	 * returned String follows the next format:
	 *   <* battery state string *> (<* battery state code *>)
	 *   
	 * @return The string with the battery status and the state code.
	 */
	private static String getBatteryStatus() {
		int bCode = DeviceUtils.getBatteryStatus();
		String bState = DeviceUtils.getBatteryStatusString(bCode);
		// A state string S with code 3 is returned as "S (3)".
		return bState + " (" + bCode + ")"; 
	}

	/**
	 * Get the battery charge of the battery.
	 * 
	 * @return The battery charge.
	 */
	private static String getBatteryCharge() {
		// The charge is returned as given and is never mapped to 'undefined'.
		return String.valueOf(DeviceUtils.getBatteryCharge());
	}
}
