/*
 * Removes the relay, LED, ADC and two I2C sensor entries from the device settings, checks that
 * first use of each peripheral throws its exception, then restores the entries. The same calls
 * then succeed with the usual readings. The failing calls come first so that each peripheral is
 * first opened while its device is missing, which shows that a failed open is not kept.
 */
package com.qualcomm.ioeplatform.peripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.oracle.deviceaccess.DeviceStandIn;

import java.util.Properties;

import org.junit.Test;

/**
 * Peripherals missing from the device settings when they are first opened, in a device of this
 * class's own.
 */
public class MissingPeripheralsTest {

    @Test
    public void missingPeripheralsGiveTheirErrorsAndAreOpenedOnceThere() throws Exception {
        Properties device = DeviceStandIn.settings();
        // The clone keeps every original entry, so putAll can restore them after the removals.
        Properties all = (Properties) device.clone();
        // The keys come from the clone, so entries can be removed from device while this loop runs
        // over a separate set.
        for (String key : all.stringPropertyNames()) {
            if (key.equals("gpio.10") || key.equals("gpio.16") || key.startsWith("gpioport.81") || key.equals("adc.101")
                    || key.startsWith("i2c.301.") || key.startsWith("i2c.302."))
                device.remove(key);
        }
        assertThrows(SensorException.class, () -> RelayControl.getInstance().turnOn(RelayControl.RELAY1));
        assertThrows(SensorException.class, () -> LEDControl.getInstance().turnOff(LEDControl.LED_ALL));
        assertThrows(SensorException.class, () -> new LEDControlUsingGPIOPort().turnOn(LEDControl.LED0));
        // ADC reports a missing device with its own ADCException; the others use SensorException.
        assertThrows(ADCException.class, () -> ADC.getInstance().getRawValue());
        assertThrows(SensorException.class, () -> TempSensor.getInstance().getTemperature());
        assertThrows(SensorException.class, () -> LightSensor.getInstance().getLux());

        // Once the entries are back, the same getInstance calls open the devices instead of
        // repeating the earlier failure.
        device.putAll(all);
        RelayControl.getInstance().turnOn(RelayControl.RELAY1);
        assertTrue(RelayControl.getInstance().isRelayOn(RelayControl.RELAY1));
        LEDControl.getInstance().turnOn(LEDControl.LED3);
        assertTrue(LEDControl.getInstance().isLEDOn(LEDControl.LED3));
        // These are the same readings PeripheralsTest expects from the default settings.
        assertEquals(128, ADC.getInstance().getRawValue());
        assertEquals(25.0, TempSensor.getInstance().getTemperature(), 0.0);
        assertEquals(1000.0, LightSensor.getInstance().getLux(), 0.0);
    }
}
