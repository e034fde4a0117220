/*
 * Bridges the messaging facility and the application for the data service. Incoming chunks are
 * buffered per transaction ID in one of two tables, one for requests and one for replies. When the
 * last chunk arrives, a full request is parsed as a device request, passed to the connector's
 * DataRequestHandler and answered with a device response. A full reply is matched against an
 * upload started by uploadFile and turned into a push status event. handleError drops partial
 * buffers and reports failed uploads, and each step is also reported to the connector as an event
 * through sendDataEvent.
 */
package com.pelviza.connector.java.core.facilities.messaging;

import com.pelviza.connector.java.core.events.DataPushEvent;
import com.pelviza.connector.java.core.events.DataRequestEvent;
import com.pelviza.connector.java.core.events.Event;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Implements the functionality to process and send data via the Remote
 * Manager's data service. See {@link MessagingFacility} for more 
 * information.
 */
public class DataService implements MessagingServiceCallback, DataServiceConstants {

	/**
	 * A map of transactionIDs to the buffers collecting incoming requests.
	 */
	private Hashtable incomingRequests = new Hashtable();
	
	/**
	 * A map of transactionIDs to the buffers collecting incoming replies.
	 */
	private Hashtable incomingReplies = new Hashtable();
	
	/**
	 * A map of transactionIDs to the corresponding DataServicePushRequest objects.
	 */
	private Hashtable pendingUploadReplies = new Hashtable();
	
	/**
	 * The single route to sending, to the connector (its handler, logger and event notification)
	 * and to the application's DataRequestHandler; every outgoing message and event goes through
	 * it.
	 */
	private MessagingFacility messagingFacility = null;
		
	public DataService(MessagingFacility messagingFacility) {
		this.messagingFacility = messagingFacility;
	}
	
	/**
	 * Builds the put request and announces it with a push request event. It then sends the request
	 * and records it under the transaction ID that sendRequest returns, so the matching reply or
	 * error can later find its path.
	 */
	public void uploadFile(String path, byte[] data, String contentType, boolean append) {
		DataServicePushRequest request = new DataServicePushRequest(path, data, contentType, append);
		sendDataEvent(DataPushEvent.newDataPushRequestEvent(path));
		byte[] reqData = request.generateByteArray();
		int requestId = this.messagingFacility.sendRequest(1, new ByteArrayInputStream(reqData), reqData.length);
		// Keys are boxed Integers; later lookups build new Integer objects and still match,
		// because Hashtable compares keys with equals.
		pendingUploadReplies.put(new Integer(requestId), request);
	}
	
	/**
	 * Accumulates one chunk of a message. The first chunk for a transaction ID creates a buffer in
	 * the requests or replies table, chosen by isRequest, and later chunks append to that same
	 * buffer. A request and a reply may share an ID without mixing, since the two tables are
	 * separate.
	 */
	public void handleNewChunk(int transactionId, boolean isRequest, byte[] data, boolean last) {
		ByteArrayOutputStream baos = null;

		if (isRequest && !this.incomingRequests.containsKey(new Integer(transactionId))) {
			baos = new ByteArrayOutputStream();
			this.incomingRequests.put(new Integer(transactionId), baos);
		} else if (!isRequest && !this.incomingReplies.containsKey(new Integer(transactionId))) {
			baos = new ByteArrayOutputStream();
			this.incomingReplies.put(new Integer(transactionId), baos);
		}
		// Still null only when a buffer already existed, that is, for every chunk after the first.
		if (baos == null) {
			if (isRequest) {
				baos = (ByteArrayOutputStream)this.incomingRequests.get(new Integer(transactionId));
			} else {
				baos = (ByteArrayOutputStream)this.incomingReplies.get(new Integer(transactionId));
			}
		}
		try {
			baos.write(data);
		} catch (IOException ioe) {
			// This should never happen with an in-memory stream.
		}
		
		// The buffer is removed before dispatch so a later message reusing the same transaction ID
		// starts empty. Example: chunks of 10, 20 and 5 bytes, with last set on the third, are
		// dispatched as one 35-byte array.
		if (last) {
			// We have the whole message.  Respond appropriately.
			if (isRequest) {
				this.incomingRequests.remove(new Integer(transactionId));
				this.handleFullRequest(baos.toByteArray(), transactionId);
			} else {
				this.incomingReplies.remove(new Integer(transactionId));
				this.updatePendingUploadReplies(transactionId, new ByteArrayInputStream(baos.toByteArray()));
			}
		}
	}
	
	/**
	 * Dispatches on the first byte of the assembled request. Only the device request opcode is
	 * served; any other opcode still gets a not-handled reply naming the opcode. Either way,
	 * exactly one reply is sent under the same transaction ID.
	 */
	private void handleFullRequest(byte[] request, int transactionId) {
		short opcode = request[0];
		byte[] response = (byte[])null;
		switch (opcode) {
			case OPCODE_DEVICE_REQUEST:
				response = handleDeviceRequest(request);
				break;
			default:
				response = generateDeviceRequestError("Invalid opcode " + opcode);
		}
		
		sendReply(transactionId, response);
	}
	
	/**
	 * Parses the request, reports it as an event, then asks the connector's DataRequestHandler for
	 * an answer. A missing handler and a null answer both yield a not-handled response saying the
	 * target is not registered. A non-null answer becomes a success response whose data is the
	 * answer text, and a parse failure becomes a not-handled response carrying the exception
	 * message.
	 */
	private byte[] handleDeviceRequest(byte[] request) {
		try {
			DataServiceDeviceRequest deviceRequest = DataServiceDeviceRequest.parseStream(new ByteArrayInputStream(request));
			
			if (deviceRequest.isBinary()) {
				this.sendDataEvent(DataRequestEvent.newDataRequestEvent(deviceRequest.getTarget(), deviceRequest.getPayload()));
			} else {
				this.sendDataEvent(DataRequestEvent.newDataRequestEvent(deviceRequest.getTarget(), new String(deviceRequest.getPayload())));
			}

			String target = deviceRequest.getTarget();
			String answer = null;
			
			// The handler is looked up on every request, so a handler set on the connector later
			// takes effect from the next request.
			if (this.messagingFacility.getHandler().getConnector().getDataRequestHandler() == null) {
				// No handler for this request.  Treat it as an invalid target.
				sendDataEvent(DataRequestEvent.newDataRequestErrorEvent(deviceRequest.getTarget()));
				DataServiceDeviceResponse response = new DataServiceDeviceResponse(DEVICE_STATUS_NOT_HANDLED, "Target not registered: " + target);
				return response.generateByteArray();
			}
			
			if( deviceRequest.isBinary()) {
				answer = this.messagingFacility.getHandler().getConnector().getDataRequestHandler().handleDataRequest(target, deviceRequest.getPayload());
			} else {
				answer = this.messagingFacility.getHandler().getConnector().getDataRequestHandler().handleDataRequest(target, new String(deviceRequest.getPayload()));
			}
			
			DataServiceDeviceResponse response;
			if (answer != null) {
				sendDataEvent(DataRequestEvent.newDataRequestAnswerEvent(deviceRequest.getTarget(), answer));
				response = new DataServiceDeviceResponse(DEVICE_STATUS_SUCCESS, answer);
			} else {
				sendDataEvent(DataRequestEvent.newDataRequestErrorEvent(deviceRequest.getTarget()));
				response = new DataServiceDeviceResponse(DEVICE_STATUS_NOT_HANDLED, "Target not registered: "+target);
			}
			return response.generateByteArray();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return generateDeviceRequestError(ioe.getMessage());
		}
	}
	
	/**
	 * Builds a not-handled response with the given text and logs a system error before returning
	 * its bytes.
	 */
	private byte[] generateDeviceRequestError(String description) {
		DataServiceDeviceResponse response = new DataServiceDeviceResponse(DEVICE_STATUS_NOT_HANDLED, description); 
		
		this.messagingFacility.getHandler().getConnector().getLogger().logSystemError("Received a data service packet with an invalid op code.");
		return response.generateByteArray();
	}
	
	/**
	 * Replies go out on the same service number that uploadFile uses, as one stream whose length
	 * is the whole array.
	 */
	private void sendReply(int transactionId, byte[] data) {
		this.messagingFacility.sendReply(1, transactionId, new ByteArrayInputStream(data), data.length);
	}

	/**
	 * Called when a transaction fails. For a failing client message, the partial buffer is dropped
	 * so later chunks for that ID start a new buffer. Independently, a pending upload with this ID
	 * is removed and reported with a server error status and the given description.
	 */
	public void handleError(int transactionId, boolean isRequest, boolean fromClientMessage, String description) {
		if (fromClientMessage) {
			if (isRequest) {
				// Somewhere along the way there was an error processing the request on our end.
				// Thus, we need to remove it so we don't get another callback (and then discard
				// it at that level), as it's already dead.
				this.incomingRequests.remove(new Integer(transactionId));
			} else {
				this.incomingReplies.remove(new Integer(transactionId));
			}
		}
		
		if (this.pendingUploadReplies.containsKey(new Integer(transactionId))) {
			DataServicePushRequest request = (DataServicePushRequest)this.pendingUploadReplies.remove(new Integer(transactionId));
			
			// Something went wrong with the request.  A server error seems most appropriate.
			this.sendDataEvent(DataPushEvent.newDataPushStatusEvent(request.getPath(), STATUS_CODE_SERVER_ERROR, description));
		}
	}

	public void handleSendCompleted(int transactionId, boolean isRequest, InputStream inputStream) {
		// Nothing to do once a send has completed.
	}
	
	/**
	 * Replies whose ID has no pending upload are ignored. Otherwise the upload is removed, and its
	 * push status event carries the status and message parsed from the reply. If parsing fails,
	 * the event carries a server error status and the exception message instead.
	 */
	private void updatePendingUploadReplies(int transactionId, InputStream inputStream) {
		if (pendingUploadReplies.containsKey(new Integer(transactionId))) {
			DataServicePushRequest request = (DataServicePushRequest)this.pendingUploadReplies.remove(new Integer(transactionId));
			
			try {
				DataServicePushResponse response = DataServicePushResponse.parseStream(inputStream);
				sendDataEvent(DataPushEvent.newDataPushStatusEvent(request.getPath(), response.getStatus(), response.getStatusMessage()));
			} catch (IOException ioe) {
				ioe.printStackTrace();
				sendDataEvent(DataPushEvent.newDataPushStatusEvent(request.getPath(), STATUS_CODE_SERVER_ERROR, ioe.getMessage()));
			}
		}
	}
	
	/**
	 * Events are delivered through the connector reached from the messaging facility.
	 */
	private void sendDataEvent(Event event) { 
		this.messagingFacility.getHandler().getConnector().notifyEvent(event);
	}
}
