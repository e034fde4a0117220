/*
 * Wraps one AT-command modem device in a lazily created singleton and turns its text answers into
 * values: signal strength in dBm, battery status text, manufacturer and firmware strings, plus SMS
 * deletion. The constructor opens the device once; if that fails mModem stays null, each query
 * then returns -1 or an empty string and delAllSMS does nothing. Send and read failures are
 * printed rather than thrown, so callers get the default value instead. done() closes the device
 * and clears the singleton, so the next getInstance() builds a new instance that opens the device
 * again.
 */
package com.qualcomm.ioeplatform.peripheral;

import com.oracle.deviceaccess.atcmd.ATDevice;
import com.oracle.deviceaccess.atcmd.ATManager;
import com.qualcomm.ioeplatform.config.IoEConfig;
import com.qualcomm.ioeplatform.internal.Log;

public class ModemCommands {
    /**
     * Null when the constructor could not open the device; every public method checks this before
     * sending a command.
     */
    private ATDevice mModem;
    private static volatile ModemCommands mInstance = null;

    /**
     * The field is volatile, so the second null check inside the lock sees an instance fully built
     * by another thread and only one is created.
     */
    public static ModemCommands getInstance() {
        if (mInstance == null) {
            synchronized(ModemCommands.class) {
                if (mInstance == null) {
                    mInstance = new ModemCommands();
                }
            }
        }
        return mInstance;
    }

    /**
     * Every opening error is printed and swallowed, so construction always succeeds, possibly with
     * no device.
     */
    private ModemCommands() {
        try {
            mModem = ATManager.
                getATDevice(IoEConfig.ATCMD.id);
        } catch (com.oracle.deviceaccess.PeripheralTypeNotSupportedException e) {
            e.printStackTrace();
        } catch (com.oracle.deviceaccess.PeripheralNotFoundException e) {
            e.printStackTrace();
        } catch (com.oracle.deviceaccess.PeripheralNotAvailableException e) {
            e.printStackTrace();
        } catch (java.lang.SecurityException e) {
            e.printStackTrace();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing mInstance after closing lets the next getInstance() create a fresh instance with a
     * newly opened device.
     */
    public void done() {
        try {
            if (mModem != null) {
                mModem.close();
            }
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
        mInstance = null;
    }

    /**
     * Return RSSI in dBm
     * @return RSSI
     */
    public int getRssi()
    {
        if (mModem == null) {
            return -1;
        }
        int rssi = -1;
        try {
            String CMD = "at+csq";
            Log.low
                (new StringBuffer
                 ("ModemCommands.getRssi: sending AT command: '").
                 append(CMD).append("'").toString());
            String resp = mModem.sendCommand(CMD);
            Log.low(new StringBuffer("ModemCommands.getRssi: response='").
                    append(resp).append("'").toString());
            // The value sits between the "+CSQ:" prefix (5 characters, hence CSQindex + 5) and the
            // first comma of the whole response, e.g. "+CSQ: 21,99" gives "21" after trimming.
            int CSQindex = resp.indexOf("+CSQ");
            if (CSQindex >= 0) {
                String rssi_string = 
                resp.substring(CSQindex + 5, resp.indexOf(",")).trim();
                rssi = Integer.parseInt(rssi_string);
            /* Convert to dBm; 99 means not known */
                rssi = (rssi == 99) ? -1 : (rssi * 2) - 113;
                Log.low(new StringBuffer
                        ("ModemCommands.getRSSI: parsed RSSI=").
                        append(rssi_string).
                        append(".  final RSSI=").append(rssi).toString());
            } 
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        } catch (com.oracle.deviceaccess.PeripheralNotAvailableException ex) {
            ex.printStackTrace();
        }
        // Stays -1 when the answer has no "+CSQ" or the send failed.
        return rssi;
    }
    /**
     * Delete all SMS messages stored on SIM card
     */
    void delAllSMS() {
        if (mModem == null) {
            return;
        }
        // The commands go out in this order; an exception from one skips the rest, so no delete is
        // sent if text mode or storage selection fails.
        try {
            mModem.sendCommand("at+cmgf=1"); //Format SMS to text mode
            mModem.sendCommand("at+cpms=\"sm\""); //Memory Storage location
            mModem.sendCommand("at+cmgd=0,4"); //Delete All SMS
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        } catch (com.oracle.deviceaccess.PeripheralNotAvailableException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Get the Battery information
     * @return information String
     */
    public String getBatt() {
        if (mModem == null) {
            return "";
        }
        String resp = null;
        try {
            resp = mModem.sendCommand("at+cbc");

            // For an answer like "+CBC: 0,85\r\n\r\nOK" the type is the text between "+CBC:" and
            // the first comma ("0") and the level runs from that comma to "OK", trimmed of the
            // line breaks ("85").
            String batt_type = resp.substring(
                resp.indexOf("+CBC:")+5, resp.indexOf(",")).trim();
            String batt_lvl = resp.substring(
                resp.indexOf(",")+1, resp.indexOf("OK")).trim();

            // Only codes 0 and 1 get their own text; any other number reads as "No battery".
            switch (Integer.parseInt(batt_type)) {
                case 0:
                    batt_type = "Using battery";
                    break;
                case 1:
                    batt_type = "Not using battery";
                    break;
                default:
                    batt_type = "No battery";
                    break;
            }
            Log.low(new StringBuffer(batt_type).append(":").
                append(batt_lvl).append("%").toString());

            // For the example above the result is "Using battery:85%". If sendCommand throws, resp
            // is still null and null is returned.
            resp = new StringBuffer(batt_type).append(":").
                append(batt_lvl).append("%").toString();
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        } catch (com.oracle.deviceaccess.PeripheralNotAvailableException ex) {
            ex.printStackTrace();
        } catch (IndexOutOfBoundsException ex) {
            // An answer without the "+CBC: <type>,<level>" fields, such as ERROR, tells nothing.
            resp = "";
        } catch (NumberFormatException ex) {
            resp = "";
        }
        return resp;
    }

    /**
     * Get the Manufacturer information
     * @return information String
     */
    public String getManufacturer() {
        if (mModem == null) {
            return "";
        }
        // Returned as is when sending fails.
        String resp = "";
        try {
            String CMD = "at+cgmi";
            Log.low(new StringBuffer
                    ("ModemCommands.getManufacturer: sending AT command: '").
                    append(CMD).append("'").toString());
            resp = mModem.sendCommand(CMD);
            Log.low(new StringBuffer("ModemCommands.getManufacturer: resp='").
                    append(resp).append("'").toString());
            // Keeps the text between the first and second CRLF, e.g. "\r\nabc\r\n\r\nOK" gives
            // "abc"; if either CRLF is missing the whole raw response is returned.
            int indexOfNewLine = resp.indexOf(NL);
            if (indexOfNewLine >= 0) { 
                int indexOfSecondNewLine = 
                    resp.indexOf(NL, indexOfNewLine + NL.length());
                if (indexOfSecondNewLine >= 0) {
                    resp = resp.substring(indexOfNewLine+ NL.length(), 
                                         indexOfSecondNewLine);
                }
            }
        } catch (com.oracle.deviceaccess.PeripheralNotAvailableException e) {
            e.printStackTrace();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }            
        return resp;

    }

    /**
     * Get the Firmware information ("Revision")
     * @return information String
     */
    public String getFirmwareVersion() {
        if (mModem == null) {
            return "";
        }
        String resp = "";
        try {
            String CMD = "at+cgmr";
            Log.low(new StringBuffer("ModemCommands.getFirmwareVersion: sending AT command: '").
                    append(CMD).append("'").toString());
            resp = mModem.sendCommand(CMD);
            Log.low(new StringBuffer("ModemCommands.getFirmwareVersion: resp='").
                    append(resp).append("'").toString());
            // Same first-line extraction as getManufacturer, with the same fallback to the whole
            // response.
            int indexOfNewLine = resp.indexOf(NL);
            if (indexOfNewLine >= 0) { // 0 is the shortest "anything" plus NL
                int indexOfSecondNewLine = 
                    resp.indexOf(NL, indexOfNewLine + NL.length());
                if (indexOfSecondNewLine >= 0) {
                    resp = resp.substring(indexOfNewLine+NL.length(), 
                                          indexOfSecondNewLine);
                }
            }
        } catch (com.oracle.deviceaccess.PeripheralNotAvailableException e) {
            e.printStackTrace();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }            

       return resp;
    }
    /**
     * Line separator that marks where the first line of a modem answer starts and ends.
     */
    private static final String NL = "\r\n";


}
