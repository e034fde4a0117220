/*
 * Maps ADC resolution in bits (16, 12, 8, 4) to the code that LightSensor.configure shifts left by
 * two into control register II; 12 bits gives code 1, so 0x04 before the range bits.
 */
package com.qualcomm.ioeplatform.peripheral;

import java.util.Hashtable;

class ResolutionSettingTable extends Hashtable {
    final LightSensor lightSensor;

    ResolutionSettingTable (LightSensor sensor) {
        lightSensor = sensor;
        put (new Integer (16), 
             new LightSensor.ResolutionSetting (16, 0));
        put (new Integer (12),
             new LightSensor.ResolutionSetting (12, 1));
        put (new Integer (8), 
             new LightSensor.ResolutionSetting (8, 2));
        put (new Integer (4),
             new LightSensor.ResolutionSetting (4, 3));
    }    
}
