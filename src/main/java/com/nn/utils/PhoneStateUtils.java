/*
 * Static readers of device facts: screen size and density from display metrics, model and OS
 * release from Build, IMEI, Wi-Fi MAC, Android id, and a stored random id. Each call reads the
 * value fresh. Only getOpenUDID keeps state, in the openudid preferences file.
 */
package com.nn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.nn.entity.ScreenSize;

import java.util.UUID;

public class PhoneStateUtils {
	public static ScreenSize getScreenSize(final Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final ScreenSize size = new ScreenSize();
		size.setScreenWidth(metrics.widthPixels);
		size.setScreenHeight(metrics.heightPixels);
		return size;
	}

	/**
	 * "" when the device id may not be read.
	 */
	public static String getIMEI(final Context context) {
		try {
			final String imei = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// A device that reports no id also gives "", so callers never see null.
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getDeviceName(final Context context) {
		return Build.MODEL;
	}

	public static String getSdkOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The Wi-Fi MAC address, "" when unknown.
	 */
	public static String getWifiAddress(final Context context) {
		final WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo();
		// A missing connection info or a missing address both give "".
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	/**
	 * The Wi-Fi MAC address without its colons.
	 */
	public static String getPureWifiAddress(final Context context) {
		// For example, 02:00:00:00:00:00 becomes 020000000000, and "" stays "".
		return getWifiAddress(context).replace(":", "");
	}

	public static String getAndroidId(final Context context) {
		// Returned as Settings gives it, with no replacement of null by "".
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * A random id made on first use and kept in the app's preferences.
	 */
	public static String getOpenUDID(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("openudid", Context.MODE_PRIVATE);
		// The same key names both the preferences file and the entry.
		String id = prefs.getString("openudid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes before it returns, so later calls, even after a restart, read this
			// same id instead of making a new one.
			prefs.edit().putString("openudid", id).commit();
		}
		return id;
	}

	public static float getDensity(final Context context) {
		// The display's scale factor, as used in dip-to-pixel conversions.
		return context.getResources().getDisplayMetrics().density;
	}
}
