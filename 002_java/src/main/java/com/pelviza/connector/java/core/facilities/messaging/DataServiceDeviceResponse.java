/*
 * Holds a device response, made of a status and raw response bytes, and converts it to and from
 * its wire form: opcode 3, one status byte, then the response bytes with no length prefix.
 * DataService builds these to answer device requests.
 */
package com.pelviza.connector.java.core.facilities.messaging;

import com.pelviza.connector.java.core.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

class DataServiceDeviceResponse implements DataServiceConstants {

	private int status = STATUS_CODE_SUCCESS;
	private byte[] responseData = null;
	
	private DataServiceDeviceResponse() {} // Use the parse method to get an instance.
	
	public DataServiceDeviceResponse(int status, byte[] responseData) {
		this.status = status;
		this.responseData = responseData;
	}
	
	/**
	 * Encodes the text in ISO-8859-1, so each character becomes exactly one byte of response data.
	 */
	public DataServiceDeviceResponse(int status, String responseData) {
		this.status = status;
		try {
			this.responseData = responseData.getBytes(ENCODING);
		} catch (UnsupportedEncodingException uee) {
			// Should never happen
			uee.printStackTrace();
		}
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	public void setResponseData(byte[] responsData) {
		this.responseData = responsData;
	}
	
	public byte[] getResponseData() {
		return this.responseData;
	}
	
	/**
	 * writeByte keeps only the low eight bits of status, so statuses must lie in 0 to 255. Returns
	 * null if writing fails. Closing a ByteArrayOutputStream has no effect, so the finally block
	 * does not change the result.
	 */
	public byte[] generateByteArray() {
		ByteArrayOutputStream bostream = null;
		byte[] response = null;
		try {
			bostream = new ByteArrayOutputStream();
			DataOutputStream ostream = new DataOutputStream(bostream);
			ostream.writeByte(OPCODE_DEVICE_RESPONSE);
			ostream.writeByte(this.status);
			// responseData must be non-null; an empty array yields a two-byte message holding only
			// opcode and status.
			ostream.write(this.responseData);
			ostream.flush();
			
			response = bostream.toByteArray();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			response = null;
		} finally {
			if (bostream != null) {
				try {
					bostream.close();
				} catch (IOException ioe) {};
			}
		}
		return response;
	}
	
	/**
	 * Any opcode other than 3 returns an instance with the default status 0 and null data. If the
	 * stream ends before the status byte, the EOFException is printed and the same kind of partly
	 * filled instance is returned; other IOExceptions propagate to the caller.
	 */
	public static DataServiceDeviceResponse parseStream(InputStream inputStream) throws IOException {
		DataServiceDeviceResponse request = new DataServiceDeviceResponse();
		
		DataInputStream is = new DataInputStream(inputStream);
		try {
			int opcode = is.readUnsignedByte();
			if (opcode != OPCODE_DEVICE_RESPONSE) {
				return request;
			}
			
			int status = is.readUnsignedByte();
			request.setStatus(status);

			byte[] buffer = new byte[4096];
			int read = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((read = is.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
			
			request.setResponseData(bos.toByteArray());
		} catch (EOFException eofe) {
			eofe.printStackTrace();
		}
		
		return request;
	}
	
	public String toString() {
		return "DataServiceDeviceResponse [status="+this.status+", responseData="+ByteUtils.toHexString(this.responseData)+"]"; 
	}
	
}
