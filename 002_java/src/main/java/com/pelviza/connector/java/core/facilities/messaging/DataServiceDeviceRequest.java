/*
 * Parses a device request sent by the server into a target name and a raw payload, which
 * DataService reads to call the application's handler.
 */
package com.pelviza.connector.java.core.facilities.messaging;

import com.pelviza.connector.java.core.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class DataServiceDeviceRequest implements DataServiceConstants {
	
	private String target;
	private byte[] payload;
	/**
	 * False until setBinary is called; parseStream never sets it.
	 */
	private boolean isBinary = false;
	
	private DataServiceDeviceRequest() {} // Use the parse method to get an instance.
	
	private void setTarget(String target) {
		this.target = target;
	}
	
	public String getTarget() {
		return this.target;
	}
	
	private void setPayload(byte[] payload) {
		this.payload = payload;
	}
	
	public byte[] getPayload() {
		return this.payload;
	}
	
	public boolean isBinary() {
		return isBinary;
	}
	
	public void setBinary(boolean isBinary) {
		this.isBinary = isBinary;
	}
	
	/**
	 * Reads the opcode, a one-byte target length, the target in ISO-8859-1 and a parameter count,
	 * then takes the rest of the stream as payload. Each counted parameter consumes exactly one
	 * byte, which is discarded. Example: bytes 02 03 'a' 'b' 'c' 01 7F 41 42 give target "abc",
	 * skip 7F and leave payload 41 42. Any other opcode returns an instance with null target and
	 * null payload.
	 */
	public static DataServiceDeviceRequest parseStream(InputStream inputStream) throws IOException {
		DataServiceDeviceRequest request = new DataServiceDeviceRequest();
		DataInputStream is = new DataInputStream(inputStream);
		try {
			int opcode = is.readUnsignedByte();
			if (opcode != OPCODE_DEVICE_REQUEST) {
				return request;
			}
			
			int targetLength = is.readUnsignedByte();
			byte[] target = new byte[targetLength];
			is.readFully(target);
			
			request.setTarget(new String(target, ENCODING));

			int parametersCount = is.readUnsignedByte();
			while (parametersCount > 0) {
				parametersCount--;
				is.readUnsignedByte();
				// For now, just ignore the parameters, as they are not used...
			}
			
			byte[] buffer = new byte[4096];
			int read = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((read = is.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
			
			request.setPayload(bos.toByteArray());
		} catch (IOException ioe) {
			// Read errors, including truncation, are printed and passed on to the caller, which
			// answers the request with an error.
			ioe.printStackTrace();
			throw ioe;
		}
		
		return request;
	}
	
	public String toString() {
		return "DataServiceDeviceRequest [target="+target+", payload="+ByteUtils.toHexString(payload)+"]";
	}
	
}
