package com.qualcomm.ioeplatform.internal;

import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.spibus.SPISlave;

import java.io.IOException;
import java.io.InterruptedIOException;

public	class SPIBusHelper
{	
	/**
	 * Read SPI register from SPI slave. 
	 * @param spiSlave
	 * @param register
	 * @return
	 * @throws PeripheralNotAvailableException
	 * @throws IOException
	 */
	public static byte readSPIReg(SPISlave spiSlave, byte register) 
			throws PeripheralNotAvailableException, IOException {
	
		// Register access uses a four-byte frame with the register in byte 0 and zeros after it.
		// Byte 0 of the reply is skipped, and the value comes back in byte 1.
		byte WRITE_BUF[] = new byte[4];
		WRITE_BUF [0] = register;
		byte READ_BUF[] = new byte[4];
	    	
		spiSlave.writeAndRead(WRITE_BUF, 0, WRITE_BUF.length, READ_BUF, 0, READ_BUF.length);
		Log.low(new StringBuffer("SPIBusHelper.readSPIReg: Read from ").
			append(spiSlave.getName()).append(": register: 0x")
			.append(Helper.byteToHexStr(register)).append(" value: 0x")
			.append(Helper.byteToHexStr(READ_BUF[1])).toString());
			    
		return READ_BUF[1];
	}
	
	/**
	 * Overloading method to handle multi-byte read register
	 * @param spiSlave
	 * @param register
	 * @param numBytes
	 * @return
	 * @throws PeripheralNotAvailableException
	 * @throws IOException
	 */
	public static byte[] readSPIReg(SPISlave spiSlave, byte register, byte numBytes) 
	throws PeripheralNotAvailableException, IOException {
		
		// The transfer length is rounded up to whole four-byte blocks.
		// The first byte clocked in is skipped; the register data
		// starts at the second byte.
		int numBytesToRead;
		// numBytes 2 gives 4, 3 gives 8, 7 gives 12. The buffer always holds more than numBytes +
		// 1 bytes. A count of 0 returns an empty array, and a negative count throws
		// NegativeArraySizeException at returnBuf.
		numBytesToRead = ((numBytes+1)/4+1)*4;
		
		byte WRITE_BUF[] = new byte[4];
		WRITE_BUF[0] = register;
		byte READ_BUF[] = new byte[numBytesToRead];
		byte returnBuf [] = null;
	    	

		spiSlave.writeAndRead(WRITE_BUF, 0, WRITE_BUF.length, READ_BUF, 0, READ_BUF.length);
		
		returnBuf = new byte[numBytes];
		for (int count = 0; count < returnBuf.length; count++)
		{
			returnBuf[count] = READ_BUF[1+count];
		}
		    
		Log.low(new StringBuffer("SPIBusHelper.readSPIReg: Read from ").
			append(spiSlave.getName()).append(": register: 0x")
			.append(Helper.byteToHexStr(register)).append(" value: 0x")
			.append(Helper.toHexString(returnBuf)).toString());		
		
		return returnBuf;
	}
	
	/**
	 * Write SPI register from SPI slave. 
	 * @param spiSlave
	 * @param register
	 * @param value
	 * @throws PeripheralNotAvailableException
	 * @throws IOException
	 */
	public static void writeSPIReg(SPISlave spiSlave, byte register, byte value) 
			throws PeripheralNotAvailableException, IOException {
		
		 // Register and value fill the first two bytes of the four-byte frame, and the last two go
		 // out as zeros.
		 byte WRITE_BUF[] = new byte[4];
		 WRITE_BUF[0] = register;
		 WRITE_BUF[1] = value;
		 
		 spiSlave.write(WRITE_BUF, 0, WRITE_BUF.length);					    
		 Log.low(new StringBuffer("SPIBusHelper.writeSPIReg: wrote to ").
		 	append(spiSlave.getName()).append(": register: 0x")
		 	.append(Helper.byteToHexStr(register)).append(" value: 0x")
		 	.append(Helper.byteToHexStr(value)).toString());		    
	}
	
	/**
	 * Send a sequence of bytes to specific slave via SPI protocol
	 * @param spiSlave
	 * @param writeBuffer
	 * @return The bytes been read from SPI slave
	 * @throws PeripheralNotAvailableException
	 * @throws IOException
	 */
	public static byte[] sendSPIData(SPISlave spiSlave, byte[] writeBuffer)
			throws PeripheralNotAvailableException, IOException {
		
		// The reply buffer has the same length as the data sent.
		byte[] readBuffer = new byte[writeBuffer.length];
		
		// Errors here are logged and passed on, so no buffer is returned without a transfer. An
		// interrupt during the sleep stays set for the caller. The 250 ms sleep runs before every
		// transfer.
		try 
		{
			//wait for 250 ms before next packet
			Thread.sleep(250); 
			
			spiSlave.writeAndRead(writeBuffer, 0, writeBuffer.length, 
							readBuffer, 0, readBuffer.length);
		}
		catch(PeripheralNotAvailableException ex)
		{
			Log.error(new StringBuffer("can't get slave \n").append(ex).toString());
			throw ex;
		}
		catch(InterruptedException ex)
		{
			Log.error(new StringBuffer("Can't sleep \n").append(ex).toString());  
			Thread.currentThread().interrupt();
			throw new InterruptedIOException(ex.getMessage());
		}
		catch(IOException ex)
		{
			Log.error(new StringBuffer().append(ex).toString());
			throw ex;
		}
		
		Log.low(new StringBuffer("sendSPIData: read from ").
			append(spiSlave.getName()).append(" bytes: 0x")
			.append(Helper.toHexString(readBuffer)).toString());	
		
		return readBuffer;
		
	}
}
