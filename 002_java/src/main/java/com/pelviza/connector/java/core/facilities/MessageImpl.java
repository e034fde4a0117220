package com.pelviza.connector.java.core.facilities;

import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * This class represents the implementation of a message. 
 */
public class MessageImpl implements Message {
	
	/**
	 * May be set to null through the constructor or setData; getLength dereferences it, so it must
	 * be non-null before the message is written.
	 */
	private byte[] data;
	private Hashtable params = null;
	
	/**
	 * Class constructor. Creates a new instance of {@code MessageImpl} with empty data. 
	 */
	public MessageImpl() {
		data = new byte[0];
		params = new Hashtable();
	}
	
	/**
	 * Class constructor. Creates a new instance of {@code MessageImpl} with the desired data. 
	 * 
	 * @param data Data to use in this message. 
	 */
	public MessageImpl(byte[] data) {
		this.data = data;
		params = new Hashtable();
	}
	
	/**
	 * Returns the message data. 
	 * 
	 * @return message data
	 */
	public byte[] getData() {
		// Returns the stored array itself, so changes made by the caller show up in this message.
		return data;
	}
	
	/**
	 * Sets the user data to this message. 
	 * 
	 * @param content Message data to set.
	 */
	public void setData(byte[] content) {
		this.data = content;
	}
	
	/**
	 * Returns the length of the message.
	 * 
	 * @return message length
	 */
	public int getLength() {
		return data.length;
	}
	
	/**
	 * Sets a message parameter to this message. If already contains one parameter
	 * with the specified name, replaces its value. 
	 * 
	 * @param paramName Name of the parameter.
	 * @param paramValue Value of the parameter.
	 */
	public void setParameter(String paramName, Object paramValue) {
		// Hashtable rejects null names and values with a NullPointerException.
		params.put(paramName, paramValue);
	}
	
	/**
	 * Sets all parameters from one message to another. If this message already 
	 * contained one of the parameters, they will be replaced. 
	 *   
	 * @param message Message to take the parameters from.
	 */
	public void setAllParameters(Message message) {
		// Each parameter is copied into this message's own table.
		Enumeration names = message.getAllParameters().keys();
		while (names.hasMoreElements()) {
			Object name = names.nextElement();
			params.put(name, message.getAllParameters().get(name));
		}
	}
	
	/**
	 * Sets all message parameters to this message. 
	 * 
	 * @param parameters Hashtable with names and values of the parameters.
	 */
	public void setAllParameters(Hashtable parameters) {
		params = parameters;
	}
	
	/**
	 * Returns the message parameter with the given name.
	 * 
	 * @param paramName Name of the message parameter.
	 * 
	 * @return Value of the message parameter.
	 */
	public Object getParameter(String paramName) {
		return params.get(paramName);
	}
	
	/**
	 * Returns all message parameters.
	 * 
	 * @return Hashtable containing all message parameters.
	 */
	public Hashtable getAllParameters() {		
		return params;
	}
}
