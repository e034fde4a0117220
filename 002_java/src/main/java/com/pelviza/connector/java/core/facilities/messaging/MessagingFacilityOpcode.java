package com.pelviza.connector.java.core.facilities.messaging;

import java.util.Hashtable;

/**
 * This enumeration defines the different messaging facility opcodes.
 * 
 * They describe the type of message received or sent within a protocol buffer.
 * 
 * All messaging opcodes are 8-bits in length.
 * 
 * 
 * {@link MessagingFacilityFlag}
 */

public class MessagingFacilityOpcode {
	/**
	 * Opcodes travel as the single first byte of every message, so new IDs must fit in 8 bits.
	 */
	public static final int OPCODE_CAPABILITIES_ID = 0;
	public static final int OPCODE_START_ID = 1;
	public static final int OPCODE_DATA_ID = 2;
	public static final int OPCODE_ACK_ID = 3;
	public static final int OPCODE_ERROR_ID = 4;
	
	public static final MessagingFacilityOpcode OPCODE_CAPABILITIES = new MessagingFacilityOpcode((short)OPCODE_CAPABILITIES_ID, "Capabilities Announcement");
	public static final MessagingFacilityOpcode OPCODE_START = new MessagingFacilityOpcode((short)OPCODE_START_ID, "Message Start");
	public static final MessagingFacilityOpcode OPCODE_DATA = new MessagingFacilityOpcode((short)OPCODE_DATA_ID, "Message Data Block");
	public static final MessagingFacilityOpcode OPCODE_ACK = new MessagingFacilityOpcode((short)OPCODE_ACK_ID, "Message Acknowledgment");
	public static final MessagingFacilityOpcode OPCODE_ERROR = new MessagingFacilityOpcode((short)OPCODE_ERROR_ID, "Error");

	/**
	 * Maps an Integer opcode to its single instance. getByOpcode boxes into Integer so keys match;
	 * a Short key would always miss.
	 */
	private static Hashtable messageByOpcode = new Hashtable();
	
	static {
		// This block must stay after the constants, or getOpcode() would be called on still-null
		// fields.
		messageByOpcode.put(new Integer(OPCODE_CAPABILITIES.getOpcode()), OPCODE_CAPABILITIES);
		messageByOpcode.put(new Integer(OPCODE_START.getOpcode()), OPCODE_START);
		messageByOpcode.put(new Integer(OPCODE_DATA.getOpcode()), OPCODE_DATA);
		messageByOpcode.put(new Integer(OPCODE_ACK.getOpcode()), OPCODE_ACK);
		messageByOpcode.put(new Integer(OPCODE_ERROR.getOpcode()), OPCODE_ERROR);
	}
	
	private short opcode;
	private String description;
	
	/**
	 * The constructor is private, so the five constants are the only instances and can be compared
	 * with ==.
	 */
	private MessagingFacilityOpcode(short opcode, String description) {
		this.opcode = opcode;
		this.description = description;
	}
	
    /**
     * Returns the opcode of this opcode.
     * 
     * @return The opcode of this opcode.
     */
    public short getOpcode() {
        return opcode;
    }

    /**
     * Returns the description of this opcode.
     * 
     * @return The description of this opcode.
     */
    public String getDescription() {
        return description;
    }
	
    /**
     * Returns the matching opcode.
     * 
     * @param opcode The opcode to return.
     * 
     * @return The requested opcode, {@code null} if it does not exist.
     */
    public static MessagingFacilityOpcode getByOpcode(short opcode) {
        // Returns null for any value other than 0 to 4, including negative values from an unmasked
        // signed byte.
        return (MessagingFacilityOpcode)messageByOpcode.get(new Integer(opcode));
    }
}
