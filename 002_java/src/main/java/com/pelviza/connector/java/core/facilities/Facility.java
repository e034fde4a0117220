package com.pelviza.connector.java.core.facilities;

import com.pelviza.connector.java.core.EDPHandler;

/**
 * Abstract class that encapsulates a generic EDP facility.
 */
public abstract class Facility {
	
	//********************************************************************************//
	//************************************* Members **********************************//
	//********************************************************************************//
	
	/** The EDP handler. */
	protected EDPHandler handler;
	
	/** Facility message writer. */
	protected FacilityMessageWriter messageWriter;
	
	/** The facility code. */
	protected int facilityCode = 0;
	
	//********************************************************************************//
	//*********************************** Constructors *******************************//
	//********************************************************************************//
	
	/**
	 * Constructor of the generic facility class. 
	 * 
	 * @param handler EDP handler.
	 * @param facilityCode Facility code.
	 */
	public Facility(EDPHandler handler, int facilityCode) {
		// The writer gets the same handler and code, so everything this facility sends carries its
		// own facility code.
		this.handler = handler;
		this.facilityCode = facilityCode;
		this.messageWriter = new FacilityMessageWriter(handler, facilityCode);
	}
	
	//********************************************************************************//
	//************************************ Methods ***********************************//
	//********************************************************************************//
	
	/**
	 * Handles the received EDP message.
	 * 
	 * @param message Message received for this facility.
	 */
	public void handleMessage(byte[] message) {
		// Messages shorter than the 8-byte header are dropped silently; exactly 8 bytes gives an
		// empty data array.
		if (message == null || message.length < 8)
			return;
		
		// Copy the received message data.
		byte[] copyBuf = new byte[message.length - 8];
		// Subclasses get a fresh array that does not share the received buffer. A 20-byte message
		// gives 12 bytes of data.
		for (int i = 0; i < copyBuf.length; i++)
			copyBuf[i] = message[i +  8];
		
		processMessageData(copyBuf);
	}
	
	/**
	 * Writes a message.
	 * 
	 * @param message Message to write.
	 */
	public void writeMessage(MessageImpl message) {
		messageWriter.writeMessage(message);
	}
	
	/**
	 * Processes the data received for this facility.
	 * 
	 * @param messageData Received message data without EDP header.
	 */
	abstract protected void processMessageData(byte[] messageData);
	
	/**
	 * Returns the facility code that the frames of this facility carry.
	 * 
	 * @return The facility code.
	 */
	public int getFacilityCode() {
		return this.facilityCode;
	}
	
	/**
	 * Returns the EDP handler.
	 * 
	 * @return The EDP handler.
	 */
	public EDPHandler getHandler() {
		return this.handler;
	}
}
