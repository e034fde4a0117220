/*
 * Builds one CloudConnector on the first startApp, hands the IMlet to it as events listener, data
 * request handler and both device hooks, and starts it. Event callbacks only print, except the
 * first connected event, which sends sample data points and two small files. The settings table is
 * shared state: data requests read the greeting from it, and RCI reads and writes the same
 * entries, so a greeting changed remotely shows up in later "hello" replies. destroyApp stops the
 * connector that startApp built.
 */
package com.pelviza.connector.java.javame.example;

import com.pelviza.connector.java.core.DataPoint;
import com.pelviza.connector.java.core.events.ConnectionEvent;
import com.pelviza.connector.java.core.events.DataPushEvent;
import com.pelviza.connector.java.core.events.Event;
import com.pelviza.connector.java.core.events.EventsListener;
import com.pelviza.connector.java.core.events.FileSystemEvent;
import com.pelviza.connector.java.core.events.FirmwareEvent;
import com.pelviza.connector.java.core.events.RCIEvent;
import com.pelviza.connector.java.core.facilities.firmware.FirmwareTarget;
import com.pelviza.connector.java.core.facilities.messaging.DataRequestHandler;
import com.pelviza.connector.java.core.system.Location;
import com.pelviza.connector.java.javame.qualcomm.ioe.CloudConnector;
import com.pelviza.connector.java.javame.qualcomm.ioe.firmware.IoEFirmwareHook;
import com.pelviza.connector.java.javame.qualcomm.ioe.rci.IoERCIHook;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Example IMlet: it connects to the cloud, prints every event, sends data points and files once
 * connected, answers data requests, and keeps its own settings for remote configuration.
 * <p>
 * Data request targets: "hello" answers with a greeting, "stats" with the bytes received and sent,
 * and "abort" aborts the running firmware download with the reason given as data. Any other target
 * is not handled.
 */
public class ExampleIMlet extends MIDlet implements EventsListener, DataRequestHandler, IoERCIHook, IoEFirmwareHook {

	/**
	 * Built on the first startApp and kept for the life of the IMlet.
	 */
	private CloudConnector connector;
	/**
	 * Holds only the two entries seeded in startApp; setSettingValue never adds a key, so RCI can
	 * change these two values but cannot create others.
	 */
	private Hashtable settings = new Hashtable();
	/**
	 * Keeps sendData to the first connected event; later reconnections send nothing.
	 */
	private boolean dataSent = false;

	protected void startApp() {
		// The platform may call startApp again after pauseApp; returning here keeps a single
		// connector and avoids registering the listener and handler twice.
		if (connector != null)
			return;
		// Seeded before the connector exists, so every hook call it makes sees both entries.
		settings.put("greeting", "Hello from the example IMlet");
		settings.put("count", "3");
		// The IMlet is passed for both constructor arguments, as it implements IoERCIHook and
		// IoEFirmwareHook.
		connector = new CloudConnector(this, this);
		// Registered before start, so the first connection event, which triggers sendData, reaches
		// this listener.
		connector.registerEventsListener(this);
		connector.registerDataRequestHandler(this);
		print("Starting the connector of device " + connector.getDeviceID());
		connector.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		connector.stop();
	}

	private void sendData() {
		DataPoint temperature = new DataPoint(21.5, "C", "Room temperature", null, 0, null, null);
		// The point then reports its location as "28.472886,-81.473558,35", degrees and meters
		// kept as text.
		temperature.setLocation(new Location("28.472886", "-81.473558", "35"));
		connector.sendDataPoint("temperature", temperature);

		// Three points go to the "pressure" stream in one call, mixing an integer without a unit,
		// an integer with unit and description, and a text value.
		Vector readings = new Vector();
		readings.addElement(new DataPoint(1013));
		readings.addElement(new DataPoint(1009, "hPa", "Pressure", null, 0, null, null));
		readings.addElement(new DataPoint("high"));
		connector.sendDataPoints("pressure", readings);

		// One text file, then a binary file read from a five-byte in-memory stream with its
		// content type.
		connector.uploadTextFile("example/hello.txt", "Hello, cloud, from the example IMlet.");
		connector.uploadFile(new ByteArrayInputStream(new byte[] {'b', 'y', 't', 'e', 's'}), "example/bytes.bin",
				"application/octet-stream");
		// The counters are read right after the calls return, so they show what the connector has
		// counted by then.
		print("Sent the data points and files: " + connector.getRXBytes() + " bytes received, "
				+ connector.getTXBytes() + " bytes sent so far");
	}

	private static void print(String text) {
		System.out.println("[example] " + text);
	}

	private void printEvent(Event event) {
		print("Event: " + event);
	}

	// EventsListener

	public void notifyConnectionEvent(ConnectionEvent event) {
		printEvent(event);
		// Only the connected type triggers sending, and only once, since the flag is set before
		// sendData runs.
		if (event.getConnectionEventType() == ConnectionEvent.CONNECTION_CONNECTED && !dataSent) {
			dataSent = true;
			sendData();
		}
	}

	public void notifyDataPushEvent(DataPushEvent event) {
		printEvent(event);
	}

	public void notifyFileSystemEvent(FileSystemEvent event) {
		printEvent(event);
	}

	public void notifyRCIEvent(RCIEvent event) {
		printEvent(event);
	}

	public void notifyFirmwareEvent(FirmwareEvent event) {
		printEvent(event);
	}

	// DataRequestHandler

	public String handleDataRequest(String target, byte[] data) {
		// Binary data becomes a String in the platform's default encoding, so both overloads share
		// one set of targets.
		return handleDataRequest(target, new String(data));
	}

	public String handleDataRequest(String target, String data) {
		print("Data request for target '" + target + "': " + data);
		// With the seeded greeting and data "Bob", the reply is "Hello from the example IMlet,
		// Bob".
		if (target.equals("hello"))
			return settings.get("greeting") + ", " + data;
		if (target.equals("stats"))
			return connector.getRXBytes() + " bytes received, " + connector.getTXBytes() + " bytes sent";
		if (target.equals("abort")) {
			// The data must be a decimal integer, spaces around it allowed: " 3 " aborts with
			// reason 3.
			connector.abortFirmwareUpdate(Integer.parseInt(data.trim()));
			return "firmware download aborted";
		}
		return null;
	}

	// IoERCIHook: the settings of the "example" group.

	public String getSettingValue(String group, String setting, int index) {
		// Only the "example" group is answered and the index is not used; an unknown setting name
		// gives null.
		String value = group.equals("example") ? (String) settings.get(setting) : null;
		print("RCI asks for " + group + "/" + setting + ": " + value);
		return value;
	}

	public String setSettingValue(String group, String setting, String value) {
		print("RCI sets " + group + "/" + setting + " to " + value);
		// A write to another group or to a name that was never seeded is refused with null; a
		// stored value answers with the empty string.
		if (!group.equals("example") || !settings.containsKey(setting))
			return null;
		settings.put(setting, value);
		return "";
	}

	// IoEFirmwareHook

	public void firmwareUpdateStart(FirmwareTarget target, int fileSize, String filename) {
		print("Firmware update of '" + target.getLabel() + "' started: " + filename + ", " + fileSize + " bytes");
	}

	public boolean dataChunkReceived(byte[] data, boolean isLastChunk) {
		print("Firmware chunk of " + data.length + " bytes" + (isLastChunk ? ", the last one" : ""));
		// Each chunk is only printed and accepted; the IMlet keeps none of the firmware data.
		return true;
	}

	public boolean fileReceived(String filepath) {
		print("Firmware file received: " + filepath);
		return true;
	}

	public void firmwareUpdateError() {
		print("Firmware update failed or was aborted");
	}
}
