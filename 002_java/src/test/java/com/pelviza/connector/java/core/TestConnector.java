/*
 * Builds a CloudConnector that needs no device or network: its network, system and preferences
 * hooks are dynamic proxies reading one shared map, and its logger discards everything. After
 * construction the connector's handler is swapped for an EDPHandler that reports itself running
 * and records each message instead of sending it. Tests put entries in preferences before they
 * exercise a facility, then inspect written, using frame to build incoming frames and lastData to
 * strip the header from the latest outgoing one.
 */
package com.pelviza.connector.java.core;

import com.pelviza.connector.java.core.log.ConnectorLogger;
import com.pelviza.connector.java.core.network.NetworkHook;
import com.pelviza.connector.java.core.preferences.PreferencesHook;
import com.pelviza.connector.java.core.system.SystemHook;
import com.pelviza.connector.java.javame.qualcomm.ioe.CloudConnector;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A connector whose hooks answer from a map of preferences (false, 0 or null by default; a setter
 * stores under the getter's name) and whose
 * EDP handler keeps the frames written instead of sending them, for tests of the facilities.
 */
public class TestConnector {

    /**
     * Keyed by hook method name and shared by all three proxies, so a name declared in more than
     * one hook gets the same answer from each.
     */
    public final Map<String, Object> preferences = new HashMap<String, Object>();
    /**
     * Every message handed to writeMessage, oldest first.
     */
    public final List<byte[]> written = new ArrayList<byte[]>();
    public final CloudConnector connector;
    public final EDPHandler handler;

    public TestConnector() {
        // Stored before the connector is built, so any call to a hook method of that name, from
        // construction on, returns true.
        preferences.put("isDataServiceEnabled", true);
        connector = new CloudConnector(hook(NetworkHook.class), hook(SystemHook.class), hook(PreferencesHook.class),
                new ConnectorLogger() {
                    protected void log(String msg) {
                    }

                    public void logException(Exception e) {
                    }

                    public boolean logFileSystemEvents() { return false; }
                    public boolean logRCIEvents() { return false; }
                    public boolean logDataPushEvents() { return false; }
                    public boolean logFirmwareEvents() { return false; }
                    public boolean logSystemEvents() { return false; }
                    public boolean logConnectionEvents() { return false; }
                    public boolean logDataRequestEvents() { return false; }
                    public boolean logInformationMessages() { return false; }
                    public boolean logErrorMessages() { return false; }
                    public boolean logDebugMessages() { return false; }
                    public boolean logPackets() { return false; }
                    public boolean logExceptions() { return false; }
                }, null, null, null);
        // isRunning always answers true and writeMessage only records, so facilities can reply
        // without any connection.
        handler = new EDPHandler(connector, null, null, null) {
            public boolean isRunning() {
                return true;
            }

            public synchronized void writeMessage(byte[] message) {
                written.add(message);
            }
        };
        // Must come after construction; it replaces the handler the connector holds with this
        // recording one.
        connector.handler = handler;
    }

    private <T> T hook(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            String name = method.getName();
            // A one-argument setter stores under the matching getter name: setPort(x) stores x
            // under "getPort", which a later getPort() returns.
            if (name.startsWith("set") && args != null && args.length == 1) {
                preferences.put("get" + name.substring(3), args[0]);
                return null;
            }
            // A stored value is returned as is, so it must fit the method's return type.
            if (preferences.containsKey(name))
                return preferences.get(name);
            Class<?> result = method.getReturnType();
            return result == boolean.class ? Boolean.FALSE : result == int.class ? Integer.valueOf(0) : null;
        }));
    }

    /** Returns the data of the last frame written, without its 8-byte facility header. */
    public byte[] lastData() {
        // Throws when nothing has been written yet.
        byte[] frame = written.get(written.size() - 1);
        byte[] data = new byte[frame.length - 8];
        System.arraycopy(frame, 8, data, 0, data.length);
        return data;
    }

    /** Returns a payload frame of the facility with the given data. */
    public static byte[] frame(int facilityCode, byte[] data) {
        byte[] frame = new byte[8 + data.length];
        // Bytes 0, 4 and 5 stay zero.
        frame[1] = 0x40;
        // Bytes 2 and 3 hold, big-endian, the count of header bytes 4 to 7 plus the data: 10 data
        // bytes give 0x00, 0x0E.
        frame[2] = (byte) ((data.length + 4) >> 8);
        frame[3] = (byte) (data.length + 4);
        // Bytes 6 and 7 hold the facility code: 0xC0 gives 0x00, 0xC0.
        frame[6] = (byte) (facilityCode >> 8);
        frame[7] = (byte) facilityCode;
        System.arraycopy(data, 0, frame, 8, data.length);
        return frame;
    }
}
