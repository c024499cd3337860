/*
 * Reports a click as a double click when it comes within 500 ms of the last accepted click.
 */
package com.allenex.mainclient.util;

/**按钮点击事件判断
 * 
 *
 */
public class ClickUtil {
	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		// Only accepted clicks reset the timer.
		lastClickTime = time;
		return false;
	}

}
