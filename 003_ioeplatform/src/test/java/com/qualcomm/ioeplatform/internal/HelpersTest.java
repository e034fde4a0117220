package com.qualcomm.ioeplatform.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.oracle.deviceaccess.spibus.SPIManager;
import com.oracle.deviceaccess.spibus.SPISlave;
import com.qualcomm.ioeplatform.config.IoEConfig;

import org.junit.Test;

public class HelpersTest {

    @Test
    public void hexAndBitHelpers() {
        assertEquals("0a ff ", Helper.toHexString(new byte[] {0x0A, (byte) 0xFF}));
        assertEquals("", Helper.toHexString(new byte[0]));
        assertEquals("80", Helper.byteToHexStr((byte) -128));
        assertEquals("05", Helper.byteToHexStr((byte) 5));
        assertTrue(Helper.getBitFromByte((byte) 0x80, 7));
        assertFalse(Helper.getBitFromByte((byte) 0x7F, 7));
        try {
            Helper.getBitFromByte((byte) 0, 8);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void spiRegistersAreReadAfterTheFirstByte() throws Exception {
        SPISlave slave = SPIManager.getSlave(IoEConfig.SPI.GSENSOR.id);
        SPIBusHelper.writeSPIReg(slave, (byte) 0x02, (byte) 0x11);
        SPIBusHelper.writeSPIReg(slave, (byte) 0x03, (byte) 0x22);
        SPIBusHelper.writeSPIReg(slave, (byte) 0x04, (byte) 0x33);
        assertEquals(0x02, SPIBusHelper.readSPIReg(slave, (byte) 0x80));
        assertArrayEquals(new byte[] {0x11, 0x22, 0x33}, SPIBusHelper.readSPIReg(slave, (byte) 0x82, (byte) 3));
    }
}
