package com.qualcomm.ioeplatform.internal;

public class Helper {
	/**
	 * Adding 0x100 to the unsigned byte forces three hex digits, and dropping the first leaves a
	 * zero-padded pair: 0x0A gives "10a", then "0a". Each pair is followed by a space, and an
	 * empty array gives an empty string.
	 */
	public static String toHexString(byte[] buf){
        StringBuffer s = new StringBuffer();
        
        for (int i =0; i<buf.length; i++){            
            s.append(Integer.toHexString(0x0100+(buf[i]&0x00FF)).substring(1)).append(" ");
        }
        
        return s.toString();
    }
	
	/**
	 * Integer.toHexString sign-extends negative bytes, so only the last two digits are kept: -128
	 * gives "ffffff80", then "80". 5 gives "5", then "05".
	 */
	public static String byteToHexStr(byte num) {
	    String hexStr = Integer.toHexString(num );
	    int length = hexStr.length();
	    if (length > 2) {
	    	int start = length - 2;
	    	hexStr = hexStr.substring(start, length);
	    } else if (length == 1) {
	    	hexStr = new StringBuffer("0").append(hexStr).toString();
	    }

	    return hexStr;
	}
	
	/**
	 * Get Bit value from a byte. 
	 * @param inputByte Input byte.
	 * @param bitPos Bit position. 0 - lowest bit, 7 - highest bit.
	 * @return true - bit value is 1. false - bit value is 0.
	 */
	public static boolean getBitFromByte(byte inputByte, int bitPos)
	{
		if(bitPos<0 || bitPos>7)
		{
			throw new IllegalArgumentException();
		}

		// For bit 7 the mask is negative and the shifted result is -1, not 1, so only zero versus
		// non-zero is tested.
		byte mask = (byte)(1 << (byte)bitPos);
		byte temp = (byte)((inputByte & mask)>>bitPos);

		if(temp == 0x00)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
