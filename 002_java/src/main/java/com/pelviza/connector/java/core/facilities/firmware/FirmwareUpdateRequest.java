package com.pelviza.connector.java.core.facilities.firmware;

import com.pelviza.connector.java.core.events.FirmwareEvent;
import com.pelviza.connector.java.core.facilities.MessageImpl;
import com.pelviza.connector.java.core.utils.ByteUtils;

/**
 * Handles a incoming firmware update request from the Remote Manager. 
 * <br><br>
 * Not be used directly, managed only by the <code>FirmwareFacility</code>.
 */
class FirmwareUpdateRequest implements FirmwareConstants {
	
	private int size = 0;
	private String newVersion = null;
	
	private String sourceFileName = null;
	
	/**
	 * The target to be updated.
	 */
	private FirmwareTarget target = null;
	
	/**
	 * The firmware hook used to perform the update.
	 * 
	 * @see com.pelviza.connector.java.core.facilities.firmware.FirmwareHook
	 */
	private FirmwareHook firmwareHook = null;
	
	/**
	 * The firmware facility associated to this request.
	 */
	private FirmwareFacility facility = null;
	
	/**
	 * Constructor.
	 * 
	 * @param target The update target.
	 * @param newVersion The new firmware version returned by the target hook service.
	 * @param size The new firmware size
	 * @param sourceFileName The firmware file name. 
	 * @param facility The firmware facility for this request.
	 */
	public FirmwareUpdateRequest(FirmwareTarget target, String newVersion, int size, String sourceFileName, FirmwareFacility facility) {
		this.target = target;
		this.newVersion = newVersion;
		this.size = size;
		this.facility = facility;
		// The hook is read from the facility once, here, so every later callback on this request
		// goes to this same reference. The facility must not be null.
		this.firmwareHook = facility.getFirmwareHook();
		this.sourceFileName = sourceFileName;
	}
	
	/**
	 * Returns the firmware target of this request.
	 * 
	 * @return The firmware target of the request.
	 */
	public FirmwareTarget getTarget(){
		return target;
	}
	
	/**
	 * Returns the firmware target number of this request.
	 * 
	 * @return The firmware target number of the request.
	 */
	public int getTargetNumber() {
		return target.getTarget();
	}
	
	/**
	 * Returns the size of the update.
	 * 
	 * @return The firmware size.
	 */
	public int getUpdateSize() {
		return this.size;
	}
	
	/**
	 * Returns the new firmware version.
	 * 
	 * @return The new firmware version.
	 */
	public String getNewVersion() {
		return this.newVersion;
	}
		
	/**
	 * Returns the firmware source file name. 
	 * 
	 * @return the firmware source file name.
	 */
	public String getSourceFileName(){
		return sourceFileName;
	}
	
	/**
	 * This method is called from the <code>FirmwareFacility</code>
	 * to notify this <code>FirmwareUpdateRequest</code> through that
	 * a new chunk of data has arrived from the Remote Manager.
	 * <br>
	 * The chunks are sent to the hook associated with this request
	 * so the user can process its contents.
	 * <br>
	 * If requested, this function takes care of sending
	 * a FW_FIRMWARE_BINARY_BLOCK_ACK message back to the server with the 
	 * resulting status.
	 * 
	 * @param offset The offset of the firmware binary block.
	 * @param binaryData The firmware binary block data.
	 * @param sendACK A boolean indicating if the ack should be sent to the RM server.
	 */
	public void handleNewChunk(int offset, byte[] binaryData, boolean sendACK){
		// Stays false when no hook is set, so the acknowledgement then reports status 1.
		boolean success = false;
		
		//Call the hook passing the data as a new chunk was received
		if (firmwareHook != null) { 
			success = firmwareHook.handleNewDataChunk(this.target.getTarget(), offset, binaryData);
		}
		if (sendACK) {
			// Acknowledgement layout, 7 bytes: [0] message type 6, [1] target number cut to one
			// byte, [2..5] the four offset bytes, [6] status.
			byte[] messageArray = new byte[7];
			messageArray[OPCODE_OFFSET] = OPCODE_FIRMWARE_BINARY_BLOCK_ACK;
			messageArray[TARGET_OFFSET] = (byte)target.getTarget();
			System.arraycopy(ByteUtils.intToByteArray(offset), 0, messageArray, BINARY_BLOCK_ACK_OFFSET_OFFSET, OFFSET_LENGTH);
			// Status 0 means the hook accepted the chunk; 1 covers both a rejected chunk and a
			// missing hook.
			int status = 0;
			if (!success) {
				status = 1;
			}
			messageArray[BINARY_BLOCK_ACK_STATUS_OFFSET] = (byte)status;
			
			//Notify this status to the user
			this.facility.sendFirmwareEvent(FirmwareEvent.newFirmwareBinaryBlockACKEvent(getTargetNumber(), offset, status));
			
			//Write the message 
			this.facility.writeMessage(new MessageImpl(messageArray));
		}
	}
	
	/**
	 * Notifies this <code>FirmwareUpdateRequest</code> that the
	 * download of the firmware binary data is complete.
	 * <br>
	 * This method will notify the end of the download to the 
	 * firmware hook associated to this <code>FirmwareUpdateRequest</code>.
	 * The user should finish the process or return an error code
	 * using this method.
	 * <br>
	 * Finally, this method will send a FW_FIRMWARE_COMPLETE_ANSWER message
	 * to the Remote Manger with the result of the update. 
	 * 
	 * @param size The size of the firmware.
	 * @param checksum The checksum of the firmware.
	 */
	public void handleComplete(int size, byte[] checksum) {
		// Status 2 is reported when no hook is set; otherwise the hook's return value is sent
		// unchanged.
		int status = DOWNLOAD_COMPLETE_STATUS_ERROR;
		if (firmwareHook != null) { 
			status = firmwareHook.downloadComplete(this.target.getTarget(), size, checksum);
		}
		
		// Answer layout, 11 bytes: [0] message type 9, [1] target, [2..5] version bytes, [6..9]
		// the first four checksum bytes, [10] status. The checksum must hold at least four bytes,
		// or arraycopy throws.
		byte[] messageArray = new byte[11];
		messageArray[OPCODE_OFFSET] = OPCODE_FIRMWARE_DOWNLOAD_COMPLETE_RESPONSE;
		messageArray[TARGET_OFFSET] = (byte)getTarget().getTarget();
		System.arraycopy(ByteUtils.versionToByteArray(this.newVersion), 0, messageArray, VERSION_OFFSET, VERSION_LENGTH);
		System.arraycopy(checksum, 0, messageArray, DOWNLOAD_COMPLETE_RESPONSE_CHECKSUM_OFFSET, CHECKSUM_LENGTH);
		// Only the low 8 bits of the status are sent, so a hook returning 258 is reported as 2.
		messageArray[DOWNLOAD_COMPLETE_RESPONSE_STATUS_OFFSET] = (byte)status;
		
		//Notify this status to the user
		this.facility.sendFirmwareEvent(FirmwareEvent.newFirmwareCompleteAnswerEvent(getTargetNumber(), getNewVersion(), checksum, status));
		
		// The answer is written whatever the status, after the user event.
		this.facility.writeMessage(new MessageImpl(messageArray));
	}
	
	/**
	 * Notifies this <code>FirmwareUpdateRequest</code> that the
	 * download of the firmware binary data has been aborted.
	 * <br>
	 * This method will notify the abort of the process to the 
	 * firmware hook associated to this <code>FirmwareUpdateRequest</code>.
	 * The user should stop the process and perform a rollback 
	 * using this method.
	 */
	public void handleAbort(int reason){
		
		//Call the hook notifying the abort
		if (firmwareHook != null) {
			// An abort only reaches the hook; no message is sent back to the server.
			this.firmwareHook.downloadAbort(this.target.getTarget(), reason);
		}
	}	
}
