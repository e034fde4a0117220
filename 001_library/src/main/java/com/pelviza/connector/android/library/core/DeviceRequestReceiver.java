package com.pelviza.connector.android.library.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the device request from the Cloud Connector service and notifies the subscribed
 * device request listener of the {@link CloudConnectorManager}.
 * It is expected for applications to initialize this class as soon as possible. A good rule
 * is to create it in the {@code onCreate} method of the application's singleton instance.
 * 
 * @see CloudConnectorManager
 */
public class DeviceRequestReceiver extends BroadcastReceiver {
	
	/** Definitions for the do_command tag and others */
	private static final String PATTERN_DO_COMMAND_START = "< ?do_command target ?= ?\"(.+?)\" ?>";
	private static final String PATTERN_DO_COMMAND_END = "< ?/ ?do_command ?>";
	
	/** Cloud Connector Service application ID: com.pelviza.connector.android */
	private static final String CLOUD_CONNECTOR_SERVICE_APP_ID = "com.pelviza.connector.android";
	
	/** Intent which contains the device request answer */
	private static final String INTENT_TYPE_DEVICE_REQUEST_ANSWER = "com.pelviza.connector.android.DEVICE_REQUEST_ANSWER";
	/** Target tag name: target */
	private static final String TAG_TARGET = "target";
	/** Data tag name: data */
	private static final String TAG_DATA = "data";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Get target and data of the request
		String target = intent.getStringExtra(TAG_TARGET);
		String data = getPayload(intent.getStringExtra(TAG_DATA));
		
		// Get cloud connector manager instance
		CloudConnectorManager ccManager = CloudConnectorManager.getInstance(); 
		
		// CloudConnectorManager instance has been not yet initialized
		if(ccManager == null) return;
		
		// Find client application's device request listener
		for(String key : ccManager.getDeviceRequestListeners().keySet()) {
			
			if(key.equals(target)) {
				
				// Listener found, notify the device requests
				String returnData = ccManager.getDeviceRequestListeners()
						.get(key).deviceRequestReceived(key, data);
				
				// Broadcast the answer
				Intent sendAnswer = new Intent(INTENT_TYPE_DEVICE_REQUEST_ANSWER);
				sendAnswer.putExtra(TAG_TARGET, target);
				sendAnswer.putExtra(TAG_DATA, returnData);
				sendAnswer.setPackage(CLOUD_CONNECTOR_SERVICE_APP_ID);
				context.sendBroadcast(sendAnswer);
				break;
			}
		}
		
	}
	
	/**
	 * Retrieves the payload for the device request received from the Cloud Connector Service.
	 * 
	 * @param rawData
	 * 			The raw data as it was received from the Cloud Connector Service.
	 * 
	 * @return The payload for the device request received.
	 */
	private String getPayload(String rawData) {
		String payload = rawData;
		
		// Remove do_command start tag
		Pattern pattern = Pattern.compile(PATTERN_DO_COMMAND_START, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(payload);
		if(matcher.find()) payload = payload.replace(matcher.group(0), "");
		
		// Remove do_command end tag
		pattern = Pattern.compile(PATTERN_DO_COMMAND_END, Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(payload);
		if(matcher.find()) payload = payload.replace(matcher.group(0), "");
		
		// return final payload
		return payload.trim();
	}
	
}
