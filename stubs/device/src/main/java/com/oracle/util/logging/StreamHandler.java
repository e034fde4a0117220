/*
 * Stand-in for StreamHandler of the board's logging API (com.oracle.util.logging): it hands on to
 * java.util.logging.StreamHandler, flushing each record as it is written.
 */
package com.oracle.util.logging;

import java.io.OutputStream;
import java.util.logging.LogRecord;

public class StreamHandler extends Handler {

	public StreamHandler(OutputStream out, SimpleFormatter formatter) {
		super(new java.util.logging.StreamHandler(out, formatter.formatter) {
			public synchronized void publish(LogRecord record) {
				super.publish(record);
				flush();
			}
		});
	}
}
