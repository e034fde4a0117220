/*
 * Tests the manager under Robolectric against a connector service installed through
 * ConnectorServiceStandIn, whose received list records each broadcast the manager sends it. The
 * manager's receivers only run when the test idles the main looper. A call that waits for the
 * service's answer therefore runs on a thread of its own while the test thread keeps idling. Each
 * test builds a fresh manager and, where it needs one, installs the service first.
 */
package com.pelviza.connector.android.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.pelviza.connector.android.ConnectorServiceStandIn;
import com.pelviza.connector.android.library.models.Sample;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The library under Robolectric, with its manifest's receivers, and the stand-in connector service
 * app.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConnectorManagerTest {

    /**
     * The device ID that the installed service reports; the first test expects the manager to
     * return it unchanged.
     */
    private static final String DEVICE_ID = "00000000-00000000-00409DFF-FF123456";

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * With running false the service still counts as installed but reports itself stopped; version
     * "2.1.0" is the one the version test expects back.
     */
    private ConnectorServiceStandIn installService(boolean running) throws Exception {
        return ConnectorServiceStandIn.install(application, "2.1.0", DEVICE_ID, running);
    }

    /**
     * Runs everything queued on the main looper, where the manager's broadcasts are received;
     * without it no answer from the service reaches the manager.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a blocking call on a thread of its own, as an application would, while broadcasts are delivered. */
    private static <T> T blocking(Callable<T> call) throws Exception {
        // The test thread is the main looper's, so a waiting call made on it would block the very
        // looper that must deliver its answer.
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task).start();
        // Idles every 10 ms until the call ends; task.get then returns its result or rethrows its
        // failure wrapped in an ExecutionException.
        while (!task.isDone()) {
            idle();
            Thread.sleep(10);
        }
        return task.get();
    }

    /** Waits for the service to have got this many broadcasts, from the threads that send them. */
    private static void awaitReceived(ConnectorServiceStandIn service, int count) throws Exception {
        // Up to 500 rounds of 10 ms, about 5 seconds, for broadcasts sent from other threads; the
        // exact-count assertion then also fails on an extra broadcast.
        for (int i = 0; i < 500 && service.received.size() < count; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(count, service.received.size());
    }

    private static String lastUpload(ConnectorServiceStandIn service) {
        // Only the newest broadcast is checked, so callers compare against a count taken before
        // sending.
        Intent upload = service.received.get(service.received.size() - 1);
        assertEquals("com.pelviza.connector.android.UPLOAD_FILE", upload.getAction());
        return upload.getStringExtra("content");
    }

    @Test
    public void theManagerAsksTheServiceForItsDeviceIDAndState() throws Exception {
        installService(true);
        CloudConnectorManager manager = new CloudConnectorManager(application);
        // The device ID is only known once the service's answer has been delivered by idle, so it
        // is still null here.
        assertNull(manager.getDeviceID());
        idle();
        assertEquals(DEVICE_ID, manager.getDeviceID());
        assertTrue(manager.isServiceRunning());
        assertTrue(manager.isCloudConnectorRunning());
    }

    @Test
    public void theServiceIsFoundWithItsVersionOnlyWhenInstalled() throws Exception {
        CloudConnectorManager manager = new CloudConnectorManager(application);
        // With no service installed the version is the empty string rather than null.
        assertFalse(manager.isServiceInstalled());
        assertEquals("", manager.getServiceVersion());
        installService(false);
        // A service installed with running false still counts as installed.
        assertTrue(manager.isCloudConnectorInstalled());
        assertEquals("2.1.0", manager.getServiceVersion());
    }

    @Test
    public void startServiceStartsTheEDPService() {
        new CloudConnectorManager(application).startService();
        Intent started = shadowOf(application).getNextStartedService();
        // The started intent names the service's component explicitly, by package and class.
        assertEquals("com.pelviza.connector.android", started.getComponent().getPackageName());
        assertEquals("com.pelviza.connector.android.EDPService", started.getComponent().getClassName());
    }

    @Test
    public void filesAreSentAndTheirStatusWaitedFor() throws Exception {
        ConnectorServiceStandIn service = installService(true);
        final CloudConnectorManager manager = new CloudConnectorManager(application);
        // blocking lets the call wait for the service's status answer; the upload's content extra
        // carries the text itself.
        assertTrue(blocking(() -> manager.sendTextFile("notes.txt", "some text", false)));
        assertEquals("some text", lastUpload(service));

        final File local = File.createTempFile("upload", ".bin");
        assertTrue(blocking(() -> manager.sendFile("data/upload.bin", local.getPath(), false)));
        // For a file only the local path travels, in the path extra, not its content.
        assertEquals(local.getPath(), service.received.get(service.received.size() - 1).getStringExtra("path"));
        assertTrue(local.delete());
        // Once the local file is gone the send fails and the error message names the path.
        assertFalse(blocking(() -> manager.sendFile("data/upload.bin", local.getPath(), false)));
        assertEquals("File not found: " + local.getPath(), manager.getErrorMessage());

        int count = service.received.size();
        // The two-argument form returns at once, so the upload is awaited after the call.
        assertTrue(manager.sendTextFile("later.txt", "async"));
        awaitReceived(service, count + 1);
        assertEquals("async", lastUpload(service));
    }

    @Test
    public void aServiceThatNeverAnswersTimesOut() throws Exception {
        final CloudConnectorManager manager = new CloudConnectorManager(application);
        // With no service installed nothing ever answers; the last argument, 300, bounds the wait
        // so the call fails with the timeout message.
        assertFalse(blocking(() -> manager.sendTextFile("lost.txt", "x", false, 300)));
        assertEquals("Timeout uploading file.", manager.getErrorMessage());
    }

    @Test
    public void samplesAreSentAsXml() throws Exception {
        ConnectorServiceStandIn service = installService(true);
        CloudConnectorManager manager = new CloudConnectorManager(application);
        idle();
        int count = service.received.size();
        // The name in the XML is the first two values joined by a dot, "sensor.temp".
        manager.sendSample("sample.xml", new Sample("sensor", "temp", "21.5", "C", "2026-12-17T10:00:00Z"));
        awaitReceived(service, count + 1);
        assertEquals("<?xml version=\"1.0\"?><idigi_data><sample><name>sensor.temp</name><value>21.5</value><unit>C</unit>"
                + "<timestamp>2026-12-17T10:00:00Z</timestamp></sample></idigi_data>", lastUpload(service));
        // The three-argument sample gets an empty unit and a generated timestamp, hence the
        // pattern match; "&", "<" and ">" in the value are escaped.
        manager.sendSamples("samples.xml", new ArrayList<Sample>(Arrays.asList(new Sample("door", "state", "open & <locked>"),
                new Sample("a", "b", "1", "%", "t"))));
        awaitReceived(service, count + 2);
        String xml = lastUpload(service);
        assertTrue(xml, xml.matches("<\\?xml version=\"1.0\"\\?><idigi_data><sample><name>door.state</name>"
                + "<value>open &amp; &lt;locked&gt;</value><unit></unit><timestamp>\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d{4}"
                + "</timestamp></sample><sample><name>a.b</name><value>1</value><unit>%</unit><timestamp>t</timestamp></sample></idigi_data>"));
    }

    @Test
    public void deviceRequestsReachTheirTargetsListenerAndAreAnswered() throws Exception {
        ConnectorServiceStandIn service = installService(true);
        CloudConnectorManager manager = new CloudConnectorManager(application);
        final List<String> requests = new ArrayList<String>();
        manager.subscribeDeviceRequest("lamp", (target, data) -> {
            requests.add(target + ":" + data);
            return "done " + data;
        });
        // The listener gets only the inner content of do_command, with the surrounding whitespace
        // trimmed, "<level unit=\"%\">40</level>".
        service.sendDeviceRequest("lamp", "<do_command target=\"lamp\"> <level unit=\"%\">40</level> </do_command>");
        idle();
        assertEquals(Arrays.asList("lamp:<level unit=\"%\">40</level>"), requests);
        Intent answer = service.received.get(service.received.size() - 1);
        // The listener's return value goes back to the service in an answer broadcast naming the
        // same target.
        assertEquals("com.pelviza.connector.android.DEVICE_REQUEST_ANSWER", answer.getAction());
        assertEquals("lamp", answer.getStringExtra("target"));
        assertEquals("done <level unit=\"%\">40</level>", answer.getStringExtra("data"));
        // Data that is not a do_command element reaches the listener unchanged.
        service.sendDeviceRequest("lamp", "OPEN 40%");
        idle();
        assertEquals("lamp:OPEN 40%", requests.get(1));

        int count = service.received.size();
        // A target with no listener, and one whose listener was removed, produce neither a call
        // nor an answer, so the received count stays the same.
        service.sendDeviceRequest("fan", "off");
        manager.unsubscribeDeviceRequest("lamp");
        service.sendDeviceRequest("lamp", "on");
        idle();
        assertEquals(2, requests.size());
        assertEquals(count, service.received.size());
    }

    @Test
    public void stateChangesReachEachListener() throws Exception {
        ConnectorServiceStandIn service = installService(true);
        CloudConnectorManager manager = new CloudConnectorManager(application);
        final List<String> changes = new ArrayList<String>();
        IConnectorStatusChangeListener first = state -> changes.add("first " + state);
        manager.subscribeConnectorStatusChange(first);
        // Subscribing the same listener twice still delivers each change to it once.
        manager.subscribeConnectorStatusChange(first);
        manager.subscribeConnectorStatusChange(state -> changes.add("second " + state));
        service.setRunning(false);
        idle();
        // Listeners are called in the order they subscribed, and the manager's own running state
        // follows the change.
        assertEquals(Arrays.asList("first false", "second false"), changes);
        assertFalse(manager.isCloudConnectorRunning());
        manager.unsubscribeConnectorStatusChange(first);
        service.setRunning(true);
        idle();
        assertEquals(Arrays.asList("first false", "second false", "second true"), changes);
    }

    @Test
    public void anEmulatorIsTheSdkProduct() {
        // isEmulator is decided by Build.PRODUCT, set here by reflection; "sdk_gphone64_arm64"
        // counts as an emulator and "oriole" does not.
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk_gphone64_arm64");
        assertTrue(CloudConnectorManager.isEmulator());
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "oriole");
        assertFalse(CloudConnectorManager.isEmulator());
    }
}
