package com.pelviza.connector.java.core.events;

/**
 * Abstract file system event.
 * 
 * The notifyFileSystemEvent method of EventsListener is called when a new 
 * file system event occurs.
 * 
 * FileSystemEvent is extended by different events, all these events are
 * listed by the types attribute. You can instantiate and new event by using
 * FileSystemEvent.new <event>(); or by using the corresponding inner class.
 */
public abstract class FileSystemEvent extends Event {

	/* FileSystemEvent possible types. */
	/** File System Event Type: Upload a file. */
	public static final int FILE_UPLOAD = 0;
	/** File System Event Type: Download a file. */
	public static final int FILE_DOWNLOAD = 1;
	/** File System Event Type: List a folder. */
	public static final int FILE_LIST = 2;
	/** File System Event Type: Remove a file. */
	public static final int FILE_REMOVE = 3;
	/** File System Event Type: Error. */
	public static final int FILE_ERROR = 4;

	/* FileSystemErrorEvent possible actions and error types. */
	/** File System Error Event Type: Fatal Error. */
	public static final int ERROR_FATAL = 0;
	/** File System Error Event Type: Path not found. */
	public static final int ERROR_PATH_NOT_FOUND = 1;
	/** File System Error Event Type: Request Format Error. */
	public static final int ERROR_REQUEST_FORMAT_ERROR = 3;
	/** File System Error Event Type: Insufficient Storage Size. */
	public static final int ERROR_INSUFFICENT_STORAGE = 2;
	/** File System Error Event Type: Invalid Parameter(s). */
	public static final int ERROR_INVALID_PARAMETER = 4;
	/** File System Error Event Type: Out of memory. */
	public static final int ERROR_OUT_OF_MEMORY = 5;
	/** File System Error Event Type: Permission denied. */
	public static final int ERROR_PERMISSION_DENIED = 6;

	/* Tag of the event type. */
	private static final String TAG_FILE_SYSTEM = "File system";

	/** Path. */
	protected String path;

	/** Type of this file system event. */
	protected int fileSystemEventType;

	/**
	 * Class constructor.
	 * 
	 * @param fileSystemEventType Type of the file system event defined by the 
	 * accepted types related to a filesystem event.
	 * @param path File path.
	 */
	private FileSystemEvent(int fileSystemEventType, String path) {
		// The constructor is private, so only the nested classes in this file can extend
		// FileSystemEvent. The severity starts as info.
		super(TYPE_FILE_SYSTEM);
		this.fileSystemEventType = fileSystemEventType;
		this.path = path;
	}

	/**
	 * Creates a new instance of a FileSystemEvent type that is 'File upload'.
	 * 
	 * @param path File path.
	 * 
	 * @return A new file upload event with the specified path.
	 */
	public static FileSystemEvent newFileUploadEvent(String path) {
		return new FileUploadEvent(path);
	}

	/**
	 * Creates a new instance of a FileSystemEvent type that is 'File download'.
	 * 
	 * @param path File path.
	 * 
	 * @return A new file download event with the specified path.
	 */
	public static FileSystemEvent newFileDownloadEvent(String path) {
		return new FileDownloadEvent(path);
	}

	/**
	 * Creates a new instance of a FileSystemEvent type that is 'File list'.
	 * 
	 * @param path File path.
	 * 
	 * @return A new file list event with the specified path.
	 */
	public static FileSystemEvent newFileListEvent(String path) {
		return new FileListEvent(path);
	}

	/**
	 * Creates a new instance of a FileSystemEvent type that is 'File remove'.
	 * 
	 * @param path File path.
	 * 
	 * @return A new remove file event with the specified path.
	 */
	public static FileSystemEvent newRemoveFileEvent(String path) {
		return new FileRemoveEvent(path);
	}

	/**
	 * Creates a new instance of a FileSystemEvent type that is 'File system
	 * error' for retrieval of action and error type.
	 * 
	 * @param action Action that failed.
	 * @param path File path.
	 * @param errorType Type of the error event.
	 * 
	 * @return A new file system error event.
	 * 
	 * @see FileSystemEvent#ERROR_FATAL
	 * @see FileSystemEvent#ERROR_INSUFFICENT_STORAGE
	 * @see FileSystemEvent#ERROR_INVALID_PARAMETER
	 * @see FileSystemEvent#ERROR_OUT_OF_MEMORY
	 * @see FileSystemEvent#ERROR_PATH_NOT_FOUND
	 * @see FileSystemEvent#ERROR_PERMISSION_DENIED
	 * @see FileSystemEvent#ERROR_REQUEST_FORMAT_ERROR
	 */
	public static FileSystemEvent newFileSystemErrorEvent(int action,
														  String path,
														  int errorType) {
		// The factory takes (action, path, errorType), but the constructor takes (path, action,
		// errorType); the arguments are reordered here.
		return new FileSystemErrorEvent(path, action, errorType);
	}
	
	/**
	 * Creates a new instance of a FileSystemEvent type that is 'File system
	 * error' for retrieval of action and error type.
	 * 
	 * @param errorType Type of the error event.
	 * 
	 * @return A new file system error event.
	 * 
	 * @see FileSystemEvent#ERROR_FATAL
	 * @see FileSystemEvent#ERROR_INSUFFICENT_STORAGE
	 * @see FileSystemEvent#ERROR_INVALID_PARAMETER
	 * @see FileSystemEvent#ERROR_OUT_OF_MEMORY
	 * @see FileSystemEvent#ERROR_PATH_NOT_FOUND
	 * @see FileSystemEvent#ERROR_PERMISSION_DENIED
	 * @see FileSystemEvent#ERROR_REQUEST_FORMAT_ERROR
	 */
	public static FileSystemEvent newFileSystemErrorEvent(int errorType) {
		// This form has no path and no action; see the constructor it calls for how the log text
		// then looks.
		return new FileSystemErrorEvent(errorType);
	}
	
	/**
	 * Returns the event path.
	 * 
	 * @return Path related to this notification.
	 */
	public String getPath() {
		return this.path;
	}

	/**
	 * Returns the type of the file system event.
	 * 
	 * @return File system event type.
	 */
	public int getFileSystemEventType() {
		return this.fileSystemEventType;
	}

	/**
	 * Returns a String version of the event.
	 * 
	 * @return The String conversion of the event.
	 */
	public String toString() {
		return super.toString();
	}

	/**
	 * Returns the Event type tag.
	 * 
	 * @return The Event type tag.
	 */
	public String getEventTypeTag() {
		return TAG_FILE_SYSTEM;
	}

	/**
	 * FileUploadEvent.
	 * 
	 * This event is sent when the Digi Remote Manager wants to upload a file.
	 * 
	 * Call FileSystemEvent.newFileUploadEvent to create a new instance of this
	 * event type.
	 */
	public static class FileUploadEvent extends FileSystemEvent {

		/**
		 * Class constructor. 
		 * 
		 * @param path Path related to the event.
		 */
		protected FileUploadEvent(String path) {
			super(FILE_UPLOAD, path);
		}

		/**
		 * Returns a String version of the event.
		 * 
		 * @return The String conversion of the event.
		 */
		public String toString() {
			return super.toString();
		}

		/**
		 * Returns a string related to the event.
		 * 
		 * @return The string representation of the event.
		 */
		public String getEventLogString() {
			return "File upload requested for '" + this.path + "'";
		}
	}

	/**
	 * FileDownloadEvent.
	 * 
	 * This event is sent when the Digi Remote Manager wants to download a
	 * file.
	 * 
	 * Call FileSystemEvent.newFileDownloadEvent to create a new instance of
	 * this event type.
	 */
	public static class FileDownloadEvent extends FileSystemEvent {

		/**
		 * Class constructor. 
		 * 
		 * @param path Path related to the event.
		 */
		protected FileDownloadEvent(String path) {
			super(FILE_DOWNLOAD, path);
		}

		/**
		 * Returns a String version of the event.
		 * 
		 * @return The String conversion of the event.
		 */
		public String toString() {
			return super.toString();
		}

		/**
		 * Returns a string related to the event.
		 * 
		 * @return The string representation of the event.
		 */
		public String getEventLogString() {
			return "File download requested for '" + this.path + "'";
		}
	}

	/**
	 * FileListEvent.
	 * 
	 * This event is sent when the Digi Remote Manager wants to obtain a file
	 * list.
	 * 
	 * Call FileSystemEvent.newFileListEvent to create a new instance of this
	 * event type.
	 */
	public static class FileListEvent extends FileSystemEvent {

		/**
		 * Class constructor. 
		 * 
		 * @param path Path related to the event.
		 */
		protected FileListEvent(String path) {
			super(FILE_LIST, path);
		}

		/**
		 * Returns a String version of the event.
		 * 
		 * @return The String conversion of the event.
		 */
		public String toString() {
			return super.toString();
		}

		/**
		 * Returns a string related to the event.
		 * 
		 * @return The string representation of the event.
		 */
		public String getEventLogString() {
			return "File list requested in '" + this.path + "'";
		}
	}

	/**
	 * FileRemoveEvent.
	 * 
	 * This event is sent when the Digi Remote Manager wants to remove a file.
	 * 
	 * Call FileSystemEvent.newRemoveFileEvent to create a new instance of this
	 * event type.
	 */
	public static class FileRemoveEvent extends FileSystemEvent {

		/**
		 * Class constructor. 
		 * 
		 * @param path Path related to the event.
		 */
		protected FileRemoveEvent(String path) {
			super(FILE_REMOVE, path);
		}

		/**
		 * Returns a String version of the event.
		 * 
		 * @return The String conversion of the event.
		 */
		public String toString() {
			return super.toString();
		}

		/**
		 * Returns a string related to the event.
		 * 
		 * @return The string representation of the event.
		 */
		public String getEventLogString() {
			return "File removal requested for '" + this.path + "'";
		}
	}

	/**
	 * FileSystemErrorEvent.
	 * 
	 * This event is sent when any error on the file system operations is
	 * encountered.
	 * 
	 * Call FileSystemEvent.newFileSystemErrorEvent to create a new instance of
	 * this event type.
	 */
	public static class FileSystemErrorEvent extends FileSystemEvent {

		/** Type of the error. */
		private int errorType;
		
		/** Action. */
		private int action;

		/**
		 * Class constructor. 
		 * 
		 * @param path Path related to the event.
		 * @param action Action related to the event.
		 * @param errorType Type of the error event.
		 * 
		 * @see FileSystemEvent#ERROR_FATAL
		 * @see FileSystemEvent#ERROR_INSUFFICENT_STORAGE
		 * @see FileSystemEvent#ERROR_INVALID_PARAMETER
		 * @see FileSystemEvent#ERROR_OUT_OF_MEMORY
		 * @see FileSystemEvent#ERROR_PATH_NOT_FOUND
		 * @see FileSystemEvent#ERROR_PERMISSION_DENIED
		 * @see FileSystemEvent#ERROR_REQUEST_FORMAT_ERROR
		 */
		protected FileSystemErrorEvent(String path, int action, int errorType) {
			// action should be one of FILE_UPLOAD, FILE_DOWNLOAD, FILE_LIST or FILE_REMOVE; any
			// other value gives an empty message prefix.
			super(FILE_ERROR, path);
			this.action = action;
			this.errorType = errorType;
			setSeverity(SEVERITY_ERROR);
		}
		
		/**
		 * Class constructor. 
		 * 
		 * @param errorType Type of the error event.
		 * 
		 * @see FileSystemEvent#ERROR_FATAL
		 * @see FileSystemEvent#ERROR_INSUFFICENT_STORAGE
		 * @see FileSystemEvent#ERROR_INVALID_PARAMETER
		 * @see FileSystemEvent#ERROR_OUT_OF_MEMORY
		 * @see FileSystemEvent#ERROR_PATH_NOT_FOUND
		 * @see FileSystemEvent#ERROR_PERMISSION_DENIED
		 * @see FileSystemEvent#ERROR_REQUEST_FORMAT_ERROR
		 */
		protected FileSystemErrorEvent(int errorType) {
			// No action failed, so the log text is the error alone.
			super(FILE_ERROR, null);
			this.action = FILE_ERROR;
			this.errorType = errorType;
			setSeverity(SEVERITY_ERROR);
		}
		
		/**
		 * Returns a String version of the event.
		 * 
		 * @return The String conversion of the event.
		 */
		public String toString() {
			return super.toString();
		}

		/**
		 * Returns a string related to the event.
		 * 
		 * @return The string representation of the event.
		 */
		public String getEventLogString() {
			String message = getActionErrorMessage();
			
			// The path and its ": " separator are added only for a non-empty path. For example,
			// "Error removing file 'a.txt': Permission denied."
			if (this.path != null && this.path.length() > 0)
				message += " '" + this.path + "': ";
			// The ERROR_ values are not in declaration order; for example,
			// ERROR_INSUFFICENT_STORAGE is 2 and ERROR_REQUEST_FORMAT_ERROR is 3.
			// Unknown values have no case and return only the prefix.
			switch (this.errorType) {
				case ERROR_FATAL:
					return message + "Fatal error.";
				case ERROR_PATH_NOT_FOUND:
					return message + "Path not found.";
				case ERROR_INSUFFICENT_STORAGE:
					return message + "Insufficient storage size.";
				case ERROR_INVALID_PARAMETER:
					return message + "Invalid parameter(s).";
				case ERROR_OUT_OF_MEMORY:
					return message + "Out of memory.";
				case ERROR_PERMISSION_DENIED:
					return message + "Permission denied.";
				case ERROR_REQUEST_FORMAT_ERROR:
					return message + "Request format error.";
			}
			return message;
		}

		/**
		 * Returns a string related to the action error.
		 * 
		 * @return The string representation of the action error.
		 */
		private String getActionErrorMessage() {
			switch (this.action) {
				case FILE_UPLOAD:
					return "Error uploading file";
				case FILE_DOWNLOAD:
					return "Error downloading file";
				case FILE_REMOVE:
					return "Error removing file";
				case FILE_LIST:
					// This text is meant to be followed by the quoted folder path, e.g. "Error
					// listing files of '/tmp': ".
					return "Error listing files of";
			}
			
			// FILE_ERROR and unknown actions give an empty prefix, so the message starts at the
			// path or the error text.
			return "";
		}
		
		/**
		 * Returns the failed action.
		 * 
		 * @return Failed action.
		 */
		public int getAction() {
			return action;
		}
		
		/**
		 * Returns the error type.
		 * 
		 * @return Error type.
		 */
		public int getErrorType() {
			return errorType;
		}
	}
}
