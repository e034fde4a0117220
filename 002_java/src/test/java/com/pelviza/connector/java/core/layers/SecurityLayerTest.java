/*
 * Checks that session initialization sends the basic-authorization password whole. A password with
 * non-ASCII letters makes its byte count differ from its character count.
 */
package com.pelviza.connector.java.core.layers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelviza.connector.java.core.TestConnector;

import java.util.Arrays;

import org.junit.Test;

public class SecurityLayerTest {

    @Test
    public void thePasswordIsSentWhole() {
        TestConnector test = new TestConnector();
        test.preferences.put("getDeviceID", "00000000-00000000-00409DFF-FF123456");
        test.preferences.put("getURLString", "localhost");
        test.preferences.put("getAuthorizationType", "basic");
        test.preferences.put("getAuthorizationPassword", "Grüße");
        new SecurityLayer(test.handler).sessionInitalization();
        // Form type, device ID, URL, then the password.
        byte[] frame = test.written.get(3);
        // getBytes() uses the platform charset, so the expected length follows whatever encoding
        // the test JVM uses.
        byte[] password = "Grüße".getBytes();
        // Byte 4 identifies the password frame, byte 6 holds its length, and the password bytes
        // fill the rest of the frame.
        assertEquals(0x88, frame[4] & 0xFF);
        assertEquals(password.length, frame[6]);
        assertArrayEquals(password, Arrays.copyOfRange(frame, 7, frame.length));
    }
}
