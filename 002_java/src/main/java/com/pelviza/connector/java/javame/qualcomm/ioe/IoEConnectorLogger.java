/*
 * Sends connector log output to a file, to the console or to both, depending on the "log_output"
 * configuration parameter; a missing or unrecognised value sends output nowhere. Message and
 * exception writes share one static output stream, which startLogger opens on the first file write
 * and which is reused after that. Each of the log*() flag methods reads its own configuration
 * parameter on every call and falls back to a constant default when that parameter is absent.
 */
package com.pelviza.connector.java.javame.qualcomm.ioe;

import com.pelviza.connector.java.core.log.ConnectorLogger;
import com.pelviza.connector.java.core.preferences.PreferencesConstants;
import com.pelviza.connector.java.core.utils.BooleanUtils;
import com.pelviza.connector.java.core.utils.DateUtils;
import com.pelviza.connector.java.javame.configuration.ConfigurationManager;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * This is the Qualcomm IoE Connector Logger implementation. It provides the
 * necessary methods to send logs to the console or a log file.
 */
public class IoEConnectorLogger extends ConnectorLogger implements PreferencesConstants {

	private static final String LOG_FILE = "file";
	private static final String LOG_CONSOLE = "console";
	private static final String LOG_BOTH = "both";

	private static final String TAG_EXCEPTION = "[EXCEPTION]";

	private static final String PARAM_LOG_OUTPUT = "log_output";

	private static final String FILE_PREFIX = "file://";
	private static final String DEFAULT_PATH = "/fs/";

	private static final String LOG_FILE_NAME = "connector_log_";
	private static final String LOG_FILE_EXTENSION = ".txt";
	private static final String FILE_SEPARATOR = "_";
	private static final String PATH_SEPARATOR = "/";

	/**
	 * Read once when the logger is created, so later changes to the parameter do not affect this
	 * instance; matching is case-insensitive, so "Both" and "FILE" are accepted.
	 */
	private String logOutput = ConfigurationManager.readParameter(PARAM_LOG_OUTPUT);
	
	/**
	 * Static, so the first file opened is shared by every instance; it stays null until a file is
	 * opened, and if opening fails the next file write tries again.
	 */
	private static OutputStream os;

	protected void log(String message) {
		if (logOutput != null && (logOutput.toLowerCase().equals(LOG_FILE) || logOutput.toLowerCase().equals(LOG_BOTH))) {
			// The file is opened lazily on the first message, not at construction. When it
			// cannot be opened, nothing is written to a file.
			if (os == null)
				startLogger();
			if (os != null) try {
				// Each message becomes one line. A null message is written as "null" rather than
				// failing.
				os.write((message + "\n").getBytes());
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Checked separately from the file branch, so with "both" the same message goes first to
		// the file and then to the console.
		if (logOutput != null && (logOutput.toLowerCase().equals(LOG_CONSOLE) || logOutput.toLowerCase().equals(LOG_BOTH))) {
			System.out.println(message);
		}
	}

	private void startLogger() {
		// Repeats the output check so that calling this method while file output is off does
		// nothing.
		if (logOutput != null && (logOutput.toLowerCase().equals(LOG_FILE) || logOutput.toLowerCase().equals(LOG_BOTH))) {
			FileConnection fc = null;
			try {
				String storageDir = ConfigurationManager.readParameter(PARAM_STORAGE_DIR);
				String prefix = new StringBuffer(FILE_PREFIX).append(DEFAULT_PATH).toString();
				if (storageDir != null) {
					storageDir = new StringBuffer(FILE_PREFIX).append(storageDir).toString();
					if (!storageDir.endsWith(PATH_SEPARATOR))
						storageDir = new StringBuffer(storageDir).append(PATH_SEPARATOR).toString();
					// check if the storage directory exists, use the default otherwise.
					FileConnection tempFc = (FileConnection) Connector.open(storageDir);
					if (tempFc.exists())
						prefix = storageDir;
					tempFc.close();
				}
				StringBuffer sb = new StringBuffer();
				// Each start gets a name built from the current time, for example connector_log_ +
				// year, month and day + "_" + hour, minutes and seconds + ".txt"; the date fields
				// are joined with no separator between them.
				sb.append(prefix).append(LOG_FILE_NAME)
					.append(DateUtils.getYear()).append(DateUtils.getMonth()).append(DateUtils.getDay())
					.append(FILE_SEPARATOR)
					.append(DateUtils.getHour()).append(DateUtils.getMinutes()).append(DateUtils.getSeconds())
					.append(LOG_FILE_EXTENSION);
				fc = (FileConnection) Connector.open(sb.toString());
				if (!fc.exists())
					fc.create();
				// The stream is kept in the static field for later writes, while the connection
				// object itself is closed in the finally block.
				os = fc.openOutputStream();
			} catch (IOException e) {
				// Any I/O failure here leaves os null, so the caller skips the file write.
				e.printStackTrace();
			} finally {
				try {
					if (fc != null)
						fc.close();
				} catch (IOException e) {}
			}
		}
	}

	public boolean logConnectionEvents() {
		// The same pattern is used by every flag method below: a present value is parsed with
		// BooleanUtils, and an absent one falls back to the matching default from
		// PreferencesConstants.
		String readValue = ConfigurationManager.readParameter(PARAM_LOG_CONNECTION_EVENTS);
		if (readValue != null)
			return BooleanUtils.parseBoolean(readValue);

		return DEFAULT_LOG_CONNECTION_EVENTS;
	}

	public boolean logDataPushEvents() {
		String readValue = ConfigurationManager.readParameter(PARAM_LOG_DATA_PUSH_EVENTS);
		if (readValue != null)
			return BooleanUtils.parseBoolean(readValue);

		return DEFAULT_LOG_DATA_PUSH_EVENTS;
	}

	public boolean logDataRequestEvents() {
		String readValue = ConfigurationManager.readParameter(PARAM_LOG_DATA_REQUEST_EVENTS);
		if (readValue != null)
			return BooleanUtils.parseBoolean(readValue);

		return DEFAULT_LOG_DATA_REQUEST_EVENTS;
	}

	public boolean logDebugMessages() {
		String readValue = ConfigurationManager.readParameter(PARAM_LOG_DEBUG);
		if (readValue != null)
			return BooleanUtils.parseBoolean(readValue);

		return DEFAULT_LOG_DEBUG;
	}

	public boolean logErrorMessages() {
		String readValue = ConfigurationManager.readParameter(PARAM_LOG_ERRORS);
		if (readValue != null)
			return BooleanUtils.parseBoolean(readValue);

		return DEFAULT_LOG_ERRORS;
	}

	public boolean logExceptions() {
		String readValue = ConfigurationManager.readParameter(PARAM_LOG_EXCEPTIONS);
		if (readValue != null)
			return BooleanUtils.parseBoolean(readValue);

		return DEFAULT_LOG_EXCEPTIONS;
	}

	public void logException(Exception e) {
		// Unlike log(), this method is gated by the exception flag itself, so it writes nothing
		// when that flag is off.
		if(!logExceptions())
			return;

		if (logOutput != null && (logOutput.toLowerCase().equals(LOG_FILE) || logOutput.toLowerCase().equals(LOG_BOTH))) {
			if (os == null)
				startLogger();
			if (os != null) try {
				// Each exception becomes one line of the form "[<date and
				// time>][EXCEPTION]<toString>: <message>".
				os.write(new StringBuffer("[").append(DateUtils.getDateAndTimeNow()).append("]")
						.append(TAG_EXCEPTION).append(e.toString()).append(": ").append(e.getMessage())
						.append("\n").toString().getBytes());
				os.flush();
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}
		if (logOutput != null && (logOutput.toLowerCase().equals(LOG_CONSOLE) || logOutput.toLowerCase().equals(LOG_BOTH))) {
			// The console gets the full stack trace, while the file gets only the single summary
			// line.
			e.printStackTrace();
		}
	}

	public boolean logFileSystemEvents() {
		String readValue = ConfigurationManager.readParameter(PARAM_LOG_FILE_SYSTEM_EVENTS);
		if (readValue != null)
			return BooleanUtils.parseBoolean(readValue);

		return DEFAULT_LOG_FILE_SYSTEM_EVENTS;
	}

	public boolean logFirmwareEvents() {
		String readValue = ConfigurationManager.readParameter(PARAM_LOG_FIRMWARE_EVENTS);
		if (readValue != null)
			return BooleanUtils.parseBoolean(readValue);

		return DEFAULT_LOG_FIRMWARE_EVENTS;
	}

	public boolean logInformationMessages() {
		String readValue = ConfigurationManager.readParameter(PARAM_LOG_INFORMATION);
		if (readValue != null)
			return BooleanUtils.parseBoolean(readValue);

		return DEFAULT_LOG_INFORMATION;
	}

	public boolean logRCIEvents() {
		String readValue = ConfigurationManager.readParameter(PARAM_LOG_RCI_EVENTS);
		if (readValue != null)
			return BooleanUtils.parseBoolean(readValue);

		return DEFAULT_LOG_RCI_EVENTS;
	}

	public boolean logSystemEvents() {
		String readValue = ConfigurationManager.readParameter(PARAM_LOG_SYSTEM_EVENTS);
		if (readValue != null)
			return BooleanUtils.parseBoolean(readValue);

		return DEFAULT_LOG_SYSTEM_EVENTS;
	}

	public boolean logPackets() {
		String readValue = ConfigurationManager.readParameter(PARAM_LOG_PACKETS);
		if (readValue != null)
			return BooleanUtils.parseBoolean(readValue);

		return DEFAULT_LOG_PACKETS;
	}
}
