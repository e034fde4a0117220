/*
 * Tests the RCI facility in two ways. The first sends XML requests as a single start frame through
 * a TestConnector, then rebuilds the reply from the frames the facility writes back, inflating
 * them when they are compressed. The second parses the descriptor file directly and checks how
 * Element validates values. The facility and the TestConnector's preferences live as long as each
 * test instance, so a value set by one request, or a compression flag, is still there for the next
 * request in the same test.
 */
package com.pelviza.connector.java.core.facilities.rci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.connector.java.core.TestConnector;
import com.pelviza.connector.java.core.facilities.rci.descriptor.Descriptor;
import com.pelviza.connector.java.core.facilities.rci.descriptor.DescriptorHandler;
import com.pelviza.connector.java.core.facilities.rci.descriptor.Element;
import com.pelviza.connector.java.core.facilities.rci.descriptor.QueryDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterOutputStream;

import org.junit.Test;

public class RCITest {

    /**
     * Relative path, so it resolves against the process working directory; the tests must run from
     * the module root.
     */
    private static final String DESCRIPTOR = "src/main/resources/__ioe-basic-descriptor-130604__.xml";

    private final TestConnector test = new TestConnector();
    /**
     * The hook's method declares no checked exception, so a descriptor file that cannot be opened
     * is rethrown as an IllegalStateException; the file is opened again on every call.
     */
    private final RCIFacility facility = new RCIFacility(test.handler, new RCIHook() {
        public InputStream getDescriptorFile() {
            try {
                return new FileInputStream(DESCRIPTOR);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public String getSettingValue(String group, String setting, int index) {
            return null;
        }

        public String setSettingValue(String group, String setting, String value) {
            return null;
        }

        public String handleZigbeeRequest(String data) {
            return null;
        }
    }, null);

    /** Sends the request in one start frame and returns the reply the frames carry. */
    private String request(String xml) throws Exception {
        // Start frame layout: byte 0 is the opcode, bytes 4 and 5 hold the request length
        // big-endian, and the XML follows from byte 6. Bytes 1 to 3 stay zero. For example, a
        // 300-byte request gives start[4] = 1 and start[5] = 44.
        byte[] request = xml.getBytes(StandardCharsets.UTF_8);
        byte[] start = new byte[6 + request.length];
        start[0] = RCIConstants.OPCODE_REQUEST_START;
        start[5] = (byte) request.length;
        start[4] = (byte) (request.length >> 8);
        System.arraycopy(request, 0, start, 6, request.length);
        // Cleared first so that only the frames answering this request are read below.
        test.written.clear();
        facility.handleMessage(TestConnector.frame(RCIConstants.RCI_FACILITY_CODE, start));
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        boolean compressed = false;
        // Frames use a 9-byte header by default. A frame whose byte 8 is 4 has a longer one: if
        // byte 9 is nonzero the reply is compressed and the payload starts at 18, otherwise at 14.
        // The flag then holds for the frames after it.
        for (int i = 0; i < test.written.size(); i++) {
            byte[] frame = test.written.get(i);
            int header = 9;
            if (frame[8] == 4) {
                compressed = frame[9] != 0;
                header = compressed ? 18 : 14;
            }
            reply.write(frame, header, frame.length - header);
        }
        // InflaterOutputStream expects a zlib stream by default. Closing it flushes the last
        // inflated bytes into the buffer before it is read.
        if (compressed) {
            ByteArrayOutputStream inflated = new ByteArrayOutputStream();
            InflaterOutputStream inflater = new InflaterOutputStream(inflated);
            inflater.write(reply.toByteArray());
            inflater.close();
            return inflated.toString("UTF-8");
        }
        return reply.toString("UTF-8");
    }

    @Test
    public void unknownGroupsCommandsAndMalformedRequestsGetAnError() throws Exception {
        // One reply carries one error per failed part. The unknown group gets id 4 with the
        // enclosing command as desc; the unknown command gets id 1.
        String reply = request("<rci_request><query_setting><no_such_group/></query_setting><bogus/></rci_request>");
        assertTrue(reply, reply.contains("<error id=\"4\"><desc>query_setting</desc><hint>Unknown group: no_such_group</hint></error>"));
        assertTrue(reply, reply.contains("<error id=\"1\"><desc>bogus</desc><hint>Unknown command</hint></error>"));
        // Truncated XML fails the whole request, reported against rci_request.
        reply = request("<rci_request><query_setting>");
        assertTrue(reply, reply.contains("<error id=\"1\"><desc>rci_request</desc><hint>Malformed request</hint>"));
    }

    @Test
    public void setValuesAreKeptAndQueriedPlainAndCompressed() throws Exception {
        // The &amp; entity is stored decoded, under the preference key getDescription.
        request("<rci_request><set_setting><system><description>Hall &amp; stairs</description></system></set_setting></rci_request>");
        assertEquals("Hall & stairs", test.preferences.get("getDescription"));
        String reply = request("<rci_request><query_setting><system/></query_setting></rci_request>");
        // The reply is expected to contain the bare ampersand, as it was stored.
        assertTrue(reply, reply.contains("<description>Hall & stairs</description>"));
        // The same query again, now forced through the inflating branch of request().
        test.preferences.put("isCompressionEnabled", true);
        reply = request("<rci_request><query_setting><system/></query_setting></rci_request>");
        assertTrue(reply, reply.contains("<description>Hall & stairs</description>"));
    }

    @Test
    public void valuesAreCheckedByTypeAndBounds() throws Exception {
        // Parsed on its own, without the facility, to reach each Element's validateValue.
        QueryDescriptor descriptor = DescriptorHandler.parseDescriptorFile(new FileInputStream(DESCRIPTOR));
        Element latitude = descriptor.getSetSettingDescriptor().getDescriptor("static_location").getElement("latitude");
        // Latitude accepts -90 and decimals; 90.01, non-numbers and null fail.
        assertTrue(latitude.validateValue("-90"));
        assertTrue(latitude.validateValue("45.5"));
        assertFalse(latitude.validateValue("90.01"));
        assertFalse(latitude.validateValue("north"));
        assertFalse(latitude.validateValue(null));
        Element description = descriptor.getSetSettingDescriptor().getDescriptor("system").getElement("description");
        // An empty description passes, while 64 characters are rejected.
        assertTrue(description.validateValue(""));
        assertFalse(description.validateValue(new String(new char[64]).replace('\0', 'x')));
        Element connectionType = descriptor.getSetSettingDescriptor().getDescriptor("connector").getElement("con_type");
        assertTrue(connectionType.validateValue("ssl"));
        assertFalse(connectionType.validateValue("udp"));
        // The reconnect timeout accepts 3600, and rejects -1 and 3601.
        Element timeout = descriptor.getSetSettingDescriptor().getDescriptor("connector").getElement("clientConnectionReconnectTimeout");
        assertTrue(timeout.validateValue("3600"));
        assertFalse(timeout.validateValue("-1"));
        assertFalse(timeout.validateValue("3601"));
        // server_name takes host names and dotted IPv4 addresses. It rejects spaces, a leading
        // hyphen and an octet of 300. It also rejects a 64-character name made of 60 x's plus
        // .com.
        Element server = descriptor.getSetSettingDescriptor().getDescriptor("connector").getElement("server_name");
        assertTrue(server.validateValue("localhost"));
        assertTrue(server.validateValue("my-server.example.com"));
        assertTrue(server.validateValue("127.0.0.1"));
        assertFalse(server.validateValue("bad host!"));
        assertFalse(server.validateValue("-server.com"));
        assertFalse(server.validateValue("300.0.0.1"));
        assertFalse(server.validateValue(new String(new char[60]).replace('\0', 'x') + ".com"));
        Element compress = descriptor.getSetSettingDescriptor().getDescriptor("connector").getElement("compress");
        // Only the enumerated word passes; true is not accepted for on.
        assertTrue(compress.validateValue("on"));
        assertFalse(compress.validateValue("true"));
        // Taken from the query_state descriptor: each octet must be at most 255, and three octets
        // are not enough.
        Element ip = descriptor.getQueryStateDescriptor().getDescriptor("boot_stats").getElement("ip");
        assertTrue(ip.validateValue("10.0.0.255"));
        assertFalse(ip.validateValue("10.0.0.256"));
        assertFalse(ip.validateValue("10.0.0"));
    }

    @Test
    public void formattedCopiesKeepTheirDefinition() throws Exception {
        QueryDescriptor descriptor = DescriptorHandler.parseDescriptorFile(new FileInputStream(DESCRIPTOR));
        Element latitude = descriptor.getSetSettingDescriptor().getDescriptor("static_location").getElement("latitude");
        // A copy made with a null second argument still rejects 90.01, so the latitude bounds
        // carry over.
        assertFalse(new Element(latitude, null).validateValue("90.01"));
        // A descriptor declared with format='none' is still stored as a Descriptor under its
        // element name.
        QueryDescriptor formatted = DescriptorHandler.parseDescriptorFile(new ByteArrayInputStream(
                "<query_descriptor><descriptor element='query_setting' format='none'/></query_descriptor>".getBytes()));
        assertEquals("query_setting", ((Descriptor) formatted.getChild("query_setting")).getElement());
    }
}
