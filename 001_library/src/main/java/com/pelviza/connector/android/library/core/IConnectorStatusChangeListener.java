package com.pelviza.connector.android.library.core;

/**
 * This interface is used to notify the client application the state of the Cloud Connector service changed.
 * 
 * @see CloudConnectorManager#subscribeConnectorStatusChange(IConnectorStatusChangeListener)
 * @see CloudConnectorManager#unsubscribeConnectorStatusChange(IConnectorStatusChangeListener)
 * @see IConnectorStatusChangeListener#serviceStatusChanged(boolean)
 */
public interface IConnectorStatusChangeListener {
	
	/**
	 * This method will be called when the state of the Cloud Connector service changes.
	 * 
	 * @param newState 
	 * 			The new Cloud Connector service's state. True -running- or false -stopped-.
	 */
	public void serviceStatusChanged(boolean newState);
}
