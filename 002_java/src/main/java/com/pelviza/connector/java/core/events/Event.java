package com.pelviza.connector.java.core.events;

import com.pelviza.connector.java.core.utils.DateUtils;

import java.util.Date;

/**
 * Event abstract class.
 * 
 * This class represents an abstract event.
 */
public abstract class Event {
	
	/* Severities for the event. */
	public static final int SEVERITY_INFO = 0;
	public static final int SEVERITY_DEBUG = 1;
	public static final int SEVERITY_ERROR = 2;
	
	/* Event types that can be shown in an event log. */
	/** Firmware event type. */
	public static final int TYPE_FIRMWARE = 0;
	/** Connection event type. */
	public static final int TYPE_CONNECTION = 1;
	/** Data push event type. */
	public static final int TYPE_DATA_PUSH = 2;
	/** RCI event type. */
	public static final int TYPE_RCI = 3;
	/** File system event type. */
	public static final int TYPE_FILE_SYSTEM = 4;
	/** Data request event type. */
	public static final int TYPE_DATA_REQUEST = 5;

	/* Event tags that identify the event as an error, info or debug. */
	public static final String TAG_ERROR = "[ERROR]";
	public static final String TAG_INFO = "[INFO]";
	public static final String TAG_DEBUG = "[DEBUG]";

	/* Type of the event. */
	protected int type;
	
	/* Indicates the severity of the event. */
	protected int severity;
	
	/* Date when this event occurred. */
	protected Date date;
	
	/**
	 * Event class constructor.
	 * 
	 * @param type Type of the event.
	 * @param severity Severity of the event.
	 */
	public Event(int type, int severity) {
		this.type = type;
		this.severity = severity;
		// The timestamp is taken when the event is built, not when a listener receives it.
		this.date = new Date();
	}
	
	/**
	 * Event class constructor with info severity.
	 * 
	 * @param type Type of the event.
	 */
	public Event(int type) {
		// Info is the default; subclasses raise the severity with setSeverity after calling
		// super().
		this(type, SEVERITY_INFO);
	}
	
	/**
	 * Returns the type of the event.
	 * 
	 * @return Type of the event.
	 * 
	 * @see Event#TYPE_CONNECTION
	 * @see Event#TYPE_DATA_PUSH
	 * @see Event#TYPE_FILE_SYSTEM
	 * @see Event#TYPE_FIRMWARE
	 * @see Event#TYPE_RCI
	 * @see Event#TYPE_DATA_REQUEST
	 */
	public int getEventType() {
		return this.type;
	}
	
	/**
	 * Returns the severity of the event.
	 * 
	 * @return Severity of the event.
	 * 
	 * @see Event#SEVERITY_ERROR
	 * @see Event#SEVERITY_INFO
	 * @see Event#SEVERITY_DEBUG
	 */
	public int getEventSeverity() {
		return this.severity;
	}
	
	/**
	 * Sets the severity to the event.
	 * 
	 * @param severity Severity of the event.
	 * 
	 * @see Event#SEVERITY_ERROR
	 * @see Event#SEVERITY_INFO
	 * @see Event#SEVERITY_DEBUG
	 */
	public void setSeverity(int severity) {
		// No check is made here; a value outside the SEVERITY_ constants makes toString print no
		// severity tag.
		this.severity = severity;
	}
	
	/**
	 * Returns a string related to the event.
	 * 
	 * @return The string representation of the event.
	 */
	public abstract String getEventLogString();
	
	/**
	 * Returns the Event type tag.
	 * 
	 * @return The Event type tag.
	 */
	public abstract String getEventTypeTag();
	
	/**
	 * Returns a String version of the event.
	 * 
	 * @return The String conversion of the event.
	 */
	public String toString() {
		// Result layout: "[<date>][<severity>][<type tag>]<log text>", e.g. "[<date>][ERROR][Data
		// request]Target not registered 'x'.".
		String string = "[" + DateUtils.getDateString(this.date) + "]";
		
		switch (this.severity) {
			case SEVERITY_INFO:
				string += TAG_INFO;
				break;
				
			case SEVERITY_DEBUG:
				string += TAG_DEBUG;
				break;
				
			case SEVERITY_ERROR:
				string += TAG_ERROR;
				break;
		}
		
		string += "[" + getEventTypeTag() + "]";
		// This calls abstract methods; it runs after construction, so subclass fields are already
		// set.
		string += getEventLogString();
		
		return string;
	}
}
