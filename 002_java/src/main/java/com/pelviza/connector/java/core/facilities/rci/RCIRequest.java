package com.pelviza.connector.java.core.facilities.rci;

import com.pelviza.connector.java.core.compression.CompressionAlgorithm;
import com.pelviza.connector.java.core.utils.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.sf.jazzlib.DataFormatException;
import net.sf.jazzlib.Inflater;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Represents a RCI request.
 * 
 * On initialization, the RCI request is empty, so the following methods MUST
 * be called in the following order so the RCIRequest is completely initialized
 * and ready to be used:
 * 
 *  1. addStart
 *  
 *     Once the start block of the request has been received, this method
 *     must be invoked.
 *     
 *  2. appendDataBlock
 *  
 *     Once each data block of the request has been received, this method
 *     must be invoked.
 *     
 *  3. appendEnd
 *  
 *     Once the end block of the request has been received, this method
 *     must be invoked.
 *     
 *     The END block is an independent block from the DATA one
 *     but contributes to the data payload, therefore this method must be 
 *     invoked with the payload contained in the END block.
 *     
 *  4. isError
 *  
 *     With this method users may check whether there were errors while
 *     handling the RCI request or not.
 * 
 */
public class RCIRequest extends DefaultHandler implements RCIConstants {
	
	private ByteArrayOutputStream payload = new ByteArrayOutputStream();
	
	private CompressionAlgorithm compressor = CompressionAlgorithm.ALGORITHM_NONE;
	
	private byte errorCode;
	
	private int uncompressedSize = 0;
	
	private int compressedSize = 0;
	
	private int receivedBytes = 0;
	
	private RCIRequestElement rootElement;
	
	private RCIRequestElement currentElement;
	
	/**
	 * Constructor.
	 */
	public RCIRequest() {
		this.errorCode = 0;
	}
	
	/**
	 * Notifies the {@code RCIRequest} that the START block 
	 * has been received. 
	 * 
	 * @param msg START block received.
	 */
	public void addStart(byte[] msg) {
		if (msg == null || msg.length < 6) {
			errorCode = 4;
			return;
		}
		
		compressor = CompressionAlgorithm.getById(msg[1]);
		if (compressor == null)
			compressor = CompressionAlgorithm.ALGORITHM_NONE;
		
		// Retrieve the data size.
		uncompressedSize = ByteUtils.getMultiByte(msg, 2, 4);
		
		// Get data blob and append to payload.
		int dataBlobIndex = 0;
		int dataBlobSize = 0;
		if (compressor == CompressionAlgorithm.ALGORITHM_NONE) {
			dataBlobIndex = 6;
			dataBlobSize = msg.length - 6;
		} else {
			if (msg.length < 10) {
				errorCode = 4;
				return;
			}
			compressedSize = ByteUtils.getMultiByte(msg, 6, 4);
			dataBlobIndex = 10;
			dataBlobSize  = msg.length - 10;
		}
		
		appendData(msg, dataBlobIndex, dataBlobSize);
	}
	
	/**
	 * Notifies the {@code RCIRequest} that one of the DATA blocks 
	 * had been received. 
	 * 
	 * @param msg DATA block received.
	 */
	public void appendDataBlock(byte[] msg) {
		appendData(msg, 1, msg.length - 1);
	}
	
	/**
	 * Notifies the {@code RCIRequest} that the req was completed. 
	 *
	 * @param msg END block received.
	 */
	public void appendEnd(byte[] msg) {
		appendData(msg, 1, msg.length - 1);
	}
	
	/**
	 * Retrieves the payload of the request decompressed. If there
	 * is any error, the {@code null} value will be returned.
	 * 
	 * @return The payload of the request decompressed.
	 */
	public byte[] getPayload() {
		byte[] payloadBuf = null;
		
		switch(compressor.getId()) {
		case CompressionAlgorithm.ID_ZLIB:
			payloadBuf = inflateZLIB();
			break;
		case CompressionAlgorithm.ID_NONE:
			payloadBuf = payload.toByteArray();
			break;
		default:
			errorCode = 4;
		}
		
		return payloadBuf;
	}
	
	/**
	 * Returns a value indicating whether the received request is 
	 * complete or not.
	 * 
	 * @return True if the received request is complete from data, 
	 * 		   false otherwise.
	 */
	public boolean isComplete() {
		if (compressor == CompressionAlgorithm.ALGORITHM_NONE) {
			return receivedBytes == uncompressedSize;
		} else {
			return receivedBytes == compressedSize;
		}
	}
	
	/**
	 * Returns whether there are any error in the request or not.
	 * 
	 * @return True if there is any error in the request, false 
	 * 		   otherwise.
	 */
	public boolean isError() {
		return errorCode != 0;
	}
	
	/**
	 * Appends the data received to the internal buffer that
	 * keeps the already received request data.
	 * 
	 * @param data  Buffer with the data to append.
	 * @param start Index where the data to append starts.
	 * @param len   Number of bytes to append.
	 */
	private void appendData(byte[] data, int start, int len) {
		payload.write(data, start, len);
		receivedBytes += len;
	}
	
	/**
	 * Decompress the payload received to an internal array of {@code byte}
	 * with the data decompressed using ZLIB algorithm.
	 */
	private byte[] inflateZLIB() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		Inflater inflater = new Inflater();
		inflater.setInput(payload.toByteArray());
		
		int count = 0;
		try {
			while((count = inflater.inflate(buf)) != 0) {
				if (count > uncompressedSize - output.size()) {
					errorCode = 4;
					break;
				}
				output.write(buf, 0, count);
			}
		} catch (DataFormatException exception) {
			errorCode = 4;
		}
		
		return errorCode == 0 ? output.toByteArray() : null;
	}
	
	/**
	 * Parses the payload of the request, building the tree of
	 * request elements.
	 * 
	 * @return True if the payload was parsed, false otherwise.
	 */
	public boolean parseRequest() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			disableExternalEntities(factory);
			SAXParser parser = factory.newSAXParser();
			
			byte[] payloadBuf = getPayload();
			if (payloadBuf == null)
				return false;
			parser.parse(new ByteArrayInputStream(payloadBuf), this);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
			return false;
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private void disableExternalEntities(SAXParserFactory factory) {
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// The parser does not support these features; keep its defaults.
		}
	}

	public void startElement(String uri, String localName, String qName, 
	        Attributes attributes) throws SAXException 
	{
		if (rootElement == null) {
			rootElement = new RCIRequestElement();
			rootElement.setName(qName);
			fillElementAttributes(rootElement, attributes);
			currentElement = rootElement;
		} else {
			RCIRequestElement element = new RCIRequestElement();
			element.setName(qName);
			fillElementAttributes(element, attributes);
			currentElement.addElement(element);
			currentElement = element;
		}
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		currentElement = currentElement.getParent();
		if (currentElement == null)
			currentElement = rootElement;
	}
	
	public void characters(char ch[], int start, int length) throws SAXException {
		String value = new String(ch, start, length);
		if (currentElement.getValue() == null)
			currentElement.setValue(value);
		else
			currentElement.setValue(currentElement.getValue() + value);
	}
	
	private void fillElementAttributes(RCIRequestElement element, Attributes attributes) {
		RCIRequestAttribute attribute;
		for (int i = 0; i < attributes.getLength(); i++) {
			attribute = new RCIRequestAttribute();
			attribute.setName(attributes.getQName(i));
			attribute.setValue(attributes.getValue(i));
			element.addAttribute(attribute);
		}
	}
	
	public RCIRequestElement getRootElement() {
		return rootElement;
	}
}
