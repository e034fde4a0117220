/*
 * End-to-end tests of the example IMlet's connection. Each test starts an ExampleRun, which runs
 * the IMlet in a child process against a CloudServer in this JVM, and waits for given lines in the
 * server's or the device's output. The strings after the first two arguments override lines of
 * connector_config.txt, and a bare name removes that setting. Closing the run in
 * try-with-resources ends the process and the server even when an await fails.
 */
package com.pelviza.connector.java.javame.example;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;

import org.junit.Test;

/**
 * The example IMlet's connector against the stand-in cloud server: session, data, keep-alives, the
 * connection's errors and settings that change them.
 */
public class ConnectionTest {

    @Test
    public void dataPointsAndFilesReachTheServer() throws Exception {
        // The server is started and accepts the device's protocol version.
        try (ExampleRun run = new ExampleRun(true, false)) {
            run.device.await("Event: .*Cloud Connector connected");
            run.server.await("Data points of stream temperature");
            // Anchored patterns, so each data point's CSV line must match exactly.
            run.server.await("^21.5,,0, Room temperature,\"28.472886,-81.473558,35\",DOUBLE,C,$");
            run.server.await("^1009,,0, Pressure,,INTEGER,hPa,$");
            run.server.await("^high,,, ,,STRING,,$");
            run.server.await("File example/hello.txt \\(text/plain, 37 bytes\\)");
            run.server.await("File example/bytes.bin \\(application/octet-stream, 5 bytes\\)");
            run.device.await("Upload process of file 'example/bytes.bin' succeed");
            // The counters are captured once the uploads are done. The stats request comes later,
            // so both of its counts must be larger.
            Matcher sent = run.device.await("Sent the data points and files: (\\d+) bytes received, (\\d+) bytes sent");
            run.command("devreq stats now");
            Matcher stats = run.server.await("answer for target stats \\(success\\): (\\d+) bytes received, (\\d+) bytes sent");
            assertTrue(Long.parseLong(stats.group(1)) > Long.parseLong(sent.group(1)));
            assertTrue(Long.parseLong(stats.group(2)) > Long.parseLong(sent.group(2)));
        }
    }

    @Test
    public void keepAlivesFlowWhileIdle() throws Exception {
        // Short keep-alive and wait times let keep-alives show up well within await's 30 seconds.
        try (ExampleRun run = new ExampleRun(true, false, "keep_alive_time=5", "server_keep_alive_time=5", "wait_times=2")) {
            run.server.await("Device discovery done");
            run.server.mark();
            run.server.await("Keep-alive from the device");
            run.server.await("Keep-alive from the device");
            // After 12 idle seconds the connection must still answer a request.
            Thread.sleep(12000);
            run.command("devreq stats now");
            run.server.await("answer for target stats \\(success\\)");
        }
    }

    @Test
    public void aStoppedServerIsReportedAndReconnectedTo() throws Exception {
        // With reconnect_time=1 the connector retries quickly after losing the server.
        try (ExampleRun run = new ExampleRun(true, false, "reconnect_time=1")) {
            run.device.await("Event: .*Cloud Connector connected");
            // Marked before stopping the server, so only events from after the stop are matched.
            // Every await searches from this same mark, so these lines must all appear, but not
            // necessarily in this order.
            run.device.mark();
            run.stopServer();
            run.device.await("Event: .*Cloud Connector disconnected");
            run.device.await("Event: .*Connection error: Connection lost");
            run.device.await("Event: .*Starting Cloud Connector");
            run.device.await("Event: .*Connection error: Unable to connect");
            // The server is started again, and a second connected event must follow.
            run.startServer(false);
            run.device.await("Event: .*Cloud Connector connected");
        }
    }

    @Test
    public void aSecureConnectionUsesTheTlsPort() throws Exception {
        try (ExampleRun run = new ExampleRun(true, false, "enable_secure_connection=true")) {
            run.server.await("Device connected from .* over TLS");
            run.device.await("Event: .*Cloud Connector connected");
        }
    }

    @Test
    public void sessionSetupErrorsStopTheConnector() throws Exception {
        // The server refuses the device's protocol version, and the device reports an error with
        // empty text.
        try (ExampleRun run = new ExampleRun(true, true)) {
            run.server.await("Device protocol version 2: refused");
            run.device.await("Event: .*Cloud Connector disconnected");
            run.device.await("Event: .*ERROR.*Connection error: $");
        }
        // A malformed device_id is rejected before any session starts.
        try (ExampleRun run = new ExampleRun(true, false, "device_id=0001-BAD")) {
            run.device.await("Event: .*Connection error: Device ID is not valid");
        }
    }

    @Test
    public void withoutADescriptorTypeTheBasicDescriptorServes() throws Exception {
        // The bare name removes descriptor_type from the configuration.
        try (ExampleRun run = new ExampleRun(true, false, "descriptor_type")) {
            run.server.await("Device discovery done");
            run.command("rci <rci_request version=\"1.1\"><query_setting><system/><example/></query_setting></rci_request>");
            String reply = run.server.await("RCI reply: (.*)$").group(1);
            // The basic descriptor knows system but not example, so one reply holds both a value
            // and an error.
            assertTrue(reply, reply.contains("<system><description></description>"));
            assertTrue(reply, reply.contains("<hint>Unknown group: example</hint>"));
        }
    }
}
