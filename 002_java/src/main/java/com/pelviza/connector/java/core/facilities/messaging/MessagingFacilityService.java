package com.pelviza.connector.java.core.facilities.messaging;

import java.util.Hashtable;

/**
 * This class describes the messaging facility service IDs.
 * 
 * <p>
 * <b>ECHO_SERVICE_ID</b> represents the ID for the Echo service.<br>
 * <b>DATA_SERVICE_ID</b> represents the ID for the Data service.<br>
 * <b>FILE_SYSTEM_SERVICE_ID</b> represents the service ID for the File
 * System service.
 */

public class MessagingFacilityService {

	/** Supported service IDs. */
	public static final int ECHO_SERVICE_ID = 0x00000000;
	/**
	 * Service IDs travel as two bytes in start and capabilities messages, so values must fit 0 to
	 * 65535.
	 */
	public static final int DATA_SERVICE_ID = 0x00000001;
	public static final int FILE_SYSTEM_SERVICE_ID = 0x00000002;
	
	/**
	 * These three are the only instances, so results of getByID can be compared with ==.
	 */
	public static final MessagingFacilityService ECHO_SERVICE = new MessagingFacilityService(ECHO_SERVICE_ID); 
	public static final MessagingFacilityService DATA_SERVICE = new MessagingFacilityService(DATA_SERVICE_ID); 
	public static final MessagingFacilityService FILE_SYSTEM_SERVICE = new MessagingFacilityService(FILE_SYSTEM_SERVICE_ID); 

	/**
	 * The keys are Integer, boxed from the int service ID, so getByID lookups match.
	 */
	private static Hashtable lookupTable = new Hashtable();
	
	static {
		lookupTable.put(new Integer(ECHO_SERVICE.getServiceId()), ECHO_SERVICE);
		lookupTable.put(new Integer(DATA_SERVICE.getServiceId()), DATA_SERVICE);
		lookupTable.put(new Integer(FILE_SYSTEM_SERVICE.getServiceId()), FILE_SYSTEM_SERVICE);
	}
	
	private int serviceId;
	
	private MessagingFacilityService(int serviceId) {
		this.serviceId = serviceId;
	}
	
    /**
     * Returns the service ID of this service.
     * 
     * @return The service ID of this service.
     */
    public int getServiceId() {
        return serviceId;
    }
	
    /**
     * Returns the matching service ID.
     * 
     * @param serviceId The service ID to return.
     * 
     * @return The requested service, {@code null} if it does not exist.
     */
    public static MessagingFacilityService getByID(int serviceId) {
        // Returns null for IDs not listed here, for example 3.
        return (MessagingFacilityService)lookupTable.get(new Integer(serviceId));
    }
}
