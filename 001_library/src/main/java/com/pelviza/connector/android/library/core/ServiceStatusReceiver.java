package com.pelviza.connector.android.library.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver to receive the state of the service. It is expected for applications to
 * initialize this class as soon as possible. A good rule is to create it in the {@code onCreate}
 * method of the application's singleton instance.</br>
 * It is important to {@link CloudConnectorManager#CloudConnectorManager(Context)} before
 * the broadcast message with the service status arrives to avoid missing it.
 * 
 * @see CloudConnectorManager
 * @see CloudConnectorManager#CloudConnectorManager(Context)
 */
public class ServiceStatusReceiver extends BroadcastReceiver {

	/** Service status tag name: state */
	private static final String TAG_SERVICE_STATUS = "state";
	
	/** Stores whether an answer to the service status request has been received or not */
	private static boolean answerReceived = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean state = intent.getBooleanExtra(TAG_SERVICE_STATUS, false);
		
		// Get cloud connector manager instance
		CloudConnectorManager ccManager = CloudConnectorManager.getInstance(); 
		
		// CloudConnectorManager instance has been not yet initialized
		if(ccManager == null) return;
		
		// Store the service status
		ccManager.setCloudConnectorRunning(state);
		
		// Answer received
		answerReceived = true;
	}
	
	/**
	 * Returns whether an answer to the service status request has been received or not.
	 * 
	 * @return {@code true} if the answer has been received, {@code false} otherwise.
	 */
	public static boolean answerReceived() { return answerReceived; }
	
	/**
	 * Clears the answer received.
	 */
	public static void clearAnswer() { answerReceived = false; }
}
