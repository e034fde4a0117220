/*
 * Exercises each peripheral class against the settings and register contents of DeviceStandIn. The
 * tests read and write I2C registers and GPIO pins directly, both to check what a class wrote and
 * to set what it will read. Tests that change a register or setting put the original back in
 * finally, because all tests share one device and the getInstance singletons. Event tests register
 * a handler that fills a queue, raise the interrupt pin, then poll with a five-second timeout,
 * since handlers are called off the test thread.
 */
package com.qualcomm.ioeplatform.peripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.oracle.deviceaccess.DeviceStandIn;
import com.oracle.deviceaccess.gpio.GPIOManager;
import com.oracle.deviceaccess.i2cbus.I2CManager;
import com.qualcomm.ioeplatform.config.IoEConfig;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Each peripheral over the device stand-in, whose settings are stubs/device/device.properties.
 */
public class PeripheralsTest {

    /**
     * Reads one register byte in a single transfer that writes the register address and then reads
     * one byte back.
     */
    private static byte register(int slave, int register) throws Exception {
        byte[] value = new byte[1];
        I2CManager.getSlave(slave).writeThenRead(new byte[] {(byte) register}, 0, 1, value, 0, 1);
        return value[0];
    }

    /**
     * Writes the values to consecutive registers starting at register, as one buffer whose first
     * byte is the address. Each int is cut to its low byte.
     */
    private static void setRegisters(int slave, int register, int... values) throws Exception {
        byte[] buffer = new byte[values.length + 1];
        buffer[0] = (byte) register;
        for (int i = 0; i < values.length; i++)
            buffer[i + 1] = (byte) values[i];
        I2CManager.getSlave(slave).write(buffer, 0, buffer.length);
    }

    /**
     * Driving the pin low first means it changes value even when an earlier test left it high.
     */
    private static void raiseInterrupt(IoEConfig.DeviceInfo pin) throws Exception {
        GPIOManager.getPin(pin.id).setValue(false);
        GPIOManager.getPin(pin.id).setValue(true);
    }

    @Test
    public void adcSelectsTheSourceAndConvertsTheReading() throws Exception {
        ADC adc = ADC.getInstance();
        // adc.101 holds the raw code the device returns for any source.
        DeviceStandIn.settings().setProperty("adc.101", "128");
        adc.selectSource(3);
        assertEquals(3, GPIOManager.getPort(IoEConfig.GPIOPORT.ADC_MUX_SEL.id).getValue());
        // 128 of 255 on a 2.2 V scale is 2.2 * 128 / 255 = 1.104, cut to 1.1.
        assertEquals(1.1, adc.getValue(), 0.0);
        assertEquals(128, adc.getRawValue());
        assertEquals(128, adc.getRawValue(5));
        // getRawValue(5) selected source 5 and left it selected.
        assertEquals(5, GPIOManager.getPort(IoEConfig.GPIOPORT.ADC_MUX_SEL.id).getValue());
        // 2.2 * 3 / 255 = 0.0259 is cut to 0.02, not rounded; the top code is the full 2.2 V.
        DeviceStandIn.settings().setProperty("adc.101", "3");
        assertEquals(0.02, adc.getValue(7), 0.0);
        DeviceStandIn.settings().setProperty("adc.101", "255");
        assertEquals(2.2, adc.getValue(), 0.0);
        try {
            // Sources run from 0 to 7. The failed call leaves the mux at 7, set by getValue(7)
            // above.
            adc.selectSource(8);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(7, GPIOManager.getPort(IoEConfig.GPIOPORT.ADC_MUX_SEL.id).getValue());
        }
    }

    @Test
    public void batteryGaugeReadsTheVoltageHighByteFirst() throws Exception {
        // 4000 is 0x0FA0 in registers 0x09 and 0x0A, high byte first; finally writes these same
        // bytes back.
        assertEquals(4000, BatteryGauge.getInstance().getVoltage());
        setRegisters(IoEConfig.I2C.BGAUGE.id, 0x09, 0xFF, 0xFE);
        try {
            // 0xFFFE reads as 65534, so the voltage is unsigned and never negative.
            assertEquals(65534, BatteryGauge.getInstance().getVoltage());
        } finally {
            setRegisters(IoEConfig.I2C.BGAUGE.id, 0x09, 0x0F, 0xA0);
        }
    }

    @Test
    public void gSensorScalesSignedCountsAndReportsInterrupts() throws Exception {
        GSensor gSensor = GSensor.getInstance();
        GSensorValue value = gSensor.getAcceleration();
        assertEquals(-64, value.rawY);
        // Counts are signed: at 256 counts per g, -64 is -0.25 g and 256 is 1 g.
        assertEquals(-0.25, value.y, 0.0);
        assertEquals(256, value.rawZ);
        assertEquals(1.0, value.z, 0.0);

        final BlockingQueue<GSensorValue> events = new ArrayBlockingQueue<GSensorValue>(4);
        GSensorEventHandler handler = new GSensorEventHandler() {
            public void onValueChanged(GSensorValue gv) {
                events.add(gv);
            }
        };
        gSensor.registerEventHandler(handler);
        try {
            gSensor.configInterrupts(20);
            assertEquals(20, register(IoEConfig.I2C.GSENSOR.id, 16));
            // Besides writing the threshold unchanged to register 16, configInterrupts sets bit 6
            // of register 21; the other bits of 21 are not checked.
            assertEquals(0x40, register(IoEConfig.I2C.GSENSOR.id, 21) & 0x40);
            raiseInterrupt(IoEConfig.GPIO.G_SENSOR_INT);
            // The event carries a fresh reading with z again 1 g. If no event arrives, poll
            // returns null after five seconds and the test fails.
            assertEquals(1.0, events.poll(5, TimeUnit.SECONDS).z, 0.0);
        } finally {
            gSensor.deregisterEventHandler(handler);
        }
        try {
            // 256 does not fit the one-byte threshold register and is refused.
            gSensor.configInterrupts(256);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void lightSensorAppliesResolutionAndRange() throws Exception {
        LightSensor lightSensor = LightSensor.getInstance();
        lightSensor.configure(16, 3);
        // Resolution 16 with range setting 3 gives control register 1 the value 0x02; raw 4096
        // then reads as 1000 lux.
        assertEquals(0x02, register(IoEConfig.I2C.LSENSOR.id, 1));
        assertEquals(4096, lightSensor.getRawValue());
        assertEquals(1000.0, lightSensor.getLux(), 0.0);

        // 12 bits keep only the low 12 bits of DATA 0x1000.
        lightSensor.configure(12, 4);
        // Resolution 12 with range setting 4 gives 0x07.
        assertEquals(0x07, register(IoEConfig.I2C.LSENSOR.id, 1));
        assertEquals(0, lightSensor.getRawValue());

        // Unknown values fall back to 16 bits and k = 3.
        lightSensor.configure(10, 9);
        assertEquals(0x02, register(IoEConfig.I2C.LSENSOR.id, 1));

        // A high threshold above the 1000 lux range is capped at two below the full count.
        lightSensor.configure(16, 1);
        lightSensor.configInterrupts(100, 5000);
        assertEquals((byte) 0xFE, register(IoEConfig.I2C.LSENSOR.id, 6));
        assertEquals((byte) 0xFF, register(IoEConfig.I2C.LSENSOR.id, 7));
        // The 100 lux low threshold is a tenth of the 1000 lux range, so 6553 counts, read back
        // with register 5 as the high byte and register 4 as the low byte.
        assertEquals(6553, (register(IoEConfig.I2C.LSENSOR.id, 5) & 0xFF) << 8 | register(IoEConfig.I2C.LSENSOR.id, 4) & 0xFF);
        // So is the full scale itself, one count more than the registers hold.
        lightSensor.configInterrupts(100, 1000);
        assertEquals((byte) 0xFE, register(IoEConfig.I2C.LSENSOR.id, 6));
        assertEquals((byte) 0xFF, register(IoEConfig.I2C.LSENSOR.id, 7));

        final BlockingQueue<Double> events = new ArrayBlockingQueue<Double>(4);
        LightSensorEventHandler handler = new LightSensorEventHandler() {
            public void onLuxChanged(double lux) {
                events.add(lux);
            }
        };
        lightSensor.registerEventHandler(handler);
        try {
            raiseInterrupt(IoEConfig.GPIO.LIGHT_SENSOR_INT);
            // Under the 1000 lux range set above, raw 4096 of 65536 counts is 4096 * 1000 / 65536
            // = 62.5 lux.
            assertEquals(62.5, events.poll(5, TimeUnit.SECONDS), 0.0);
        } finally {
            lightSensor.deregisterEventHandler(handler);
            // Restores the default configuration for the other tests.
            lightSensor.configure(16, 3);
        }
    }

    @Test
    public void tempSensorReadsUnsignedDegreesAndSetsTheHighLimit() throws Exception {
        TempSensor tempSensor = TempSensor.getInstance();
        assertEquals(25.0, tempSensor.getTemperature(), 0.0);
        assertEquals(77.0, TempSensor.convertCtoF(25.0), 0.0);
        assertEquals(-40.0, TempSensor.convertCtoF(-40.0), 0.0);

        final BlockingQueue<Double> events = new ArrayBlockingQueue<Double>(4);
        TempSensorEventHandler handler = new TempSensorEventHandler() {
            public void onTemperatureChanged(double temperature) {
                events.add(temperature);
            }
        };
        tempSensor.registerEventHandler(handler);
        // 0xC8 is 200, more than a signed byte holds, so reading 200.0 shows the byte is taken
        // unsigned.
        setRegisters(IoEConfig.I2C.TSENSOR.id, 0x00, 0xC8);
        try {
            assertEquals(200.0, tempSensor.getTemperature(), 0.0);
            tempSensor.configInterrupts(300);
            // 300 doesn't fit a byte: only its low eight bits, 300 - 256 = 44, reach register
            // 0x0B.
            assertEquals(44, register(IoEConfig.I2C.TSENSOR.id, 0x0B));
            // Configuring the limit also sets the two low bits of register 0x09.
            assertEquals(0x03, register(IoEConfig.I2C.TSENSOR.id, 0x09) & 0x03);
            raiseInterrupt(IoEConfig.GPIO.TEMP_SENSOR_INT);
            assertEquals(200.0, events.poll(5, TimeUnit.SECONDS), 0.0);
        } finally {
            tempSensor.deregisterEventHandler(handler);
            // Puts back 25 so the other tests read the default temperature.
            setRegisters(IoEConfig.I2C.TSENSOR.id, 0x00, 25);
        }
    }

    @Test
    public void relaysSwitchByMaskAndAreQueriedOneAtATime() throws Exception {
        RelayControl relays = RelayControl.getInstance();
        relays.turnOn(RelayControl.RELAY_ALL);
        // A single-relay mask clears only that relay, and RELAY_2's GPIO pin shows the state lives
        // on the pin itself.
        relays.turnOff(RelayControl.RELAY1);
        assertFalse(relays.isRelayOn(RelayControl.RELAY1));
        assertTrue(relays.isRelayOn(RelayControl.RELAY2));
        assertTrue(GPIOManager.getPin(IoEConfig.GPIO.RELAY_2.id).getValue());
        relays.turnOff(RelayControl.RELAY_ALL);
        assertFalse(relays.isRelayOn(RelayControl.RELAY2));
        try {
            // isRelayOn takes one relay, so RELAY_ALL is refused.
            relays.isRelayOn(RelayControl.RELAY_ALL);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void ledsOnGpioPinsFollowTheMaskToTheirPins() throws Exception {
        LEDControl leds = LEDControl.getInstance();
        // With these settings getInstance picks the one-pin-per-LED implementation.
        assertTrue(leds instanceof LEDControlUsingGPIOPin);
        leds.turnOff(LEDControl.LED_ALL);
        // 0x20 matches no LED pin here, and turnOn accepts it without an error.
        leds.turnOn(LEDControl.LED0 | LEDControl.LED2 | 0x20);
        assertTrue(GPIOManager.getPin(IoEConfig.GPIO.LED_0.id).getValue());
        assertFalse(GPIOManager.getPin(IoEConfig.GPIO.LED_1.id).getValue());
        assertTrue(leds.isLEDOn(LEDControl.LED2));
        assertFalse(leds.isLEDOn(LEDControl.LED3));
        leds.turnOff(LEDControl.LED0);
        assertFalse(leds.isLEDOn(LEDControl.LED0));
        assertTrue(leds.isLEDOn(LEDControl.LED2));
        try {
            // isLEDOn needs a single bit, so a two-bit mask is refused.
            leds.isLEDOn(LEDControl.LED0 | LEDControl.LED1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void ledsOnAGpioPortChangeOnlyTheMaskedBits() throws Exception {
        LEDControl leds = new LEDControlUsingGPIOPort();
        // Starting from 0x05, which is LED0 and LED2, shows that only the masked bits change: 0x05
        // | 0x02 = 0x07, then 0x07 with bits 0x05 cleared = 0x02.
        GPIOManager.getPort(IoEConfig.GPIOPORT.LEDS.id).setValue(0x05);
        leds.turnOn(LEDControl.LED1);
        assertEquals(0x07, GPIOManager.getPort(IoEConfig.GPIOPORT.LEDS.id).getValue());
        leds.turnOff(LEDControl.LED0 | LEDControl.LED2);
        assertEquals(0x02, GPIOManager.getPort(IoEConfig.GPIOPORT.LEDS.id).getValue());
        assertTrue(leds.isLEDOn(LEDControl.LED1));
        assertFalse(leds.isLEDOn(LEDControl.LED4));
        // Both an empty mask and a two-bit mask are refused.
        for (int led : new int[] {0, 0x06}) {
            try {
                leds.isLEDOn(led);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void modemAnswersAreParsed() throws Exception {
        ModemCommands modem = ModemCommands.getInstance();
        // CSQ 20 becomes -113 + 2 * 20 = -73 dBm.
        assertEquals(-73, modem.getRssi());
        assertEquals("Using battery:85%", modem.getBatt());
        assertEquals("Stand-in Modems", modem.getManufacturer());
        assertEquals("FW 1.0.2", modem.getFirmwareVersion());
        // A first field of 2 with charge 0 gives the text "No battery:0%".
        DeviceStandIn.settings().setProperty("at.200.cmd.at+cbc", "+CBC: 2,0\r\nOK");
        // 99 is an unknown signal strength.
        DeviceStandIn.settings().setProperty("at.200.cmd.at+csq", "\r\n+CSQ: 99,99\r\n\r\nOK\r\n");
        try {
            assertEquals("No battery:0%", modem.getBatt());
            assertEquals(-1, modem.getRssi());
            // An ERROR answer gives an empty string rather than an exception.
            DeviceStandIn.settings().setProperty("at.200.cmd.at+cbc", "\r\nERROR\r\n");
            assertEquals("", modem.getBatt());
        } finally {
            // Restores the default answers for the other tests.
            DeviceStandIn.settings().setProperty("at.200.cmd.at+cbc", "\r\n+CBC: 0,85\r\n\r\nOK\r\n");
            DeviceStandIn.settings().setProperty("at.200.cmd.at+csq", "\r\n+CSQ: 20,99\r\n\r\nOK\r\n");
        }
        // done ends this instance, so the next getInstance makes a new one.
        modem.done();
        assertNotSame(modem, ModemCommands.getInstance());
    }
}
