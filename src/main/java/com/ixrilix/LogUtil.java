/*
 * Keeps an in-memory log text and mirrors each entry to the Android verbose log, only while
 * AdManager's log-show flag is on. One optional listener is notified after each add or clear so a
 * viewer can redraw from getSb.
 */
package com.ixrilix;

import android.util.Log;

import java.text.SimpleDateFormat;

public class LogUtil {
	public static String tag = "promoly";
	public static StringBuffer sb = new StringBuffer();
	public static LogUtilChangeListener listener;

	/**
	 * 添加一条日志
	 */
	public static void addLog(String la) {
		// While the flag is off, nothing is stored, logged or signalled.
		if (AdManager.ismLogShow()) {
			sb.append(la + "\n");
			Log.v(tag, la);
			if (listener != null) {
				listener.onChanged();
			}
		}
	}

	public static void clearLog() {
		// Clearing ignores the log-show flag and always notifies.
		sb.setLength(0);
		if (listener != null) {
			listener.onChanged();
		}
	}

	/**
	 * 获取改变监听
	 */
	public static LogUtilChangeListener getListener() {
		return listener;
	}

	/**
	 * 获取当前时间
	 */
	public static String getNowTime() {
		String nowTime = "";
		try {
			// Formats the current default-time-zone time; returns an empty string if formatting
			// throws.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.util.Date date = new java.util.Date();
			java.sql.Date sd = new java.sql.Date(date.getTime());
			String time = sdf.format(sd);
			nowTime = time;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowTime;
	}

	/**
	 * 获取当前记录的所有log
	 */
	public static StringBuffer getSb() {
		return sb;
	}

	/**
	 * 设置改变监听
	 */
	public static void setListener(LogUtilChangeListener listener) {
		LogUtil.listener = listener;
	}

	/**
	 * 设置要显示的log
	 */
	public static void setSb(StringBuffer sb) {
		// Replaces the buffer object; later addLog calls append to the new one.
		LogUtil.sb = sb;
	}

}
