package com.pelviza.connector.java.core.layers;

import com.pelviza.connector.java.core.EDPMessage;

/**
 * Connection layer interface.
 * 
 */
public interface ConnectionLayer {
	
	/**
	 * Will be called when a session initialization is performed in this connection layer.
	 */
	public void sessionInitalization();
	
	/**
	 * Will be called when a new EDP message is parsed and is ready to be processed.
	 * 
	 * @param message Received message.
	 */
	public void handleMessage(EDPMessage message);

}
