/*
 * Handles the firmware facility's incoming messages: processMessageData reads the opcode byte and
 * passes the data to one handler per opcode. Each handler checks the minimum length, resolves the
 * target, emits a FirmwareEvent to the connector, and writes a reply or error. Targets live in a
 * list built at construction: target 0 for the connector, then valid targets from the hook. A
 * single active FirmwareUpdateRequest is created when a download request is accepted. It is
 * cleared by download complete, by an abort from either side, or by abortFirmwareUpdate. Binary
 * block, complete and abort messages are only acted on while that request exists and names the
 * same target, so a download request must come first.
 */
package com.pelviza.connector.java.core.facilities.firmware;

import com.pelviza.connector.java.core.EDPHandler;
import com.pelviza.connector.java.core.events.FirmwareEvent;
import com.pelviza.connector.java.core.facilities.Facility;
import com.pelviza.connector.java.core.facilities.MessageImpl;
import com.pelviza.connector.java.core.utils.ByteUtils;
import com.pelviza.connector.java.core.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The Firmware upgrade Facility is implemented as a separate 
 * Facility.
 * <p>
 * This class encapsulates the Firmware Update handling. It processes 
 * incoming firmware message requests and, for download requests, 
 * creates a new {@link FirmwareUpdateRequest FirmwareUpdateRequest} 
 * that will handle the rest of the download procedure.
 * <p>
 * For more information about each opcode see 
 * {@link FirmwareConstants FirmwareConstants}.
 *  
 *
 */
public class FirmwareFacility extends Facility implements
		FirmwareConstants {
	
	// Variables.
	private FirmwareHook firmwareHook;
	/**
	 * Non-null only between an accepted download request and the complete or abort that clears it.
	 * While set, any new download request is answered with the error response type.
	 */
	private FirmwareUpdateRequest updateRequest;
	/**
	 * Element 0 is always target 0, followed by the hook's targets in hook order. That order is
	 * the order of entries in the target list message.
	 */
	private Vector firmwareTargets;

	// Constants.
	private static final String FIRMWARE_TARGET_0_NAME = "Cloud Connector";
	/**
	 * Becomes the second line of target 0's firmware ID string in its info response.
	 */
	private static final String FIRMWARE_TARGET_0_REGEX = "(?:no_firm_updates)";
	
	public FirmwareFacility(EDPHandler handler, FirmwareHook firmwareHook) {
		super(handler, 112);
		
		// Must exist before declareFirmwareTarget0 adds to it.
		this.firmwareTargets = new Vector();
		
		// Set the firmware hook.
		this.firmwareHook = firmwareHook;

		// Declare firmware target 0 (cloud connector).
		declareFirmwareTarget0();

		// Add remaining targets, if provided by the hook.
		if (firmwareHook == null) return;
		// Without a hook, or with a null list from it, only target 0 is offered.
		Vector customTargets = firmwareHook.getFirmwareTargets();
		if (customTargets == null) return;
		
		// Validate custom firmware targets. 
		for (int i = 0; i < customTargets.size(); i++) {
			// Elements must be FirmwareTarget or the cast throws. Duplicates are not filtered, and
			// lookups return the first match. The check skips target 0 and any number whose low
			// byte is 0xFF, e.g. 0x1FF.
			FirmwareTarget target = (FirmwareTarget) customTargets.elementAt(i);
			
			// Ignore target 0 and invalid targets.
			if (target.getTarget() == 0 || (target.getTarget() & 0xFF) == 0xFF) {
				continue;
			}
			
			// Add valid custom target.
			firmwareTargets.addElement(target);
		}
	}
	
	public void sendTargetListMessage() {
		// Built from the current target list at the time of the call.
		messageWriter.writeMessage(new MessageImpl(getFirmwareTargetListMessage()));
	}
	
	public FirmwareHook getFirmwareHook() {
		return firmwareHook;
	}
	
	protected void processMessageData(byte[] data) {
		// First byte is always the opcode.
		if (data.length < 1) {
			sendMalformedMessageError();
			return;
		}
		byte opcode = data[0];

		// Handlers that read multi-byte fields declare IOException. If one is thrown, it is logged
		// and a malformed-message error is sent instead of a reply.
		try {
			switch (opcode) {
				case OPCODE_FIRMWARE_INFO_REQUEST:
					handleFirmwareInfoRequest(data);
					break;
				case OPCODE_FIRMWARE_DOWNLOAD_REQUEST:
					handleFirmwareDownloadRequest(data);
					break;
				case OPCODE_FIRMWARE_BINARY_BLOCK:
					handleFirmwareBinaryBlock(data);
					break;
				case OPCODE_FIRMWARE_DOWNLOAD_ABORT:
					handleFirmwareDownloadAbort(data);
					break;
				case OPCODE_FIRMWARE_DOWNLOAD_COMPLETE:
					handleFirmwareDownloadComplete(data);
					break;
				case OPCODE_REQUEST_TARGET_RESET:
					handleRequestTargetReset(data);
					break;
				// Also reached for opcodes this facility only sends, such as 0x00 or 0x02.
				default:
					sendInvalidOpcodeError();
					break;
			}
		} catch (IOException e) {
			handler.getConnector().getLogger().logException(e);
			sendMalformedMessageError();
		}
	}

	private byte[] getFirmwareTargetListMessage() {

		int numTargets = firmwareTargets.size();
		// One opcode byte plus 5 bytes per target. For example, 3 targets give 16 bytes, with
		// target i at 1+5i and its version at 2+5i.
		int len = 1 + numTargets * (TARGET_LENGTH + VERSION_LENGTH);
		byte[] messageArray = new byte[len];

		messageArray[OPCODE_OFFSET] = OPCODE_FIRMWARE_TARGET_LIST;

		// Add all targets to the message.
		for (int i = 0; i < numTargets; i++) {
			FirmwareTarget fwTarget = (FirmwareTarget) firmwareTargets.elementAt(i);
			messageArray[TARGET_OFFSET + i * (TARGET_LENGTH + VERSION_LENGTH)]
					= (byte) fwTarget.getTarget();
			// Copies the whole version array, so it must be VERSION_LENGTH bytes to stay inside
			// its 5-byte entry.
			System.arraycopy(fwTarget.getVersionAsByteArray(), 0, 
					messageArray, VERSION_OFFSET + i * 
					(TARGET_LENGTH + VERSION_LENGTH), 
					fwTarget.getVersionAsByteArray().length);
		}
		return messageArray;
	}
	
	/**
	 * Error event goes to the connector before the 3-byte reply is written.
	 */
	private void sendInvalidTargetError(int target) {
		// Make a package.
		int len = OPCODE_LENGTH + TARGET_LENGTH + RESPONSETYPE_LENGTH;
		byte[] messageArray = new byte[len];
		
		messageArray[OPCODE_OFFSET] = OPCODE_INVALID_FIRMWARE_TARGET;
		messageArray[TARGET_OFFSET] = (byte) target;
		messageArray[ERROR_STATUS_OFFSET] = ERROR_STATUS_UNKNOWN_TARGET;
		
		// Send event.
		sendFirmwareEvent(FirmwareEvent.newFirmwareErrorEvent(ERROR_STATUS_UNKNOWN_TARGET, target));
		
		// Send to server.
		messageWriter.writeMessage(new MessageImpl(messageArray));
	}
	
	/**
	 * Target byte is 0 because no target was resolved.
	 */
	private void sendInvalidOpcodeError() {
		// Make a package.
		int len = OPCODE_LENGTH + TARGET_LENGTH + RESPONSETYPE_LENGTH;
		byte[] messageArray = new byte[len];
		
		messageArray[OPCODE_OFFSET] = OPCODE_INVALID_FIRMWARE_TARGET;
		messageArray[TARGET_OFFSET] = 0x00;
		messageArray[ERROR_STATUS_OFFSET] = ERROR_STATUS_UNKNOWN_OPCODE;
		
		// Send event.
		sendFirmwareEvent(FirmwareEvent.newFirmwareErrorEvent(ERROR_STATUS_UNKNOWN_OPCODE));
		
		// Send to server.
		messageWriter.writeMessage(new MessageImpl(messageArray));
	}

	private void sendMalformedMessageError() {
		// Make a package.
		int len = OPCODE_LENGTH + TARGET_LENGTH + STATUS_LENGTH;
		byte[] messageArray = new byte[len];
		
		messageArray[OPCODE_OFFSET] = OPCODE_INVALID_FIRMWARE_TARGET;
		messageArray[TARGET_OFFSET] = 0x00;
		messageArray[ERROR_STATUS_OFFSET] = ERROR_STATUS_MALFORMED_MESSAGE;
		
		// Send event.
		sendFirmwareEvent(FirmwareEvent.newFirmwareErrorEvent(ERROR_STATUS_MALFORMED_MESSAGE));
		
		// Send to server.
		messageWriter.writeMessage(new MessageImpl(messageArray));
	}

	private void handleFirmwareInfoRequest(byte[] data) {
		// Opcode 1
		// Get data
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		// Only opcode and target are needed to answer an info request.
		if (bais.available() < (OPCODE_LENGTH + TARGET_LENGTH)) {
			sendMalformedMessageError();
			return;
		}
		// Skips the opcode byte, already used for dispatch.
		bais.read();
		int target = bais.read();
		// Unknown targets get an invalid-target error and no info event.
		FirmwareTarget fwTarget = getTarget(target);
		if (fwTarget == null) {
			sendInvalidTargetError(target);
			return;
		}
		
		// Send event.
		sendFirmwareEvent(FirmwareEvent.newFirmwareTargetInfoEvent(target));

		// Get message
		messageWriter.writeMessage(new MessageImpl(fwTarget.generateInfoMessage()));
	}

	private void handleFirmwareDownloadRequest(byte[] data) throws IOException {
		// Opcode 0x03
		// Get data
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		// The firmware ID is optional, so 10 bytes is enough.
		if (bais.available() < (OPCODE_LENGTH + TARGET_LENGTH + VERSION_LENGTH
				+ CODESIZE_LENGTH)) {
			// Error
			sendMalformedMessageError();
			return;
		}
		bais.read();
		int target = bais.read();
		
		// Verify if target is valid.
		FirmwareTarget fwTarget = getTarget(target);
		if (fwTarget == null) {
			sendInvalidTargetError(target);
			return;
		}
		
		// Parse version.
		byte[] versionBuffer = new byte[VERSION_LENGTH];
		bais.read(versionBuffer);
		String version = ByteUtils.byteArrayToVersion(versionBuffer);

		// Code size
		byte[] codeSize = new byte[CODESIZE_LENGTH];
		bais.read(codeSize);
		int size = ByteUtils.byteArrayToInt(codeSize, 0);
		
		String fileName = "";

		// Everything after code size is the firmware ID, decoded with the default charset. A file
		// name is taken only when it splits into exactly three newline-separated parts. For
		// example, "a\nb\nfw.bin" gives "fw.bin"; otherwise the name is empty.
		byte[] firmwareIDbuffer = new byte[bais.available()];
		bais.read(firmwareIDbuffer);
		String firmwareIDString = new String(firmwareIDbuffer);
		String[] idParts = StringUtils.split(firmwareIDString, "\n");
		if (idParts.length == 3) {
			fileName = idParts[2];
		}
		
		// Send event.
		sendFirmwareEvent(FirmwareEvent.newFirmwareUpdateRequestEvent(target, size, fileName));

		// Generate message
		byte[] messageArray = new byte[OPCODE_LENGTH + TARGET_LENGTH
				+ RESPONSETYPE_LENGTH];

		// Set opcode
		messageArray[OPCODE_OFFSET] = OPCODE_FIRMWARE_DOWNLOAD_RESPONSE;

		// Set target
		messageArray[TARGET_OFFSET] = (byte) target;

		// Set answer option
		int answer = DOWNLOAD_RESPONSE_TYPE_OK;
		// First failing check wins. No hook or updates disallowed → REJECT. Download already
		// active → ERROR. Target not updatable → DENIED. Size above availableSize →
		// FILE_TOO_LARGE. Hook declines → INVALID_VERSION.
		if (firmwareHook == null || !firmwareHook.allowFirmwareUpdates()) {
			answer = DOWNLOAD_RESPONSE_TYPE_REJECT;
		} else if (updateRequest != null) {
			answer = DOWNLOAD_RESPONSE_TYPE_ERROR;
		} else if (!fwTarget.isUpdateAllowed()) {
			answer = DOWNLOAD_RESPONSE_TYPE_DOWNLOAD_DENIED;
		} else if (fwTarget.getAvailableSize() < size) {
			answer = DOWNLOAD_RESPONSE_TYPE_FILE_TOO_LARGE;
		} else {
			// Only path that starts a download; the request exists before the OK reply is written.
			if (firmwareHook.acceptUpdateRequest(target, version, size, fileName)) {
				answer = DOWNLOAD_RESPONSE_TYPE_OK;
				// Start the download procedure.
				updateRequest = new FirmwareUpdateRequest(fwTarget, version, size, fileName, this);
			} else {
				answer = DOWNLOAD_RESPONSE_TYPE_INVALID_VERSION;
			}
		}
		messageArray[DOWNLOAD_RESPONSE_RESPONSETYPE_OFFSET] = (byte) answer;

		// Send event.
		sendFirmwareEvent(FirmwareEvent.newFirmwareUpdateRequestAnswerEvent(target, answer));
		
		// Send reply message
		messageWriter.writeMessage(new MessageImpl(messageArray));
	}

	private void handleFirmwareBinaryBlock(byte[] data) throws IOException {
		// Opcode 0x05
		// Get data
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		// Opcode, target, ack flag and offset take 7 bytes, so this also requires at least 3 data
		// bytes.
		if (bais.available() < 10) {
			sendMalformedMessageError();
			return;
		}
		bais.read();
		int target = bais.read();
		
		// Blocks for any target other than the active request's are answered as invalid-target
		// errors.
		if (updateRequest == null || updateRequest.getTargetNumber() != target) {
			sendInvalidTargetError(target);
			return;
		}

		boolean sendACK = false;
		// Any flag value other than 1 means no acknowledgement is requested.
		if (bais.read() == 1) sendACK = true;

		byte[] offsetBuffer = new byte[BLOCK_OFFSET_LENGTH];
		bais.read(offsetBuffer);
		int offset = ByteUtils.byteArrayToInt(offsetBuffer, 0);

		// Block data is the remainder of the message.
		byte[] binaryData = new byte[bais.available()];
		bais.read(binaryData);
		
		// Send event.
		sendFirmwareEvent(FirmwareEvent.newFirmwareBinaryBlockEvent(target, offset));

		// Handle received data.
		updateRequest.handleNewChunk(offset, binaryData, sendACK);
	}
	
	private void handleFirmwareDownloadComplete(byte[] data) throws IOException {
		// Opcode 0x08
		// Get data
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		if (bais.available() < (OPCODE_LENGTH + TARGET_LENGTH + CODESIZE_LENGTH
				+ CHECKSUM_LENGTH)) {
			sendMalformedMessageError();
			return;
		}
		bais.read();
		int target = bais.read();
		
		// A complete message without a matching active download is rejected the same way.
		if (updateRequest == null || updateRequest.getTargetNumber() != target) {
			sendInvalidTargetError(target);
			return;
		}

		// Code size
		byte[] codeSize = new byte[CODESIZE_LENGTH];
		bais.read(codeSize);
		int size = ByteUtils.byteArrayToInt(codeSize, 0);

		byte[] checksum = new byte[CHECKSUM_LENGTH];
		bais.read(checksum);

		// Send event.
		sendFirmwareEvent(FirmwareEvent.newFirmwareCompleteEvent(target, size, checksum));

		// Handle complete.
		updateRequest.handleComplete(size, checksum);
		// Cleared whatever status handleComplete produces, so a new download request can then be
		// accepted.
		updateRequest = null;
	}

	private void handleFirmwareDownloadAbort(byte[] data) {
		// Opcode 0x07
		// Get data
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		if (bais.available() < (OPCODE_LENGTH + TARGET_LENGTH + STATUS_LENGTH)) {
			sendMalformedMessageError();
			return;
		}
		bais.read();
		int target = bais.read();
		// Reason byte is read only after the target matches the active download.
		if (updateRequest == null || updateRequest.getTargetNumber() != target) {
			sendInvalidTargetError(target);
			return;
		}
		int reason = bais.read();
		
		// Send event.
		sendFirmwareEvent(FirmwareEvent.newFirmwareAbortEvent(target, reason));

		// Handle abort.
		updateRequest.handleAbort(reason);
		// Cleared so the next download request is not refused as busy.
		updateRequest = null;
	}
	
	private void handleRequestTargetReset(byte[] data) {
		// Opcode 0x0A
		// Get data
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		// Target is not checked against the target list. The event is always sent and the reset is
		// forwarded to the hook whenever one is set.
		if (bais.available() < OPCODE_LENGTH + TARGET_LENGTH) {
			sendMalformedMessageError();
			return;
		}
		bais.read();
		int target = bais.read();
		
		// Send event.
		sendFirmwareEvent(FirmwareEvent.newFirmwareTargetResetEvent(target));

		// Handle reset.
		if (firmwareHook != null) {
			firmwareHook.resetTarget(target);
		}
	}

	/**
	 * Linear search returning the first target with that number, or null when none matches.
	 */
	private FirmwareTarget getTarget(int target) {
		for (int i = 0; i < firmwareTargets.size(); i++) {
			FirmwareTarget fwTarget = (FirmwareTarget) firmwareTargets.elementAt(i);
			if (fwTarget.getTarget() == target) return fwTarget;
		}
		return null;
	}
	
	/**
	 * Connector-side abort. It does nothing without an active download; otherwise it sends opcode
	 * 0x07 with the active target and reason and clears the request. It neither emits an event nor
	 * calls handleAbort.
	 */
	public void abortFirmwareUpdate(int reason) {
		if (updateRequest == null) return;
		byte[] messageArray = new byte[OPCODE_LENGTH + TARGET_LENGTH + STATUS_LENGTH];
		messageArray[OPCODE_OFFSET] = OPCODE_FIRMWARE_DOWNLOAD_ABORT;
		messageArray[TARGET_OFFSET] = (byte) updateRequest.getTargetNumber();
		messageArray[DOWNLOAD_ABORT_STATUS_OFFSET] = (byte) reason;
		writeMessage(new MessageImpl(messageArray));
		updateRequest = null;
	}
	
	public String toString() {
		return "Firmware Upgrade Facility\n";
	}

	protected void sendFirmwareEvent(FirmwareEvent firmwareEvent) {
		// All firmware events reach listeners through the connector.
		handler.getConnector().notifyEvent(firmwareEvent);
	}
	
	/**
	 * Target 0 reports the connector's firmware version, an available size of 0 and updates
	 * disabled. A download request that passes the hook and busy checks is therefore answered
	 * DENIED.
	 */
	private void declareFirmwareTarget0() {
		// Get firmware version of this connector.
		String firmwareVersion = getHandler().getConnector().getPreferencesManager().getFirmwareVersion();
		FirmwareTarget target0 = new FirmwareTarget(TARGET_0_VALUE, firmwareVersion, 0, FIRMWARE_TARGET_0_NAME, FIRMWARE_TARGET_0_REGEX);
		target0.setAllowUpdate(false);
		firmwareTargets.addElement(target0);
	}
}
