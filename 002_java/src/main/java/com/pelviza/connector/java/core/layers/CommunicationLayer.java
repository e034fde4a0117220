/*
 * Opens the session by sending the MT protocol version, then waits for the server's reply in
 * handleMessage. Reply type 16 accepts the version: the keep-alive settings are sent in the order
 * RX, TX, wait count, and the handler moves on to an InitializationLayer, whose own initialization
 * starts at once. Types 17 and 18 stop the handler and report a bad version or an overloaded
 * server. Any other type is ignored.
 */
package com.pelviza.connector.java.core.layers;

import com.pelviza.connector.java.core.EDPHandler;
import com.pelviza.connector.java.core.EDPMessage;
import com.pelviza.connector.java.core.events.ConnectionEvent;
import com.pelviza.connector.java.core.utils.ByteUtils;

/**
 * Communication layer implementation.
 * 
 */
public class CommunicationLayer implements ConnectionLayer {
	
	private EDPHandler handler;
	
	/**
	 * Constructor.
	 * 
	 * @param handler Associated EDP handler.
	 */
	public CommunicationLayer(EDPHandler handler) {
		this.handler = handler;
	}
	
	/* (non-Javadoc)
	 * @see com.pelviza.connector.java.core.layers.ConnectionLayer#sessionInitalization()
	 */
	public void sessionInitalization() {
		submitMTProtocolVersion();
	}
	
	/* (non-Javadoc)
	 * @see com.pelviza.connector.java.core.layers.ConnectionLayer#handleMessage(com.pelviza.connector.java.core.EDPMessage)
	 */
	public void handleMessage(EDPMessage message) {

		switch(message.getType()) {
		case 16:
			submitRX();
			submitTX();
			submitWait();

			// The new layer is installed before its initialization runs, so getCurrentLayer() on
			// the next line returns it.
			handler.setCurrentLayer(new InitializationLayer(handler));
			handler.getCurrentLayer().sessionInitalization();
			break;
		case 17:
			handler.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_BAD_VERSION_COM));
			handler.stop();
			break;
		case 18:
			handler.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_SERVER_OVERLOAD));
			handler.stop();
			break;
		}
	}
	
	private void submitMTProtocolVersion() {
		handler.getConnector().getLogger().logSystemDebug("Sending MT protocol version... -> 2");
		// Bytes 2–3 hold the payload length, 4, and the 4-byte payload 0, 0, 0, 2 carries version
		// 2.
		handler.writeMessage(new byte[] {0, 4, 0, 4, 0, 0, 0, 2});
	}
	
	private void submitRX() {
		handler.getConnector().getLogger().logSystemDebug("Sending RX time... -> " + handler.getConnector().getPreferencesManager().getServerKeepAliveTime());
		
		// The time is cast to short, so only its low 16 bits are sent; for example, 60 gives the
		// bytes 0, 60.
		byte[] rxValue = ByteUtils.shortToByteArray((short)handler.getConnector().getPreferencesManager().getServerKeepAliveTime());

		handler.writeMessage(new byte[] {0, 32, 0, 2, rxValue[0], rxValue[1]});
	}
	
	private void submitTX() {
		handler.getConnector().getLogger().logSystemDebug("Sending TX time... -> " + handler.getConnector().getPreferencesManager().getKeepAliveTime());

		byte[] txValue = ByteUtils.shortToByteArray((short)handler.getConnector().getPreferencesManager().getKeepAliveTime());
		
		handler.writeMessage(new byte[] {0, 33, 0, 2, txValue[0], txValue[1]});
	}
	
	private void submitWait() {
		handler.getConnector().getLogger().logSystemDebug("Sending maximum lost keep alive times... -> " + handler.getConnector().getPreferencesManager().getWaitTimes());

		// Only the low byte of the wait count is sent, so 3 goes out as 0, 3 and counts above 255
		// wrap.
		handler.writeMessage(new byte[] {0, 34, 0, 2, 0, (byte) handler.getConnector().getPreferencesManager().getWaitTimes()});
	}
}
