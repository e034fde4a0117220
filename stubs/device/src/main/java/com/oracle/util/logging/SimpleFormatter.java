/*
 * Stand-in for SimpleFormatter of the board's logging API (com.oracle.util.logging): it hands on to
 * java.util.logging.SimpleFormatter.
 */
package com.oracle.util.logging;

public class SimpleFormatter {

	final java.util.logging.SimpleFormatter formatter = new java.util.logging.SimpleFormatter();
}
