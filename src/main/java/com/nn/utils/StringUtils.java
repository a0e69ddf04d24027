package com.nn.utils;

public class StringUtils {
	/**
	 * True for null, empty or white space only.
	 */
	public static boolean isBlank(final String str) {
		return str == null || str.trim().length() == 0;
	}
}
