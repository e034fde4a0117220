package com.qualcomm.ioeplatform.peripheral;

/**
 * One G-sensor reading: the signed 10-bit raw counts of each axis, and the same acceleration in g,
 * scaled by the configured range.
 */
public class GSensorValue {
    public final int rawX;
    public final int rawY;
    public final int rawZ;
    public final double x;
    public final double y;
    public final double z;

    GSensorValue(int rawX, int rawY, int rawZ, double x, double y, double z) {
        this.rawX = rawX;
        this.rawY = rawY;
        this.rawZ = rawZ;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
