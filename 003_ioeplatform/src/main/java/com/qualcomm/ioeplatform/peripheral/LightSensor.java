package com.qualcomm.ioeplatform.peripheral;

import com.oracle.deviceaccess.gpio.GPIOManager;
import com.oracle.deviceaccess.gpio.GPIOPin;
import com.oracle.deviceaccess.gpio.PinListener;
import com.oracle.deviceaccess.i2cbus.I2CManager;
import com.oracle.deviceaccess.i2cbus.I2CSlave;
import com.qualcomm.ioeplatform.config.IoEConfig;
import com.qualcomm.ioeplatform.internal.I2CBusHelper;
import com.qualcomm.ioeplatform.internal.Log;

import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * Interface to ambient light sensor.
 */
public class LightSensor {
    /**
     * One selectable sensor range. k is the key configure accepts, and bitValue is its 2-bit code
     * in the low bits of control register II.
     */
    static class RangeSetting {
        public int k;               // range index
        public int bitValue;        // bitValue to be programmed into ADC
                                    // Sensor Range in control register II
        public int FSR;             // Full Range Scale in lux
        RangeSetting(int k, int bitValue, int FSR) {
            this.k = k;
            this.bitValue = bitValue;
            this.FSR = FSR;
        }
    }

    /* ADC's resolution */
    static class ResolutionSetting {
        public int resolutionInBits;// Resolution in bits
        public int bitValue;        // bitValue to be programmed into control
                                    // register II  
        ResolutionSetting(int resolutionInBits, int bitValue) {
            this.resolutionInBits = resolutionInBits;
            this.bitValue = bitValue;
        }
    }

    /* Configurable Range settings, keyed by k. */
    private Hashtable RANGE_SETTINGS = new RangeSettingTable(this);

    /**
     * configure keeps this in step with mRangeK. getRawValue masks DATA to this many bits, and
     * configInterrupts caps thresholds by it.
     */
    private int mADCResolutionInBits = DEFAULT_RESOLUTION;
    private int mRangeK = DEFAULT_RANGE_K;
    /**
     * Lux per DATA count, FSR / 2^resolution. It is 0.0 until configure completes.
     */
    private double alpha;     // multiply by DATA value to return lux value

    private static final int LSENSOR_I2CSLAVE_ID =
        IoEConfig.I2C.LSENSOR.id;
    private static final int LSENSOR_GPIO_INT_PIN_ID = 
        IoEConfig.GPIO.LIGHT_SENSOR_INT.id;

    private static final int DEFAULT_RESOLUTION = 16;
    private static final int DEFAULT_RANGE_K = 3;

    /* ADC's ADC Conversion Resolutions, keyed by resolution in bits */
    private Hashtable RESOLUTION_SETTINGS = new ResolutionSettingTable(this);

    private static volatile LightSensor mInstance = null;
    private Hashtable   mHandlerTable;   // light sensor client event handlers 
    /**
     * Set only after every register write in configure succeeds. Until then each public read first
     * calls configure with the defaults.
     */
    private boolean     mInitialized = false;

    private I2CSlave mI2CSlaveLsensor = null;
    private GPIOPin mGPIOPinLSensorInt = null;

    /**
     * Double-checked creation, locking on the LightSensor Class object.
     */
    public static LightSensor getInstance() {
        if (mInstance == null) {
            synchronized(LightSensor.class) {
                if (mInstance == null) {
                    mInstance = new LightSensor();
                    
                }
                
            }
        }
        return mInstance;
    }

    private LightSensor() {
        mHandlerTable = new Hashtable();
    }
    /*
     * Configure light sensor resolution and range.  Invalid values fall
     * back to the defaults.
     */
    public void configure(int resolutionInBits, int range_k)
        throws SensorException {
        // Unknown keys give null. Each value falls back to its default on its own, so a bad range
        // with a good resolution keeps the resolution.
        RangeSetting rangeSetting = (RangeSetting)
            RANGE_SETTINGS.get(new Integer(range_k));
        ResolutionSetting resolutionSetting = (ResolutionSetting)
        RESOLUTION_SETTINGS.get(new Integer(resolutionInBits));

        if (rangeSetting != null) {
            mRangeK = range_k;
        } else {
            Log.error
                (new StringBuffer
                 ("LightSensor.configure: invalid range_K=").
                 append(range_k).
                 append(".  Use default value: ").
                 append(DEFAULT_RANGE_K).toString());
            mRangeK = DEFAULT_RANGE_K;
            rangeSetting = (RangeSetting)
                RANGE_SETTINGS.get(new Integer(mRangeK));
        }
        if (resolutionSetting != null) {
            mADCResolutionInBits = resolutionInBits;
        } else {
            Log.error
                (new StringBuffer
        ("LightSensor.configure: invalid resolution=").
                 append(resolutionInBits).
                 append(".  Use default value: ").
                 append(DEFAULT_RESOLUTION).toString());
            mADCResolutionInBits = DEFAULT_RESOLUTION;
            resolutionSetting = (ResolutionSetting)
                RESOLUTION_SETTINGS.get(new Integer(mADCResolutionInBits));
        }

        /* Initialize light sensor chip */
        try {
            mI2CSlaveLsensor = 
                I2CManager.getSlave(LSENSOR_I2CSLAVE_ID);
        /* Write lux sensor device */
        /* 1.  Control Reg I to 0 to turn on*/
            I2CBusHelper.writeI2CReg(mI2CSlaveLsensor, (byte)0, (byte)0);

        /* 2.  Control Reg I to 1010 0000 */
            I2CBusHelper.writeI2CReg(mI2CSlaveLsensor, (byte)0, (byte)0xa0);

        /* 3.  Control Reg II: resolution and sensor range = user defined */
            Log.medium
                (new StringBuffer("LightSensor.configure: Range_k=").
                 append(rangeSetting.k).
                 append("; FSR=").
                 append(rangeSetting.FSR).
                 append(".  resolution=").
                 append(resolutionSetting.resolutionInBits).
                 append(" bits").toString());
            // Resolution code goes in bits 2-3 and range code in bits 0-1. 16 bits with k=3 gives
            // 0x02; 12 bits with k=4 gives (1<<2)|3 = 0x07.
            int commandRegIIValue = 
                (resolutionSetting.bitValue<<2) |
                (rangeSetting.bitValue);            
            I2CBusHelper.writeI2CReg
                (mI2CSlaveLsensor, (byte)1, (byte)commandRegIIValue);
            /* Pre-calculate alpha value for later use */
            alpha = ((double)rangeSetting.FSR)/(1<<resolutionSetting.resolutionInBits);
            Log.medium(new StringBuffer
                       ("Lightsensor.init: calculate and store alpha=").
                       append(alpha).toString());
            mInitialized = true;

        } catch (com.oracle.deviceaccess.PeripheralNotAvailableException e) {
            e.printStackTrace();
            throw new SensorException();
        } catch (com.oracle.deviceaccess.PeripheralNotFoundException e) {
            e.printStackTrace();
            throw new SensorException();
        } catch (com.oracle.deviceaccess.PeripheralTypeNotSupportedException e) {
            e.printStackTrace();
            throw new SensorException();
        } catch (java.io.IOException e) {
            e.printStackTrace();
            throw new SensorException();
        }
    }

    /*
     * Get light light sensor value in calibrated lux
     * @return  light intensity in Lux.
     * @throws SensorException Error occurs when get DATA value from light sensor
     */
    public double getLux() throws SensorException { 
        // Lazily configures with the defaults if configure has not yet succeeded.
        if (!mInitialized) {
            configure(DEFAULT_RESOLUTION, DEFAULT_RANGE_K);
        }
        int DATA = getRawValue();
        // Example: DATA 4096 at the default alpha gives 1000 lux.
        double lux = alpha * DATA;
        Log.medium
            (new StringBuffer
          ("LightSensor.getLux: normalized lux value: ").
             append(lux).toString());
        return lux;
    }

    /**
     * Return raw ADC value as read from sensor
     * 
     * @return DATA  values to be multiplied by alpha to get lux value
     */
    public int getRawValue() throws SensorException {
        if (!mInitialized) {
            configure(DEFAULT_RESOLUTION, DEFAULT_RANGE_K);
        }
        int DATA = 0;
        boolean interruptTriggered;
        try {
            byte Control_I_value = I2CBusHelper.
                readI2CReg(mI2CSlaveLsensor, (byte)0);
            interruptTriggered = (Control_I_value & (1<<2)) != 0;
            byte DATA_lower = I2CBusHelper.
                readI2CReg(mI2CSlaveLsensor, (byte)2);
            // & 0xff undoes byte sign extension. Without it a low byte 0x9C would become
            // 0xFFFFFF9C and corrupt the upper bits.
            DATA = (DATA_lower & 0xff);
            byte DATA_upper = I2CBusHelper.
                readI2CReg(mI2CSlaveLsensor, (byte)3);
            DATA |= (DATA_upper & 0xff) << 8;
            // Keeps only the configured resolution: 12 bits gives mask 0x0FFF.
            int mask = ((1<<mADCResolutionInBits)-1);
            DATA &= mask;
            Log.medium
                (new StringBuffer
          ("LightSensor.getRawValue:  interrupt triggered=").
                 append(interruptTriggered).
                 append(".  DATA value=").append(DATA).toString());            
        } catch (com.oracle.deviceaccess.PeripheralNotAvailableException e) {
            e.printStackTrace();
            throw new SensorException();
        } catch (com.oracle.deviceaccess.PeripheralNotFoundException e) {
            e.printStackTrace();
            throw new SensorException();
        } catch (com.oracle.deviceaccess.PeripheralTypeNotSupportedException e) {
            e.printStackTrace();
            throw new SensorException();
        } catch (java.io.IOException e) {
            e.printStackTrace();
            throw new SensorException();
        }
        return DATA;
    }

    /**
     * Configure sensor interrupt values in lux
     * @param   lowThresInLux  lower threshold in lux
     * @param   highThresInLux upper threshold in lux
     */
    public void configInterrupts(double lowThresInLux, 
                                 double highThresInLux) 
        throws SensorException {
        if (!mInitialized) {
            configure(DEFAULT_RESOLUTION, DEFAULT_RANGE_K);
        }
        // Converts lux to DATA counts, truncated toward zero: 1000 lux at the default alpha gives
        // 4096.
        int lowThresRaw = (int)(lowThresInLux / alpha);
        int highThresRaw = (int)(highThresInLux / alpha);
        RangeSetting rangeSetting = (RangeSetting)
        RANGE_SETTINGS.get(new Integer(mRangeK));
        if (highThresInLux >= rangeSetting.FSR) {
            // The full scale itself needs one count more than the registers hold. Caps at two
            // below the full count, 65534 at 16 bits, which at the default alpha
            // reports about 15999.5 lux.
            highThresRaw = (1<<mADCResolutionInBits) - 2;
            double cappedHighThres = highThresRaw*alpha;
            Log.error
                (new StringBuffer
       ("LightSensor.configureInterrupts:"+
        " maximum threshold specified (").
                 append(highThresInLux).
                 append(") is > max lux supported in configured range (").
                 append(rangeSetting.FSR).
                 append(").  Set threshold to ").
                 append(cappedHighThres).toString());
            highThresInLux = cappedHighThres;
        }
        Log.medium
            (new StringBuffer
             ("LightSensor.configureInterrupts: (").
             append(lowThresInLux).
             append("<-->").append(highThresInLux).
             append(") in Lux; (").
             append(lowThresRaw).
             append("<-->").
             append(highThresRaw).
             append(") in DATA").toString());
        try {
            // Thresholds are written low byte first: the low threshold in registers 4 and 5, the
            // high in 6 and 7.
            I2CBusHelper.writeI2CReg
         (mI2CSlaveLsensor, (byte)4, (byte)(lowThresRaw & 0x00ff));
            I2CBusHelper.writeI2CReg
             (mI2CSlaveLsensor, (byte)5, (byte)((lowThresRaw >> 8)& 0x00ff));
            I2CBusHelper.writeI2CReg
             (mI2CSlaveLsensor, (byte)6, (byte)(highThresRaw & 0x00ff));
            I2CBusHelper.writeI2CReg
             (mI2CSlaveLsensor, (byte)7, (byte)((highThresRaw >> 8)& 0x00ff));
        } catch (com.oracle.deviceaccess.PeripheralNotAvailableException e) {
            e.printStackTrace();
            throw new SensorException();
        } catch (com.oracle.deviceaccess.PeripheralNotFoundException e) {
            e.printStackTrace();
            throw new SensorException();
        } catch (com.oracle.deviceaccess.PeripheralTypeNotSupportedException e) {
            e.printStackTrace();
            throw new SensorException();
        } catch (java.io.IOException e) {
            e.printStackTrace();
            throw new SensorException();
        }
        // Runs once the thresholds are written. The pin is fetched again on every call.
        try {
            mGPIOPinLSensorInt = GPIOManager.
                getPin(LSENSOR_GPIO_INT_PIN_ID);
            mGPIOPinLSensorInt.setDirection(0); // input
            mGPIOPinLSensorInt.setInputListener(mLightSensorInterruptHandler);
        } catch (com.oracle.deviceaccess.PeripheralNotAvailableException e) {
            e.printStackTrace();        
        } catch (com.oracle.deviceaccess.PeripheralNotFoundException e) {
            e.printStackTrace();        
        } catch (com.oracle.deviceaccess.PeripheralTypeNotSupportedException e) {
            e.printStackTrace();        
        } catch (java.io.IOException e) {
            e.printStackTrace();        
        }
    }


    /**
     * The handler is its own key, so registering it twice still notifies it only once.
     */
    public void registerEventHandler (LightSensorEventHandler handler) {
        mHandlerTable.put(handler, handler);
    }
    public void deregisterEventHandler (LightSensorEventHandler handler) {
        mHandlerTable.remove(handler);
    }

   /**
    * Notify all collected clients about an event.
    *   
    * @param   lux  The current light intensity in lux.
    */
    private void notifyClients(double lux) {
        // Handlers are called one after another on the listener thread, in Hashtable order, which
        // is not registration order.
        Enumeration e = mHandlerTable.elements();
        while (e.hasMoreElements()) {
            LightSensorEventHandler handler = 
            (LightSensorEventHandler)e.nextElement();
            handler.onLuxChanged(lux);
        }
    }

    /*
     * Reads the current lux value on a sensor interrupt and notifies
     * the registered clients.
     */
    private PinListener mLightSensorInterruptHandler =
 new PinListener() {

// Each interrupt triggers a fresh I2C read through getLux. A failed read is logged and no client
// is notified.
public void valueChanged(com.oracle.deviceaccess.gpio.PinEvent event) {
        Log.medium("LightSensor: received interrupt.  Thread=" + 
                   Thread.currentThread().getName());
                try {
                    double lux = getLux();
                    notifyClients(lux);
                } catch (SensorException e) {
                    Log.error("ERROR: could not fetch Light sensor value");
                    e.printStackTrace();
                }
}
};

}
