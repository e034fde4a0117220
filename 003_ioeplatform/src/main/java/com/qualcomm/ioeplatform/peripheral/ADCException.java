package com.qualcomm.ioeplatform.peripheral;

/**
 * General exception that ADC class may throw
 */

public class ADCException extends Exception {
	
	/**
	 * The ADC code throws only this form, so its exceptions carry no message or cause.
	 */
	public ADCException() {
		super();
	}
	
	public ADCException(String message) {
		super(message);
	}
	
}
