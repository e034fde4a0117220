/*
 * Frames of one request are collected into an RCIRequest held in a field, so state carries over
 * from one frame to the next. Once the request is in error, is complete, or its end frame arrives,
 * the field is cleared and the request is answered. A malformed request gets an error reply. The
 * reply is encoded as UTF-8 and cut by RCIReply into packets of at most MAX_PACKET_SIZE bytes.
 * Each packet is written as its own message.
 */
package com.pelviza.connector.java.core.facilities.rci;

import com.pelviza.connector.java.core.EDPHandler;
import com.pelviza.connector.java.core.compression.CompressionAlgorithm;
import com.pelviza.connector.java.core.events.RCIEvent;
import com.pelviza.connector.java.core.facilities.Facility;
import com.pelviza.connector.java.core.facilities.MessageImpl;
import com.pelviza.connector.java.core.facilities.messaging.FileSystemHook;

import java.io.UnsupportedEncodingException;

/**
 * The RCI facility: it collects the frames of a request from the server, inflates and parses it,
 * has {@link RCIHandler} answer it, and sends the reply in frames, compressed while compression is
 * enabled.
 */
public class RCIFacility extends Facility implements RCIConstants {

	private RCIHandler rciHandler;

	/** The request whose frames are being received, {@code null} between requests. */
	private RCIRequest request;

	public RCIFacility(EDPHandler handler, RCIHook rciHook, FileSystemHook fileSystemHook) {
		super(handler, RCI_FACILITY_CODE);
		this.rciHandler = new RCIHandler(this, rciHook, fileSystemHook);
	}

	/**
	 * Tells the server which compression the device takes for requests: zlib while compression is
	 * enabled, none otherwise.
	 */
	public void sendCompressionCapabilityMessage() {
		boolean compression = handler.getConnector().getPreferencesManager().isCompressionEnabled();
		// The frame is the opcode, a count, then one byte per algorithm. With compression enabled
		// it is three bytes (count 1 plus the zlib ID); otherwise it is two bytes with count 0.
		byte[] message = compression
				? new byte[] {OPCODE_COMPRESSION_CAPABILITY, 1, (byte) CompressionAlgorithm.ID_ZLIB}
				: new byte[] {OPCODE_COMPRESSION_CAPABILITY, 0};
		messageWriter.writeMessage(new MessageImpl(message));
	}

	protected void processMessageData(byte[] messageData) {
		// A frame with no bytes has no opcode, so it is dropped without a reply.
		if (messageData.length < 1)
			return;
		byte opcode = messageData[0];
		if (opcode == OPCODE_REQUEST_START) {
			// A start frame always begins a new request, dropping any request still being
			// collected.
			request = new RCIRequest();
			request.addStart(messageData);
		} else if ((opcode == OPCODE_REQUEST_DATA || opcode == OPCODE_REQUEST_END) && request != null) {
			if (opcode == OPCODE_REQUEST_DATA)
				request.appendDataBlock(messageData);
			else
				request.appendEnd(messageData);
		} else {
			// This branch covers unknown opcodes, and data or end frames that arrive with no
			// request open. They are only logged and get no reply. The return also keeps the check
			// below from reading a null request.
			handler.getConnector().getLogger().logSystemError("Unexpected RCI frame with opcode " + opcode);
			return;
		}
		// An end frame forces an answer even when the request is not complete; answer then sends
		// the malformed-request error. The field is cleared before replying so that the next start
		// frame begins fresh.
		if (request.isError() || request.isComplete() || opcode == OPCODE_REQUEST_END) {
			RCIRequest completeRequest = request;
			request = null;
			sendReply(answer(completeRequest));
		}
	}

	private String answer(RCIRequest completeRequest) {
		// The handler is used only when the request has no error, is complete, parses, and has
		// rci_request as its root. Any other case gets an error with id 1 inside an rci_reply.
		if (!completeRequest.isError() && completeRequest.isComplete() && completeRequest.parseRequest()
				&& TAG_RCI_REQUEST.equals(completeRequest.getRootElement().getName()))
			return rciHandler.handleRequest(completeRequest.getRootElement());
		handler.getConnector().notifyEvent(new RCIEvent(RCIEvent.TYPE_RCI_ERROR, "Malformed request"));
		return "<" + TAG_RCI_REPLY + " " + ATTRIBUTE_VERSION + "=\"" + RCI_VERSION + "\">"
				+ rciHandler.generateErrorResponse(1, TAG_RCI_REQUEST, "Malformed request") + "</" + TAG_RCI_REPLY + ">";
	}

	private void sendReply(String reply) {
		handler.getConnector().notifyEvent(new RCIEvent(RCIEvent.TYPE_RCI_ANSWER, reply));
		byte[] payload;
		try {
			payload = reply.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is unavailable, the platform default encoding is used.
			payload = reply.getBytes();
		}
		// The preference is read again for each reply, so a change takes effect on the next reply.
		CompressionAlgorithm compression = handler.getConnector().getPreferencesManager().isCompressionEnabled()
				? CompressionAlgorithm.ALGORITHM_ZLIB : CompressionAlgorithm.ALGORITHM_NONE;
		RCIReply rciReply = new RCIReply(payload, MAX_PACKET_SIZE, compression);
		byte[] packet;
		// getNextPacket returns null once the whole reply has been handed out.
		while ((packet = rciReply.getNextPacket()) != null)
			messageWriter.writeMessage(new MessageImpl(packet));
	}
}
