package com.pelviza.connector.java.core.network;

import com.pelviza.connector.java.core.utils.StringUtils;

/**
 * An IPv4 address given in dotted decimal form.
 */
public class IPAddress {

	private String address;

	public IPAddress(String address) {
		this.address = address;
	}

	/**
	 * Returns the four bytes of the address: "192.168.1.10" gives {192, 168, 1, 10}.
	 */
	public byte[] getIpAddress() {
		String[] parts = StringUtils.split(address.trim(), ".");
		byte[] bytes = new byte[4];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(parts[i]);
		return bytes;
	}
}
