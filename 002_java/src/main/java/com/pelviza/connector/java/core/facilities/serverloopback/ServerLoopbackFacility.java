package com.pelviza.connector.java.core.facilities.serverloopback;

import com.pelviza.connector.java.core.EDPHandler;
import com.pelviza.connector.java.core.facilities.Facility;
import com.pelviza.connector.java.core.utils.HexUtils;

/**
 * Server loopback facility implementation.
 * 
 */
public class ServerLoopbackFacility extends Facility {

	/**
	 * Constructor.
	 * 
	 * @param handler
	 *  Associated EDP handler.
	 */
	public ServerLoopbackFacility(EDPHandler handler) {
		// 65281 is passed to the Facility constructor as is. This facility only logs the data it
		// receives and never sends a reply.
		super(handler, 65281);
	}
	
	/*
	 * @see com.pelviza.connector.java.core.facilities.Facility#processMessageData(byte[])
	 */
	protected void processMessageData(byte[] data) {
		// Print in the log the data received.
		handler.getConnector().getLogger().logSystemInfo("Received server loopback facility data: " + HexUtils.byteArrayToHexString(data));
	}
}
