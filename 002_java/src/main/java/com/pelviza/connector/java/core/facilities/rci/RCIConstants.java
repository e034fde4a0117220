package com.pelviza.connector.java.core.facilities.rci;

/**
 * The frames of the RCI facility and the commands of an RCI request.
 * <p>
 * The server sends a request in a start frame (opcode, compression algorithm, uncompressed size in
 * four bytes, the compressed size in four more when compressed, then data), data frames and an end
 * frame; the reply goes back the same way with opcodes 4 to 6. The device tells the server which
 * compression it takes in a capability frame: opcode, count and one byte per algorithm.
 */
public interface RCIConstants {

	public static final int RCI_FACILITY_CODE = 0xA0;

	public static final byte OPCODE_REQUEST_START = 0x01;
	public static final byte OPCODE_REQUEST_DATA = 0x02;
	public static final byte OPCODE_REQUEST_END = 0x03;
	public static final byte OPCODE_COMPRESSION_CAPABILITY = 0x07;

	/** Largest reply frame, header included. */
	public static final int MAX_PACKET_SIZE = 1400;

	public static final String TAG_RCI_REQUEST = "rci_request";
	public static final String TAG_RCI_REPLY = "rci_reply";
	public static final String TAG_QUERY_SETTING = "query_setting";
	public static final String TAG_SET_SETTING = "set_setting";
	public static final String TAG_QUERY_STATE = "query_state";
	public static final String TAG_SET_STATE = "set_state";
	public static final String TAG_QUERY_DESCRIPTOR = "query_descriptor";
	public static final String TAG_DO_COMMAND = "do_command";
	public static final String TAG_REBOOT = "reboot";
	public static final String TAG_SET_FACTORY_DEFAULT = "set_factory_default";
	public static final String ATTRIBUTE_VERSION = "version";

	public static final String RCI_VERSION = "1.1";
}
