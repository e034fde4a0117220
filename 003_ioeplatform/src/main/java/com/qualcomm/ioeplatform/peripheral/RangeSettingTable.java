/*
 * Fills a lookup table, keyed by range index k, with LightSensor's four ranges: the two-bit
 * register code and the full-scale lux, which quadruples each step, 1000 up to 64000.
 */
package com.qualcomm.ioeplatform.peripheral;

import java.util.Hashtable;

class RangeSettingTable extends Hashtable {
    final LightSensor lightSensor;

    RangeSettingTable (LightSensor sensor) {
        lightSensor = sensor;
        put (new Integer(1), new LightSensor.RangeSetting (1, 0,     1000));
        put (new Integer(2), new LightSensor.RangeSetting (2, 1,     4000));
        put (new Integer(3), new LightSensor.RangeSetting (3, 2,    16000));
        put (new Integer(4), new LightSensor.RangeSetting (4, 3,    64000));
    }
}
