/*
 * Runs the messaging protocol for one connection. It decodes incoming facility messages by their
 * first opcode byte and moves service payloads in chunks, in both directions, through windowed
 * transactions. Outgoing data goes from sendRequest or sendReply to sendTransaction, which writes
 * a start message and then data messages; handleAck releases more data as the peer acknowledges
 * it. Incoming data enters a TransactionReceiver through handleStartBlock and handleDataBlock, and
 * sendAckIfNecessary acknowledges it. Open senders and receivers live in the shared registry and
 * in the transaction timer, whose expiries come back through handleTransactionTimeout.
 */
package com.pelviza.connector.java.core.facilities.messaging;

import com.pelviza.connector.java.core.EDPHandler;
import com.pelviza.connector.java.core.compression.CompressionAlgorithm;
import com.pelviza.connector.java.core.events.ConnectionEvent;
import com.pelviza.connector.java.core.facilities.Facility;
import com.pelviza.connector.java.core.facilities.MessageImpl;

import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as the callback target of the TransactionTimer created in the constructor, which reports
 * expired transactions to handleTransactionTimeout.
 */
public class MessagingFacility
  extends Facility
  implements TransactionTimeoutHandler
{
  /**
   * Stays null until the first capabilities message is parsed. checkForMissingCapabilities and
   * handleError treat null as "not yet received", and sendTransaction reads the window size and
   * compression choice from it.
   */
  private MessagingFacilityMessageFactory.CapabilitiesMessage serverCapabilitiesMessage;
  private MessagingServiceRegistry messagingServiceRegistry;
  private TransactionTimer transactionTimer;
  /**
   * Counter behind getNextRequestTransactionId, which is reached only from the synchronized
   * sendRequest.
   */
  private int nextRequestTransactionId = 0;
  private EchoService echoService;
  /**
   * These stay null when their service is not registered: fileSystemService when no hook is given,
   * dataService when the preference is off. Their getters can therefore return null.
   */
  private DataService dataService;
  private FileSystemService fileSystemService;
  private FileSystemHook fileSystemHook;

  public MessagingFacility(EDPHandler handler, FileSystemHook directoryHook)
  {
    super(handler, 192);

    this.fileSystemHook = directoryHook;
    // Created before the services are registered and handed this object, so that timeouts are
    // delivered to handleTransactionTimeout.
    this.transactionTimer = new TransactionTimer(this);
    registerMessagingServices();
  }

  /**
   * Builds a new registry and adds the echo, file-system and data services under ids 0, 2 and 1.
   * The capabilities this side advertises are derived from the set registered here.
   */
  private void registerMessagingServices()
  {
    this.messagingServiceRegistry = new MessagingServiceRegistry();

    this.echoService = new EchoService(this);
    // Echo is always registered, and handles both requests and replies.
    registerService(0, this.echoService, true, true);

    // The file-system service handles incoming requests but not replies.
    if (this.fileSystemHook != null) {
      this.fileSystemService = new FileSystemService(this, this.fileSystemHook);
      registerService(2, this.fileSystemService, true, false);
    }

    // The data service is added only when the preferences enable it.
    if (getHandler().getConnector().getPreferencesManager().isDataServiceEnabled()) {
      this.dataService = new DataService(this);
      registerService(1, this.dataService, true, true);
    }
  }

  /**
   * Sends this side's capabilities without being asked, whereas handleCapabilities answers only
   * when the server requests a reply.
   */
  public void sendCapabilitiesMessage()
  {
    byte[] capabilities = getMessagingCapabilities();
    this.messageWriter.writeMessage(new MessageImpl(capabilities));
  }

  public EchoService getEchoService()
  {
    return this.echoService;
  }

  public DataService getDataService()
  {
    return this.dataService;
  }

  public FileSystemService getFileSystemService()
  {
    return this.fileSystemService;
  }

  protected void processMessageData(byte[] messageData)
  {
    // An empty message or an unknown opcode is dropped silently, with no error sent back.
    if (messageData.length < 1) return;
    MessagingFacilityOpcode opcode = MessagingFacilityOpcode.getByOpcode(messageData[0]);
    if (opcode == null) return;

    // While the handler is not running, only a capabilities message gets through. This lets the
    // capabilities exchange complete the connection start.
    if ((!MessagingFacilityOpcode.OPCODE_CAPABILITIES.equals(opcode)) && 
      (!this.handler.isRunning())) {
      return;
    }
    switch (opcode.getOpcode()) {
    // Receiving capabilities is what marks the connection as connected: the event fires and the
    // handler's start is finished after the message has been stored.
    case MessagingFacilityOpcode.OPCODE_CAPABILITIES_ID:
      handleCapabilities(messageData);
      this.handler.getConnector().notifyEvent(ConnectionEvent.newConnectedEvent());
      this.handler.startFinished();
      break;
    case MessagingFacilityOpcode.OPCODE_START_ID:
      handleStartBlock(messageData);
      break;
    case MessagingFacilityOpcode.OPCODE_DATA_ID:
      handleDataBlock(messageData);
      break;
    case MessagingFacilityOpcode.OPCODE_ACK_ID:
      handleAck(messageData);
      break;
    case MessagingFacilityOpcode.OPCODE_ERROR_ID:
      handleError(messageData);
    }
  }

  private void registerService(int serviceId, MessagingServiceCallback service, boolean requestHandler, boolean replyHandler)
  {
    this.messagingServiceRegistry.addService(serviceId, service, requestHandler, replyHandler);
  }

  private byte[] getMessagingCapabilities()
  {
    // Advertises the registry's listening services, and offers compression only when the
    // preferences enable it.
    return MessagingFacilityMessageFactory.getDeviceCapabilitiesMessage(true, this.messagingServiceRegistry.getListeningServices(), this.handler.getConnector().getPreferencesManager().isCompressionEnabled());
  }

  /**
   * Returns true, after writing a protocol-sequence error to the peer, when no server capabilities
   * have arrived yet. Every start, data and ACK handler and sendTransaction call it first and
   * abandon the message on true.
   */
  private boolean checkForMissingCapabilities(boolean request, boolean messageFromSender, int transactionId)
  {
    if (this.serverCapabilitiesMessage == null) {
      byte[] errorMessage = MessagingFacilityMessageFactory.getErrorMessage(request, messageFromSender, transactionId, MessagingFacilityError.MSG_ERR_PROTOCOL_SEQUENCE.getValue());

      write(errorMessage);
      return true;
    }
    return false;
  }

  public void handleTransactionTimeout(Transaction transaction)
  {
    TransactionSender timedOutTransactionSender = null;
    TransactionReceiver timedOutTransactionReceiver = null;
    boolean sender = false;
    // The registry removal and the error write happen under the lock. Notifying the service
    // happens outside it, so a callback cannot run while this object is locked.
    synchronized (this) {
      int transactionId = transaction.getTransactionId();
      boolean request = transaction.isRequest();

      if ((transaction instanceof TransactionSender)) {
        // The removal returns null when the transaction was already cleaned up. In that case no
        // error is written and no service is notified.
        timedOutTransactionSender = this.messagingServiceRegistry.removeTransactionSender(transactionId, request);

        sender = true;
      }
      else if ((transaction instanceof TransactionReceiver)) {
        timedOutTransactionReceiver = this.messagingServiceRegistry.removeTransactionReceiver(transactionId, request);

        sender = false;
      }

      if ((timedOutTransactionSender != null) || (timedOutTransactionReceiver != null)) {
        // The error is tagged as coming from the sender side exactly when this side was the
        // sender.
        byte[] errorMessage = MessagingFacilityMessageFactory.getErrorMessage(request, sender, transactionId, MessagingFacilityError.MSG_ERR_TIMEOUT.getValue());

        write(errorMessage);
      }
    }

    // The service is told the error came from the other side of the transaction, hence the negated
    // sender flag.
    if ((timedOutTransactionSender != null) || (timedOutTransactionReceiver != null))
      transaction.notifyServiceOfError(!sender, MessagingFacilityError.MSG_ERR_TIMEOUT, MessagingFacilityError.MSG_ERR_TIMEOUT
        .getValue(), "transaction timed out");
  }

  /**
   * Synchronized so that choosing an id and registering its sender cannot interleave with another
   * request. Returns the id the caller can later match against a reply.
   */
  public synchronized int sendRequest(int serviceId, InputStream content, long contentSize)
  {
    int transactionId = getNextRequestTransactionId();
    // Outgoing requests look up the service with false, and outgoing replies with true, mirroring
    // how handleStartBlock looks services up by the incoming message's request flag.
    MessagingServiceCallback service = this.messagingServiceRegistry.getService(serviceId, false);

    sendTransaction(service, serviceId, transactionId, true, content, contentSize);

    return transactionId;
  }

  /**
   * Replies reuse the transaction id of the request being answered rather than allocating a new
   * one.
   */
  public void sendReply(int serviceId, int transactionId, InputStream content, long contentSize)
  {
    MessagingServiceCallback service = this.messagingServiceRegistry.getService(serviceId, true);

    sendTransaction(service, serviceId, transactionId, false, content, contentSize);
  }

  private void handleCapabilities(byte[] messageData)
  {
    this.handler.getConnector().getLogger().logSystemDebug("Received capabilities message from server.");
    this.serverCapabilitiesMessage = MessagingFacilityMessageFactory.parseCapabilitiesMessage(messageData);

    // The device capabilities are written back only when the server asks for them.
    if (this.serverCapabilitiesMessage.isReplyRequested()) {
      byte[] deviceCapabilities = getMessagingCapabilities();
      write(deviceCapabilities);
    }
  }

  /**
   * Checks, in order: capabilities received, a service exists for the id, and the id is not
   * already held by a receiver. Each failure writes its own error code and stops.
   */
  private void handleStartBlock(byte[] messageData)
  {
    MessagingFacilityMessageFactory.StartMessage startMessage = MessagingFacilityMessageFactory.parseStartMessage(messageData);

    if (checkForMissingCapabilities(startMessage.isRequest(), false, startMessage.getTransactionId())) {
      this.handler.getConnector().getLogger().logSystemError("Server capabilities message was not received.");
      return;
    }

    CompressionAlgorithm compressionAlgo = CompressionAlgorithm.getById(startMessage.getCompressionAlgorithm());

    MessagingServiceCallback service = this.messagingServiceRegistry.getService(startMessage.getServiceId(), startMessage.isRequest());
    if (service == null) {
      this.handler.getConnector().getLogger().logSystemError("No service to process the received messaging facility packet.");

      byte[] response = MessagingFacilityMessageFactory.getErrorMessage(startMessage.isRequest(), false, startMessage.getTransactionId(), MessagingFacilityError.MSG_ERR_NOT_HANDLED.getValue());

      write(response);
      return;
    }

    TransactionReceiver existingReceiver = this.messagingServiceRegistry.getTransactionReceiver(startMessage.getTransactionId(), startMessage.isRequest());

    if (existingReceiver != null) {
      this.handler.getConnector().getLogger().logSystemError(new StringBuffer().append("Received messaging start packet with a transaction ID already in use: ").append(startMessage.getTransactionId()).toString());

      byte[] response = MessagingFacilityMessageFactory.getErrorMessage(startMessage.isRequest(), false, startMessage.getTransactionId(), MessagingFacilityError.MSG_ERR_TRANSACTION.getValue());

      write(response);
      return;
    }

    // The receiver decompresses with the algorithm the start message names.
    TransactionReceiver receiver = new TransactionReceiver(service, startMessage.getTransactionId(), compressionAlgo, startMessage.isRequest());

    this.handler.getConnector().getLogger().logSystemDebug(new StringBuffer().append("Starting transaction receiver for transaction ID ").append(receiver.getTransactionId()).toString());

    // The start message carries the first chunk of payload itself.
    receiver.receiveData(startMessage.getPayload(), startMessage.isLastDataChunk());

    // A receiver that fails on its first chunk was never registered, so there is nothing to clean
    // up.
    if (!receiver.getErrorCode().equals(MessagingFacilityError.MSG_ERR_NONE)) {
      this.handler.getConnector().getLogger().logSystemError(new StringBuffer().append("Error processing transaction ").append(startMessage.getTransactionId()).append(" packet: ").append(receiver.getErrorCode().getDescription()).toString());

      byte[] response = MessagingFacilityMessageFactory.getErrorMessage(startMessage.isRequest(), false, startMessage.getTransactionId(), receiver.getErrorCode().getValue());

      write(response);
    }
    else if (!startMessage.isLastDataChunk()) {
      registerTransactionReceiver(receiver);

      sendAckIfNecessary(receiver);
    } else if (startMessage.isLastDataChunk()) {
      this.handler.getConnector().getLogger().logSystemDebug(new StringBuffer().append("Completed transaction receiver for transaction ID ").append(receiver.getTransactionId()).toString());

      // A finished incoming transaction whose id matches an outgoing request sender releases that
      // sender. Request senders are kept after sending, because completed senders are dropped
      // right away only for replies.
      if (this.messagingServiceRegistry.getTransactionSender(startMessage.getTransactionId(), true) != null)
        cleanupTransactionSender(this.messagingServiceRegistry.getTransactionSender(startMessage.getTransactionId(), true));
    }
  }

  private void handleDataBlock(byte[] messageData)
  {
    MessagingFacilityMessageFactory.DataMessage dataMessage = MessagingFacilityMessageFactory.parseDataMessage(messageData);

    if (checkForMissingCapabilities(dataMessage.isRequest(), false, dataMessage.getTransactionId())) {
      this.handler.getConnector().getLogger().logSystemError("Server capabilities message was not received.");
      return;
    }
    TransactionReceiver existingReceiver = this.messagingServiceRegistry.getTransactionReceiver(dataMessage.getTransactionId(), dataMessage.isRequest());
    // Data without an earlier start message for the same id and direction is refused with a
    // no-transaction error.
    if (existingReceiver == null) {
      this.handler.getConnector().getLogger().logSystemError(new StringBuffer().append("Received data packet for an unknown transaction ID: ").append(dataMessage.getTransactionId()).toString());

      byte[] response = MessagingFacilityMessageFactory.getErrorMessage(dataMessage.isRequest(), false, dataMessage.getTransactionId(), MessagingFacilityError.MSG_ERR_NO_TRANSACTION.getValue());

      write(response);
      return;
    }
    this.handler.getConnector().getLogger().logSystemDebug(new StringBuffer().append("Received data packet for transaction ").append(dataMessage.getTransactionId()).append(". Is last: ").append(dataMessage.isLastDataChunk()).toString());

    existingReceiver.receiveData(dataMessage.getPayload(), dataMessage.isLastDataChunk());

    if (!existingReceiver.getErrorCode().equals(MessagingFacilityError.MSG_ERR_NONE)) {
      this.handler.getConnector().getLogger().logSystemError(new StringBuffer().append("Error processing transaction ").append(dataMessage.getTransactionId()).append(" packet: ").append(existingReceiver.getErrorCode().getDescription()).toString());

      // The receiver is cleaned up before its error code is reported, so the id is free again
      // before the peer sees the error.
      cleanupTransactionReceiver(existingReceiver);

      byte[] response = MessagingFacilityMessageFactory.getErrorMessage(dataMessage.isRequest(), false, dataMessage.getTransactionId(), existingReceiver.getErrorCode().getValue());

      write(response);
    }
    else if (dataMessage.isLastDataChunk()) {
      cleanupTransactionReceiver(existingReceiver);

      if (this.messagingServiceRegistry.getTransactionSender(dataMessage.getTransactionId(), true) != null)
        cleanupTransactionSender(this.messagingServiceRegistry.getTransactionSender(dataMessage.getTransactionId(), true));
    }
    else {
      // Only intermediate chunks can trigger an ACK; the last chunk ends the transaction instead.
      sendAckIfNecessary(existingReceiver);
    }
  }

  private void handleAck(byte[] messageData) {
    MessagingFacilityMessageFactory.AckMessage ackMessage = MessagingFacilityMessageFactory.parseAckMessage(messageData);

    if (checkForMissingCapabilities(ackMessage.isRequest(), true, ackMessage.getTransactionId())) {
      this.handler.getConnector().getLogger().logSystemError("Server capabilities message was not received.");
      return;
    }
    TransactionSender existingSender = this.messagingServiceRegistry.getTransactionSender(ackMessage.getTransactionId(), ackMessage.isRequest());
    if (existingSender == null) {
      // An ACK is meant for a sender, so the error comes from the sender's side.
      byte[] errorMessage = MessagingFacilityMessageFactory.getErrorMessage(ackMessage.isRequest(), true, ackMessage.getTransactionId(), MessagingFacilityError.MSG_ERR_NO_TRANSACTION.getValue());

      write(errorMessage);
      return;
    }
    this.handler.getConnector().getLogger().logSystemDebug(new StringBuffer().append("Received ACK packet for transaction ").append(ackMessage.getTransactionId()).toString());

    // Records the acknowledged count and the peer's window, which lets the sender release further
    // payload. sendTransactionData then writes whatever became available.
    existingSender.ackReceived(ackMessage.getAckCount(), ackMessage.getWindowSize());
    try
    {
      sendTransactionData(existingSender);

      // Completed reply senders are dropped at once. Request senders stay registered until the
      // reply's last chunk or an error removes them.
      if ((existingSender.isComplete()) && (!existingSender.isRequest()))
        cleanupTransactionSender(existingSender);
    } catch (IOException e) {
      this.handler.getConnector().getLogger().logException(e);
      this.handler.getConnector().getLogger().logSystemError(new StringBuffer().append("Error while sending data for transaction ").append(ackMessage.getTransactionId()).append(": ").append(e.getMessage()).toString());

      // On a read failure the sender is unregistered first, then the peer gets a fatal error, then
      // the local service is notified.
      cleanupTransactionSender(existingSender);
      byte[] errorMessage = MessagingFacilityMessageFactory.getErrorMessage(existingSender.isRequest(), true, existingSender.getTransactionId(), MessagingFacilityError.MSG_ERR_FATAL.getValue());

      write(errorMessage);

      existingSender.notifyServiceOfError(false, MessagingFacilityError.MSG_ERR_FATAL, MessagingFacilityError.MSG_ERR_FATAL
        .getValue(), "Failed to retrieve data during transfer");
    }
  }

  private void handleError(byte[] messageData)
  {
    MessagingFacilityMessageFactory.ErrorMessage errorMessage = MessagingFacilityMessageFactory.parseErrorMessage(messageData);

    if (this.serverCapabilitiesMessage == null) {
      this.handler.getConnector().getLogger().logSystemError("Server capabilities message was not received.");
      return;
    }
    MessagingFacilityError receivedErrorMessage = MessagingFacilityError.getByValue(errorMessage.getErrorCode());
    this.handler.getConnector().getLogger().logSystemError(new StringBuffer().append("Received error for transaction ").append(errorMessage.getTransactionId()).append(": ").append(receivedErrorMessage.getDescription()).toString());

    // An error raised by the peer's sender side concerns a transaction this side is receiving, so
    // the matching receiver is looked up. Otherwise the error concerns this side's sender.
    if (errorMessage.isMessageFromSender()) {
      TransactionReceiver receiver = this.messagingServiceRegistry.getTransactionReceiver(errorMessage.getTransactionId(), errorMessage.isRequest());

      if (receiver != null) {
        // No description text is available from the peer, so null is passed.
        receiver.notifyServiceOfError(errorMessage.isMessageFromSender(), receivedErrorMessage, errorMessage.getErrorCode(), null);

        cleanupTransactionReceiver(receiver);
      }
    }
    else {
      TransactionSender sender = this.messagingServiceRegistry.getTransactionSender(errorMessage.getTransactionId(), errorMessage.isRequest());

      if (sender != null) {
        sender.notifyServiceOfError(errorMessage.isMessageFromSender(), receivedErrorMessage, errorMessage.getErrorCode(), null);

        cleanupTransactionSender(sender);
      }
    }
  }

  private void sendTransaction(MessagingServiceCallback service, int serviceId, int transactionId, boolean request, InputStream content, long contentSize)
  {
    if (checkForMissingCapabilities(request, true, transactionId)) {
      this.handler.getConnector().getLogger().logSystemError("Server capabilities message was not received.");
      return;
    }

    // Compression defaults to none. With compression enabled, the server's preferred algorithm is
    // used, unless the server's window is below 64, in which case none is forced again; for
    // example, a window of 32 means no compression.
    CompressionAlgorithm compressionAlgorithm = CompressionAlgorithm.ALGORITHM_NONE;
    if (this.handler.getConnector().getPreferencesManager().isCompressionEnabled()) {
      compressionAlgorithm = this.serverCapabilitiesMessage.getOptimalCompressionAlgorithm();
    }
    long serverWindowSize = this.serverCapabilitiesMessage.getWindowSize();

    if (serverWindowSize < MessagingFacilityConstants.MINIMUM_WINDOW_SIZE_FOR_COMPRESSION) {
      compressionAlgorithm = CompressionAlgorithm.ALGORITHM_NONE;
    }

    TransactionSender sender = new TransactionSender(service, transactionId, compressionAlgorithm, request, serverWindowSize, content, contentSize, MessagingFacilityConstants.CHUNK_SIZE);

    // The sender is registered before the start message is written, so an ACK that arrives at once
    // finds it.
    registerTransactionSender(sender);
    try
    {
      // The first payload rides in the start message, and isComplete is read after it is taken.
      // Content that fits one chunk is therefore marked last in the start message itself.
      byte[] transactionData = sender.getNextPayload();
      byte[] startMessage = MessagingFacilityMessageFactory.getStartMessage(request, sender.isComplete(), transactionId, serviceId, compressionAlgorithm.getId(), transactionData);

      write(startMessage);

      // Sends any further chunks the server's window allows at this point; the rest waits for
      // ACKs.
      sendTransactionData(sender);

      if ((sender.isComplete()) && (!sender.isRequest()))
        cleanupTransactionSender(sender);
    } catch (IOException e) {
      this.handler.getConnector().getLogger().logException(e);
      this.handler.getConnector().getLogger().logSystemError(new StringBuffer().append("Error while sending data for transaction ").append(sender.getTransactionId()).append(": ").append(e.getMessage()).toString());

      cleanupTransactionSender(sender);
      byte[] errorMessage = MessagingFacilityMessageFactory.getErrorMessage(request, true, transactionId, MessagingFacilityError.MSG_ERR_FATAL.getValue());

      write(errorMessage);

      sender.notifyServiceOfError(false, MessagingFacilityError.MSG_ERR_FATAL, MessagingFacilityError.MSG_ERR_FATAL
        .getValue(), "Failed to retrieve data during transfer");
    }
  }

  private int getNextRequestTransactionId()
  {
    int nextId;
    // Post-increments the counter and skips every id still held by a registered request sender.
    // For example, with the counter at 5 and id 5 in use, it returns 6 and leaves the counter at
    // 7. Past Integer.MAX_VALUE the int counter wraps to Integer.MIN_VALUE.
    for (nextId = this.nextRequestTransactionId++; this.messagingServiceRegistry.getTransactionSender(nextId, true) != null; nextId = this.nextRequestTransactionId++);
    return nextId;
  }

  private void sendTransactionData(TransactionSender sender)
    throws IOException
  {
    this.handler.getConnector().getLogger().logSystemDebug(new StringBuffer().append("Sending data for transaction ").append(sender.getTransactionId()).append("...").toString());

    byte[] outputData;
    // Keeps writing data messages until the sender yields an empty payload. isComplete is read
    // after each getNextPayload, so the last-chunk flag matches the chunk just taken.
    while ((outputData = sender.getNextPayload()).length > 0)
    {
      byte[] dataMessage = MessagingFacilityMessageFactory.getDataMessage(sender.isRequest(), sender.isComplete(), sender.getTransactionId(), outputData);

      write(dataMessage);
    }
  }

  private void sendAckIfNecessary(TransactionReceiver receiver)
  {
    // The number of bytes received since the last ACK.
    long bytesToBeAcked = receiver.getReceiveDataSize() - receiver.getAckedDataSize();

    // ACKs once at least 5120 unacknowledged bytes have built up, half of the 10240-byte window
    // advertised in the ACK. For example, with 6000 received and 0 acknowledged, 6000 ≥ 5120, so
    // an ACK with a count of 6000 is sent. With only 4000, nothing is sent.
    if (bytesToBeAcked >= 5120L) {
      this.handler.getConnector().getLogger().logSystemDebug(new StringBuffer().append("Sending ACK for transaction ").append(receiver.getTransactionId()).append("...").toString());

      byte[] ackMessage = MessagingFacilityMessageFactory.getAckMessage(receiver.isRequest(), receiver.getTransactionId(), receiver.getReceiveDataSize(), 10240L);

      write(ackMessage);
      // ackSent lets the receiver update its acknowledged count, so the next call measures only
      // the bytes that came in after this ACK.
      receiver.ackSent();
    }
  }

  private void registerTransactionSender(TransactionSender sender)
  {
    this.messagingServiceRegistry.addTransactionSender(sender);
    // Adding the sender to the timer is what lets a stalled transfer end up in
    // handleTransactionTimeout.
    this.transactionTimer.addTransaction(sender);

    this.handler.getConnector().getLogger().logSystemDebug(new StringBuffer().append("Starting transaction sender for transaction ID ").append(sender.getTransactionId()).toString());
  }

  private void registerTransactionReceiver(TransactionReceiver receiver)
  {
    this.messagingServiceRegistry.addTransactionReceiver(receiver);
    this.transactionTimer.addTransaction(receiver);
  }

  private void cleanupTransactionSender(TransactionSender sender)
  {
    this.messagingServiceRegistry.removeTransactionSender(sender.getTransactionId(), sender.isRequest());

    // Removal from the timer as well as the registry keeps a finished transaction from timing out
    // later.
    this.transactionTimer.transactionComplete(sender);

    this.handler.getConnector().getLogger().logSystemDebug(new StringBuffer().append("Completed transaction sender for transaction ID ").append(sender.getTransactionId()).toString());
  }

  private void cleanupTransactionReceiver(TransactionReceiver receiver)
  {
    this.messagingServiceRegistry.removeTransactionReceiver(receiver.getTransactionId(), receiver.isRequest());

    this.transactionTimer.transactionComplete(receiver);

    this.handler.getConnector().getLogger().logSystemDebug(new StringBuffer().append("Completed transaction receiver for transaction ID ").append(receiver.getTransactionId()).toString());
  }

  private void write(byte[] message)
  {
    // Every outgoing message is wrapped in a MessageImpl and passed to the messageWriter inherited
    // from Facility.
    this.messageWriter.writeMessage(new MessageImpl(message));
  }
}
