package com.pelviza.connector.android.library.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelviza.connector.android.library.models.Sample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * This class is the singleton Class in charge of managing all Cloud Connector services.
 * 
 * @see DeviceIDReceiver
 * @see DeviceRequestReceiver
 * @see SendFileStatusReceiver
 * @see ServiceStatusReceiver
 * @see ServiceStatusChangeReceiver
 * 
 */
public class CloudConnectorManager {

	// -------------- Defines for the Cloud Connector service application -----------------

	/** Cloud Connector Service application ID: com.pelviza.connector.android */
	private static final String CLOUD_CONNECTOR_SERVICE_APP_ID = "com.pelviza.connector.android";
	/** Cloud Connector EDP service ID: EDPService */
	private static final String CLOUD_CONNECTOR_EDP_SERVICE_ID = "EDPService";

	// ------------------------------ Broadcast Intents -----------------------------------

	/** Send file intent: com.pelviza.connector.android.UPLOAD_FILE */
	private static final String INTENT_UPLOAD_FILE =
			CLOUD_CONNECTOR_SERVICE_APP_ID + ".UPLOAD_FILE";	
	/** Get device ID intent: com.pelviza.connector.android.GET_DEVICE_ID */
	private static final String INTENT_GET_DEVICE_ID = 
			CLOUD_CONNECTOR_SERVICE_APP_ID + ".GET_DEVICE_ID";
	/** Get service state intent: com.pelviza.connector.android.GET_SERVICE_STATE */
	private static final String INTENT_GET_SERVICE_STATUS = 
			CLOUD_CONNECTOR_SERVICE_APP_ID + ".GET_SERVICE_STATE";

	// ----------------------------- Other Constants --------------------------------------

	/** Contents of API SDK identification string: "sdk" */
	private static final String SDK_IDENTIFICATION_STRING = "sdk";

	/** Default time out for blocking functions: 5000 (5 seconds) */
	private static final int DEFAULT_TIMEOUT = 5000; // 5 seconds

	// ------------------------------ Upload file definitions -----------------------------

	/** File path definition: path */
	private static final String FILE_PATH_DEFINITION = "path";
	/** File name definition: name */
	private static final String FILE_NAME_DEFINITION = "name";
	/** File data definition: content */
	private static final String FILE_DATA_DEFINITION = "content";

	// --------------------------------- XML tags -----------------------------------------

	/** XML header tag */
	private static final String TAG_XML_HEADER = "<?xml version=\"1.0\"?>";

	/** <idigi_data> start tag */
	private static final String TAG_DATA_START = "<idigi_data>";
	/** </idigi_data> end tag */
	private static final String TAG_DATA_END = "</idigi_data>";

	/** <sample> start tag */
	private static final String TAG_SAMPLE_START = "<sample>";
	/** </sample> end tag */
	private static final String TAG_SAMPLE_END = "</sample>";

	/** <name> start tag */
	private static final String TAG_NAME_START = "<name>";
	/** </name> end tag */
	private static final String TAG_NAME_END = "</name>";

	/** <value> start tag */
	private static final String TAG_VALUE_START = "<value>";
	/** </value> end tag */
	private static final String TAG_VALUE_END = "</value>";

	/** <unit> start tag */
	private static final String TAG_UNIT_START = "<unit>";
	/** </unit> end tag */
	private static final String TAG_UNIT_END = "</unit>";

	/** <timestamp> start tag */
	private static final String TAG_TIMESTAMP_START = "<timestamp>";
	/** </timestamp> end tag */
	private static final String TAG_TIMESTAMP_END = "</timestamp>";

	/** The current library's version */
	public static final String LIBRARY_VERSION = "1.1";

	// ------------------------------ Class fields ----------------------------------------

	/** The static instance of this class: singleton pattern */
	private static CloudConnectorManager instance;

	/** Application's context: From where to start the Cloud Connector service */
	private Context applicationContext;

	/** Current Cloud Connector service state: running or stopped */
	private boolean serviceRunning = false;

	/** Device ID, set by the {@link DeviceIDReceiver} when the service answers. */
	private String deviceID;
	
	/**
	 * Error message from the latest operation.
	 */
	private String errorMessage = "";
	
	/*
	 * Listeners are kept in a map for easier look up although searching
	 * through the listener's list should be ok since we expect very few
	 * (if any) listeners to have been subscribed. The key in the map is the
	 * request's target. 
	 */
	/** Device request listeners mapped by their target */
	private HashMap<String, IDeviceRequestListener> deviceRequestListeners = new HashMap<String, IDeviceRequestListener>();

	/** List of Cloud Connector service status change listeners */
	private ArrayList<IConnectorStatusChangeListener> statusChangeListeners = new ArrayList<IConnectorStatusChangeListener>();


	// ------------------------------ Class constructor -----------------------------------

	/**
	 * Creates a new CloudConnectorManager for the given Context. This is
	 * usually the Context from which the iDigi services will be started.
	 * 
	 * @param applicationContext Application context from which the service will be started
	 *
	 * @see #startService()
	 */
	public CloudConnectorManager(Context applicationContext) {
		super();
		this.applicationContext = applicationContext;

		// Store the instance
		CloudConnectorManager.instance = this;

		// Get device ID and service status
		requestDeviceID();
		requestServiceStatus();
	}

	/**
	 * Returns the static singleton instance of the CloudConnectorManager.
	 * 
	 * @return The static singleton instance of the CloudConnectorManager if it has been created, {@code null} otherwise.
	 */
	public static CloudConnectorManager getInstance() {
		return instance;
	}

	// ----------------------------- Protected getters/setters --------------------------

	/**
	 * Returns the device request listeners mapped by their target.
	 * 
	 * @return
	 *         Map composed of device requests listener for which the key is the request target.
	 */
	protected HashMap<String, IDeviceRequestListener> getDeviceRequestListeners() {
		return deviceRequestListeners;
	}

	/**
	 * Returns the Cloud Connector service status change listeners.
	 * 
	 * @return
	 *         The Cloud Connector service status change listeners list.
	 */
	protected ArrayList<IConnectorStatusChangeListener> getStatusChangeListeners() {
		return statusChangeListeners;
	}

	// ------------------------------ Public methods -------------------------------------

	/**
	 * Starts the EDP service from the Context passed as parameter in the 
	 * constructor if it is not already running.
	 * 
	 * @see Context#startService(Intent)
	 * @see CloudConnectorManager#CloudConnectorManager(Context)
	 */
	public void startService() {
		// start the EDP service
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(CLOUD_CONNECTOR_SERVICE_APP_ID, CLOUD_CONNECTOR_SERVICE_APP_ID + "." + CLOUD_CONNECTOR_EDP_SERVICE_ID);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		applicationContext.startService(intent);
	}

	/**
	 * Returns whether the Cloud Connector service is or is not installed on the device.
	 * 
	 * @return
	 *         {@code true} if the Cloud Connector service is installed, {@code false} otherwise.
	 *         
	 * @see #isCloudConnectorInstalled()
	 */
	public boolean isServiceInstalled() {
		return isCloudConnectorInstalled();
	}

	/**
	 * Returns whether the Cloud Connector service is or is not installed on the device.
	 * 
	 * @return
	 *         {@code true} if the Cloud Connector service is installed, {@code false} otherwise.
	 *         
	 * @see #isServiceInstalled()
	 */
	public boolean isCloudConnectorInstalled() {
		boolean installed = false;
		PackageManager pm = applicationContext.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		// loop through all packages looking for the Cloud Connector service application
		for(PackageInfo pi : packages) {
			if(pi.packageName.equals(CLOUD_CONNECTOR_SERVICE_APP_ID))
				installed = true;
		}
		return installed;
	}
	
	/**
	 * Returns the version of the Cloud Connector Service installed in the device.
	 * 
	 * @return The version of the Cloud Connector Service installed in the device.
	 */
	public String getServiceVersion() {
		String version = "";
		
		PackageManager pm = applicationContext.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		// loop through all packages looking for the Cloud Connector service application
		for(PackageInfo pi : packages) {
			if(pi.packageName.toLowerCase().equals(CLOUD_CONNECTOR_SERVICE_APP_ID.toLowerCase())) {
				version = pi.versionName;
			}
		}
		
		return version;
	};
	
	/**
	 * Returns the version of the Cloud Connector Library.
	 * 
	 * @return
	 *         The version of the Cloud Connector Library.
	 */
	public String getCloudConnectorLibraryVersion() {
		return CloudConnectorManager.LIBRARY_VERSION;
	}

	/**
	 * Returns whether the service is running or not.
	 * 
	 * @return
	 *         {@code true} if the Cloud Connector service is running, {@code false} otherwise.
	 */
	public boolean isServiceRunning() {
		return isCloudConnectorRunning();
	}

	/**
	 * Returns whether the service is running or not.
	 * 
	 * @return
	 *         {@code true} if the Cloud Connector service is running, {@code false} otherwise.
	 *
	 * @see #isServiceRunning()
	 */
	public boolean isCloudConnectorRunning() {
		return serviceRunning;
	}
	
	/**
	 * Sets a new service running state.
	 * 
	 * @param running New running state for the service.
	 */
	protected void setCloudConnectorRunning(boolean running) {
		this.serviceRunning = running;
	}
	
	/**
	 * Sets a new device ID.
	 * 
	 * @param deviceID New device ID.
	 */
	protected void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	/**
	 * Returns the device ID.
	 * 
	 * @return
	 *         The device ID.
	 */
	public String getDeviceID() {
		return deviceID;
	}
	
	/**
	 * Requests the device ID to the Cloud Connector Service.
	 */
	private void requestDeviceID() {
		// Send broadcast to retrieve device ID
		Intent intent = new Intent(INTENT_GET_DEVICE_ID);
		intent.setPackage(CLOUD_CONNECTOR_SERVICE_APP_ID);
		applicationContext.sendBroadcast(intent);
	}
	
	/**
	 * Requests the Cloud Connector Service state.
	 */
	private void requestServiceStatus() {
		// Send broadcast to retrieve service state
		Intent intent = new Intent(INTENT_GET_SERVICE_STATUS);
		intent.setPackage(CLOUD_CONNECTOR_SERVICE_APP_ID);
		applicationContext.sendBroadcast(intent);
	}

	/**
	 * Uploads the given data into a file with the given destination path in the device.
	 * If you want to upload samples, please see {@link #sendSample(String, Sample)} 
	 * or {@link #sendSamples(String, ArrayList)}.
	 * 
	 * @param destPath 
	 *            The path of the file in the device.
	 * @param data
	 *            The contents of the file.
	 * @param async 
	 *            {@code true} to send the request asynchronously, {@code false} to send it in a blocking way.
	 * @param timeoutMillis
	 *            The timeout of the request. Only valid when async = {@code false}.
	 * 
	 * @return
	 *         {@code true} if the file has been successfully sent, {@code false} if it failed.
	 *         
	 * @see #getErrorMessage()
	 * @see #sendSamples(String, ArrayList)
	 * @see #sendSample(String, Sample)
	 * @see #sendFile(String, String)
	 * @see #sendTextFile(String, String)
	 */
	public boolean sendTextFile(final String destPath, final String data, final boolean async, final int timeoutMillis) {
		// clear the latest error message
		clearErrorMessage();

		// Start a thread to send the data
		Thread sendFileThread = new Thread() {
			public void run() {
				Intent intent = new Intent(INTENT_UPLOAD_FILE);
				intent.putExtra(FILE_NAME_DEFINITION, destPath);
				intent.putExtra(FILE_DATA_DEFINITION, data);
				intent.setPackage(CLOUD_CONNECTOR_SERVICE_APP_ID);
				applicationContext.sendBroadcast(intent);
			};
		};

		// Start the thread
		sendFileThread.start();

		// Return true if it is an asynchronous send
		if(async) return true;

		// Otherwise, wait for status response from file upload
		long currentTime = Calendar.getInstance().getTimeInMillis();
		long timeoutTime = currentTime + timeoutMillis;

		// Loop until the answer is received or the timeout occurred
		while(Calendar.getInstance().getTimeInMillis() < timeoutTime && 
				!SendFileStatusReceiver.answerReceived(destPath)) {

			// Sleep for 100 ms
			try { Thread.sleep(100); } catch(InterruptedException e) { }
		}
		
		// Check if the answer was received
		if(SendFileStatusReceiver.answerReceived(destPath)) {
			// Answer received
			SendFileStatusReceiver.UploadAnswer answer = SendFileStatusReceiver.getAnswer(destPath);
			// check the status
			if(answer.getStatus()) return true;
			else errorMessage = answer.getDescription();
		} else
			// Response was not received and timeout occurred
			errorMessage = "Timeout uploading file.";
		
		// return false on error
		return false;
	}
	
	/**
	 * Uploads the given data into a file with the given destination path in the device.
	 * If you also want to upload samples see {@link #sendSample(String, Sample)} 
	 * or {@link #sendSamples(String, ArrayList)}.
	 * 
	 * @param destPath 
	 *            The path of the file in the device.
	 * @param data
	 *            The contents of the file.
	 * @param async 
	 *            {@code true} to send the request asynchronously, {@code false} to send it in a blocking way.
	 * 
	 * @return
	 *         {@code true} if the file has been successfully sent, {@code false} if it failed.
	 *         
	 * @see #getErrorMessage()
	 * @see #sendSamples(String, ArrayList)
	 * @see #sendSample(String, Sample)
	 * @see #sendFile(String, String)
	 * @see #sendTextFile(String, String, boolean, int)
	 */
	public boolean sendTextFile(String destPath, String data, boolean async) {
		return sendTextFile(destPath, data, async, DEFAULT_TIMEOUT);
	}
	
	/**
	 * Uploads the given data into a file with the given destination path in the device.
	 * If you also want to upload samples see {@link #sendSample(String, Sample)} 
	 * or {@link #sendSamples(String, ArrayList)}.
	 * 
	 * @param destPath 
	 *            The path of the file in the device.
	 * @param data
	 *            The contents of the file.
	 * 
	 * @return
	 *         {@code true} if the file has been successfully sent, {@code false} if it failed.
	 *         
	 * @see #getErrorMessage()
	 * @see #sendSamples(String, ArrayList)
	 * @see #sendSample(String, Sample)
	 * @see #sendFile(String, String)
	 * @see #sendTextFile(String, String, boolean, int)
	 */
	public boolean sendTextFile(String destPath, String data) {
		return sendTextFile(destPath, data, true, DEFAULT_TIMEOUT);
	}

	/**
	 * Uploads the file from the given data path with the given destination path in the device.
	 * If you also want to upload samples see {@link #sendSample(String, Sample)} 
	 * or {@link #sendSamples(String, ArrayList)}.
	 *
	 * @param destPath 
	 *            The path of the file in the device.
	 * @param localPath
	 *            The path of the local file to upload.
	 * @param async 
	 *            {@code true} to send the request asynchronously, {@code false} to send it in a blocking way.
	 * @param timeoutMillis
	 *            The timeout of the request. Only valid when async = {@code false}.
	 * 
	 * @return
	 *         {@code true} if the file has been successfully sent, {@code false} if it failed.
	 *         
	 * @see #getErrorMessage()
	 * @see #sendSamples(String, ArrayList)
	 * @see #sendSample(String, Sample)
	 * @see #sendFile(String, String)
	 * @see #sendTextFile(String, String)
	 */
	public boolean sendFile(final String destPath, final String localPath, boolean async, int timeoutMillis) {
		// clear the latest error message
		clearErrorMessage();

		// Start a thread to send the data
		Thread sendFileThread = new Thread() {
			public void run() {
				Intent intent = new Intent(INTENT_UPLOAD_FILE);
				intent.putExtra(FILE_NAME_DEFINITION, destPath);
				intent.putExtra(FILE_PATH_DEFINITION, localPath);
				intent.setPackage(CLOUD_CONNECTOR_SERVICE_APP_ID);
				applicationContext.sendBroadcast(intent);
			};
		};

		// Start the thread
		sendFileThread.start();

		// Return true if it is an asynchronous send
		if(async) return true;
		
		// Otherwise, wait for status response from file upload
		long currentTime = Calendar.getInstance().getTimeInMillis();
		long timeoutTime = currentTime + timeoutMillis;

		// Loop until the answer is received or the timeout occurred
		while(Calendar.getInstance().getTimeInMillis() < timeoutTime && 
				!SendFileStatusReceiver.answerReceived(destPath)) {

			// Sleep for 100 ms
			try { Thread.sleep(100); } catch(InterruptedException e) { }
		}

		// Check if the answer was received
		if(SendFileStatusReceiver.answerReceived(destPath)) {
			// Answer received
			SendFileStatusReceiver.UploadAnswer answer = SendFileStatusReceiver.getAnswer(destPath);
			// check the status
			if(answer.getStatus()) return true;
			else errorMessage = answer.getDescription();
		} else
			// Response was not received and timeout occurred
			errorMessage = "Timeout uploading file.";

		// return false on error
		return false;
	}
	
	/**
	 * Uploads the file from the given data path with the given destination path in the device.
	 * If you also want to upload samples see {@link #sendSample(String, Sample)} 
	 * or {@link #sendSamples(String, ArrayList)}.
	 * 
	 * @param destPath 
	 *            The path of the file in the device.
	 * @param localPath
	 *            The path of the local file to upload.
	 * @param async 
	 *            {@code true} to send the request asynchronously, {@code false} to send it in a blocking way.
	 * 
	 * @return
	 *         {@code true} if the file has been successfully sent, {@code false} if it failed.
	 *         
	 * @see #getErrorMessage()
	 * @see #sendSamples(String, ArrayList)
	 * @see #sendSample(String, Sample)
	 * @see #sendFile(String, String)
	 * @see #sendFile(String, String, boolean, int)
	 */
	public boolean sendFile(String destPath, String localPath, boolean async) {
		return sendFile(destPath, localPath, async, DEFAULT_TIMEOUT);
	}
	
	/**
	 * Uploads the file from the given data path with the given destination path in the device.
	 * If you also want to upload samples see {@link #sendSample(String, Sample)} 
	 * or {@link #sendSamples(String, ArrayList)}.
	 * 
	 * @param destPath 
	 *            The path of the file in the device.
	 * @param localPath
	 *            The path of the local file to upload.
	 * 
	 * @return
	 *         {@code true} if the file has been successfully sent, {@code false} if it failed.
	 *         
	 * @see #getErrorMessage()
	 * @see #sendSamples(String, ArrayList)
	 * @see #sendSample(String, Sample)
	 * @see #sendFile(String, String, boolean)
	 */
	public boolean sendFile(String destPath, String localPath) {
		return sendFile(destPath, localPath, true, DEFAULT_TIMEOUT);
	}

	/**
	 * Uploads the given array of sample objects as an XML file with the
	 * destination path provided in the device.
	 * 
	 * @param destFile 
	 *            The path of the file in the device.
	 * @param samples 
	 *            The list of samples to send.
	 * @param async 
	 *            {@code true} to send the request asynchronously, {@code false} to send it in a blocking way.
	 * @param timeoutMillis
	 *            The timeout of the request. Only valid when async = {@code false}.
	 * 
	 * @return
	 *         {@code true} if the file has been successfully sent, {@code false} if it failed.
	 *         
	 * @see #getErrorMessage()
	 * @see #sendFile(String, String)
	 * @see #sendSample(String, Sample)
	 * @see #sendSamples(String, ArrayList)
	 * @see Sample
	 */
	public boolean sendSamples(String destFile, ArrayList<Sample> samples, boolean async, int timeoutMillis) {
		// generate file data from samples
		String fileData = generateSampleData(samples);
		// use generic sendTextFile method to send the data
		return sendTextFile(destFile, fileData, async, timeoutMillis);
	}
	
	/**
	 * Uploads the given array of sample objects as an XML file with the
	 * destination path provided in the device.
	 * 
	 * @param destFile 
	 *            The path of the file in the device.
	 * @param samples 
	 *            The list of samples to send.
	 * @param async 
	 *            {@code true} to send the request asynchronously, {@code false} to send it in a blocking way.
	 * 
	 * @return
	 *         {@code true} if the file has been successfully sent, {@code false} if it failed.
	 *         
	 * @see #getErrorMessage()
	 * @see #sendFile(String, String)
	 * @see #sendSample(String, Sample)
	 * @see #sendSamples(String, ArrayList)
	 * @see Sample
	 * @see #sendSamples(String, ArrayList, boolean, int)
	 */
	public boolean sendSamples(String destFile, ArrayList<Sample> samples, boolean async) {
		return sendSamples(destFile, samples, async, DEFAULT_TIMEOUT);
	}
	
	/**
	 * Uploads the given array of sample objects as an XML file with the
	 * destination path provided in the device.
	 * 
	 * @param destFile 
	 *            The path of the file in the device.
	 * @param samples 
	 *            The list of samples to send.
	 * 
	 * @return
	 *         {@code true} if the file has been successfully sent, {@code false} if it failed.
	 *         
	 * @see #getErrorMessage()
	 * @see #sendFile(String, String)
	 * @see #sendSample(String, Sample)
	 * @see Sample
	 * @see #sendSamples(String, ArrayList, boolean)
	 */
	public boolean sendSamples(String destFile, ArrayList<Sample> samples) {
		return sendSamples(destFile, samples, true, DEFAULT_TIMEOUT);
	}

	/**
	 * Uploads the given sample object as an XML file with the
	 * destination path provided in the device.
	 * 
	 * @param destFile 
	 *            The path of the file in the device.
	 * @param sample 
	 *            The sample to send.
	 * @param async 
	 *            {@code true} to send the request asynchronously, {@code false} to send it in a blocking way.
	 * @param timeoutMillis
	 *            The timeout of the request. Only valid when async = {@code false}.
	 * 
	 * @return
	 *         {@code true} if the file has been successfully sent, {@code false} if it failed.
	 *         
	 * @see #getErrorMessage()
	 * @see #sendFile(String, String)
	 * @see #sendSample(String, Sample)
	 * @see #sendSamples(String, ArrayList)
	 * @see Sample
	 */
	public boolean sendSample(String destFile, Sample sample, boolean async, int timeoutMillis) {
		ArrayList<Sample> samples = new ArrayList<Sample>(Arrays.asList(sample));
		return sendSamples(destFile, samples, async, timeoutMillis);
	}
	
	/**
	 * Uploads the given sample object as an XML file with the
	 * destination path provided in the device.
	 * 
	 * @param destFile 
	 *            The path of the file in the device.
	 * @param sample 
	 *            The sample to send.
	 * @param async 
	 *            {@code true} to send the request asynchronously, {@code false} to send it in a blocking way.
	 * 
	 * @return
	 *         {@code true} if the file has been successfully sent, {@code false} if it failed.
	 *         
	 * @see #getErrorMessage()
	 * @see #sendFile(String, String)
	 * @see #sendSample(String, Sample)
	 * @see #sendSamples(String, ArrayList)
	 * @see Sample
	 * @see #sendSample(String, Sample, boolean, int)
	 */
	public boolean sendSample(String destFile, Sample sample, boolean async) {
		return sendSample(destFile, sample, async, DEFAULT_TIMEOUT);
	}
	
	/**
	 * Uploads the given sample object as an XML file with the
	 * destination path provided in the device.
	 * 
	 * @param destFile 
	 *            The path of the file in the device.
	 * @param sample 
	 *            The sample to send.
	 * 
	 * @return
	 *         {@code true} if the file has been successfully sent, {@code false} if it failed.
	 *         
	 * @see #getErrorMessage()
	 * @see #sendFile(String, String)
	 * @see #sendSamples(String, ArrayList)
	 * @see Sample
	 * @see #sendSample(String, Sample, boolean)
	 */
	public boolean sendSample(String destFile, Sample sample) {
		return sendSample(destFile, sample, true, DEFAULT_TIMEOUT);
	}

	/**
	 * Subscribes a device request listener for the given target.
	 * 
	 * @param target 
	 *            The target to which the listener wants to subscribe.
	 * @param listener
	 *            The device request listener to subscribe.
	 * 
	 * @see IDeviceRequestListener
	 * @see #unsubscribeDeviceRequest(String)
	 */
	public void subscribeDeviceRequest(String target, IDeviceRequestListener listener) {
		// add listener to device request listeners map only if it was not added before
		if(!deviceRequestListeners.containsKey(target))
			deviceRequestListeners.put(target, listener);
	}

	/**
	 * Unsubscribes a device request listener from the given target.
	 * 
	 * @param target 
	 *            The target from which the listener wants to unsubscribe.
	 * 
	 * @see IDeviceRequestListener
	 * @see #subscribeDeviceRequest(String, IDeviceRequestListener)
	 */
	public void unsubscribeDeviceRequest(String target) {
		// remove listener from device request listener map
		if(deviceRequestListeners.containsKey(target))
			deviceRequestListeners.remove(target);
	}

	/**
	 * Subscribes an iDigi Connector service status change listener.
	 * 
	 * @param listener 
	 *            The iDigi Connector service status change listener to subscribe.
	 * 
	 * @see IConnectorStatusChangeListener
	 * @see #unsubscribeConnectorStatusChange(IConnectorStatusChangeListener)
	 */
	public void subscribeConnectorStatusChange(IConnectorStatusChangeListener listener) {
		// add listener to status change listeners list only if it was not added before
		if(!statusChangeListeners.contains(listener))
			statusChangeListeners.add(listener);
	}

	/**
	 * Unsubscribes the iDigi Connector service status change listener.
	 * 
	 * @param listener 
	 *            The iDigi Connector service status change listener to unsubscribe.
	 * 
	 * @see IConnectorStatusChangeListener
	 * @see #subscribeConnectorStatusChange(IConnectorStatusChangeListener)
	 */
	public void unsubscribeConnectorStatusChange(IConnectorStatusChangeListener listener) {
		// remove listener from status change listener list
		if(statusChangeListeners.contains(listener))
			statusChangeListeners.remove(listener);
	}
	
	/**
	 * Returns the error message generated by the latest operation.
	 * 
	 * @return
	 *         The error message generated by the latest operation.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Clears the latest error message.
	 */
	private void clearErrorMessage() {
		errorMessage = "";
	}
	
	/**
	 * Returns whether the application is running on an emulator or not.
	 * 
	 * @return
	 *         {@code true} if the application is running on an emulator, {@code false} otherwise.
	 */
	public static boolean isEmulator(){
		if(Build.PRODUCT.toLowerCase().contains(CloudConnectorManager.SDK_IDENTIFICATION_STRING)) 
			return true;
		return false;
	}
	
	// ----------------------------- Private methods ------------------------------------
	
	/**
	 * Generates the XML file data from the given list of samples.
	 * 
	 * @param samples
	 *            List of samples from which to generate the file contents.
	 * @return
	 *            The XML sample data.
	 */
	private String generateSampleData(ArrayList<Sample> samples) {
		// write header tag
		String sampleData = TAG_XML_HEADER + TAG_DATA_START;
		   
		// write each sample in XML
		for(Sample s : samples) {
			// <sample> start tag
			sampleData += TAG_SAMPLE_START;
			// write <name> device.channel </name>
			sampleData += TAG_NAME_START + escapeXml(s.getDevice() + "." + s.getChannel()) + TAG_NAME_END;
			// write <value> value </value>
			sampleData += TAG_VALUE_START + escapeXml(s.getValue()) + TAG_VALUE_END;
			// write <unit> unit </unit>
			sampleData += TAG_UNIT_START + escapeXml(s.getUnit()) + TAG_UNIT_END;
			// write <timestamp> timestamp </timestamp>
			sampleData += TAG_TIMESTAMP_START + s.getTimestamp() + TAG_TIMESTAMP_END;
			// </sample> end tag
			sampleData += TAG_SAMPLE_END;
		}
		
		// </idigi_data> end tag
		sampleData += TAG_DATA_END;
		return sampleData;
	}

	/**
	 * Escapes the XML special characters of the text form of the given value.
	 * 
	 * @param value
	 *            Value to escape; {@code null} becomes "null".
	 * @return
	 *            The escaped text.
	 */
	private static String escapeXml(Object value) {
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
