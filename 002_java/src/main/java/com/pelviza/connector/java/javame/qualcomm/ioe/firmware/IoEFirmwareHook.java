package com.pelviza.connector.java.javame.qualcomm.ioe.firmware;

import com.pelviza.connector.java.core.facilities.firmware.FirmwareTarget;

/**
 * Interface {@code IoEFirmwareHook} notified by {@link IoEFirmwareManager}
 * about the progress of a firmware update operation.
 * 
 * The way to use it is as follow:
 * 
 * <ul>
 * <li>Create your own class that implements the
 * {@code IoEFirmwareHook} interface.</li>
 * <li>Pass an instance of it to the {@link IoEFirmwareManager} constructor.</li>
 * <li>Implement method {@link #firmwareUpdateStart(FirmwareTarget, int, String)}.
 * This method is invoked when an update of a target has been accepted.</li>
 * <li>Implement method {@link #dataChunkReceived(byte[], boolean)}. This
 * method is invoked when a new data chunk arrives and chunk notification is
 * enabled.</li>
 * <li>Implement method {@link #fileReceived(String)}. This method is invoked
 * when the complete file has been received and file notification is
 * enabled.</li>
 * <li>Implement method {@link #firmwareUpdateError()}. This method is invoked
 * when the update process fails or is aborted.</li>
 * </ul>
 * 
 * The hook is not notified for the Midlet applications target.
 */
public interface IoEFirmwareHook {

	/**
	 * Method called to notify that the firmware update operation for the given
	 * target has started.
	 * 
	 * @param target
	 *            The firmware target that will be updated.
	 * @param fileSize
	 *            The size of the file to update.
	 * @param filename
	 *            The received filename.
	 */
	public void firmwareUpdateStart(FirmwareTarget target, int fileSize,
			String filename);
	
	/**
	 * Method called when a new data chunk has been received and you need to
	 * write the byte array to the specific location in memory.
	 * 
	 * @param data
	 *            Byte array with the received data chunk.
	 * @param isLastChunk
	 *            Whether the received chunk is the last of the file or not.
	 * @return True if the chunk was successfully processed, False otherwise.
	 */
	public boolean dataChunkReceived(byte[] data, boolean isLastChunk);
	
	/**
	 * Method called to notify that a new file has been received by the Connector.
	 * 
	 * @param filepath
	 *            path of the received file.
	 * 
	 * @return True if the file is accepted, False otherwise.
	 */
	public boolean fileReceived(String filepath);

	/**
	 * Method called to notify that an error has been produced during the update
	 * process.
	 */
	public void firmwareUpdateError();
}
