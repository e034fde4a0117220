package com.qualcomm.ioeplatform.peripheral;

import com.oracle.deviceaccess.gpio.GPIOManager;
import com.oracle.deviceaccess.gpio.GPIOPort;
import com.qualcomm.ioeplatform.config.IoEConfig;
import com.qualcomm.ioeplatform.internal.Log;

/**
 * 
 * Control the on board LEDs.  This implementation utilizes Oracle GPIOPort.
 *
 */
class LEDControlUsingGPIOPort extends LEDControl {
    /**
     * Stays null if the port could not be opened in the constructor; the LED calls then throw
     * SensorException.
     */
    private GPIOPort mLEDPort = null;        

    /**
     * Errors opening the port are printed, not rethrown, so construction always succeeds.
     */
    LEDControlUsingGPIOPort() {
        try {
            mLEDPort = GPIOManager.
            getPort(IoEConfig.GPIOPORT.LEDS.id); 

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
     * Turn on LED(s)
     * @param ledMask A bit mask specifying which LEDs to turn on.  Each bit of
     *                the mask corresponds to one LED:
     *          LED_BLUE    
     *          LED_GREEN   
     *          LED_MIDDLE  
     *          LED_RED     
     *          LED_YELLOW  
     *      For example, to turn on LED_BLUE and LED_RED at the same time:
     *          LEDControl ledControl = LEDControl.getInstance();
     *          ledControl.turnOn(LED_BLUE | LED_RED);
     * @throws SensorException   Failed to set a new value to the LED GPIO port.
     */
    public void turnOn(int ledMask) throws SensorException {
        // The port is read and written back so that one call changes only the LEDs in ledMask.
        try {
            if (mLEDPort == null) throw new java.io.IOException("LED port is not open");
            int oldLEDPortValue = mLEDPort.getValue();
            // OR leaves LEDs outside the mask as they were: old 0x05 with mask 0x02 gives 0x07.
            int newLEDPortValue = oldLEDPortValue |  ledMask;
            mLEDPort.setValue(newLEDPortValue);
            Log.medium
            (new StringBuffer("LEDControlUsingGPIOPort.turnOn (0x").
                    append(Integer.toHexString(ledMask)).
                    append(").   Change LED GPIO port mask from 0x").
                    append(Integer.toHexString(oldLEDPortValue)).
                    append(" to 0x").
                    append(Integer.toHexString(newLEDPortValue)).toString());
        } catch (com.oracle.deviceaccess.PeripheralNotAvailableException e) {
            e.printStackTrace();
            throw new SensorException();
        } catch (java.io.IOException e) {
            e.printStackTrace();
            throw new SensorException();
        }
    }

    /** 
     * Turn off LED(s)
     * @param ledMask A bit mask specifying which LEDs to turn off.  Each bit of
     *                the mask corresponds to one LED:
     *          LED_BLUE    
     *          LED_GREEN   
     *          LED_MIDDLE  
     *          LED_RED     
     *          LED_YELLOW  
     *      For example, to turn off LED_BLUE and LED_RED:
     *          LEDControl ledControl = LEDControl.getInstance();
     *          ledControl.turnOff(LED_BLUE | LED_RED);
     * @throws SensorException   Failed to set a new value to the LED GPIO port.
     */
    public void turnOff(int ledMask) throws SensorException {
        try {
            if (mLEDPort == null) throw new java.io.IOException("LED port is not open");
            int oldLEDPortValue = mLEDPort.getValue();
            // AND with the complement clears only the masked bits: old 0x07 with mask 0x05 gives
            // 0x02.
            int newLEDPortValue = oldLEDPortValue &  ~ledMask;
            mLEDPort.setValue(newLEDPortValue);
            Log.medium
            (new StringBuffer("LEDControlUsingGPIOPort.turnOff (0x").
                    append(Integer.toHexString(ledMask)).
                    append(").   Change LED GPIO port mask from 0x").
                    append(Integer.toHexString(oldLEDPortValue)).
                    append(" to 0x").
                    append(Integer.toHexString(newLEDPortValue)).toString());
        } catch (com.oracle.deviceaccess.PeripheralNotAvailableException e) {
            e.printStackTrace();
            throw new SensorException();
        } catch (java.io.IOException e) {
            e.printStackTrace();
            throw new SensorException();
        }
    }
    /**
     * Query if the given LED is turned on
     * @param led    A bit mask indicating which LED to query.  Exactly one bit
     *               must be set to 1.  Other bits must be set to 0:
     *          LED_BLUE
     *          LED_GREEN
     *          LED_MIDDLE
     *          LED_RED
     *          LED_YELLOW
     *      For example, to determine if LED_RED is on:
     *          LEDControl ledControl = LEDControl.getInstance();
     *          if (ledControl.isLEDOn(LED_RED)) {
     *              // do something to the LED_RED
     *          }
     *      The following code affirms that the led has one, and only one,
     *      bit set.
     * @throws SensorException   Failed to read the LED GPIO port.
     */

    public boolean isLEDOn(int led) throws SensorException {
        // Zero needs its own check, because 0 & (0-1) is 0 and would pass the single-bit test
        // below.
        if (led == 0) {
            throw new IllegalArgumentException();
        } else if ((led & (led-1)) != 0) {
            // led & (led-1) clears the lowest set bit, so anything left means two or more bits.
            // 0x06 & 0x05 = 0x04 is rejected; 0x04 & 0x03 = 0 passes.
            throw new IllegalArgumentException
            (new StringBuffer("isLEDOn: led=0x").append(Integer.toHexString(led)).
                    append(".  Exactly one bit must be set to 1").toString());
        }
        try {
            if (mLEDPort == null) throw new java.io.IOException("LED port is not open");
            int ledPortValue = mLEDPort.getValue();
            if ((ledPortValue & led) != 0) {
                return true;
            } else {
                return false;
            }
        } catch (com.oracle.deviceaccess.PeripheralNotAvailableException e) {
            // Unlike turnOn and turnOff, read failures here are rethrown without being printed.
            throw new SensorException();
        } catch (java.io.IOException e) {
            throw new SensorException();
        }
    }
}
