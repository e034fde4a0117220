/*
 * Runs the connection control channel under facility code 0xFFFF. Incoming payloads are dispatched
 * on their first byte to redirect, reboot, disconnect or restriction-level handling, and any other
 * opcode is ignored. Outgoing connection and redirect reports are built as byte arrays and sent
 * through the inherited FacilityMessageWriter. A redirect message is parsed into a
 * ConnectionRedirectRequest that is handed to the handler, and that same type later feeds
 * getRedirectReport.
 */
package com.pelviza.connector.java.core.facilities.connectioncontrol;

import com.pelviza.connector.java.core.EDPHandler;
import com.pelviza.connector.java.core.RestrictionLevel;
import com.pelviza.connector.java.core.facilities.Facility;
import com.pelviza.connector.java.core.facilities.MessageImpl;
import com.pelviza.connector.java.core.network.IPAddress;
import com.pelviza.connector.java.core.network.NetworkHook;
import com.pelviza.connector.java.core.utils.ByteUtils;

public class ConnectionControlFacility extends Facility implements ConnectionControlConstants {

	//********************************************************************************//
	//************************************* Constructors *****************************//
	//********************************************************************************//
	
	/**
	 * Constructor of the connection control facility. 
	 * 
	 * @param handler EDP handler.
	 */
	public ConnectionControlFacility(EDPHandler handler) {
		super(handler, 0xFFFF);
	}
	
	//********************************************************************************//
	//************************************ Methods ***********************************//
	//********************************************************************************//
	
	public void sendConnectionReportMessage() {
		messageWriter.writeMessage(new MessageImpl(getConnectionReport()));
	}
	
	public void sendRedirectReportMessage(ConnectionRedirectRequest redirectRequest) {
		messageWriter.writeMessage(new MessageImpl(getRedirectReport(redirectRequest)));
	}
	
	/**
	 * An empty payload has no opcode and is dropped; the opcode is read as a signed byte, which
	 * matches the cases because every constant is below 0x80.
	 */
	protected void processMessageData(byte[] messageData) {
		if (messageData.length < 1)
			return;
		
		byte opcode = messageData[OPCODE_OFFSET];
		
		switch(opcode) {
		case OPCODE_REDIRECT_NEW_DESTINATION:
			handleRedirectMessage(messageData);
			break;
		case OPCODE_REBOOT:
			handler.getConnector().getSystemManager().reboot();
			break;
		case OPCODE_DISCONNECT:
			handler.stop();
			handler.reconnect();
			break;
		case OPCODE_RESTRICTION_NOTIFICATION:
			handleRestrictionLevelMessage(messageData);
			break;
		}
	}
	
	/**
	 * Builds the connection report; Ethernet or Wi-Fi give 1+1+16+1+6 = 25 bytes, mobile gives 19,
	 * and NetworkHook.UNKNOWN_TYPE returns null.
	 */
	private byte[] getConnectionReport() {
		byte[] report = null;
		
		int networkType = handler.getConnector().getNetworkManager().getActiveNetwork();
		
		// The IP field follows the IPv4-mapped IPv6 layout: ten zero bytes, 0xFF 0xFF at 10 and
		// 11, then the IPv4 bytes at 12, left zero when no local address is known.
		byte[] RESERVED = new byte[IP_LENGTH];
		RESERVED[10] = (byte)0xFF;
		RESERVED[11] = (byte)0xFF;
		// IP address.
		if (handler.getConnector().getNetworkManager().getLocalIpAddress() == null) {
			byte[] noIp = new byte[4];
			System.arraycopy(noIp, 0, RESERVED, 12, 4);
		}
		else {
			byte[] ipAddress = new IPAddress(handler.getConnector().getNetworkManager().getLocalIpAddress()).getIpAddress();
			System.arraycopy(ipAddress, 0, RESERVED, 12, 4);	
		}
		
		// Compute the report length.
		int reportLength = OPCODE_LENGTH + CLIENT_TYPE_LENGTH + IP_LENGTH + CONNECTION_TYPE_LENGTH;
		// Only the unknown type ends early; a value not listed here keeps the 19-byte length and
		// later leaves connection type 0 from allocation.
		switch(networkType) {
		case NetworkHook.UNKNOWN_TYPE:
			// No report for this network type.
			return report;
		case NetworkHook.ETH_TYPE:
		case NetworkHook.WIFI_TYPE:
			reportLength += MAC_ADDRESS_LENGTH;
			break;
		case NetworkHook.MOBILE_TYPE:
			break;
		}
		
		// Client type below prefers simulator (0) over rebootable device (2), and falls back to
		// device (1).
		report = new byte[reportLength];
		
		// Opcode.
		report[OPCODE_OFFSET] = (byte)OPCODE_CONNECTION_REPORT;
		
		// Client type.
		if (handler.getConnector().getSystemManager().isSimulator())
			report[CLIENT_TYPE_OFFSET] = CLIENT_TYPE_SIMULATOR;
		else if (handler.getConnector().getSystemManager().canReboot())
			report[CLIENT_TYPE_OFFSET] = CLIENT_TYPE_REBOOTABLE_DEVICE;
		else
			report[CLIENT_TYPE_OFFSET] = CLIENT_TYPE_DEVICE;
		
		System.arraycopy(RESERVED, 0, report, IP_OFFSET, IP_LENGTH);
		
		// Connection type.
		switch(networkType) {
		case NetworkHook.ETH_TYPE:
		case NetworkHook.WIFI_TYPE:
			report[CONNECTION_TYPE_OFFSET] = (byte)CONNECTION_TYPE_ETHERNET;
			// MAC address.
			byte[] macAddress = handler.getConnector().getNetworkManager().getPrimaryMac().getMacAddress();
			// Exactly six MAC bytes fill offsets 19 to 24, the space added to reportLength above.
			System.arraycopy(macAddress, 0, report, CONNECTION_INFORMATION_OFFSET, MAC_ADDRESS_LENGTH);
			break;
		// Mobile reports connection type 0 with no connection information, matching its 19-byte
		// length.
		case NetworkHook.MOBILE_TYPE:
			report[CONNECTION_TYPE_OFFSET] = (byte)CONNECTION_TYPE_UNKNOWN;
			// nothing else to do here
			break;
		}
		
		return report;
	}
	
	/**
	 * A null request gives the four bytes 04 00 00 00. Otherwise the size is 4 plus message bytes,
	 * plus URL bytes on success: message "ok" and URL "abc" give 04 01 02 'o' 'k' 03 'a' 'b' 'c'.
	 */
	private byte[] getRedirectReport(ConnectionRedirectRequest redirectRequest) {
		if (redirectRequest == null) {
			byte[] report = new byte[0x04];
			report[OPCODE_OFFSET] = (byte)OPCODE_REDIRECT_REPORT;
			report[REPORT_CODE_OFFSET] = (byte)REPORT_NOT_REDIRECTED;
			report[REPORT_MESSAGE_LENGTH_OFFSET] = (byte)0x00;
			report[REPORT_MESSAGE_OFFSET] = 0x00;
			return report;
		}
		
		int messageLength = 0;
		// The URL counts only on success, the one branch that writes it; String.getBytes uses the
		// platform default charset, so these are byte counts.
		if (redirectRequest.gotRedirected())
			messageLength = redirectRequest.getRedirectURL().getBytes().length;
		if (redirectRequest.getRedirectMessage() != null)
			messageLength += redirectRequest.getRedirectMessage().getBytes().length; 
		
		byte[] report = new byte[0x04 + messageLength];
		
		report[OPCODE_OFFSET] = (byte)OPCODE_REDIRECT_REPORT;
		// there are 3 possible results: NOT_REDIRECTED, REDIRECTION_SUCCESS, REDIRECT_ERROR
		if (redirectRequest.gotRedirected()) {
			// Success is tested before errorRedirecting, so a request with both flags set reports
			// success.
			report[REPORT_CODE_OFFSET] = (byte)REPORT_REDIRECTION_SUCCESS;
			
			int offset = REPORT_MESSAGE_LENGTH_OFFSET;
			// the URL we got redirected to: [1:user-message-length][user-message-length:user-friendly-message][1:URL-length][URL-length:URL]
			int redirectedMessageLength = 0;
			if (redirectRequest.getRedirectMessage() != null) {
				redirectedMessageLength = redirectRequest.getRedirectMessage().getBytes().length;
				report[offset] = (byte)redirectedMessageLength;
				System.arraycopy(redirectRequest.getRedirectMessage().getBytes(), 0, report, REPORT_MESSAGE_OFFSET, redirectRequest.getRedirectMessage().getBytes().length);
			}
			
			// copy the redirected URL
			report[offset + 1 + redirectedMessageLength] = (byte) redirectRequest.getRedirectURL().getBytes().length;
			// The URL length byte sits at 3 + message length and the URL follows it; with no
			// message, the length byte at 2 stays zero from allocation.
			System.arraycopy(redirectRequest.getRedirectURL().getBytes(), 0, report, offset + 2 + redirectedMessageLength, redirectRequest.getRedirectURL().getBytes().length);
		}
		else if (redirectRequest.errorRedirecting()) {
			// The error case writes the message, if any, and a zero URL length at 3 + message
			// length, the last byte of the buffer.
			report[REPORT_CODE_OFFSET] = (byte)REPORT_REDIRECT_ERROR;
			int offset = REPORT_MESSAGE_LENGTH_OFFSET;
			// this is only for the error message case.
			int errorMessageLength = 0;
			if (redirectRequest.getRedirectMessage() != null) {
				errorMessageLength = redirectRequest.getRedirectMessage().getBytes().length;
				report[offset] = (byte)errorMessageLength;
				System.arraycopy(redirectRequest.getRedirectMessage().getBytes(), 0, report, REPORT_MESSAGE_OFFSET, redirectRequest.getRedirectMessage().getBytes().length);
			}
			// just add 1 byte as not redirectedURL
			report[offset + 1 + errorMessageLength] = 0x00;
		}
		else {
			// not redirected
			report[REPORT_CODE_OFFSET] = (byte)REPORT_NOT_REDIRECTED;
			// we add 1 byte as message length, no information to add regarding the URL.
			report[REPORT_MESSAGE_LENGTH_OFFSET] = 0x00;
			// this will be the byte for string length.
			report[REPORT_MESSAGE_OFFSET] = 0x00;
		}

		return report;
	}
	
	/**
	 * A one-byte payload has no level and is ignored; a value RestrictionLevel.get maps to null
	 * leaves the handler's level unchanged.
	 */
	private void handleRestrictionLevelMessage(byte[] messageData) {
		if (messageData.length <= RESTRICTION_LEVEL_OFFSET)
			return;
		
		int restrictionLevelValue = messageData[RESTRICTION_LEVEL_OFFSET];
		RestrictionLevel restrictionLevel = RestrictionLevel.get(restrictionLevelValue);
		
		if (restrictionLevel != null)
			handler.setConnectorRestrictionLevel(restrictionLevel);
	}
	
	/**
	 * Example: count 1, length field 3 and "abc" make a 7-byte payload with URL1 at 4 to 6. URL1
	 * must be non-empty and fit or the message is dropped; URL2 stays null unless the count
	 * exceeds 1 and its length and bytes fit.
	 */
	private void handleRedirectMessage(byte[] messageData) {
		String url1 = null, url2 = null;
		
		// [1:#URLS][2:URL1-length][URL1-length:URL1][if #URLS > 1][2:URL2-length][URL2-length:URL2][end-if]
		int url1Offset = REDIRECT_NUM_URL_OFFSET + REDIRECT_NUM_URL_LENGTH + REDIRECT_URL_LENGTH;
		if (messageData.length < url1Offset)
			return;
		
		int numberOfURLs = messageData[REDIRECT_NUM_URL_OFFSET];
		
		int urlLength = ByteUtils.getMultiByte(messageData, REDIRECT_NUM_URL_OFFSET + REDIRECT_NUM_URL_LENGTH, REDIRECT_URL_LENGTH);
		
		if (urlLength <= 0 || urlLength > messageData.length - url1Offset)
			return;
		
		byte[] url1Bytes = new byte[urlLength];
		System.arraycopy(messageData, REDIRECT_NUM_URL_OFFSET + REDIRECT_NUM_URL_LENGTH + REDIRECT_URL_LENGTH, url1Bytes, 0, url1Bytes.length);
		url1 = new String(url1Bytes);
		
		// URL2's two-byte length starts right after URL1, and its bytes start at url2LengthOffset
		// + 2, the offset the copy below computes.
		int url2LengthOffset = url1Offset + urlLength;
		if (numberOfURLs > 1 && messageData.length >= url2LengthOffset + REDIRECT_URL_LENGTH) {
			urlLength = ByteUtils.getMultiByte(messageData, REDIRECT_NUM_URL_OFFSET + REDIRECT_NUM_URL_LENGTH + REDIRECT_URL_LENGTH + urlLength, REDIRECT_URL_LENGTH);
			if (urlLength > 0 && urlLength <= messageData.length - url2LengthOffset - REDIRECT_URL_LENGTH) {
				byte[] url2Bytes = new byte[urlLength];
				System.arraycopy(messageData, REDIRECT_NUM_URL_OFFSET + REDIRECT_NUM_URL_LENGTH + REDIRECT_URL_LENGTH + REDIRECT_URL_LENGTH + url1Bytes.length, url2Bytes, 0, url2Bytes.length);
				url2 = new String(url2Bytes);
			}
		}
		
		// The handler is stopped before the request is stored and started again afterwards.
		ConnectionRedirectRequest redirectRequest = new ConnectionRedirectRequest(url1, url2);
		handler.stop();
		handler.setRedirectRequest(redirectRequest);
		handler.start();
	}
	
}
