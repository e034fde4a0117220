package com.pelviza.connector.java.core;

import com.pelviza.connector.java.core.system.Location;
import com.pelviza.connector.java.core.utils.Base64Utils;
import com.pelviza.connector.java.core.utils.ByteUtils;
import com.pelviza.connector.java.core.utils.DateUtils;

/**
 * This class encapsulates DataPoint details 
 * to send the data to a specific data stream of the cloud.
 *
 */
public class DataPoint {
	/**
	 * Constant for INTEGER data type.
	 */
	public static final int TYPE_INTEGER = 0;
	/**
	 * Constant for LONG data type.
	 */
	public static final int TYPE_LONG = 1;
	/**
	 * Constant for FLOAT data type.
	 */
	public static final int TYPE_FLOAT = 2;
	/**
	 * Constant for DOUBLE data type.
	 */
	public static final int TYPE_DOUBLE = 3;
	/**
	 * Constant for STRING data type.
	 */
	public static final int TYPE_STRING = 4;
	/**
	 * Constant for BINARY data type.
	 */
	public static final int TYPE_BINARY = 5;
	/**
	 * Constant for UNKNOWN data type.
	 */
	public static final int TYPE_UNKNOWN = 6;
	
	// Constant quality value to represent an unknown quality value.
	private static int QUALITY_UNKNOWN = -9999;
	
	// String values for each data type.
	private static final String INTEGER_STRING = "INTEGER";
	/**
	 * These names are written as they are in the CSV type column and in lower case in the XML
	 * dataType element.
	 */
	private static final String LONG_STRING = "LONG";
	private static final String FLOAT_STRING = "FLOAT";
	private static final String DOUBLE_STRING = "DOUBLE";
	private static final String STRING_STRING = "STRING";
	private static final String BINARY_STRING = "BINARY";
	private static final String UNKNOWN_STRING = "UNKNOWN";
	
	// Tag constants for XML generation.
	private static final String TAG_DATAPOINT_START = "<DataPoint>";
	private static final String TAG_DATAPOINT_END = "</DataPoint>";
	private static final String TAG_DATA_START = "<data>";
	private static final String TAG_DATA_END = "</data>";
	private static final String TAG_DESCRIPTION_START = "<description>";
	private static final String TAG_DESCRIPTION_END = "</description>";
	private static final String TAG_LOCATION_START = "<location>";
	private static final String TAG_LOCATION_END = "</location>";
	private static final String TAG_UNITS_START = "<units>";
	private static final String TAG_UNITS_END = "</units>";
	private static final String TAG_TIMESTAMP_START = "<timestamp>";
	private static final String TAG_TIMESTAMP_END = "</timestamp>";
	private static final String TAG_TYPE_START = "<dataType>";
	private static final String TAG_TYPE_END = "</dataType>";
	private static final String TAG_QUALITY_START = "<quality>";
	private static final String TAG_QUALITY_END = "</quality>";
	private static final String TAG_FORWARDTO_START = "<forwardTo>";
	private static final String TAG_FORWARDTO_END = "</forwardTo>";
	
	// Variables.
	private String data;
	/**
	 * Units and description default to empty for the short constructors, but the full constructors
	 * and the setters can replace them with null.
	 */
	private String units = "";
	private String description = "";
	/**
	 * The timestamp is null unless device time is enabled or one is supplied. A null timestamp
	 * becomes an empty CSV field and is left out of the XML.
	 */
	private String timestamp;
	/**
	 * The -9999 value marks an unknown quality. A point whose quality equals -9999 is written with
	 * no quality in both CSV and XML.
	 */
	private int quality = QUALITY_UNKNOWN;
	private int type;
	private Location location;
	private String[] forwardTo;
	/**
	 * This flag is static and shared by every DataPoint. It is read only when a point is
	 * constructed or setTimestamp is called, so toggling it never changes existing points.
	 */
	private static boolean _useDeviceTime = false;
	
	/**
	 * Constructs a new <code>DataPoint</code> object with the given
	 * integer data.
	 * 
	 * @param data The data value to associate with the <code>DataPoint</code>.
	 */
	public DataPoint(int data) {
		// Data is kept as decimal text, so -17 becomes "-17", and toBinaryFormat parses it back.
		this.data = "" + data;
		type = TYPE_INTEGER;
		// The device time is taken when the point is constructed, not when it is sent.
		if (_useDeviceTime)
			timestamp = DateUtils.isoDateNow();
	}
	
	/**
	 * Constructs a completed <code>DataPoint</code> object with the given
	 * integer data, units, description, time stamp string, quality, location 
	 * and list of forwarding destinations. If the time stamp string is
	 * {@code null} and device time is enabled, the Connector API sets the
	 * current system time. If the hardware does not have a battery backed real
	 * time clock, the current system time may be inaccurate. The quality value
	 * is used to determine the data accuracy measurement, the greater the
	 * quality value, the higher the quality.
	 * <p>
	 * If the quality is {@code unknown}, it is not used. All other 
	 * parameters can be left blank.
	 * 
	 * @param data The data value to associate with the <code>DataPoint</code>.
	 * @param units The units value to associate with the <code>DataPoint</code>.
	 * @param description The description value to associate with the <code>DataPoint</code>.
	 * @param timestamp The time stamp value to associate that is the time a 
	 * data point was measured by the device.
	 * @param quality The quality value to associate that is used to determine 
	 * the data accuracy measurement, the greater the quality value, the higher 
	 * the quality.
	 * @param location The location value to associate that is the location of the device when the data point was measured.
	 * @param forwardTo The forwardTo value to associate that is the list of
	 * all entities that all data points belonging to a given datastream should
	 * be forwarded to.
	 */
	public DataPoint(int data, String units, String description, String timestamp, 
			int quality, Location location, String[] forwardTo) {
		// this(data) sets the type and may set a device timestamp, which is then replaced below.
		// An explicit timestamp always wins, and a null one stays null unless device time is
		// enabled.
		this(data);
		this.units = units;
		this.description = description;
		if (timestamp == null && _useDeviceTime)
			this.timestamp = DateUtils.isoDateNow();
		else
			this.timestamp = timestamp;
		// Quality is stored as given, so passing -9999 means unknown.
		this.quality = quality;
		this.location = location;
		this.forwardTo = forwardTo;
	}
	
	/**
	 * Constructs a new <code>DataPoint</code> with the given
	 * long data.
	 * 
	 * @param data The data value to associate with the
	 * <code>DataPoint</code>.
	 */
	public DataPoint(long data) {
		this.data = "" + data;
		type = TYPE_LONG;
		if (_useDeviceTime)
			timestamp = DateUtils.isoDateNow();
	}
	
	/**
	 * Constructs a completed <code>DataPoint</code> object with the given
	 * long data, units, description, time stamp string, quality, location 
	 * and list of forwarding destinations. If the time stamp string is
	 * {@code null} and device time is enabled, the Connector API sets the
	 * current system time. If the hardware does not have a battery backed real
	 * time clock, the current system time may be inaccurate. The quality value
	 * is used to determine the data accuracy measurement, the greater the
	 * quality value, the higher the quality.
	 * <p>
	 * If the quality is {@code unknown}, it is not used. All other 
	 * parameters can be left blank.
	 * 
	 * @param data The data value to associate with the <code>DataPoint</code>.
	 * @param units The units value to associate with the <code>DataPoint</code>.
	 * @param description The description value to associate with the <code>DataPoint</code>.
	 * @param timestamp The time stamp value to associate that is the time a 
	 * data point was measured by the device.
	 * @param quality The quality value to associate that is used to determine 
	 * the data accuracy measurement, the greater the quality value, the higher 
	 * the quality.
	 * @param location The location value to associate that is the location of the device when the data point was measured.
	 * @param forwardTo The forwardTo value to associate that is the list of
	 * all entities that all data points belonging to a given datastream should
	 * be forwarded to.
	 */
	public DataPoint(long data, String units, String description, String timestamp, 
			int quality, Location location, String[] forwardTo) {
		this(data);
		this.units = units;
		this.description = description;
		if (timestamp == null && _useDeviceTime)
			this.timestamp = DateUtils.isoDateNow();
		else
			this.timestamp = timestamp;
		this.quality = quality;
		this.location = location;
		this.forwardTo = forwardTo;
	}
	
	/**
	 * Constructs a new <code>DataPoint</code> with the given
	 * float data.
	 * 
	 * @param data The data value to associate with the <code>DataPoint</code>.
	 */
	public DataPoint(float data) {
		// Java's float text form can use an exponent, so 0.1f gives "0.1" and 1.0E10f gives
		// "1.0E10". Float.valueOf reads both forms back.
		this.data = "" + data;
		type = TYPE_FLOAT;
		if (_useDeviceTime)
			timestamp = DateUtils.isoDateNow();
	}
	
	/**
	 * Constructs a completed <code>DataPoint</code> object with the given
	 * float data, units, description, time stamp string, quality, location 
	 * and list of forwarding destinations. If the time stamp string is
	 * {@code null} and device time is enabled, the Connector API sets the
	 * current system time. If the hardware does not have a battery backed real
	 * time clock, the current system time may be inaccurate. The quality value
	 * is used to determine the data accuracy measurement, the greater the
	 * quality value, the higher the quality.
	 * <p>
	 * If the quality is {@code unknown}, it is not used. All other 
	 * parameters can be left blank.
	 * 
	 * @param data The data value to associate with the <code>DataPoint</code>.
	 * @param units The units value to associate with the <code>DataPoint</code>.
	 * @param description The description value to associate with the <code>DataPoint</code>.
	 * @param timestamp The time stamp value to associate that is the time a 
	 * data point was measured by the device.
	 * @param quality The quality value to associate that is used to determine 
	 * the data accuracy measurement, the greater the quality value, the higher 
	 * the quality.
	 * @param location The location value to associate that is the location of the device when the data point was measured.
	 * @param forwardTo The forwardTo value to associate that is the list of
	 * all entities that all data points belonging to a given datastream should
	 * be forwarded to.
	 */
	public DataPoint(float data, String units, String description, String timestamp, 
			int quality, Location location, String[] forwardTo) {
		this(data);
		this.units = units;
		this.description = description;
		if (timestamp == null && _useDeviceTime)
			this.timestamp = DateUtils.isoDateNow();
		else
			this.timestamp = timestamp;
		this.quality = quality;
		this.location = location;
		this.forwardTo = forwardTo;
	}
	
	/**
	 * Constructs a new <code>DataPoint</code> with the given
	 * double data.
	 * 
	 * @param data The data value to associate with the <code>DataPoint</code>.
	 */
	public DataPoint(double data) {
		// A double such as 1e-5 is stored as "1.0E-5", which Double.valueOf parses back.
		this.data = "" + data;
		type = TYPE_DOUBLE;
		if (_useDeviceTime)
			timestamp = DateUtils.isoDateNow();
	}
	
	/**
	 * Constructs a completed <code>DataPoint</code> object with the given
	 * double data, units, description, time stamp string, quality, location 
	 * and list of forwarding destinations. If the time stamp string is
	 * {@code null} and device time is enabled, the Connector API sets the
	 * current system time. If the hardware does not have a battery backed real
	 * time clock, the current system time may be inaccurate. The quality value
	 * is used to determine the data accuracy measurement, the greater the
	 * quality value, the higher the quality.
	 * <p>
	 * If the quality is {@code unknown}, it is not used. All other 
	 * parameters can be left blank.
	 * 
	 * @param data The data value to associate with the <code>DataPoint</code>.
	 * @param units The units value to associate with the <code>DataPoint</code>.
	 * @param description The description value to associate with the <code>DataPoint</code>.
	 * @param timestamp The time stamp value to associate that is the time a 
	 * data point was measured by the device.
	 * @param quality The quality value to associate that is used to determine 
	 * the data accuracy measurement, the greater the quality value, the higher 
	 * the quality.
	 * @param location The location value to associate that is the location of the device when the data point was measured.
	 * @param forwardTo The forwardTo value to associate that is the list of
	 * all entities that all data points belonging to a given datastream should
	 * be forwarded to.
	 */
	public DataPoint(double data, String units, String description, String timestamp, 
			int quality, Location location, String[] forwardTo) {
		this(data);
		this.units = units;
		this.description = description;
		if (timestamp == null && _useDeviceTime)
			this.timestamp = DateUtils.isoDateNow();
		else
			this.timestamp = timestamp;
		this.quality = quality;
		this.location = location;
		this.forwardTo = forwardTo;
	}
	
	/**
	 * Constructs a new <code>DataPoint</code> with the given
	 * string data.
	 * 
	 * @param data The data value to associate with the <code>DataPoint</code>.
	 */
	public DataPoint(String data) {
		// String concatenation turns null into the four-character text "null", so data is never
		// null.
		this.data = "" + data;
		type = TYPE_STRING;
		if (_useDeviceTime)
			timestamp = DateUtils.isoDateNow();
	}
	
	/**
	 * Constructs a completed <code>DataPoint</code> object with the given
	 * string data, units, description, time stamp string, quality, location 
	 * and list of forwarding destinations. If the time stamp string is
	 * {@code null} and device time is enabled, the Connector API sets the
	 * current system time. If the hardware does not have a battery backed real
	 * time clock, the current system time may be inaccurate. The quality value
	 * is used to determine the data accuracy measurement, the greater the
	 * quality value, the higher the quality.
	 * <p>
	 * If the quality is {@code unknown}, it is not used. All other 
	 * parameters can be left blank.
	 * 
	 * @param data The data value to associate with the <code>DataPoint</code>.
	 * @param units The units value to associate with the <code>DataPoint</code>.
	 * @param description The description value to associate with the <code>DataPoint</code>.
	 * @param timestamp The time stamp value to associate that is the time a 
	 * data point was measured by the device.
	 * @param quality The quality value to associate that is used to determine 
	 * the data accuracy measurement, the greater the quality value, the higher 
	 * the quality.
	 * @param location The location value to associate that is the location of the device when the data point was measured.
	 * @param forwardTo The forwardTo value to associate that is the list of
	 * all entities that all data points belonging to a given datastream should
	 * be forwarded to.
	 */
	public DataPoint(String data, String units, String description, String timestamp, 
			int quality, Location location, String[] forwardTo) {
		this(data);
		this.units = units;
		this.description = description;
		if (timestamp == null && _useDeviceTime)
			this.timestamp = DateUtils.isoDateNow();
		else
			this.timestamp = timestamp;
		this.quality = quality;
		this.location = location;
		this.forwardTo = forwardTo;
	}
	
	/**
	 * Constructs a new <code>DataPoint</code> with the given
	 * binary data.
	 * 
	 * @param data The data value to associate with the <code>DataPoint</code>.
	 */
	public DataPoint(byte[] data) {	
		// Binary data is stored as Base64 text so it fits the text formats, and toBinaryFormat
		// decodes it back to the original bytes.
		this.data = Base64Utils.encodeBytes(data);
		type = TYPE_BINARY;
		if (_useDeviceTime)
			timestamp = DateUtils.isoDateNow();
	}
	
	/**
	 * Constructs a completed <code>DataPoint</code> object with the given
	 * binary data, units, description, time stamp string, quality, location 
	 * and list of forwarding destinations. If the time stamp string is
	 * {@code null} and device time is enabled, the Connector API sets the
	 * current system time. If the hardware does not have a battery backed real
	 * time clock, the current system time may be inaccurate. The quality value
	 * is used to determine the data accuracy measurement, the greater the
	 * quality value, the higher the quality.
	 * <p>
	 * If the quality is {@code unknown}, it is not used. All other 
	 * parameters can be left blank.
	 * 
	 * @param data The data value to associate with the <code>DataPoint</code>.
	 * @param units The units value to associate with the <code>DataPoint</code>.
	 * @param description The description value to associate with the <code>DataPoint</code>.
	 * @param timestamp The time stamp value to associate that is the time a 
	 * data point was measured by the device.
	 * @param quality The quality value to associate that is used to determine 
	 * the data accuracy measurement, the greater the quality value, the higher 
	 * the quality.
	 * @param location The location value to associate that is the location of the device when the data point was measured.
	 * @param forwardTo The forwardTo value to associate that is the list of
	 * all entities that all data points belonging to a given datastream should
	 * be forwarded to.
	 */
	public DataPoint(byte[] data, String units, String description, String timestamp, 
			int quality, Location location, String[] forwardTo) {
		this(data);
		this.units = units;
		this.description = description;
		if (timestamp == null && _useDeviceTime)
			this.timestamp = DateUtils.isoDateNow();
		else
			this.timestamp = timestamp;
		this.quality = quality;
		this.location = location;
		this.forwardTo = forwardTo;
	}
	
	/**
	 * Returns the data of this <code>DataPoint</code>.
	 * 
	 * @return The data of this <code>DataPoint</code>.
	 */
	public String getData() {
		return data;
	}
	
	/**
	 * Returns the type of data.
	 * 
	 * @return The type of data.
	 * 
	 * @see #TYPE_BINARY
	 * @see #TYPE_DOUBLE
	 * @see #TYPE_FLOAT
	 * @see #TYPE_INTEGER
	 * @see #TYPE_LONG
	 * @see #TYPE_STRING
	 * @see #TYPE_UNKNOWN
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Returns the name of the data type.
	 * 
	 * @return The name of the data type.
	 */
	public String getTypeName() {
		// The default branch covers TYPE_UNKNOWN and any other value.
		switch (type) {
		case TYPE_INTEGER:
			return INTEGER_STRING;
		case TYPE_LONG:
			return LONG_STRING;
		case TYPE_FLOAT:
			return FLOAT_STRING;
		case TYPE_DOUBLE:
			return DOUBLE_STRING;
		case TYPE_STRING:
			return STRING_STRING;
		case TYPE_BINARY:
			return BINARY_STRING;
		default:
			return UNKNOWN_STRING;
		}
	}
	
	/**
	 * Sets the description of this <code>DataPoint</code>.
	 * 
	 * @param description The description for this <code>DataPoint</code>.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Returns the description of this <code>DataPoint</code>.
	 * 
	 * @return The description of this <code>DataPoint</code>.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Sets the quality of this <code>DataPoint</code>.
	 * 
	 * @param quality The quality of this <code>DataPoint</code>.
	 */
	public void setQuality(int quality) {
		this.quality = quality;
	}
	
	/**
	 * Returns the quality of this <code>DataPoint</code>.
	 * 
	 * @return The quality of this <code>DataPoint</code>.
	 */
	public int getQuality() {
		return quality;
	}
	
	/**
	 * Sets the time stamp of this <code>DataPoint</code>.
	 * 
	 * @param timestamp The time stamp of this <code>DataPoint</code>.
	 */
	public void setTimestamp(String timestamp) {
		// This follows the constructor rule: null falls back to the current time only if device
		// time is enabled when this setter runs.
		if (timestamp == null && _useDeviceTime)
			this.timestamp = DateUtils.isoDateNow();
		else
			this.timestamp = timestamp;
	}
	
	/**
	 * Returns the time stamp of this <code>DataPoint</code>.
	 * 
	 * @return The time stamp of this <code>DataPoint</code>.
	 */
	public String getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Sets the location of this <code>DataPoint</code>.
	 * 
	 * @param location The location of this <code>DataPoint</code>.
	 * 
	 * @see Location
	 */
	public void setLocation(Location location) {
		this.location = location;
	}
	
	/**
	 * Returns the location of this <code>DataPoint</code>.
	 * 
	 * @return The location of this <code>DataPoint</code>.
	 * 
	 * @see Location
	 */
	public Location getLocation() {
		return location;
	}
	
	/**
	 * Sets the units of this <code>DataPoint</code>.
	 * 
	 * @param units The units of this <code>DataPoint</code>.
	 */
	public void setUnits(String units) {
		this.units = units;
	}
	
	/**
	 * Returns the units of this <code>DataPoint</code>.
	 * 
	 * @return The units of this <code>DataPoint</code>.
	 */
	public String getUnits() {
		return units;
	}
	
	/**
	 * Sets the forwardTo of this <code>DataPoint</code>.
	 * 
	 * @param forwardTo The forwardTo list of this <code>DataPoint</code>
	 */
	public void setForwardTo(String[] forwardTo) {
		this.forwardTo = forwardTo;
	}

	/**
	 * Returns the forwardTo of this <code>DataPoint</code>.
	 * 
	 * @return The forwardTo list of this <code>DataPoint</code>
	 */
	public String[] getForwardTo() {
		return forwardTo;
	}
	
	/**
	 * Converts the DataPoint to CSV format for sending to Device Cloud.
	 * 
	 * @return The <code>DataPoint</code> in CSV format.
	 */
	public String toCSVFormat() {
		// Columns are data, timestamp, quality, description, location, type, units and forwardTo.
		// DataPoint(42) with no extras gives "42,,, ,,INTEGER,,"; note the space after the quality
		// separator.
		StringBuffer sb = new StringBuffer();
		
		// Add the DataPoint's data.
		sb.append(data + ",");
			
		// Add the DataPoint's timestamp.
		if (timestamp != null)
			sb.append(timestamp + ",");
		else
			sb.append(",");
		
		// Add the DataPoint's quality.
		if (quality != QUALITY_UNKNOWN)
			sb.append(quality + ", ");
		else
			sb.append(", ");
			
		// Add the DataPoint's description (if any).
		if (description != null && description.length() > 0)
			sb.append(description + ",");
		else
			sb.append(",");
		
		// Add the DataPoint's location (if any).
		if (location != null) {
			// The location is wrapped in double quotes so its text stays one CSV field even if it
			// contains commas.
			sb.append("\"" + location.toString() + "\",");
		} else
			sb.append(",");
		
		// Add the DataPoint's data type.
		sb.append(getTypeName() + ",");
		
		// Add the DataPoint's units (if any).
		if (units != null)
			sb.append(units + ",");
		else
			sb.append(",");
		
		// Add the DataPoint's forwardTo (if any).
		if (forwardTo != null && forwardTo.length > 0) {
			// For forwardTo {"a","b"} this writes "a,b" inside quotes. With no entries the line
			// ends right after the comma that follows units.
			String forwardToString = "\"";
			for (int i = 0; i < forwardTo.length; i++) {
				if (i != 0)
					forwardToString += ",";
				forwardToString += forwardTo[i];
			}
			sb.append(forwardToString + "\"");
		}
		
		return sb.toString();
	}
	
	/**
	 * Converts the DataPoint to Binary format for sending to Device Cloud.
	 * 
	 * @return The <code>DataPoint</code> in binary format.
	 */
	public byte[] toBinaryFormat() {
		
		switch (type) {
		case TYPE_INTEGER:
			// data always holds the decimal text written by the constructor, so parsing it
			// succeeds.
			int intValue = Integer.valueOf(data);
			return ByteUtils.intToByteArray(intValue);
		case TYPE_LONG:
			long longValue = Long.parseLong(data);
			return ByteUtils.longToByteArray(longValue);
		case TYPE_FLOAT:
			// A float is sent as its IEEE 754 bit pattern, not as text, so 1.0f becomes 0x3F800000
			// before ByteUtils lays out the bytes.
			int floatBits = Float.floatToIntBits(Float.valueOf(data)); 
			return ByteUtils.intToByteArray(floatBits);
		case TYPE_DOUBLE:
			// A double is sent as its IEEE 754 bit pattern, so 1.0 becomes 0x3FF0000000000000.
			long doubleBits = Double.doubleToLongBits(Double.valueOf(data));
			return ByteUtils.longToByteArray(doubleBits);
		case TYPE_STRING:
			// The bytes use the platform default charset.
			return data.getBytes();
		case TYPE_BINARY:
			return Base64Utils.decode(data);
		default:
			// No constructor shown here sets TYPE_UNKNOWN.
			return data.getBytes();
		}
	}
	
	/**
	 * Converts the DataPoint to XML format.
	 * 
	 * @return The <code>DataPoint</code> in XML format.
	 */
	public String toXMLFormat() {
		// Optional elements are left out when empty or unset, whereas the CSV form always keeps
		// every column.
		StringBuffer sb = new StringBuffer();
		
		// Add the DataPoint start tag.
		sb.append(TAG_DATAPOINT_START);
		
		// Add the DataPoint's data.
		sb.append(TAG_DATA_START + data + TAG_DATA_END);
		
		// Add the DataPoint's data type.
		sb.append(TAG_TYPE_START + getTypeName().toLowerCase() + TAG_TYPE_END);
		
		// Add the DataPoint's description (if any).
		if (description != null && description.length() > 0)
			sb.append(TAG_DESCRIPTION_START + description + TAG_DESCRIPTION_END);
		
		// Add the DataPoint's location (if any).
		if (location != null)
			sb.append(TAG_LOCATION_START + location.toString() + TAG_LOCATION_END);
		
		// Add the DataPoint's quality.
		if (quality != QUALITY_UNKNOWN)
			sb.append(TAG_QUALITY_START + quality + TAG_QUALITY_END);
		
		// Add the DataPoint's timestamp.
		if (timestamp != null && timestamp.length() > 0)
			sb.append(TAG_TIMESTAMP_START + timestamp + TAG_TIMESTAMP_END);
		
		// Add the DataPoint's units.
		if (units != null && units.length() > 0)
			sb.append(TAG_UNITS_START + units + TAG_UNITS_END);
		
		// Add the DataPoint's forwardTo (if any).
		if (forwardTo != null && forwardTo.length > 0) {
			// All destinations are joined with commas inside one forwardTo element.
			sb.append(TAG_FORWARDTO_START);
			
			for (int i = 0; i < forwardTo.length; i++) {
				if (i != 0)
					sb.append(",");
				sb.append(forwardTo[i]);
			}
			
			sb.append(TAG_FORWARDTO_END);
		}
		
		// Add the DataPoint end tag.
		sb.append(TAG_DATAPOINT_END);
		
		return sb.toString();
	}
	
	/**
	 * Sets whether or not the Connector should use the device time
	 * as the timestamp when one is not provided explicitly.
	 * 
	 * @param useDeviceTime {@code true} to use the device time, {@code false} otherwise.
	 * <p>
	 * <b>Note:</b> when the Connector API sets the current system time,
	 * it is only as accurate as that of the hardware platform it is
	 * running on.
	 */
	public static void useDeviceTime(boolean useDeviceTime) {
		// The setting affects only points created, or timestamps set, after this call.
		_useDeviceTime = useDeviceTime;
	}
}
