package com.pelviza.connector.java.core.facilities.messaging;

import com.pelviza.connector.java.core.compression.CompressionAlgorithm;

/**
 * A messaging transaction of one service: a request or a reply, sent or received in blocks.
 * {@link TransactionTimer} reports one that shows no activity for too long.
 */
abstract class Transaction {

	protected MessagingServiceCallback service;
	protected int transactionId;
	protected boolean request;
	protected CompressionAlgorithm compressionAlgorithm;

	/** When a block was last sent or received, in milliseconds since the epoch. */
	private long lastActivity = System.currentTimeMillis();

	protected Transaction(MessagingServiceCallback service, int transactionId, CompressionAlgorithm compressionAlgorithm,
			boolean request) {
		this.service = service;
		this.transactionId = transactionId;
		this.compressionAlgorithm = compressionAlgorithm;
		this.request = request;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public boolean isRequest() {
		return request;
	}

	long getLastActivity() {
		return lastActivity;
	}

	/** Records activity, which puts off the timeout. */
	protected void touch() {
		lastActivity = System.currentTimeMillis();
	}

	/**
	 * Tells the service that this transaction failed. Without a description, the error's own one
	 * is given, or the code when the error is unknown.
	 */
	public void notifyServiceOfError(boolean fromSender, MessagingFacilityError error, short errorCode, String description) {
		if (description == null)
			description = error != null ? error.getDescription() : "Error code " + errorCode;
		service.handleError(transactionId, request, fromSender, description);
	}
}
