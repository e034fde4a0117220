/*
 * Forwards each NetworkHook call unchanged to the hook given at construction and returns its
 * result. It adds no checks or caching, so values and thrown exceptions come straight from that
 * hook.
 */
package com.pelviza.connector.java.core.network;

/**
 * Wraps a NetworkHook and delegates all the NetworkHook methods to it.
 */
public class ConnectorNetworkManager implements NetworkHook {
	/**
	 * Set once by the constructor and never reassigned; a null hook is accepted here and fails
	 * with NullPointerException on the first forwarded call.
	 */
	private NetworkHook networkHook;
	
	public ConnectorNetworkManager(NetworkHook networkHook) {
		this.networkHook = networkHook;
	}

	public int getActiveNetwork() {
		return networkHook.getActiveNetwork();
	}

	public String getLocalIpAddress() {
		return networkHook.getLocalIpAddress();
	}

	public MacAddress getPrimaryMac() {
		return networkHook.getPrimaryMac();
	}

	public boolean internetAvailable() {
		return networkHook.internetAvailable();
	}

	public ISocket getSSLSocket(String url, int port) throws Exception {
		return networkHook.getSSLSocket(url, port);
	}

	public ISocket getSocket(String url, int port) throws Exception {
		return networkHook.getSocket(url, port);
	}
}
