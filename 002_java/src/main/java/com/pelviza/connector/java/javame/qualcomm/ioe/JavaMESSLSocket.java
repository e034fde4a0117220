package com.pelviza.connector.java.javame.qualcomm.ioe;

import com.pelviza.connector.java.core.network.ISocket;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SecureConnection;
import javax.microedition.io.SecurityInfo;

/**
 * Device Cloud connection using SSL connections.
 */
class JavaMESSLSocket implements ISocket {

	/**
	 * SSL socket connection.
	 */
	private SecureConnection socket;
	
	/**
	 * Host name of the socket to open the connection.
	 */
	private String host;
	
	/**
	 * Port of the socket to open the connection.
	 */
	private int port;
	
	/**
	 * Creates an instance with the host and port of the socket to open the connection.
	 * @param host Host of the socket to open.
	 * @param port Port of the socket to open.
	 */
	public JavaMESSLSocket(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	/**
	 * The SSL connection is opened lazily by whichever stream is requested first. Both streams
	 * come from the same connection.
	 */
	public InputStream getInputStream() throws Exception {
		if (socket == null)
			instanceSSLSocket();
		return socket.openInputStream();
	}
	
	public OutputStream getOutputStream() throws Exception {
		if (socket == null)
			instanceSSLSocket();
		return socket.openOutputStream();
	}
	
	/**
	 * The reference is cleared after closing, so the next stream request opens a fresh connection
	 * to the same host and port.
	 */
	public void close() throws Exception {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}
	
	private void instanceSSLSocket() throws Exception {
		socket = (SecureConnection)Connector.open("ssl://" + host + ":" + port);
		SecurityInfo securityInfo = socket.getSecurityInfo();
		// The negotiated protocol name goes straight to standard output, not through the connector
		// logger.
		System.out.println(securityInfo.getProtocolName());
	}
	
}
