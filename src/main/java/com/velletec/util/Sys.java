/*
 * String helpers: formats a Date as yyyy-MM-dd, turns null into "" for display, and treats null or
 * whitespace-only text as empty.
 */
package com.velletec.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式与空串判断
 */
public class Sys {

	/**
	 * 日期转为 yyyy-MM-dd
	 */
	public static String getDate(Date date) {
		// Uses the default locale and time zone to pick the calendar day.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * null 转为空串
	 */
	public static String isCheckNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * null 或只有空白时为 true
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}
}
