package com.pelviza.connector.java.core.events;

/**
 * RCI event class.
 */
public class RCIEvent extends Event {
	
	/**
	 * RCI query setting type.
	 */
	public static final int TYPE_QUERY_SETTING = 1;
	
	/**
	 * RCI query state type.
	 */
	public static final int TYPE_QUERY_STATE = 0;
	
	/**
	 * RCI set setting type.
	 */
	public static final int TYPE_SET_SETTING = 2;
	
	/**
	 * RCI set state type.
	 */
	public static final int TYPE_SET_STATE = 3;
	
	/**
	 * RCI query descriptor type.
	 */
	public static final int TYPE_QUERY_DESCRIPTOR = 4;
	
	/**
	 * RCI do command type.
	 */
	public static final int TYPE_DO_COMMAND = 5;
	
	/**
	 * RCI reboot type.
	 */
	public static final int TYPE_REBOOT = 6;
	
	/**
	 * RCI set factory defaults type.
	 */
	public static final int TYPE_SET_FACTORY_DEFAULTS = 7;
	
	/**
	 * RCI answer type.
	 */
	public static final int TYPE_RCI_ANSWER = 8;
	
	/**
	 * RCI error type.
	 */
	public static final int TYPE_RCI_ERROR = 9;
	
	/**
	 * Tag used when printing RCI events to the log.
	 */
	private static final String TAG_RCI = "RCI";
	
	/**
	 * Type of this RCI event.
	 */
	private int rciType;
	
	/**
	 * Target for this RCI event.
	 */
	private String target;
	
	/**
	 * Data of this RCI event.
	 */
	private String data;
	
	/**
	 * Constructs a new RCI event of the given type.
	 * 
	 * @param rciType type of this RCI event.
	 */
	public RCIEvent(int rciType) {
		// Target and data are null. StringBuffer.append writes "null" for a null String, so
		// data-bearing types built this way log "null".
		this(rciType, null, null);
	}
	
	/**
	 * Constructs a new RCI event of the given type and the given data.
	 * 
	 * @param rciType type of this RCI event.
	 * @param data data for this RCI event.
	 */
	public RCIEvent(int rciType, String data) {
		// Only TYPE_DO_COMMAND reads target, so an event built here with that type logs "for
		// target null".
		this(rciType, null, data);
	}
	
	/**
	 * Constructs a new RCI event of the given type with the given target and data.
	 * 
	 * @param rciType type of this RCI event.
	 * @param target target of this RCI event.
	 * @param data data for this RCI event.
	 */
	public RCIEvent(int rciType, String target, String data) {
		super(TYPE_RCI);
		this.rciType = rciType;
		this.target = target;
		this.data = data;
		// Answers get debug severity and errors error severity. Every other type keeps the severity
		// that the Event constructor gives.
		if (rciType == TYPE_RCI_ANSWER)
			this.setSeverity(SEVERITY_DEBUG);
		else if (rciType == TYPE_RCI_ERROR)
			this.setSeverity(SEVERITY_ERROR);
	}

	/**
	 * @see com.pelviza.connector.java.core.events.Event#getEventLogString()
	 */
	public String getEventLogString() {
		switch (rciType) {
		case TYPE_QUERY_SETTING:
			return new StringBuffer("Received query setting request from server: ").append(data).toString();
		case TYPE_QUERY_STATE:
			return new StringBuffer("Received query state request from server: ").append(data).toString();
		case TYPE_QUERY_DESCRIPTOR:
			return new StringBuffer("Received query descriptor request from server: ").append(data).toString();
		case TYPE_SET_SETTING:
			return new StringBuffer("Received set setting request from server: ").append(data).toString();
		case TYPE_SET_STATE:
			return new StringBuffer("Received set state request from server: ").append(data).toString();
		case TYPE_DO_COMMAND:
			return new StringBuffer("Received do command request from server for target ").append(target)
					.append(": ").append(data).toString();
		case TYPE_REBOOT:
			return "Received reboot from server.";
		case TYPE_SET_FACTORY_DEFAULTS:
			return "Received set factory defaults request from server.";
		case TYPE_RCI_ANSWER:
			return new StringBuffer("Sending RCI request answer: ").append(data).toString();
		case TYPE_RCI_ERROR:
			return new StringBuffer("Error processing RCI request: ").append(data).toString();
		}
		// A type outside the ten listed constants logs an empty string.
		return "";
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
		return TAG_RCI;
	}

}
