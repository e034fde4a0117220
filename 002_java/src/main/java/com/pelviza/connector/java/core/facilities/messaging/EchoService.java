/*
 * Answers each echo request with a reply of the same bytes, sent through the messaging facility
 * under the echo service ID and the request's transaction. Failures are only logged, and a
 * finished send needs no action.
 */
package com.pelviza.connector.java.core.facilities.messaging;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The echo service: a request is answered with a reply of the same content.
 */
public class EchoService implements MessagingServiceCallback {

	private MessagingFacility messagingFacility;

	public EchoService(MessagingFacility messagingFacility) {
		this.messagingFacility = messagingFacility;
	}

	public void handleNewChunk(int transactionId, boolean isRequest, byte[] data, boolean isLastDataChunk) {
		// The reply is sent once, when the request's last chunk arrives, with that call's data;
		// replies and earlier chunks are ignored.
		if (isRequest && isLastDataChunk)
			messagingFacility.sendReply(MessagingFacilityService.ECHO_SERVICE_ID, transactionId,
					new ByteArrayInputStream(data), data.length);
	}

	public void handleError(int transactionId, boolean isRequest, boolean fromSender, String error) {
		messagingFacility.getHandler().getConnector().getLogger()
				.logSystemError("Echo transaction " + transactionId + " failed: " + error);
	}

	public void handleSendCompleted(int transactionId, boolean isRequest, InputStream data) {
	}
}
