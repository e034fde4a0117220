package com.pelviza.connector.java.core.facilities.firmware;

import java.util.Vector;

/**
 * Interface definition to handle the Firmware Facility API calls.
 * <p>
 * For more information about each opcode see 
 * {@link FirmwareConstants FirmwareConstants}.
 * 
 * @see FirmwareConstants
 *
 */
public interface FirmwareHook extends FirmwareConstants {
	
	/**
	 * Callback to obtain a list of available firmware targets 
	 * for this server.
	 * 
	 * @return  A {@code Vector} containing the valid firmware targets for
	 *   this connector.
	 */
	Vector getFirmwareTargets();
	
	/**
	 * Callback to check if the connector will accept the target's 
	 * firmware upgrade request.
	 * 
	 * If not, the request will be denied.
	 * 
	 * @param target   The firmware upgrade target.
	 * @param version  The version of the firmware upgrade received.
	 * @param size     The size of the incoming firmware upgrade.
	 * @param fileName The name of the file for the upgrade or empty String if name is not provided.
	 *   
	 * @return {@code true} if the connector will accept the firmware upgrade 
	 *    request for the given target. {@code false} otherwise.
	 */
	boolean acceptUpdateRequest(int target, String version, int size, String fileName);
	
	/**
	 * Callback to handle a new data chunk of the firmware binary file to 
	 * be written to the corresponding target.
	 * 
	 * @param target     The firmware upgrade target.
	 * @param offset     The offset of this chunk within the firmware binary.
	 * @param binaryData Firmware binary data.
	 * 
	 * @return {@code true} if the data was properly written to the 
	 *    corresponding target, {@code false} otherwise.
	 */
	boolean handleNewDataChunk(int target, int offset, byte[] binaryData);
	
	/**
	 * Callback called when the firmware download for the specified target
	 * is complete.
	 * 
	 * @param target   The firmware upgrade target.
	 * @param codeSize The total number of bytes received.
	 * @param checkSum The checksum received for the firmware binary.
	 * 
	 * @return The status of the completed download.
	 *   
	 * @see FirmwareConstants
	 */
	int downloadComplete(int target, int codeSize, byte[] checkSum);
	
	/**
	 * Callback called when the firmware update for the given target 
	 * is aborted.
	 * 
	 * @param target     The firmware upgrade target.
	 * @param reason     The reason for the abort. Use abort reasons 
	 *   values defined in the {@code FirmwareConstants} interface:
	 *   <ul>
	 *     <li>ABORT_SERVER_CLIENT</li>
	 *     <li>ABORT_DOWNLOAD_ERROR</li>
	 *     <li>ABORT_INVALID_OFFSET</li>
	 *     <li>ABORT_UNEXPECTED_BINARY_BLOCK</li>
	 *     <li>ABORT_HARDWARE_ERROR</li>
	 *   </ul>
	 */
	void downloadAbort(int target, int reason);
	
	/**
	 * Callback called when the cloud is requesting 
	 * a reset for the given target (Opcode 0x0A).
	 * 
	 * @param target The firmware upgrade target to be reset.
	 */
	void resetTarget(int target);
	
	
	/**
	 * Callback to verify if the connector will allow any firmware update request.
	 * 
	 * @return {@code true} if the server will allow any firmware update request, 
	 *   returns {@code false} otherwise.
	 */
	public boolean allowFirmwareUpdates();
}
