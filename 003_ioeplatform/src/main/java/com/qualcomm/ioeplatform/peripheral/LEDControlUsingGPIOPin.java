package com.qualcomm.ioeplatform.peripheral;

import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;
import com.oracle.deviceaccess.gpio.GPIOManager;
import com.oracle.deviceaccess.gpio.GPIOPin;
import com.qualcomm.ioeplatform.config.IoEConfig;
import com.qualcomm.ioeplatform.internal.Log;

import java.io.IOException;

/**
 * Drives each LED through its own GPIO pin, so each bit in a mask is one separate pin write.
 */
class LEDControlUsingGPIOPin extends LEDControl {

    private GPIOPin mGPIOPinLED0 = null;
    private GPIOPin mGPIOPinLED1 = null;
    private GPIOPin mGPIOPinLED2 = null;
    private GPIOPin mGPIOPinLED3 = null;
    private GPIOPin mGPIOPinLED4 = null;

    /**
     * Pins are opened in order. If one getPin throws, that pin and the ones after it stay null,
     * and the constructor still returns normally.
     */
    LEDControlUsingGPIOPin() {
        try {
            mGPIOPinLED0 = GPIOManager.getPin(IoEConfig.GPIO.LED_0.id);
            mGPIOPinLED1 = GPIOManager.getPin(IoEConfig.GPIO.LED_1.id);
            mGPIOPinLED2 = GPIOManager.getPin(IoEConfig.GPIO.LED_2.id);
            mGPIOPinLED3 = GPIOManager.getPin(IoEConfig.GPIO.LED_3.id);
            mGPIOPinLED4 = GPIOManager.getPin(IoEConfig.GPIO.LED_4.id);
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
     * Throws when a pin could not be opened, and lets the next getInstance open the pins again.
     */
    private void checkPins() throws IOException {
        if( mGPIOPinLED4 == null ) {
            mInstance = null;
            throw new IOException("LED pins are not open");
        }
    }

    /**
        Turn on LEDs

        @param ledMask - bitmask consisting of one or more of the LED0,LED1,LED2,LED3,LED4 values
                indicating which LEDs should be turned on.  Any LEDs not
                set in the mask will be left unchanged.
        @throws SensorException - if any problem occurs
    */
    public void turnOn( int ledMask ) throws SensorException  {
        try {
            checkPins();
            Log.medium("LEDControlUsingGPIOPin.turnOn (0x" + Integer.toHexString(ledMask) + ")" );
            // Bits are tested separately and bits above LED4 are ignored. For example, 0x25 turns
            // on LED0 and LED2. If a write fails, the earlier pins keep their new value.
            if( ( ledMask & LED0 ) != 0 ) mGPIOPinLED0.setValue(true);
            if( ( ledMask & LED1 ) != 0 ) mGPIOPinLED1.setValue(true);
            if( ( ledMask & LED2 ) != 0 ) mGPIOPinLED2.setValue(true);
            if( ( ledMask & LED3 ) != 0 ) mGPIOPinLED3.setValue(true);
            if( ( ledMask & LED4 ) != 0 ) mGPIOPinLED4.setValue(true);
        }
        catch(PeripheralNotAvailableException pnae) {
            throw new SensorException();
        }
        catch(IOException ioe) {
            throw new SensorException();
        }
    }

    /**
        Turn off LEDs

        @param ledMask - bitmask consisting of one or more of the LED0,LED1,LED2,LED3,LED4 values
                indicating which LEDs should be turned off.  Any LEDs not
                set in the mask will be left unchanged.
        @throws SensorException - if any problem occurs
    */
    public void turnOff( int ledMask ) throws SensorException  {
        try {
            checkPins();
            Log.medium("LEDControlUsingGPIOPin.turnOff (0x" + Integer.toHexString(ledMask) +")" );
            // Same per-bit handling as turnOn. For example, LED_ALL writes false to all five pins
            // in order.
            if( ( ledMask & LED0 ) != 0 ) mGPIOPinLED0.setValue(false);
            if( ( ledMask & LED1 ) != 0 ) mGPIOPinLED1.setValue(false);
            if( ( ledMask & LED2 ) != 0 ) mGPIOPinLED2.setValue(false);
            if( ( ledMask & LED3 ) != 0 ) mGPIOPinLED3.setValue(false);
            if( ( ledMask & LED4 ) != 0 ) mGPIOPinLED4.setValue(false);
        }
        catch(PeripheralNotAvailableException pnae) {
            throw new SensorException();
        }
        catch(IOException ioe) {
            throw new SensorException();
        }
    }

    /**
        Check if a single LED is turned on.
        @param led - one of LED0,LED1,LED2,LED3,LED4
        @return true if LED is ON, false otherwise.
        @throws SensorException - if any problem occurs
    */
    public boolean isLEDOn( int led ) throws SensorException {
        try {
            checkPins();
            boolean ledOn = false;

            // Exact match is required, so a combined mask such as 0x3 throws
            // IllegalArgumentException, which is not wrapped in SensorException.
            if( led == LED0 ) ledOn = mGPIOPinLED0.getValue();
            else if( led == LED1 ) ledOn = mGPIOPinLED1.getValue();
            else if( led == LED2 ) ledOn = mGPIOPinLED2.getValue();
            else if( led == LED3 ) ledOn = mGPIOPinLED3.getValue();
            else if( led == LED4 ) ledOn = mGPIOPinLED4.getValue();
            else throw new IllegalArgumentException(
                    "isLEDOn: led=0x" + Integer.toHexString(led) + ".  Exactly one bit must be set to 1");

            return ledOn;

        }
        catch(PeripheralNotAvailableException pnae) {
            throw new SensorException();
        }
        catch(IOException ioe) {
            throw new SensorException();
        }
    }
}
