/*
 * Echoes loopback traffic. Each payload handed to this facility, already stripped of its 8-byte
 * EDP header by Facility.handleMessage, is logged as hex and written back unchanged through the
 * inherited FacilityMessageWriter. The writer rebuilds the header and drops the frame unless the
 * handler is running or starting.
 */
package com.pelviza.connector.java.core.facilities.clientloopback;

import com.pelviza.connector.java.core.EDPHandler;
import com.pelviza.connector.java.core.facilities.Facility;
import com.pelviza.connector.java.core.facilities.MessageImpl;
import com.pelviza.connector.java.core.utils.HexUtils;

/**
 * This class represents the Client Loopback facility.
 */
public class ClientLoopbackFacility extends Facility {

	//********************************************************************************//
	//************************************* Constructors *****************************//
	//********************************************************************************//
	
	/**
	 * Constructor of the client loopback facility class. 
	 * 
	 * @param handler EDP handler.
	 */
	public ClientLoopbackFacility(EDPHandler handler) {
		// 0xFF00 is both the value getFacilityCode returns and the code the writer puts into bytes
		// 4 to 7 of each echoed frame.
		super(handler, 0xFF00);
	}
	
	//********************************************************************************//
	//************************************ Methods ***********************************//
	//********************************************************************************//
	
	/* (non-Javadoc)
	 * @see com.pelviza.connector.java.core.facilities.Facility#processMessageData(byte[])
	 */
	protected void processMessageData(byte[] messageData) {
		handler.getConnector().getLogger().logSystemInfo(
				new StringBuffer("Received client loopback facility data: ").append(HexUtils.byteArrayToHexString(messageData)).toString());
		
		// Send the data back.
		messageWriter.writeMessage(new MessageImpl(messageData));
	}
}
