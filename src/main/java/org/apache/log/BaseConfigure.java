/*
 * Holds process-wide static flags; DEBUG gates all Logger console output and file writes, read and
 * set through isDebug and setDebug.
 */
package org.apache.log;

public class BaseConfigure
{
	public static boolean isSdCard		= false;
	public static boolean isConnected	= false;
	public static boolean isWiFi		= false;
	protected static boolean DEBUG = true;// 控制所有打印信息的开关
	/**
	 * 判断是否打开调试
	 *
	 */
	public static boolean isDebug()
	{
		return DEBUG;
	}
	/**
	 * 设置是否打开调试
	 *
	 */
	public static void setDebug(boolean b)
	{
		DEBUG = b;
	}
}
