/*
 * Tests the server requests other than RCI against one connected example IMlet shared by every
 * test. The connection is opened once before the tests and closed once after them. Files,
 * restriction and compression settings made in one test remain for the rest, whatever order JUnit
 * runs them in. Each run.command marks both outputs, so the awaits after it only see lines logged
 * after the command.
 */
package com.pelviza.connector.java.javame.example;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The requests of the stand-in cloud server, other than RCI, answered by the example IMlet's
 * connector. Each test leaves the connector connected.
 */
public class DeviceServicesTest {

    /**
     * Static so that one device process and one server serve the whole class.
     */
    private static ExampleRun run;

    @BeforeClass
    public static void connect() throws Exception {
        // reconnect_time=1 lets the disconnect and redirect tests see the connector come back
        // quickly.
        run = new ExampleRun(true, false, "reconnect_time=1");
        run.server.await("Device discovery done");
    }

    @AfterClass
    public static void disconnect() throws Exception {
        run.close();
    }

    @Test
    public void deviceRequestsReachTheDataRequestHandler() throws Exception {
        // A registered target answers with success, and the device logs the request it received.
        run.command("devreq hello world");
        run.server.await("Device request answer for target hello \\(success\\): Hello from the example IMlet, world");
        run.device.await("Data request for target 'hello': world");
        // An unregistered target is answered as not handled.
        run.command("devreq nobody x");
        run.server.await("Device request answer for target nobody \\(not handled\\): Target not registered: nobody");
    }

    @Test
    public void firmwareIsDownloadedToTheTargetPath() throws Exception {
        run.server.mark();
        run.command("fw-info 2");
        // The escapes make the target's ID text match literally.
        run.server.await("Firmware target 2: version 1.0.0.0, 65536 bytes available, ID Example sensor firmware \\| .\\*\\\\.bin");
        byte[] firmware = new byte[3000];
        // Seeded so the 3000 bytes are the same on every run. They span past offset 2048, where a
        // block ACK is expected.
        new Random(1).nextBytes(firmware);
        File file = new File(run.home, "sensor.bin");
        Files.write(file.toPath(), firmware);
        run.command("fw-download 2 " + file);
        run.server.await("Firmware download response for target 2: accepted");
        run.server.await("Firmware block ACK for target 2 at offset 2048: status 0");
        run.command("fw-complete");
        run.server.await("Firmware download complete for target 2, version 1.0.0.0: status 0");
        // The device's /fs/ is the .microemulator/filesystem/fs folder that ExampleRun creates
        // under the run's home, so the file written there can be compared byte for byte.
        run.device.await("Firmware file received: /fs/sensor.bin");
        assertArrayEquals(firmware, Files.readAllBytes(new File(run.home, ".microemulator/filesystem/fs/sensor.bin").toPath()));

        run.command("fw-download 2 " + file);
        run.server.await("Firmware download response for target 2: accepted");
        // A second download of the same file is stopped by the device with abort reason 1.
        run.command("devreq abort 1");
        run.server.await("Device aborted the firmware download of target 2: reason 1");
        run.command("fw-reset 2");
        run.device.await("Received firmware target reset request for target '2'");
    }

    @Test
    public void firmwareRequestsThatCannotBeMetAreRefused() throws Exception {
        // Target 9 is expected to answer with a firmware error.
        run.command("fw-info 9");
        run.server.await("Firmware error for target 9: status 0");
        // An abort without a download running comes out of order.
        run.command("fw-abort 0");
        run.server.await("Firmware error for target \\d+: status 0");
        File file = new File(run.home, "app.midlet");
        Files.write(file.toPath(), new byte[100]);
        // Target 0 refuses this download with code 1.
        run.command("fw-download 0 " + file);
        run.server.await("Firmware download response for target 0: refused \\(1\\)");
        // This run's storage has no applications' folder, so the hook refuses.
        run.command("fw-download 1 " + file);
        run.server.await("Firmware download response for target 1: refused \\(3\\)");
    }

    @Test
    public void theFileSystemServiceWorksOnTheStorage() throws Exception {
        run.command("fs-put /note.txt some text");
        run.server.await("File system put /note.txt: $");
        run.command("fs-ls /");
        // The listing shows a file, its name and its size in bytes: 9 for "some text".
        run.server.await("f note.txt 9");
        run.command("fs-get /note.txt");
        run.server.await("File system get /note.txt: some text");
        run.command("fs-rm /note.txt");
        run.server.await("File system remove /note.txt: $");
        run.command("fs-get /note.txt");
        // Once the file is removed, the get fails on the server and the device logs the failed
        // download.
        run.server.await("File system get /note.txt failed: File not found: /note.txt");
        run.device.await("Error downloading file '/note.txt'");
    }

    @Test
    public void connectionControlRedirectsRestrictsAndDisconnects() throws Exception {
        // Restriction level 1 is logged by the device as Restricted.
        run.command("restrict 1");
        run.device.await("Restriction level: Restricted");
        // Redirecting to the same address reconnects there, and the device reports the redirect
        // before discovery runs again.
        run.command("redirect 127.0.0.1");
        run.server.await("Redirect report: redirected to 127.0.0.1");
        run.server.await("Connection report: rebootable device, IP 127.0.0.1");
        run.server.await("Device discovery done");
        // No server listens there: the connector comes back to its own server.
        run.command("redirect 127.0.0.2");
        run.server.await("Redirect report: redirection failed");
        run.server.await("Device discovery done");
        // After the disconnect, the short reconnect time brings the device back, which ends in a
        // new discovery.
        run.command("disconnect");
        run.device.await("Event: .*Cloud Connector disconnected");
        run.server.await("Device discovery done");
    }

    @Test
    public void aRebootStartsTheWatchdog() throws Exception {
        // The device's watchdog start line, with its 100 ms timeout, shows that the reboot request
        // reached it.
        run.command("reboot");
        run.device.await("\\[device\\] WDG started with a timeout of 100 ms: the device would reboot");
    }

    @Test
    public void loopbacksAndEchoComeBack() throws Exception {
        run.command("loopback ring");
        run.server.await("Client loopback echo: ring");
        run.command("server-loopback knock");
        // The device logs the payload in hex: the bytes of knock.
        run.device.await("Received server loopback facility data: 6B6E6F636B");
        run.command("echo ping");
        run.server.await("Echo reply: ping");
    }

    @Test
    public void compressionFollowsThePreferences() throws Exception {
        // Turning compression on changes the messaging parameters the device announces to the
        // server.
        run.command("rci <rci_request><set_setting><connector><compress>on</compress></connector></set_setting></rci_request>");
        run.server.await("Device messaging: window 10240, compression zlib");
        run.server.await("Device RCI compression: zlib");
        // A request answered while compression is on.
        run.command("fs-ls /");
        run.server.await("File system list /: ");
        // Compression is turned off again, which leaves later tests uncompressed.
        run.command("rci <rci_request><set_setting><connector><compress>off</compress></connector></set_setting></rci_request>");
        run.server.await("Device messaging: window 10240, compression none");
    }
}
