/*
 * Callback that GSensor calls with each reading taken after an interrupt.
 */
package com.qualcomm.ioeplatform.peripheral;

public interface GSensorEventHandler {
    void onValueChanged( GSensorValue gv );
}
