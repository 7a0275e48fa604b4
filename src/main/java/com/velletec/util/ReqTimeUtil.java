/*
 * Debounces taps with one static timestamp shared by every caller, so a tap on any button within
 * 800 ms of the last accepted tap is rejected.
 */
package com.velletec.util;

/**
 * 防止按钮连续点击，所有调用方共用上次点击时间
 */
public class ReqTimeUtil {

	private static final long INTERVAL = 800;
	private static long lastClickTime;

	/**
	 * 距上次有效点击不足 800ms 时返回 true
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < INTERVAL) {
			return true;
		}
		// Only accepted taps move the window, so rejected taps do not extend it.
		lastClickTime = time;
		return false;
	}
}
