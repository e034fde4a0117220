package com.pelviza.connector.java.core.network;

/**
 * Platform-specific network access. ConnectorNetworkManager wraps one instance and forwards every
 * call to it.
 */
public interface NetworkHook {
	
	/**
	 * Return values of getActiveNetwork. They are passed through unchanged, so callers compare
	 * against these constants directly.
	 */
	int ETH_TYPE = 0;
	int WIFI_TYPE = 1;
	int MOBILE_TYPE = 2;
	int UNKNOWN_TYPE = 3;
	
	/**
	 * Gets the active network
	 * 
	 * @return ETH_TYPE, WIFI_TYPE, MOBILE_TYPE or UNKNOWN_TYPE
	 */
	public int getActiveNetwork();
	
	/**
	 * Retrieves local ip address.
	 *
	 * @return
	 * 		local ip address in the next format: XXX.XXX.XXX.XXX
	 */
	public String getLocalIpAddress();

	/**
	 * Returns the device MAC address 
	 * @return the device MAC address		
	 */
	public MacAddress getPrimaryMac();
	
	/**
	 * Checks the internet availability
	 * 
	 * @return true if internet is available, false otherwise
	 */
	public boolean internetAvailable();
	
	/**
	 * Creates a secure socket connected to the given host and port.
	 * 
	 * @param inetHostName host name
	 * @param port
	 * @return the secure socket
	 * @throws Exception
	 */
	public ISocket getSSLSocket(String inetHostName, int port) throws Exception;
	
	/**
	 * Creates a socket connected to the given host and port.
	 * 
	 * @param inetHostName host name
	 * @param port
	 * @return the socket
	 * @throws Exception
	 */
	public ISocket getSocket(String inetHostName, int port) throws Exception;
}
