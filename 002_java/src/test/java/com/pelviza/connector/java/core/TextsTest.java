/*
 * Pins the exact text of a data point's CSV form and of a file system error's log line.
 */
package com.pelviza.connector.java.core;

import static org.junit.Assert.assertEquals;

import com.pelviza.connector.java.core.events.FileSystemEvent;

import org.junit.Test;

/**
 * The texts the connector sends to the cloud and logs.
 */
public class TextsTest {

    @Test
    public void dataPointsWithoutUnitsLeaveTheColumnEmpty() {
        // The expected row still has eight comma-separated columns, empty where values were null
        // and one holding a single space.
        assertEquals("42,,, ,,INTEGER,,", new DataPoint(42, null, null, null, -9999, null, null).toCSVFormat());
    }

    @Test
    public void fileSystemErrorsDescribeTheError() {
        assertEquals("Fatal error.", FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.ERROR_FATAL).getEventLogString());
    }
}
