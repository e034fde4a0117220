package com.pelviza.connector.java.javame.configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A setting as a record of the record store holds it: the name, whether there is a value, and the
 * value, written as Java's DataOutput writes them.
 */
public class ConnectorSetting {

	private String name;
	private String value;

	public ConnectorSetting(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Returns the bytes of the record.
	 */
	public byte[] serialize() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeUTF(name);
			out.writeBoolean(value != null);
			if (value != null)
				out.writeUTF(value);
		} catch (IOException e) {
			// Writing to memory does not fail.
		}
		return bytes.toByteArray();
	}

	/**
	 * Returns the setting that a record holds, {@code null} when the bytes are no setting.
	 */
	public static ConnectorSetting deserialize(byte[] data) {
		if (data == null)
			return null;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			String name = in.readUTF();
			String value = in.readBoolean() ? in.readUTF() : null;
			return new ConnectorSetting(name, value);
		} catch (IOException e) {
			return null;
		}
	}
}
