/*
 * Represents a put (upload) of a payload to a server path, with a content type and archive, append
 * and transient flags. generateByteArray encodes it for DataService.uploadFile, and parseStream
 * decodes the same layout. Format problems found while parsing are recorded as a nonzero
 * responseCode with an errorDescription rather than thrown.
 */
package com.pelviza.connector.java.core.facilities.messaging;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DataServicePushRequest implements DataServiceConstants {
	
	private String path = null;
	private String contentType = null;
	private String errorDescription = "";
	private boolean archive = false;
	private boolean append = false;
	private boolean isTransient = false;
	
	/**
	 * Zero means parsing found no problem; parseStream sets STATUS_CODE_BAD_REQUEST on any format
	 * error.
	 */
	private int responseCode = 0;
	
	/**
	 * Starts as an empty array, so an instance from parseStream has a payload even when parsing
	 * stops early.
	 */
	private byte[] payload = new byte[0];
	
	private DataServicePushRequest() {
		// Use the parse method to get an instance of this object.
	}
	
	/**
	 * The shorter constructors leave the flags they do not take set to false.
	 */
	public DataServicePushRequest(String path, byte[] data, String contentType) {
		this(path, data, contentType, false, false, false);
	}
	
	public DataServicePushRequest(String path, byte[] data, String contentType, boolean append) {
		this(path, data, contentType, append, false, false);
	}
	
	/**
	 * The data array is stored as given and later written as the payload by generateByteArray.
	 */
	public DataServicePushRequest(String path, byte[] data, String contentType, boolean append, boolean archive, boolean isTransient) {
		this.path = path;
		this.payload = data;
		this.contentType = contentType;
		this.append = append;
		this.archive = archive;
		this.isTransient = isTransient;
	}
	
	public String getPath() {
		return this.path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getContentType() {
		return this.contentType;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public boolean isArchive() {
		return archive;
	}
	
	public void setArchive(boolean isArchive) {
		this.archive = isArchive;
	}
	
	public boolean isAppend() {
		return this.append;
	}
	
	public void setAppend(boolean append) {
		this.append = append;
	}
	
	public boolean isTransient() {
		return this.isTransient;
	}
	
	public void setTransient(boolean isTransient) {
		this.isTransient = isTransient;
	}
	
	public int getResponseCode() {
		return responseCode;
	}
	
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	
	public String getErrorDescription() {
		return this.errorDescription;
	}
	
	public void setErrorDescription(String description) {
		this.errorDescription = description;
	}
	
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
	
	public byte[] getPayload() {
		return this.payload;
	}
	
	/**
	 * Layout: opcode 0, path length, path, parameter count, content type id, length and text,
	 * archive id and flag, append id and flag, transient id and flag, then the payload with no
	 * length prefix.
	 */
	public byte[] generateByteArray() {
		ByteArrayOutputStream bostream = null;
		byte[] response = null;
		try {
			bostream = new ByteArrayOutputStream();
			DataOutputStream ostream = new DataOutputStream(bostream);
			ostream.writeByte(OPCODE_PUT_REQUEST);
			// The length byte is the character count, which matches the bytes written because
			// ISO-8859-1 encodes each character as one byte. writeByte keeps only the low eight
			// bits, so path and content type must be non-null and at most 255 characters long.
			ostream.writeByte(this.getPath().length());
			ostream.write(this.getPath().getBytes(ENCODING));

			// Number of parameters that follow
			ostream.writeByte(4);

			ostream.writeByte(PARAMETER_ID_CONTENT_TYPE);
			ostream.writeByte(this.getContentType().length());
			ostream.write(this.getContentType().getBytes(ENCODING));

			ostream.writeByte(PARAMETER_ID_ARCHIVE);
			ostream.writeByte(this.isArchive()?1:0);

			ostream.writeByte(PARAMETER_ID_APPEND);
			ostream.writeByte(this.isAppend()?1:0);

			ostream.writeByte(PARAMETER_ID_TRANSIENT);
			ostream.writeByte(this.isTransient()?1:0);
			// The payload runs to the end of the message, so a reader takes everything after the
			// last flag as payload.
			ostream.write(this.getPayload());
			ostream.flush();
			
			response = bostream.toByteArray();
		} catch (IOException ioe) {
			// Well, this should obviously never happen...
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
	 * Mirrors generateByteArray, but accepts 0 to 255 parameters in any order, each identified by
	 * its ID byte. The payload is whatever remains in the stream. IOExceptions other than
	 * EOFException propagate to the caller.
	 */
	public static DataServicePushRequest parseStream(InputStream inputStream) throws IOException {
		DataServicePushRequest request = new DataServicePushRequest();
		
		DataInputStream is = new DataInputStream(inputStream);
		try {
			int opcode = is.readUnsignedByte();
			// A wrong opcode returns at once, so the append and archive check below is not
			// reached.
			if (opcode != OPCODE_PUT_REQUEST) {
				request.setResponseCode(STATUS_CODE_BAD_REQUEST);
				request.setErrorDescription("Unknown Opcode");
				return request;
			}
			int pathLength = is.readUnsignedByte();
			byte[] pathData = new byte[pathLength];
			is.readFully(pathData);
			request.setPath(new String(pathData, ENCODING));
			
			int parameterCount = is.readUnsignedByte();
			while (parameterCount > 0) {
				parameterCount--;
				int parameterID = is.readUnsignedByte();
				switch (parameterID) {
					case PARAMETER_ID_CONTENT_TYPE:
						request.setContentType(readStringParameter(is));
						break;
					case PARAMETER_ID_ARCHIVE:
						request.setArchive(readBooleanParameter(is));
						break;
					case PARAMETER_ID_APPEND:
						request.setAppend(readBooleanParameter(is));
						break;
					case PARAMETER_ID_TRANSIENT:
						request.setTransient(readBooleanParameter(is));
						break;
					// An unknown ID cannot be skipped, because the length of its value is unknown,
					// so parsing stops here. Example: ID 7 gives responseCode 1 and the
					// description "Unknown Parameter ID 7".
					default:
						request.setResponseCode(STATUS_CODE_BAD_REQUEST);
						request.setErrorDescription("Unknown Parameter ID " + parameterID);
				}
				// A nonzero code can only come from the default branch, so this ends the loop at
				// the first unknown ID.
				if (request.getResponseCode() != 0) {
					return request;
				}
			}
			
			byte[] buffer = new byte[4096];
			int read = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((read = is.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
			
			request.setPayload(bos.toByteArray());
		} catch (EOFException eofe) {
			request.setResponseCode(STATUS_CODE_BAD_REQUEST);
			request.setErrorDescription("Insufficient data for request");
		}
		
		// Runs after a complete parse and after truncation, and overwrites any earlier
		// description. Example: archive 1 and append 1 give code 1 with this message even when the
		// payload was read in full.
		if (request.isAppend() && request.isArchive()) {
			request.setResponseCode(STATUS_CODE_BAD_REQUEST);
			request.setErrorDescription("Append and archive must not both be set to true");
		}

		return request;
	}
	
	public String toString() {
		return "DataServicePutRequest [path="+this.path+", contentType="+this.contentType+", archive="+this.archive+", append="+this.append+", responseCode="+this.responseCode+", errorDescription="+this.errorDescription+"]";
		
	}
	
	private static String readStringParameter(DataInputStream is) throws IOException {
        int length = is.readUnsignedByte();
        byte[] stringContents = new byte[length];
        is.readFully(stringContents);
        return new String(stringContents, ENCODING);
	}
	
	/**
	 * Only the value 1 means true; 0, 2 or any other byte reads as false.
	 */
	private static boolean readBooleanParameter(DataInputStream is) throws IOException {
		int archiveParameter = is.readUnsignedByte();
		if (archiveParameter == 1) {
			return true;
		} else {
			// Not checking for equality with 2.  It doesn't keep us from processing.
			return false;
		}
	}
	
	
	
}
