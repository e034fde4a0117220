/*
 * Sends the EDP protocol version and acts on the server's answer, read through
 * getInitializationVersionType. A value of 0 moves the handler on to a SecurityLayer and starts
 * it. Values 1 and 2 stop the handler with a bad-version or server-unavailable event. Any other
 * value is ignored.
 */
package com.pelviza.connector.java.core.layers;

import com.pelviza.connector.java.core.EDPHandler;
import com.pelviza.connector.java.core.EDPMessage;
import com.pelviza.connector.java.core.events.ConnectionEvent;

/**
 * Initialization layer implementation.
 * 
 */
public class InitializationLayer implements ConnectionLayer {

	private EDPHandler handler;
	
	/**
	 * Constructor.
	 * 
	 * @param handler Associated EDP handler.
	 */	
	public InitializationLayer(EDPHandler handler) {
		this.handler = handler;
	}
	
	/* (non-Javadoc)
	 * @see com.pelviza.connector.java.core.layers.ConnectionLayer#sessionInitalization()
	 */
	public void sessionInitalization() {
		submitVersion();
	}
	
	/* (non-Javadoc)
	 * @see com.pelviza.connector.java.core.layers.ConnectionLayer#handleMessage(com.pelviza.connector.java.core.EDPMessage)
	 */
	public void handleMessage(EDPMessage message) {

		switch(message.getInitializationVersionType()) {
		case 0:
			handler.setCurrentLayer(new SecurityLayer(handler));
			handler.getCurrentLayer().sessionInitalization();
			break;
		case 1:
			handler.stop();
			handler.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_BAD_VERSION));
			break;
		case 2:
			handler.stop();
			handler.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_SERVER_UNAVAILABLE));
			break;
		}
	}
	
	private void submitVersion() {
		handler.getConnector().getLogger().logSystemDebug("Sending EDP protocol version... -> 0x121");
		
		// The payload length is 4, followed by the version bytes 0, 0, 1, 33; 1*256 + 33 = 289 =
		// 0x121, the value in the log line.
		handler.writeMessage(new byte[] {0, 64, 0, 4, 0, 0, 1, 33});
	}
}
