/*
 * Part of the cloud server stand-in (see CloudServer): the messaging facility's side of the server.
 * A transaction goes out as a start block (opcode 1: flags, transaction ID, service ID, compression,
 * data) and data blocks (2: flags, transaction ID, data), no more than the receiver's window before
 * its acknowledgment (3); errors are opcode 4. Flags: 1 request, 2 last block, 4 from the sender.
 */
package cloudserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Messaging {

	static final int ECHO_SERVICE = 0;
	static final int DATA_SERVICE = 1;
	static final int FILE_SYSTEM_SERVICE = 2;

	static final int FS_PUT = 0;
	static final int FS_GET = 1;
	static final int FS_LIST = 2;
	static final int FS_REMOVE = 3;

	private static final int FLAG_REQUEST = 1;
	private static final int FLAG_LAST = 2;
	private static final int WINDOW = 10240;
	private static final int CHUNK = 1400;

	private final DeviceSession session;
	private final Map<String, Incoming> incoming = new ConcurrentHashMap<>();
	private final Map<String, Outgoing> outgoing = new ConcurrentHashMap<>();
	/** What each request of the server asked, by transaction ID. */
	private final Map<Integer, String> requests = new ConcurrentHashMap<>();
	private int nextTransactionId = 1;
	private long deviceWindow = WINDOW;

	Messaging(DeviceSession session) {
		this.session = session;
	}

	/** The server's capabilities: version 1, the window, and zlib compression. */
	void sendCapabilities() throws IOException {
		session.sendFacility(DeviceSession.FACILITY_MESSAGING,
				ByteBuffer.allocate(10).put((byte) 0).put((byte) 0).put((byte) 1).put((byte) 0).putInt(WINDOW)
						.put((byte) 1).put((byte) 0xFF).array());
	}

	void handle(byte[] data) throws IOException {
		ByteBuffer in = ByteBuffer.wrap(data);
		int opcode = in.get();
		int flags = in.get();
		boolean request = (flags & FLAG_REQUEST) != 0;
		switch (opcode) {
		case 0 -> {
			in.get();
			in.get();
			deviceWindow = in.getInt() & 0xFFFFFFFFL;
			int algorithms = in.get();
			boolean zlib = algorithms > 0 && in.get() == (byte) 0xFF;
			in.position(9 + algorithms);
			StringBuilder services = new StringBuilder();
			for (int count = in.getShort(); count > 0; count--)
				services.append(" ").append(in.getShort());
			print("Device messaging: window " + deviceWindow + ", compression " + (zlib ? "zlib" : "none") + ", services" + services);
		}
		case 1 -> {
			int transactionId = in.getShort() & 0xFFFF;
			int serviceId = in.getShort() & 0xFFFF;
			Incoming transaction = new Incoming(transactionId, request, serviceId, in.get() != 0);
			incoming.put(key(transactionId, request), transaction);
			receive(transaction, data, 7, (flags & FLAG_LAST) != 0);
		}
		case 2 -> {
			Incoming transaction = incoming.get(key(in.getShort() & 0xFFFF, request));
			if (transaction != null)
				receive(transaction, data, 4, (flags & FLAG_LAST) != 0);
		}
		case 3 -> {
			Outgoing transaction = outgoing.get(key(in.getShort() & 0xFFFF, request));
			if (transaction != null)
				transaction.acknowledged(in.getInt() & 0xFFFFFFFFL, in.getInt() & 0xFFFFFFFFL);
		}
		case 4 -> print("Messaging error for " + (request ? "request" : "reply") + " " + (in.getShort() & 0xFFFF)
				+ ": code " + in.get());
		default -> print("Messaging frame " + DeviceSession.hex(data));
		}
	}

	private void receive(Incoming transaction, byte[] data, int offset, boolean last) throws IOException {
		transaction.content.write(data, offset, data.length - offset);
		if (!last) {
			if (transaction.content.size() - transaction.acked >= WINDOW / 2) {
				transaction.acked = transaction.content.size();
				session.sendFacility(DeviceSession.FACILITY_MESSAGING, ByteBuffer.allocate(12).put((byte) 3)
						.put((byte) (transaction.request ? FLAG_REQUEST : 0)).putShort((short) transaction.id)
						.putInt(transaction.acked).putInt(WINDOW).array());
			}
			return;
		}
		incoming.remove(key(transaction.id, transaction.request));
		byte[] content = transaction.content.toByteArray();
		if (transaction.compressed)
			content = DeviceSession.inflate(content);
		if (transaction.request && transaction.serviceId == DATA_SERVICE)
			handleUpload(transaction.id, content);
		else if (!transaction.request)
			handleReply(transaction.id, transaction.serviceId, content);
		else
			print("Request " + transaction.id + " for service " + transaction.serviceId + ": " + DeviceSession.hex(content));
	}

	/** A data service put request: opcode 0, path, parameters (content type, archive, append, transient), content. */
	private void handleUpload(int transactionId, byte[] request) throws IOException {
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(request));
		in.readUnsignedByte();
		String path = readString(in);
		String contentType = "";
		for (int count = in.readUnsignedByte(); count > 0; count--) {
			if (in.readUnsignedByte() == 0)
				contentType = readString(in);
			else
				in.readUnsignedByte();
		}
		String content = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		if (path.startsWith("/DataPoint/") && path.endsWith(".csv"))
			print("Data points of stream " + path.substring(11, path.length() - 4) + ":\n" + content.trim());
		else
			print("File " + path + " (" + contentType + ", " + content.length() + " bytes):\n" + content);
		// Every data service upload is answered as a success and its content is only printed,
		// never stored, whereas the cloud server keeps uploaded files and data points.
		send(DATA_SERVICE, transactionId, false, new byte[] {1, 0});
	}

	private void handleReply(int transactionId, int serviceId, byte[] reply) {
		String request = requests.remove(transactionId);
		if (serviceId == DATA_SERVICE) {
			print("Device request answer for " + request + " (" + (reply[1] == 0 ? "success" : "not handled") + "): "
					+ new String(reply, 2, reply.length - 2, StandardCharsets.ISO_8859_1));
		} else if (serviceId == FILE_SYSTEM_SERVICE) {
			String text = new String(reply, 2, reply.length - 2, StandardCharsets.ISO_8859_1);
			print("File system " + request + (reply[1] == 0 ? ": " : " failed: ") + text);
		} else {
			print("Echo reply: " + new String(reply, StandardCharsets.ISO_8859_1));
		}
	}

	void sendDeviceRequest(String target, String text) throws IOException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		request.write(2);
		byte[] name = target.getBytes(StandardCharsets.ISO_8859_1);
		request.write(name.length);
		request.write(name);
		request.write(0);
		request.write(text.getBytes(StandardCharsets.ISO_8859_1));
		sendRequest(DATA_SERVICE, request.toByteArray(), "target " + target);
	}

	void sendFileSystemRequest(int opcode, String path, byte[] content) throws IOException {
		byte[] name = path.getBytes(StandardCharsets.ISO_8859_1);
		byte[] request = ByteBuffer.allocate(3 + name.length + content.length).put((byte) opcode)
				.putShort((short) name.length).put(name).put(content).array();
		String[] operations = {"put", "get", "list", "remove"};
		sendRequest(FILE_SYSTEM_SERVICE, request, operations[opcode] + " " + path);
	}

	void sendRequest(int serviceId, byte[] content, String description) throws IOException {
		int transactionId;
		synchronized (this) {
			transactionId = nextTransactionId++;
		}
		requests.put(transactionId, description);
		send(serviceId, transactionId, true, content);
	}

	/**
	 * Sends a transaction, waiting for the device's acknowledgments when its window is full.
	 */
	private void send(int serviceId, int transactionId, boolean request, byte[] content) throws IOException {
		Outgoing transaction = new Outgoing();
		outgoing.put(key(transactionId, request), transaction);
		int flags = request ? FLAG_REQUEST : 0;
		int offset = Math.min(CHUNK, content.length);
		session.sendFacility(DeviceSession.FACILITY_MESSAGING, DeviceSession.concat(ByteBuffer.allocate(7).put((byte) 1)
				.put((byte) (flags | (offset == content.length ? FLAG_LAST : 0))).putShort((short) transactionId)
				.putShort((short) serviceId).put((byte) 0).array(), Arrays.copyOf(content, offset)));
		while (offset < content.length) {
			transaction.waitForWindow(offset, deviceWindow);
			int end = Math.min(content.length, offset + CHUNK);
			session.sendFacility(DeviceSession.FACILITY_MESSAGING, DeviceSession.concat(ByteBuffer.allocate(4).put((byte) 2)
					.put((byte) (flags | (end == content.length ? FLAG_LAST : 0))).putShort((short) transactionId).array(),
					Arrays.copyOfRange(content, offset, end)));
			offset = end;
		}
		outgoing.remove(key(transactionId, request));
	}

	private static String readString(DataInputStream in) throws IOException {
		byte[] text = new byte[in.readUnsignedByte()];
		in.readFully(text);
		return new String(text, StandardCharsets.ISO_8859_1);
	}

	private static String key(int transactionId, boolean request) {
		return (request ? "request " : "reply ") + transactionId;
	}

	private void print(String text) {
		session.print(text);
	}

	private static class Incoming {
		final int id;
		final boolean request;
		final int serviceId;
		final boolean compressed;
		final ByteArrayOutputStream content = new ByteArrayOutputStream();
		int acked;

		Incoming(int id, boolean request, int serviceId, boolean compressed) {
			this.id = id;
			this.request = request;
			this.serviceId = serviceId;
			this.compressed = compressed;
		}
	}

	private static class Outgoing {
		private long acked;
		private long window = WINDOW;

		synchronized void acknowledged(long count, long newWindow) {
			acked = count;
			window = newWindow;
			notifyAll();
		}

		synchronized void waitForWindow(long sent, long deviceWindow) throws IOException {
			window = Math.min(window, deviceWindow);
			long deadline = System.currentTimeMillis() + 30000;
			while (sent - acked >= window) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
					throw new IOException("No acknowledgment from the device");
				try {
					wait(left);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
		}
	}
}
