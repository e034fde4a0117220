/*
 * Opens each platform peripheral once and prints what it reads: ADC, battery gauge, G-sensor,
 * light and temperature sensors, relays, LEDs, modem, DAC and the watchdog entry. Each of the
 * first seven blocks catches its own exception, so a missing or failing peripheral prints an error
 * and the next block still runs. The modem, DAC and GPIO steps at the end are outside any catch,
 * so an exception there ends main. Sensor handlers are registered before their interrupts are
 * configured, and the last steps drive the interrupt pins, then sleep so the handlers can print.
 */
package com.qualcomm.ioeplatform.example;

import com.oracle.deviceaccess.gpio.GPIOManager;
import com.qualcomm.ioeplatform.config.IoEConfig;
import com.qualcomm.ioeplatform.peripheral.ADC;
import com.qualcomm.ioeplatform.peripheral.BatteryGauge;
import com.qualcomm.ioeplatform.peripheral.DAC;
import com.qualcomm.ioeplatform.peripheral.GSensor;
import com.qualcomm.ioeplatform.peripheral.GSensorEventHandler;
import com.qualcomm.ioeplatform.peripheral.GSensorValue;
import com.qualcomm.ioeplatform.peripheral.LEDControl;
import com.qualcomm.ioeplatform.peripheral.LightSensor;
import com.qualcomm.ioeplatform.peripheral.LightSensorEventHandler;
import com.qualcomm.ioeplatform.peripheral.ModemCommands;
import com.qualcomm.ioeplatform.peripheral.RelayControl;
import com.qualcomm.ioeplatform.peripheral.TempSensor;
import com.qualcomm.ioeplatform.peripheral.TempSensorEventHandler;

/**
 * Example program that uses each peripheral of the platform once and prints what it reads.
 */
public class PeripheralsExample {

    public static void main(String[] args) throws Exception {
        try {
            ADC adc = ADC.getInstance();
            // Selecting source 3 makes the following no-argument reads use it: getValue gives
            // volts and getRawValue the unscaled code.
            adc.selectSource(3);
            System.out.println("ADC source 3: " + adc.getValue() + " V, raw " + adc.getRawValue());
            // The overloads taking a source select it first, so after this line source 5 stays
            // selected, as PeripheralsTest checks on the mux port.
            System.out.println("ADC source 5: " + adc.getValue(5) + " V, raw " + adc.getRawValue(5));
        } catch (Exception e) {
            System.out.println("ADC error: " + e);
        }

        try {
            // The gauge reports millivolts as an integer.
            System.out.println("Battery: " + BatteryGauge.getInstance().getVoltage() + " mV");
        } catch (Exception e) {
            System.out.println("Battery gauge error: " + e);
        }

        try {
            GSensor gSensor = GSensor.getInstance();
            GSensorValue value = gSensor.getAcceleration();
            // Each axis is printed both in g and as its signed raw count.
            System.out.println("Acceleration: x=" + value.x + " g, y=" + value.y + " g, z=" + value.z + " g (raw "
                    + value.rawX + ", " + value.rawY + ", " + value.rawZ + ")");
            // The handler is in place before interrupts are configured, so the first event already
            // has a listener.
            gSensor.registerEventHandler(new GSensorEventHandler() {
                public void onValueChanged(GSensorValue gv) {
                    System.out.println("G-sensor event: z=" + gv.z + " g");
                }
            });
            // PeripheralsTest shows this threshold lands unchanged in G-sensor register 16, and
            // that values above 255 are refused.
            gSensor.configInterrupts(20);
        } catch (Exception e) {
            System.out.println("G-sensor error: " + e);
        }

        try {
            LightSensor lightSensor = LightSensor.getInstance();
            // Resolution 16 and range setting 3; PeripheralsTest shows unknown values fall back to
            // these same two.
            lightSensor.configure(16, 3);
            System.out.println("Light: " + lightSensor.getLux() + " lux, raw " + lightSensor.getRawValue());
            lightSensor.registerEventHandler(new LightSensorEventHandler() {
                public void onLuxChanged(double lux) {
                    System.out.println("Light sensor event: " + lux + " lux");
                }
            });
            // Low and high lux thresholds. A high threshold above the configured range is capped
            // in the sensor registers rather than refused.
            lightSensor.configInterrupts(100, 2000);
        } catch (Exception e) {
            System.out.println("Light sensor error: " + e);
        }

        try {
            TempSensor tempSensor = TempSensor.getInstance();
            double celsius = tempSensor.getTemperature();
            // convertCtoF is static, so it needs no instance; 25 C gives 77 F.
            System.out.println("Temperature: " + celsius + " C = " + TempSensor.convertCtoF(celsius) + " F");
            tempSensor.registerEventHandler(new TempSensorEventHandler() {
                public void onTemperatureChanged(double temperature) {
                    System.out.println("Temperature sensor event: " + temperature + " C");
                }
            });
            // The limit is written to a single sensor register byte, so only values up to 255
            // arrive unchanged.
            tempSensor.configInterrupts(50);
        } catch (Exception e) {
            System.out.println("Temperature sensor error: " + e);
        }

        try {
            RelayControl relays = RelayControl.getInstance();
            // RELAY1 and RELAY2 are single-relay masks. isRelayOn accepts only one of them, and
            // RELAY_ALL there throws IllegalArgumentException.
            relays.turnOn(RelayControl.RELAY1);
            System.out.println("Relays on: 1=" + relays.isRelayOn(RelayControl.RELAY1) + ", 2="
                    + relays.isRelayOn(RelayControl.RELAY2));
            // RELAY_ALL switches every relay in one call.
            relays.turnOff(RelayControl.RELAY_ALL);
            System.out.println("Relays after all off: 1=" + relays.isRelayOn(RelayControl.RELAY1));
        } catch (Exception e) {
            System.out.println("Relay error: " + e);
        }

        try {
            LEDControl leds = LEDControl.getInstance();
            // LED masks are OR-ed to switch several at once, while isLEDOn takes exactly one LED.
            leds.turnOn(LEDControl.LED0 | LEDControl.LED2);
            System.out.println("LEDs on: LED0=" + leds.isLEDOn(LEDControl.LED0) + ", LED1="
                    + leds.isLEDOn(LEDControl.LED1) + ", LED2=" + leds.isLEDOn(LEDControl.LED2));
            leds.turnOff(LEDControl.LED_ALL);
        } catch (Exception e) {
            System.out.println("LED error: " + e);
        }

        // Not inside a try block: a modem failure here ends main with its exception.
        ModemCommands modem = ModemCommands.getInstance();
        System.out.println("Modem: RSSI " + modem.getRssi() + " dBm, battery '" + modem.getBatt()
                + "', manufacturer '" + modem.getManufacturer() + "', firmware '" + modem.getFirmwareVersion() + "'");
        // done releases this instance; PeripheralsTest shows that the next getInstance returns a
        // new one.
        modem.done();

        DAC.getInstance();
        // WATCHDOG is a configuration entry carrying an id and a name.
        System.out.println("Watchdog id " + IoEConfig.WATCHDOG.id + " named " + IoEConfig.WATCHDOG.name);

        // The stand-in's pins stand for the interrupt wires: driving them raises each sensor's event.
        GPIOManager.getPin(IoEConfig.GPIO.G_SENSOR_INT.id).setValue(true);
        GPIOManager.getPin(IoEConfig.GPIO.LIGHT_SENSOR_INT.id).setValue(true);
        GPIOManager.getPin(IoEConfig.GPIO.TEMP_SENSOR_INT.id).setValue(true);
        // The handlers run apart from main, so the sleep gives them time to print before main
        // returns.
        Thread.sleep(500);
    }
}
