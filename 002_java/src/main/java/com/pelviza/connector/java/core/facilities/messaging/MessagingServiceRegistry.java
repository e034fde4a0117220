package com.pelviza.connector.java.core.facilities.messaging;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The messaging services by ID, each handling the requests and/or the replies of its transactions,
 * and the open transactions by ID, apart for requests and replies.
 */
class MessagingServiceRegistry {

	private Hashtable requestHandlers = new Hashtable();
	private Hashtable replyHandlers = new Hashtable();
	private Vector listeningServices = new Vector();
	private Hashtable senders = new Hashtable();
	private Hashtable receivers = new Hashtable();

	public synchronized void addService(int serviceId, MessagingServiceCallback service, boolean requestHandler,
			boolean replyHandler) {
		Integer id = new Integer(serviceId);
		if (requestHandler) {
			requestHandlers.put(id, service);
			listeningServices.addElement(id);
		}
		if (replyHandler)
			replyHandlers.put(id, service);
	}

	/**
	 * Returns the service that handles the requests (or the replies) of this ID, {@code null} when
	 * none does.
	 */
	public synchronized MessagingServiceCallback getService(int serviceId, boolean request) {
		return (MessagingServiceCallback) (request ? requestHandlers : replyHandlers).get(new Integer(serviceId));
	}

	/**
	 * Returns the IDs, as Integer, of the services that take requests.
	 */
	public synchronized Vector getListeningServices() {
		return listeningServices;
	}

	public synchronized void addTransactionSender(TransactionSender sender) {
		senders.put(key(sender.getTransactionId(), sender.isRequest()), sender);
	}

	public synchronized TransactionSender getTransactionSender(int transactionId, boolean request) {
		return (TransactionSender) senders.get(key(transactionId, request));
	}

	public synchronized TransactionSender removeTransactionSender(int transactionId, boolean request) {
		return (TransactionSender) senders.remove(key(transactionId, request));
	}

	public synchronized void addTransactionReceiver(TransactionReceiver receiver) {
		receivers.put(key(receiver.getTransactionId(), receiver.isRequest()), receiver);
	}

	public synchronized TransactionReceiver getTransactionReceiver(int transactionId, boolean request) {
		return (TransactionReceiver) receivers.get(key(transactionId, request));
	}

	public synchronized TransactionReceiver removeTransactionReceiver(int transactionId, boolean request) {
		return (TransactionReceiver) receivers.remove(key(transactionId, request));
	}

	private static String key(int transactionId, boolean request) {
		return (request ? "request " : "reply ") + transactionId;
	}
}
