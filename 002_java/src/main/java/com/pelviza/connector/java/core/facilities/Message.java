package com.pelviza.connector.java.core.facilities;

import java.util.Hashtable;

/**
 * This interface represents a message. 
 */
public interface Message {
	
	/**
	 * Constants on an interface are implicitly public static final and are inherited by every
	 * implementing class, so callers can use them unqualified. Nothing here limits setParameter to
	 * these names.
	 */
	public static final String SECURE = "secure";
	public static final String SECVIOLATION = "secViolation";
	public static final String APP_ENFORCED = "appEnforced";
	public static final String KEY_SIZE = "keySize";
	
	/**
	 * Returns the message data. 
	 * 
	 * @return the message data
	 */
	public byte[] getData();
	
	/**
	 * Sets the user data to this message. 
	 * 
	 * @param content Message data to set.
	 */
	public void setData(byte[] content);
	
	/**
	 * Returns the length of the message.
	 * 
	 * @return message length
	 */
	public int getLength();
		
	/**
	 * Sets a message parameter to this message. If already contains one parameter
	 * with the specified name, replaces its value. 
	 * 
	 * @param paramName Name of the parameter.
	 * @param paramValue Value of the parameter.
	 */
	public void setParameter(String paramName, Object paramValue);
	
	/**
	 * Sets all message parameters to this message. 
	 * 
	 * @param parameters Hashtable with names and values of the parameters.
	 */
	public void setAllParameters(Hashtable parameters);
	
	/**
	 * Sets all parameters from the given message to this message. If this message already 
	 * contained one of the parameters, they will be replaced. 
	 *   
	 * @param message Message to take the parameters from.
	 */
	public void setAllParameters(Message message);
	
	/**
	 * Returns the message parameter with the given name.
	 * 
	 * @param paramName Name of the message parameter.
	 * 
	 * @return Value of the message parameter.
	 */
	public Object getParameter(String paramName);
	
	/**
	 * Returns all message parameters.
	 * 
	 * @return Hashtable containing all message parameters.
	 */
	public Hashtable getAllParameters();
}
