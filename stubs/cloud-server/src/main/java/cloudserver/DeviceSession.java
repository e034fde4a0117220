/*
 * Part of the cloud server stand-in (see CloudServer): the EDP session with one connector. Frames
 * are a 2-byte type and a 2-byte length, then the payload; payload frames (type 0x40) of the
 * facilities start with the 4-byte facility code.
 */
package cloudserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

class DeviceSession {

	static final int TYPE_VERSION = 0x04;
	static final int TYPE_VERSION_OK = 0x10;
	static final int TYPE_VERSION_BAD = 0x11;
	static final int TYPE_RX_KEEP_ALIVE = 0x20;
	static final int TYPE_TX_KEEP_ALIVE = 0x21;
	static final int TYPE_WAIT_COUNT = 0x22;
	static final int TYPE_KEEP_ALIVE = 0x30;
	static final int TYPE_PAYLOAD = 0x40;

	static final int FACILITY_FIRMWARE = 0x70;
	static final int FACILITY_RCI = 0xA0;
	static final int FACILITY_MESSAGING = 0xC0;
	static final int FACILITY_CLIENT_LOOPBACK = 0xFF00;
	static final int FACILITY_SERVER_LOOPBACK = 0xFF01;
	static final int FACILITY_CONNECTION_CONTROL = 0xFFFF;

	private static final int RCI_PACKET_SIZE = 1400;
	private static final int FIRMWARE_BLOCK_SIZE = 1024;

	private final CloudServer server;
	private final Socket socket;
	private final boolean refuseVersion;
	private final OutputStream out;
	private final Messaging messaging;
	private final Timer keepAlive = new Timer(true);
	private volatile boolean connected = false;
	private boolean discovery = false;

	private ByteArrayOutputStream rciReply;
	private int rciReplySize;
	private boolean rciReplyCompressed;

	private int firmwareTarget = -1;
	private byte[] firmware;

	DeviceSession(CloudServer server, Socket socket, boolean refuseVersion) throws IOException {
		this.server = server;
		this.socket = socket;
		this.refuseVersion = refuseVersion;
		this.out = socket.getOutputStream();
		this.messaging = new Messaging(this);
	}

	void start() {
		Thread reader = new Thread(this::read, "device session");
		reader.setDaemon(true);
		reader.start();
	}

	boolean isConnected() {
		return connected;
	}

	void close() {
		keepAlive.cancel();
		try {
			socket.close();
		} catch (IOException e) {
			// Already closed.
		}
	}

	void print(String text) {
		server.print(text);
	}

	private void read() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				int type = in.readUnsignedShort();
				byte[] payload = new byte[in.readUnsignedShort()];
				in.readFully(payload);
				handleFrame(type, payload);
			}
		} catch (IOException e) {
			// The device or the server closed the connection.
		} catch (RuntimeException e) {
			print("Malformed frame from the device: " + e);
		}
		if (connected || discovery)
			print("Device disconnected.");
		connected = false;
		close();
	}

	synchronized void send(int type, byte[] payload) throws IOException {
		ByteBuffer frame = ByteBuffer.allocate(4 + payload.length);
		frame.putShort((short) type).putShort((short) payload.length).put(payload);
		out.write(frame.array());
		out.flush();
	}

	void sendFacility(int facility, byte[] data) throws IOException {
		send(TYPE_PAYLOAD, ByteBuffer.allocate(4 + data.length).putInt(facility).put(data).array());
	}

	private void handleFrame(int type, byte[] payload) throws IOException {
		switch (type) {
		case TYPE_VERSION:
			int version = ByteBuffer.wrap(payload).getInt();
			print("Device protocol version " + version + (refuseVersion ? ": refused" : ""));
			send(refuseVersion ? TYPE_VERSION_BAD : TYPE_VERSION_OK, new byte[0]);
			return;
		case TYPE_RX_KEEP_ALIVE:
			int interval = ByteBuffer.wrap(payload).getShort() & 0xFFFF;
			print("Server keep-alive every " + interval + " s asked");
			keepAlive.schedule(new TimerTask() {
				public void run() {
					try {
						send(TYPE_KEEP_ALIVE, new byte[0]);
					} catch (IOException e) {
						cancel();
					}
				}
			}, interval * 1000L, interval * 1000L);
			return;
		case TYPE_TX_KEEP_ALIVE:
			print("Device keep-alive every " + (ByteBuffer.wrap(payload).getShort() & 0xFFFF) + " s");
			return;
		case TYPE_WAIT_COUNT:
			print("Keep-alives that may be missed: " + (payload[1] & 0xFF));
			return;
		case TYPE_KEEP_ALIVE:
			print("Keep-alive from the device");
			return;
		case TYPE_PAYLOAD:
			handlePayload(payload);
			return;
		default:
			print("Frame of unknown type 0x" + Integer.toHexString(type) + ": " + hex(payload));
		}
	}

	private void handlePayload(byte[] payload) throws IOException {
		int opcode = payload[0] & 0xFF;
		if (!discovery && opcode == 0x00 && payload.length == 4) {
			print("Device EDP version 0x" + Integer.toHexString(ByteBuffer.wrap(payload).getShort(2) & 0xFFFF));
			send(TYPE_PAYLOAD, new byte[] {0x00, 0x00});
			return;
		}
		if (!discovery && opcode >= 0x80) {
			handleSecurity(payload);
			return;
		}
		discovery = true;
		if (opcode == 0x00 && payload.length >= 2 && payload[1] >= 0x04 && payload[1] <= 0x06) {
			handleDiscovery(payload);
			return;
		}
		int facility = ByteBuffer.wrap(payload).getInt();
		byte[] data = Arrays.copyOfRange(payload, 4, payload.length);
		switch (facility) {
		case FACILITY_MESSAGING:
			messaging.handle(data);
			break;
		case FACILITY_RCI:
			handleRCI(data);
			break;
		case FACILITY_FIRMWARE:
			handleFirmware(data);
			break;
		case FACILITY_CONNECTION_CONTROL:
			handleConnectionControl(data);
			break;
		case FACILITY_CLIENT_LOOPBACK:
			print("Client loopback echo: " + new String(data, StandardCharsets.ISO_8859_1));
			break;
		default:
			print("Frame for facility 0x" + Integer.toHexString(facility) + ": " + hex(data));
		}
	}

	private void handleSecurity(byte[] payload) throws IOException {
		switch (payload[0] & 0xFF) {
		case 0x80:
			print("Device authentication: " + (payload[1] == 2 ? "password" : "none"));
			break;
		case 0x81:
			print("Device ID " + deviceID(Arrays.copyOfRange(payload, 1, 17)));
			break;
		case 0x86:
			print("Device server URL " + new String(payload, 3, payload[2] & 0xFF, StandardCharsets.ISO_8859_1));
			break;
		case 0x88:
			// The password is only announced here and never checked, so this stub lets any device
			// in, while a real cloud server would verify it before the session goes on.
			print("Device password received");
			break;
		case 0x89:
			byte[] deviceID = new byte[17];
			deviceID[0] = (byte) 0x81;
			System.arraycopy(payload, 1, deviceID, 5, 4);
			deviceID[16] = 1;
			print("Provisioning for vendor " + hex(Arrays.copyOfRange(payload, 1, 5)) + ": device ID "
					+ deviceID(Arrays.copyOfRange(deviceID, 1, 17)));
			send(TYPE_PAYLOAD, deviceID);
			break;
		default:
			print("Security frame " + hex(payload));
		}
	}

	private void handleDiscovery(byte[] payload) throws IOException {
		switch (payload[1]) {
		case 0x04:
			print("Device type " + new String(payload, 4, payload[3] & 0xFF, StandardCharsets.ISO_8859_1));
			break;
		case 0x06:
			print("Vendor ID " + hex(Arrays.copyOfRange(payload, 2, payload.length)));
			break;
		default:
			connected = true;
			messaging.sendCapabilities();
			print("Device discovery done");
		}
	}

	private static String deviceID(byte[] id) {
		String text = hex(id);
		return text.substring(0, 8) + "-" + text.substring(8, 16) + "-" + text.substring(16, 24) + "-" + text.substring(24);
	}

	static String hex(byte[] data) {
		return HexFormat.of().withUpperCase().formatHex(data);
	}

	void command(String line) throws Exception {
		String[] words = line.split("\\s+", 3);
		String name = words[0];
		String argument = line.substring(name.length()).trim();
		switch (name) {
		case "rci" -> sendRCI(argument.getBytes(StandardCharsets.UTF_8), false);
		case "rci-zlib" -> sendRCI(argument.getBytes(StandardCharsets.UTF_8), true);
		case "rci-file" -> sendRCI(Files.readAllBytes(Path.of(argument)), false);
		case "devreq" -> messaging.sendDeviceRequest(words[1], words.length > 2 ? words[2] : "");
		case "fs-ls" -> messaging.sendFileSystemRequest(Messaging.FS_LIST, argument, new byte[0]);
		case "fs-get" -> messaging.sendFileSystemRequest(Messaging.FS_GET, argument, new byte[0]);
		case "fs-rm" -> messaging.sendFileSystemRequest(Messaging.FS_REMOVE, argument, new byte[0]);
		case "fs-put" -> messaging.sendFileSystemRequest(Messaging.FS_PUT, words[1],
				(words.length > 2 ? words[2] : "").getBytes(StandardCharsets.ISO_8859_1));
		case "echo" -> messaging.sendRequest(Messaging.ECHO_SERVICE, argument.getBytes(StandardCharsets.ISO_8859_1), "echo");
		case "fw-info" -> sendFacility(FACILITY_FIRMWARE, new byte[] {0x01, (byte) Integer.parseInt(argument)});
		case "fw-download" -> downloadFirmware(Integer.parseInt(words[1]), words[2]);
		case "fw-complete" -> completeFirmware();
		case "fw-abort" -> sendFacility(FACILITY_FIRMWARE,
				new byte[] {0x07, (byte) firmwareTarget, (byte) (argument.isEmpty() ? 0 : Integer.parseInt(argument))});
		case "fw-reset" -> sendFacility(FACILITY_FIRMWARE, new byte[] {0x0A, (byte) Integer.parseInt(argument)});
		case "loopback" -> sendFacility(FACILITY_CLIENT_LOOPBACK, argument.getBytes(StandardCharsets.ISO_8859_1));
		case "server-loopback" -> sendFacility(FACILITY_SERVER_LOOPBACK, argument.getBytes(StandardCharsets.ISO_8859_1));
		case "redirect" -> sendRedirect(argument.split("\\s+"));
		case "disconnect" -> sendFacility(FACILITY_CONNECTION_CONTROL, new byte[] {0x00});
		case "reboot" -> sendFacility(FACILITY_CONNECTION_CONTROL, new byte[] {0x06});
		case "restrict" -> sendFacility(FACILITY_CONNECTION_CONTROL, new byte[] {0x07, (byte) Integer.parseInt(argument)});
		default -> print("Unknown command: " + name + "\n" + CloudServer.HELP);
		}
	}

	// RCI: a request goes out in a start frame (opcode 1, compression, uncompressed size, the
	// compressed size when compressed), data frames (2) and an end frame (3); the reply comes back
	// with opcodes 4 to 6. Opcode 7 tells the compression the device takes.

	private void sendRCI(byte[] request, boolean compress) throws IOException {
		byte[] data = compress ? deflate(request) : request;
		ByteBuffer header = ByteBuffer.allocate(compress ? 10 : 6);
		header.put((byte) 0x01).put((byte) (compress ? 0xFF : 0x00)).putInt(request.length);
		if (compress)
			header.putInt(data.length);
		int offset = Math.min(data.length, RCI_PACKET_SIZE - header.capacity());
		sendFacility(FACILITY_RCI, concat(header.array(), Arrays.copyOfRange(data, 0, offset)));
		while (offset < data.length) {
			int end = Math.min(data.length, offset + RCI_PACKET_SIZE - 1);
			byte opcode = end == data.length ? (byte) 0x03 : (byte) 0x02;
			sendFacility(FACILITY_RCI, concat(new byte[] {opcode}, Arrays.copyOfRange(data, offset, end)));
			offset = end;
		}
		print("RCI request sent" + (compress ? " (zlib)" : ""));
	}

	private void handleRCI(byte[] data) {
		switch (data[0]) {
		case 0x07:
			print("Device RCI compression: " + (data[1] > 0 ? "zlib" : "none"));
			return;
		case 0x04:
			rciReplyCompressed = data[1] != 0;
			rciReplySize = ByteBuffer.wrap(data, 2, 4).getInt();
			int start = rciReplyCompressed ? 10 : 6;
			if (rciReplyCompressed)
				rciReplySize = ByteBuffer.wrap(data, 6, 4).getInt();
			rciReply = new ByteArrayOutputStream();
			rciReply.write(data, start, data.length - start);
			break;
		case 0x05:
		case 0x06:
			rciReply.write(data, 1, data.length - 1);
			break;
		default:
			print("RCI frame " + hex(data));
			return;
		}
		if (rciReply.size() >= rciReplySize || data[0] == 0x06) {
			byte[] reply = rciReply.toByteArray();
			if (rciReplyCompressed)
				reply = inflate(reply);
			print("RCI reply" + (rciReplyCompressed ? " (zlib)" : "") + ": " + new String(reply, StandardCharsets.UTF_8));
		}
	}

	// Firmware: opcodes of the device's firmware facility.

	private void downloadFirmware(int target, String file) throws IOException {
		firmware = Files.readAllBytes(Path.of(file));
		firmwareTarget = target;
		byte[] id = ("Stand-in server\n.*\n" + Path.of(file).getFileName()).getBytes(StandardCharsets.ISO_8859_1);
		ByteBuffer request = ByteBuffer.allocate(10 + id.length);
		request.put((byte) 0x03).put((byte) target).put(new byte[] {1, 0, 0, 0}).putInt(firmware.length).put(id);
		sendFacility(FACILITY_FIRMWARE, request.array());
		print("Firmware download request for target " + target + ": " + file + " (" + firmware.length + " bytes)");
	}

	private void sendFirmwareBlocks() throws IOException {
		for (int offset = 0; offset < firmware.length; offset += FIRMWARE_BLOCK_SIZE) {
			byte[] block = Arrays.copyOfRange(firmware, offset, Math.min(firmware.length, offset + FIRMWARE_BLOCK_SIZE));
			ByteBuffer frame = ByteBuffer.allocate(7 + block.length);
			frame.put((byte) 0x05).put((byte) firmwareTarget).put((byte) 1).putInt(offset).put(block);
			sendFacility(FACILITY_FIRMWARE, frame.array());
		}
		print("Firmware blocks sent; fw-complete ends the download.");
	}

	private void completeFirmware() throws IOException {
		if (firmware == null) {
			print("No firmware download was started.");
			return;
		}
		CRC32 crc = new CRC32();
		crc.update(firmware);
		ByteBuffer frame = ByteBuffer.allocate(10);
		frame.put((byte) 0x08).put((byte) firmwareTarget).putInt(firmware.length).putInt((int) crc.getValue());
		sendFacility(FACILITY_FIRMWARE, frame.array());
	}

	private void handleFirmware(byte[] data) throws IOException {
		ByteBuffer in = ByteBuffer.wrap(data);
		int opcode = in.get();
		switch (opcode) {
		case 0x00 -> {
			StringBuilder targets = new StringBuilder("Firmware targets:");
			while (in.remaining() >= 5)
				targets.append(" ").append(in.get() & 0xFF).append(" (version ").append(version(in)).append(")");
			print(targets.toString());
		}
		case 0x02 -> {
			int target = in.get() & 0xFF;
			String version = version(in);
			int size = in.getInt();
			print("Firmware target " + target + ": version " + version + ", " + size + " bytes available, ID "
					+ new String(data, 10, data.length - 10, StandardCharsets.ISO_8859_1).replace("\n", " | "));
		}
		case 0x04 -> {
			int target = in.get() & 0xFF;
			int answer = in.get();
			print("Firmware download response for target " + target + ": " + (answer == 0 ? "accepted" : "refused (" + answer + ")"));
			if (answer == 0 && target == firmwareTarget)
				sendFirmwareBlocks();
		}
		case 0x06 -> print("Firmware block ACK for target " + (in.get() & 0xFF) + " at offset " + in.getInt() + ": status " + in.get());
		case 0x07 -> print("Device aborted the firmware download of target " + (in.get() & 0xFF) + ": reason " + in.get());
		case 0x09 -> {
			int target = in.get() & 0xFF;
			String version = version(in);
			in.getInt();
			print("Firmware download complete for target " + target + ", version " + version + ": status " + in.get());
		}
		case 0x0C -> print("Firmware error for target " + (in.get() & 0xFF) + ": status " + in.get());
		default -> print("Firmware frame " + hex(data));
		}
	}

	private static String version(ByteBuffer in) {
		return (in.get() & 0xFF) + "." + (in.get() & 0xFF) + "." + (in.get() & 0xFF) + "." + (in.get() & 0xFF);
	}

	// Connection control: 0 disconnect, 3 redirect, 4 redirect report, 5 connection report, 6 reboot,
	// 7 restriction.

	private void sendRedirect(String[] addresses) throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		message.write(0x03);
		message.write(addresses.length);
		for (String address : addresses) {
			byte[] url = address.getBytes(StandardCharsets.ISO_8859_1);
			message.write(url.length >> 8);
			message.write(url.length);
			message.write(url);
		}
		sendFacility(FACILITY_CONNECTION_CONTROL, message.toByteArray());
	}

	private void handleConnectionControl(byte[] data) {
		switch (data[0]) {
		case 0x04 -> {
			int messageLength = data[2] & 0xFF;
			int urlLength = data[3 + messageLength] & 0xFF;
			String url = new String(data, 4 + messageLength, urlLength, StandardCharsets.ISO_8859_1);
			print("Redirect report: " + switch (data[1]) {
				case 0 -> "not redirected";
				case 1 -> "redirected to " + url;
				default -> "redirection failed";
			});
		}
		case 0x05 -> {
			String[] clientTypes = {"simulator", "device", "rebootable device"};
			print("Connection report: " + clientTypes[data[1]] + ", IP " + (data[14] & 0xFF) + "." + (data[15] & 0xFF) + "."
					+ (data[16] & 0xFF) + "." + (data[17] & 0xFF) + ", connection type " + data[18]);
		}
		default -> print("Connection control frame " + hex(data));
		}
	}

	static byte[] concat(byte[] first, byte[] second) {
		byte[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (!deflater.finished())
			out.write(buffer, 0, deflater.deflate(buffer));
		return out.toByteArray();
	}

	static byte[] inflate(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				if (count == 0 && inflater.needsInput())
					break;
				out.write(buffer, 0, count);
			}
		} catch (DataFormatException e) {
			throw new IllegalArgumentException("Data does not inflate", e);
		}
		return out.toByteArray();
	}
}
