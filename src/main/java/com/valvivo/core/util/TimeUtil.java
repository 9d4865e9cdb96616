/*
 * Reformats yyyy-MM-dd HH:mm:ss timestamps into shorter display forms.
 */
package com.valvivo.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * "2018-03-05 14:08:00" 转为 "03月05日 14:08"
	 */
	public static String getFormatMDHM1(String date) {
		return format(date, "MM月dd日 HH:mm");
	}

	/**
	 * "2018-03-05 14:08:00" 转为 "14:08"
	 */
	public static String getFormatTime2(String date) {
		return format(date, "HH:mm");
	}

	/**
	 * null gives an empty string, and unparsable text comes back unchanged. New formatters are
	 * made per call because SimpleDateFormat is not thread-safe.
	 */
	private static String format(String date, String pattern) {
		if (date == null) {
			return "";
		}
		try {
			Date d = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(date);
			return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
		} catch (ParseException e) {
			return date;
		}
	}
}
