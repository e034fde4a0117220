package com.pelviza.connector.java.core.events;

/**
 * Abstract connection event.
 * 
 * The notifyConnectionEvent method of EventsListener is called when a new 
 * connection event occurs.
 * 
 * ConnectionEvent is extended by different events, all these events are
 * listed by the types attribute. You can instantiate and new event by using
 * ConnectionEvent.new<event>(); or by using the corresponding inner class.
 */
public abstract class ConnectionEvent extends Event {
	
	/* ConnectionEvent possible types. */
	/** ConnectionEvent type: connection starting. */
	public static final int CONNECTION_STARTING = 0;
	/** ConnectionEvent type: connected to the platform. */
	public static final int CONNECTION_CONNECTED = 1;
	/** ConnectionEvent type: disconnected from the platform. */
	public static final int CONNECTION_DISCONNECTED = 2;
	/** ConnectionEvent type: error in the connection. */
	public static final int CONNECTION_ERROR = 3;

	/* ConnectionErrorEvent possible error types. */
	/** ConnectionEvent error type: unable to connect. */
	public static final int ERROR_UNABLE_TO_CONNECT = 0;
	/** ConnectionEvent error type: connection lost. */
	public static final int ERROR_CONNECTION_LOST = 1;
	/** ConnectionEvent error type: bad version chosen. */
	public static final int ERROR_BAD_VERSION = 2;
	/** ConnectionEvent error type: server unavailable. */
	public static final int ERROR_SERVER_UNAVAILABLE = 3;
	/** ConnectionEvent error type: bad version com. */
	public static final int ERROR_BAD_VERSION_COM = 4;
	/** ConnectionEvent error type: server overloaded. */
	public static final int ERROR_SERVER_OVERLOAD = 5;
	/** ConnectionEvent error type: wrong device ID. */
	public static final int ERROR_WRONG_ID = 6;
	/** ConnectionEvent error type: no connection. */
	public static final int ERROR_NO_CONNECTION = 7;
	/** ConnectionEvent error type: security failure. */
	public static final int ERROR_SECURITY_FAILURE = 8;
	/** ConnectionEvent error type: cannot resolve host. */
	public static final int ERROR_CANNOT_RESOLVE_HOST = 9;
	/** ConnectionEvent error type: descriptor error. */
	public static final int ERROR_DESCRIPTOR_ERROR = 10;
	/** ConnectionEvent error type: Device ID not received from provisioning. */
	public static final int ERROR_DEVICE_ID_NOT_RECEIVED = 11;
	/** ConnectionEvent error type: Invalid vendor ID. */
	public static final int ERROR_INVALID_VENDOR_ID = 12;
	
	/**
	 * ConnectionEvent error type: no errors.
	 *
	 *  NOTE: This is not an error type, the type is used when the connection establishment has been OK. */
	public static final int ERROR_NO_ERROR = 99;
	
	/* Tag of the event type. */
	private static final String TAG_CONNECTION = "Connection";
	
	/* Type of this connection event. */
	protected int connectionEventType;

	/**
	 * Class constructor. 
	 * 
	 * @param connectionEventType Type of the connection event defined
	 * by the accepted types related to a connection event.
	 */
	protected ConnectionEvent(int connectionEventType) {
		// Every connection event has TYPE_CONNECTION and starts with info severity; only
		// ConnectionErrorEvent raises it.
		super(TYPE_CONNECTION);
		// Event types and error types are separate number spaces, so 0 to 3 mean different things
		// in each. Read error types only through getConnectionErrorType.
		this.connectionEventType = connectionEventType;
	}
	
	/**
	 * Creates a new instance of a ConnectionEvent type that is 'Starting Connection'.
	 * 
	 * @return The connection starting event.
	 */
	public static ConnectionEvent newStartingConnectionEvent() {
		// Each factory call returns a new instance that carries its own creation time.
		return new StartingConnectionEvent();
	}
	
	/**
	 * Creates a new instance of a ConnectionEvent type that is 'Connected'.
	 * 
	 * @return The connected event.
	 */
	public static ConnectionEvent newConnectedEvent() {
		return new ConnectedEvent();
	}
	
	/**
	 * Creates a new instance of a ConnectionEvent type that is 'Disconnected'.
	 * 
	 * @return The disconnected event.
	 */
	public static ConnectionEvent newDisconnectedEvent() {
		// The class name DisonnectedEvent is used as declared; newDisconnectedEvent is how callers
		// get it.
		return new DisonnectedEvent();
	}
	
	/**
	 * Creates a new instance of a ConnectionEvent type that is 'ConnectionError'.
	 * 
	 * @param errorType Type of error.
	 * 
	 * @return The connection error event.
	 */
	public static ConnectionEvent newConnectionErrorEvent(int errorType) {
		// errorType is stored as given and not checked against the ERROR_ constants.
		return new ConnectionErrorEvent(errorType);
	}
	
	/**
	 * Returns the type of the connection event.
	 * 
	 * @return Connection event type.
	 */
	public int getConnectionEventType() {
		return this.connectionEventType;
	}
	
	/**
	 * Returns a String version of the event.
	 * 
	 * @return String conversion of the event.
	 */
	public String toString() {
		// The text format comes from Event.toString, e.g. "[<date>][INFO][Connection]Cloud
		// Connector connected".
		return super.toString();
	}
	
	/**
	 * Returns the Event type tag.
	 * 
	 * @return The Event type tag.
	 */
	public String getEventTypeTag() {
		// This tag fills the third bracketed field of Event.toString for every subclass.
		return TAG_CONNECTION;
	}
	
	/**
	 * StartingConnectionEvent.
	 * 
	 * This event is sent to notify that the Cloud Connector is trying to start
	 * the connection with the Cloud.
	 * 
	 * Call ConnectionEvent.newStartingConnectionEvent to create a new instance 
	 * of this event type.
	 */
	public static class StartingConnectionEvent extends ConnectionEvent{
		
		/**
		 * Class constructor.
		 */
		protected StartingConnectionEvent() {
			super(CONNECTION_STARTING);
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
			return "Starting Cloud Connector...";
		}
	}
	
	/**
	 * ConnectedEvent.
	 * 
	 * This event is sent to notify that the Cloud Connector has successfully 
	 * established a connection to the Cloud.
	 * 
	 * Call ConnectionEvent.newConnectedEvent to create a new instance of this
	 * event type.
	 */
	public static class ConnectedEvent extends ConnectionEvent{
		
		/**
		 * Class constructor. 
		 */
		protected ConnectedEvent() {
			super(CONNECTION_CONNECTED);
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
			return "Cloud Connector connected";
		}
	}
	
	/**
	 * DisconnectedEvent.
	 * 
	 * This event is sent when a connection is closed by the Cloud.
	 * 
	 * Call ConnectionEvent.newDisconnectedEvent to create a new instance of 
	 * this event type.
	 */
	public static class DisonnectedEvent extends ConnectionEvent {
		
		/**
		 * Class constructor. 
		 */
		protected DisonnectedEvent() {
			super(CONNECTION_DISCONNECTED);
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
			return "Cloud Connector disconnected";
		}
	}
	
	/**
	 * ConnectionErrorEvent.
	 * 
	 * This event is sent only if an error in the connection is encountered.
	 * 
	 * Call ConnectionEvent.newConnectionErrorEvent to create a new instance of 
	 * this event type.
	 */
	public static class ConnectionErrorEvent extends ConnectionEvent {
		
		/* Type of the connection error. */
		private int errorType;
		
		/**
		 * Class constructor. 
		 * 
		 * @param errorType Type error of the connection event.
		 * 
		 * @see ConnectionEvent#ERROR_UNABLE_TO_CONNECT
		 * @see ConnectionEvent#ERROR_CONNECTION_LOST
		 * @see ConnectionEvent#ERROR_BAD_VERSION
		 * @see ConnectionEvent#ERROR_SERVER_UNAVAILABLE
		 * @see ConnectionEvent#ERROR_BAD_VERSION_COM
		 * @see ConnectionEvent#ERROR_SERVER_OVERLOAD
		 * @see ConnectionEvent#ERROR_WRONG_ID
		 * @see ConnectionEvent#ERROR_NO_CONNECTION
		 * @see ConnectionEvent#ERROR_SECURITY_FAILURE
		 */
		protected ConnectionErrorEvent(int errorType) {
			super(CONNECTION_ERROR);
			this.errorType = errorType;
			// Severity is set after super() because the Event constructor always starts at info.
			setSeverity(SEVERITY_ERROR);
		}
		
		/**
		 * Returns the connection error type.
		 * 
		 * @return Connection error type.
		 */
		public int getConnectionErrorType() {
			// For a value outside the ERROR_ constants, this returns the raw number that was
			// given.
			return this.errorType;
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
			// ERROR_BAD_VERSION_COM, ERROR_NO_ERROR and unknown values have no case, so they
			// produce only "Connection error: ".
			String message = "Connection error: ";
			switch (errorType) {
				case ERROR_UNABLE_TO_CONNECT:
					message += "Unable to connect";
					break;
					
				case ERROR_CONNECTION_LOST:
					message += "Connection lost";
					break;
					
				case ERROR_BAD_VERSION:
					message += "Bad version";
					break;
					
				case ERROR_SERVER_UNAVAILABLE:
					message += "Server unavailable";
					break;
					
				case ERROR_SERVER_OVERLOAD:
					message += "Server overload";
					break;
					
				case ERROR_WRONG_ID:
					message += "Device ID is not valid";
					break;
					
				case ERROR_NO_CONNECTION:
					message += "No internet connection";
					break;
					
				case ERROR_SECURITY_FAILURE:
					message += "Security failure";
					break;
					
				case ERROR_CANNOT_RESOLVE_HOST:
					message += "Could not resolve host";
					break;
				case ERROR_DESCRIPTOR_ERROR:
					message += "Descriptor error";
					break;
				case ERROR_DEVICE_ID_NOT_RECEIVED:
					message += "Device ID not received from provisioning";
					break;
				case ERROR_INVALID_VENDOR_ID:
					message += "Invalid vendor ID";
					break;
			}
			
			return message;
		}
	}
}
