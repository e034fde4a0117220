package com.pelviza.connector.java.core.facilities.messaging;

import com.pelviza.connector.java.core.compression.CompressionAlgorithm;

import java.io.ByteArrayOutputStream;

import net.sf.jazzlib.DataFormatException;
import net.sf.jazzlib.Inflater;

/**
 * Collects the blocks of a received transaction. With the last block it inflates them when they
 * came compressed and hands the whole content to the service; a compression it does not know or
 * content that does not inflate sets the error code instead.
 */
class TransactionReceiver extends Transaction {

	private ByteArrayOutputStream received = new ByteArrayOutputStream();
	private long ackedDataSize = 0;
	private MessagingFacilityError errorCode = MessagingFacilityError.MSG_ERR_NONE;

	/**
	 * @param compressionAlgorithm The algorithm the start block names, {@code null} when it names an
	 *        unknown one.
	 */
	public TransactionReceiver(MessagingServiceCallback service, int transactionId, CompressionAlgorithm compressionAlgorithm,
			boolean request) {
		super(service, transactionId, compressionAlgorithm, request);
	}

	/**
	 * Adds a received block.
	 */
	public void receiveData(byte[] payload, boolean isLastDataChunk) {
		touch();
		if (compressionAlgorithm == null) {
			errorCode = MessagingFacilityError.MSG_ERR_DECOMPRESSION_FAILURE;
			return;
		}
		received.write(payload, 0, payload.length);
		if (!isLastDataChunk)
			return;
		byte[] content = received.toByteArray();
		if (compressionAlgorithm == CompressionAlgorithm.ALGORITHM_ZLIB) {
			content = inflate(content);
			if (content == null) {
				errorCode = MessagingFacilityError.MSG_ERR_DECOMPRESSION_FAILURE;
				return;
			}
		}
		service.handleNewChunk(transactionId, request, content, true);
	}

	private static byte[] inflate(byte[] compressed) {
		Inflater inflater = new Inflater();
		inflater.setInput(compressed);
		ByteArrayOutputStream inflated = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			int count;
			while (!inflater.finished()) {
				count = inflater.inflate(buffer);
				if (count == 0 && !inflater.finished())
					return null;
				inflated.write(buffer, 0, count);
			}
		} catch (DataFormatException e) {
			return null;
		}
		return inflated.toByteArray();
	}

	public MessagingFacilityError getErrorCode() {
		return errorCode;
	}

	/** Returns the count of bytes received so far, as they came. */
	public long getReceiveDataSize() {
		return received.size();
	}

	/** Returns the count of bytes acknowledged to the sender so far. */
	public long getAckedDataSize() {
		return ackedDataSize;
	}

	/** Records that an ACK of every byte received so far was sent. */
	public void ackSent() {
		ackedDataSize = received.size();
	}
}
