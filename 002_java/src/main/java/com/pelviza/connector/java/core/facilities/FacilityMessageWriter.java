package com.pelviza.connector.java.core.facilities;

import com.pelviza.connector.java.core.EDPHandler;
import com.pelviza.connector.java.core.utils.ByteUtils;

/**
 * This class represents the message writer for a given facility. 
 */
public class FacilityMessageWriter {
	
	// Constants.
	protected static final int MT_PAYLOAD = 0x40;
	
	/**
	 * Current EDP handler.
	 */
	private EDPHandler handler;
	
	/**
	 * Current facility.
	 */
	protected int facilityCode;

	/**
	 * Class constructor. 
	 * 
	 * @param writerInterface Handler of this message writer.
	 * @param facilityCode Facility code of this message writer.
	 */
	public FacilityMessageWriter(EDPHandler writerInterface, int facilityCode) {
		super();
		this.handler = writerInterface;
		this.facilityCode = facilityCode;
	}
	
	/**
	 * Generates the array representing the payload of an EDP message.
	 * 
	 * @param message Message to generate.
	 * 
	 * @return The payload of an EDP message.
	 */
	public byte[] generatePayloadMessage(Message message) {
		int msgLen = message.getLength();
		
		// Build the payload message byte array.
		byte[] pMsg = new byte[8 + msgLen];
		
		pMsg[0] = 0;
		pMsg[1] = (byte)MT_PAYLOAD;
		
		// Bytes 2-3 hold msgLen + 4 high byte first, counting the 4-byte facility code; only the
		// low 16 bits fit. A 10-byte payload gives 0x00 0x0E in an 18-byte array.
		pMsg[2] = (byte)((msgLen + 4) >> 8);
		pMsg[3] = (byte)(msgLen + 4);
		
		// Only the first four bytes of the converted facility code are copied, into bytes 4-7.
		System.arraycopy(ByteUtils.intToByteArray(facilityCode), 0, pMsg, 4, 4);
		
		// copy the payload to the message
		System.arraycopy(message.getData(), 0, pMsg, 8, msgLen);

		return pMsg;
	}
	
	/**
	 * Writes a message through the handler. If the handler is not running, the
	 * messages will not be sent.
	 * 
	 * @param message Message to write.
	 */
	public void writeMessage(Message message) {
		byte[] ccBuf = generatePayloadMessage(message);
		writeMessage(ccBuf);
	}
	
	/**
	 * Writes a message byte array through the handler. If the handler is not running, the
	 * messages will not be sent.
	 * 
	 * @param message Message to write.
	 */
	private void writeMessage(byte[] message) {
		// Messages are dropped without error unless the handler is running or starting.
		if (handler.isRunning() || handler.isStarting())
			handler.writeMessage(message);
	}	
}
