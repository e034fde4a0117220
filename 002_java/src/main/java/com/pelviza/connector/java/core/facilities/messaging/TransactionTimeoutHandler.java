package com.pelviza.connector.java.core.facilities.messaging;

/**
 * Is told of a transaction that {@link TransactionTimer} found idle for too long.
 */
interface TransactionTimeoutHandler {

	void handleTransactionTimeout(Transaction transaction);
}
