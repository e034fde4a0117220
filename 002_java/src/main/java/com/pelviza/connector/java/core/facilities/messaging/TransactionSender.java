package com.pelviza.connector.java.core.facilities.messaging;

import com.pelviza.connector.java.core.compression.CompressionAlgorithm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.sf.jazzlib.Deflater;

/**
 * Sends the content of a transaction in blocks of at most the chunk size, compressed as a whole
 * first when the algorithm is zlib. No more than the receiver's window may wait for its
 * acknowledgment: once it is full, {@link #getNextPayload()} gives an empty block until an ACK
 * frees room.
 */
class TransactionSender extends Transaction {

	private InputStream content;
	/** The content as it is sent, compressed or not. */
	private InputStream data;
	private long dataSize;
	private long windowSize;
	private int maxChunkSize;
	private long sentBytes = 0;
	private long ackedBytes = 0;
	private boolean started = false;
	private boolean complete = false;

	public TransactionSender(MessagingServiceCallback service, int transactionId, CompressionAlgorithm compressionAlgorithm,
			boolean request, long windowSize, InputStream content, long contentSize, int maxChunkSize) {
		super(service, transactionId, compressionAlgorithm, request);
		this.content = content;
		this.data = content;
		this.dataSize = contentSize;
		this.windowSize = windowSize;
		this.maxChunkSize = maxChunkSize;
	}

	/**
	 * Returns the next block to send: the first call gives the block of the start message, even when
	 * it is empty. After the last block, or while the window is full, an empty block is returned.
	 */
	public byte[] getNextPayload() throws IOException {
		if (!started) {
			started = true;
			if (compressionAlgorithm == CompressionAlgorithm.ALGORITHM_ZLIB)
				compress();
		}
		long size = Math.min(Math.min(maxChunkSize, dataSize - sentBytes), windowSize - (sentBytes - ackedBytes));
		if (complete || (size <= 0 && sentBytes > 0))
			return new byte[0];
		byte[] payload = new byte[(int) size];
		int read = 0;
		while (read < payload.length) {
			int count = data.read(payload, read, payload.length - read);
			if (count < 0)
				throw new IOException("Transaction " + transactionId + " content ended after " + (sentBytes + read) + " of "
						+ dataSize + " bytes");
			read += count;
		}
		sentBytes += size;
		touch();
		if (sentBytes == dataSize) {
			complete = true;
			service.handleSendCompleted(transactionId, request, content);
		}
		return payload;
	}

	/**
	 * Returns whether the last block has been given out.
	 */
	public boolean isComplete() {
		return complete;
	}

	/**
	 * Records an acknowledgment of the first <code>ackCount</code> bytes and the receiver's window.
	 */
	public void ackReceived(long ackCount, long windowSize) {
		this.ackedBytes = ackCount;
		this.windowSize = windowSize;
		touch();
	}

	private void compress() throws IOException {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = content.read(buffer)) > 0)
			plain.write(buffer, 0, count);
		Deflater deflater = new Deflater();
		deflater.setInput(plain.toByteArray());
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		while (!deflater.finished()) {
			count = deflater.deflate(buffer);
			compressed.write(buffer, 0, count);
		}
		data = new ByteArrayInputStream(compressed.toByteArray());
		dataSize = compressed.size();
	}
}
