/*
 * Runs the security exchange of the layer chain, then hands over to a DiscoveryLayer.
 * sessionInitalization sends the form type, checks the configured device ID, and either sends that
 * ID or asks the server for one using the vendor ID. It then sends the URL and, for basic
 * authorization, the password. When a device ID is requested it blocks, polling the flags that
 * handleMessage sets when the ID or a security failure arrives. Any failing step stops the
 * handler, posts an error event and ends without moving on.
 */
package com.pelviza.connector.java.core.layers;

import com.pelviza.connector.java.core.EDPHandler;
import com.pelviza.connector.java.core.EDPMessage;
import com.pelviza.connector.java.core.events.ConnectionEvent;
import com.pelviza.connector.java.core.utils.DeviceIDUtils;
import com.pelviza.connector.java.core.utils.HexUtils;

import java.util.Date;

/**
 * Security layer implementation.
 * 
 */
public class SecurityLayer implements ConnectionLayer {
	
	/**
	 * Seconds to wait for a provisioned device ID; at 100 ms per poll this gives about 50 checks.
	 */
	private static final int PROVISIONING_TIMEOUT = 5;

	/**
	 * Payload types read by handleMessage; the device ID type also tags the outgoing device ID
	 * message.
	 */
	private static final int TYPE_SECURITY_FAILURE = 0x85;
	private static final int TYPE_DEVICE_ID = 0x81;
	
	/**
	 * Compared case-insensitively with the configured authorization type, so "Basic" matches as
	 * well.
	 */
	private static final String AUTHORIZATION_TYPE_BASIC = "basic";
	private static final String AUTHORIZATION_TYPE_NONE = "none";
	
	private EDPHandler handler = null;
	
	/**
	 * These flags are set by handleMessage while sessionInitalization polls them in its wait loop,
	 * on another thread, so they are volatile.
	 */
	private volatile boolean deviceIDRequested = false;
	private volatile boolean deviceIDReceived = false;
	private volatile boolean deviceIDError = false;
	
	/**
	 * Constructor.
	 * 
	 * @param handler Associated EDP handler.
	 */
	public SecurityLayer(EDPHandler handler) {
		this.handler = handler;
	}
	
	/* (non-Javadoc)
	 * @see com.pelviza.connector.java.core.layers.ConnectionLayer#sessionInitalization()
	 */
	public void sessionInitalization() {
		submitFormType();
		
		// Verify if device ID setting is valid.
		String devID = handler.getConnector().getPreferencesManager().getDeviceID();
		// A null ID skips this validity check and goes straight to the request test below.
		if (devID != null && !DeviceIDUtils.isDeviceIDValid(devID)) {
			handler.stop();
			handler.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_WRONG_ID));
			return;
		}
		
		// Request a new Device ID if not available.
		if (DeviceIDUtils.getDeviceIDAsByteArray(devID) == null) {
			deviceIDRequested = true;
			if (!submitProvisioningID()) {
				handler.stop();
				handler.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_INVALID_VENDOR_ID));
				return;
			}
		}
		
		if (deviceIDRequested) {
			// Polls until the deadline, a received ID or a flagged security failure. A failure
			// ends the wait early and then falls into the not-received error below.
			long deadline = new Date().getTime() + PROVISIONING_TIMEOUT*1000;
			while (new Date().getTime() < deadline && !deviceIDReceived && !deviceIDError) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Stop waiting, and keep the interrupt for the caller.
					Thread.currentThread().interrupt();
					break;
				}
			}
			
			// A timeout, an interrupt and a security failure all end up here, since only an
			// arriving ID sets this flag.
			if (!deviceIDReceived) {
				handler.stop();
				handler.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_DEVICE_ID_NOT_RECEIVED));
				return;
			}
		}
		else {
			if (!submitDeviceID()) {
				handler.stop();
				handler.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_WRONG_ID));
				return;
			}
		}
		
		submitURL();

		// The password follows the URL only for basic authorization; "none" sends no password.
		if (handler.getConnector().getPreferencesManager().getAuthorizationType().equalsIgnoreCase(AUTHORIZATION_TYPE_BASIC))
			submitPassword();
		
		// Uses the same handover order as the other layers: install the new layer, then start it.
		handler.setCurrentLayer(new DiscoveryLayer(handler));
		handler.getCurrentLayer().sessionInitalization();
	}
	
	/* (non-Javadoc)
	 * @see com.pelviza.connector.java.core.layers.ConnectionLayer#handleMessage(com.pelviza.connector.java.core.EDPMessage)
	 */
	public void handleMessage(EDPMessage message) {
		
		switch(message.getPayloadType()) {
		case TYPE_DEVICE_ID:
			byte[] devID = new byte[16];
			// The 16-byte ID starts at byte 5 of the received message and is stored in the
			// preferences as text before the flag below releases the wait.
			System.arraycopy(message.getMessage(), 5, devID, 0, devID.length);
			
			handler.getConnector().getPreferencesManager().setDeviceID(parseDeviceID(devID));
			// Set once the ID is stored, so the waiting session goes on with it.
			deviceIDReceived = true;

			break;
				
		case TYPE_SECURITY_FAILURE:
			// While an ID is being requested, the failure only ends the wait and
			// sessionInitalization reports it. Otherwise the handler is stopped here with a
			// security-failure event.
			if (deviceIDRequested)
				deviceIDError = true;
			else {
				handler.stop();
				handler.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_SECURITY_FAILURE));
			}
			break;
		}
	}
	
	private void submitFormType() {
		// Authorization types other than none and basic send no form message.
		if (handler.getConnector().getPreferencesManager().getAuthorizationType().equalsIgnoreCase(AUTHORIZATION_TYPE_NONE)) {
			handler.getConnector().getLogger().logSystemDebug("Sending form authentication type... -> Simple form");
			handler.writeMessage(new byte[] {0, 64, 0, 2, (byte) 0x80, 0});
		} else if (handler.getConnector().getPreferencesManager().getAuthorizationType().equalsIgnoreCase(AUTHORIZATION_TYPE_BASIC)) {
			handler.getConnector().getLogger().logSystemDebug("Sending form authentication type... -> Password form");
			handler.writeMessage(new byte[] {0, 64, 0, 2, (byte) 0x80, 2});
		}
	}
	
	private boolean submitDeviceID() {
		handler.getConnector().getLogger().logSystemDebug("Sending device ID... -> " + handler.getConnector().getPreferencesManager().getDeviceID());
				
		byte[] did = DeviceIDUtils.getDeviceIDAsByteArray(handler.getConnector().getPreferencesManager().getDeviceID());
		// Returns false without writing anything, so the caller reports a wrong ID.
		if (did == null) return false;
		
		// The header is 5 bytes. Bytes 2–3 count the type byte plus the ID, for example 17 for a
		// 16-byte ID.
		byte[] addMessage = new byte[5 + did.length];
		addMessage[0] = 0;
		addMessage[1] = 64;
		
		addMessage[2] = 0;
		addMessage[3] = (byte) (did.length + 1);
		addMessage[4] = (byte) TYPE_DEVICE_ID;
		
		System.arraycopy(did, 0, addMessage, 5, did.length);
		
		handler.writeMessage(addMessage);
		
		return true;
	}
	
	private void submitURL() {
		handler.getConnector().getLogger().logSystemDebug("Sending connection URL... -> " + handler.getConnector().getPreferencesManager().getURLString());
		
		// For a 20-byte URL the array is 27 bytes long, byte 3 is 23 (0x86, 0, the length, then
		// the URL) and byte 6 is 20.
		byte[] addMessage = new byte[7 + handler.getConnector().getPreferencesManager().getURL().length];
		addMessage[0] = 0;
		addMessage[1] = 64;
		
		addMessage[2] = 0;
		addMessage[3] = (byte) (handler.getConnector().getPreferencesManager().getURL().length + 3);
		addMessage[4] = (byte) 0x86;
		addMessage[5] = 0;
		addMessage[6] = (byte) handler.getConnector().getPreferencesManager().getURL().length;
		
		System.arraycopy(handler.getConnector().getPreferencesManager().getURL(), 0, addMessage, 7, handler.getConnector().getPreferencesManager().getURL().length);
		
		handler.writeMessage(addMessage);
	}
	
	private void submitPassword() {
		handler.getConnector().getLogger().logSystemDebug("Sending authoritation password...");
		
		String password = handler.getConnector().getPreferencesManager().getAuthorizationPassword();
		// A null password sends nothing, and the session still goes on to discovery.
		if (password == null) return;
		
		// Sizes are those of the encoded password, which can be longer than its characters.
		byte[] passwordBytes = password.getBytes();
		byte[] addMessage = new byte[7 + passwordBytes.length];
		addMessage[0] = 0;
		addMessage[1] = 64;
		
		addMessage[2] = 0;
		addMessage[3] = (byte) (passwordBytes.length + 3);
		addMessage[4] = (byte) 0x88;
		addMessage[5] = 0;
		addMessage[6] = (byte) passwordBytes.length;
		
		System.arraycopy(passwordBytes, 0, addMessage, 7, passwordBytes.length);
		
		handler.writeMessage(addMessage);
	}
	
	private boolean submitProvisioningID() {
		// Get the value from the preferences if available.
		if (handler.getConnector().getPreferencesManager().getVendorID() == null || handler.getConnector().getPreferencesManager().getVendorID().length < 4)
			return false;
		
		handler.getConnector().getLogger().logSystemDebug("Sending provisioning ID... -> " + 
				HexUtils.byteArrayToHexString(handler.getConnector().getPreferencesManager().getVendorID()));		
		
		// Bytes 2–3 hold 5: the type byte 0x89 plus a 4-byte vendor ID.
		byte[] addMessage = new byte[5 + handler.getConnector().getPreferencesManager().getVendorID().length];
		addMessage[0] = 0;
		addMessage[1] = 64;
		
		addMessage[2] = 0;
		addMessage[3] = 5;
		addMessage[4] = (byte) 0x89;
		
		System.arraycopy(handler.getConnector().getPreferencesManager().getVendorID(), 0, addMessage, 5, handler.getConnector().getPreferencesManager().getVendorID().length);
		
		handler.writeMessage(addMessage);
		
		return true;
	}
	
	private String parseDeviceID(byte[] deviceID) {
		String devIDStr = "";
		// Splits the 16 bytes into four 4-byte slices, turns each slice into hex and puts a dash
		// between groups, giving three dashes in all.
		for (int i=0; i<4; i++){
			byte[] subFromDevice = new byte[4];
			System.arraycopy(deviceID, i*4, subFromDevice, 0, subFromDevice.length);
			devIDStr += HexUtils.byteArrayToHexString(subFromDevice);
			if (i < 3)
				devIDStr += "-";
		}
		return devIDStr;
	}
}
