package com.pelviza.connector.java.core.log;

import com.pelviza.connector.java.core.events.Event;
import com.pelviza.connector.java.core.utils.DateUtils;

/**
 * Logger class in charge to manage the logging of the system.
 */
public abstract class ConnectorLogger {
	
	/**
	 * Stays null until a concrete logger is constructed, so callers of getInstance must handle
	 * null.
	 */
	private static ConnectorLogger instance = null;
	
	public ConnectorLogger() {
		// Each construction replaces the shared instance, so getInstance returns the logger built
		// last.
		instance = this;
	}
	
	/**
	 * Gets the ConnectorLogger instance.
	 * 
	 * @return ConnectorLogger instance or {@code null} if the logger is not
	 *         initialized.
	 */
	public static ConnectorLogger getInstance() {
		return instance;
	}
	
	/**
	 * Performs the logging in the platform concrete system. This method is 
	 * invoked by all log related method as long as the item is enabled.
	 * 
	 * @param msg The message to be logged.
	 */
	protected abstract void log(String msg);
	
	/**
	 * Gets the boolean value that indicates if FileSystem Events shall be logged.
	 * 
	 * @return {@code true} if FileSystem Events shall be logged, {@code false} if not.
	 */
	public abstract boolean logFileSystemEvents();
	
	/**
	 * Gets the boolean value that indicates if RCI Events shall be logged.
	 * 
	 * @return {@code true} if RCI Events shall be logged, {@code false} if not.
	 */
	public abstract boolean logRCIEvents();
	
	/**
	 * Gets the boolean value that indicates if DataPush Events shall be logged.
	 * 
	 * @return {@code true} if DataPush Events shall be logged, {@code false} if not.
	 */
	public abstract boolean logDataPushEvents();
	
	/**
	 * Gets the boolean value that indicates if Firmware Events shall be logged.
	 * 
	 * @return {@code true} if Firmware Events shall be logged, {@code false} if not.
	 */
	public abstract boolean logFirmwareEvents();
	
	/**
	 * Gets the boolean value that indicates if System Events shall be logged.
	 * 
	 * @return {@code true} if System Events shall be logged, {@code false} if not.
	 */
	public abstract boolean logSystemEvents();
	
	/**
	 * Gets the boolean value that indicates if Connection Events shall be logged.
	 * 
	 * @return {@code true} if Connection Events shall be logged, {@code false} if not.
	 */
	public abstract boolean logConnectionEvents();
	
	/**
	 * Gets the boolean value that indicates if DataRequest Events shall be logged.
	 * 
	 * @return {@code true} if DataRequest Events shall be logged, {@code false} if not.
	 */
	public abstract boolean logDataRequestEvents();
	
	/**
	 * Gets the boolean value that indicates if Information messages shall be logged.
	 * 
	 * @return {@code true} if Information messages shall be logged, {@code false} if not.
	 */
	public abstract boolean logInformationMessages();
	
	/**
	 * Gets the boolean value that indicates if Error messages shall be logged.
	 * 
	 * @return {@code true} if Error messages shall be logged, {@code false} if not.
	 */
	public abstract boolean logErrorMessages();
	
	/**
	 * Gets the boolean value that indicates if Debug messages shall be logged.
	 * 
	 * @return {@code true} if Debug messages shall be logged, {@code false} if not.
	 */
	public abstract boolean logDebugMessages();
	
	/**
	 * Gets the boolean value that indicates if Packets messages shall be logged.
	 * 
	 * @return {@code true} if Packets messages shall be logged, {@code false} if not.
	 */
	public abstract boolean logPackets();
	
	/**
	 * Gets the boolean value that indicates if Exceptions shall be logged.
	 * 
	 * @return {@code true} if Exceptions shall be logged, {@code false} if not.
	 */
	public abstract boolean logExceptions();
	
	/**
	 * Logs an exception into logging system.
	 * 
	 * @param e The exception to be logged.
	 */
	public abstract void logException(Exception e);
	
	/**
	 * Logs a System error message.
	 * 
	 * @param message The System error message.
	 */
	public void logSystemError(String message) {
		// A system error is logged only when both the system-events flag and the error flag are
		// on. The output has the form [date and time][ERROR]message, with no space before the
		// message.
		if (logSystemEvents() && logErrorMessages()) {
			log(new StringBuffer("[").append(DateUtils.getDateAndTimeNow()).append("]")
					.append("[ERROR]").append(message).toString());
		}
	}
	
	/**
	 * Logs a System debug message.
	 * 
	 * @param message The System debug message.
	 */
	public void logSystemDebug(String message) {
		// Requires both the system-events flag and the debug flag.
		if (logSystemEvents() && logDebugMessages()) {
			log(new StringBuffer("[").append(DateUtils.getDateAndTimeNow()).append("]")
					.append("[DEBUG]").append(message).toString());
		}
	}
	
	/**
	 * Logs a System information message.
	 * 
	 * @param message The System information message.
	 */
	public void logSystemInfo(String message) {
		// Requires both the system-events flag and the information flag.
		if (logSystemEvents() && logInformationMessages()) {
			log(new StringBuffer("[").append(DateUtils.getDateAndTimeNow()).append("]")
					.append("[INFO]").append(message).toString());
		}
	}
	
	/**
	 * Logs an event into logging system.
	 * 
	 * @param event The event to be logged.
	 */
	public void logEvent(Event event) {
		switch (event.getEventType()) {
			// An event is logged only when its category flag and its severity flag are both on.
			// Other types match no case and are never logged.
			case Event.TYPE_FIRMWARE:
				if (logFirmwareEvents() && checkEventSeverity(event))
					log(event.toString());
				break;
			case Event.TYPE_CONNECTION:
				if (logConnectionEvents() && checkEventSeverity(event))
					log(event.toString());
				break;
			case Event.TYPE_DATA_PUSH:
				if (logDataPushEvents() && checkEventSeverity(event))
					log(event.toString());
				break;
			case Event.TYPE_RCI:
				if (logRCIEvents() && checkEventSeverity(event))
					log(event.toString());
				break;
			case Event.TYPE_FILE_SYSTEM:
				if (logFileSystemEvents() && checkEventSeverity(event))
					log(event.toString());
				break;
			case Event.TYPE_DATA_REQUEST:
				if (logDataRequestEvents() && checkEventSeverity(event))
					log(event.toString());
				break;
		}
	}
	
	/**
	 * Indicates if the given event must be logged according to its severity and
	 * the instance parameters.
	 * 
	 * @param event The event to check its severity.
	 * 
	 * @return {@code true} if the event must be logged, {@code false} otherwise.
	 */
	private boolean checkEventSeverity(Event event) {
		switch (event.getEventSeverity()) {
			// Any other severity falls through to the final return, so the event is dropped.
			case Event.SEVERITY_INFO:
				if (logInformationMessages())
					return true;
				break;
			case Event.SEVERITY_DEBUG:
				if (logDebugMessages())
					return true;
				break;
			case Event.SEVERITY_ERROR:
				if (logErrorMessages())
					return true;
				break;
		}
		return false;
	}
	
}
