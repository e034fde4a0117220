package com.pelviza.connector.java.core.facilities.rci;

import com.pelviza.connector.java.core.compression.CompressionAlgorithm;
import com.pelviza.connector.java.core.utils.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.sf.jazzlib.Deflater;

/**
 * Splits an RCI reply payload into start, data block and end packets.
 */
public class RCIReply implements RCIConstants {
	private InputStream payload;
	private int maxPacketSize;
	private int uncompressedSize;
	private int compressedSize;
	private boolean isStartPacket;
	private boolean isEndPacket;
	private byte startOpCode;
	private byte dataBlockOpCode;
	private byte endOpCode;
	
	private CompressionAlgorithm compression;

	/**
	 * Class constructor.
	 * <p>
	 * Instantiates a new <code>RCIReply</code> object with the provided data.
	 * 
	 * @param payload
	 *            Bytes of the RCI message.
	 * @param maxPacketSize
	 *            Maximum packet size of the RCI message.
	 * @param compression
	 *            Compression algorithm to apply to the payload.
	 */
	public RCIReply(byte[] payload, int maxPacketSize, CompressionAlgorithm compression) {
		// Eleven bytes is the largest header (10 bytes when compressed) plus at least one payload
		// byte.
		this.maxPacketSize = maxPacketSize < 11 ? 11 : maxPacketSize;
		this.compression = compression;
		// The original size is taken before compress(), which may replace the stored payload.
		this.uncompressedSize = payload.length;
		compress(payload);
		isStartPacket = true;
		initialize((byte) 4, (byte) 5, (byte) 6);
	}

	/**
	 * Sets the opcodes used for the start, data block and end packets.
	 * 
	 * @param startOpCode The opcode of the start packet
	 * @param dataBlockOpcode The opcode of the data block packets
	 * @param endOpCode The opcode of the end packet
	 */
	private void initialize(byte startOpCode, byte dataBlockOpcode, byte endOpCode) {
		this.startOpCode = startOpCode;
		this.dataBlockOpCode = dataBlockOpcode;
		this.endOpCode = endOpCode;
	}

	/**
	 * Returns the next packet from the payload. The first packet is the header, 
	 * subsequent packets are RCI payload until the remaining payload fits in 
	 * one packet together with its opcode, and then the final packet with the 
	 * end code is returned containing all of the remaining message payload.
	 * 
	 * @return next packet from the payload or <code>null</code> if there are no more packets left
	 */
	public byte[] getNextPacket() {
		try {
			byte[] packet = (byte[]) null;

			// An empty payload yields null at once, so no start packet is ever sent for it.
			if (payload == null || payload.available() == 0) {
				packet = (byte[]) null;
			} else if (isStartPacket) {
				isStartPacket = false;
				packet = getStartPacket();
			} else if (isEndPacket) {
				isEndPacket = false;
				packet = getEndPacket();
			} else {
				packet = getDataBlockPacket();
			}

			// The end flag is set once the rest fits with its opcode. For example, max 100 and 250
			// raw bytes give a 6-byte header with 94 bytes, then 99, then an end packet of 58. If
			// the start packet takes everything, the next call returns null and no end packet is
			// sent.
			if (payload != null && payload.available() + 1 <= maxPacketSize) {
				isEndPacket = true;
			}

			return packet;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private void compress(byte[] data) {
		// No compression sends the bytes unchanged; zlib deflates them.
		switch (this.compression.getId()) {
		case CompressionAlgorithm.ID_NONE:
			this.payload = new ByteArrayInputStream(data);
			break;

		case CompressionAlgorithm.ID_ZLIB:
			compressUsingZlib(data);
			break;

		default:
			throw new RuntimeException("Unsupported compression algortihm specified");
		}
	}

	private void compressUsingZlib(byte[] data) {
		// The buffer is the size of the input, so output that would not be smaller gets cut short
		// and then hits the fallback below.
		byte[] compressed = new byte[data.length];

		Deflater compressor = new Deflater();
		compressor.setInput(data);
		compressor.finish();

		// Try to compress the data
		this.compressedSize = compressor.deflate(compressed);

		if (this.compressedSize >= data.length) {
			// If the compressed data does no save space then use no compression
			this.compression = CompressionAlgorithm.ALGORITHM_NONE;
			this.compressedSize = data.length;
			this.payload = new ByteArrayInputStream(data);
		} else {
			this.payload = new ByteArrayInputStream(compressed, 0, this.compressedSize);
		}
	}

	private byte[] getStartPacket() throws IOException {
		int packetSize = maxPacketSize;
		int headerSize = getStartPacketHeaderSize();

		if (payload.available() <= maxPacketSize - headerSize) {
			packetSize = headerSize + payload.available();
		}

		byte[] packet = new byte[packetSize];
		writeStartPacketHeader(packet);

		payload.read(packet, headerSize, packetSize - headerSize);

		return packet;
	}

	private byte[] getDataBlockPacket() throws IOException {
		byte[] packet = new byte[maxPacketSize];
		packet[0] = dataBlockOpCode;
		payload.read(packet, 1, packet.length - 1);
		return packet;
	}

	private byte[] getEndPacket() throws IOException {
		int packetSize = payload.available() + 1;
		byte[] packet = new byte[packetSize];
		packet[0] = endOpCode;
		payload.read(packet, 1, payload.available());
		return packet;
	}

	private void writeStartPacketHeader(byte[] packet) {
		packet[0] = startOpCode;

		packet[1] = (byte) compression.getId();
		ByteUtils.setMultiByte(packet, 2, 4, this.uncompressedSize);

		if (this.compression != CompressionAlgorithm.ALGORITHM_NONE) {
			// The compressed size is written only when compression is in use, which matches the
			// 10-byte header size.
			ByteUtils.setMultiByte(packet, 6, 4, this.compressedSize);
		}
	}

	private int getStartPacketHeaderSize() {
		int size = 6;

		return compression == CompressionAlgorithm.ALGORITHM_NONE ? size : size + 4;
	}
}
