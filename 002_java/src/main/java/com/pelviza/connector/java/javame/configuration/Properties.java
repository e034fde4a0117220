package com.pelviza.connector.java.javame.configuration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The settings of a configuration file: one <code>name=value</code> per line, with spaces around
 * both trimmed. Empty lines and lines starting with '#' are skipped. Java ME has no
 * java.util.Properties.
 */
public class Properties {

	private Hashtable properties = new Hashtable();

	/**
	 * Reads the settings of the stream (ISO-8859-1) and closes it.
	 * 
	 * @throws IOException If the stream is {@code null} or cannot be read.
	 */
	public void load(InputStream in) throws IOException {
		if (in == null)
			throw new IOException("Configuration file not found");
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[512];
			int count;
			while ((count = in.read(buffer)) > 0)
				content.write(buffer, 0, count);
		} finally {
			in.close();
		}
		String text = new String(content.toByteArray(), "ISO-8859-1");
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String line = text.substring(start, end).trim();
			int separator = line.indexOf('=');
			if (line.length() > 0 && !line.startsWith("#") && separator > 0)
				properties.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
			start = end + 1;
		}
	}

	/**
	 * Returns the value of the setting, {@code null} when the file has none.
	 */
	public String getProperty(String name) {
		return (String) properties.get(name);
	}
}
