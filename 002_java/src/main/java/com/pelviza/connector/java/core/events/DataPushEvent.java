package com.pelviza.connector.java.core.events;

/**
 * Abstract data push event.
 * 
 * The notifyDataPushEvent method of EventsListener is called when a new 
 * data push related event occurs.
 * 
 * DataPushEvent is extended by different events, all these events are 
 * listed by the types attribute. You can instantiate and new event by using 
 * DataPushEvent.new<event>(); or by using the corresponding inner class.
 */
public abstract class DataPushEvent extends Event {

	/* DataPushEvent possible types. */
	public static final int DATA_PUSH_REQUEST = 0;
	/**
	 * These types are stored in dataPushEventType, not in the Event type, which is always
	 * TYPE_DATA_PUSH.
	 */
	public static final int DATA_PUSH_STATUS = 1;
	
	/** DataPushStatusEvent possible status values. */
	public static final byte STATUS_SUCCESS = 0;
	/**
	 * The status constants are bytes, but the status field is an int; they are compared after
	 * widening.
	 */
	public static final byte STATUS_BAD_REQUEST = 1;
	public static final byte STATUS_UNAVAILABLE = 2;
	public static final byte STATUS_SERVER_ERROR = 3;
	
	/* Tag of the event type. */
	private static final String TAG_DATA = "Data push";
	
	/** Path. */
	protected String path;
	
	/** Type of this data push event. */
	protected int dataPushEventType;

	/**
	 * Class constructor. 
	 * 
	 * @param dataPushEventType Type of the data push event defined by the 
	 * accepted types related to a data push event.
	 * @param path File path.
	 */
	protected DataPushEvent(int dataPushEventType, String path) {
		// Every data push event starts with info severity. Only a status event with a non-success
		// status raises it.
		super(TYPE_DATA_PUSH);
		this.dataPushEventType = dataPushEventType;
		this.path = path;
	}

	/**
	 * Creates a new instance of a DataPushEvent type that is 'Data push'.
	 * 
	 * @param path Path of the data push event.
	 * 
	 * @return A new data push event with the specified path.
	 */
	public static DataPushEvent newDataPushRequestEvent(String path) {
		return new DataPushRequestEvent(path);
	}
	
	/**
	 * Creates a new instance of a DataPushEvent type that is 'Data push Status'.
	 * 
	 * @param path Path of the data push event.
	 * @param status Status of the data push process.
	 * @param message An informative message for the status.
	 * 
	 * @return A new data push status event with the specified path, status and
	 * 		   message.
	 */
	public static DataPushEvent newDataPushStatusEvent(String path, int status, String message) {
		// status is not checked against the STATUS_ constants; unknown values are kept as given.
		return new DataPushStatusEvent(path, status, message);
	}

	/**
	 * Returns the data push event path.
	 * 
	 * @return The path related to this data push notification.
	 */
	public String getPath() {
		return this.path;
	}
	
	/**
	 * Returns the type of the data push event.
	 * 
	 * @return Data push event type.
	 */
	public int getDataPushEventType() {
		return this.dataPushEventType;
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
		return TAG_DATA;
	}

	/**
	 * DataPushRequestEvent. 
	 * 
	 * This notification will be sent when the Digi Remote Manager wants to 
	 * get a file from the Cloud Connector.
	 * 
	 * Call DataPushEvent.newDataPushRequestEvent to create a new instance of 
	 * this event type.
	 */
	public static class DataPushRequestEvent extends DataPushEvent {

		/**
		 * Class constructor. 
		 * 
		 * @param path Path of the event.
		 */
		protected DataPushRequestEvent(String path) {
			super(DATA_PUSH_REQUEST, path);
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
			return "Data push requested for file '" + this.path + "'";
		}
	}

	/**
	 * DataPushStatusEvent. 
	 *  
	 * This type of notification is sent by the server after trying to get the 
	 * file that the Cloud Connector has sent. It notifies the client of the 
	 * success or failure of the requested file upload.
	 * 
	 * Call DataPushEvent.newDataPushStatusEvent to create a new instance of this 
	 * event type.
	 */
	public static class DataPushStatusEvent extends DataPushEvent {
		
		/* Status of the data push event. */
		private int status;
		/* Informative message for the status. */
		private String message;

		/**
		 * Class constructor. 
		 * 
		 * @param path Path of the event.
		 * @param status Status of the data push process.
		 * @param message An informative message for the status.
		 * 
		 * @see DataPushEvent#STATUS_SUCCESS
		 * @see DataPushEvent#STATUS_BAD_REQUEST
		 * @see DataPushEvent#STATUS_UNAVAILABLE
		 * @see DataPushEvent#STATUS_SERVER_ERROR
		 */
		protected DataPushStatusEvent(String path, int status, String message) {
			super(DATA_PUSH_STATUS, path);
			this.status = status;
			this.message = message;
			
			// Any status other than STATUS_SUCCESS, unknown values included, gives error severity.
			if (status != STATUS_SUCCESS)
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
			// For example, path "a.txt", status 1 and message "x" give "Upload process of file
			// 'a.txt' failed. Some portion of the request was invalid. x".
			String text = "Upload process of file '" + this.path + "' ";
			if (this.status == STATUS_SUCCESS)
				text += "succeed. ";
			else
				text += "failed. ";
			
			text += getStatusMessage();
			
			// A null message adds nothing. An empty one adds a trailing space.
			if (message != null)
				text += " " + message;
			
			return text;
		}
		
		/**
		 * Returns a string related to the response status.
		 * 
		 * @return The string representation of the response status.
		 */
		public String getStatusMessage() {
			switch (status) {
				case STATUS_SUCCESS:
					return "Request successfully handled.";
				case STATUS_BAD_REQUEST:
					return "Some portion of the request was invalid.";
				case STATUS_UNAVAILABLE:
					return "Service unavailable due to overload or other issues.";
				case STATUS_SERVER_ERROR:
					return "Server encountered an error handling this request.";
			}
			
			// Unknown status values get the same text as STATUS_SERVER_ERROR.
			return "Server encountered an error handling this request.";
		}
		
		/**
		 * Returns the data push response status.
		 * 
		 * @return Status of the data push request.
		 */
		public int getStatus() {
			return this.status;
		}

		/**
		 * Returns the data push response message.
		 * 
		 * @return Message of the data push request.
		 */
		public String getMessage() {
			return this.message;
		}
	}
}
