/*
 * Byte values shared by the data service's encoders and parsers: opcodes in request and response
 * pairs (0 and 1 for puts, 2 and 3 for device requests), push status codes, put parameter IDs,
 * device response statuses, and the charset used for strings on the wire.
 */
package com.pelviza.connector.java.core.facilities.messaging;

/**
 * Interface containing some constants used for data service.
 */
public interface DataServiceConstants {

	public static final byte OPCODE_PUT_REQUEST = 0;
	public static final byte OPCODE_PUT_RESPONSE = 1;
	public static final byte OPCODE_DEVICE_REQUEST = 2;
	public static final byte OPCODE_DEVICE_RESPONSE = 3;
	public static final byte STATUS_CODE_SUCCESS = 0;
	public static final byte STATUS_CODE_BAD_REQUEST = 1;
	public static final byte STATUS_CODE_UNAVAILABLE = 2;
	public static final byte STATUS_CODE_SERVER_ERROR = 3;
	public static final byte PARAMETER_ID_CONTENT_TYPE = 0;
	public static final byte PARAMETER_ID_ARCHIVE = 1;
	public static final byte PARAMETER_ID_APPEND = 2;
	public static final byte PARAMETER_ID_TRANSIENT = 3;		
	public static final byte DEVICE_STATUS_SUCCESS = 0;
	public static final byte DEVICE_STATUS_NOT_HANDLED = 1;
	
	public static final String ENCODING = "ISO-8859-1";
	
}
