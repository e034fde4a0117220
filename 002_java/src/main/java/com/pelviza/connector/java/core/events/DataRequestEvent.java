package com.pelviza.connector.java.core.events;

import com.pelviza.connector.java.core.utils.HexUtils;

/**
 * Abstract data request event.
 * 
 * The notifyDataRequestEvent method of ConnectorListener is called when a new 
 * data request related event occurs.
 * 
 * DataRequestEvent is extended by different events, all these events are
 * listed by the types attribute. You can instantiate and new event by using
 * DataRequestEvent.new<event>(); or by using the corresponding inner class.
 */
public abstract class DataRequestEvent extends Event {

	/* DataRequestEvent possible types. */
	public static final int DATA_REQUEST_REQUEST = 0;
	public static final int DATA_REQUEST_ANSWER = 1;
	public static final int DATA_REQUEST_ERROR = 2;

	/* Tag of the event type. */
	private static final String TAG_DATA_REQUEST = "Data request";

	/** Target for the data request event. */
	protected String target;

	/** Type of this data request event. */
	protected int dataRequestEventType;

	/**
	 * Class constructor. 
	 * 
	 * @param dataRequestType Type of the data request event defined by the 
	 * accepted types related to a data request event.
	 * @param target Target of the event.
	 */
	private DataRequestEvent(int dataRequestType, String target) {
		// Because the constructor is private, only the nested classes in this file can extend
		// DataRequestEvent.
		super(TYPE_DATA_REQUEST);
		this.dataRequestEventType = dataRequestType;
		this.target = target;
	}

	/**
	 * Creates a new instance of a DataRequestEvent of type 'Data request'.
	 * 
	 * This event is sent when the server needs information from the device
	 * 
	 * @param target Target of the event.
	 * @param data Data of the event.
	 * 
	 * @return Newly created data request event.
	 */
	public static DataRequestEvent newDataRequestEvent(String target, byte[] data) {
		// The byte[] overload marks the data as binary, so it is logged as hex. The String
		// overload logs it as text.
		return new DataRequestTargetEvent(target, data);
	}
	
	/**
	 * Creates a new instance of a DataRequestEvent of type 'Data request'.
	 * 
	 * This event is sent when the server needs information from the device
	 * 
	 * @param target Target of the event.
	 * @param data Data of the event.
	 * 
	 * @return Newly created data request event.
	 */
	public static DataRequestEvent newDataRequestEvent(String target, String data) {
		return new DataRequestTargetEvent(target, data);
	}
	
	/**
	 * Creates a new instance ofa DataRequestEvent of type 'Data request answer'.
	 * 
	 * This event is sent when informing the server after a data request has been received.
	 * 
	 * @param target Target of the event.
	 * @param data Data of the event.
	 * 
	 * @return Newly created data request answer event.
	 */
	public static DataRequestEvent newDataRequestAnswerEvent(String target, byte[] data) {
		return new DataRequestAnswerEvent(target, data);
	}

	/**
	 * Creates a new instance ofa DataRequestEvent of type 'Data request answer'.
	 * 
	 * This event is sent when informing the server after a data request has been received.
	 * 
	 * @param target Target of the event.
	 * @param data Data of the event.
	 * 
	 * @return Newly created data request answer event.
	 */
	public static DataRequestEvent newDataRequestAnswerEvent(String target, String data) {
		return new DataRequestAnswerEvent(target, data);
	}
	
	/**
	 * Creates a new instance ofa DataRequestEvent of type 'Data request error'.
	 * 
	 * This event is sent when informing the server after an error in the data request has been received.
	 * 
	 * @param target Target of the event.
	 * 
	 * @return Newly created data request error event.
	 */
	public static DataRequestEvent newDataRequestErrorEvent(String target) {
		return new DataRequestErrorEvent(target);
	}

	/**
	 * Returns the target of the data request event.
	 * 
	 * @return The target related to this data request.
	 */
	public String getTarget() {
		return this.target;
	}

	/**
	 * Returns the type of the data request.
	 * 
	 * @return Data request event type.
	 */
	public int getDataRequestEventType() {
		return this.dataRequestEventType;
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
		return TAG_DATA_REQUEST;
	}

	/**
	 * DataRequestTargetEvent.
	 * 
	 * This event is sent to notify that the Cloud Connector server needs information from the device.
	 * 
	 * Call DataRequestEvent.newDataRequestEvent to create a new instance of
	 * this event type.
	 */
	public static class DataRequestTargetEvent extends DataRequestEvent {
		
		/** Data carried by the event. */
		private byte[] data;
		
		/** Indicates if the is binary data. */
		private boolean isBinary = false;

		/**
		 * Class constructor. 
		 * 
		 * @param target Target related to the event.
		 * @param data Data of the event.
		 */
		protected DataRequestTargetEvent(String target, String data) {
			super(DATA_REQUEST_REQUEST, target);
			// getBytes uses the platform default charset; getDataString decodes with the same
			// default, so text round-trips on one platform. A null data string throws
			// NullPointerException here.
			this.data = data.getBytes();
		}
		
		/**
		 * Class constructor. 
		 * 
		 * @param target Target related to the event.
		 * @param data Data of the event.
		 */
		protected DataRequestTargetEvent(String target, byte[] data) {
			super(DATA_REQUEST_REQUEST, target);
			// The array is stored without copying, so later changes by the caller show up in
			// getData and in the log string.
			this.data = data;
			this.isBinary = true;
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
			// The isBinary flag only chooses how the data is shown; getData and getDataString work
			// the same either way.
			if (isBinary)
				return "Received data request for target '" + this.target + "' with data '" + HexUtils.byteArrayToHexString(this.data) + "'";
			else
				return "Received data request for target '" + this.target + "' with data '" + new String(this.data) + "'";
		}
		
		/**
		 * Returns the data related to the event.
		 * 
		 * @return The data carried by the event.
		 */
		public byte[] getData() {
			return this.data;
		}
		
		/**
		 * Returns the data related to the event as a String.
		 * 
		 * @return The data carried by the event as a String.
		 */
		public String getDataString() {
			// This decodes with the default charset even when the data is binary, so the result
			// can contain replacement characters.
			return new String(this.data);
		}
	}

	/**
	 * DataRequestAnswerEvent. This type of notification is sent by the server
	 * after trying to get the resource that the client has requested. It
	 * notifies the client of the success or failure of the requested file
	 * upload.
	 * 
	 * Call DataRequestEvent.newDataRequestAnswerEvent to create a new instance
	 * of this event type.
	 */
	public static class DataRequestAnswerEvent extends DataRequestEvent {

		/** Data carried by the event. */
		private byte[] data;
		
		/** Indicates if the is binary data. */
		private boolean isBinary = false;

		/**
		 * Class constructor. 
		 * 
		 * @param target Target related to the event.
		 * @param data Data of the event.
		 */
		protected DataRequestAnswerEvent(String target, String data) {
			super(DATA_REQUEST_ANSWER, target);
			// Same charset rule as the request event: encoded here and decoded in getDataString
			// with the platform default.
			this.data = data.getBytes();
		}
		
		/**
		 * Class constructor. 
		 * 
		 * @param target Target related to the event.
		 * @param data Data of the event.
		 */
		protected DataRequestAnswerEvent(String target, byte[] data) {
			super(DATA_REQUEST_ANSWER, target);
			// The array is kept by reference and getData returns the same array.
			this.data = data;
			this.isBinary = true;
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
			// Binary answers are logged as hex and text answers as decoded strings, after the
			// target name.
			if (isBinary)
				return "Answer from data request for target '" + this.target + "': " + HexUtils.byteArrayToHexString(this.data);
			else
				return "Answer from data request for target '" + this.target + "': " + new String(this.data);
		}
		
		/**
		 * Returns the data related to the event.
		 * 
		 * @return The data carried by the event.
		 */
		public byte[] getData() {
			return this.data;
		}
		
		/**
		 * Returns the data related to the event as a String.
		 * 
		 * @return The data carried by the event as a String.
		 */
		public String getDataString() {
			return new String(this.data);
		}
	}
	
	/**
	 * DataRequestErrorEvent.
	 * 
	 * This event is sent when the Cloud Connector server responds to a request with an error.
	 * 
	 * Call DataRequestEvent.newDataRequestErrorEvent to create a new instance of
	 * this event type.
	 */
	public static class DataRequestErrorEvent extends DataRequestEvent {

		/**
		 * Class constructor. 
		 * 
		 * @param target Target related to the event.
		 */
		protected DataRequestErrorEvent(String target) {
			super(DATA_REQUEST_ERROR, target);
			// This is the only data request event with error severity; its log text always reports
			// an unregistered target.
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
			return "Target not registered '" + this.target + "'.";
		}
	}
}
