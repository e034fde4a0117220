package com.qualcomm.ioeplatform.peripheral;

import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;
import com.oracle.deviceaccess.gpio.GPIOManager;
import com.oracle.deviceaccess.gpio.GPIOPin;
import com.qualcomm.ioeplatform.config.IoEConfig;

import java.io.IOException;

public class RelayControl
{
    // Public constants
    public static final int RELAY1 = 1;
    public static final int RELAY2 = 2;
    /**
     * Both relay bits set, so RELAY_ALL is 3 and drives relay 1 and relay 2 in one call.
     */
    public static final int RELAY_ALL = RELAY1 | RELAY2;


////////////////////////////////////////////////////////////////////////////////////////
//                             Private Data Members                                              //
////////////////////////////////////////////////////////////////////////////////////////
    private GPIOPin mGPIOPinRelay1 = null;
    /**
     * Both pins are opened once in the constructor and held for the life of the singleton.
     */
    private GPIOPin mGPIOPinRelay2 = null;


    /* Implement singleton pattern */
    private static volatile RelayControl mInstance = null;
    /**
     * Get an instance of this class.
     */
    public static RelayControl getInstance()
    {
        // Double-checked locking: the volatile field makes a fully constructed instance visible to
        // other threads after the locked assignment.
        if (mInstance == null ) {
            synchronized (RelayControl.class) {
                // Checked again under the lock so two threads racing past the first test create
                // only one instance.
                if (mInstance == null ) {
                    mInstance = new RelayControl();
                }
            }
        }
        return mInstance;
    }
    /** Constructor method for singleton pattern */
    private RelayControl()
    {
        try {
            mGPIOPinRelay1 = GPIOManager.getPin( IoEConfig.GPIO.RELAY_1.id );
            mGPIOPinRelay2 = GPIOManager.getPin( IoEConfig.GPIO.RELAY_2.id );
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
     * Throws when the pins could not be opened, and lets the next getInstance open them again.
     */
    private void checkPins() throws IOException
    {
        if( mGPIOPinRelay2 == null ){
            mInstance = null;
            throw new IOException( "Relay pins are not open" );
        }
    }

    /**
     * Turns a Relay on. Bitwise OR of relay IDs is allowed.
     *
     * @param relay ID of the relay to turn on. Bitwise OR is allowed to turn multiple relays on at a time.
     * @throws SensorException
     */
    public void turnOn(int relay) throws SensorException
    {
        try{
            checkPins();
            // Each bit is tested on its own, so RELAY_ALL switches both relays and a value with
            // neither bit set does nothing. Other bits are ignored.
            if( (relay & RELAY1) != 0 ){
                mGPIOPinRelay1.setValue( true );
            }
            // If relay 1 was switched and this write fails, relay 1 stays on and SensorException
            // is still thrown.
            if( (relay & RELAY2) != 0 ){
                mGPIOPinRelay2.setValue( true );
            }

        }catch (PeripheralNotAvailableException pnae){
            pnae.printStackTrace();
            throw new SensorException();
        } catch(java.io.IOException ioe){
            ioe.printStackTrace();
            throw new SensorException();
        }
    }

    /**
     * Turns a Relay off. Bitwise OR of relay IDs is allowed.
     * @param relay ID of the relay to turn off. Bitwise OR is allowed to turn multiple relays off at a time.
     */
    public void turnOff(int relay) throws SensorException
    {
        try{
            checkPins();
            // Same bitmask rules as turnOn: 0 is a no-op and bits other than RELAY1 and RELAY2 are
            // ignored.
            if( (relay & RELAY1) != 0 ){
                mGPIOPinRelay1.setValue( false );
            }
            if( (relay & RELAY2) != 0 ){
                mGPIOPinRelay2.setValue( false );
            }

        }catch (PeripheralNotAvailableException pnae){
            pnae.printStackTrace();
            throw new SensorException();
        } catch(java.io.IOException ioe){
            ioe.printStackTrace();
            throw new SensorException();
        }
    }

    public boolean isRelayOn(int relay) throws SensorException
    {
        try{
            checkPins();
            boolean relayStatus = false;
            // Unlike turnOn/turnOff this takes exactly one relay. RELAY_ALL or 0 gives
            // IllegalArgumentException, not SensorException.
            if( relay == RELAY1 ){
                relayStatus = mGPIOPinRelay1.getValue();
            }else if( relay == RELAY2 ){
                relayStatus = mGPIOPinRelay2.getValue();
            }
            else{
                // Error
                throw new IllegalArgumentException( "isRelayOn: relay=0x" +
                        Integer.toHexString(relay) + ".  Exactly one bit must be set to 1" );
            }
            return relayStatus;
        }catch (PeripheralNotAvailableException pnae){
            // No stack trace is printed here, and the original exception is not attached to the
            // SensorException.
            throw new SensorException();
        }catch (IOException ioe){
            throw new SensorException();
        }
    }


}
