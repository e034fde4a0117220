/*
 * Decodes the server's reply to a put: opcode 1, one status byte, then the rest of the stream as
 * status message text. DataService turns the result into a push status event.
 */
package com.pelviza.connector.java.core.facilities.messaging;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DataServicePushResponse implements DataServiceConstants {
	
	/**
	 * Stays at bad request unless a status byte is actually read.
	 */
	private int status = STATUS_CODE_BAD_REQUEST;
	private String statusMessage = new String();
	
	private DataServicePushResponse() {}
	
	public int getStatus() {
		return status;
	}
	
	private void setStatus(int status) {
		this.status = status;
	}
	
	public String getStatusMessage() {
		return this.statusMessage;
	}
	
	private void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	
	/**
	 * A wrong opcode and a stream that ends before the status byte both give status 1 with a fixed
	 * message. The message text is decoded with the platform default charset, 4096 bytes at a
	 * time. The finally block closes the stream in every case.
	 */
	public static DataServicePushResponse parseStream(InputStream inputStream) throws IOException {
		DataServicePushResponse response = new DataServicePushResponse();
		
		DataInputStream is = new DataInputStream(inputStream);
		try {
			int opcode = is.readUnsignedByte();
			if (opcode != OPCODE_PUT_RESPONSE) {
				response.setStatus(STATUS_CODE_BAD_REQUEST);
				response.setStatusMessage("Unknown Opcode");
				return response;
			}
			
			int status = is.readUnsignedByte();
			response.setStatus(status);
			
			byte[] buffer = new byte[4096];
			int read = 0;
			StringBuffer statusMessage = new StringBuffer();
			while ((read = is.read(buffer)) != -1) {
				statusMessage.append(new String(buffer, 0, read));
			}
			
			response.setStatusMessage(statusMessage.toString());
		} catch (EOFException eofe) {
			response.setStatus(STATUS_CODE_BAD_REQUEST);
			response.setStatusMessage("Insufficient data for response");
		} finally {
			is.close();
		}
		return response;
	}
	
	public String toString() {
		return "DataServicePutResponse [status="+getStatus()+", message="+getStatusMessage()+"]";
	}
	
}
