package com.pelviza.connector.java.core;

import com.pelviza.connector.java.core.events.ConnectionEvent;
import com.pelviza.connector.java.core.events.DataPushEvent;
import com.pelviza.connector.java.core.events.Event;
import com.pelviza.connector.java.core.events.EventsListener;
import com.pelviza.connector.java.core.events.FileSystemEvent;
import com.pelviza.connector.java.core.events.FirmwareEvent;
import com.pelviza.connector.java.core.events.RCIEvent;
import com.pelviza.connector.java.core.facilities.firmware.FirmwareHook;
import com.pelviza.connector.java.core.facilities.messaging.DataRequestHandler;
import com.pelviza.connector.java.core.facilities.messaging.FileSystemHook;
import com.pelviza.connector.java.core.facilities.rci.RCIHook;
import com.pelviza.connector.java.core.log.ConnectorLogger;
import com.pelviza.connector.java.core.network.ConnectorNetworkManager;
import com.pelviza.connector.java.core.network.NetworkHook;
import com.pelviza.connector.java.core.preferences.ConnectorPreferencesManager;
import com.pelviza.connector.java.core.preferences.PreferencesHook;
import com.pelviza.connector.java.core.system.ConnectorSystemManager;
import com.pelviza.connector.java.core.system.SystemHook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Allows connecting the device with the cloud.
 * <p>
 * The Cloud Connector is the least-level 
 * implementation of the connector and provides
 * the minimum set of services in order to connect the device
 * with Remote Manager.
 *
 */
public abstract class AbstractCloudConnector {
	
	// Variables.
	private String storageRootDir;
		
	protected ConnectorLogger connectorLogger;
	protected ConnectorNetworkManager networkManager;
	protected ConnectorSystemManager systemManager;
	/**
	 * The listener is null until one is registered, and while it is null no events are dispatched.
	 */
	protected EventsListener eventsListener;
	protected ConnectorPreferencesManager preferencesManager;
	/**
	 * The restriction level is null until package code calls setRestrictionLevel.
	 */
	private RestrictionLevel restrictionLevel;
	protected EDPHandler handler;
	/**
	 * The data request handler is null until one is registered.
	 */
	protected DataRequestHandler dataRequestHandler;
	
	private static final String CSV_EXTENSION = ".csv";
	private static final String DATAPOINT_PATH = "/DataPoint/";
	
	/**
	 * Constructs a new <code>AbstractCloudConnector</code> using
	 * the given <code>NetworkHook</code>, <code>SystemHook</code>,
	 * <code>PreferencesHook</code> and <code>ConnectorLogger</code>
	 * instances.
	 * <p>
	 * If an <code>RCIHook</code> instance is provided, the Connector
	 * will create its <code>RCIFacility</code> and allow platform remote
	 * management (by enabling the RCI protocol). This hook provides access to all
	 * device resources (resources are compounded by setting points and actions
	 * associated to specific methods, values or other items). If an 
	 * <code>RCIHook</code> instance is not provided the RCI protocol will not be enabled
	 * in the connector.
	 * <p>
	 * If a <code>FileSystemHook</code> instance is provided, the platform 
	 * will be able to perform file system actions on the device. This hook provides access
	 * to all device resources (resources are compounded by setting points and actions
	 * associated to specific methods, values or other items) through the define file methods.
	 * If a <code>FileSystemHook</code> instance is not provided the platform will not be able
	 * to perform file system actions on the device.
	 * <p>
	 * If a <code>FirmwareHook</code> instance is provided, the platform will
	 * be able to perform firmware updates on the device. This hook executes 
	 * all the necessary actions to perform the firmware update.
	 * <p>
	 * The <code>ConnectorLogger</code> instance is used to log all incoming information.
	 * For this purposes the user can log in a stream (<em>SystemLogger</em>), in an
	 * existing file (<em>FileLogger</em>) or the information will not be logged at all
	 * (<em>NullLogger</em>).
	 * 
	 * @param networkHook The implementation of the network capabilities.
	 * @param systemHook The implementation of the system capabilities.
	 * @param preferencesHook The implementation of the preferences capabilities.
	 * @param connectorLogger The implementation of the logging capabilities.
	 * @param rciHook The implementation of the RCI capabilities. {@code null} if the RCI
	 * protocol will not be enabled.
	 * @param fileSystemHook The implementation of the file system capabilities. {@code null}
	 * to disable file system actions.
	 * @param firmwareHook The implementation of the firmware capabilities. {@code null}
	 * to disable firmware updates.
	 * 
	 * @see FileLogger
	 * @see FirmwareHook
	 * @see RCIHook
	 * @see FileSystemHook
	 * @see NetworkHook
	 * @see NullLogger
	 * @see PreferencesHook
	 * @see SystemHook
	 * @see SystemLogger
	 */
	public AbstractCloudConnector(NetworkHook networkHook,
			SystemHook systemHook, PreferencesHook preferencesHook,
			ConnectorLogger connectorLogger, RCIHook rciHook, FileSystemHook fileSystemHook,
			FirmwareHook firmwareHook) {
		// The logger is assigned before the managers are built because the system and preferences
		// managers receive this connector during construction.
		this.connectorLogger = connectorLogger;
		
		// This manager and the preferences manager get this connector while handler,
		// storageRootDir and the listeners are still null.
		this.systemManager = new ConnectorSystemManager(systemHook, this);
		this.networkManager = new ConnectorNetworkManager(networkHook);

		this.preferencesManager = new ConnectorPreferencesManager(preferencesHook, this);
		
		// The handler is created last among the collaborators, so it sees the logger and all three
		// managers already set.
		handler = new EDPHandler(this, rciHook, fileSystemHook, firmwareHook);
		
		// storageRootDir stays null when no file system hook is given.
		if (fileSystemHook != null)
			storageRootDir = fileSystemHook.getStorageRootDir();
	}
	
	/**
	 * Returns the <code>ConnectorNetworkManager</code> instance of this connector.
	 * 
	 * @return The <code>ConnectorNetworkManager</code> instance of this connector.
	 */
	public ConnectorNetworkManager getNetworkManager() {
		return networkManager;
	}

	/**
	 * Returns the <code>ConnectorSystemManager</code> instance of this connector.
	 * 
	 * @return The <code>ConnectorSystemManager</code> instance of this connector.
	 */
	public ConnectorSystemManager getSystemManager() {
		return systemManager;
	}

	/**
	 * Returns the <code>EventsListener</code> instance of this connector.
	 * 
	 * @return The <code>EventsListener</code> instance of this connector.
	 */
	public EventsListener getEventsListener() {
		return eventsListener;
	}
	
	/**
	 * Returns the <code>ConnectorPreferencesManager</code> instance.
	 * 
	 * @return The <code>ConnectorPreferencesManager</code> instance.
	 */
	public ConnectorPreferencesManager getPreferencesManager() {
		return preferencesManager;
	}
	
	/**
	 * Returns the <code>ConnectorLogger</code> instance associated with this connector.
	 * 
	 * @return The <code>ConnectorLogger</code> instance associated with this connector.
	 */
	public ConnectorLogger getLogger() {
		return connectorLogger;
	}
	
	/**
	 * Returns the data request handler of this connector.
	 * 
	 * @return The data request handler of this connector.
	 * 
	 * @see DataRequestHandler
	 */
	public DataRequestHandler getDataRequestHandler() {
		return dataRequestHandler;
	}
	
	/**
	 * Starts the connector and establishes the connection with the cloud.
	 */
	public void start() {
		// A start request while running or already starting does nothing, so repeated calls never
		// begin a second start.
		if (!handler.isRunning() && !handler.isStarting())
			handler.start();
	}
	
	/**
	 * Stops the connector and disconnects from the server.
	 */
	public void stop() {
		// A stop request is passed on only while running or starting, and is ignored otherwise.
		if(handler.isRunning() || handler.isStarting()){
			handler.stop();
		}
	}
	
	/**
	 * Returns whether or not the connector is connected with the cloud.
	 * 
	 * @return {@code true} if the connector is connected, {@code false} otherwise.
	 */
	public boolean isConnected() {
		// A connector that is still starting reports false here.
		return handler.isRunning();
	}
	
	/**
	 * Returns whether the connector is currently starting.
	 * 
	 * @return {@code true} if the connector is currently starting, {@code false} otherwise.
	 */
	public boolean isStarting() {
		return handler.isStarting();
	}
	
	/**
	 * Returns the device ID associated with this connector.
	 * 
	 * @return The device ID associated with this connector.
	 */
	public String getDeviceID() {
		return preferencesManager.getDeviceID();
	}
	
	/**
	 * Returns the vendor ID associated with this connector.
	 * 
	 * @return The vendor ID associated with this connector.
	 */
	public byte[] getVendorID() {
		return preferencesManager.getVendorID();
	}
	
	/**
	 * Returns the root directory of the Connector storage.
	 * <p>
	 * This is the directory to read/write files using the
	 * file system associated with Device Cloud.
	 * 
	 * @return The root directory of the Connector storage.
	 * 
	 * @see #uploadFile(InputStream, String, String)
	 * @see #uploadFile(InputStream, String, String, boolean)
	 * @see #uploadTextFile(String, String)
	 * @see #uploadTextFile(String, String, boolean) 
	 */
	public String getStorageRootDir() {
		// This is null when the connector was built without a file system hook.
		return this.storageRootDir;
	}
	
	/**
	 * Uploads a new file to Device Cloud overwriting it if it 
	 * already exists.
	 * 
	 * @param inputStream The file data stream to upload.
	 * @param destPath The name/path of the file as it will
	 * be stored in the Cloud. For example: for a file named "test.txt",
	 * it will be stored to the path http://HOST/ws/FileData/test.txt, 
	 * so <em>destPath</em> would be "test.txt".
	 * @param contentType The content type of the file data.
	 * For example: "application/octect-stream", "text/plain", "image/png".
	 * 
	 * @see #uploadFile(InputStream, String, String, boolean)
	 */
	public void uploadFile(InputStream inputStream, String destPath, String contentType) {
		uploadFile(inputStream, destPath, contentType, false);
	}
	
	/**
	 * Uploads a new file to Device Cloud.
	 * 
	 * @param inputStream The file data stream to upload.
	 * @param destPath The name/path of the file as it will
	 * be stored in the Cloud. For example: for a file named "test.txt",
	 * it will be stored to the path http://HOST/ws/FileData/test.txt,
	 * so <em>destPath</em> would be "test.txt".
	 * @param contentType The content type of the file data.
	 * For example: "application/octect-stream", "text/plain", "image/png".
	 * @param append {@code true} to append data to the end of 
	 * an existing file (or to start a new file if it doesn't exist). 
	 * {@code false} to overwrite an existing file.
	 * 
	 * @see #uploadFile(InputStream, String, String)
	 */
	public void uploadFile(InputStream inputStream, String destPath, String contentType, boolean append) {
		// The whole stream is buffered in memory before sending, so the file size is bounded by
		// the available heap.
		ByteArrayOutputStream os = new ByteArrayOutputStream();		
		byte[] buffer = new byte[1024];
		int readBytes = 0;
        try {
        		// The loop reads until read returns -1, so a stream that never ends keeps this
        		// call blocked.
        		while ((readBytes = inputStream.read(buffer, 0, buffer.length)) != -1)
        			os.write(buffer, 0, readBytes);
		} catch (IOException e) {
			// On a read failure the bytes read so far are discarded, nothing is uploaded and the
			// caller gets no exception.
			connectorLogger.logException(e);
			connectorLogger.logSystemError("Error uploading file: " + e.getMessage());
			return;
		} finally {
			
			// The stream is closed on every path, whether the read succeeded or failed, so the
			// caller must not use it afterwards. A failure to close is ignored.
			try {
				inputStream.close();
			} catch (IOException e) {}
		}
		

		// The upload starts only after the stream has been fully read and closed.
		handler.getMessagingFacility().getDataService().uploadFile(destPath, 
				os.toByteArray(), contentType, append);
	}
	
	/**
	 * Uploads a new text file to Device Cloud.
	 * 
	 * @param destPath The name/path of the file as it will
	 * be stored in the Cloud. For example: for a file named "test.txt",
	 * it will be stored to the path http://HOST/ws/FileData/test.txt,
	 * so <em>destPath</em> would be "test.txt".
	 * @param text The text data to upload.
	 * 
	 * @see #uploadTextFile(String, String, boolean)
	 */
	public void uploadTextFile(String destPath, String text) {
		uploadTextFile(destPath, text, false);
	}
	
	/**
	 * Uploads a new text file to Device Cloud.
	 * 
	 * @param destPath The name/path of the file as it will
	 * be stored in the Cloud. For example: for a file named "test.txt",
	 * it will be stored to the path http://HOST/ws/FileData/test.txt,
	 * so <em>destPath</em> would be "test.txt".
	 * @param text The text data to upload.
	 * @param append {@code true} to append data to the end of 
	 * an existing file (or to start a new file if it doesn't exist). 
	 * {@code false} to overwrite an existing file.
	 * 
	 * @see #uploadTextFile(String, String)
	 */
	public void uploadTextFile(String destPath, String text, boolean append) {
		
		try {
			// ISO-8859-1 encodes one byte per character, so "abc" becomes 3 bytes. The content
			// type is always "text/plain".
			handler.getMessagingFacility().getDataService().uploadFile(destPath, 
					text.getBytes("ISO-8859-1"), "text/plain", append);
		} catch (UnsupportedEncodingException e) {
			// On this failure nothing is uploaded and only the log records it.
			connectorLogger.logException(e);
		}
	}

	/**
	 * Notifies the occurrence of an event.
	 * 
	 * @param event The event to notify and log.
	 */
	public void notifyEvent(final Event event) {
		// Every event is logged, even when no listener is registered.
		connectorLogger.logEvent(event);
		
		// Without a listener no thread is created. The dispatch thread uses the listener of this
		// moment, even if it is unregistered meanwhile.
		final EventsListener listener = eventsListener;
		if (listener == null) {
			return;
		}
		
		// Each event gets its own thread, so listener callbacks can run at the same time and
		// events are not guaranteed to arrive in the order they were raised. An exception thrown
		// by the listener ends only that thread and never reaches the caller.
		Thread t = new Thread() {
			public void run() {
				// The event type code must match the concrete event class, because a mismatch
				// throws ClassCastException on the dispatch thread.
				switch (event.getEventType()) {
				case Event.TYPE_FIRMWARE:
					listener.notifyFirmwareEvent((FirmwareEvent)event);
					break;
				case Event.TYPE_CONNECTION:
					listener.notifyConnectionEvent((ConnectionEvent)event);
					break;
				case Event.TYPE_DATA_PUSH:
					listener.notifyDataPushEvent((DataPushEvent)event);
					break;
				case Event.TYPE_RCI:
					listener.notifyRCIEvent((RCIEvent)event);
					break;
				case Event.TYPE_FILE_SYSTEM:
					listener.notifyFileSystemEvent((FileSystemEvent)event);
					break;
				// Events with an unknown type code are logged but not delivered.
				default:
					break;
				}
			}
		};
		// This returns before the listener has run.
		t.start();
	}
	
	/**
	 * Returns the Connector version formatted as "x.y.z".
	 * 
	 * @return the Connector version formatted as "x.y.z".
	 */
	public abstract String getConnectorVersion();
	
	/**
	 * Returns the user's access level for Device Cloud.
	 * 
	 * @return The user's access level.
	 */
	public RestrictionLevel getRestrictionLevel() {
		return this.restrictionLevel;
	}
	
	/**
	 * Sets the restriction level.
	 * 
	 * @param restrictionLevel The user's access level.
	 */
	void setRestrictionLevel(RestrictionLevel restrictionLevel) {
		// The setter is package-private, so only classes in this package can change the level.
		this.restrictionLevel = restrictionLevel;
	}
	
	/**
	 * Registers the Data Request Handler.
	 * 
	 * @param dataRequestHandler Interface that all data request implementations must implement.
	 * 
	 * @see DataRequestHandler
	 */
	public void registerDataRequestHandler(DataRequestHandler dataRequestHandler) {
		// A new handler replaces any handler registered earlier.
		this.dataRequestHandler = dataRequestHandler;
	}
	
	/**
	 * Registers the event listener for Connector events.
	 * <p>
	 * Setting this field to {@code null} will unregister the
	 * event listener.
	 * 
	 * @param eventsListener EventListener implementation object.
	 * 
	 * @see EventsListener
	 */
	public void registerEventsListener(EventsListener eventsListener) {
		// The field is read when each dispatch thread runs, so replacing or clearing the listener
		// also affects events whose threads have started but not yet run.
		this.eventsListener = eventsListener;
	}
	
	/**
	 * Sends the given data point collection to the given data stream
	 * associated with this device.
	 * 
	 * @param dataStream The ID for the data stream.
	 * @param dataPoints The list of data points.
	 * 
	 * @see DataPoint
	 */
	public void sendDataPoints(String dataStream, Vector dataPoints) {
		// The vector must hold only DataPoint objects. An empty vector uploads empty text.
		String dataPointsCSVData = generateDataPointsCSVData(dataPoints);
		// For stream "temperature" the path is "/DataPoint/temperature.csv". The upload overwrites
		// the file and never appends.
		this.uploadTextFile(DATAPOINT_PATH + dataStream + CSV_EXTENSION, dataPointsCSVData);
	}
	
	/**
	 * Sends the given data point to the given data stream associated
	 * with this device.
	 * 
	 * @param dataStream The ID for the data stream.
	 * @param dataPoint The data point.
	 * 
	 * @see DataPoint
	 */
	public void sendDataPoint(String dataStream, DataPoint dataPoint) {
		// A single point is wrapped in a one-element vector so both methods share one upload path.
		Vector dataPoints = new Vector();
		dataPoints.addElement(dataPoint);
		this.sendDataPoints(dataStream, dataPoints);
	}
	
	/*
	 * Generates the data points CSV data from the given list of data points.
	 */
	private String generateDataPointsCSVData(Vector dataPoints) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i< dataPoints.size(); i++) {
			DataPoint dataPoint = (DataPoint)dataPoints.elementAt(i);
			// Every row ends with a newline, so two points give "row1\nrow2\n".
			sb.append(dataPoint.toCSVFormat() + "\n");
		}
		
		return sb.toString();
	}

	/**
	 * Aborts the firmware update process.
	 * 
	 * @param reason Error code to use to abort the firmware update.
	 */
	public void abortFirmwareUpdate(int reason) {
		// The request is ignored when the handler has no firmware facility.
		if (handler.getFirmwareFacility() != null)
			handler.getFirmwareFacility().abortFirmwareUpdate(reason);
	}
	
	/**
	 * Updates the data compression strategy.
	 */
	public void updateDataCompressionStrategy() {
		// Update the capabilities message.
		handler.getMessagingFacility().sendCapabilitiesMessage();
		
		// Update the RCI capabilities.
		if (preferencesManager.isRCIEnabled()) {
			// The RCI facility is used only when RCI is enabled in the preferences.
			handler.getRCIFacility().sendCompressionCapabilityMessage();
		}
	}
	
	/**
	 * Returns the number of RX bytes sent to the Connector since the last reset.
	 * 
	 * @return The number of RX bytes sent to the Connector since the last reset.
	 * 
	 * @see #getTXBytes()
	 * @see #resetRXBytes()
	 * @see #resetTXBytes()
	 */
	public long getRXBytes() {
		// This returns 0 when there is no handler.
		return handler != null ? handler.getRXBytes() : 0;
	}
	
	/**
	 * Resets the RX bytes counter.
	 * 
	 * @see #getRXBytes()
	 * @see #getTXBytes()
	 * @see #resetTXBytes()
	 */
	public void resetRXBytes() {
		// This does nothing when there is no handler.
		if (handler != null)
			handler.resetRXBytes();
	}
	
	/**
	 * Returns the number of TX bytes sent by the Connector since the last reset.
	 * 
	 * @return The number of TX bytes sent by the Connector since the last reset.
	 * 
	 * @see #getRXBytes()
	 * @see #resetRXBytes()
	 * @see #resetTXBytes()
	 */
	public long getTXBytes() {
		return handler != null ? handler.getTXBytes() : 0;
	}
	
	/**
	 * Resets the TX bytes counter.
	 * 
	 * @see #getRXBytes()
	 * @see #getTXBytes()
	 * @see #resetRXBytes()
	 */
	public void resetTXBytes() {
		if (handler != null)
			handler.resetTXBytes();
	}
	
}
