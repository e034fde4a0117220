/*
 * Holds the fixed table of platform device identifiers: each constant pairs a numeric id with a
 * name and sits in a nested class by kind of peripheral (GPIO pins, GPIO ports, I2C, SPI and ADC
 * devices), plus two top-level entries. Peripheral classes such as ADC and BatteryGauge read only
 * the id field and pass it to the device-access managers, so these numbers must match the device
 * settings. Each group keeps its own id range, from 0 to 24 for pins up to 500 for the watchdog.
 */
package com.qualcomm.ioeplatform.config;

/**
 * Configuration for the IoE platform.
 * To make your program run on the platform, please make sure device settings are consistent
 * with all definitions specified here.
 */
public class IoEConfig 
{
	   
    /**
     * Where all GPIO ID values are defined
     * map IoE Dev kit GPIO pinouts to GPIO ID
     */
	public static class GPIO {

		public static final DeviceInfo GPIO_0 = new DeviceInfo(0, "GPIO0"); 
		/**
		 * ADC's constructor sets ids 1 to 3 as outputs before it opens its channel.
		 */
		public static final DeviceInfo ADC_MUX_0 = new DeviceInfo(1, "ADC-MUX-0"); 
		public static final DeviceInfo ADC_MUX_1 = new DeviceInfo(2, "ADC-MUX-1");
		public static final DeviceInfo ADC_MUX_2 = new DeviceInfo(3, "ADC-MUX-2");
		public static final DeviceInfo GPIO_4 = new DeviceInfo(4, "GPIO4"); 
		public static final DeviceInfo GPIO_5 = new DeviceInfo(5, "GPIO5"); 
		public static final DeviceInfo G_SENSOR_INT = new DeviceInfo(6, "G-SENSOR-INT"); 
		public static final DeviceInfo LIGHT_SENSOR_INT = new DeviceInfo(7, "LIGHT-SENSOR-INT"); 
		public static final DeviceInfo GPIO_8 = new DeviceInfo(8, "GPIO8"); 
		public static final DeviceInfo TEMP_SENSOR_INT = new DeviceInfo(9, "TEMP-SENSOR-INT");
		public static final DeviceInfo RELAY_1 = new DeviceInfo(10, "RELAY1");
		public static final DeviceInfo RELAY_2 = new DeviceInfo(11, "RELAY2");
		public static final DeviceInfo GPIO_12 = new DeviceInfo(12, "GPIO12");
		public static final DeviceInfo GPIO_13 = new DeviceInfo(13, "GPIO13"); 
		/**
		 * LED ids are crossed in pairs: LED_0 is id 15 and LED_1 is 14, LED_2 is 17 and LED_3 is
		 * 16, so always pick an LED by its constant rather than counting up from 14.
		 */
		public static final DeviceInfo LED_0 = new DeviceInfo(15, "LED0"); 
		public static final DeviceInfo LED_1 = new DeviceInfo(14, "LED1"); 
		public static final DeviceInfo LED_2 = new DeviceInfo(17, "LED2"); 
		public static final DeviceInfo LED_3 = new DeviceInfo(16, "LED3"); 
		public static final DeviceInfo LED_4 = new DeviceInfo(18, "LED4"); 
		public static final DeviceInfo GPIO_19 = new DeviceInfo(19, "GPIO19"); 
		public static final DeviceInfo GPIO_20 = new DeviceInfo(20, "GPIO20"); 
		public static final DeviceInfo GPIO_21 = new DeviceInfo(21, "GPIO21");
		public static final DeviceInfo GPIO_22 = new DeviceInfo(22, "GPIO22");
		public static final DeviceInfo GPIO_23 = new DeviceInfo(23, "GPIO23"); 
		public static final DeviceInfo GPIO_24 = new DeviceInfo(24, "GPIO24");

	}

	public static class GPIOPORT {
		/**
		 * ADC.selectSource writes the source number, 0 to 7, to this port in one setValue call.
		 */
		public static final DeviceInfo ADC_MUX_SEL = new DeviceInfo(80, "ADC-MUX-SEL"); 
		public static final DeviceInfo LEDS = new DeviceInfo(81, "LEDS"); 
	}

	public static class I2C {
		/**
		 * This and SPI.GSENSOR share the name "G-SENSOR" but have ids 300 and 400; only the id
		 * tells them apart.
		 */
		public static final DeviceInfo GSENSOR = new DeviceInfo(300, "G-SENSOR"); 
		public static final DeviceInfo LSENSOR = new DeviceInfo(301, "LIGHT-SENSOR"); 
		public static final DeviceInfo TSENSOR = new DeviceInfo(302, "TEMP-SENSOR");
		/**
		 * BatteryGauge opens slave id 303 on every voltage read.
		 */
		public static final DeviceInfo BGAUGE = new DeviceInfo(303, "BATTERY-GAUGE");
	}
	
	public static class SPI {
		public static final DeviceInfo GSENSOR = new DeviceInfo(400, "G-SENSOR");
	}
	
	public static final DeviceInfo ATCMD = new DeviceInfo(200, "DEFAULT");
	
	public static class ADC {
		public static final DeviceInfo VTHERM = new DeviceInfo(100, "VTHERM_N"); 
		/**
		 * ADC opens this channel, id 101, when its singleton is built.
		 */
		public static final DeviceInfo HK_ADC = new DeviceInfo(101, "HKAIN1");
	}	
	public static final DeviceInfo WATCHDOG = new DeviceInfo(500, "WDG");
	
    public static class DeviceInfo {
        public int id;
        public String name;
        
        /**
         * Package-private, so code outside this package cannot create entries and can only use the
         * constants above.
         */
        DeviceInfo(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
	    
}
