/*
 * Builds outgoing protocol frames as byte arrays and parses incoming frames into the nested
 * message classes. Every frame begins with an opcode byte taken from MessagingFacilityOpcode and a
 * flags byte, and multi-byte numbers are written high byte first. The get*Message builders and the
 * nested constructors share the flag constants and byte offsets, so a change to a layout on one
 * side must be matched on the other. Each parser only checks for null and a minimum length,
 * throwing IllegalArgumentException otherwise, and does not look at the opcode byte; callers pick
 * the parser that matches the opcode.
 */
package com.pelviza.connector.java.core.facilities.messaging;

import com.pelviza.connector.java.core.compression.CompressionAlgorithm;
import com.pelviza.connector.java.core.utils.HexUtils;
import com.pelviza.connector.java.core.utils.StringUtils;

import java.util.Vector;

/**
 * Builds and parses the messages of the messaging facility protocol.
 * 
 * 
 * {@link MessagingFacilityOpcode}
 * @hide
 */
class MessagingFacilityMessageFactory {
    
	/**
	 * Bit in byte 1 of a capabilities frame only; it has the same value as FLAGS_IS_REQUEST but is
	 * tested separately by CapabilitiesMessage.
	 */
	private static final byte CAPABILITIES_FLAG_REPLY_REQUESTED = 1;
	
	/**
	 * Bits of byte 1 in start, data, ack and error frames, OR'ed together: a request that is also
	 * the last chunk carries flags 1 | 2 = 3.
	 */
	private static final int FLAGS_IS_REQUEST 			= 1;
	private static final int FLAGS_LAST_DATA_CHUNK 		= 2;
	private static final int FLAGS_FROM_MESSAGE_SENDER 	= 4;

    /**
     * Create and return a new {@link CapabilitiesMessage} from the
     * given payload.
     * 
     * @param data The data of the capabilities message to be parsed.
     * 
     * @return The created {@link CapabilitiesMessage} object.
     */
    public static CapabilitiesMessage parseCapabilitiesMessage(byte[] data) {
        // Throws IllegalArgumentException when data is null or shorter than the 9 bytes up to and
        // including the algorithm count.
        return new CapabilitiesMessage(data);
    }

    /**
     * Create and return a new {@link StartMessage} from the
     * given payload.
     * 
     * @param data The data of the start message to be parsed.
     * 
     * @return The created {@link StartMessage} object.
     */
    public static StartMessage parseStartMessage(byte[] data) {
        // Needs at least the 7 header bytes; anything after them becomes the payload.
        return new StartMessage(data);
    }

    /**
     * Create and return a new {@link DataMessage} from the
     * given payload.
     * 
     * @param data The data of the data message to be parsed.
     * 
     * @return The created {@link DataMessage} object.
     */
    public static DataMessage parseDataMessage(byte[] data) {
        // Needs at least the 4 header bytes; a frame of exactly 4 bytes yields an empty payload.
        return new DataMessage(data);
    }

    /**
     * Create and return a new {@link AckMessage} from the
     * given payload.
     * 
     * @param data The data of the ack message to be parsed.
     * 
     * @return The created {@link AckMessage} object.
     */
    public static AckMessage parseAckMessage(byte[] data) {
        // Needs the full 12-byte ack layout that getAckMessage produces.
        return new AckMessage(data);
    }
    
    /**
     * Create and return a new {@link ErrorMessage} from the
     * given payload.
     * 
     * @param data The data of the error message to be parsed.
     * 
     * @return The created {@link ErrorMessage} object.
     */
    public static ErrorMessage parseErrorMessage(byte[] data) {
        // Needs the 5-byte layout that getErrorMessage produces.
        return new ErrorMessage(data);
    }
    
    /**
     * Creates and returns an array with the data corresponding to
     * the {@code CapabilitiesMessage}.
     * 
     * @param replyRequested {@code true} if the reply should be requested,
     *                       {@code false} otherwise.
     * @param listeningServices The IDs of the services listening to.
     * @param compressionEnabled {@code true} if compression is enabled,
     *                           {@code false} otherwise.
     * 
     * @return The data corresponding to the {@code CapabilitiesMessage}.
     */
    public static byte[] getDeviceCapabilitiesMessage(boolean replyRequested,
    		Vector listeningServices, boolean compressionEnabled) {
    	// The 11 fixed bytes are opcode, flags, version, max transactions, 4 window bytes,
    	// algorithm count and 2 service-count bytes; each listening service adds 2, so 3 services
    	// without compression give 11 + 6 = 17 bytes.
    	byte[] msg;
    	if (compressionEnabled)
    		msg = new byte[11 + 1 * CompressionAlgorithm.SUPPORTED_ALGORITHMS.length + 2 * listeningServices.size()];
    	else
    		msg = new byte[11 + 2 * listeningServices.size()];
    	
    	// The mask keeps only the low 8 bits, since the opcode must fit in one byte.
    	msg[0] = (byte) (MessagingFacilityOpcode.OPCODE_CAPABILITIES.getOpcode() & 0xff);
    	// Flags start at zero so only the bits asked for by the caller end up set.
    	msg[1] = 0;
    	if (replyRequested)
    		msg[1] |= CAPABILITIES_FLAG_REPLY_REQUESTED;
    	// Version
    	msg[2] = MessagingFacilityConstants.VERSION;
    	// Max concurrent transactions
    	msg[3] = MessagingFacilityConstants.MAX_CONCURRENT_DEVICE_TRANSACTIONS;
    	// Window size
    	msg[4] = 0;
    	// Together with msg[4] these bytes hold the window size high byte first: 0x00002800 = 40 ×
    	// 256 = 10240.
    	msg[5] = 0;
    	msg[6] = 40;
    	msg[7] = 0;
    	// This value is written into byte 8 and also shifts where the service count starts after
    	// byte 9, so the algorithm bytes and the count must agree.
    	int algorithmsNumber = 0;
    	if (compressionEnabled) {
    		algorithmsNumber = 1;
    		msg[8] = (byte)algorithmsNumber;
    		for(int i = 0; i < CompressionAlgorithm.SUPPORTED_ALGORITHMS.length; i++)
    			msg[9+i] = (byte) (CompressionAlgorithm.SUPPORTED_ALGORITHMS[i].getId());
    	} else {
    		msg[8] = (byte)algorithmsNumber;
    	}
    	// The service count takes two bytes high first: 300 services become 0x01, 0x2C. Counts
    	// above 0xFFFF lose their upper bits.
    	msg[9+algorithmsNumber] = (byte) (listeningServices.size() >> 8);
    	msg[9+algorithmsNumber+1] = (byte) (listeningServices.size());
    	// Each element must be an Integer, or the cast throws ClassCastException; only the low 16
    	// bits of each ID are kept, so ID 0x0102 is written as 0x01, 0x02.
    	for (int i = 0; i < listeningServices.size(); i++) {
    		msg[9+algorithmsNumber+2 + i*2] = (byte) (((Integer)listeningServices.elementAt(i)).intValue() >> 8);
    		msg[9+algorithmsNumber+2 + i*2 + 1] = (byte) (((Integer)listeningServices.elementAt(i)).intValue() & 0x00ff);
    	}
    	
    	return msg;
    }
    
    /**
     * Layout is opcode, flags, transaction ID (2 bytes), service ID (2 bytes), compression
     * algorithm (1 byte), then the payload; a null payload makes the length calculation throw
     * NullPointerException.
     */
    public static byte[] getStartMessage(boolean isRequest, boolean isLastDataChunk, int transactionId, int serviceId,
    		short compressionAlgorithm, byte[] payload) {
    	final byte[] msg = new byte[7 + payload.length];
    	
    	msg[0] = (byte) MessagingFacilityOpcode.OPCODE_START.getOpcode();
    	msg[1] = 0;
    	if (isRequest)
    		msg[1] |= FLAGS_IS_REQUEST;
    	if (isLastDataChunk)
    		msg[1] |= FLAGS_LAST_DATA_CHUNK;
    	// Only the low 16 bits of the transaction ID survive: 0x12345 is sent as 0x23, 0x45, and
    	// the parser reads back 0x2345.
    	msg[2] = (byte) (transactionId >> 8);
    	msg[3] = (byte) transactionId;
    	msg[4] = (byte) (serviceId >> 8);
    	msg[5] = (byte) serviceId;
    	// The algorithm ID is cut to one byte; StartMessage reads it back unsigned with & 0xFF.
    	msg[6] = (byte) compressionAlgorithm;
    	System.arraycopy(payload, 0, msg, 7, payload.length);
    	
    	return msg;
    }
    
    /**
     * Same flag bits and transaction ID position as the start frame, but with no service or
     * compression fields, so the payload begins at byte 4.
     */
    public static byte[] getDataMessage(boolean isRequest, boolean isLastDataChunk, int transactionId, byte[] payload) {
    	final byte[] msg = new byte[4 + payload.length];
    	
    	msg[0] = (byte) MessagingFacilityOpcode.OPCODE_DATA.getOpcode();
    	msg[1] = 0;
    	if (isRequest)
    		msg[1] |= FLAGS_IS_REQUEST;
    	if (isLastDataChunk)
    		msg[1] |= FLAGS_LAST_DATA_CHUNK;
    	msg[2] = (byte) (transactionId >> 8);
    	msg[3] = (byte) transactionId;
    	System.arraycopy(payload, 0, msg, 4, payload.length);
    	
    	return msg;
    }
    
    /**
     * Fixed 12-byte frame: ackCount goes into bytes 4–7 and windowSize into bytes 8–11, each high
     * byte first and keeping only the low 32 bits; an ackCount of 5 becomes 0, 0, 0, 5.
     */
    public static byte[] getAckMessage(boolean isRequest, int transactionId, long ackCount, long windowSize) {
    	final byte[] msg = new byte[12];
    	
    	msg[0] = (byte) MessagingFacilityOpcode.OPCODE_ACK.getOpcode();
    	msg[1] = 0;
    	if (isRequest)
    		msg[1] |= FLAGS_IS_REQUEST;
    	msg[2] = (byte) (transactionId >> 8);
    	msg[3] = (byte) transactionId;
    	msg[4] = (byte) (ackCount >> 24);
    	msg[5] = (byte) (ackCount >> 16);
    	msg[6] = (byte) (ackCount >> 8);
    	msg[7] = (byte) ackCount;
    	msg[8] = (byte) (windowSize >> 24);
    	msg[9] = (byte) (windowSize >> 16);
    	msg[10] = (byte) (windowSize >> 8);
    	msg[11] = (byte) windowSize;
    	
    	return msg;
    }
    
    /**
     * The error code is cut to a single byte, which holds every ID defined in
     * MessagingFacilityError (0x00 to 0x0E); bit 4 of the flags marks that the error comes from
     * the message sender.
     */
    public static byte[] getErrorMessage(boolean isRequest, boolean fromMessageSender, int transactionId, short errorCode) {
    	final byte[] msg = new byte[5];
    	
    	msg[0] = (byte) MessagingFacilityOpcode.OPCODE_ERROR.getOpcode();
    	msg[1] = 0;
    	if (isRequest)
    		msg[1] |= FLAGS_IS_REQUEST;
    	if (fromMessageSender)
    		msg[1] |= FLAGS_FROM_MESSAGE_SENDER;
    	msg[2] = (byte) (transactionId >> 8);
    	msg[3] = (byte) transactionId;
    	msg[4] = (byte) errorCode;
    	
    	return msg;
    }
    
    /**
     * This class represents the capabilities message.
     * 
     * @hide
     */
    public static class CapabilitiesMessage {
        /**
         * Read from a signed byte, so a flags byte with bit 7 set is negative; only the low bits
         * are ever tested.
         */
        private final short flags;
        private final short version;
        private final short maxConcurrentTransactions;
        private final short[] clientCompressionAlgorithms;
        private final long windowSize;
        private final Vector listeningServiceIds = new Vector();
     
        /**
         * Bytes 9 onward are optional: the algorithm list, the service count and the service IDs
         * are read only as far as the array reaches.
         */
        protected CapabilitiesMessage(byte[] data) {
        	if (data == null || data.length < 9)
        		throw new IllegalArgumentException("Capabilities message too short");
        	flags = data[1];
        	version = data[2];
        	maxConcurrentTransactions = data[3];
        	final byte[] wsize = new byte[4];
        	System.arraycopy(data, 4, wsize, 0, wsize.length);
        	// The window size comes from bytes 4–7, the same bytes getDeviceCapabilitiesMessage
        	// fills.
        	windowSize = HexUtils.byteArrayToInt(wsize, 4);
        	// The count byte is treated as unsigned and clamped to the bytes actually present: a
        	// count of 5 in a 11-byte array gives min(5, 2) = 2 algorithms.
        	final short algorithmCount = (short) Math.min(data[8] & 0xFF, data.length - 9);
        	clientCompressionAlgorithms = new short[algorithmCount];
        	// Entries are stored as signed bytes, so IDs above 0x7F are negative here;
        	// getOptimalCompressionAlgorithm masks them back with & 0xFF.
        	for(int i = 0; i < algorithmCount; i++)
        		clientCompressionAlgorithms[i] = data[9+i];
        	// The service count and each service ID take two big-endian bytes, as
        	// getDeviceCapabilitiesMessage writes them. The count defaults to 0 when the array ends
        	// right after the algorithm IDs; the loop also stops at the array end.
        	final int listeningServiceCount = (9 + algorithmCount + 1 < data.length) ? HexUtils.byteArrayToInt(data, 2, 9 + algorithmCount) : 0;
        	// With one algorithm the count sits in bytes 10–11 and the first ID in bytes 12–13, so
        	// that ID is read only if index 13 exists.
        	for (int i = 0; i < listeningServiceCount && 9 + algorithmCount + 2 + i*2 + 1 < data.length; i++) {
        		final int listeningService = HexUtils.byteArrayToInt(data, 2, 9 + algorithmCount + 2 + i*2); 
        		listeningServiceIds.addElement(new Integer(listeningService));
        	}
        }
        
        /**
         * Tests the reply bit in byte 1; a peer sets it to ask for a capabilities message in
         * return.
         */
        public boolean isReplyRequested() {
    		if ((flags & CAPABILITIES_FLAG_REPLY_REQUESTED) > 0)
    			return true;
    		return false;
        }
        
        protected short getVersion() {
        	return version;
        }
        
        protected short getMaxConcurrentTransactions() {
        	return maxConcurrentTransactions;
        }
        
        public long getWindowSize() {
        	return windowSize;
        }
        
        /**
         * Returns the internal array itself, so changes made by a caller show up in this message.
         */
        protected short[] getClientCompressionAlgorithms() {
        	return clientCompressionAlgorithms;
            
        }
        
        /**
         * Returns the internal Vector of Integer IDs itself, not a copy.
         */
        protected Vector getListeningServiceIds() {
        	return listeningServiceIds;
        }
        
        /**
         * The outer loop walks the local SUPPORTED_ALGORITHMS in order, so local order sets the
         * preference: if both sides support IDs 2 and 1 and the local list reads [1, 2], ID 1
         * wins. ALGORITHM_NONE is returned when nothing matches, including when the peer sent no
         * algorithms.
         */
        public CompressionAlgorithm getOptimalCompressionAlgorithm() {
        	for (int i = 0; i < CompressionAlgorithm.SUPPORTED_ALGORITHMS.length; i++) {
                final CompressionAlgorithm algorithm = CompressionAlgorithm.SUPPORTED_ALGORITHMS[i];
                for(int j = 0; j < this.clientCompressionAlgorithms.length; j++) {
                    final short clientCompressionAlgorithm = (short)(this.clientCompressionAlgorithms[j] & 0xFF);
                	if(algorithm.getId() == clientCompressionAlgorithm)
                		return algorithm;
                }
        	}

        	return CompressionAlgorithm.ALGORITHM_NONE;
        }
 
        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            // replyRequested is derived from the flags on each call rather than stored.
            return new StringBuffer("CapabilitiesMessage [flags=")
                    .append(flags)
                    .append(", version=")
                    .append(version)
                    .append(", maxConcurrentTransactions=")
                    .append(maxConcurrentTransactions)
                    .append(", windowSize=")
                    .append(windowSize)
                    .append(", clientCompressionAlgorithms=")
                    .append(StringUtils.arrayToString(clientCompressionAlgorithms))
                    .append(", listeningServiceIds=")
                    .append(listeningServiceIds)
                    .append(", replyRequested=")
                    .append(isReplyRequested())
                    .append("]")
                    .toString();
        }
    }
    
    /**
     * This class represents the StartMessage message.
     * 
     * @hide
     */
    public static class StartMessage {
    	private int transactionId;
    	private int serviceId;
        private short flags;
        private short compressionAlgorithm;
        private byte[] payload;
        
        /**
         * Mirrors getStartMessage: transaction ID from bytes 2–3, service ID from bytes 4–5,
         * algorithm from byte 6 read unsigned, and a copy of the rest as the payload.
         */
        private StartMessage(byte[] data) {
        	if (data == null || data.length < 7)
        		throw new IllegalArgumentException("Start message too short");
        	this.flags = data[1];
        	this.transactionId = HexUtils.byteArrayToInt(data, 2, 2);
        	this.serviceId = HexUtils.byteArrayToInt(data, 2, 4);
        	this.compressionAlgorithm = (short)(data[6] & 0xFF);
        	this.payload = new byte[data.length - 7];
        	System.arraycopy(data, 7, payload, 0, data.length - 7);
        }
        
        public boolean isRequest() {
        	if ((this.flags & FLAGS_IS_REQUEST) > 0)
        		return true;
        	return false;
        }
        
        public boolean isLastDataChunk() {
        	if ((this.flags & FLAGS_LAST_DATA_CHUNK) > 0)
        		return true;
        	return false;
        }
        
        public int getTransactionId() {
        	return transactionId;
        }
        
        public int getServiceId() {
        	return serviceId;
        }
        
        public short getCompressionAlgorithm() {
        	return compressionAlgorithm;
        }
        
        public byte[] getPayload() {
        	return payload;
        }
 
        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return new StringBuffer("StartMessage [flags=")
                    .append(this.flags)
                    .append(", transactionId=")
                    .append(this.transactionId)
                    .append(", serviceId=")
                    .append(this.serviceId)
                    .append(", isRequest=")
                    .append(this.isRequest())
                    .append(", isLastDataChunk=")
                    .append(this.isLastDataChunk())
                    .append(", compressionAlgorithm=")
                    .append(this.compressionAlgorithm)
                    .append(", payloadLength=")
                    .append(this.payload.length)
                    .append("]")
                    .toString();
        }
    }
    
    /**
     * This class represents the DataMessage message.
     * 
     * @hide
     */
    public static class DataMessage {
    	private short flags;
    	private int transactionId;
        private byte[] payload;
        
        /**
         * Mirrors getDataMessage: transaction ID from bytes 2–3, and the payload is a copy of
         * everything from byte 4.
         */
        private DataMessage(byte[] data) {
        	if (data == null || data.length < 4)
        		throw new IllegalArgumentException("Data message too short");
        	this.flags = data[1];
        	this.transactionId = HexUtils.byteArrayToInt(data, 2, 2);
        	this.payload = new byte[data.length - 4];
        	System.arraycopy(data, 4, payload, 0, data.length - 4);
        }
        
        public boolean isRequest() {
        	if ((this.flags & FLAGS_IS_REQUEST) > 0)
        		return true;
        	return false;
        }
        
        public boolean isLastDataChunk() {
        	if ((this.flags & FLAGS_LAST_DATA_CHUNK) > 0)
        		return true;
        	return false;
        }
        
        public int getTransactionId() {
        	return transactionId;
        }
        
        public byte[] getPayload() {
        	return payload;
        }
 
        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return new StringBuffer("DataMessage [flags=")
                    .append(this.flags)
                    .append(", transactionId=")
                    .append(this.transactionId)
                    .append(", isRequest=")
                    .append(this.isRequest())
                    .append(", isLastDataChunk=")
                    .append(this.isLastDataChunk())
                    .append(", payloadLength=")
                    .append(this.payload.length)
                    .append("]")
                    .toString();
        }
    }
    
    /**
     * This class represents the AckMessage message.
     * 
     * @hide
     */
    public static class AckMessage {
        private final short flags;
        private final int transactionId;
        private final long ackCount;
        private final long windowSize;
        
        /**
         * Mirrors getAckMessage: the ack count is read from bytes 4–7 and the window size from
         * bytes 8–11.
         */
        private	AckMessage(byte[] data) {
        	if (data == null || data.length < 12)
        		throw new IllegalArgumentException("Ack message too short");
        	this.flags = data[1];
        	this.transactionId = HexUtils.byteArrayToInt(data, 2, 2);
        	this.ackCount = HexUtils.byteArrayToInt(data, 4, 4);
        	this.windowSize = HexUtils.byteArrayToInt(data, 4, 8);
        }
        
        public boolean isRequest() {
        	if ((this.flags & FLAGS_IS_REQUEST) > 0)
        		return true;
        	return false;
        }
        
        public int getTransactionId() {
        	return transactionId;
        }
        
        public long getAckCount() {
        	return ackCount;
        }
        
        public long getWindowSize() {
        	return windowSize;
        }
 
        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return new StringBuffer("AckMessage [flags=")
                    .append(this.flags)
                    .append(", transactionId=")
                    .append(this.transactionId)
                    .append(", isRequest=")
                    .append(this.isRequest())
                    .append(", ackCount=")
                    .append(this.ackCount)
                    .append(", windowSize=")
                    .append(this.windowSize)
                    .append("]")
                    .toString();
        }
    }
    
    /**
     * This class represents the ErrorMessage message.
     * 
     * @hide
     */
    public static class ErrorMessage {
        private final short flags;
        private final short errorCode;
        private final int transactionId;
        
        /**
         * Reads only the first 5 bytes; extra trailing bytes are ignored.
         */
        private	ErrorMessage(byte[] data) {
        	if (data == null || data.length < 5)
        		throw new IllegalArgumentException("Error message too short");
        	this.flags = data[1];
        	this.transactionId = HexUtils.byteArrayToInt(data, 2, 2);
        	// Stored as a signed byte, so the codes in MessagingFacilityError keep their values;
        	// the code can be mapped with MessagingFacilityError.getByValue.
        	this.errorCode = data[4];
        }
        
        public boolean isRequest() {
        	if ((this.flags & FLAGS_IS_REQUEST) > 0)
        		return true;
        	return false;
        }
        
        /**
         * Tests bit 4, which getErrorMessage sets when fromMessageSender is true.
         */
        public boolean isMessageFromSender() {
        	if ((this.flags & FLAGS_FROM_MESSAGE_SENDER) > 0)
        		return true;
        	return false;
        }
        
        public int getTransactionId() {
        	return transactionId;
        }
        
        public short getErrorCode() {
        	return errorCode;
        }
 
        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return new StringBuffer("ErrorMessage [flags=")
                    .append(this.flags)
                    .append(", transactionId=")
                    .append(this.transactionId)
                    .append(", isRequest")
                    .append(this.isRequest())
                    .append(", isMessageFromSender= ")
                    .append(this.isMessageFromSender())
                    .append(", errorCode=")
                    .append(this.errorCode)
                    .append("]")
                    .toString();
        }
    }
}
