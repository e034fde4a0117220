/*
 * Gives one shared handle to an I2C temperature sensor and forwards its interrupt-driven readings
 * to registered handlers. Hardware setup is lazy: the first call to getTemperature or
 * configInterrupts runs init, which opens the I2C slave and programs the config, hysteresis and
 * channel-selector registers, and it is retried on later calls until it succeeds once.
 * getTemperature logs both status registers and then returns the local temperature register as an
 * unsigned byte. configInterrupts masks the remote channels, writes the local high limit and
 * attaches a listener to the interrupt GPIO pin. Each pin change makes that listener read the
 * temperature and hand it to every handler in mHandlerTable.
 */
package com.qualcomm.ioeplatform.peripheral;

import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;
import com.oracle.deviceaccess.gpio.GPIOManager;
import com.oracle.deviceaccess.gpio.GPIOPin;
import com.oracle.deviceaccess.gpio.PinEvent;
import com.oracle.deviceaccess.gpio.PinListener;
import com.oracle.deviceaccess.i2cbus.I2CManager;
import com.oracle.deviceaccess.i2cbus.I2CSlave;
import com.qualcomm.ioeplatform.config.IoEConfig;
import com.qualcomm.ioeplatform.internal.Helper;
import com.qualcomm.ioeplatform.internal.I2CBusHelper;
import com.qualcomm.ioeplatform.internal.Log;

import java.util.Enumeration;
import java.util.Hashtable;

public class TempSensor
{
////////////////////////////////////////////////////////////////////////////////////////
//                             Constants
////////////////////////////////////////////////////////////////////////////////////////
    private static final int TSENSOR_I2CSLAVE_ID = IoEConfig.I2C.TSENSOR.id;    // TSENSOR
    private static final int TSENSOR_GPIO_INT_PIN_ID = IoEConfig.GPIO.TEMP_SENSOR_INT.id;   // GPIO pin for TSENSOR interrupts
    /**
     * Config, channel-selector and limit registers use separate read and write addresses, while
     * the hysteresis register uses one address for both.
     */
    private static final byte REG_LOCAL_TEMP = (byte)0x00;
    private static final byte REG_CONFIG_READ = (byte)0x03;
    private static final byte REG_CONFIG_WRITE = (byte)0x09;
    private static final byte REG_CHANNEL_SEL_READ = (byte)0x04;
    private static final byte REG_CHANNEL_SEL_WRITE = (byte)0x0A;
    private static final byte REG_STATUS1_READ = (byte)0x02;
    private static final byte REG_STATUS2_READ = (byte)0x23;
    private static final byte REG_LOCAL_TEMP_HIGH_LIMIT_READ = (byte)0x05;
    private static final byte REG_LOCAL_TEMP_HIGH_LIMIT_WRITE = (byte)0x0B;
    private static final byte REG_LOCAL_TEMP_LO_LIMIT_READ = (byte)0x06;
    private static final byte REG_LOCAL_TEMP_LO_LIMIT_WRITE = (byte)0x0C;
    private static final byte REG_THERM_HYST_READ = (byte)0x21;
    private static final byte REG_THERM_HYST_WRITE = (byte)0x21;


    // Therm hysteresis value written to the sensor
    private static final int THERM_HYSTERISIS = 2;


////////////////////////////////////////////////////////////////////////////////////////
//                             Private Members
////////////////////////////////////////////////////////////////////////////////////////
    private boolean mInitialized = false;
    /**
     * Stays null until I2CManager.getSlave succeeds in init; getTemperature and configInterrupts
     * test it to detect a missing sensor.
     */
    private I2CSlave mI2CSlaveTsensor = null;
    /**
     * Set only by configInterrupts, and replaced on each call to it.
     */
    private GPIOPin mGPIOPinTsensorInt = null;
    /**
     * Raw table that maps each registered handler to itself, so it acts as a set of handlers.
     */
    private Hashtable mHandlerTable;

    /* Implement singleton pattern */
    private static volatile TempSensor mInstance = null;
    /**
     * Get an instance of this class.
     */
    public static TempSensor getInstance()
    {
        // Double-checked locking on the volatile field means at most one instance is built. The
        // constructor only creates the handler table, so no hardware is touched until the first
        // init.
        if (mInstance == null ) {
            synchronized (TempSensor.class) {
                if (mInstance == null ) {
                    mInstance = new TempSensor();
                }
            }
        }
        return mInstance;
    }
    /** Constructor method for singleton pattern */
    private TempSensor()
    {
        /** Create hashtable for keeping track of our clients' event handlers */
        mHandlerTable = new Hashtable();
    }





    /**
     * Initialize temperature sensor device access, if needed
     */
    private void init()
    {
        // Runs the register setup until it succeeds once. Both public entry points call it first.
        if( ! mInitialized )
        {
            // Nothing here is synchronized, so two first calls racing from different threads can
            // both run the setup.
            Log.medium( "TempSensor.init()" );
            try{
                // Create I2C slave for the temp sensor
                mI2CSlaveTsensor = I2CManager.getSlave(TSENSOR_I2CSLAVE_ID);

                //
                // Configure the sensor to use pin 8 as THERM2
                //
                byte configRegValue = I2CBusHelper.readI2CReg( mI2CSlaveTsensor, REG_CONFIG_READ );
                // The compound operator narrows back to byte implicitly. Only bit 5 is forced on,
                // so the other config bits read from the sensor are written back unchanged.
                configRegValue |= 0x20;                                                 // Set bit 5 to 1
                I2CBusHelper.writeI2CReg( mI2CSlaveTsensor, REG_CONFIG_WRITE, configRegValue );
                Log.low( "Set pin 8 as THERM2: Set bit 5 to 1 in config register" );

                //
                // Set the therm hysteresis value
                //
                byte thermHystValue = I2CBusHelper.readI2CReg( mI2CSlaveTsensor, REG_THERM_HYST_READ );
                // The value read just above is used only in the log line; the register is always
                // overwritten with THERM_HYSTERISIS.
                I2CBusHelper.writeI2CReg( mI2CSlaveTsensor, REG_THERM_HYST_WRITE, (byte)THERM_HYSTERISIS );
                Log.low( new StringBuffer("Set therm hysterisis from ").append(thermHystValue).append(" to ").append(THERM_HYSTERISIS).toString() );


                //
                // Configure sensor to sample local temperature
                //
                byte channelSelectorRegValue = I2CBusHelper.readI2CReg( mI2CSlaveTsensor, REG_CHANNEL_SEL_READ );
                // Read-modify-write that sets bit 4 and clears bit 5 while keeping the other bits.
                // Example: a read of 0x25 becomes 0x35 after the OR and 0x15 after the AND.
                channelSelectorRegValue |= 0x10;                                                    // bit 4 => 1
                // ~0x20 masked with 0xFF gives 0xDF, which clears only bit 5 when ANDed with the
                // register value.
                channelSelectorRegValue &= (byte)(~((byte)0x20) & 0xFF);    // bit 5 => 0
                Log.low( "Configure temp sensor to sample local temp: Set bit 5/4 to 0/1 in channel selector register" );
                I2CBusHelper.writeI2CReg( mI2CSlaveTsensor, REG_CHANNEL_SEL_WRITE, channelSelectorRegValue );

                // Reached only after all three register writes succeed. If any step throws, the
                // flag stays false and the next public call repeats every step, including a fresh
                // getSlave.
                mInitialized = true;
            }catch (PeripheralNotAvailableException pnae){
                // Setup failures are only printed here, which leaves the caller to detect them
                // through a null mI2CSlaveTsensor or later read errors.
                pnae.printStackTrace();
            }
            catch (PeripheralNotFoundException pnfe){
                pnfe.printStackTrace();
            }
            catch (PeripheralTypeNotSupportedException ptnse){
                ptnse.printStackTrace();
            }catch (java.io.IOException ioe){
                ioe.printStackTrace();
            }
        }
    }


    /**
     * Return temperature sensor reading
     *
     * @return temperature in Celcius
     */
    public double getTemperature() throws SensorException
    {
        // Call init (if it hasn't already been called)
        init();
        // Without the sensor there is nothing to read.
        if( mI2CSlaveTsensor == null )
            throw new SensorException();

        // DEBUG: Log the status
        try{
            // The status reads exist only for logging. Their exceptions are printed and swallowed,
            // so the temperature read below is still attempted.
            byte statusReg1 = I2CBusHelper.readI2CReg( mI2CSlaveTsensor, REG_STATUS1_READ );
            boolean localHighTempLimitTripped = Helper.getBitFromByte( statusReg1, 6 );
            boolean localLoTempLimitTripped = Helper.getBitFromByte( statusReg1, 5 );
            boolean remote1HighTempLimitTripped = Helper.getBitFromByte( statusReg1, 4 );
            boolean remote1LoTempLimitTripped = Helper.getBitFromByte( statusReg1, 3 );
            boolean remote1SensorOpenCircuit = Helper.getBitFromByte( statusReg1, 2 );
            Log.low( new StringBuffer("statusReg1=0x").append(Helper.byteToHexStr(statusReg1)).append(
                    ".  localHighTripped=").append(localHighTempLimitTripped).append(
                    ".   localloTripped=").append(localLoTempLimitTripped).append(
                    ".  remote1HiTripped=").append(remote1HighTempLimitTripped).append(
                    ".  remote1LoTripped=").append(remote1LoTempLimitTripped).append(
                    ".  remote1OpenCircuit=").append(remote1SensorOpenCircuit).toString() );

            // Status register 2 reports the second remote channel and the ALERT flag in bit 0. It
            // is logged the same way as register 1.
            byte statusReg2 = I2CBusHelper.readI2CReg( mI2CSlaveTsensor, REG_STATUS2_READ );
            boolean remote2HighTempLimitTripped = Helper.getBitFromByte( statusReg2, 4 );
            boolean remote2LoTempLimitTripped = Helper.getBitFromByte( statusReg2, 3 );
            boolean remote2SensorOpenCircuit = Helper.getBitFromByte( statusReg2, 2 );
            boolean alertCondition = Helper.getBitFromByte( statusReg2, 0 );
            Log.low( new StringBuffer("statusReg2=0x").append(Helper.byteToHexStr(statusReg2)).append(
                    ".  ALERT=").append(alertCondition).append(
                    ".  remote2HiTripped=").append(remote2HighTempLimitTripped).append(
                    ".  remote2LoTripped=").append(remote2LoTempLimitTripped).append(
                    ".  remote2OpenCircuit=").append(remote2SensorOpenCircuit).toString() );
        }catch (PeripheralNotAvailableException pnae){
            pnae.printStackTrace();
        }
        catch (PeripheralNotFoundException pnfe){
            pnfe.printStackTrace();
        }
        catch (PeripheralTypeNotSupportedException ptnse){
            ptnse.printStackTrace();
        }catch (java.io.IOException ioe){
            ioe.printStackTrace();
        }

        // The temperature read has its own try block, so only a failure here becomes a
        // SensorException, which carries no message.
        try{
            byte byteVal = I2CBusHelper.readI2CReg( mI2CSlaveTsensor, REG_LOCAL_TEMP );
            // Masking with 0xFF reads the register as unsigned, giving a whole number from 0 to
            // 255. Example: the byte 0xC8 becomes 200, not -56.
            return byteVal & 0xFF;
        }catch (PeripheralNotAvailableException pnae){
            pnae.printStackTrace();
            throw new SensorException();
        }
        catch (PeripheralNotFoundException pnfe){
            pnfe.printStackTrace();
            throw new SensorException();
        }
        catch (PeripheralTypeNotSupportedException ptnse){
            ptnse.printStackTrace();
            throw new SensorException();
        }catch (java.io.IOException ioe){
            ioe.printStackTrace();
            throw new SensorException();
        }
    }



    /**
     * Pure arithmetic that never touches the sensor. Example: 25 C gives 25 * 1.8 + 32 = 77 F.
     */
    public static double convertCtoF(double celcius)
    {
        return (celcius * (9.0/5.0)) + 32.0;
    }




////////////////////////////////////////////////////////////////////////////////////////
//                             Temperature Alert Interrupt
////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Configure the Tsensor interrupt conditions and set the interrupt handler to
     * be called when conditions are satisfied.
     *
     * @param highThresInC - local temperature high limit in Celcius
     */
    public void configInterrupts(int highThresInC )
    {
        // If init failed, the slave is still null and the check below throws.
        init();

        try{
            // The IOException thrown here is caught and printed by this method's own handler.
            // Control then still reaches the GPIO setup below, so the pin listener can be attached
            // without register setup.
            if( mI2CSlaveTsensor == null )
                throw new java.io.IOException( "TempSensor.configInterrupts: temperature sensor not found" );
            // Set config register
            byte configRegData = I2CBusHelper.readI2CReg( mI2CSlaveTsensor, REG_CONFIG_READ );
            // Setting bits 0 and 1 with OR keeps the THERM2 bit 5 that init wrote.
            configRegData |= 0x03;    // set bit 0/1 to 1 => Mask Interrupt from Remote1 and Remote2
            I2CBusHelper.writeI2CReg( mI2CSlaveTsensor, REG_CONFIG_WRITE, configRegData );
            Log.low( "Mask interrupts from Remote1 and Remote2 (set bits 0,1 to 1) in config reg" );

            // Configure hi temp limit for interrupt
            byte hiThres = I2CBusHelper.readI2CReg( mI2CSlaveTsensor, REG_LOCAL_TEMP_HIGH_LIMIT_READ );
            // The cast keeps only the low 8 bits of the threshold. Example: 300 is written as 44
            // (300 - 256).
            I2CBusHelper.writeI2CReg( mI2CSlaveTsensor, REG_LOCAL_TEMP_HIGH_LIMIT_WRITE, (byte)highThresInC );
            Log.medium( new StringBuffer( "Set temp sensor interrupt hi limit from ").append(hiThres).append("  to  ").append(highThresInC).toString() );


        }catch (PeripheralNotAvailableException pnae){
            pnae.printStackTrace();
        }
        catch (PeripheralNotFoundException pnfe){
            pnfe.printStackTrace();
        }
        catch (PeripheralTypeNotSupportedException ptnse){
            ptnse.printStackTrace();
        }catch (java.io.IOException ioe){
            ioe.printStackTrace();
        }

        try{
            // A new pin is fetched on each call and overwrites the field, so calling
            // configInterrupts repeatedly attaches the listener to each pin it returns.
            mGPIOPinTsensorInt = GPIOManager.getPin( TSENSOR_GPIO_INT_PIN_ID );
            mGPIOPinTsensorInt.setDirection( 0 );    // input
            // From here on, every value change on the pin runs mTempSensorInterruptHandler on
            // whatever thread delivers pin events.
            mGPIOPinTsensorInt.setInputListener( mTempSensorInterruptHandler );

        }catch (PeripheralNotAvailableException pnae){
            pnae.printStackTrace();
        }
        catch (PeripheralNotFoundException pnfe){
            pnfe.printStackTrace();
        }
        catch (PeripheralTypeNotSupportedException ptnse){
            ptnse.printStackTrace();
        }catch (java.io.IOException ioe){
            ioe.printStackTrace();
        }
    }



    /**
     * Register as a listener for temperature sensor events
     *
     * @param handler
     */
    public void registerEventHandler( TempSensorEventHandler handler )
    {
        // Registering the same handler twice keeps one entry, so it is notified once. Hashtable
        // throws NullPointerException for a null handler.
        mHandlerTable.put(handler, handler); // Use the handler object itself as key
    }


    /**
     * Deregister a listener that was previously registered
     *
     * @param handler
     */
    public void deregisterEventHandler( TempSensorEventHandler handler )
    {
        // Remove this handler
        mHandlerTable.remove( handler );
    }


    /**
     * Notify clients of a new temperature reading
     * @param temperature
     */
    private void notifyClients(double temperature)
    {
        // Every registered handler gets the same reading. Hashtable does not define the order of
        // the calls.
        Enumeration e = mHandlerTable.elements();
        while (e.hasMoreElements() )
        {
            TempSensorEventHandler handler = (TempSensorEventHandler) e.nextElement();
            // Handlers run on the interrupt thread inside this loop, so a slow handler delays the
            // rest. An unchecked exception from a handler ends the loop.
            handler.onTemperatureChanged(temperature);
        }
    }


    /**
     *
     *  Temperature Alert interrupt handler
     *
     */
    private PinListener mTempSensorInterruptHandler  =new PinListener() {
        // The pin event itself is not inspected; every change, rising or falling, triggers a full
        // temperature read.
        public void valueChanged(PinEvent event){
            // The thread name is logged to show which thread delivers pin events.
            Log.medium( new StringBuffer("TempSensor: received interrupt.  Thread='").append(Thread.currentThread().getName()).append("'").toString() );

            // getTemperature also runs init and the two status-register reads, so each interrupt
            // makes several I2C transactions.
            try{
                // Get latest temperature reading
                double temperature = getTemperature();

                // Pass this temperature to all interested listeners
                notifyClients( temperature );

            }catch( SensorException se )
            {
                // Handle exception
                Log.error( "ERROR: could not fetch Temp sensor value" );
                // On a failed read no handler is called; the error is only logged and printed.
                se.printStackTrace();
            }
        }
    };




}
