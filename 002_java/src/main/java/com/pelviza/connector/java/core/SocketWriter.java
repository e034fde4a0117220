package com.pelviza.connector.java.core;

import com.pelviza.connector.java.core.utils.HexUtils;
import com.pelviza.connector.java.core.utils.LinkedList;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class writes the outgoing messages to the cloud socket.
 */
class SocketWriter extends Thread {

	/* EDP handler running this Socket writer */
	private EDPHandler handler;

	/* Socket output stream */
	private OutputStream os;

	/* Indicates if the thread should be running; stopThread clears it from another thread */
	private volatile boolean running = false;

	/* Message queue */
	private LinkedList messageList = new LinkedList();

	/* Lock for accessing the variables */
	private Object myLock = new Object();

	/* Number of TX bytes */
	private long totalBytes = 0;

	/**
	 * If getting the output stream fails, the error is logged and os stays null, so run() fails
	 * on the first message to write, as a failed write does.
	 */
	public SocketWriter(EDPHandler handler) {
		this.handler = handler;
		try {
			this.os = handler.getOutputStream();
		} catch (Exception e) {
			handler.getConnector().getLogger().logException(e);
			handler.getConnector().getLogger().logSystemError("Socket write error: " + e.getMessage());
		}
	}

	/**
	 * Adds a message to the message list to write it.
	 * 
	 * @param message Message to be written.
	 */
	public void write(byte[] message) {
		// This only queues the message and returns; the writer thread sends queued messages in the
		// order they were added.
		messageList.insertLast(message);
	}

	/**
	 * Overridden method Runnable.run()
	 */
	public void run() {
		byte[] message = null;
		int numBytes = -1;

		try {
			running = true;
			while (running) {
				numBytes = -1;
				if (!messageList.isEmpty()) {
					// The message is taken off the queue before the handler state is checked, so a
					// message taken while the handler is neither running nor starting is dropped
					// and the thread ends.
					message = (byte[]) messageList.removeFirst();

					numBytes = message.length;

					// Check again after the removal of the message
					if ((handler.isRunning() || handler.isStarting()) && running) {
						// Zero-length messages are dequeued and discarded without any write.
						if (numBytes > 0) {
							if (os == null)
								throw new IOException("No socket output stream");
							// Write the message
							os.write(message);
							os.flush();

							// Add to transmitted bytes
							synchronized(myLock) {
								totalBytes += numBytes;
							}

							// Every successful write restarts the keep-alive countdown, so a
							// keep-alive is sent only after a full idle period.
							handler.restartWriteKeepAliveTimer();

							if (handler.getConnector().getLogger().logPackets()) {
							    // Log written message if debug is activated
								handler.getConnector().getLogger().logSystemDebug("[Packet sent]" + HexUtils.byteArrayToHexString(message));
							}
						}
					} else {
						// Connection closed
						return;
					}
				} else {
					try {
						// An empty queue is polled every 100 ms.
						Thread.sleep(100);
					} catch (InterruptedException e) {}
				}
			}
		} catch (Exception e) {
			// Any exception, a failed write included, ends this thread. Unless the writer was
			// stopped meanwhile, the handler is stopped and asked to reconnect.
			handler.getConnector().getLogger().logException(e);
			handler.getConnector().getLogger().logSystemError("Socket write error: " + e.getMessage());

			// Assure the connection is closed and start it again
			if (running) {
				handler.stop();
				handler.reconnect();
			}
		}
	}

	/**
	 * Stops the current thread.
	 */
	public void stopThread() {
		if (this.running) {
			// Clearing the flag first makes the loop exit at its next check, even if closing the
			// stream fails.
			this.running = false;
			if (os != null) {
				try {
					os.flush();
					os.close();
					os = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the number of transmitted bytes.
	 * 
	 * @return Number of transmitted bytes.
	 */
	public long getTXBytes() {
		synchronized(myLock) {
			return totalBytes;
		}
	}

	/**
	 * Resets the transmitted bytes counter.
	 */
	public void resetTXBytes() {
		// The lock keeps a reset from interleaving with the increment done on the writer thread.
		synchronized(myLock) {
			totalBytes = 0;
		}
	}
}
