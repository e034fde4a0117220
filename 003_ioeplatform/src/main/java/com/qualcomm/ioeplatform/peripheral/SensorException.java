/*
 * Checked exception that peripheral code throws when a device read or write fails.
 */
package com.qualcomm.ioeplatform.peripheral;

public class SensorException extends Exception
{
    public SensorException()
    {
        super();
    }

    public SensorException(String message)
    {
        super(message);
    }
}
