package com.pelviza.connector.java.javame.qualcomm.ioe.firmware;

import com.pelviza.connector.java.core.facilities.firmware.FirmwareHook;
import com.pelviza.connector.java.core.facilities.firmware.FirmwareTarget;
import com.pelviza.connector.java.core.facilities.firmware.FirmwareTargetsParser;
import com.pelviza.connector.java.core.log.ConnectorLogger;
import com.pelviza.connector.java.javame.configuration.ConfigurationManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Class {@code IoEFirmwareManager} to perform firmware update operation on
 * IoEthernet devices.
 * <p>
 * The Midlet applications target is always available and updatable; further
 * targets can be defined in the 'firmware_targets.xml' resource.
 * <p>
 * The way the download file is obtained, depends on the 'firmware_file_notify'
 * value:
 * <ul>
 * <li>-file_completed: the file is written to the target path and the hook is
 * notified once it is complete (default).</li>
 * <li>-chunk_received: each chunk is passed to the hook.</li>
 * <li>-both: the file is written and each chunk is passed to the hook.</li>
 * </ul>
 * The Midlet applications target is always written to file, whatever the
 * 'firmware_file_notify' value, and never notified to the hook.
 */
public class IoEFirmwareManager implements FirmwareHook {
	// Constants.
	private static final String FIRMWARE_TARGETS_FILE = "/firmware_targets.xml";
	
	private static final String PARAM_FIRMWARE_FILE_NOTIFY = "firmware_file_notify";
	private static final String VALUE_FIRMWARE_FILE_NOTIFY_FILE = "file_completed";
	private static final String VALUE_FIRMWARE_FILE_NOTIFY_CHUNK = "chunk_received";
	private static final String VALUE_FIRMWARE_FILE_NOTIFY_BOTH = "both";
	
	private static final String DEFAULT_FIRMWARE_FILE_NOTIFY = VALUE_FIRMWARE_FILE_NOTIFY_FILE;
	
	private static final int TARGET_APPLICATION_ID = 1;
	private static final int TARGET_APPLICATION_SIZE = 5000000;
	private static final String TARGET_APPLICATION_NAME = "Midlet Applications";
	private static final String TARGET_APPLICATION_VERSION = "0.1.0.0"; // Major.Minor.Revision.Build
	private static final String TARGET_APPLICATION_REGEX = "(?:.*\\.midlet)"; // any regular expression
	private static final String TARGET_APPLICATION_PATH = "/fs/sys/mod/java"; 

	// Variables.
	/** The different firmware targets for this product.	 */
	private Vector firmwareTargets;
	
	private OutputStream outputStream;
	private String filePath;
	private IoEFirmwareHook ioeFirmwareHook;
	
	private int fileSize;
	private int downloadSize;
	
	private static final String FILE_SEPARATOR = "/";
	
	private static final String FILE_PREFIX = "file://";
	
	/**
	 * Constructor method for the IoEFirmwareManager class.
	 */
	public IoEFirmwareManager() {
		this(null);
	}
	
	/**
	 * Constructor method for the IoEFirmwareManager class specifying
	 * special behaviour of update method for IoEthernet devices.
	 * 
	 * @param ioeFirmwareHook
	 *        Hook notified about the update progress, may be <b>null</b>.
	 */
	public IoEFirmwareManager(IoEFirmwareHook ioeFirmwareHook) {
		this.ioeFirmwareHook = ioeFirmwareHook;
	}

	/**
	 * Returns the firmware targets.
	 * 
	 * <p>The list is rebuilt on each call. It always contains the Midlet
	 * applications target, which allows updates.</p>
	 * 
	 * <p>Custom targets are read from the 'FIRMWARE_TARGETS_FILE' resource if
	 * it exists.</p>
	 * 
	 * @return The different firmware targets related to this product.
	 * 
	 * @see FirmwareTarget
	 */
	public Vector getFirmwareTargets() {
		firmwareTargets = new Vector();
		
		FirmwareTarget applicationsTarget = new FirmwareTarget(TARGET_APPLICATION_ID,
				   											   TARGET_APPLICATION_VERSION,
				   											   TARGET_APPLICATION_SIZE,
				   											   TARGET_APPLICATION_NAME,
				   											   TARGET_APPLICATION_REGEX);
		applicationsTarget.setAllowUpdate(true);
		applicationsTarget.setTargetPath(TARGET_APPLICATION_PATH);
		firmwareTargets.addElement(applicationsTarget);
		
		InputStream customTargetsIs = Class.class.getResourceAsStream(FIRMWARE_TARGETS_FILE);

		if (customTargetsIs != null) {
			Vector customs = FirmwareTargetsParser.parseFirmwareTargets(customTargetsIs);
			
			for (int i=0; i < customs.size(); ++i) {
				firmwareTargets.addElement(customs.elementAt(i));
			}
		}

		return firmwareTargets;
	}

	/**
	 * Method called when the server requests to receive a new firmware image to
	 * update one of the available targets.
	 * <p>
	 * If the file has to be stored, it is created in the target path.
	 * 
	 * @param targetId
	 *            The selected target in the process of updating.
	 * @param targetVersion
	 *            The new target version, in format 'x.x.x.x', where x is a number.
	 * @param fileSize
	 *            The firmware file size.
	 * @param filename
	 *            The received filename.
	 * @return False if the update shall be rejected or true to continue with the
	 *         process.
	 */
	public boolean acceptUpdateRequest(int targetId, String targetVersion, int fileSize, String filename) {
		// The size and the running download count are kept per transfer; isLast in
		// handleNewDataChunk is found by comparing them, and both are reset to zero when the
		// transfer completes or is aborted.
		this.fileSize = fileSize;
		
		String notifyFilePropValue = ConfigurationManager.readParameter(PARAM_FIRMWARE_FILE_NOTIFY);
		
		if (notifyFilePropValue == null) {
			notifyFilePropValue = DEFAULT_FIRMWARE_FILE_NOTIFY;
		}
		
		// The notify value is compared case-sensitively. A value other than the three known ones
		// opens no file and calls no chunk hook, so chunks are only counted. The Midlet
		// applications target is always written to file.
		if (targetId == TARGET_APPLICATION_ID || 
				 notifyFilePropValue.equals(VALUE_FIRMWARE_FILE_NOTIFY_FILE) || 
				 notifyFilePropValue.equals(VALUE_FIRMWARE_FILE_NOTIFY_BOTH)) {
			// getTarget searches the list built by the last getFirmwareTargets call.
			String targetPath = getTarget(targetId).getTargetPath();
		
			// A '..' segment would let the name resolve outside the target path, or outside the
			// root when the name is the whole path, so such a request is rejected before any file
			// is touched.
			if (filename != null && hasParentReference(filename)) {
				return false;
			}
			
			// With no target path, the received filename is used as the whole path.
			if (targetPath == null) {
				filePath = filename;
			} else {
				// Joining "/fs/sys/mod/java" and "app.midlet" gives "/fs/sys/mod/java/app.midlet".
				// An empty target path gets no separator, so the filename is used as is.
				if (targetPath.length() > 0 && !targetPath.endsWith(FILE_SEPARATOR)) {
					targetPath = targetPath + FILE_SEPARATOR;
				}
				
				filePath = targetPath + filename;
			}
			
			
			FileConnection fConn = null;
			try {
				fConn = (FileConnection) Connector.open(FILE_PREFIX + filePath);

				// Replace any existing file with a new empty one.
				if(fConn.exists()) {
					fConn.delete();
				}

				fConn.create();
				this.outputStream = fConn.openOutputStream();
				
			} catch(Exception e) {
				ConnectorLogger.getInstance().logException(e);
				// Returning here skips firmwareUpdateStart, so the hook never sees a start for a
				// request whose file could not be created.
				return false;
			} finally {
				if(fConn != null) {
					try {
						fConn.close();
					} catch (IOException e) {
						// Do nothing
					}
				}
			}
		}
		
		
		
		// The hook is told only after any file has been opened. It is never told about the Midlet
		// applications target.
		if (ioeFirmwareHook != null && targetId != TARGET_APPLICATION_ID) {
			ioeFirmwareHook.firmwareUpdateStart(getTarget(targetId), fileSize, filename);
		}
		
		return true;
	}

	/**
	 * Method called when a new data chunk has been received by the Connector and
	 * you need to write the byte array to the specific location in memory.
	 * 
	 * @param targetId
	 *            The selected target in the process of updating.
	 * @param offset
	 *            The offset of the data chunk in the target memory.
	 * @param data
	 *            The byte array with the received chunk to be written in the
	 *            target memory.
	 * @return True if the chunk was successfully written, False otherwise.
	 */
	public boolean handleNewDataChunk(int targetId, int offset, byte[] data) {
		// Every chunk is counted, whatever the notify mode. The offset is not used: chunks are
		// appended in arrival order.
		downloadSize = downloadSize + data.length; 
		
		String notifyFilePropValue = ConfigurationManager.readParameter(PARAM_FIRMWARE_FILE_NOTIFY);
		
		if (notifyFilePropValue == null) {
			notifyFilePropValue = DEFAULT_FIRMWARE_FILE_NOTIFY;
		}
		
		// If targetId is Midlet Applications, ignore notify file property.
		if (targetId == TARGET_APPLICATION_ID || 
			notifyFilePropValue.equals(VALUE_FIRMWARE_FILE_NOTIFY_FILE) || 
			notifyFilePropValue.equals(VALUE_FIRMWARE_FILE_NOTIFY_BOTH)) {
			
			// Write chunk data, if applicable.
			if (outputStream != null) {
				try {
					outputStream.write(data);
				} catch(IOException e) {
					// On a write failure the chunk hook is not called, and false is returned to
					// the Connector.
					if(ioeFirmwareHook != null && targetId != TARGET_APPLICATION_ID) {
						ioeFirmwareHook.firmwareUpdateError();
					}
					
					ConnectorLogger.getInstance().logException(e);
					return false;
				}
			}
		}
		
		if ((notifyFilePropValue.equals(VALUE_FIRMWARE_FILE_NOTIFY_CHUNK) ||
			 notifyFilePropValue.equals(VALUE_FIRMWARE_FILE_NOTIFY_BOTH)) &&
				ioeFirmwareHook != null && targetId != TARGET_APPLICATION_ID) {
			
			boolean isLast = false;
			
			// With fileSize 1000 and chunks of 400, 400 and 200 bytes, the count goes 400, 800,
			// 1000, so only the third chunk is flagged as the last.
			if (fileSize == downloadSize) {
				isLast = true;
			}
			
			// In chunk or both mode, the hook's answer becomes the result for this chunk.
			return ioeFirmwareHook.dataChunkReceived(data, isLast);
		}
		
		return true;
	}

	/**
	 * Method called when the complete firmware image has been received.
	 * 
	 * @param targetId
	 *            The selected target in the process of updating.
	 * @param fileSize
	 *            The received file size.
	 * @param checksum
	 *            The calculated checksum of the received file.
	 * @return Any of this values, depending on the result of the update process:
	 *         <ul>
	 *         <li><b>0</b>: Success.</li>
	 *         <li><b>2</b>: Error performing update.</li>
	 *         </ul>
	 */
	public int downloadComplete(int targetId, int fileSize, byte[] checksum) {
		// Stays true when no hook is asked, so the Midlet applications target and chunk-only mode
		// always report success.
		boolean success = true;
		
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				// Do nothing.
			}
		}
		
		// State is cleared before the hook runs, so a new transfer starts from zero. filePath is
		// kept, because the hook receives it below.
		outputStream = null;
		this.fileSize = 0;
		downloadSize = 0;
		
		if (targetId != TARGET_APPLICATION_ID) {
			String notifyFilePropValue = ConfigurationManager.readParameter(PARAM_FIRMWARE_FILE_NOTIFY);
			
			if (notifyFilePropValue == null) {
				notifyFilePropValue = DEFAULT_FIRMWARE_FILE_NOTIFY;
			}
			
			if ((notifyFilePropValue.equals(VALUE_FIRMWARE_FILE_NOTIFY_FILE) ||
				 notifyFilePropValue.equals(VALUE_FIRMWARE_FILE_NOTIFY_BOTH)) && 
					ioeFirmwareHook != null && targetId != TARGET_APPLICATION_ID) {
				
				success = ioeFirmwareHook.fileReceived(filePath);
			}
		}
		
		
		// 0 means success and 2 means error, as the Connector expects.
		if (success) {
			return 0;
		} else {
			return 2;
		}
	}

	/**
	 * Method called when the transmission of a firmware image has been aborted
	 * by the server. The partially received file is deleted.
	 * 
	 * @param targetId
	 *        The ID of the target whose update operation has been aborted.
	 * @param status
	 *        The update operation abort reason.
	 */
	public void downloadAbort(int targetId, int status) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				// Do nothing
			}
		}
		
		FileConnection fConn = null;
		try {
			// The file at filePath is removed, whether it was fully or partly written.
			fConn = (FileConnection) Connector.open(FILE_PREFIX + filePath);
		
			if (fConn.exists()) {
				fConn.delete();
			}
		} catch (Exception e) {
			ConnectorLogger.getInstance().logException(e);
		} finally {
			if (fConn != null) {
				try {
					fConn.close();
				} catch (IOException e) {
					// Do nothing
				}
			}
		}
		
		// All transfer state is cleared, so a later abort or completion finds no stale stream or
		// path.
		outputStream = null;
		filePath = null;
		fileSize = 0;
		downloadSize = 0;

		if (ioeFirmwareHook != null && targetId != TARGET_APPLICATION_ID) {
			ioeFirmwareHook.firmwareUpdateError();
		}
	}

	/** 
	 * Method called to reset target and apply firmware.
	 * 
	 * @param targetId
	 *        Target Id.       
	 */
	public void resetTarget(int targetId){
		// Nothing to do for this device.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelviza.connector.java.core.facilities.firmware.FirmwareHook#allowFirmwareUpdates()
	 */
	public boolean allowFirmwareUpdates() {
		return true;
	}
	
	/**
	 * Returns the firmware target with the given identifier.
	 * 
	 * @param targetId
	 *        Firmware target identifier.
	 *        
	 * @return Firmware target with the specified identifier, <b>null</b> if
	 *         there is no target for the given identifier.
	 */
	private FirmwareTarget getTarget(int targetId) {
		for (int i=0; i < firmwareTargets.size(); ++i) {
			FirmwareTarget ft = (FirmwareTarget)firmwareTargets.elementAt(i);
			if (ft.getTarget() == targetId)
				return ft;
		}
		return null;

	}
	
	/**
	 * Returns whether the given name contains a '..' path segment.
	 * 
	 * @param name
	 *        File name to check.
	 * 
	 * @return True if the name contains a parent directory reference.
	 */
	private static boolean hasParentReference(String name) {
		int start = 0;
		int length = name.length();
		// The loop runs to length inclusive so that the last segment is also checked. Both '/' and
		// '\' split segments: "a/../b" and "a\.." match, while "..a" and "..." do not.
		for (int i = 0; i <= length; i++) {
			if (i == length || name.charAt(i) == '/' || name.charAt(i) == '\\') {
				if (i - start == 2 && name.charAt(start) == '.' && name.charAt(start + 1) == '.') {
					return true;
				}
				start = i + 1;
			}
		}
		return false;
	}

}
