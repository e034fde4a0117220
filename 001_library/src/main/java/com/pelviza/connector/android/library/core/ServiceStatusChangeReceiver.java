package com.pelviza.connector.android.library.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Broadcast receiver to receive the changes in Cloud Connector service state.
 * It is expected for applications to initialize this class as soon as possible. A good rule
 * is to create it in the {@code onCreate} method of the application's singleton instance.</br>
 * It is important to {@link CloudConnectorManager#CloudConnectorManager(Context)} before
 * the broadcast message with the service status arrives to avoid missing it.
 * 
 * @see CloudConnectorManager
 * @see CloudConnectorManager#CloudConnectorManager(Context)
 */
public class ServiceStatusChangeReceiver extends BroadcastReceiver {
	
	/** Service status tag name: state */
	private static final String TAG_SERVICE_STATUS = "state";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean state = intent.getBooleanExtra(TAG_SERVICE_STATUS, false);
		
		// Get cloud connector manager instance
		CloudConnectorManager ccManager = CloudConnectorManager.getInstance(); 
		
		// CloudConnectorManager instance has been not yet initialized
		if(ccManager == null) return;
		
		// Notify service status change
		ccManager.setCloudConnectorRunning(state);
		
		// Get status change listeners
		ArrayList<IConnectorStatusChangeListener> statusChangeListeners = ccManager.getStatusChangeListeners();
		
		// call serviceStatusChanged() for every listener
		for(IConnectorStatusChangeListener listener : statusChangeListeners)
			listener.serviceStatusChanged(state);
	}
}
