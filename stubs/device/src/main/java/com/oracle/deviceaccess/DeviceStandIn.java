/*
 * Stand-in for the board's peripherals behind the device access API (com.oracle.deviceaccess),
 * which no registry serves. It is not the real API: each peripheral exists only when the user's
 * settings name it, reads return the values set there, and every write is kept and printed.
 *
 * Settings come from the properties file named by -Ddevice.config, then from -Ddevice.<key>=<value>
 * (see stubs/device/device.properties for the keys).
 */
package com.oracle.deviceaccess;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public final class DeviceStandIn {

	private static Properties settings;
	private static final Hashtable opened = new Hashtable();

	private DeviceStandIn() {
	}

	/** The user's settings; values that peripherals write replace them. */
	public static synchronized Properties settings() {
		if (settings == null) {
			settings = new Properties();
			String file = System.getProperty("device.config");
			if (file != null) {
				try {
					InputStream in = new FileInputStream(file);
					try {
						settings.load(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					print("cannot read device settings " + file + ": " + e);
				}
			}
			Enumeration names = System.getProperties().propertyNames();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				if (name.startsWith("device.") && !name.equals("device.config"))
					settings.setProperty(name.substring("device.".length()), System.getProperty(name));
			}
		}
		return settings;
	}

	/** Returns the one instance of the peripheral of this kind and id, made by the factory on first use. */
	public static synchronized Peripheral open(String kind, int id, Factory factory) throws PeripheralNotFoundException {
		String key = kind + "." + id;
		Peripheral peripheral = (Peripheral) opened.get(key);
		if (peripheral == null) {
			boolean known = false;
			Enumeration names = settings().propertyNames();
			while (!known && names.hasMoreElements()) {
				String name = (String) names.nextElement();
				known = name.equals(key) || name.startsWith(key + ".");
			}
			if (!known)
				throw new PeripheralNotFoundException("No " + kind + " peripheral with id " + id + " in the device settings");
			peripheral = factory.create(id);
			opened.put(key, peripheral);
		}
		return peripheral;
	}

	/** Finds the id of the peripheral of this kind whose settings give it this name. */
	public static int idOf(String kind, String name) throws PeripheralNotFoundException {
		Enumeration names = settings().propertyNames();
		while (names.hasMoreElements()) {
			String key = (String) names.nextElement();
			if (key.startsWith(kind + ".") && key.endsWith(".name") && name.equals(settings().getProperty(key)))
				return Integer.parseInt(key.substring(kind.length() + 1, key.length() - ".name".length()));
		}
		throw new PeripheralNotFoundException("No " + kind + " peripheral named " + name + " in the device settings");
	}

	/** The number a setting holds, decimal or 0x hex, or the default when it is not set. */
	public static int number(String key, int defaultValue) {
		String value = settings().getProperty(key);
		return value == null ? defaultValue : Integer.decode(value.trim()).intValue();
	}

	/** The registers of a bus slave: <kind>.<id>.reg.<register>=<byte> of the settings, others 0. */
	public static byte[] registers(String kind, int id) {
		byte[] registers = new byte[256];
		String prefix = kind + "." + id + ".reg.";
		Enumeration names = settings().propertyNames();
		while (names.hasMoreElements()) {
			String key = (String) names.nextElement();
			if (key.startsWith(prefix))
				registers[Integer.decode(key.substring(prefix.length())).intValue() & 0xFF] = (byte) number(key, 0);
		}
		return registers;
	}

	/** Keeps a value written to a peripheral, so that a later read returns it. */
	public static void keep(String key, int value) {
		settings().setProperty(key, String.valueOf(value));
	}

	public static void print(String line) {
		System.out.println("[device] " + line);
	}

	/** Makes the peripheral of one kind. */
	public interface Factory {
		Peripheral create(int id);
	}
}
