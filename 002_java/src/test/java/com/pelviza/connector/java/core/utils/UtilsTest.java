/*
 * Unit tests of the byte, hex, Base64, device-ID, string, boolean and date helpers, and of the
 * modem clock helper. Each one feeds fixed inputs and compares the result with values worked out
 * by hand. The last test drives DeviceUtils through AT command replies set in DeviceStandIn's
 * properties.
 */
package com.pelviza.connector.java.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oracle.deviceaccess.DeviceStandIn;
import com.pelviza.connector.java.core.TestConnector;
import com.pelviza.connector.java.core.network.MacAddress;
import com.pelviza.connector.java.javame.qualcomm.ioe.utils.DeviceUtils;

import java.util.Properties;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void numbersAreBigEndian() {
        // 75 is 0x4B, written high byte first.
        assertArrayEquals(new byte[] {0x00, 0x4B}, ByteUtils.shortToByteArray((short) 75));
        assertArrayEquals(new byte[] {0, 0, 0, (byte) 0xC0}, ByteUtils.intToByteArray(192));
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0, 0, 2}, ByteUtils.longToByteArray(0x100000002L));
        // The leading 9, 9 bytes check that reads start at the offset given and not at 0.
        byte[] frame = {9, 9, 0x00, 0x00, 0x28, 0x00, (byte) 0xFF, (byte) 0xFE};
        assertEquals(10240, ByteUtils.getMultiByte(frame, 2, 4));
        // HexUtils.byteArrayToInt takes the length before the offset. (frame, 4, 2) reads bytes 2
        // to 5, 00 00 28 00, which is 0x2800 = 10240. (frame, 2, 6) reads FF FE. The two-argument
        // form reads from index 0.
        assertEquals(10240, HexUtils.byteArrayToInt(frame, 4, 2));
        assertEquals(0xFFFE, HexUtils.byteArrayToInt(frame, 2, 6));
        assertEquals(0x0909, HexUtils.byteArrayToInt(frame, 2));
        // Four bytes read as a signed int: 0xFFFFFFFE is -2.
        assertEquals(-2, ByteUtils.byteArrayToInt(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE}, 0));
        byte[] packet = new byte[6];
        // Here the offset comes first: four bytes are written at indexes 2 to 5.
        ByteUtils.setMultiByte(packet, 2, 4, 0x01020304);
        assertArrayEquals(new byte[] {0, 0, 1, 2, 3, 4}, packet);
    }

    @Test
    public void versionsTakeOneByteEach() {
        // Each version part fills one byte, and missing parts are padded with 0.
        assertArrayEquals(new byte[] {1, 2, 0, 7}, ByteUtils.versionToByteArray("1.2.0.7"));
        assertArrayEquals(new byte[] {3, 1, 0, 0}, ByteUtils.versionToByteArray("3.1"));
        // Bytes are read back unsigned, so 0xC8 prints as 200.
        assertEquals("1.200.0.7", ByteUtils.byteArrayToVersion(new byte[] {1, (byte) 200, 0, 7}));
    }

    @Test
    public void hexStrings() {
        // Hex output is upper case with no separators; input may carry a 0x prefix and mixed case.
        assertEquals("0AFF00", HexUtils.byteArrayToHexString(new byte[] {0x0A, (byte) 0xFF, 0}));
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, HexUtils.hexStringToByteArray("0x0aFF"));
        assertArrayEquals(new byte[] {0x01, 0x00, 0x00, 0x2A}, HexUtils.hexStringToByteArray("0100002A"));
        assertEquals("null", ByteUtils.toHexString(null));
    }

    @Test
    public void base64MatchesTheRfcVectors() {
        // The standard RFC 4648 test vectors, each checked in both directions.
        String[] plain = {"", "f", "fo", "foo", "foob", "fooba", "foobar"};
        String[] encoded = {"", "Zg==", "Zm8=", "Zm9v", "Zm9vYg==", "Zm9vYmE=", "Zm9vYmFy"};
        for (int i = 0; i < plain.length; i++) {
            assertEquals(encoded[i], Base64Utils.encodeBytes(plain[i].getBytes()));
            assertEquals(plain[i], new String(Base64Utils.decode(encoded[i])));
        }
        // All 256 byte values must survive a round trip.
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++)
            all[i] = (byte) i;
        assertArrayEquals(all, Base64Utils.decode(Base64Utils.encodeBytes(all)));
        // A CR LF inside the encoded text is skipped when decoding.
        assertEquals("foobar", new String(Base64Utils.decode("Zm9v\r\nYmFy")));
    }

    @Test
    public void deviceIDsHaveFourGroupsOfEightHexDigits() {
        // The device ID is the MAC with FF FF inserted after its third byte, in upper case, with
        // zero groups in front.
        String deviceID = new MacAddress("00:40:9d:12:34:56").getDeviceIDString();
        assertEquals("00000000-00000000-00409DFF-FF123456", deviceID);
        assertTrue(DeviceIDUtils.isDeviceIDValid(deviceID));
        // Lower-case hex digits are accepted as well.
        assertTrue(DeviceIDUtils.isDeviceIDValid("00010000-00000000-01234567-89abcdef"));
        assertArrayEquals(new MacAddress("00:40:9d:12:34:56").getDeviceID(), DeviceIDUtils.getDeviceIDAsByteArray(deviceID));
        // Invalid in turn: null, empty, three groups, a non-hex G, a dash out of place, and a last
        // group of nine digits. Each one must also give a null byte array.
        String[] invalid = {null, "", "00000000-00000000-00409DFF", "00000000-00000000-00409DFF-FF12345G",
                "00000000000000000-0409DFF-FF123456", "00000000-00000000-00409DFF-FF1234567"};
        for (int i = 0; i < invalid.length; i++) {
            assertFalse(invalid[i], DeviceIDUtils.isDeviceIDValid(invalid[i]));
            assertNull(DeviceIDUtils.getDeviceIDAsByteArray(invalid[i]));
        }
    }

    @Test
    public void stringsAndSettings() {
        // Adjacent separators yield an empty field between them.
        assertArrayEquals(new String[] {"a", "", "b"}, StringUtils.split("a::b", ":"));
        assertArrayEquals(new String[] {"Target", "regex", "file.bin"}, StringUtils.split("Target\nregex\nfile.bin", "\n"));
        assertEquals("<x>1</x>", StringUtils.replace("<do_command target=\"t\"><x>1</x>", "<do_command target=\"t\">", ""));
        assertEquals("[1, -1]", StringUtils.arrayToString(new short[] {1, -1}));
        // Null-safe: two nulls count as equal, while a null against a string does not.
        assertTrue(StringUtils.equalsIgnoreCase(null, null));
        assertFalse(StringUtils.equalsIgnoreCase("a", null));
        // Surrounding spaces and case are ignored, but only the word true counts.
        assertTrue(BooleanUtils.parseBoolean(" TRUE "));
        assertFalse(BooleanUtils.parseBoolean("yes"));
        assertTrue(DateUtils.isoDateNow().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
        assertTrue(DateUtils.getDateAndTimeNow().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void theModemClockTakesTheZoneInSignedQuarters() {
        new TestConnector();
        Properties device = DeviceStandIn.settings();
        // The modem answers each at+cclk command whose exact text is a property key. The zone is
        // written in signed quarter hours: +05:30 is 5.5 h, or 22 quarters, and -02:30 is -10
        // quarters.
        device.setProperty("at.200.name", "DEFAULT");
        device.setProperty("at.200.cmd.at+cclk=\"13/06/04,10:00:00+22\"", "\r\nOK\r\n");
        device.setProperty("at.200.cmd.at+cclk=\"13/06/04,10:00:00-10\"", "\r\nOK\r\n");
        device.setProperty("at.200.cmd.at+cclk?", "\r\n+CCLK: \"13/06/04,10:00:00+22\"\r\n\r\nOK\r\n");
        assertEquals("", DeviceUtils.setRealClockTime("2013-06-04T10:00:00+05:30"));
        assertEquals("", DeviceUtils.setRealClockTime("2013-06-04T10:00:00-02:30"));
        // Reading back turns +22 quarters into +0530.
        assertEquals("2013-06-04T10:00:00+0530", DeviceUtils.getRealClockTime());
        // Without a modem the clock cannot be read.
        device.remove("at.200.name");
        assertEquals("", DeviceUtils.getRealClockTime());
    }
}
