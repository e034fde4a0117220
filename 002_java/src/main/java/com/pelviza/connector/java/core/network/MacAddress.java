package com.pelviza.connector.java.core.network;

import com.pelviza.connector.java.core.utils.StringUtils;

public class MacAddress {
	
	private static final String SEPARATOR = ":";
	private static final String AUX_SEPARATOR = ".";
	
	private String mac;
	
	public MacAddress(String mac) {
		this.mac = mac;
	}
	
	/**
	 * Sets the current device mac address
	 * 
	 * @param mac
	 */
	public void setMac(String mac) {
		this.mac = mac;
	}
	
	/**
	 * Gets the current device mac address as a String.
	 *
	 * @return String with the device MAC address.
	 */
	public String getMac() {
		return mac;
	}
	
	/**
	 * Returns the current device mac address as a byte array.
	 * 
	 *  @return byte array with the device MAC address.
	 */
	public byte[] getMacAddress() {
		// Splits on '.' when the MAC contains one, otherwise on ':'. Needs at least six fields. A
		// field that is not hex is printed and its byte stays 0. The byte cast keeps only the low
		// 8 bits.
		String[] data = StringUtils.split(this.mac, getMACSeparator());
		byte[] macAddress = new byte[6];
		
		for (int i = 0; i < macAddress.length; i++) {
			try {
				macAddress[i] = new Byte((byte)Integer.parseInt(data[i].trim(), 16));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return macAddress;		
	}
	
	/**
	 * Returns a 16-byte device ID built from the current device mac
	 * address: 8 zero bytes, the first three MAC bytes, two 0xFF bytes
	 * and the last three MAC bytes.
	 * 
	 * @return byte array with the device ID.
	 */
	public byte[] getDeviceID() {
		int i = 0;
		String[] data = StringUtils.split(this.mac, getMACSeparator());
		byte[] macAddress = new byte[16];
		
		try {
			// A parse failure ends the whole fill, so that byte and all later ones stay 0.
			// Example: 00:40:9D:12:34:56 gives eight 0 bytes, then 00 40 9D FF FF 12 34 56.
			for (i = 0; i < 8; i++) {
				macAddress[i] = new Byte((byte)0);
			}
			for (i = 8; i < 11; i++) {
				macAddress[i] = new Byte((byte)Integer.parseInt(data[i - 8], 16));
			}
			for (i = 11; i < 13; i++) {
				macAddress[i] = new Byte((byte)Integer.parseInt("FF", 16));
			}
			for (i = 13; i < macAddress.length; i++) {
				macAddress[i] = new Byte((byte)Integer.parseInt(data[i - 10], 16));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return macAddress;
	}
	
	/**
	 * Returns the device ID built from the current device mac address
	 * in the form 00000000-00000000-XXXXXXFF-FFXXXXXX.
	 * 
	 * @return Device ID as String.
	 */
	public String getDeviceIDString() {
		String deviceID = "00000000-00000000-";
		if (this.mac != null) {	
			String[] data = StringUtils.split(this.mac, getMACSeparator());
			String leftMac = "";
			String rightMac = "FF";
			// Fields are copied as written, without trimming. Example: 00:40:9d:12:34:56 gives
			// 00000000-00000000-00409DFF-FF123456. A null MAC returns only the prefix.
			for (int i = 0; i < 3; i++) {
				leftMac += data[i];
			}
			for (int i = 3; i < 6; i++) {
				rightMac += data[i];
			}
			leftMac += "FF";
			deviceID += leftMac.toUpperCase() + "-" + rightMac.toUpperCase();
		}
		return deviceID;
	}
	
	/**
	 * Gets the MAC address separator, that may be '.' or ':' depending 
	 * on the device.
	 * 
	 * @return MAC address separator.
	 */
	private String getMACSeparator() {
		// mac must not be null here.
		String sep = SEPARATOR;
		if (mac.indexOf(AUX_SEPARATOR) >= 0)
			sep = AUX_SEPARATOR;
		return sep;
	}
	

}
