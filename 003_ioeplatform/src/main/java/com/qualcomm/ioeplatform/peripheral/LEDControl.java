package com.qualcomm.ioeplatform.peripheral;

/**
    An interface to the misc LEDs on the ioe-devkit

    @see LEDControlUsingGPIOPin
    @see LEDControlUsingGPIOPort
*/
public abstract class LEDControl {

    /**
     * Each LED takes one bit, so masks can be ORed together. LED_ALL is 0x1F.
     */
    public static final int LED0   = 0x1;     // mask value for led 0
    public static final int LED1   = 0x2;     // mask value for led 1
    public static final int LED2   = 0x4;     // mask value for led 2
    public static final int LED3   = 0x8;     // mask value for led 3
    public static final int LED4   = 0x10;    // mask value for led 4
    public static final int LED_ALL = LED0|LED1|LED2|LED3|LED4;

    static volatile LEDControl  mInstance = null;

    /**
     * Double-checked creation. mLEDControlConfiguration chooses the subclass, so only one
     * implementation exists per run.
     */
    public static LEDControl getInstance() {
        if( mInstance == null ) {
            synchronized (LEDControl.class) {
                if( mInstance == null ) {
                    switch( mLEDControlConfiguration ) {
                        case LED_CONTROL_USING_GPIOPORT:
                            mInstance = new LEDControlUsingGPIOPort();
                            break;
                        case LED_CONTROL_USING_GPIOPIN:
                            mInstance = new LEDControlUsingGPIOPin();
                            break;
                        default:
                            // Reached only if mLEDControlConfiguration holds neither of the two
                            // configuration values.
                            throw new IllegalStateException();
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * Protected so that instances come only from getInstance() or from subclasses.
     */
    protected LEDControl() { }

    /**
        Turn one or more LEDs ON.
        @param ledMask - bitmask consisting of one or more of the LED0,LED1,LED2,LED3,LED4 values
                indicating which LEDs should be turned on.  Any LEDs not
                set in the mask will be left unchanged.
        @throws SensorException - if any problem occurs
    */
    public abstract void turnOn( int ledMask ) throws SensorException;

    /**
        Turn off LEDs

        @param ledMask - bitmask consisting of one or more of the LED0,LED1,LED2,LED3,LED4 values
            indicating which LEDs should be turned off.  Any LEDs not
            set in the mask will be left unchanged.
        @throws SensorException - if any problem occurs
    */
    public abstract void turnOff( int ledMask ) throws SensorException;

    /**
        Check if a single LED is turned on.
        @param led - one of LED0,LED1,LED2,LED3,LED4
        @return true if LED is ON, false otherwise.
        @throws SensorException - if any problem occurs
    */
    public abstract boolean isLEDOn( int led ) throws SensorException;

    private static final int LED_CONTROL_USING_GPIOPORT =  0;
    private static final int LED_CONTROL_USING_GPIOPIN = 1;

    /**
     * A compile-time choice. Changing it to LED_CONTROL_USING_GPIOPORT switches getInstance() to
     * the port-based subclass.
     */
    private static final int mLEDControlConfiguration = LED_CONTROL_USING_GPIOPIN;
}
