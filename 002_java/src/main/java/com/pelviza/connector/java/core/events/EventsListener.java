package com.pelviza.connector.java.core.events;

/**
 * EventsListener interface.
 * 
 * Its methods will be called when one of the events related to its methods are
 * notified by the Cloud server.
 */
public interface EventsListener {
	
	/**
	 * This method is called when a connection event occurs.
	 * 
	 * @param event New connection event.
	 */
	public abstract void notifyConnectionEvent(ConnectionEvent event);
	
	/**
	 * This method is called when a data push event occurs.
	 * 
	 * @param event New data push event.
	 */
	public abstract void notifyDataPushEvent(DataPushEvent event);

	/**
	 * This method is called when a file system event occurs.
	 * 
	 * @param event New file system event.
	 */
	public abstract void notifyFileSystemEvent(FileSystemEvent event);
	
	/**
	 * This method is called when a RCI event occurs.
	 * 
	 * @param event New RCI event.
	 */
	public abstract void notifyRCIEvent(RCIEvent event);
	
	/**
	 * This method is called when a Firmware event occurs.
	 * 
	 * @param event New Firmware event.
	 */
	public abstract void notifyFirmwareEvent(FirmwareEvent event);
	
}
