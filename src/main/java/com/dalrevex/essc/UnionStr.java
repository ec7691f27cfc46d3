package com.dalrevex.essc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers for the client address, the current time and the thread id that CommWithServer
 * puts into requests, cooldown times and log lines.
 */
public class UnionStr {

	/**
	 * 获取本机IP地址
	 */
	public static String getClientIpAddr() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	/**
	 * 当前时间，用于日志
	 */
	public static String getCurrentTimeBuf() {
		// A formatter is made per call because SimpleDateFormat must not be shared between threads.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return df.format(new Date());
	}

	/**
	 * 当前线程ID
	 */
	public static long getThreadid() {
		return Thread.currentThread().getId();
	}

	/**
	 * 当前时间，单位毫秒
	 */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 当前时间加seconds秒，单位毫秒，以十进制文本返回
	 */
	public static String getEndTime(int seconds) {
		return Long.toString(getCurrentTime() + seconds * 1000L);
	}
}
