/*
 * Receives messaging events for each transaction: each incoming data chunk, an error given as
 * text, and a completed send with its data as a stream.
 */
package com.pelviza.connector.java.core.facilities.messaging;

import java.io.InputStream;

/**
 * Interface for different messaging events.
 * 
 * @hide
 */
interface MessagingServiceCallback {
	void handleNewChunk(int transactionId, boolean isRequest, byte[] data, boolean isLastDataChunk);
	void handleError(int transactionId, boolean isRequest, boolean fromSender, String error);
	void handleSendCompleted(int transactionId, boolean isRequest, InputStream data);
}
