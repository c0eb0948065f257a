/*
 * Gives the current local date and time as text, building a new SimpleDateFormat on every call.
 */
package com.drataza.smslibrary;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {
	/** The current date and time, e.g. "2012-05-20 14:03:09". */
	public static String getStringDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
