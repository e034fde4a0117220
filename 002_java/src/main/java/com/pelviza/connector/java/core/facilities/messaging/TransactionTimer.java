package com.pelviza.connector.java.core.facilities.messaging;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Watches the open transactions once a second, and reports each one that has seen no block for
 * {@link #TIMEOUT} milliseconds to the timeout handler, once.
 */
class TransactionTimer {

	/** Milliseconds a transaction may wait for its next block. */
	static final long TIMEOUT = 30000;

	private TransactionTimeoutHandler timeoutHandler;
	private Vector transactions = new Vector();
	private Timer timer;

	public TransactionTimer(TransactionTimeoutHandler timeoutHandler) {
		this.timeoutHandler = timeoutHandler;
	}

	/**
	 * Starts watching the transaction; the timer thread runs while there is one to watch.
	 */
	public synchronized void addTransaction(Transaction transaction) {
		transactions.addElement(transaction);
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					checkTimeouts(System.currentTimeMillis());
				}
			}, 1000, 1000);
		}
	}

	/**
	 * Stops watching the transaction.
	 */
	public synchronized void transactionComplete(Transaction transaction) {
		transactions.removeElement(transaction);
		if (transactions.isEmpty() && timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Reports the transactions idle at the given time, after it stops watching them.
	 */
	void checkTimeouts(long now) {
		Vector timedOut = new Vector();
		synchronized (this) {
			for (Enumeration e = transactions.elements(); e.hasMoreElements();) {
				Transaction transaction = (Transaction) e.nextElement();
				if (now - transaction.getLastActivity() > TIMEOUT)
					timedOut.addElement(transaction);
			}
		}
		for (Enumeration e = timedOut.elements(); e.hasMoreElements();) {
			Transaction transaction = (Transaction) e.nextElement();
			transactionComplete(transaction);
			timeoutHandler.handleTransactionTimeout(transaction);
		}
	}
}
