/*
 * Reads the battery voltage from the gauge over I2C through a lazily created singleton. Each
 * getVoltage call opens slave id 303, writes a one-byte command, reads two bytes and joins them
 * with the first byte high. Any device-access failure becomes a SensorException with no message.
 * init only logs once and sets a flag.
 */
package com.qualcomm.ioeplatform.peripheral;

import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;
import com.oracle.deviceaccess.i2cbus.I2CManager;
import com.oracle.deviceaccess.i2cbus.I2CSlave;
import com.qualcomm.ioeplatform.config.IoEConfig;
import com.qualcomm.ioeplatform.internal.Log;

import java.io.IOException;

public class BatteryGauge {
	
	private static final int BGAUGE_I2CSLAVE_ID = 
		IoEConfig.I2C.BGAUGE.id;
	
	private static BatteryGauge mInstance = null;
	
	private boolean mInitialized = false;
	/**
	 * Reassigned on every getVoltage call with the slave opened for that read.
	 */
	private I2CSlave mI2CSlaveBgauge = null;
	
	// voltage command code
	private final byte BQ27X00_GET_VOLTAGE = 0x09;

	/**
	 * @return the mInstance
	 */
	public static BatteryGauge getInstance() {
		if(mInstance == null ) {
		     // Check again if another thread has created an instance.
		     synchronized(BatteryGauge.class) {	  		    		    
		           if(mInstance == null) 
		           {
		           	mInstance = new BatteryGauge();
		           }                    
	        }
		}
	     
	     return mInstance;
 }
	
	private BatteryGauge() {}
	
	  // init battery gauge
	  private void init() {

	    if (mInitialized) {
	      return;
	    }

	    Log.medium("BatteryGauge.init()");
	    mInitialized = true;
	  }
	
	  public int getVoltage() 
	  throws SensorException {
		  
		  init();
		  byte TX_BUF[] = new byte[1];
		  TX_BUF[0] = BQ27X00_GET_VOLTAGE;
		  byte RX_BUF[] = new byte[2];
		  int batt_volt = 0;

		  		  
		  try {
			// open the battery gauge device for read/write
			mI2CSlaveBgauge = I2CManager.getSlave(BGAUGE_I2CSLAVE_ID);
			  
			// The command goes out as its own write, and the two result bytes come back in a
			// separate read.
			mI2CSlaveBgauge.write(TX_BUF, 0, TX_BUF.length);
			mI2CSlaveBgauge.read(RX_BUF, 0, RX_BUF.length);
			// Masking with 0xFF stops sign extension: bytes 0x0F and 0xA0 give 0x0F00 + 0xA0 =
			// 4000, while an unmasked 0xA0 would add -96.
			batt_volt = (RX_BUF[0] & 0x00FF) << 8;			
			batt_volt += (RX_BUF[1] & 0x00FF);

			Log.low(new StringBuffer("Gauge val = ").append(batt_volt).toString());
			  
		  } catch (PeripheralNotAvailableException e) {
			  throw new SensorException();
		  } catch (PeripheralNotFoundException e) {
			  throw new SensorException();
		  } catch (PeripheralTypeNotSupportedException e) {
			  throw new SensorException();
		} catch (IOException e) {
			 throw new SensorException();
		}
			  
		  return batt_volt;
	}
}
