/*
 * Runs the last step of the layer chain. It sends the vendor ID, then the device type taken from
 * the hardware name, then the capability reports of the facilities, then a done message, and
 * finally starts the handler's keep-alive timer. A vendor ID that is missing, shorter than 4 bytes
 * or equal to the default stops the handler with an invalid-vendor-ID event before anything is
 * sent. Messages that arrive while this layer is current are ignored.
 */
package com.pelviza.connector.java.core.layers;

import com.pelviza.connector.java.core.EDPHandler;
import com.pelviza.connector.java.core.EDPMessage;
import com.pelviza.connector.java.core.events.ConnectionEvent;
import com.pelviza.connector.java.core.utils.HexUtils;

/**
 * Discovery layer implementation.
 * 
 */
public class DiscoveryLayer implements ConnectionLayer {
	
	/**
	 * The hex form of the configured vendor ID is compared with this string, so an unchanged
	 * setting is rejected.
	 */
	private static final String DEFAULT_VENDOR_ID = "00000000";
	
	private EDPHandler handler;
	
	/**
	 * Constructor.
	 * 
	 * @param handler Associated EDP handler.
	 */
	public DiscoveryLayer(EDPHandler handler) {
		this.handler = handler;
	}
	
	/* (non-Javadoc)
	 * @see com.pelviza.connector.java.core.layers.ConnectionLayer#sessionInitalization()
	 */
	public void sessionInitalization() {
		if (!submitVendorID()) {
			// The handler is stopped and then the error event is posted; initialization ends here
			// without sending the later messages.
			handler.stop();
			handler.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_INVALID_VENDOR_ID));
			return;
		}
		
		submitDeviceType();
		if (!submitPayloadMessages()) {
			handler.stop();
			handler.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_NO_CONNECTION));
			return;
		}
		submitDone();
		
		// Reached only when every step above has succeeded, so a failed discovery starts no timer
		// here.
		handler.startWriteKeepAliveTimer();
	}
	
	/* (non-Javadoc)
	 * @see com.pelviza.connector.java.core.layers.ConnectionLayer#handleMessage(com.pelviza.connector.java.core.EDPMessage)
	 */
	public void handleMessage(EDPMessage message) {
		// Nothing to handle in this layer.
	}
	
	/**
	 * Returns false without writing anything when the ID is absent, too short or the default.
	 * Otherwise it writes one message whose bytes 2–3 hold 6, the number of bytes after the header
	 * for a 4-byte ID (0, 6, then the ID).
	 */
	private boolean submitVendorID() {
		// Get the value from the preferences if available.
		if (handler.getConnector().getPreferencesManager().getVendorID() == null || handler.getConnector().getPreferencesManager().getVendorID().length < 4)
			return false;

		// Verify the vendor ID setting has a valid value.
		String vendorIDString = HexUtils.byteArrayToHexString(handler.getConnector().getPreferencesManager().getVendorID());
		if (vendorIDString == null || vendorIDString.length() == 0 || vendorIDString.equals(DEFAULT_VENDOR_ID)) {
			handler.getConnector().getLogger().logSystemError(
					"Vendor ID setting has an invalid value. You must change it in the configuration with the one generated in your Device Cloud account.");
			return false;
		}
		
		handler.getConnector().getLogger().logSystemDebug("Sending vendor ID... -> " + 
				HexUtils.byteArrayToHexString(handler.getConnector().getPreferencesManager().getVendorID()));
		
		byte[] addMessage = new byte[6 + handler.getConnector().getPreferencesManager().getVendorID().length];
		addMessage[0] = 0;
		addMessage[1] = 64;

		addMessage[2] = 0;
		addMessage[3] = 6; // 4 bytes for Vendor ID.
		addMessage[4] = 0;
		addMessage[5] = 6;

		System.arraycopy(handler.getConnector().getPreferencesManager().getVendorID(), 0, addMessage, 6, handler.getConnector().getPreferencesManager().getVendorID().length);
		
		handler.writeMessage(addMessage);
		
		return true;
	}
	
	private void submitDeviceType() {
		handler.getConnector().getLogger().logSystemDebug("Sending device type (hardware name)... -> " +
				handler.getConnector().getPreferencesManager().getHardwareName());

		// getBytes() uses the platform default charset, so the lengths count encoded bytes rather
		// than characters. A 3-byte name gives an 11-byte array: byte 3 is 7 (0, 4, 0, 3 plus the
		// name) and byte 7 is 3.
		byte[] addMessage = new byte[8 + handler.getConnector().getPreferencesManager().getHardwareName().getBytes().length];
		addMessage[0] = 0;
		addMessage[1] = 64;

		addMessage[2] = 0;
		addMessage[3] = (byte) (handler.getConnector().getPreferencesManager().getHardwareName().getBytes().length + 4);
		addMessage[4] = 0;
		addMessage[5] = 4;
		addMessage[6] = 0;
		addMessage[7] = (byte) handler.getConnector().getPreferencesManager().getHardwareName().getBytes().length;
		
		System.arraycopy(handler.getConnector().getPreferencesManager().getHardwareName().getBytes(), 0, addMessage, 8,
				handler.getConnector().getPreferencesManager().getHardwareName().getBytes().length);
		
		
		handler.writeMessage(addMessage);
	}
	
	private boolean submitPayloadMessages() {
		handler.getConnector().getLogger().logSystemDebug("Sending device capabilities...");
		
		// The firmware and RCI facilities are optional and report only when present. The
		// connection-control and messaging facilities are called without a check, so the handler
		// must provide them.
		if (handler.getFirmwareFacility() != null)
			handler.getFirmwareFacility().sendTargetListMessage();

		if (handler.getRCIFacility() != null)
			handler.getRCIFacility().sendCompressionCapabilityMessage();
		
		// The redirect report carries the handler's current redirect request and is sent before
		// the connection report.
		handler.getConnectionControlFacility().sendRedirectReportMessage(handler.getRedirectRequest());
		handler.getConnectionControlFacility().sendConnectionReportMessage();
		
		handler.getMessagingFacility().sendCapabilitiesMessage();
		
		return true;
	}
	
	private void submitDone() {
		handler.getConnector().getLogger().logSystemDebug("Sending 'done' message...");

		// Sent after every capability report; bytes 2–3 give the 2-byte payload 0, 5.
		handler.writeMessage(new byte[] {0, 64, 0, 2, 0, 5});
	}
}
