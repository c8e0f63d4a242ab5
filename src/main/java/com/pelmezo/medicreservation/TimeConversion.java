/*
 * Converts between date text and epoch numbers with SimpleDateFormat in the device's default time
 * zone, using the pattern "yyyy-MM-dd HH:mm:ss" when null is passed.
 */
package com.pelmezo.medicreservation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeConversion {
	/**
	 * Returns seconds, not milliseconds, since the epoch as text, or null if the text does not
	 * match the pattern.
	 */
	public static String getTimestamp(String time, String patternStr) {
		String timestamp = null;
		
		if (patternStr == null) {
			patternStr = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(patternStr);
		try {
			timestamp = String.valueOf(sdf.parse(time).getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timestamp;
	}
	
	/**
	 * Expects milliseconds as decimal text; non-numeric text throws NumberFormatException.
	 */
	public static String getDateTimeStr(String times, String patternStr) {
		if (patternStr == null) {
			patternStr = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(patternStr);
		return sdf.format(new Date(Long.valueOf(times)));
	}

	public static String getDateStr(String times) {
		String patternStr = "yyyy-MM-dd";
		return getDateTimeStr(times, patternStr);
	}
	
	public static String getTimeStr(String times){
		String patternStr = "HH:mm";
		return getDateTimeStr(times, patternStr);
	}
}
