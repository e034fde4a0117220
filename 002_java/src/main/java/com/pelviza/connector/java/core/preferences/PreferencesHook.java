/*
 * Defines the storage a platform provides for connector settings, as paired getters and setters
 * over the values named in PreferencesConstants. ConnectorPreferencesManager calls each method
 * through, adding keep-alive clamping and a compression refresh on top.
 */
package com.pelviza.connector.java.core.preferences;

import com.pelviza.connector.java.core.system.Location;

public interface PreferencesHook {

	public String getURLString();

	public void setURLString(String url);
	
	/**
	 * Implementations may return any int. ConnectorPreferencesManager clamps both keep-alive
	 * values into 5..7200 before callers see them.
	 */
	public int getKeepAliveTime();

	public void setKeepAliveTime(int time);
	
	public int getServerKeepAliveTime();

	public void setServerKeepAliveTime(int time);
	
	public boolean isReconnectEnabled();

	public void setReconnectEnabled(boolean enabled);

	public int getReconnectTime();

	public void setReconnectTime(int time);

	public boolean isSecureConnectionEnabled();
	
	public void setSecureConnectionEnabled(boolean b);

	public String getAuthorizationType();

	
	public void setAuthorizationType(String authorizationType);

	public int getWaitTimes();

	
	public void setWaitTimes(int waitTimes);

	public boolean isCompressionEnabled();

	/**
	 * When called through ConnectorPreferencesManager, the connector's compression strategy update
	 * follows this call.
	 */
	public void setCompressionEnabled(boolean enabled);

	public String getAuthorizationPassword();

	public void setAuthorizationPassword(String password);
	
	public String getDeviceID();

	public void setDeviceID(String deviceID);

	/**
	 * Hardware name, vendor ID and firmware version have getters only, so this interface offers no
	 * way to change them.
	 */
	public String getHardwareName();

	public byte[] getVendorID();

	public String getFirmwareVersion();
	
	public String getDescription();

	public void setDescription(String description);

	public String getLocation();

	public void setLocation(String location);

	public String getContact();

	public void setContact(String contact);

	public boolean isDataServiceEnabled();

	public boolean isRCIEnabled();

	public boolean isFirmwareUpdateEnabled();

	public boolean useStaticLocation();
	
	public Location getStaticLocation();

	public void setUseStaticLocation(boolean useStaticLocation);

	public void setStaticLocation(Location location);
}
