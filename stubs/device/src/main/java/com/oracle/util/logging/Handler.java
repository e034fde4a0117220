/*
 * Stand-in for Handler of the board's logging API (com.oracle.util.logging): it hands on to a
 * java.util.logging.Handler.
 */
package com.oracle.util.logging;

public abstract class Handler {

	final java.util.logging.Handler handler;

	Handler(java.util.logging.Handler handler) {
		this.handler = handler;
	}

	public void setLevel(Level level) {
		handler.setLevel(level.level);
	}
}
