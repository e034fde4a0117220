/*
 * Drives one accelerometer chip that is reached over either I2C or SPI, through one lazily created
 * shared instance. The first public call runs init, which probes I2C and then SPI for a chip id of
 * 2 in register 0. It keeps the handle of whichever bus answered and writes the range and
 * bandwidth fields of register 20. readReg and writeReg route every later register access through
 * that kept handle. getAcceleration turns six data registers into signed 10-bit counts and g
 * values; configInterrupts arms the any-motion registers and attaches a pin listener that reads
 * acceleration and hands it to each registered handler.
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
import com.oracle.deviceaccess.spibus.SPIManager;
import com.oracle.deviceaccess.spibus.SPISlave;
import com.qualcomm.ioeplatform.config.IoEConfig;
import com.qualcomm.ioeplatform.internal.I2CBusHelper;
import com.qualcomm.ioeplatform.internal.Log;
import com.qualcomm.ioeplatform.internal.SPIBusHelper;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
    Provides a singleton interface to the G-sensor on the ioe-devkit.
*/
public class GSensor {

    /**
     * Bus and pin ids come from the board configuration, so probing and the interrupt pin follow
     * whatever IoEConfig assigns.
     */
    private static final int GSENSOR_I2CSLAVE_ID = IoEConfig.I2C.GSENSOR.id;
    private static final int GSENSOR_SPISLAVE_ID = IoEConfig.SPI.GSENSOR.id;
    private static final int GSENSOR_GPIO_INT_PIN_ID = IoEConfig.GPIO.G_SENSOR_INT.id;

    /**
     * Pairs a full-scale range in g with the 2-bit field value that init shifts into bits 3-4 of
     * register 20; getAcceleration also divides rangeInG by 512 to scale counts.
     */
    static class RangeSetting {
        public double rangeInG;
        public int bitValue;
        RangeSetting(double range_g, int bitVal) {
            rangeInG = range_g;
            bitValue = bitVal;
        }
    }

    /**
     * Keyed by Double, so a lookup only hits when the Double it builds has a value equal to 2.0,
     * 4.0 or 8.0; any other mRange makes get return null and the field access after it throw
     * NullPointerException.
     */
    private Hashtable RANGE_SETTINGS = new Hashtable() {
        {
            put( new Double( 2.0 ), new RangeSetting( 2.0, 0x0 ) );
            put( new Double( 4.0 ), new RangeSetting( 4.0, 0x1 ) );
            put( new Double( 8.0 ), new RangeSetting( 8.0, 0x2 ) );
        }
    };

    /**
     * Pairs a bandwidth in Hz with the 3-bit field value that init writes into bits 0-2 of
     * register 20.
     */
    static class BandwidthSetting {
        public int bandwidthInHz;
        public int bitValue;
        BandwidthSetting(int bandwidth_hz, int bitVal) {
            bandwidthInHz = bandwidth_hz;
            bitValue = bitVal;
        }
    }

    private Hashtable BANDWIDTH_SETTINGS = new Hashtable() {
        {
            put( new Integer( 25 ), new BandwidthSetting( 25, 0x0 ) );
            put( new Integer( 50 ), new BandwidthSetting( 50, 0x1 ) );
            put( new Integer( 100 ), new BandwidthSetting( 100, 0x2 ) );
            put( new Integer( 190 ), new BandwidthSetting( 190, 0x3 ) );
            put( new Integer( 375 ), new BandwidthSetting( 375, 0x4 ) );
            put( new Integer( 750 ), new BandwidthSetting( 750, 0x5 ) );
            put( new Integer( 1500 ), new BandwidthSetting( 1500, 0x6 ) );
        }
    };

    /**
     * Both defaults must be keys of the tables above, because init and getAcceleration look them
     * up without a null check.
     */
    private static final double DEFAULT_RANGE = 2.0;
    private static final int DEFAULT_BANDWIDTH = 25;

    // Constants
    private static final int CHIPSET_ID = 0x02;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile GSensor  mInstance = null;

    /**
     * After probing, at most one of these two handles is non-null, and that one picks the bus for
     * every register access; both null means no chip was found.
     */
    private I2CSlave mI2CSlaveGsensor = null;
    private static SPISlave mSPISlaveGsensor = null;

    /**
     * Maps each handler to itself, so registering the same handler twice keeps one entry.
     */
    private Hashtable mHandlerTable;

    private GPIOPin mGPIOPinGSensorInt = null;

    /**
     * Becomes true only after register 20 has been written; while false, each public call probes
     * the buses again.
     */
    private boolean mInitialized = false;
    private double mRange = DEFAULT_RANGE;
    private int mBandwidth = DEFAULT_BANDWIDTH;

    /**
        Singleton accessor method
    */
    public static GSensor getInstance() {
        // The unlocked first check skips synchronization once the instance exists; the second
        // check inside the lock stops two racing threads from both constructing one.
        if( mInstance == null ) {
            synchronized (GSensor.class) {
                if( mInstance == null ) {
                    mInstance = new GSensor();
                }
            }
        }
        return mInstance;
    }

    /**
     * makes the constructor private so that the only way to acccess is via getInstance()
     */
    private GSensor() {

        // The handler table must exist before registerEventHandler or the interrupt listener can
        // use it.
        mHandlerTable = new Hashtable();
    }

    /**
        Probes the I2C and SPI buses to try to find the G-sensor chip on it.

        @returns - true is G-sensor is found on one of the buses, false otherwise.
    */
    private boolean findGsensor() {
        // Both exceptions are kept so that both causes can be printed when neither bus yields the
        // chip.
        boolean foundGsensor = false;
        Exception I2CException = null;
        Exception SPIException = null;

        // Try to find the G-sensor on the I2C bus
        try {
            // On I2C the id is read from register 0 as is, and only its low 3 bits are compared; a
            // byte of 0xFA gives 0xFA & 7 = 2, a match.
            mI2CSlaveGsensor = I2CManager.getSlave(GSENSOR_I2CSLAVE_ID);
            byte rxByte = I2CBusHelper.readI2CReg(mI2CSlaveGsensor, (byte)0);
            int chipId = rxByte & 7;
            if( chipId == CHIPSET_ID ) {
                Log.high("GSensor.findGsensor: Found G-sensor on I2C bus.  Chip-id=" + chipId);
                foundGsensor = true;
            }
            else {
                Log.medium("GSensor.findGsensor: Chipset id read using I2C=" + chipId +
                            " does not match expected id " + CHIPSET_ID );
                // Throwing sends a mismatch through the same catch as a bus error, so the I2C
                // handle is closed and dropped and SPI is tried.
                throw new IOException();
            }

        }
        catch( Exception e ) {
            // Closing and nulling here leaves mI2CSlaveGsensor null, which readReg and writeReg
            // read as I2C not in use.
            I2CException = e;
            if( mI2CSlaveGsensor != null ) {
                try { mI2CSlaveGsensor.close(); } catch( IOException ce ) {}
            }
            mI2CSlaveGsensor = null;
        }

        // If not found, check the SPI bus
        if( !foundGsensor ) {
            try {
                mSPISlaveGsensor = SPIManager.getSlave(GSENSOR_SPISLAVE_ID);
                // On SPI the read uses 0x80, register 0 with the read flag set, in the same way
                // readReg forms SPI read addresses.
                byte rxByte = SPIBusHelper.readSPIReg(mSPISlaveGsensor, (byte)0x80);
                int chipId = rxByte & 7;
                if( chipId == CHIPSET_ID ) {
                    Log.high("GSensor.findGsensor: Found G-sensor on SPI bus.  Chip-id=" + chipId);
                    foundGsensor = true;
                }
                else {
                    Log.medium("GSensor.findGsensor: Chipset id read using SPI=" + chipId +
                            " does not match expected id " + CHIPSET_ID );
                    throw new IOException();
                }

            }
            catch( Exception e ) {
                SPIException = e;
                if( mSPISlaveGsensor != null ) {
                    try { mSPISlaveGsensor.close(); } catch( IOException ce ) {}
                }
                mSPISlaveGsensor = null;
            }
        }

        // Both exceptions are non-null here, because reaching this point means both catch blocks
        // ran.
        if( !foundGsensor ) {
            Log.error("GSensor.findGSensor: Unable to connect to G-sensor on I2C or SPI.  I2C Excpetion, SPI Exception as follows:");
            I2CException.printStackTrace();
            SPIException.printStackTrace();
        }

        return( foundGsensor );
    }

    /**
        Initialize the G-sensor
    */
    private void init()
    {
        // After a failed probe this block runs again on the next public call; after success it is
        // skipped for good.
        if( !mInitialized ) {

            Log.medium("GSensor.init()");
            boolean foundGSensor = findGsensor();
            if( foundGSensor ) {
                try {
                    // Set the bandwidth and range:
                    byte[] byteBuf = new byte[1];
                    // A read-modify-write keeps bits 5-7 of register 20 and replaces only the
                    // range and bandwidth fields.
                    byteBuf[0] = readReg( (byte)20 );

                    // Mask off bandwidth and range bit fields.
                    byteBuf[0] = (byte)( byteBuf[0] & 0xe0 );

                    // The lookups use the current mRange and mBandwidth; with the defaults both
                    // bit values are 0, so only the preserved upper bits stay set.
                    RangeSetting rangeSetting = (RangeSetting)RANGE_SETTINGS.get(new Double(mRange));
                    BandwidthSetting bandwidthSetting = (BandwidthSetting)BANDWIDTH_SETTINGS.get(new Integer(mBandwidth));
                    // Example: a register reading 0xFF masks to 0xE0; range 4.0 adds 1<<3 = 0x08
                    // and bandwidth 100 adds 0x2, so 0xEA is written.
                    byteBuf[0] = (byte)(byteBuf[0] |
                                        ((rangeSetting.bitValue<<3 ) &
                                        0x18) );
                    byteBuf[0] = (byte)(byteBuf[0] | ( bandwidthSetting.bitValue & 7));
                    writeReg( (byte)20, byteBuf[0]);

                    // Reached only when the write did not throw; every caught exception below
                    // leaves the flag false, so configuration is retried later.
                    mInitialized = true;
                }
                catch(PeripheralNotAvailableException pnae) {
                    pnae.printStackTrace();
                }
                catch(PeripheralNotFoundException pnfe) {
                    pnfe.printStackTrace();
                }
                catch(PeripheralTypeNotSupportedException ptnse) {
                    ptnse.printStackTrace();
                }
                catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets bit 6 in registers 21 and 11, writes the threshold to register 16 and clears bits 6-7
     * of register 17. Bus errors are printed and thrown as SensorException.
     */
    private void enableAnyMotionFeature( int threshold ) throws SensorException
    {
        byte[] byteBuf = new byte[1];

        try {

            // Set the any-motion interrupt enable bit
            byteBuf[0] = readReg( (byte)21 );
            byteBuf[0] |= 0x40;
            writeReg( (byte)21, byteBuf[0]);

            // Set the any-motion bit in register 11
            byteBuf[0] = readReg( (byte)11 );
            byteBuf[0] |= 0x40;
            writeReg( (byte)11, byteBuf[0]);

            // Write the any-motion threshold
            writeReg( (byte)16, (byte)(threshold&0xff));

            // Clear the two upper bits of register 17
            byteBuf[0] = readReg( (byte)17 );
            byteBuf[0] &= 0x3f;
            writeReg( (byte)17, byteBuf[0]);

        }
        catch(PeripheralNotAvailableException pnae) {
            pnae.printStackTrace();
            throw new SensorException();
        }
        catch(PeripheralNotFoundException pnfe) {
            pnfe.printStackTrace();
            throw new SensorException();
        }
        catch(PeripheralTypeNotSupportedException ptnse) {
            ptnse.printStackTrace();
            throw new SensorException();
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
            throw new SensorException();
        }
    }

    private void disableAnyMotionFeature()
    {
        byte[] byteBuf = new byte[1];

        try {
            // Clear the any-motion interrupt enable bit
            byteBuf[0] = readReg( (byte)21 );
            byteBuf[0] &= 0xbf;
            writeReg( (byte)21, byteBuf[0]);

            // Clear the any-motion bit in register 11
            byteBuf[0] = readReg( (byte)11 );
            byteBuf[0] &= 0xbf;
            writeReg( (byte)11, byteBuf[0]);

        }
        catch(PeripheralNotAvailableException pnae) {
            pnae.printStackTrace();
        }
        catch(PeripheralNotFoundException pnfe) {
            pnfe.printStackTrace();
        }
        catch(PeripheralTypeNotSupportedException ptnse) {
            ptnse.printStackTrace();
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }


    /**
        Read the acceleration of the G-sensor (the acceleration due to
        gravity plus any forces acting on the sensor)

        @returns GSensorValue - contains the x,y,z components of acceleration
                in units defined by {@link GSensorValue gsv}.
        @throws SensorException - if any problem occurs during read
    */
    public GSensorValue getAcceleration() throws SensorException  {

        // If init found no chip, both handles are null and the else branch below throws
        // SensorException.
        init();
        int rawX=0, rawY=0, rawZ=0;
        try {
            byte[] rxBuf;
            // I2C reads registers 2 to 7 one at a time, low byte then high byte for x, y and z in
            // turn.
            if( mI2CSlaveGsensor != null ) {
                rxBuf = new byte[6];
                rxBuf[0] = I2CBusHelper.readI2CReg(mI2CSlaveGsensor,(byte)2);
                rxBuf[1] = I2CBusHelper.readI2CReg(mI2CSlaveGsensor,(byte)3);
                rxBuf[2] = I2CBusHelper.readI2CReg(mI2CSlaveGsensor,(byte)4);
                rxBuf[3] = I2CBusHelper.readI2CReg(mI2CSlaveGsensor,(byte)5);
                rxBuf[4] = I2CBusHelper.readI2CReg(mI2CSlaveGsensor,(byte)6);
                rxBuf[5] = I2CBusHelper.readI2CReg(mI2CSlaveGsensor,(byte)7);
            }
            else if( mSPISlaveGsensor != null ) {
                // SPI reads the same six registers in one burst starting at 0x82, which is
                // register 2 with the read flag.
                rxBuf = SPIBusHelper.readSPIReg(mSPISlaveGsensor,
                                            (byte)0x82, (byte)6);
            }
            else {
                Log.error( "GSensor.getAcceleration: no G-sensor device found" );
                throw new SensorException();
            }

            // Each axis is 10 bits: the top two bits of the low byte give bits 0-1 and the high
            // byte gives bits 2-9. Example: 0xC0 and 0xFF give 3 | 0x3FC = 1023.
            rawX = (rxBuf[0]&0xFF) >> 6;
            rawX |= (rxBuf[1]&0xFF) << 2;
            rawY = (rxBuf[2]&0xFF) >> 6;
            rawY |= (rxBuf[3]&0xFF) << 2;
            rawZ = (rxBuf[4]&0xFF) >> 6;
            rawZ |= (rxBuf[5]&0xFF) << 2;

            // All data values contain a 10-bit signed number.  We need to handle the sign bit.
            if( rawX >= 512 ) {
                // Counts 512-1023 are negative in two's complement, so 1023 becomes -1 and 512
                // becomes -512.
                rawX = rawX - 1024;
            }
            if( rawY >= 512 ) {
                rawY = rawY - 1024;
            }
            if( rawZ >= 512 ) {
                rawZ = rawZ - 1024;
            }

            // A count of 512 would equal the full range, so one count is range/512 g; at 2.0 that
            // is 0.00390625, making -512 read as -2.0 and -1 as -0.0039.
            RangeSetting rangeSetting = (RangeSetting)RANGE_SETTINGS.get(new Double(mRange));
            double accelPrecision =
                rangeSetting.rangeInG / 512.0;

            double x = rawX*accelPrecision;
            double y = rawY*accelPrecision;
            double z = rawZ*accelPrecision;

            Log.low("GSensor.getAcceleration: raw=(" + rawX + "," + rawY + "," + rawZ +
                                                ").   real=(" + x + "," + y+","+z +
                                                ").   accelPrecision=" + accelPrecision);

            // Both the signed counts and the scaled values are returned.
            return new GSensorValue(rawX, rawY, rawZ, x, y, z);
        }
        catch(PeripheralNotAvailableException pnae) {
            pnae.printStackTrace();
            throw new SensorException();
        }
        catch(IOException ioe ) {
            ioe.printStackTrace();
            throw new SensorException();
        }
        catch(PeripheralNotFoundException pnfe) {
            pnfe.printStackTrace();
            throw new SensorException();
        }
        catch(PeripheralTypeNotSupportedException ptnse) {
            ptnse.printStackTrace();
            throw new SensorException();
        }
    }

    /**
     * Only values above 255 are rejected. The any-motion registers are set before the interrupt
     * pin gets its listener; if they cannot be, SensorException is thrown and no listener is set.
     */
    public void configInterrupts( int threshold ) throws SensorException {
        // Negative thresholds pass this check and are masked to their low byte, so -1 is written
        // as 0xFF.
        if (threshold>255) throw new IllegalArgumentException();
        init();

        // If no chip is found, readReg throws IOException, which arrives here as SensorException.
        enableAnyMotionFeature( threshold );

        try {
            // Each call closes the stored pin handle and fetches the pin again.
            if( mGPIOPinGSensorInt != null ) {
                mGPIOPinGSensorInt.close();
            }
            // The pin is reopened and given the listener below only after the any-motion registers
            // have been written.
            mGPIOPinGSensorInt = GPIOManager.getPin(GSENSOR_GPIO_INT_PIN_ID);
            mGPIOPinGSensorInt.setDirection(0);

            // Pin failures are only printed, so this method can return normally with no listener
            // attached.
            mGPIOPinGSensorInt.setInputListener(mGSensorInterruptHandler);

        }
        catch(PeripheralNotAvailableException pnae) {
            pnae.printStackTrace();
        }
        catch(PeripheralNotFoundException pnfe) {
            pnfe.printStackTrace();
        }
        catch(PeripheralTypeNotSupportedException ptnse) {
            ptnse.printStackTrace();
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Hashtable rejects a null key, so a null handler throws NullPointerException.
     */
    public void registerEventHandler(GSensorEventHandler eh) {
        mHandlerTable.put(eh, eh);
    }

    /**
     * Removing a handler that was never registered does nothing.
     */
    public void deregisterEventHandler(GSensorEventHandler eh) {
        mHandlerTable.remove(eh);
    }

    /**
     * Handlers are called in hash order, not in registration order, on the thread that runs the
     * pin listener.
     */
    private void notifyClients(GSensorValue gv) {
        for( Enumeration e = mHandlerTable.elements(); e.hasMoreElements();) {
            GSensorEventHandler handler = (GSensorEventHandler)e.nextElement();
            handler.onValueChanged(gv);
        }
    }

    /**
     * Set up as a field initializer, so it exists before configInterrupts can pass it to the pin.
     */
    private PinListener mGSensorInterruptHandler = new PinListener() {
        public void valueChanged(PinEvent event) {
            Log.medium("GSensor: received interrupt.  Thread=" +
                            Thread.currentThread().getName());

            try {
                // Each interrupt takes a fresh reading; if that fails, the error is logged and no
                // handler is called for this event.
                GSensorValue gv = getAcceleration();
                notifyClients(gv);
            }
            catch(SensorException se) {
                Log.error("ERROR: could not fetch GSensor value");
                se.printStackTrace();
            }
        }
    };

    /**
        Read a register from the chip using the mode (I2C or SPI) determined during initialization.
    */
    private byte readReg( byte address )
        throws
            PeripheralNotAvailableException,
            PeripheralNotFoundException,
            PeripheralTypeNotSupportedException,
            IOException
    {
        // The I2C handle is checked first; with neither handle set, IOException is thrown, which
        // callers turn into SensorException.
        byte readByte = 0;
        if( mI2CSlaveGsensor != null ) {
            readByte = I2CBusHelper.readI2CReg(mI2CSlaveGsensor, address);
        }
        else if( mSPISlaveGsensor != null ) {
            // SPI reads set bit 7 of the address, so register 20 goes out as 0x94.
            readByte = SPIBusHelper.readSPIReg(mSPISlaveGsensor, (byte)(0x80|address) );
        }
        else {
            Log.error( "GSensor.readReg: G-sensor device not found" );
            throw new IOException();
        }

        return readByte;
    }

    /**
        Write to a register in the chip using the mode (I2C or SPI) determined during initialization.
    */
    private void writeReg( byte address, byte value )
        throws
            PeripheralNotAvailableException,
            IOException,
            PeripheralNotFoundException,
            PeripheralTypeNotSupportedException
    {
        if( mI2CSlaveGsensor != null ) {
            I2CBusHelper.writeI2CReg(mI2CSlaveGsensor, address, value);
        }
        else if( mSPISlaveGsensor != null ) {
            // Unlike readReg, SPI writes send the address unchanged, with bit 7 clear.
            SPIBusHelper.writeSPIReg(mSPISlaveGsensor, address, value);
        }
        else {
            Log.error( "GSensor.writeReg: G-sensor device not found" );
            throw new IOException();
        }
    }

}
