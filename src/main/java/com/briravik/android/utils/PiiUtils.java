/*
 * Static helpers: a null-or-empty test for strings, US English day and month names looked up by
 * Calendar index, and reading a whole stream as UTF-8 text.
 */
package com.briravik.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Small helpers shared by the provider and the service.
 */
public class PiiUtils {

	/**
	 * Day and month names as the Fixture table's dates spell them, e.g. "Sat Apr 9".
	 */
	private static final DateFormatSymbols SYMBOLS = new DateFormatSymbols(Locale.US);

	/**
	 * @return true if s is null or ""
	 */
	public static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * @param day Calendar.DAY_OF_WEEK, 1 is Sunday
	 * @param style 0 for the short name ("Sat"), any other for the full name
	 */
	public static String getDayStr(int day, int style) {
		// The weekday arrays keep index 0 empty, so day runs from 1 (Sunday) to 7 (Saturday);
		// getDayStr(7, 0) gives "Sat".
		return (style == 0 ? SYMBOLS.getShortWeekdays() : SYMBOLS.getWeekdays())[day];
	}

	/**
	 * @param month Calendar.MONTH, 0 is January
	 * @param style 0 for the short name ("Apr"), any other for the full name
	 */
	public static String getMonStr(int month, int style) {
		// The index starts at 0 for January, so getMonStr(3, 0) gives "Apr".
		return (style == 0 ? SYMBOLS.getShortMonths() : SYMBOLS.getMonths())[month];
	}

	/**
	 * Reads the stream to its end as UTF-8 text, and closes it.
	 */
	public static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			// The bytes are decoded once at the end, so a multi-byte character split across two
			// 4096-byte reads is still decoded whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
