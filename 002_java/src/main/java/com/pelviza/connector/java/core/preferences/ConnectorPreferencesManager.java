/*
 * Presents a PreferencesHook to the connector, forwarding each getter and setter to the wrapped
 * hook. Two calls add behaviour. Keep-alive and server keep-alive times are clamped into 5..7200
 * on both read and write. Changing the compression flag also tells the connector to update its
 * data compression strategy. Other values, including reconnect time and wait times, pass through
 * with no range check.
 */
package com.pelviza.connector.java.core.preferences;

import com.pelviza.connector.java.core.AbstractCloudConnector;
import com.pelviza.connector.java.core.system.Location;

public class ConnectorPreferencesManager implements PreferencesHook {	
	
	/**
	 * Inclusive bounds applied by normalizeKeepAliveValue to both keep-alive settings.
	 */
	private static final int KEEP_ALIVE_MINIMUM_VALUE = 5;
	private static final int KEEP_ALIVE_MAXIMUM_VALUE = 7200;
	
	private PreferencesHook preferencesHook;
	/**
	 * Used only by setCompressionEnabled, to refresh the connector after the flag changes.
	 */
	private AbstractCloudConnector connector;
	
	public ConnectorPreferencesManager(PreferencesHook preferencesHook, AbstractCloudConnector connector) {
		this.preferencesHook = preferencesHook;
		this.connector = connector;
	}
	
	/**
	 * Encodes the hook's URL string with the platform default charset, so the bytes depend on that
	 * setting.
	 */
	public byte[] getURL() {
		return getURLString().getBytes();
	}
	
	public String getURLString() {
		return preferencesHook.getURLString();
	}

	public void setURLString(String url) {
		preferencesHook.setURLString(url);
	}
	
	/**
	 * Clamps on read as well as on write, so a value the hook stored by another route still comes
	 * back inside 5..7200.
	 */
	public int getKeepAliveTime() {
		return normalizeKeepAliveValue(preferencesHook.getKeepAliveTime());
	}

	/**
	 * Clamps before storing, so the hook never receives an out-of-range value through this method.
	 */
	public void setKeepAliveTime(int time) {
		preferencesHook.setKeepAliveTime(normalizeKeepAliveValue(time));
	}
	
	public int getServerKeepAliveTime() {
		return normalizeKeepAliveValue(preferencesHook.getServerKeepAliveTime());
	}

	public void setServerKeepAliveTime(int time) {
		preferencesHook.setServerKeepAliveTime(normalizeKeepAliveValue(time));
	}
	
	public boolean isReconnectEnabled() {
		return preferencesHook.isReconnectEnabled();
	}

	public void setReconnectEnabled(boolean enabled) {
		preferencesHook.setReconnectEnabled(enabled);
	}

	/**
	 * Not normalized, unlike the keep-alive times; any int from the hook is returned as is.
	 */
	public int getReconnectTime() {
		return preferencesHook.getReconnectTime();
	}

	public void setReconnectTime(int time) {
		preferencesHook.setReconnectTime(time);
	}

	public boolean isSecureConnectionEnabled() {
		return preferencesHook.isSecureConnectionEnabled();
	}
	
	public void setSecureConnectionEnabled(boolean b) {
		preferencesHook.setSecureConnectionEnabled(b);
	}

	public String getAuthorizationType() {
		return preferencesHook.getAuthorizationType();
	}

	
	public void setAuthorizationType(String authorizationType) {
		preferencesHook.setAuthorizationType(authorizationType);
	}

	public int getWaitTimes() {
		return preferencesHook.getWaitTimes();
	}

	
	public void setWaitTimes(int waitTimes) {
		preferencesHook.setWaitTimes(waitTimes);
	}

	public boolean isCompressionEnabled() {
		return preferencesHook.isCompressionEnabled();
	}

	public void setCompressionEnabled(boolean enabled) {
		preferencesHook.setCompressionEnabled(enabled);
		// Runs after the hook has stored the new flag, so the connector's update happens once the
		// hook already holds the new value.
		connector.updateDataCompressionStrategy();
	}

	public String getAuthorizationPassword() {
		return preferencesHook.getAuthorizationPassword();
	}

	public void setAuthorizationPassword(String password) {
		preferencesHook.setAuthorizationPassword(password);
	}
	
	public String getDeviceID() {
		return preferencesHook.getDeviceID();
	}

	public void setDeviceID(String deviceID) {
		preferencesHook.setDeviceID(deviceID); 
	}

	public String getHardwareName() {
		return preferencesHook.getHardwareName();
	}

	public byte[] getVendorID() {
		return preferencesHook.getVendorID();
	}

	public String getFirmwareVersion() {
		return preferencesHook.getFirmwareVersion();
	}
	
	public String getDescription() {
		return preferencesHook.getDescription();
	}

	public void setDescription(String description) {
		preferencesHook.setDescription(description);
	}

	public String getLocation() {
		return preferencesHook.getLocation();
	}

	public void setLocation(String location) {
		preferencesHook.setLocation(location);
	}

	public String getContact() {
		return preferencesHook.getContact();
	}

	public void setContact(String contact) {
		preferencesHook.setContact(contact);
	}

	public boolean isDataServiceEnabled() {
		return preferencesHook.isDataServiceEnabled();
	}

	public boolean isRCIEnabled() {
		return preferencesHook.isRCIEnabled();
	}

	public boolean isFirmwareUpdateEnabled() {
		return preferencesHook.isFirmwareUpdateEnabled();
	}

	public boolean useStaticLocation() {
		return preferencesHook.useStaticLocation();
	}

	public Location getStaticLocation() {
		return preferencesHook.getStaticLocation();
	}

	public void setUseStaticLocation(boolean useStaticLocation) {
		preferencesHook.setUseStaticLocation(useStaticLocation);
	}

	public void setStaticLocation(Location location) {
		preferencesHook.setStaticLocation(location);
	}
	
	/**
	 * Raises values below the minimum and lowers values above the maximum. For example, 2 or -1
	 * becomes 5, 10000 becomes 7200, and 75 stays 75.
	 */
	private int normalizeKeepAliveValue(int value) {
		int normalizedValue = value;
		if (normalizedValue < KEEP_ALIVE_MINIMUM_VALUE)
			normalizedValue = KEEP_ALIVE_MINIMUM_VALUE;
		if (normalizedValue > KEEP_ALIVE_MAXIMUM_VALUE)
			normalizedValue = KEEP_ALIVE_MAXIMUM_VALUE;
		return normalizedValue;
	}

}
