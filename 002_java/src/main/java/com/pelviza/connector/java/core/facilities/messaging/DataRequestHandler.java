package com.pelviza.connector.java.core.facilities.messaging;

/**
 * This interface is implemented to get notified of incoming data over the
 * Remote Manager messaging service. It acts as an application layer
 * abstraction between the Connector and the application logic associated with
 * the device. The {@link #handleDataRequest(String, byte[])} and {@link #handleDataRequest(String, String)}
 * methods are called by the Connector when it sees messages on the messaging
 * service coming from the Remote Manager to the target associated with an 
 * implementation of this interface. If a method returns an answer, the string will 
 * be passed back to the Connector for further delivery to the Remote Manager.
 * If a method returns null, the target identifier is not understood. The 
 * Connector will generate an error message and sends it back to the Remote 
 * Manager.
 */ 
public interface DataRequestHandler {

	/**
	 * This method is called when incoming data is detected for the target that is
	 * associated with this DataRequestHandler instance. The target parameter 
	 * lists this information. 
	 * 
	 * @param target The target associated with the data request.
	 * @param data The contents of the data request. 
	 * 
	 * @return The result of the data request as a String. A null value should be 
	 *         returned when the target is not handled by this DataRequestHandler
	 *         instance.
	 */
	public String handleDataRequest(String target, byte[] data);
	
	/**
	 * This method is called when incoming data is detected for the target that is
	 * associated with this DataRequestHandler instance. The target parameter 
	 * lists this information. 
	 * 
	 * @param target The target associated with the data request.
	 * @param data The contents of the data request.
	 * 
	 * @return The result of the data request as a String. A null value should be 
	 *         returned when the target is not handled by this DataRequestHandler
	 *         instance.
	 */
	public String handleDataRequest(String target, String data);

}
