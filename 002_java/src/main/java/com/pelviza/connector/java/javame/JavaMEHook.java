package com.pelviza.connector.java.javame;

import com.pelviza.connector.java.core.log.ConnectorLogger;
import com.pelviza.connector.java.core.network.ISocket;
import com.pelviza.connector.java.core.network.MacAddress;

/**
 * Hook to interface with specific JavaME operations.
 */
public interface JavaMEHook {

    public static final int CONNECTION_TYPE_ETHERNET = 0;
    public static final int CONNECTION_TYPE_WIFI = 1;
    public static final int CONNECTION_TYPE_MOBILE = 2;
    public static final int CONNECTION_TYPE_UNKNOWN = 3;

    /**
     * Returns an initialized SSLSocket given an <i>host</i> and a
     * <i>port</i>.
     * @param host The destination host.
     * @param port The destination port.
     * @return An {@code ISocket} object containing a SSLSocket.
     */
    public ISocket getSSLSocket(String host, int port);

    /**
     * Returns the unique {@code deviceID} associated to this device.
     * @return The device ID.
     */
    public String getDeviceID();

    /**
     * Sets the {@code deviceID} to be associated to the device.
     * @param deviceID The device ID.
     */
    public void setDeviceID(String deviceID);

    /**
     * Returns the logger to use when building the connector.
     * @return A {@link ConnectorLogger} implementation.
     */
    public ConnectorLogger getConnectorLogger();

    /**
     * Returns whether the system supports rebooting or not.
     * @return {@code true} if the system supports rebooting (if
     * {@link #reboot()} works), {@code false} otherwise.
     * @see #reboot()
     */
    public boolean canReboot();

    /**
     * Reboots the system if possible.
     * @see #canReboot()
     */
    public void reboot();

    /**
     * Gets the current active network connection type. The method will return
     * {@link #CONNECTION_TYPE_ETHERNET}, {@link #CONNECTION_TYPE_MOBILE},
     * {@link #CONNECTION_TYPE_WIFI} or {@link #CONNECTION_TYPE_UNKNOWN}.
     * @return The current network interface type.
     */
    public int getNetworkConenctionType();

    /**
     * Gets the current active network interface MAC address.
     * @return The current active network interface MAC address.
     * @see MacAddress
     */
    public MacAddress getInterfaceMACAddress();
}
