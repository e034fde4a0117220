package com.pelviza.connector.android.library.models;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Model class to contain a sample.
 */
public class Sample {

    private String device;
    private String channel;
    private String value;
    private String unit;
    private String timestamp;

    // SimpleDateFormat to format a timestamp into ISO8601
    private static SimpleDateFormat ISO8601_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    public Sample(String device, String channel, String value, String unit, String timestamp) {
        this.device = device;
        this.channel = channel;
        this.value = value;
        this.unit = unit;
        // A null timestamp is replaced by the current time in the default time zone, with the
        // offset written without a colon, such as +0200.
        if (timestamp == null) {
            // if no timestamp specified format the current time stamp; the shared format is not
            // safe for use by several threads at once
            synchronized (ISO8601_FORMAT) {
                this.timestamp = ISO8601_FORMAT.format(new Date());
            }
        } else {
            this.timestamp = timestamp;
        }
    }

    public Sample(String device, String channel, String value, String unit) {
        this(device, channel, value, unit, null);
    }

    public Sample(String device, String channel, String value) {
        // The unit defaults to an empty string here, while the four-argument constructor passes a
        // null unit through unchanged.
        this(device, channel, value, "", null);
    }

    public String getDevice() {
        return device;
    }

    public String getChannel() {
        return channel;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Unlike the constructor, a null here is stored as is.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
