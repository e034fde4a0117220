package com.pelviza.connector.android.library.core;

/**
 * Implementers of this interface will be listening to the device requests send from the device cloud.
 * 
 * @see CloudConnectorManager#subscribeDeviceRequest(String, IDeviceRequestListener)
 * @see CloudConnectorManager#unsubscribeDeviceRequest(String)
 * @see IDeviceRequestListener#deviceRequestReceived(String, String)
 */
public interface IDeviceRequestListener {

	/**
	 * This method will be called when the iDigi device cloud send a device request.
	 * 
	 * @param target The target of the device request.
	 * @param data The device request payload.
	 * 
	 * @return 
	 * 			The device request response. This will be send back to the device request sender.
	 */
	public String deviceRequestReceived(String target, String data);
}
