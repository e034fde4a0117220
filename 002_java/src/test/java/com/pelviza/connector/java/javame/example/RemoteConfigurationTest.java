/*
 * Runs the example's connector against the cloud server for the whole class and checks its RCI
 * replies. One shared ExampleRun is made before the tests and closed after them. Each test types
 * an rci command into the server and waits for the server to print the reply line, then compares
 * that text whole or by fragments. All tests share the one connection and its device state, so a
 * setting or file one test changes is still there for the tests that follow.
 */
package com.pelviza.connector.java.javame.example;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RCI requests of the stand-in cloud server answered by the example IMlet's connector.
 */
public class RemoteConfigurationTest {

    /**
     * Shared by every test: made once in connect and closed once in disconnect, so settings and
     * storage changed by one test are seen by the others.
     */
    private static ExampleRun run;

    @BeforeClass
    public static void connect() throws Exception {
        run = new ExampleRun(true, false);
        // Waiting for the discovery message first means no RCI request is sent before the
        // connector has finished its start-up exchange.
        run.server.await("Device discovery done");
    }

    @AfterClass
    public static void disconnect() throws Exception {
        run.close();
    }

    /**
     * Wraps the fragment in a version 1.1 rci_request and sends it as a typed rci command. It
     * returns the first group of the await pattern, the rest of the printed line after "RCI reply:
     * ", so each reply must fit on one line to be compared.
     */
    private static String rci(String request) throws Exception {
        run.command("rci <rci_request version=\"1.1\">" + request + "</rci_request>");
        return run.server.await("RCI reply: (.*)$").group(1);
    }

    @Test
    public void settingsAndStateAreQueried() throws Exception {
        // A query with no group returns every setting group. Each entry below is only the start of
        // one group, checked by containment, so the order of groups and the values after each
        // prefix don't matter.
        String all = rci("<query_setting/>");
        String[] groups = {"<device_info><device_id>00010000-00000000-03569380-35643809</device_id><vendor_id>0x01000001</vendor_id>",
                "<system><description></description>", "<connector><con_type>tcp</con_type>",
                "<static_location><latitude>28.472886</latitude>", "<__ioe_cellular__><sim_status>READY</sim_status><imei>356938035643809</imei>",
                "<__ioe_battery__><batt_status>Device powered by the battery (0)</batt_status><batt_charge>85</batt_charge>",
                "<example><greeting>"};
        // The prefix is the assertion message, so a failure names the group that is missing.
        for (String group : groups)
            assertEquals(group, true, all.contains(group));
        // Naming one group in the query limits the reply to that group, which is why this reply
        // can be compared whole.
        assertEquals("<rci_reply version=\"1.1\"><query_setting><__ioe_battery__><batt_status>Device powered by the battery (0)"
                + "</batt_status><batt_charge>85</batt_charge></__ioe_battery__></query_setting></rci_reply>",
                rci("<query_setting><__ioe_battery__/></query_setting>"));
        String state = rci("<query_state/>");
        // State replies are checked only by fragments. The gps_stats latitude is expected as the
        // text N/A rather than a number.
        assertEquals(state, true, state.contains("<boot_stats><ip>127.0.0.1</ip><type>mobile</type></boot_stats>"));
        assertEquals(state, true, state.contains("<gps_stats><latitude>N/A</latitude>"));
    }

    @Test
    public void settingsAreSetAndRefusedValuesAnswered() throws Exception {
        // The ampersand is escaped as &amp; in the request; the query below expects it back as a
        // plain "&".
        rci("<set_setting><example><count>7</count></example><system><contact>Ann &amp; Bob</contact></system></set_setting>");
        // Waits for the device's own log of the change, so the query below can't run before count
        // is stored.
        run.device.await("RCI sets example/count to 7");
        String reply = rci("<query_setting><example/><system/></query_setting>");
        assertEquals(reply, true, reply.contains("<count>7</count>"));
        assertEquals(reply, true, reply.contains("<contact>Ann & Bob</contact>"));
        // Both values are refused. The descriptor test below gives count a range of 0 to 10, so 11
        // falls outside it, and the latitude is given text. Each refused group answers with its
        // own error 5, with the refused value as the hint.
        reply = rci("<set_setting><example><count>11</count></example><static_location><latitude>north</latitude></static_location></set_setting>");
        assertEquals("<rci_reply version=\"1.1\"><set_setting><example><error id=\"5\"><desc>set_setting</desc><hint>Received invalid value: 11"
                + "</hint></error></example><static_location><error id=\"5\"><desc>set_setting</desc><hint>Received invalid value: north"
                + "</hint></error></static_location></set_setting></rci_reply>", reply);
    }

    @Test
    public void theDescriptorIsQueried() throws Exception {
        String reply = rci("<query_descriptor/>");
        // Without a group the descriptor of the whole request is returned, so only its start is
        // checked.
        assertEquals(reply, true, reply.startsWith("<rci_reply version=\"1.1\"><query_descriptor ><descriptor element='rci_request'"));
        reply = rci("<query_descriptor><set_setting/></query_descriptor>");
        // The min 0 and max 10 of count here are the limits that make the set_setting test refuse
        // 11.
        assertEquals(reply, true, reply.contains("<element name='count' type='int32' desc='Count' min='0' max='10' access='read_write' >"));
    }

    @Test
    public void fileSystemCommandsRunInTheStorage() throws Exception {
        // One do_command holds five file operations run in order: put, read back, list, remove,
        // and a second read that fails because the file is gone.
        String reply = rci("<do_command target=\"file_system\"><put_file name=\"/notes.txt\"><data>SGVsbG8=</data></put_file>"
                + "<get_file name=\"/notes.txt\"/><ls dir=\"/\"/><rm name=\"/notes.txt\"/><get_file name=\"/notes.txt\"/></do_command>");
        // The data is returned exactly as it was sent, and the listing gives the stored file a
        // size of 5. The last get_file answers error 6 with the path as its hint.
        assertEquals("<rci_reply version=\"1.1\"><do_command target='file_system'><put_file name='/notes.txt'/><get_file name=\"/notes.txt\">"
                + "<data>SGVsbG8=</data></get_file><ls dir='/'><file name= 'notes.txt' size = '5' /></ls><rm name=\"/notes.txt\" />"
                + "<error id=\"6\"><desc>get_file</desc><hint>/notes.txt</hint></error></do_command></rci_reply>", reply);
    }

    @Test
    public void customTargetsReachTheDataRequestHandler() throws Exception {
        String reply = rci("<do_command target=\"hello\">there</do_command><do_command target=\"zigbee\">z</do_command>"
                + "<do_command target=\"nobody\">x</do_command><do_command target=\"hello\"><b lang=\"en\">you</b></do_command>");
        // Content under a hello target, text or markup, is echoed after a greeting. Zigbee gets
        // error 2 with its name as both desc and hint, while the unknown target gets error 2 with
        // desc do_command and the target as hint.
        assertEquals("<rci_reply version=\"1.1\"><do_command target='hello'>Hello from the example IMlet, there</do_command>"
                + "<error id=\"2\"><desc>zigbee</desc><hint>zigbee</hint></error><error id=\"2\"><desc>do_command</desc><hint>nobody</hint>"
                + "</error><do_command target='hello'>Hello from the example IMlet, <b lang=\"en\" >you</b></do_command></rci_reply>", reply);
    }

    @Test
    public void compressedRequestsAreAnswered() throws Exception {
        // rci-zlib sends the same request compressed. The test passes once the start of the
        // uncompressed-looking reply is printed.
        run.command("rci-zlib <rci_request version=\"1.1\"><query_setting><__ioe_battery__/></query_setting></rci_request>");
        run.server.await("RCI reply: <rci_reply version=\"1.1\"><query_setting><__ioe_battery__>");
    }
}
