package com.pelviza.connector.java.core.network;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain and SSL sockets from NetworkHook share this type, so the core reads, writes and closes
 * them the same way.
 */
public interface ISocket {
	
	/**
	 * Returns an input stream for this socket.
	 * @return
	 * 		InputStream for reading from this socket.
	 * @throws Exception
	 * 		If an error occurs when creating the input stream.
	 */
	public InputStream getInputStream() throws Exception;
	
	/**
	 * Returns an output stream for this socket.
	 * @return
	 * 		OutputStream for writing to this socket.
	 * @throws Exception
	 * 		If an error occurs when creating the output stream.
	 */
	public OutputStream getOutputStream() throws Exception;
	
	/**
	 * Closes this socket.
	 * @throws Exception
	 * 		If an error occurs when closing the socket.
	 */
	public void close() throws Exception;

}
