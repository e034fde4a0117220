package com.qualcomm.ioeplatform.internal;

import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;
import com.oracle.deviceaccess.i2cbus.I2CSlave;

import java.io.IOException;

/**
 * Static helpers for one-byte register access. Logging runs only after the transfer, so a failed
 * transfer throws without a log line.
 */
public class I2CBusHelper
{  
	
	/**
     * Write an I2C slave register.
     * @param slave          an I2C device to write to
     * @param register       an address of a register in slave
     * @param value          an octet to write to a slave
     * @throws PeripheralNotAvailableException 
     * @throws IOException 
     */
    public static void writeI2CReg(I2CSlave slave, 
            byte register, 
            byte value) 
    	throws PeripheralNotAvailableException, IOException, 
		PeripheralNotFoundException, PeripheralTypeNotSupportedException  {
        
        // write to slave, register and value
        byte [] writeBuf = {  
                /* slave register: */ register,  
                /* slave register value to write: */ value };
           
        // Register address and value go out together in a single two-byte write.
        slave.write(writeBuf, 0, 2); 
        // The message string is built even when FINER output is off.
        Log.low(new StringBuffer("WriteI2CReg: wrote to ").
        append(slave.getName()).append(": register: 0x")
        .append(Helper.byteToHexStr(register)).append(" value: 0x")
        .append(Helper.byteToHexStr(value)).toString());
    }
    
    /**
     * Read an I2C slave register.
     * @param slave          an I2C device to read from
     * @param register       an address of a register in slave
     * @return               an octet been read from a slave
     * @throws PeripheralNotAvailableException 
     * @throws IOException 
     */
    public static byte readI2CReg(I2CSlave slave, byte register) 
    throws PeripheralNotAvailableException, IOException, 
    PeripheralNotFoundException, PeripheralTypeNotSupportedException {
    // write to slave, register
        byte [] writeBuf = {  
                /* slave register: */ register};
           
    // read from slave
        byte [] readBuf = new byte[1];
        // The register address is sent and one byte is read back in one writeThenRead call, not in
        // separate write and read calls.
        slave.writeThenRead(writeBuf, 0, writeBuf.length, readBuf, 0, readBuf.length); 
        Log.low(new StringBuffer("ReadI2CReg: Read from ").
        		append(slave.getName()).append(": register: 0x")
        		.append(Helper.byteToHexStr(register)).append(" value: 0x")
        		.append(Helper.byteToHexStr(readBuf[0])).toString());
        return readBuf[0];
    }


}
