package com.pelviza.connector.java.javame.qualcomm.ioe.utils;

import com.pelviza.connector.java.core.log.ConnectorLogger;
import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;
import com.oracle.deviceaccess.atcmd.ATDevice;
import com.oracle.deviceaccess.atcmd.ATManager;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;

/**
 * This class offers different utility methods to easily manage the device.
 */
public class DeviceUtils {

    /**
     * This is the device name passed to ATManager.getATDevice for every command.
     */
    private static final String IOE_ATCMD_NAME = "DEFAULT";

    private static final String OK = "OK";
    private static final String VALUE_SEPARATOR = ",";
    private static final String PREFIX_SEPARATOR = ":";

    private static final String DEVICE_ID_SEPARATOR = "-";
    private static final String DEVICE_ID_IMEI_PART1 = "00010000";
    private static final String DEVICE_ID_IMEI_PART2 = "00000000";

    private static final String AT_COMMAND_IMEI = "at+cgsn";
    private static final String AT_COMMAND_IMSI = "at+cimi";
    private static final String AT_COMMAND_MI = "at+cgmi";
    private static final String AT_COMMAND_MM = "at+cgmm";
    private static final String AT_COMMAND_INT_FW_VERSION = "at+cgmr";
    private static final String AT_COMMAND_SIM_STATUS = "at+cpin?";
    private static final String AT_COMMAND_SIGNAL_QUALITY = "at+csq";
    private static final String AT_COMMAND_GET_GPRS_STATUS = "at+cgatt?";
    private static final String AT_COMMAND_BATTERY_CHARGE = "at+cbc";
    private static final String AT_COMMAND_GET_TIME = "at+cclk?";
    private static final String AT_COMMAND_SET_TIME = "at+cclk=";

    // Value 99 is invalid and means that the value is unknown or undefined.
    public static final int SIGNAL_QA_UNKNOWN = 99;

    /**
     * These values are the first field of the at+cbc answer and match the cases in
     * getBatteryStatusString. -1 is only produced by this class when a read fails.
     */
    public static final int BATTERY_POWERED = 0;
    public static final int BATTERY_CONNECTED = 1;
    public static final int BATTERY_NOT_CONNECTED = 2;
    public static final int BATTERY_POWER_FAULT = 3;
    public static final int BATTERY_ERROR_READING = -1;

    /**
     * This lock is held for the whole of each executeATCommand call.
     */
    private static Object myLock = new Object();

    /**
     * This class cannot be instantiated.
     */
    private DeviceUtils() {
        // Unreacheable.
    }

    /**
     * Constructs the Device ID from the Device IMEI.
     * <p>
     * This method formats the IMEI number to construct the Device ID,
     * padding left zeros if necessary. In this case the format of the
     * Device ID is 00010000-00000000-XXXXXXXX-XXXXXXXX, where the last
     * two parts hold the IMEI.
     * </p>
     *
     * @return Device ID from the IMEI, {@code null} if it could not be retrieved.
     *
     * @see #getIMEI()
     */
    public static String getIDFromIMEI() {
        // The third part is padded on the left to 8 characters and the fourth part is the last 8
        // IMEI characters, so the IMEI must have between 8 and 16 characters. For example
        // "123456789012345" gives "00010000-00000000-01234567-89012345".
        String imei = getIMEI();
        if (imei == null || imei.length() == 0)
            return null;

        // Calculate first and second parts of the Device ID.
        String id = new StringBuffer().append(DEVICE_ID_IMEI_PART1)
                .append(DEVICE_ID_SEPARATOR).append(DEVICE_ID_IMEI_PART2)
                .append(DEVICE_ID_SEPARATOR).toString();

        // Calculate third part of the Device ID.
        int thirdPartLenght = imei.length() - 8;
        String thirdPart = "";
        for (int i = 0; i < (8 - thirdPartLenght); i++)
            thirdPart = new StringBuffer(thirdPart).append("0").toString();
        thirdPart = new StringBuffer(thirdPart).append(imei.substring(0, thirdPartLenght)).toString();

        // Calculate last part of the Device ID.
        String fourthPart = imei.substring(thirdPartLenght);

        // Compose the Device ID.
        return new StringBuffer(id)
                .append(thirdPart).append(DEVICE_ID_SEPARATOR).append(fourthPart).toString();
    }

    /**
     * Returns the Device IMEI number.
     *
     * @return Device IMEI, {@code null} if it could not be retrieved.
     */
    public static String getIMEI() {
        return getATParameter("IMEI", AT_COMMAND_IMEI).getResponse();
    }

    /**
     * Returns the Device IMSI number.
     *
     * @return Device IMSI, {@code null} if it could not be retrieved.
     */
    public static String getIMSI() {
        return getATParameter("IMSI", AT_COMMAND_IMSI).getResponse();
    }

    /**
     * Returns the Device Manufacturer.
     *
     * @return Device Manufacturer, {@code null} if it could not be retrieved.
     */
    public static String getManufacturer() {
        return getATParameter("Manufacturer", AT_COMMAND_MI).getResponse();
    }

    /**
     * Returns the Device Model.
     *
     * @return Device model, {@code null} if it could not be retrieved.
     */
    public static String getModel() {
        return getATParameter("Model", AT_COMMAND_MM).getResponse();
    }

    /**
     * Returns the internal firmware version.
     *
     * @return Internal firmware version, {@code null} if it could not be retrieved.
     */
    public static String getIntFwVersion() {
        return getATParameter("Internal Firmware Version", AT_COMMAND_INT_FW_VERSION).getResponse();
    }

    /**
     * Returns the Device SIM Status.
     *
     * @return SIM Status, {@code null} if an error occurred.
     */
    public static String getSIMStatus() {
        String answer = getATParameter("SIM Status", AT_COMMAND_SIM_STATUS).getResponse();
        if (answer == null || answer.length() == 0)
            return null;
        // For "+CPIN: READY" this returns "READY". An answer without a colon returns an empty
        // string instead of null.
        int index = answer.indexOf(PREFIX_SEPARATOR);
        String statusString = "";
        if (index > -1)
            statusString = answer.substring(index + 1).trim();
        return statusString;
    }

    /**
     * Returns the Device Signal Quality.
     *
     * @return Device Signal quality number, or SIGNAL_QA_UNKNOWN if unknown.
     *
     * @see #SIGNAL_QA_UNKNOWN
     */
    public static int getSignalQuality() {
        String signalQa = getATParameter("Signal Quality", AT_COMMAND_SIGNAL_QUALITY).getResponse();
        if (signalQa == null || signalQa.length() == 0)
            return SIGNAL_QA_UNKNOWN;

        // For "+CSQ: 15,99" only the text before the first comma is used, and then only what
        // follows the colon, which gives "15". Without a comma the whole answer is parsed, and a
        // prefixed answer then stays unknown.
        int index = signalQa.indexOf(VALUE_SEPARATOR);
        String rssiString = signalQa;
        if (index > -1) {
            rssiString = signalQa.substring(0, index);
            index = rssiString.indexOf(PREFIX_SEPARATOR);
            if (index > -1)
                rssiString = rssiString.substring(index + 1).trim();
        }

        int rssi = SIGNAL_QA_UNKNOWN;
        try {
            rssi = Integer.parseInt(rssiString);
        } catch (NumberFormatException e) {
            // Not a valid number, keep rssi the same.
        }
        return rssi;
    }

    /**
     * Returns the Device Signal Quality in dBm.
     *
     * @return Device Signal quality in dBm, or SIGNAL_QA_UNKNOWN if unknown.
     *
     * @see #SIGNAL_QA_UNKNOWN
     */
    public static int getSignalQualityInDBm() {
        int rssi = getSignalQuality();
        // The explicit cases give the same values as the formula. For example 0 gives -113, 31
        // gives -51, and 15 gives 2*15-113 = -83. The unknown marker 99 is passed through
        // unchanged rather than converted.
        switch (rssi) {
        case 0:
            return -113;
        case 1:
            return -111;
        case 31:
            return -51;
        case SIGNAL_QA_UNKNOWN:
            return SIGNAL_QA_UNKNOWN;
        default:
            return (rssi * 2) - 113;
        }
    }

    /**
     * Returns whether the device is attached to GPRS or not.
     *
     * @return {@code true} if the device is attached to GPRS, {@code false} otherwise.
     */
    public static boolean isGPRSAttached() {
        String answer = getATParameter("GPRS", AT_COMMAND_GET_GPRS_STATUS).getResponse();
        if (answer == null)
            return false;
        // For "+CGATT: 1" this gives "1". An empty answer or any other value counts as not
        // attached.
        int index = answer.indexOf(PREFIX_SEPARATOR);
        String status = answer;
        if (index > -1)
            status = answer.substring(index + 1).trim();
        return status.equals("1");
    }

    /**
     * Returns the IP address assigned to the device, null if it cannot be determined.
     * 
     * @return IP address assigned to device, null if it cannot be determined.
     */
    public static String getLocalIpAddress() {
        ServerSocketConnection ssc = null;
        String ipAddress = null;
        try {
            // The server socket on port 30000 is opened only to read the local address and is
            // closed in finally. If the port cannot be opened, the method returns null.
            ssc = (ServerSocketConnection)Connector.open("socket://:" + 30000);
            ipAddress = ssc.getLocalAddress();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (ssc != null) {
                try {
                    ssc.close();
                } catch (IOException ex) {
                    // Do nothing.
                }
            }
        }
        return ipAddress;
    }

    /**
     * Returns the Battery Status of the Device.
     *
     * @return Battery Status or BATTERY_ERROR_READING
     *
     * @see #BATTERY_ERROR_READING
     */
    public static int getBatteryStatus() {
        String batteryString = getATParameter("Battery Status", AT_COMMAND_BATTERY_CHARGE).getResponse();
        if (batteryString == null || batteryString.length() == 0)
            return BATTERY_ERROR_READING;

        // The status is the first value, so "+CBC: 0,80" gives 0, which is BATTERY_POWERED. A text
        // that is not a number gives BATTERY_ERROR_READING.
        int index = batteryString.indexOf(VALUE_SEPARATOR);
        String bcsString = batteryString;
        if (index > -1) {
            bcsString = batteryString.substring(0, index);
            index = bcsString.indexOf(PREFIX_SEPARATOR);
            if (index > -1)
                bcsString = bcsString.substring(index + 1).trim();
        }

        int bcs = BATTERY_ERROR_READING;
        try {
            bcs = Integer.parseInt(bcsString);
        } catch (NumberFormatException e) {
            // Not a valid number.
        }
        return bcs;
    }

    /**
     * Returns the Battery Status as String.
     *
     * @param bcs Current battery status number.
     *
     * @return Battery status as string or "Unknown" if not present.
     *
     * @see #BATTERY_CONNECTED
     * @see #BATTERY_NOT_CONNECTED
     * @see #BATTERY_POWERED
     * @see #BATTERY_POWER_FAULT
     */
    public static String getBatteryStatusString(int bcs) {
        switch (bcs) {
        case BATTERY_POWERED:
            return "Device powered by the battery";
        case BATTERY_CONNECTED:
            return "Device has a battery connected, but is not powered by it";
        case BATTERY_NOT_CONNECTED:
            return "Device does not have a battery connected";
        case BATTERY_POWER_FAULT:
            return "Recognized power fault, calls inhibited";
        default:
            return "Unknown";
        }
    }

    /**
     * Returns the value of Battery Charge Level as a percentage of remaining capacity.
     *
     * @return Battery charge level as percentage or BATTERY_ERROR_READING.
     *
     * @see #BATTERY_ERROR_READING
     */
    public static int getBatteryCharge() {
        String batteryString = getATParameter("Battery Charge", AT_COMMAND_BATTERY_CHARGE).getResponse();
        if (batteryString == null || batteryString.length() == 0)
            return -1;

        // The charge is everything after the first comma, so "+CBC: 0,80" gives 80. A missing
        // comma or a text that is not a number returns 0, not -1. Only an empty answer returns -1.
        int index = batteryString.indexOf(VALUE_SEPARATOR);
        String bclString = "";
        if (index > -1) {
            bclString = batteryString.substring(index + 1);
        }
        int bcl = 0;
        try {
            bcl = Integer.parseInt(bclString);
        } catch (NumberFormatException e) {
            // Not a valid number.
        }
        return bcl;
    }

    /**
     * Returns the Device Time.
     *
     * @return Device time in ISO 8601 format.
     */
    public static String getRealClockTime() {
        String timeString = getATParameter("Time", AT_COMMAND_GET_TIME).getResponse();
        // The date part must follow the first colon. A failed read gives no answer text, and then
        // an empty date, as an answer without a colon does.
        int index = timeString == null ? -1 : timeString.indexOf(PREFIX_SEPARATOR);
        String date = "";
        if (index > -1)
            date = getISODate(timeString.substring(index + 1).trim());
        return date;
    }

    /**
     * Sets the Device Time.
     *
     * @param timeString Time to set to the Device in String format and ISO 8601 format.
     *
     * @return Response of the set operation.
     */
    public static String setRealClockTime(String timeString) {
        String time = getAtDate(timeString);
        ATAnswer answer = setATParameter("Time", new StringBuffer().append(AT_COMMAND_SET_TIME).append(time).toString());

        // On failure the logged error text is returned in place of a response. On success the
        // response can be an empty string once "OK" has been stripped.
        if (answer.getResponse() == null)
            return answer.getError() != null ? answer.getError() : "Error setting device time";
        return answer.getResponse();
    }

    /**
     * Sends the given AT parameter to the device that is part of the IOE platform.
     *
     * @param name Name of the AT parameter.
     * @param command AT parameter to send in the form "at+cmd".
     *
     * @return The answer of the device, holding the response or the error.
     */
    private static ATAnswer getATParameter(String name, String command) {
        return executeATCmd(name, command, true);
    }

    /**
     * Sends the given AT parameter to the device that is part of the IOE platform.
     *
     * @param name Name of the AT parameter.
     * @param atParam AT parameter to send in the form "at+cmd".
     *
     * @return The answer of the device, holding the response or the error.
     */
    private static ATAnswer setATParameter(String name, String atParam) {
        return executeATCmd(name, atParam, false);
    }

    /**
     * Sends the given AT parameter to the device that is part of the IOE platform.
     *
     * @param name Name of the AT parameter.
     * @param atParam AT parameter to send in the form "at+cmd".
     * @param read Whether the parameter is read or set.
     *
     * @return The answer of the device, holding the response or the error.
     */
    private static ATAnswer executeATCmd(String name, String atParam, boolean read) {
        // This method never throws, because every Exception and Error is caught. A failure shows
        // up as a null value with a non-null error. When the device answers with null and nothing
        // fails, both fields are null.
        String value = null;
        String error = null;
        String action = read ? "reading" : "setting";
        try {
            value = executeATCommand(atParam);
            ConnectorLogger.getInstance().logSystemDebug(
                    new StringBuffer().append(read ? "Read" : "Set")
                            .append(" device ").append(name).append(": ")
                            .append(value).toString()
            );
        } catch (IOException ex) {
            error = new StringBuffer().append("Error ")
                    .append(action).append(" device ").append(name).append(": ").append(ex.getMessage()).toString();
            ConnectorLogger.getInstance().logSystemError(error);
            ConnectorLogger.getInstance().logException(ex);
        } catch (PeripheralTypeNotSupportedException ex) {
            error = new StringBuffer().append("Error ")
                    .append(action).append(" device ").append(name).append(": ").append(ex.getMessage()).toString();
            ConnectorLogger.getInstance().logSystemError(error);
            ConnectorLogger.getInstance().logException(ex);
        } catch (PeripheralNotFoundException ex) {
            error = new StringBuffer().append("Error ")
                    .append(action).append(" device ").append(name).append(": ").append(ex.getMessage()).toString();
            ConnectorLogger.getInstance().logSystemError(error);
            ConnectorLogger.getInstance().logException(ex);
        } catch (PeripheralNotAvailableException ex) {
            error = new StringBuffer().append("Error ")
                    .append(action).append(" device ").append(name).append(": ").append(ex.getMessage()).toString();
            ConnectorLogger.getInstance().logSystemError(error);
            ConnectorLogger.getInstance().logException(ex);
        } catch (SecurityException ex) {
            error = new StringBuffer().append("Error ")
                    .append(action).append(" device ").append(name).append(": ").append(ex.getMessage()).toString();
            ConnectorLogger.getInstance().logSystemError(error);
            ConnectorLogger.getInstance().logException(ex);
        } catch (Exception ex) {
            error = new StringBuffer().append("Error ")
                    .append(action).append(" device ").append(name).append(": ").append(ex.getMessage()).toString();
            ConnectorLogger.getInstance().logSystemError(error);
            ConnectorLogger.getInstance().logException(ex);
        } catch (Error e) {
            // Errors are reported to the caller in the answer instead of being thrown.
            error = new StringBuffer().append("Error ")
                    .append(action).append(" device ").append(name).append(": ").append(e.getMessage()).toString();
            ConnectorLogger.getInstance().logSystemError(error);
        }

        return new ATAnswer(value, error);
    }

    /**
     * Executes an AT command using the IOE API.
     *
     * @param command AT command to be executed.
     *
     * @return Response from AT command.
     *
     * @throws IOException If an I/O error occurs.
     * @throws PeripheralTypeNotSupportedException if the device does not support specific AT operation.
     * @throws PeripheralNotFoundException if the device is not available.
     * @throws PeripheralNotAvailableException if the AT operation is not available at this moment.
     * @throws SecurityException if the caller does not have permission to access the data port.
     */
    public static String executeATCommand(String command) throws PeripheralTypeNotSupportedException,
            PeripheralNotFoundException, PeripheralNotAvailableException, SecurityException, IOException {
        String answer = null;
        // All AT traffic in this class goes through this block, so only one command is in flight
        // at a time and one answer is never read by another caller.
        synchronized(myLock) {
            ATDevice modem = null;
            try {
                // Each call opens its own handle on the AT device and closes it in the finally
                // block, so no handle outlives the lock. Callers must not expect state kept on the
                // device object between commands.
                modem = ATManager.getATDevice(IOE_ATCMD_NAME);
                answer = modem.sendCommand(command);
                // Returning here still runs the finally block, so the device is closed and a null
                // answer is passed on to the caller.
                if (answer == null)
                    return null;
                answer = answer.trim();
                // Only a trailing "OK" is removed, then the text is trimmed again. For example
                // "+CSQ: 15,99\r\n\r\nOK" becomes "+CSQ: 15,99". A command that answers only "OK"
                // yields an empty string, not null.
                if (answer.endsWith(OK)) {
                    answer = answer.substring(0, answer.length() - OK.length());
                }
                answer = answer.trim();
            } finally {
                if (modem != null) {
                    try {
                        modem.close();
                        // The pause happens after close while the lock is still held, so the next
                        // caller cannot open the device within 25 ms of the previous close.
                        Thread.sleep(25);
                    } catch (IOException ex) {
                        // Nothing to do.
                    } catch (InterruptedException e) {
                        // Nothing to do.
                    }
                }
            }
        }
        return answer;
    }

    /**
     * Returns the ISO 8601 date from an AT date.
     *
     * @param atDate AT date to be formatted
     *
     * @return The ISO 8601 date.
     */
    private static String getISODate(String atDate) {
        if (atDate.startsWith("\""))
            atDate = atDate.substring(1);
        if (atDate.endsWith("\""))
            atDate = atDate.substring(0, atDate.length() - 1);

        // These fixed offsets assume "yy/MM/dd,hh:mm:ss" after the quotes are stripped, so the
        // input must have at least 17 characters. Anything from index 17 onwards is taken as the
        // signed zone.
        String year = atDate.substring(0, 2);
        String month = atDate.substring(3, 5);
        String day = atDate.substring(6, 8);
        String hour = atDate.substring(9, 11);
        String minute = atDate.substring(12, 14);
        String seconds = atDate.substring(15, 17);
        String timeZone = "+00";
        if (atDate.length() > 17) {
            timeZone = atDate.substring(17);
        }
        String sign = timeZone.substring(0, 1);
        int tz = 0;
        try {
            tz = Integer.parseInt(timeZone.substring(1));

        } catch (NumberFormatException e) {
            // Not a valid number.
        }
        // The AT time zone is given in quarters of an hour.
        String tHour = "" + (tz / 4);
        if (tHour.length() == 1)
            tHour = new StringBuffer().append("0").append(tHour).toString();
        String tMin = "" + ((tz % 4) * 15);
        if (tMin.length() == 1)
            tMin = new StringBuffer().append("0").append(tMin).toString();

        // The two-digit AT year is always placed in the 2000s.
        return new StringBuffer().append("20").append(year).append("-")
                .append(month).append("-").append(day).append("T")
                .append(hour).append(":").append(minute).append(":")
                .append(seconds).append(sign).append(tHour).append(tMin)
                .toString();
    }

    /**
     * Returns the AT date from an ISO 8601 date
     *
     * @param isoDate ISO 8601 date to be formatted.
     *
     * @return The AT date.
     */
    private static String getAtDate(String isoDate) {
        if (isoDate.startsWith("\""))
            isoDate = isoDate.substring(1);
        if (isoDate.endsWith("\""))
            isoDate = isoDate.substring(0, isoDate.length() - 1);

        // The offsets assume "yyyy-MM-ddThh:mm:ss" with the quotes removed. Only the last two
        // digits of the year are kept.
        String year = isoDate.substring(2, 4);
        String month = isoDate.substring(5, 7);
        String day = isoDate.substring(8, 10);
        isoDate = isoDate.substring(11); // Remove date part, remaining is time part
        String hour = isoDate.substring(0, 2);
        String minute = isoDate.substring(3, 5);
        String seconds = isoDate.substring(6, 8);

        String timeZone = "";
        // Index 8 of the time part holds whatever follows the seconds. After a '.' the digits of
        // the fractional seconds are skipped; then a zone marker is looked for.
        int pos = (isoDate.length() > 8 && isoDate.charAt(8) == '.') ? 9 : 8;
        while (pos < isoDate.length()) {
            char d = isoDate.charAt(pos);
            if (d < '0' || d > '9')
                break;
            pos++;
        }
        if (pos < isoDate.length()) {
            if (isoDate.charAt(pos) == '+' || isoDate.charAt(pos) == '-') {
                timeZone = isoDate.substring(pos);
                int index = timeZone.indexOf(':');
                // The sign is kept apart from the digits, which are parsed without it.
                String hours = timeZone.substring(1);
                String minutes = "0";
                if (index > -1) {
                    hours = timeZone.substring(1, index);
                    minutes = timeZone.substring(index + 1);
                }
                int h = 0;
                int m = 0;
                try {
                    h = Integer.parseInt(hours);
                } catch (NumberFormatException e) {
                    // Not a valid number.
                }
                try {
                    m = Integer.parseInt(minutes);
                } catch (NumberFormatException e) {
                    // Not a valid number.
                }
                // The AT zone is counted in quarters of an hour, signed and in two digits. For
                // example "-02:30" gives "-10" and "+05:30" gives "+22". When no zone follows the
                // time, nothing is appended.
                int quarters = h * 4 + m / 15;
                timeZone = new StringBuffer().append(isoDate.charAt(pos)).append(quarters < 10 ? "0" : "")
                        .append(quarters).toString();
            } else if (isoDate.charAt(pos) == 'Z') {
                timeZone = "+00";// UTC/GMT
            } else {
                // Any character other than '+', '-' or 'Z' after the time stops the conversion,
                // and the RuntimeException reaches the caller of setRealClockTime.
                throw new RuntimeException("illegal time format!");
            }
        }

        return new StringBuffer().append("\"").append(year).append("/")
                .append(month).append("/").append(day).append(",")
                .append(hour).append(":").append(minute).append(":")
                .append(seconds).append(timeZone).append("\"").toString();

    }

    /**
     * Internal private class used to get the AT commands result.
     */
    private static class ATAnswer {

        /**
         * The response is null whenever the command failed. In that case error holds the logged
         * message.
         */
        String response;
        String error;

        ATAnswer(String response, String error) {
            this.response = response;
            this.error = error;
        }

        protected String getResponse() {
            return response;
        }

        protected String getError() {
            return error;
        }
    }
}
