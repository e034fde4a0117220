package com.qualcomm.ioeplatform.peripheral;

import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;
import com.oracle.deviceaccess.adc.ADCChannel;
import com.oracle.deviceaccess.adc.ADCManager;
import com.oracle.deviceaccess.gpio.GPIOManager;
import com.oracle.deviceaccess.gpio.GPIOPort;
import com.qualcomm.ioeplatform.config.IoEConfig;
import com.qualcomm.ioeplatform.internal.Log;

import java.io.IOException;

/**
 * This class provides IoE ADC ports instances.
 */
public class ADC  {
	
	// Hard coded ids in config file
	private static final int ADC_ID = 
		IoEConfig.ADC.HK_ADC.id;
	/**
	 * selectSource writes the source number as this port's value to pick the mux input.
	 */
	private static final int ADC_GPIOPORT_ID =
		IoEConfig.GPIOPORT.ADC_MUX_SEL.id;
	
	// ADC channel ID values fixed in hardware
	private static final int ADC_CHANNEL_COUNT = 8;
	
	// ADC values are 8 bits and 2.2 max voltage
	private static final int ADC_RESOLUTION_IN_BITS = 8;
	/**
	 * getValue maps the top raw code, 255, to this voltage; 255 is the largest 8-bit value.
	 */
	private static final double ADC_MAX_INPUT_VOLTAGE = 2.2;
	
	private ADCChannel mADCChannel = null;
	
	// private instance specifically for singleton
	private static volatile ADC mInstance = null;

 
 /** 
  * Get the reference of ADC singleton.
  * 
  * @return ADC singleton
  */
  public static ADC getInstance() {
	  
	  // Double-checked creation. Because mInstance is volatile, the unlocked first check sees a
	  // fully built instance.
	  if(mInstance == null ) {
	      // Check again if another thread has created an instance.
	      synchronized(ADC.class) {	  		    		    
	            if(mInstance == null) 
	            {
	            	mInstance = new ADC();
	            }                    
        }
	  }
     
     return mInstance;
 }
  
 /** 
  * initialize the ADC. 
  */
 private ADC() {
		// open GPIOPins used to select ADC source and corresponding mux
		try {
			
			// Init ADC mux control GPIO pins as outputs
			GPIOManager.getPin(IoEConfig.GPIO.ADC_MUX_0.id).
				setDirection(1);
			GPIOManager.getPin(IoEConfig.GPIO.ADC_MUX_1.id).
				setDirection(1);	
			GPIOManager.getPin(IoEConfig.GPIO.ADC_MUX_2.id).
			setDirection(1);				
			
			// Failures here are only printed. The instance is still created and mADCChannel may
			// stay null; getRawValue then throws ADCException and drops the instance.
			mADCChannel = ADCManager.getChannel(ADC_ID);
			
		} catch (Exception e) {
			// TODO Handle error for peripheral access to ADC channel
			e.printStackTrace();
		}    
 }
 
 /** Specify the source of ADC
  * @param source source id ranging from 0 to 7
  * @exception IllegalArgumentException The configured source does not exist
  */
 public void selectSource(int source) throws ADCException {

	// Make sure the port is valid
	if (source >= (ADC_CHANNEL_COUNT ) || source < 0 ) {
    // Sources outside 0 to 7 are logged and rejected before any hardware is touched.
    Log.error(new StringBuffer("ADC.selectSource: ERROR: ADC channel=").
    append(source).append(" is out of range").toString());
     throw new IllegalArgumentException();
   }

 	// The port is looked up on every call. Each failure becomes an ADCException with no message or
 	// cause.
 	GPIOPort port = null;
	 	try {
			port = GPIOManager.getPort(ADC_GPIOPORT_ID);
		 	port.setValue(source);
		 	Log.low(new StringBuffer("ADC.selectSource: choose ADC channel=").
	 	    		append(source).toString());
	 	} catch (PeripheralNotAvailableException e) {
	 		e.printStackTrace();
	 		throw new ADCException();
	 	} catch (PeripheralNotFoundException e) {
	 		e.printStackTrace();
	 		throw new ADCException();
	 	} catch (PeripheralTypeNotSupportedException e) {
	 		e.printStackTrace();
	 		throw new ADCException();
	 	} catch (IOException ioe) {
	 		ioe.printStackTrace();
	 		throw new ADCException();
	 	}
 }

 /** 
  * Gets an analog value from the last source selected.
  * @return voltage value ranging from 0 to 2.2, accurate to 0.01V
  * @exception ADCException Internal Errors occur. 
  */
  public double getValue() throws ADCException {
	  		  
	  int value =  getRawValue();
	  int maxADCValue = 255;
	  
	  double decimalValue = ADC_MAX_INPUT_VOLTAGE *
	  ((double)value/maxADCValue);
	  // This truncates rather than rounds to two decimals: raw 128 gives 2.2 * 128 / 255 = 1.1043,
	  // then 1.10. Raw 255 gives 2.2.
	  decimalValue = (int) (decimalValue *100)/100.0;
	  
	  Log.medium(new StringBuffer("ADC.getValue: ADC returned ").
			  append(value).append(".  After converting to decimal: ").
			  append(decimalValue).toString());
	  
	  return decimalValue;
 }

/** Convenience method wrapping select source and getValue into one call *
 * @param source source id ranging from 0 to 7
 * @return voltage value ranging from 0 to 2.2, accurate to 0.01V
 * @exception ADCException Internal Errors occur. 
 */
public double getValue(int source) throws ADCException {
	 
	 // The selection stays in effect for later calls to the no-argument readers.
	 selectSource(source);
	 
	 return getValue();
 }

 /** Gets an analog value from the last source selected.
  * @return raw ADC value
  * @exception ADCException Internal Errors occur. 
  */
  public int getRawValue() throws ADCException {
	  
	  // -1 is never returned; every caught failure throws.
	  int value = -1;
	  
	  try {
		if (mADCChannel == null) {
			// The next getInstance opens the channel again.
			mInstance = null;
			throw new IOException("ADC channel is not open");
		}
		value = mADCChannel.getValue();
	     Log.low(new StringBuffer("ADC.getRawValue: ADC returned ").
        append(value).toString());
	} catch (PeripheralNotAvailableException pnae) {
		pnae.printStackTrace();
		throw new ADCException();
	} catch (IOException e) {
		e.printStackTrace();
		throw new ADCException();
	}
	  
	  return value;
	  
 }

 /** Convenience method wrapping select source and getRawValue into one call *
 * @param source source id ranging from 0 to 7
 * @return raw ADC value
 * @exception ADCException Internal Errors occur. 
 */
 public int getRawValue(int source) throws ADCException {
	 
	 selectSource(source);
	 
	 return getRawValue();
 }
 
}
