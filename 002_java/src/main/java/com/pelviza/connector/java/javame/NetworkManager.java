/*
 * Implements NetworkHook for JavaME. The connection type, MAC address and SSL sockets come
 * straight from the platform hook. Plain sockets and the address and reachability probes are built
 * here with the Generic Connection Framework. getSocket keeps one JavaMESocket for reuse while the
 * host and port stay the same, and that socket opens its connection lazily on first stream use.
 */
package com.pelviza.connector.java.javame;

import com.pelviza.connector.java.core.network.ISocket;
import com.pelviza.connector.java.core.network.MacAddress;
import com.pelviza.connector.java.core.network.NetworkHook;
import com.pelviza.connector.java.core.preferences.PreferencesConstants;
import com.pelviza.connector.java.javame.configuration.ConfigurationManager;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

/**
 * JavaME {@link NetworkHook} implementation.
 *
 */
class NetworkManager implements NetworkHook {
    /**
     * Last plain socket handed out; it is replaced whenever a different host or port is requested.
     */
    private JavaMESocket socket;
    private JavaMEHook javaMEHook;

    /**
     * Creates an instance of this class with the provided
     * platform-specific callbacks.
     * @param javaMEHook Platform-specific callbacks.
     */
    public NetworkManager(JavaMEHook javaMEHook) {
        this.javaMEHook = javaMEHook;
    }

    /**
     * @see NetworkHook#getActiveNetwork()
     */
    public int getActiveNetwork() {
        return javaMEHook.getNetworkConenctionType();
    }

    /**
     * @see NetworkHook#getLocalIpAddress()
     */
    public String getLocalIpAddress() {
        ServerSocketConnection ssc = null;
        String ipAddress = null;

        try {
            // Opens a server socket on the fixed port 30000 only to read the local address the
            // platform assigns, then closes it; any IOException gives null.
            ssc = (ServerSocketConnection) Connector.open("socket://:" + 30000);
            ipAddress = ssc.getLocalAddress();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }finally{
            if (ssc != null){
                try{
                    ssc.close();
                }catch(IOException e) {}

            }
        }
        return ipAddress;
    }

    /**
     * @see NetworkHook#getPrimaryMac()
     */
    public MacAddress getPrimaryMac() {
        return javaMEHook.getInterfaceMACAddress();
    }

    /**
     * @see NetworkHook#getSSLSocket(java.lang.String, int)
     */
    public ISocket getSSLSocket(String host, int port) throws Exception {
        return javaMEHook.getSSLSocket(host, port);
    }

    /**
     * @see NetworkHook#getSocket(java.lang.String, int)
     */
    public ISocket getSocket(String host, int port) throws Exception {
        // A socket is kept for its host and port only: a redirection asks for another one.
        if(socket == null || !socket.host.equals(host) || socket.port != port) {
        socket = new JavaMESocket(host, port);
        }
        return socket;
    }

    /**
     * @see NetworkHook#internetAvailable()
     */
    public boolean internetAvailable() {
        SocketConnection c = null;
        InputStream is = null;
        try {
            // The configured server URL parameter is used as the host. Reachability means a plain
            // socket to it on port 3197 opens, and the connection is closed again without sending
            // data.
            String server = ConfigurationManager.readParameter(PreferencesConstants.PARAM_URL);
            c = (SocketConnection)Connector.open("socket://"+server+":"+3197);
        } catch (IOException e1){
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (IOException e){}
        }
        // Only an IOException from the open yields false; reaching this line means the connection
        // succeeded.
        return true;
    }
}
