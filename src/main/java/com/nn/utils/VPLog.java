/*
 * Passes info messages straight to android.util.Log under the caller's tag.
 */
package com.nn.utils;

import android.util.Log;

/**
 * The SDK's log.
 */
public class VPLog {
	public static void i(final String tag, final String msg) {
		Log.i(tag, msg);
	}
}
