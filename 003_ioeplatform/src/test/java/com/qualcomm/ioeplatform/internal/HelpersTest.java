/*
 * Checks the internal hex and bit helpers, and checks that an SPI transfer on an interrupted
 * thread fails and leaves the interrupt flag set.
 */
package com.qualcomm.ioeplatform.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.oracle.deviceaccess.spibus.SPIManager;

import org.junit.Test;

public class HelpersTest {

    @Test
    public void hexAndBitHelpers() {
        // Each byte becomes two lower-case hex digits and a space, including after the last byte;
        // an empty array gives an empty string.
        assertEquals("0a ff ", Helper.toHexString(new byte[] {0x0A, (byte) 0xFF}));
        assertEquals("", Helper.toHexString(new byte[0]));
        // -128 prints as 80, so the byte is read unsigned, and a single digit gets a leading zero.
        assertEquals("80", Helper.byteToHexStr((byte) -128));
        assertEquals("05", Helper.byteToHexStr((byte) 5));
        // Bit 7 is the top bit; index 8 is outside 0 to 7 and throws IllegalArgumentException.
        assertTrue(Helper.getBitFromByte((byte) 0x80, 7));
        assertFalse(Helper.getBitFromByte((byte) 0x7F, 7));
        try {
            Helper.getBitFromByte((byte) 0, 8);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void anInterruptedSpiTransferFailsAndKeepsTheInterrupt() throws Exception {
        // The flag is set before the call, so the transfer must notice it, throw, and set the flag
        // again for the check below.
        Thread.currentThread().interrupt();
        try {
            SPIBusHelper.sendSPIData(SPIManager.getSlave(400), new byte[] {(byte) 0x80, 0});
            fail("An interrupted transfer gave a reply");
        } catch (Exception expected) {
        }
        // Thread.interrupted both reads and clears the flag, so the test thread is left
        // uninterrupted.
        assertTrue(Thread.interrupted());
    }
}
