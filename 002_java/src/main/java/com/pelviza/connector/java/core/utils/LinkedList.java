package com.pelviza.connector.java.core.utils;

import java.util.Vector;

/**
 * A first-in first-out queue that several threads may use at once.
 */
public class LinkedList {

	private final Vector elements = new Vector();

	public synchronized void insertLast(Object element) {
		elements.addElement(element);
	}

	/**
	 * Removes and returns the oldest element, or null when the queue is empty.
	 */
	public synchronized Object removeFirst() {
		if (elements.isEmpty())
			return null;
		Object element = elements.firstElement();
		elements.removeElementAt(0);
		return element;
	}

	public synchronized boolean isEmpty() {
		return elements.isEmpty();
	}
}
