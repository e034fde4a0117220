package com.pelviza.connector.java.javame;

import com.pelviza.connector.java.core.network.ISocket;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * JavaME {@link ISocket} implementation.
 *
 * @see ISocket
 */
class JavaMESocket implements ISocket {

    String host;
    int port;

    private SocketConnection socket;

    /**
     * Class constructor. Instantiates a new {@link ISocket} object with the provided host and port.
     *
     * @param host The host to connect.
     * @param port The port to connect.
     */
    public JavaMESocket(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * @see ISocket#close()
     */
    public void close() throws Exception {
        if (socket != null){
            socket.close();
            socket = null;
        }

    }

    /**
     * @see ISocket#getInputStream()
     */
    public InputStream getInputStream() throws Exception {
        if (socket == null) {
            // Open the socket connection.
            socket = (SocketConnection)Connector.open("socket://"+host+":"+port);
        }
        return socket.openInputStream();
    }

    /**
     * @see ISocket#getOutputStream()
     */
    public OutputStream getOutputStream() throws Exception {
        if (socket == null) {
            // Open the socket connection.
            socket = (SocketConnection)Connector.open("socket://"+host+":"+port);
        }
        return socket.openOutputStream();
    }

}
