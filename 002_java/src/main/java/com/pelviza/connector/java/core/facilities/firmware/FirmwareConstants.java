/*
 * Defines the byte layout of firmware facility messages: the opcode in the first byte, field
 * offsets and lengths, and the result, error, abort and completion codes carried in them.
 * FirmwareFacility, FirmwareTarget and FirmwareHook implementations read these as inherited
 * constants. Each message starts with a 1-byte opcode and a 1-byte target. Opcode-specific fields
 * follow from offset 2, with 4-byte version, size, offset and checksum fields.
 */
package com.pelviza.connector.java.core.facilities.firmware;

/**
 * Class containing the constants needed for the Firmware Upgrade Facility.
 *
 */
public interface FirmwareConstants {

	// Opcodes.
	public static final byte OPCODE_FIRMWARE_TARGET_LIST            = 0x00;
	/**
	 * FirmwareFacility dispatches received messages with opcodes 0x01, 0x03, 0x05, 0x07, 0x08 and
	 * 0x0A. It builds and sends 0x00, 0x02, 0x04, 0x07 and 0x0C itself.
	 */
	public static final byte OPCODE_FIRMWARE_INFO_REQUEST           = 0x01;
	public static final byte OPCODE_FIRMWARE_INFO_RESPONSE          = 0x02;
	public static final byte OPCODE_FIRMWARE_DOWNLOAD_REQUEST       = 0x03;
	public static final byte OPCODE_FIRMWARE_DOWNLOAD_RESPONSE      = 0x04;
	public static final byte OPCODE_FIRMWARE_BINARY_BLOCK           = 0x05;
	public static final byte OPCODE_FIRMWARE_BINARY_BLOCK_ACK       = 0x06;
	public static final byte OPCODE_FIRMWARE_DOWNLOAD_ABORT         = 0x07;
	public static final byte OPCODE_FIRMWARE_DOWNLOAD_COMPLETE      = 0x08;
	public static final byte OPCODE_FIRMWARE_DOWNLOAD_COMPLETE_RESPONSE = 0x09;
	public static final byte OPCODE_REQUEST_TARGET_RESET            = 0x0A;
	public static final byte OPCODE_FIRMWARE_DOWNLOAD_STATUS        = 0x0B;
	public static final byte OPCODE_INVALID_FIRMWARE_TARGET         = 0x0C;

	// Offsets.
	public static final int OPCODE_OFFSET                = 0;
	/**
	 * Target follows the 1-byte opcode and the version follows the target. In the target list
	 * message these are the offsets of the first entry, and entry i is shifted by 5*i.
	 */
	public static final int TARGET_OFFSET                = 1;
	public static final int VERSION_OFFSET               = 2;

	// Sizes.
	public static final int OPCODE_LENGTH                = 1;
	public static final int TARGET_LENGTH                = 1;
	/**
	 * Fixed fields add up to the minimum message sizes the facility checks. For example, a
	 * download request needs 1+1+4+4 = 10 bytes.
	 */
	public static final int VERSION_LENGTH               = 4;
	public static final int ACKNOWLEDGE_LENGTH           = 4;
	public static final int CODESIZE_LENGTH              = 4;
	public static final int CHECKSUM_LENGTH              = 4;
	public static final int OFFSET_LENGTH                = 4;
	public static final int BLOCK_OFFSET_LENGTH          = 4;
	public static final int STATUS_LENGTH                = 1;
	public static final int RESPONSETYPE_LENGTH          = 1;

	// Opcode 0x02
	public static final int INFO_RESPONSE_CODESIZE_OFFSET = 6;
	/**
	 * Info response layout is opcode, target, 4-byte version, then code size at 1+1+4 = 6. The
	 * firmware ID string starts at 6+4 = 10 and runs to the end of the message.
	 */
	public static final int INFO_RESPONSE_ID_OFFSET = 10;

	// Opcode 0x03
	public static final int DOWNLOAD_REQUEST_CODESIZE_OFFSET = 6;
	/**
	 * Download request uses the same layout. Its trailing ID is split on newlines, and a third
	 * part, when present, is taken as the file name.
	 */
	public static final int DOWNLOAD_REQUEST_ID_OFFSET = 10;

	// Opcode 0x04
	public static final int DOWNLOAD_RESPONSE_RESPONSETYPE_OFFSET = 2;
	/**
	 * Response type byte sits at offset 2, right after opcode and target. The facility picks one
	 * of these codes as its answer to each download request.
	 */
	public static final int DOWNLOAD_RESPONSE_TYPE_OK = 0x00;
	public static final int DOWNLOAD_RESPONSE_TYPE_DOWNLOAD_DENIED = 0x01;
	public static final int DOWNLOAD_RESPONSE_TYPE_FILE_TOO_LARGE = 0x02;
	public static final int DOWNLOAD_RESPONSE_TYPE_INVALID_VERSION = 0x03;
	public static final int DOWNLOAD_RESPONSE_TYPE_NOT_AUTHENTICATED = 0x04;
	public static final int DOWNLOAD_RESPONSE_TYPE_NOT_ALLOWED = 0x05;
	public static final int DOWNLOAD_RESPONSE_TYPE_REJECT = 0x06;
	public static final int DOWNLOAD_RESPONSE_TYPE_ERROR = 0x07;

	// Opcode 0x05
	public static final int BINARY_BLOCK_ACK_FLAG_OFFSET = 2;
	/**
	 * Binary block layout: an ack flag byte at 2 (1 requests an acknowledgement), a 4-byte block
	 * offset at 3..6, and block data from 7 to the end.
	 */
	public static final int BINARY_BLOCK_OFFSET_OFFSET = 3;
	public static final int BINARY_BLOCK_DATA_OFFSET = 7;

	// Opcode 0x06
	public static final int BINARY_BLOCK_ACK_OFFSET_OFFSET = 2;
	/**
	 * Ack layout: echoed 4-byte block offset at 2..5, status byte at 6.
	 */
	public static final int BINARY_BLOCK_ACK_STATUS_OFFSET = 6;

	// Opcode 0x08
	public static final int DOWNLOAD_COMPLETE_CODESIZE_OFFSET = 2;
	/**
	 * Download complete carries code size at 2..5 and checksum at 6..9, so 10 bytes in all.
	 */
	public static final int DOWNLOAD_COMPLETE_CHECKSUM_OFFSET = 6;

	// Opcode 0x09
	public static final int DOWNLOAD_COMPLETE_RESPONSE_CHECKSUM_OFFSET = 6;
	/**
	 * Complete response puts the checksum at 6 and the status byte after it at 10.
	 */
	public static final int DOWNLOAD_COMPLETE_RESPONSE_STATUS_OFFSET = 10;

	// Opcode 0x07
	public static final int DOWNLOAD_ABORT_STATUS_OFFSET = 2;

	// Opcode 0x0B
	public static final int DOWNLOAD_STATUS_STATUS_OFFSET = 6;

	// Opcode 0x0C
	public static final int ERROR_STATUS_OFFSET = 2;
	/**
	 * Error messages are three bytes: opcode 0x0C, target, then one of these codes at offset 2.
	 */
	public static final int ERROR_STATUS_UNKNOWN_TARGET = 0x00;
	public static final int ERROR_STATUS_UNKNOWN_OPCODE = 0x01;
	public static final int ERROR_STATUS_MALFORMED_MESSAGE = 0x02;

	// Download abort
	public static final int ABORT_SERVER_CLIENT = 0;
	/**
	 * Abort reasons travel in the abort status byte at offset 2, in both directions.
	 */
	public static final int ABORT_DOWNLOAD_ERROR = 1;
	public static final int ABORT_INVALID_OFFSET = 2;
	public static final int ABORT_UNEXPECTED_BINARY_BLOCK = 3;
	public static final int ABORT_HARDWARE_ERROR = 4;

	// Download complete status
	public static final int DOWNLOAD_COMPLETE_STATUS_OK = 0;
	/**
	 * Status codes a hook returns from downloadComplete.
	 */
	public static final int DOWNLOAD_COMPLETE_STATUS_CHECKSUM_ERROR = 1;
	public static final int DOWNLOAD_COMPLETE_STATUS_ERROR = 2;

	// Firmware Target 0. Cloud Connector.
	public static final String TARGET_0_LABEL = "Cloud Connector";
	/**
	 * Target 0 is the connector itself; the facility always registers it first and never accepts
	 * custom targets with this number.
	 */
	public static final int TARGET_0_VALUE = 0;
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes.
	 */
	public static final int TARGET_0_CODE_SIZE = 1024 * 1024 * 5;
}
