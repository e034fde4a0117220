/*
 * Stand-in for Logger of the board's logging API (com.oracle.util.logging): it hands on to
 * java.util.logging.Logger, writing only to the handlers added to it.
 */
package com.oracle.util.logging;

public class Logger {

	private final java.util.logging.Logger logger;

	private Logger(java.util.logging.Logger logger) {
		this.logger = logger;
		logger.setUseParentHandlers(false);
	}

	public static Logger getAnonymousLogger() {
		return new Logger(java.util.logging.Logger.getAnonymousLogger());
	}

	public void setLevel(Level level) {
		logger.setLevel(level.level);
	}

	public void addHandler(Handler handler) {
		logger.addHandler(handler.handler);
	}

	public void log(Level level, String message) {
		logger.log(level.level, message);
	}
}
