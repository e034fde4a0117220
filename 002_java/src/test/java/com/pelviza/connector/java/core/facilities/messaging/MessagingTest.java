/*
 * Exercises the messaging facility at three levels. TransactionSender and TransactionReceiver are
 * driven directly: content is cut into blocks, fed back through a receiver and compared, plain and
 * zlib-compressed, and the sender's window is stepped through acknowledgments. TransactionTimer
 * and receiver errors are checked for timeouts and failed inflation. The facility itself runs on a
 * TestConnector, so its error replies are read from the frames it writes, and a last test
 * round-trips a capabilities message through the factory.
 */
package com.pelviza.connector.java.core.facilities.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelviza.connector.java.core.TestConnector;
import com.pelviza.connector.java.core.compression.CompressionAlgorithm;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

public class MessagingTest {

    /** Keeps what a service is handed. */
    static class Recorder implements MessagingServiceCallback {
        /**
         * Holds only the latest chunk; the round-trip test compares it with the whole content, so
         * that test passes only when the receiver hands over all of it in one call.
         */
        byte[] content;
        String error;

        public void handleNewChunk(int transactionId, boolean isRequest, byte[] data, boolean isLastDataChunk) {
            content = data;
        }

        public void handleError(int transactionId, boolean isRequest, boolean fromSender, String error) {
            this.error = error;
        }

        public void handleSendCompleted(int transactionId, boolean isRequest, InputStream data) {
        }
    }

    /**
     * Seeded with the size, so equal sizes give equal bytes. Every even index is 'a', so 5000
     * bytes hold 2500 'a's that zlib can shrink, while the random odd bytes keep real bulk.
     */
    private static byte[] content(int size) {
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        for (int i = 0; i < size; i += 2)
            content[i] = 'a';
        return content;
    }

    /**
     * With 5000 plain bytes and 1400-byte blocks this collects 1400, 1400, 1400 and 800.
     */
    private static List<byte[]> blocks(TransactionSender sender) throws Exception {
        List<byte[]> blocks = new ArrayList<byte[]>();
        byte[] block;
        do {
            block = sender.getNextPayload();
            blocks.add(block);
        } while (block.length > 0 && !sender.isComplete());
        return blocks;
    }

    @Test
    public void blocksAreSplitAndReassembledPlainAndCompressed() throws Exception {
        CompressionAlgorithm[] algorithms = {CompressionAlgorithm.ALGORITHM_NONE, CompressionAlgorithm.ALGORITHM_ZLIB};
        int[] sent = new int[2];
        for (int a = 0; a < algorithms.length; a++) {
            byte[] content = content(5000);
            // Both ends use transaction 7 and the same algorithm; the window of 10240 exceeds the
            // content, so the sender never stalls and blocks() reads everything in one pass.
            TransactionSender sender = new TransactionSender(new Recorder(), 7, algorithms[a], true, 10240,
                    new ByteArrayInputStream(content), content.length, 1400);
            List<byte[]> blocks = blocks(sender);
            assertTrue(sender.isComplete());
            Recorder service = new Recorder();
            TransactionReceiver receiver = new TransactionReceiver(service, 7, algorithms[a], true);
            int total = 0;
            for (int i = 0; i < blocks.size(); i++) {
                // 1400 is the largest block the sender may return.
                assertTrue(blocks.get(i).length <= 1400);
                total += blocks.get(i).length;
                // Only the last block is flagged last.
                receiver.receiveData(blocks.get(i), i == blocks.size() - 1);
            }
            // The receiver counts the bytes taken off the wire, which under zlib is the compressed
            // size.
            assertEquals(total, receiver.getReceiveDataSize());
            assertSame(MessagingFacilityError.MSG_ERR_NONE, receiver.getErrorCode());
            assertArrayEquals(content, service.content);
            sent[a] = total;
        }
        assertEquals(5000, sent[0]);
        // Plain blocks carry exactly the 5000 bytes; compressed ones carry fewer than 4000.
        assertTrue(sent[1] < 4000);
    }

    @Test
    public void aFullWindowWaitsForTheAcknowledgment() throws Exception {
        byte[] content = content(4000);
        // Window of 2000 bytes and blocks of 1400: the sender may run at most 2000 bytes past the
        // last acknowledgment.
        TransactionSender sender = new TransactionSender(new Recorder(), 1, CompressionAlgorithm.ALGORITHM_NONE, false, 2000,
                new ByteArrayInputStream(content), content.length, 1400);
        assertEquals(1400, sender.getNextPayload().length);
        assertEquals(600, sender.getNextPayload().length);
        // The window is full at 1400 + 600 = 2000, so the sender returns an empty block.
        assertEquals(0, sender.getNextPayload().length);
        // Acknowledging 1400 moves the limit to 1400 + 2000 = 3400; with 2000 sent, one more 1400
        // block fits and the next is empty again.
        sender.ackReceived(1400, 2000);
        assertEquals(1400, sender.getNextPayload().length);
        assertEquals(0, sender.getNextPayload().length);
        assertTrue(!sender.isComplete());
        // The limit becomes 5400, past the 4000 bytes, so the last 600 go out and the sender
        // completes; after that it returns only empty blocks.
        sender.ackReceived(3400, 2000);
        assertEquals(600, sender.getNextPayload().length);
        assertTrue(sender.isComplete());
        assertEquals(0, sender.getNextPayload().length);
    }

    @Test
    public void contentThatDoesNotInflateIsAnError() {
        Recorder service = new Recorder();
        TransactionReceiver receiver = new TransactionReceiver(service, 1, CompressionAlgorithm.ALGORITHM_ZLIB, true);
        // Four bytes that are no zlib stream make the receiver record a decompression failure and
        // hand the service nothing.
        receiver.receiveData(new byte[] {1, 2, 3, 4}, true);
        assertSame(MessagingFacilityError.MSG_ERR_DECOMPRESSION_FAILURE, receiver.getErrorCode());
        assertNull(service.content);
        // A null algorithm ends in the same error.
        TransactionReceiver unknown = new TransactionReceiver(service, 2, null, true);
        unknown.receiveData(new byte[] {1}, true);
        assertSame(MessagingFacilityError.MSG_ERR_DECOMPRESSION_FAILURE, unknown.getErrorCode());
    }

    @Test
    public void idleTransactionsTimeOut() {
        final List<Transaction> timedOut = new ArrayList<Transaction>();
        TransactionTimer timer = new TransactionTimer(new TransactionTimeoutHandler() {
            public void handleTransactionTimeout(Transaction transaction) {
                timedOut.add(transaction);
            }
        });
        Recorder service = new Recorder();
        TransactionReceiver receiver = new TransactionReceiver(service, 3, CompressionAlgorithm.ALGORITHM_NONE, true);
        timer.addTransaction(receiver);
        // Checked at the current time, nothing is idle yet.
        timer.checkTimeouts(System.currentTimeMillis());
        assertTrue(timedOut.isEmpty());
        // One millisecond past TIMEOUT the receiver is reported; the later check adds nothing, so
        // each transaction times out once.
        timer.checkTimeouts(System.currentTimeMillis() + TransactionTimer.TIMEOUT + 1);
        assertEquals(1, timedOut.size());
        timer.checkTimeouts(System.currentTimeMillis() + 2 * TransactionTimer.TIMEOUT);
        assertEquals(1, timedOut.size());
        // The service gets the text for the timeout error through handleError.
        receiver.notifyServiceOfError(true, MessagingFacilityError.MSG_ERR_TIMEOUT, (short) 13, null);
        assertEquals("Timeout waiting for response", service.error);
    }

    private static byte[] start(int flags, int transactionId, int serviceId, int compression, byte[] payload) {
        // Bit 0 of flags gives the first flag and bit 1 the second, so 3 sets both and 1 only the
        // first.
        return MessagingFacilityMessageFactory.getStartMessage((flags & 1) != 0, (flags & 2) != 0, transactionId,
                serviceId, (short) compression, payload);
    }

    private static byte[] error(byte[] data) {
        // The error code of a reply is read at index 4 of its data.
        assertEquals(MessagingFacilityOpcode.OPCODE_ERROR_ID, data[0]);
        return data;
    }

    @Test
    public void theFacilityChecksTheOrderOfBlocks() throws Exception {
        TestConnector test = new TestConnector();
        MessagingFacility facility = test.handler.getMessagingFacility();
        byte[] echo = start(3, 1, MessagingFacilityService.ECHO_SERVICE_ID, 0, "ping".getBytes());

        // Before the server's capabilities, nothing is taken.
        facility.handleMessage(TestConnector.frame(0xC0, echo));
        // Before any capabilities arrive, the echo start is refused with a sequence error.
        assertEquals(MessagingFacilityError.MSG_ERR_PROTOCOL_SEQUENCE_ID, error(test.lastData())[4]);

        // A capabilities message from the server, after which the facility accepts starts.
        byte[] capabilities = {0, 0, 1, 0, 0, 0, 0x28, 0, 1, (byte) 0xFF};
        facility.handleMessage(TestConnector.frame(0xC0, capabilities));

        // A data block of a transaction that never started, a start that repeats one still open,
        // and a start for a service the device lacks are refused.
        facility.handleMessage(TestConnector.frame(0xC0, MessagingFacilityMessageFactory.getDataMessage(true, true, 9, new byte[1])));
        // Transaction 9 was never started.
        assertEquals(MessagingFacilityError.MSG_ERR_NO_TRANSACTION_ID, error(test.lastData())[4]);
        // With only the first flag set, transaction 4 stays open after this start, so the repeat
        // below finds it.
        byte[] open = start(1, 4, MessagingFacilityService.ECHO_SERVICE_ID, 0, new byte[10]);
        facility.handleMessage(TestConnector.frame(0xC0, open));
        int written = test.written.size();
        facility.handleMessage(TestConnector.frame(0xC0, open));
        // The repeat produces exactly one new frame, the error reply.
        assertEquals(written + 1, test.written.size());
        assertEquals(MessagingFacilityError.MSG_ERR_TRANSACTION_ID, error(test.lastData())[4]);
        // Service id 9 is not among the device's services.
        facility.handleMessage(TestConnector.frame(0xC0, start(3, 5, 9, 0, new byte[1])));
        assertEquals(MessagingFacilityError.MSG_ERR_NOT_HANDLED_ID, error(test.lastData())[4]);
    }

    @Test
    public void capabilitiesListTheServicesInTwoBytes() {
        // 0x0102 (258) needs both bytes, so the round trip checks that the high byte survives.
        Vector<Integer> services = new Vector<Integer>(Arrays.asList(1, 0x0102));
        MessagingFacilityMessageFactory.CapabilitiesMessage capabilities = MessagingFacilityMessageFactory.parseCapabilitiesMessage(
                MessagingFacilityMessageFactory.getDeviceCapabilitiesMessage(false, services, true));
        assertEquals(services, capabilities.getListeningServiceIds());
    }
}
