package com.pelviza.connector.java.core;

/**
 * A frame received from the server: a 2-byte type and a 2-byte length, both big-endian, then the
 * payload. In payload frames (type 0x40) of the session setup, the first payload byte is the
 * opcode and the next one the result.
 */
public class EDPMessage {

	private byte[] message;

	/**
	 * @param message The whole frame, header included.
	 */
	public EDPMessage(byte[] message) {
		this.message = message;
	}

	/**
	 * Returns the whole frame, header included.
	 */
	public byte[] getMessage() {
		return message;
	}

	/**
	 * Returns the frame type: 0x10 to 0x12 answer the protocol version, 0x30 is a keep-alive and
	 * 0x40 carries a payload.
	 */
	public int getType() {
		return ((message[0] & 0xFF) << 8) | (message[1] & 0xFF);
	}

	/**
	 * Returns the opcode of a payload frame, the first payload byte (0x81 device ID, 0x85 security
	 * failure), or -1 when the frame has no payload.
	 */
	public int getPayloadType() {
		return message.length > 4 ? message[4] & 0xFF : -1;
	}

	/**
	 * Returns the server's answer to the EDP version that the device sent: 0 accepted, 1 and 2
	 * refused. It is the byte after the opcode, or -1 when the frame is too short.
	 */
	public int getInitializationVersionType() {
		return message.length > 5 ? message[5] & 0xFF : -1;
	}
}
