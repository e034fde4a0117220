package com.pelviza.connector.java.core.facilities.messaging;

import java.util.Hashtable;

/**
 * This enumeration defines the different messaging error codes.
 * 
 * An error from the Messaging Facility during a message transaction.
 */

public class MessagingFacilityError {
	/**
	 * Wire error codes. getErrorMessage writes only the low byte of a code and ErrorMessage reads
	 * it back as a signed byte, so IDs must stay within 0x00 to 0x7F to round-trip through
	 * getByValue.
	 */
	public static final int MSG_ERR_NONE_ID = 0x0000;

	/**
	 * IDs run consecutively from 0x0000 to 0x000E, and each one has exactly one instance
	 * registered in lookupTable below.
	 */
	public static final int MSG_ERR_FATAL_ID = 0x0001;

	/* Unspecified error */
	public static final int MSG_ERR_PROTOCOL_SEQUENCE_ID = 0x0002;

	/* Protocol sequencing error */
	public static final int MSG_ERR_MESSAGE_FORMAT_ID = 0x0003;

	/* Message format error */
	public static final int MSG_ERR_TRANSACTION_ID = 0x0004;

	/* Transaction ID in use */
	public static final int MSG_ERR_NO_TRANSACTION_ID = 0x0005;

	/* Unknown transaction ID */
	public static final int MSG_ERR_COMPRESSION_FAILURE_ID = 0x0006;

	/* Compression failure */
	public static final int MSG_ERR_DECOMPRESSION_FAILURE_ID = 0x0007;

	/* Decompression failure */
	public static final int MSG_ERR_MEMORY_ID = 0x0008;

	/* Memory allocation error */
	public static final int MSG_ERR_SEND_ID = 0x0009;

	/* Message transmission error */
	public static final int MSG_ERR_CANCEL_ID = 0x000A;

	/* Message transmission cancelled */
	public static final int MSG_ERR_WOULDBLOCK_ID = 0x000B;

	/* Flow controlled */
	public static final int MSG_ERR_ACK_ID = 0x000C;

	/* Error waiting for acknowledgement */
	public static final int MSG_ERR_TIMEOUT_ID = 0x000D;

	/* Timeout waiting for response */
	public static final int MSG_ERR_NOT_HANDLED_ID = 0x000E;

	/* No service to process message */

	/**
	 * Success.
	 */
	public static final MessagingFacilityError MSG_ERR_NONE = new MessagingFacilityError(
			(short) MSG_ERR_NONE_ID, "Success");

	/**
	 * An unspecified error occurred during a message transmission or receipt.
	 */
	public static final MessagingFacilityError MSG_ERR_FATAL = new MessagingFacilityError(
			(short) MSG_ERR_FATAL_ID, "Unspecified error");

	/**
	 * Protocol sequencing error.
	 */
	public static final MessagingFacilityError MSG_ERR_PROTOCOL_SEQUENCE = new MessagingFacilityError(
			(short) MSG_ERR_PROTOCOL_SEQUENCE_ID, "Protocol sequencing error");

	/**
	 * Message format error.
	 */
	public static final MessagingFacilityError MSG_ERR_MESSAGE_FORMAT = new MessagingFacilityError(
			(short) MSG_ERR_MESSAGE_FORMAT_ID, "Message format error");

	/**
	 * Transaction ID in use.
	 */
	public static final MessagingFacilityError MSG_ERR_TRANSACTION = new MessagingFacilityError(
			(short) MSG_ERR_TRANSACTION_ID, "Transaction ID in use");

	/**
	 * Unknown Transaction ID.
	 */
	public static final MessagingFacilityError MSG_ERR_NO_TRANSACTION = new MessagingFacilityError(
			(short) MSG_ERR_NO_TRANSACTION_ID, "Unknown transaction ID");

	/**
	 * Compression failure.
	 */
	public static final MessagingFacilityError MSG_ERR_COMPRESSION_FAILURE = new MessagingFacilityError(
			(short) MSG_ERR_COMPRESSION_FAILURE_ID, "Compression failure");

	/**
	 * Decompression failure.
	 */
	public static final MessagingFacilityError MSG_ERR_DECOMPRESSION_FAILURE = new MessagingFacilityError(
			(short) MSG_ERR_DECOMPRESSION_FAILURE_ID, "Decompression failure");

	/**
	 * Memory allocation error.
	 */
	public static final MessagingFacilityError MSG_ERR_MEMORY = new MessagingFacilityError(
			(short) MSG_ERR_MEMORY_ID, "Memory allocation error");

	/**
	 * Message transmission error.
	 */
	public static final MessagingFacilityError MSG_ERR_SEND = new MessagingFacilityError(
			(short) MSG_ERR_SEND_ID, "Message transmission error");

	/**
	 * Message transmission cancelled.
	 */
	public static final MessagingFacilityError MSG_ERR_CANCEL = new MessagingFacilityError(
			(short) MSG_ERR_CANCEL_ID, "Message transmission cancelled");

	/**
	 * Flow controlled.
	 */
	public static final MessagingFacilityError MSG_ERR_WOULDBLOCK = new MessagingFacilityError(
			(short) MSG_ERR_WOULDBLOCK_ID, "Flow controlled");

	/**
	 * Error waiting for acknowledgment.
	 */
	public static final MessagingFacilityError MSG_ERR_ACK = new MessagingFacilityError(
			(short) MSG_ERR_ACK_ID, "Error waiting for acknowledgment");

	/**
	 * Timeout waiting for response.
	 */
	public static final MessagingFacilityError MSG_ERR_TIMEOUT = new MessagingFacilityError(
			(short) MSG_ERR_TIMEOUT_ID, "Timeout waiting for response");

	/**
	 * No service to process the message.
	 */
	public static final MessagingFacilityError MSG_ERR_NOT_HANDLED = new MessagingFacilityError(
			(short) MSG_ERR_NOT_HANDLED_ID, "No service to process message");

	/**
	 * Maps an Integer code to its single instance. The keys are Integer, so a lookup must box to
	 * Integer; a Short key would never equal an Integer key and would always miss.
	 */
	private static Hashtable lookupTable = new Hashtable();

	static {
		// This block must stay below the constants. Static fields initialise in textual order, so
		// if it ran first the constants would still be null and getValue() would throw
		// NullPointerException.
		lookupTable.put(new Integer(MSG_ERR_NONE.getValue()), MSG_ERR_NONE);
		lookupTable.put(new Integer(MSG_ERR_FATAL.getValue()), MSG_ERR_FATAL);
		lookupTable.put(new Integer(MSG_ERR_PROTOCOL_SEQUENCE.getValue()),
				MSG_ERR_PROTOCOL_SEQUENCE);
		lookupTable.put(new Integer(MSG_ERR_MESSAGE_FORMAT.getValue()),
				MSG_ERR_MESSAGE_FORMAT);
		lookupTable.put(new Integer(MSG_ERR_TRANSACTION.getValue()),
				MSG_ERR_TRANSACTION);
		lookupTable.put(new Integer(MSG_ERR_NO_TRANSACTION.getValue()),
				MSG_ERR_NO_TRANSACTION);
		lookupTable.put(new Integer(MSG_ERR_COMPRESSION_FAILURE.getValue()),
				MSG_ERR_COMPRESSION_FAILURE);
		lookupTable.put(new Integer(MSG_ERR_DECOMPRESSION_FAILURE.getValue()),
				MSG_ERR_DECOMPRESSION_FAILURE);
		lookupTable.put(new Integer(MSG_ERR_MEMORY.getValue()), MSG_ERR_MEMORY);
		lookupTable.put(new Integer(MSG_ERR_SEND.getValue()), MSG_ERR_SEND);
		lookupTable.put(new Integer(MSG_ERR_CANCEL.getValue()), MSG_ERR_CANCEL);
		lookupTable.put(new Integer(MSG_ERR_WOULDBLOCK.getValue()),
				MSG_ERR_WOULDBLOCK);
		lookupTable.put(new Integer(MSG_ERR_ACK.getValue()), MSG_ERR_ACK);
		lookupTable.put(new Integer(MSG_ERR_TIMEOUT.getValue()), MSG_ERR_TIMEOUT);
		lookupTable.put(new Integer(MSG_ERR_NOT_HANDLED.getValue()),
				MSG_ERR_NOT_HANDLED);
	}

	private short value;
	private String description;

	/**
	 * The constructor is private, so the only instances are the constants above. Results of
	 * getByValue can therefore be compared with ==.
	 */
	private MessagingFacilityError(short value, String description) {
		this.value = value;
		this.description = description;
	}

	/**
	 * Returns the ID for this error code.
	 * 
	 * @return This error code ID.
	 */
	public short getValue() {
		return value;
	}

	/**
	 * Returns the description for this error code.
	 * 
	 * @return This error code description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the {@code MessagingFacilityError} object matching the given
	 * error code ID.
	 * 
	 * @param value
	 *            The error code ID.
	 * 
	 * @return the error code matching the given ID, {@code null} if there is
	 *         not any error with that ID.
	 */
	public static MessagingFacilityError getByValue(short value) {
		// The short widens to an Integer key. For example, 0x0D returns MSG_ERR_TIMEOUT and 0x0F
		// returns null, so callers must handle null.
		return (MessagingFacilityError) lookupTable.get(new Integer(value));
	}
}
