package com.pelviza.connector.java.core.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates as the connector writes them: in logs and events in local time, in data points in UTC ISO
 * 8601. Java ME has no date formatter, so the fields are written one by one.
 */
public class DateUtils {

	private DateUtils() {
	}

	/**
	 * Returns the date in local time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getDateString(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return new StringBuffer(getYear(calendar)).append('-').append(twoDigits(calendar.get(Calendar.MONTH) + 1))
				.append('-').append(twoDigits(calendar.get(Calendar.DAY_OF_MONTH))).append(' ')
				.append(twoDigits(calendar.get(Calendar.HOUR_OF_DAY))).append(':')
				.append(twoDigits(calendar.get(Calendar.MINUTE))).append(':')
				.append(twoDigits(calendar.get(Calendar.SECOND))).toString();
	}

	/**
	 * Returns the current local date and time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getDateAndTimeNow() {
		return getDateString(new Date());
	}

	/**
	 * Returns the current time in UTC as ISO 8601 with milliseconds, "yyyy-MM-ddTHH:mm:ss.SSSZ".
	 */
	public static String isoDateNow() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTime(new Date());
		int millis = calendar.get(Calendar.MILLISECOND);
		return new StringBuffer(getYear(calendar)).append('-').append(twoDigits(calendar.get(Calendar.MONTH) + 1))
				.append('-').append(twoDigits(calendar.get(Calendar.DAY_OF_MONTH))).append('T')
				.append(twoDigits(calendar.get(Calendar.HOUR_OF_DAY))).append(':')
				.append(twoDigits(calendar.get(Calendar.MINUTE))).append(':')
				.append(twoDigits(calendar.get(Calendar.SECOND))).append('.')
				.append(millis < 100 ? "0" : "").append(twoDigits(millis)).append('Z').toString();
	}

	/** Returns the current local year, four digits. */
	public static String getYear() {
		return getYear(Calendar.getInstance());
	}

	/** Returns the current local month, two digits from 01. */
	public static String getMonth() {
		return twoDigits(Calendar.getInstance().get(Calendar.MONTH) + 1);
	}

	/** Returns the current local day of the month, two digits. */
	public static String getDay() {
		return twoDigits(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	}

	/** Returns the current local hour of the day, two digits from 00 to 23. */
	public static String getHour() {
		return twoDigits(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
	}

	/** Returns the current local minutes, two digits. */
	public static String getMinutes() {
		return twoDigits(Calendar.getInstance().get(Calendar.MINUTE));
	}

	/** Returns the current local seconds, two digits. */
	public static String getSeconds() {
		return twoDigits(Calendar.getInstance().get(Calendar.SECOND));
	}

	private static String getYear(Calendar calendar) {
		return String.valueOf(calendar.get(Calendar.YEAR));
	}

	private static String twoDigits(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
