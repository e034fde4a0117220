package com.pelviza.connector.java.core.events;

import com.pelviza.connector.java.core.utils.HexUtils;

/**
 * Firmware event class.
 */
public abstract class FirmwareEvent extends Event {

	/**
	 * Firmware update request type.
	 */
	public static final int FIRMWARE_UPDATE_REQUEST = 0;
	
	/**
	 * Firmware update request answer type.
	 */
	public static final int FIRMWARE_UPDATE_REQUEST_ANSWER = 1;
	
	/**
	 * Firmware update complete type.
	 */
	public static final int FIRMWARE_UPDATE_COMPLETE = 2;
	
	/**
	 * Firmware update complete answer type.
	 */
	public static final int FIRMWARE_UPDATE_COMPLETE_ANSWER = 3;
	
	/**
	 * Firmware update binary block type.
	 */
	public static final int FIRMWARE_UPDATE_BINARY_BLOCK = 4;
	
	/**
	 * Firmware update binary block answer type.
	 */
	public static final int FIRMWARE_UPDATE_BINARY_BLOCK_ANSWER = 5;
	
	/**
	 * Firmware update abort type.
	 */
	public static final int FIRMWARE_UPDATE_ABORT = 6;
	
	/**
	 * Firmware update target reset type.
	 */
	public static final int FIRMWARE_UPDATE_TARGET_RESET = 7;
	
	/**
	 * Firmware error type.
	 */
	public static final int FIRMWARE_UPDATE_ERROR = 8;
	
	/**
	 * Firmware target description request type.
	 */
	public static final int FIRMWARE_UPDATE_TARGET_INFO = 9;

	
	/**
	 * Firmware error types
	 */
	public static final int ERROR_INVALID_TARGET = 0x00;
	/**
	 * Each group of codes below restarts at 0x00, so a code has meaning only together with the
	 * event type that carries it.
	 */
	public static final int ERROR_INVALID_OPCODE = 0x01;
	public static final int ERROR_MALFORMED_MESSAGE = 0x02;
	
	
	/**
	 * Update request answer error types
	 */
	public static final int REQUEST_ANSWER_OK = 0x00;
	public static final int REQUEST_ANSWER_DENIED = 0x01;
	public static final int REQUEST_ANSWER_FILE_TOO_LARGE = 0x02;
	public static final int REQUEST_ANSWER_INVALID_VERSION = 0x03;
	public static final int REQUEST_ANSWER_NOT_AUTHENTICATED = 0x04;
	public static final int REQUEST_ANSWER_NOT_ALLOWED = 0x05;
	public static final int REQUEST_ANSWER_REJECT = 0x06;
	public static final int REQUEST_ANSWER_ERROR = 0x07;
	
	
	/**
	 * Update abort error types
	 */
	public static final int ABORT_REASON_SERVER_CLIENT = 0x00;
	public static final int ABORT_REASON_DOWNLOAD_ERROR = 0x01;
	public static final int ABORT_REASON_INVALID_OFFSET = 0x02;
	public static final int ABORT_REASON_UNEXPECTED_BINARY_BLOCK = 0x03;
	public static final int ABORT_REASON_HARDWARE_ERROR = 0x04;

	/**
	 * Update complete answer
	 */
	public static final int UPDATE_COMPLETE_STATUS_OK = 0x00;
	public static final int UPDATE_COMPLETE_STATUS_CHECKSUM_ERROR = 0x01;
	public static final int UPDATE_COMPLETE_STATUS_ERROR = 0x02;

	private static final String TAG_FIRMWARE = "Firmware";
	
	/**
	 * Type of this firmware event.
	 */
	protected int firmwareEventType;

	/**
	 * Target for the firmware.
	 */
	protected int target;

	/**
	 * Private, so only the classes nested in this file can extend FirmwareEvent. This form leaves
	 * target at its default 0.
	 */
	private FirmwareEvent(int firmwareEventType) {
		super(TYPE_FIRMWARE);
		this.firmwareEventType = firmwareEventType;
	}
	
	/**
	 * Both constructors pass 0 to Event. Subclasses adjust severity afterwards through
	 * setSeverity.
	 */
	private FirmwareEvent(int firmwareEventType, int target) {
		super(TYPE_FIRMWARE);
		this.firmwareEventType = firmwareEventType;
		this.target = target;
	}
	
	/**
	 * Create a new firmware error event.
	 * 
	 * @param error Error type.
	 */
	public static FirmwareEvent newFirmwareErrorEvent(int error) {
		// Target stays 0 here, so an ERROR_INVALID_TARGET event built this way logs target '0'.
		return new FirmwareErrorEvent(error);
	}
	
	/**
	 * Create a new firmware error event.
	 * 
	 * @param error Error type.
	 * @param target Target.
	 */
	public static FirmwareEvent newFirmwareErrorEvent(int error, int target) {
		// This factory takes the error first, while the constructor takes the target first, so the
		// arguments are swapped here to match. Both are plain ints, so a mix-up in new calls still
		// compiles.
		return new FirmwareErrorEvent(target, error);
	}
	
	/**
	 * Create a new firmware abort event.
	 * 
	 * @param target Target.
	 * @param reason Abort reason.
	 */
	public static FirmwareEvent newFirmwareAbortEvent(int target, int reason) {
		return new FirmwareUpdateAbortEvent(target, reason);
	}
	
	/**
	 * Create a new firmware update request event.
	 * 
	 * @param target Target.
	 * @param size Image size.
	 * @param fileID File identifier.
	 */
	public static FirmwareEvent newFirmwareUpdateRequestEvent(int target, int size, String fileID) {
		// The fileID is stored as the event's file name and is returned by getFirmwareIDString.
		return new FirmwareUpdateRequestEvent(target, size, fileID);
	}
	
	/**
	 * Create a new firmware update request answer event.
	 * 
	 * @param target Target.
	 * @param reason Request answer reason.
	 */
	public static FirmwareEvent newFirmwareUpdateRequestAnswerEvent(int target, int reason) {
		return new FirmwareUpdateRequestAnswerEvent(target, reason);
	}
	
	/**
	 * Create a new firmware binary block event.
	 * 
	 * @param target Target.
	 * @param offset Offset.
	 */
	public static FirmwareEvent newFirmwareBinaryBlockEvent(int target, int offset) {
		return new FirmwareBinaryBlockEvent(target, offset);
	}
	
	/**
	 * Create a new firmware binary block ACK event.
	 * 
	 * @param target Target.
	 * @param offset Offset.
	 * @param status Status.
	 */
	public static FirmwareEvent newFirmwareBinaryBlockACKEvent(int target, int offset, int status) {
		return new FirmwareBinaryBlockACKEvent(target, offset, status);
	}
	
	/**
	 * Create a new firmware complete event.
	 * 
	 * @param target Target.
	 * @param size Image size.
	 * @param checksum Checksum.
	 */
	public static FirmwareEvent newFirmwareCompleteEvent(int target, int size, byte[] checksum) {
		return new FirmwareCompleteEvent(target, size, checksum);
	}
	
	/**
	 * Create a new firmware complete answer event.
	 * 
	 * @param target Target.
	 * @param version New version.
	 * @param checksum Checksum.
	 * @param status Status.
	 */
	public static FirmwareEvent newFirmwareCompleteAnswerEvent(int target, String version, byte[] checksum, int status) {
		return new FirmwareCompleteAnswerEvent(target, version, checksum, status);
	}
	
	/**
	 * Create a new firmware target reset event.
	 * 
	 * @param target Target.
	 */
	public static FirmwareEvent newFirmwareTargetResetEvent(int target) {
		return new FirmwareTargetResetEvent(target);
	}
	
	/**
	 * Create a new firmware target info event.
	 * 
	 * @param target Target.
	 */
	public static FirmwareEvent newFirmwareTargetInfoEvent(int target) {
		return new FirmwareTargetInfoEvent(target);
	}

	/**
	 * @see com.pelviza.connector.java.core.events.Event#toString()
	 */
	public String toString() {
		return super.toString();
	}
	
	/**
	 * @see Event#getEventTypeTag()
	 */
	public String getEventTypeTag() {
		// All firmware subclasses share this one tag. The kind of firmware event is held in
		// firmwareEventType instead.
		return TAG_FIRMWARE;
	}
	
	
	public static class FirmwareErrorEvent extends FirmwareEvent {
		private int errorType;
		
		/**
		 * Error events are always given error severity, whatever the error code.
		 */
		protected FirmwareErrorEvent(int target, int error) {
			super(FirmwareEvent.FIRMWARE_UPDATE_ERROR, target);
			this.errorType = error;
			setSeverity(SEVERITY_ERROR);
		}
		
		protected FirmwareErrorEvent(int error) {
			super(FirmwareEvent.FIRMWARE_UPDATE_ERROR);
			this.errorType = error;
			setSeverity(SEVERITY_ERROR);
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#toString()
		 */
		public String toString() {
			return super.toString();
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#getEventLogString()
		 */
		public String getEventLogString() {
			String info = "Update firmware error: ";
			// Codes other than the three listed yield only the prefix, with nothing after the
			// colon.
			switch (errorType) {
			case ERROR_INVALID_TARGET:
				return info + "Invalid target '" + target + "'.";
			case ERROR_INVALID_OPCODE:
				return info + "Received invalid opcode.";
			case ERROR_MALFORMED_MESSAGE:
				return info + "Malformed message.";
			}
			return info;
		}
		
		/**
		 * Returns the error type returned by the server.
		 * 
		 * @return The error type of the received firmware error message.
		 */
		public int getErrorType() {
			return errorType;
		}
	}
	
	
	public static class FirmwareUpdateAbortEvent extends FirmwareEvent {
		private int reason;
		
		/**
		 * Aborts are always given error severity, whatever the reason.
		 */
		protected FirmwareUpdateAbortEvent(int target, int reason) {
			super(FirmwareEvent.FIRMWARE_UPDATE_ABORT, target);
			this.reason = reason;
			setSeverity(SEVERITY_ERROR);
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#toString()
		 */
		public String toString() {
			return super.toString();
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#getEventLogString()
		 */
		public String getEventLogString() {
			String info = "Firmware update aborted in target '" + target + "' due to ";
			// An unknown reason leaves the sentence ending in "due to ".
			switch (reason) {
			case ABORT_REASON_SERVER_CLIENT:
				return info + "client/server request.";
			case ABORT_REASON_DOWNLOAD_ERROR:
				return info + "unspecified error found.";
			case ABORT_REASON_INVALID_OFFSET:
				return info + "invalid offset received.";
			case ABORT_REASON_UNEXPECTED_BINARY_BLOCK:
				return info + "unexpected binary block received.";
			case ABORT_REASON_HARDWARE_ERROR:
				return info + "hardware error.";
			}
			return info;
		}
		
		/**
		 * Returns the abort reason of the firmware update.
		 * 
		 * @return The abort reason of the firmware update.
		 */
		public int getAbortReason() {
			return reason;
		}
	}
	
	
	public static class FirmwareUpdateRequestEvent extends FirmwareEvent {
		private int size;
		private String fileName;
		
		protected FirmwareUpdateRequestEvent(int target, int size, String fileName) {
			super(FirmwareEvent.FIRMWARE_UPDATE_REQUEST, target);
			this.size = size;
			this.fileName = fileName;
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#toString()
		 */
		public String toString() {
			return super.toString();
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#getEventLogString()
		 */
		public String getEventLogString() {
			StringBuffer message = new StringBuffer("Received firmware update request for target '");
			message.append(target).append("' with size '").append(size).append("' and file '");
			message.append(fileName).append("'.");
			return message.toString();
		}
		
		/**
		 * Returns the size for the firmware image.
		 * 
		 * @return The firmware size received in firmware request.
		 */
		public int getSize() {
			return size;
		}
		
		/**
		 * Returns the firmware identifier.
		 * 
		 * @return The firmware identifier received in firmware request.
		 */
		public String getFirmwareIDString() {
			return fileName;
		}
	}
	
	public static class FirmwareUpdateRequestAnswerEvent extends FirmwareEvent {
		private int requestAnswer;
		
		protected FirmwareUpdateRequestAnswerEvent(int target, int requestAnswer) {
			super(FirmwareEvent.FIRMWARE_UPDATE_REQUEST_ANSWER, target);
			this.requestAnswer = requestAnswer;
			// Every answer other than REQUEST_ANSWER_OK raises severity to 2, including codes not
			// listed in the log switch.
			if (requestAnswer != REQUEST_ANSWER_OK)
				setSeverity(SEVERITY_ERROR);
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#toString()
		 */
		public String toString() {
			return super.toString();
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#getEventLogString()
		 */
		public String getEventLogString() {
			switch (requestAnswer) {
			case REQUEST_ANSWER_OK:
				return "Update firmware request accepted.";
				
			case REQUEST_ANSWER_DENIED:
				return "Error, update firmware request denied.";
			case REQUEST_ANSWER_FILE_TOO_LARGE:
				return "Error, update firmware request cannot be accepted due to file size too large.";
			case REQUEST_ANSWER_INVALID_VERSION:
				return "Error, update firmware request cannot be accepted due to invalid firmware version.";
			case REQUEST_ANSWER_NOT_AUTHENTICATED:
				return "Error, cannot accept firmware update, not authenticated.";
			case REQUEST_ANSWER_NOT_ALLOWED:
				return "Error, update firmware is not allowed.";
			case REQUEST_ANSWER_REJECT:
				return "Error, firmware update request rejected";
			case REQUEST_ANSWER_ERROR:
				return "Error occurred while processing update firmware request.";
			// Unknown answer codes log an empty string, even though their severity was raised in
			// the constructor.
			default:
				return "";
			}
		}
		
		/**
		 * Returns the request answer received from the server.
		 * 
		 * @return The request answer received from the server.
		 */
		public int getRequestAnswer() {
			return requestAnswer;
		}
	}
	
	
	public static class FirmwareBinaryBlockEvent extends FirmwareEvent {
		private int offset;
		
		protected FirmwareBinaryBlockEvent(int target, int offset) {
			super(FirmwareEvent.FIRMWARE_UPDATE_BINARY_BLOCK, target);
			// Binary blocks are given debug severity. The request, complete, reset and info events
			// make no setSeverity call.
			setSeverity(SEVERITY_DEBUG);
			this.offset = offset;
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#toString()
		 */
		public String toString() {
			return super.toString();
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#getEventLogString()
		 */
		public String getEventLogString() {
			StringBuffer message = new StringBuffer("Received binary data block for target '");
			message.append(target).append("' with offset '").append(offset).append("'.");
			return message.toString();
		}
		
		/**
		 * Returns the offset received in binary block.
		 * 
		 * @return The offset received in binary block.
		 */
		public int getOffset() {
			return offset;
		}
		
	}
	
	public static class FirmwareBinaryBlockACKEvent extends FirmwareEvent {
		private int status;
		private int offset;
		
		protected FirmwareBinaryBlockACKEvent(int target, int offset, int status) {
			super(FirmwareEvent.FIRMWARE_UPDATE_BINARY_BLOCK_ANSWER, target);
			this.status = status;
			this.offset = offset;
			
			// Any nonzero status counts as a failure, both here and in the log text. No particular
			// nonzero value is told apart.
			if (status != 0) {
				setSeverity(SEVERITY_ERROR);
			}
			else {
				setSeverity(SEVERITY_DEBUG);
			}
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#toString()
		 */
		public String toString() {
			return super.toString();
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#getEventLogString()
		 */
		public String getEventLogString() {
			if (status == 0) {
				StringBuffer message = new StringBuffer("Binary block with offset '");
				message.append(offset).append("' for target '").append(target);
				message.append("' successfully handled.");
				return message.toString();
			}
			else {
				StringBuffer message = new StringBuffer("Error handling binary block with offset '");
				message.append(offset).append("' for target '").append(target);
				message.append("'.");
				return message.toString();
			}
		}
		
		/**
		 * Returns the offset received in binary block.
		 * 
		 * @return The offset received in binary block.
		 */
		public int getOffset() {
			return offset;
		}
		
		/**
		 * Returns the status of the binary block message received.
		 * 
		 * @return The status of the binary block message received.
		 */
		public int getStatus() {
			return status;
		}
	}
	
	public static class FirmwareCompleteEvent extends FirmwareEvent {
		private int size;
		private byte[] checksum; 
		
		protected FirmwareCompleteEvent(int target, int size, byte[] checksum) {
			super(FirmwareEvent.FIRMWARE_UPDATE_COMPLETE, target);
			this.size = size;
			// The array is stored and returned as given, not copied, so changes made through
			// either reference show in the event.
			this.checksum = checksum;
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#toString()
		 */
		public String toString() {
			return super.toString();
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#getEventLogString()
		 */
		public String getEventLogString() {
			StringBuffer message = new StringBuffer("Received firmware update completed message for target '");
			message.append(target).append("'. Image size: ").append(size).append(". Server calculated CRC: ");
			// The server checksum is written as hex through HexUtils, after the image size.
			message.append(HexUtils.byteArrayToHexString(checksum));
			return message.toString();
		}
		
		/**
		 * Returns the size for the firmware image.
		 * 
		 * @return The size for the firmware image.
		 */
		public int getSize() {
			return size;
		}
		
		/**
		 * Returns the checksum for the firmware image.
		 * 
		 * @return The checksum for the firmware image.
		 */
		public byte[] getChecksum() {
			return checksum;
		}
		
	}
	
	public static class FirmwareCompleteAnswerEvent extends FirmwareEvent {
		private int status;
		private String version;
		private byte[] checksum;
		
		protected FirmwareCompleteAnswerEvent(int target, String version, byte[] checksum, int status) {
			super(FirmwareEvent.FIRMWARE_UPDATE_COMPLETE_ANSWER, target);
			this.version = version;
			// As with FirmwareCompleteEvent, the checksum array is kept by reference, not copied.
			this.checksum = checksum;
			this.status = status;
			// Any status other than UPDATE_COMPLETE_STATUS_OK raises severity to 2, including
			// values outside the three defined codes.
			if (this.status != UPDATE_COMPLETE_STATUS_OK)
				setSeverity(SEVERITY_ERROR);
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#toString()
		 */
		public String toString() {
			return super.toString();
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#getEventLogString()
		 */
		public String getEventLogString() {
			switch (status) {
			case UPDATE_COMPLETE_STATUS_OK:
		        return new StringBuffer("Firmware update operation for target '").append(target)
		                .append("' completed successfully. New firmware target version: ").append(version)
		                .append(".").toString();
			// Both failure statuses log the same text with the device checksum. The new version is
			// reported only on success.
			case UPDATE_COMPLETE_STATUS_ERROR:	
			case UPDATE_COMPLETE_STATUS_CHECKSUM_ERROR:
		        return new StringBuffer("Firmware update operation for target '").append(target)
		                .append("' failed. Device calculated CRC: ").append(HexUtils.byteArrayToHexString(checksum))
		                .append(".").toString();
			}
			// A status outside the three known ones logs an empty string, even though its severity
			// was raised at construction.
			return "";
		}
		
		/**
		 * Returns the new version of the firmware image.
		 * 
		 * @return The new version of the firmware image.
		 */
		public String getVersion() {
			return version;
		}
		
		/**
		 * Returns the checksum for the firmware image.
		 * 
		 * @return The checksum for the firmware image.
		 */
		public byte[] getChecksum() {
			return checksum;
		}
		
		/**
		 * Returns the status of the firmware update complete answer.
		 * 
		 * @return The status of the firmware update complete answer.
		 */
		public int getStatus() {
			return status;
		}
		
	}
	
	public static class FirmwareTargetResetEvent extends FirmwareEvent {
		
		protected FirmwareTargetResetEvent(int target) {
			super(FirmwareEvent.FIRMWARE_UPDATE_TARGET_RESET, target);
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#toString()
		 */
		public String toString() {
			return super.toString();
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#getEventLogString()
		 */
		public String getEventLogString() {
			StringBuffer message = new StringBuffer("Received firmware target reset request for target '");
			message.append(target).append("'.");
			return message.toString();
		}

	}
	
	public static class FirmwareTargetInfoEvent extends FirmwareEvent {
		
		protected FirmwareTargetInfoEvent(int target) {
			super(FirmwareEvent.FIRMWARE_UPDATE_TARGET_INFO, target);
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#toString()
		 */
		public String toString() {
			return super.toString();
		}
		
		/**
		 * @see com.pelviza.connector.java.core.events.Event#getEventLogString()
		 */
		public String getEventLogString() {
			StringBuffer message = new StringBuffer("Received firmware target information request for target '");
			message.append(target).append("'.");
			return message.toString();
		}
		
	}
}
