/*
 * Names the opcodes, byte offsets, field lengths and code values used to parse and build
 * connection control payloads; offsets count from the opcode byte at index 0 of the header-less
 * payload.
 */
package com.pelviza.connector.java.core.facilities.connectioncontrol;

interface ConnectionControlConstants {

	// Opcode values.
	static final int OPCODE_DISCONNECT							= 0x00;
	static final int OPCODE_REDIRECT_NEW_DESTINATION			= 0x03;
	static final int OPCODE_REDIRECT_REPORT						= 0x04;
	static final int OPCODE_CONNECTION_REPORT					= 0x05;
	static final int OPCODE_REBOOT								= 0x06;
	static final int OPCODE_RESTRICTION_NOTIFICATION			= 0x07;
	
	// Packet data offsets.
	static final int OPCODE_OFFSET								= 0x00;
	static final int OPCODE_LENGTH								= 0x01;
	
	/**
	 * Redirect report layout: opcode, report code, a one-byte message length, the message, then a
	 * one-byte URL length and the URL.
	 */
	static final int REPORT_CODE_OFFSET							= 0x01;
	static final int REPORT_CODE_LENGTH							= 0x01;
	static final int REPORT_MESSAGE_LENGTH_OFFSET				= 0x02;
	static final int REPORT_MESSAGE_LENGTH_LENGTH				= 0x01;
	static final int REPORT_MESSAGE_OFFSET						= 0x03;
	
	/**
	 * Connection report layout: opcode, client type, a 16-byte IP field from 2, connection type at
	 * 18, then optional connection information (a 6-byte MAC) from 19.
	 */
	static final int CLIENT_TYPE_OFFSET							= 0x01;
	static final int CLIENT_TYPE_LENGTH							= 0x01;
	static final int IP_OFFSET									= 0x02;
	static final int IP_LENGTH									= 0x10;
	static final int CONNECTION_TYPE_OFFSET						= IP_OFFSET + IP_LENGTH;
	static final int CONNECTION_TYPE_LENGTH						= 0x01;
	static final int CONNECTION_INFORMATION_OFFSET				= CONNECTION_TYPE_OFFSET + CONNECTION_TYPE_LENGTH;
	static final int MAC_ADDRESS_LENGTH							= 6;
	
	/**
	 * Redirect request layout: opcode, URL count at 1, a two-byte length at 2 and URL1 from 4,
	 * optionally followed by a second two-byte length and URL2.
	 */
	static final int REDIRECT_NUM_URL_OFFSET					= 0x01;
	static final int REDIRECT_NUM_URL_LENGTH					= 0x01;
	static final int REDIRECT_URL_LENGTH						= 0x02;
	
	static final int REDIRECT_REPORT_URL_LENGTH					= 0x01;
	
	static final int RESTRICTION_LEVEL_OFFSET					= 0x01;
	
	static final int CONNECTION_TYPE_UNKNOWN					= 0x00;
	static final int CONNECTION_TYPE_ETHERNET					= 0x01;
	static final int CONNECTION_TYPE_PPP						= 0x02;
	
	static final int CLIENT_TYPE_SIMULATOR						= 0x00;
	static final int CLIENT_TYPE_DEVICE							= 0x01;
	static final int CLIENT_TYPE_REBOOTABLE_DEVICE				= 0x02;
	
	// Redirect report codes.
	static final int REPORT_NOT_REDIRECTED						= 0x00;
	static final int REPORT_REDIRECTION_SUCCESS					= 0x01;
	static final int REPORT_REDIRECT_ERROR						= 0x02;
}
