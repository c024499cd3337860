/*
 * Formats a millisecond epoch value in the default time zone, either as a day ("yyyy-MM-dd") or
 * with hours and minutes added.
 */
package com.allenex.mainclient.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	
	public static String getTime(long l){
		Date d = new Date(l);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String data = sdf.format(d);
		return data;
	}
	
	public static String getTime2(long l){
		Date d = new Date(l);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String data = sdf.format(d);
		return data;
	}
}
