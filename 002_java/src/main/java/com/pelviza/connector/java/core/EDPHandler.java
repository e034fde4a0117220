package com.pelviza.connector.java.core;

import com.pelviza.connector.java.core.events.ConnectionEvent;
import com.pelviza.connector.java.core.facilities.Facility;
import com.pelviza.connector.java.core.facilities.clientloopback.ClientLoopbackFacility;
import com.pelviza.connector.java.core.facilities.connectioncontrol.ConnectionControlFacility;
import com.pelviza.connector.java.core.facilities.connectioncontrol.ConnectionRedirectRequest;
import com.pelviza.connector.java.core.facilities.firmware.FirmwareFacility;
import com.pelviza.connector.java.core.facilities.firmware.FirmwareHook;
import com.pelviza.connector.java.core.facilities.messaging.FileSystemHook;
import com.pelviza.connector.java.core.facilities.messaging.MessagingFacility;
import com.pelviza.connector.java.core.facilities.rci.RCIFacility;
import com.pelviza.connector.java.core.facilities.rci.RCIHook;
import com.pelviza.connector.java.core.facilities.serverloopback.ServerLoopbackFacility;
import com.pelviza.connector.java.core.layers.CommunicationLayer;
import com.pelviza.connector.java.core.layers.ConnectionLayer;
import com.pelviza.connector.java.core.layers.DiscoveryLayer;
import com.pelviza.connector.java.core.network.ISocket;
import com.pelviza.connector.java.core.utils.ByteUtils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the EDP session with the server.
 * <p>
 * {@link #start()} connects, on a thread of its own, to the server of the preferences (port 3197,
 * or 3199 over SSL) and has the connection layers set the session up, from the communication layer
 * to the discovery layer. It then reads frames: while the session is set up each one goes to the
 * current layer, on a thread of its own since a layer may wait for the next frame; once the
 * discovery layer is current, payload frames go to the facility whose code they carry. Frames are
 * written by a {@link SocketWriter}. If nothing arrives for as long as the server's keep-alive time
 * times the wait count, the connection is taken as lost.
 */
public class EDPHandler {

	private static final int PORT = 3197;
	private static final int SSL_PORT = 3199;
	private static final int TYPE_KEEP_ALIVE = 0x30;
	private static final int TYPE_PAYLOAD = 0x40;

	private AbstractCloudConnector connector;

	private MessagingFacility messagingFacility;
	private RCIFacility rciFacility;
	private FirmwareFacility firmwareFacility;
	private ConnectionControlFacility connectionControlFacility;
	private ClientLoopbackFacility clientLoopbackFacility;
	private ServerLoopbackFacility serverLoopbackFacility;

	private volatile boolean running = false;
	private volatile boolean starting = false;
	private volatile ConnectionLayer currentLayer;

	/** Stands for the current connection; a reader or timer of an older one ends. */
	private volatile Object connection;
	private ISocket socket;
	private SocketWriter socketWriter;
	private WriteKeepAliveTimer writeKeepAliveTimer;
	private Timer keepAliveTimer;
	private TimerTask readKeepAliveTask;
	/** Milliseconds without a frame after which the current connection is taken as lost. */
	private long readKeepAliveTimeout;
	private Timer reconnectTimer;

	private ConnectionRedirectRequest redirectRequest;

	private long rxBytes = 0;
	/** Bytes written by the socket writers of earlier connections. */
	private long txBytes = 0;

	public EDPHandler(AbstractCloudConnector connector, RCIHook rciHook, FileSystemHook fileSystemHook,
			FirmwareHook firmwareHook) {
		this.connector = connector;
		this.writeKeepAliveTimer = new WriteKeepAliveTimer(this);
		this.messagingFacility = new MessagingFacility(this, fileSystemHook);
		this.connectionControlFacility = new ConnectionControlFacility(this);
		this.clientLoopbackFacility = new ClientLoopbackFacility(this);
		this.serverLoopbackFacility = new ServerLoopbackFacility(this);
		if (connector.getPreferencesManager().isRCIEnabled())
			this.rciFacility = new RCIFacility(this, rciHook, fileSystemHook);
		if (connector.getPreferencesManager().isFirmwareUpdateEnabled())
			this.firmwareFacility = new FirmwareFacility(this, firmwareHook);
	}

	public AbstractCloudConnector getConnector() {
		return connector;
	}

	/**
	 * Starts connecting on a thread of its own, to the redirected address when the server asked for
	 * a redirection, and returns.
	 */
	public synchronized void start() {
		cancelReconnect();
		starting = true;
		running = false;
		connector.notifyEvent(ConnectionEvent.newStartingConnectionEvent());
		new Thread("EDP connection") {
			public void run() {
				connect();
			}
		}.start();
	}

	private void connect() {
		boolean secure = connector.getPreferencesManager().isSecureConnectionEnabled();
		String[] addresses = getAddresses();
		ISocket newSocket = null;
		InputStream in = null;
		for (int i = 0; i < addresses.length && newSocket == null; i++) {
			try {
				ISocket candidate = secure ? connector.getNetworkManager().getSSLSocket(addresses[i], SSL_PORT)
						: connector.getNetworkManager().getSocket(addresses[i], PORT);
				// The connection opens with its first stream.
				in = candidate.getInputStream();
				newSocket = candidate;
				if (i < addresses.length - 1) {
					redirectRequest.setRedirected(true);
					redirectRequest.setRedirectedURL(addresses[i]);
					redirectRequest.setAddress1Used(addresses[i].equals(redirectRequest.getAddress1()));
					redirectRequest.setAddress2Used(addresses[i].equals(redirectRequest.getAddress2()));
				}
			} catch (Exception e) {
				connector.getLogger().logSystemError("Cannot connect to " + addresses[i] + ": " + e.getMessage());
			}
		}
		if (addresses.length > 1 && !redirectRequest.gotRedirected())
			redirectRequest.setErrorRedirecting(true);
		Object newConnection = new Object();
		synchronized (this) {
			if (!starting) {
				close(newSocket);
				return;
			}
			if (newSocket == null) {
				starting = false;
				connector.notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_UNABLE_TO_CONNECT));
				reconnect();
				return;
			}
			connection = newConnection;
			socket = newSocket;
			socketWriter = new SocketWriter(this);
			socketWriter.start();
			keepAliveTimer = new Timer();
			readKeepAliveTimeout = 1000L * connector.getPreferencesManager().getServerKeepAliveTime()
					* connector.getPreferencesManager().getWaitTimes();
			restartReadKeepAliveTimer();
			currentLayer = new CommunicationLayer(this);
		}
		currentLayer.sessionInitalization();
		read(new DataInputStream(in), newConnection);
	}

	/**
	 * Returns the addresses to try in turn: those of a redirection not yet tried, or the one it led
	 * to, and last the server of the preferences.
	 */
	private String[] getAddresses() {
		String server = connector.getPreferencesManager().getURLString();
		ConnectionRedirectRequest redirect = redirectRequest;
		if (redirect == null)
			return new String[] {server};
		if (redirect.gotRedirected())
			return new String[] {redirect.getRedirectURL(), server};
		if (redirect.errorRedirecting())
			return new String[] {server};
		if (redirect.getAddress2() == null)
			return new String[] {redirect.getAddress1(), server};
		return new String[] {redirect.getAddress1(), redirect.getAddress2(), server};
	}

	private void read(DataInputStream in, Object readConnection) {
		try {
			while (connection == readConnection) {
				byte[] frame = new byte[4];
				in.readFully(frame, 0, 4);
				int length = ByteUtils.getMultiByte(frame, 2, 2);
				byte[] message = new byte[4 + length];
				System.arraycopy(frame, 0, message, 0, 4);
				in.readFully(message, 4, length);
				synchronized (this) {
					rxBytes += message.length;
					if (connection == readConnection)
						restartReadKeepAliveTimer();
				}
				if (connector.getLogger().logPackets())
					connector.getLogger().logSystemDebug("[Packet received]" + ByteUtils.toHexString(message));
				dispatch(new EDPMessage(message));
			}
		} catch (Exception e) {
			connectionLost(readConnection, e.getMessage());
		}
	}

	/**
	 * Stops and reconnects, unless the connection that was lost is no longer the current one.
	 */
	private void connectionLost(Object lostConnection, String reason) {
		if (connection != lostConnection)
			return;
		connector.getLogger().logSystemError("Connection lost: " + reason);
		stop();
		connector.notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_CONNECTION_LOST));
		reconnect();
	}

	private void dispatch(final EDPMessage message) {
		final ConnectionLayer layer = currentLayer;
		if (message.getType() == TYPE_KEEP_ALIVE) {
			return;
		} else if (message.getType() == TYPE_PAYLOAD && layer instanceof DiscoveryLayer) {
			Facility facility = getFacility(ByteUtils.byteArrayToInt(message.getMessage(), 4));
			if (facility != null)
				facility.handleMessage(message.getMessage());
			else
				connector.getLogger().logSystemError("Frame for an unknown facility: " + ByteUtils.toHexString(message.getMessage()));
		} else {
			new Thread("EDP session setup") {
				public void run() {
					layer.handleMessage(message);
				}
			}.start();
		}
	}

	private Facility getFacility(int facilityCode) {
		Facility[] facilities = {messagingFacility, rciFacility, firmwareFacility, connectionControlFacility,
				clientLoopbackFacility, serverLoopbackFacility};
		for (int i = 0; i < facilities.length; i++) {
			if (facilities[i] != null && facilities[i].getFacilityCode() == facilityCode)
				return facilities[i];
		}
		return null;
	}

	/**
	 * Closes the session. A connection that was up or coming up is reported disconnected. A
	 * reconnection that was waiting is called off.
	 */
	public void stop() {
		boolean wasConnected;
		synchronized (this) {
			cancelReconnect();
			wasConnected = running || starting;
			running = false;
			starting = false;
			connection = null;
			writeKeepAliveTimer.stopTimer();
			if (keepAliveTimer != null) {
				keepAliveTimer.cancel();
				keepAliveTimer = null;
			}
			if (socketWriter != null) {
				txBytes += socketWriter.getTXBytes();
				socketWriter.stopThread();
				socketWriter = null;
			}
			close(socket);
			socket = null;
		}
		if (wasConnected)
			connector.notifyEvent(ConnectionEvent.newDisconnectedEvent());
	}

	private void close(ISocket oldSocket) {
		if (oldSocket != null) {
			try {
				oldSocket.close();
			} catch (Exception e) {
				connector.getLogger().logException(e);
			}
		}
	}

	/**
	 * Starts again after the reconnect time of the preferences, when they allow reconnecting.
	 */
	public synchronized void reconnect() {
		if (!connector.getPreferencesManager().isReconnectEnabled())
			return;
		cancelReconnect();
		reconnectTimer = new Timer();
		reconnectTimer.schedule(new TimerTask() {
			public void run() {
				if (!isRunning() && !isStarting())
					start();
			}
		}, connector.getPreferencesManager().getReconnectTime() * 1000L);
	}

	private void cancelReconnect() {
		if (reconnectTimer != null) {
			reconnectTimer.cancel();
			reconnectTimer = null;
		}
	}

	/**
	 * Called once the server's messaging capabilities arrived: the session is up.
	 */
	public synchronized void startFinished() {
		if (starting) {
			starting = false;
			running = true;
		}
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isStarting() {
		return starting;
	}

	/**
	 * Queues a frame for the server.
	 */
	public synchronized void writeMessage(byte[] message) {
		if (socketWriter != null)
			socketWriter.write(message);
	}

	public OutputStream getOutputStream() throws Exception {
		return socket.getOutputStream();
	}

	public ConnectionLayer getCurrentLayer() {
		return currentLayer;
	}

	public void setCurrentLayer(ConnectionLayer layer) {
		this.currentLayer = layer;
	}

	public void startWriteKeepAliveTimer() {
		writeKeepAliveTimer.startTimer();
	}

	public void restartWriteKeepAliveTimer() {
		if (currentLayer instanceof DiscoveryLayer)
			writeKeepAliveTimer.restartTimer();
	}

	/**
	 * Takes the connection as lost when nothing arrives for the server's keep-alive time times the
	 * wait count.
	 */
	private void restartReadKeepAliveTimer() {
		if (readKeepAliveTask != null)
			readKeepAliveTask.cancel();
		final Object watchedConnection = connection;
		readKeepAliveTask = new TimerTask() {
			public void run() {
				connectionLost(watchedConnection, "no keep-alive from the server");
			}
		};
		keepAliveTimer.schedule(readKeepAliveTask, readKeepAliveTimeout);
	}

	public synchronized long getRXBytes() {
		return rxBytes;
	}

	public synchronized void resetRXBytes() {
		rxBytes = 0;
	}

	public synchronized long getTXBytes() {
		return txBytes + (socketWriter != null ? socketWriter.getTXBytes() : 0);
	}

	public synchronized void resetTXBytes() {
		txBytes = 0;
		if (socketWriter != null)
			socketWriter.resetTXBytes();
	}

	public ConnectionRedirectRequest getRedirectRequest() {
		return redirectRequest;
	}

	public void setRedirectRequest(ConnectionRedirectRequest redirectRequest) {
		this.redirectRequest = redirectRequest;
	}

	public void setConnectorRestrictionLevel(RestrictionLevel restrictionLevel) {
		connector.setRestrictionLevel(restrictionLevel);
		connector.getLogger().logSystemInfo("Restriction level: " + restrictionLevel);
	}

	public MessagingFacility getMessagingFacility() {
		return messagingFacility;
	}

	public RCIFacility getRCIFacility() {
		return rciFacility;
	}

	public FirmwareFacility getFirmwareFacility() {
		return firmwareFacility;
	}

	public ConnectionControlFacility getConnectionControlFacility() {
		return connectionControlFacility;
	}
}
