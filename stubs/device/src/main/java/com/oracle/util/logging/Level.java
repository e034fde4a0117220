/*
 * Stand-in for Level of the board's logging API (com.oracle.util.logging), which no registry serves:
 * it hands on to java.util.logging.Level.
 */
package com.oracle.util.logging;

public class Level {

	public static final Level SEVERE = new Level(java.util.logging.Level.SEVERE);
	public static final Level INFO = new Level(java.util.logging.Level.INFO);
	public static final Level FINE = new Level(java.util.logging.Level.FINE);
	public static final Level FINER = new Level(java.util.logging.Level.FINER);

	final java.util.logging.Level level;

	private Level(java.util.logging.Level level) {
		this.level = level;
	}

	/** Throws IllegalArgumentException for a name that is no level. */
	public static Level parse(String name) {
		return new Level(java.util.logging.Level.parse(name));
	}
}
