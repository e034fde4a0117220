package com.qualcomm.ioeplatform.peripheral;

/**
 *  Temperature Sensor event handlers (i.e. hardware interrupt handlers) should implement
 *  this interface.
 */
public interface TempSensorEventHandler {

    /**
     * This method is called when the temperature of the board has changed
     * @param temperature - temperature in Celcius
     */
    public void onTemperatureChanged(double temperature);

}
