package com.qualcomm.ioeplatform.peripheral;

/**
 * Called once per registered handler per interrupt, on the GPIO listener thread.
 */
public interface LightSensorEventHandler {
    /**
     * This method will be called when an interrupt is detected from the
     * light sensor.
     *
     * @param  lux  current light intensity in lux
     */
    public void onLuxChanged(double lux);
}
