/*
 * A single static helper that reads the active network from ConnectivityManager. Any type other
 * than Wi-Fi is reported as mobile.
 */
package com.nn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkInfomation {
	/**
	 * "wifi" or "mobile"; "" without a connection.
	 */
	public static String getNetworkInfomation(final Context context) {
		final NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null)
			return "";
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
