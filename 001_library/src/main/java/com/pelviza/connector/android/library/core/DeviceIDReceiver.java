package com.pelviza.connector.android.library.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver to receive the device ID and store it in the {@link CloudConnectorManager}.
 * It is expected for applications to initialize this class as soon as possible. A good rule
 * is to create it in the {@code onCreate} method of the application's singleton instance.</br>
 * It is important to {@link CloudConnectorManager#CloudConnectorManager(Context)} before
 * the broadcast message with the device ID arrives to avoid missing it.
 * 
 * @see CloudConnectorManager
 * @see CloudConnectorManager#CloudConnectorManager(Context)
 */
public class DeviceIDReceiver extends BroadcastReceiver {

	/** Device ID tag name: device_id */
	private static final String TAG_DEVICE_ID = "device_id";
	
	/** Stores whether an answer to the device ID request has been received or not */
	private static boolean answerReceived = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String deviceID = intent.getStringExtra(TAG_DEVICE_ID);
		
		// Get cloud connector manager instance
		CloudConnectorManager ccManager = CloudConnectorManager.getInstance(); 
		
		// CloudConnectorManager instance has been not yet initialized
		if(ccManager == null) return;
		
		// Set device ID
		ccManager.setDeviceID(deviceID);
		// Answer received
		answerReceived = true;
	}
	
	/**
	 * Returns whether the answer to the device ID request has been received or not.
	 * 
	 * @return {@code true} if the answer has been received, {@code false} otherwise.
	 */
	public static boolean answerReceived() { return answerReceived; }
	
	/**
	 * Clears the answer received.
	 */
	public static void clearAnswer() { answerReceived = false; }
}
