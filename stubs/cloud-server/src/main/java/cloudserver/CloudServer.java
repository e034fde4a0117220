/*
 * Stand-in for the cloud server that commands the devices (not the real server): it listens on
 * 127.0.0.1:3197, and on 3199 with TLS under a key pair that keytool makes when it starts, answers
 * the EDP session of one connector at a time, prints every message it receives, and sends the
 * requests that its typed commands ask for. "help" lists the commands.
 */
package cloudserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer {

	public static final int PORT = 3197;
	public static final int SSL_PORT = 3199;

	static final String HELP = String.join("\n",
			"Commands (paths are relative to the device's storage root):",
			"  rci <xml> | rci-zlib <xml>       send an RCI request, plain or zlib-compressed",
			"  rci-file <file>                  send the RCI request that a local file holds",
			"  devreq <target> <text>           send a device request to a data request target",
			"  fw-info <target>                 ask for a firmware target's information",
			"  fw-download <target> <file>      download a local file to a firmware target",
			"  fw-complete                      end the download with its size and CRC-32",
			"  fw-abort [<reason>]              abort the download",
			"  fw-reset <target>                ask for a firmware target's reset",
			"  fs-ls <dir> | fs-get <file> | fs-rm <file>   file system service requests",
			"  fs-put <file> <text>             put a text file through the file system service",
			"  echo <text>                      send an echo service request",
			"  loopback <text> | server-loopback <text>     send to the client or server loopback facility",
			"  redirect <address> [<address>]   redirect the connector",
			"  disconnect | reboot | restrict <level>       connection control requests",
			"  quit                             stop the server");

	private final PrintStream out;
	private final boolean refuseVersion;
	private ServerSocket plainListener;
	private ServerSocket sslListener;
	private volatile DeviceSession session;
	private final java.util.List<Thread> listeners = new java.util.ArrayList<>();

	/**
	 * @param refuseVersion Whether to refuse the connector's protocol version, as an outdated server
	 *        would.
	 */
	public CloudServer(PrintStream out, boolean refuseVersion) {
		this.out = out;
		this.refuseVersion = refuseVersion;
	}

	public static void main(String[] args) throws Exception {
		boolean refuseVersion = args.length > 0 && args[0].equals("--refuse-version");
		CloudServer server = new CloudServer(System.out, refuseVersion);
		server.start(true);
		server.print("Cloud server stand-in listening on 127.0.0.1:" + PORT + " and " + SSL_PORT + " (TLS). Type help.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit"))
			server.command(line);
		server.stop();
	}

	/**
	 * Starts listening, with TLS on its own port when asked.
	 */
	public void start(boolean tls) throws Exception {
		plainListener = bind(new ServerSocket(), PORT);
		if (tls) {
			try {
				sslListener = bind(makeSSLContext().getServerSocketFactory().createServerSocket(), SSL_PORT);
			} catch (Exception e) {
				plainListener.close();
				throw e;
			}
			listen(sslListener);
		}
		listen(plainListener);
	}

	/** Binds the listener to the port on 127.0.0.1, even while connections of an earlier one close. */
	private static ServerSocket bind(ServerSocket listener, int port) throws IOException {
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 5);
		return listener;
	}

	/**
	 * Stops listening, once the listeners' threads have ended, and closes the session.
	 */
	public void stop() throws IOException, InterruptedException {
		plainListener.close();
		if (sslListener != null)
			sslListener.close();
		for (Thread listener : listeners)
			listener.join();
		DeviceSession current = session;
		if (current != null)
			current.close();
	}

	private void listen(ServerSocket listener) {
		Thread thread = new Thread(() -> {
			try {
				while (true) {
					Socket socket = listener.accept();
					DeviceSession previous = session;
					if (previous != null)
						previous.close();
					session = new DeviceSession(this, socket, refuseVersion);
					print("Device connected from " + socket.getInetAddress().getHostAddress() + ":" + socket.getPort()
							+ (listener == sslListener ? " over TLS" : ""));
					session.start();
				}
			} catch (IOException e) {
				// The listener was closed.
			}
		}, "listener " + listener.getLocalPort());
		thread.setDaemon(true);
		thread.start();
		listeners.add(thread);
	}

	/**
	 * A key pair for TLS, made by keytool in a temporary key store with a random password.
	 */
	private SSLContext makeSSLContext() throws Exception {
		File directory = Files.createTempDirectory("cloudserver").toFile();
		File keyStoreFile = new File(directory, "server.p12");
		char[] password = Long.toHexString(new SecureRandom().nextLong()).toCharArray();
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "30", "-dname", "CN=localhost", "-storetype", "PKCS12",
				"-keystore", keyStoreFile.getPath(), "-storepass", new String(password))
				.redirectErrorStream(true).start();
		process.getInputStream().readAllBytes();
		if (process.waitFor() != 0)
			throw new IOException("keytool could not make the server's key pair");
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, password);
		}
		keyStoreFile.delete();
		directory.delete();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	/**
	 * Carries out one typed command.
	 */
	public void command(String line) {
		line = line.trim();
		if (line.isEmpty())
			return;
		if (line.equals("help")) {
			print(HELP);
			return;
		}
		DeviceSession current = session;
		if (current == null || !current.isConnected()) {
			print("No device is connected.");
			return;
		}
		try {
			current.command(line);
		} catch (Exception e) {
			print("Command failed: " + e);
		}
	}

	synchronized void print(String text) {
		out.println(text);
		out.flush();
	}
}
