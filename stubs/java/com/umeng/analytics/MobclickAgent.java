// Stand-in for the Umeng analytics service: online values and the session live in the app's preferences.
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class MobclickAgent {
	/** Preferences that hold the online values, one key each, and the session state ("session"). */
	public static final String PREFS = "mobclick_agent";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** No analytics server here: the values already kept stay as they are. */
	public static void updateOnlineConfig(Context context) {
	}

	/** No error reports are sent from here. */
	public static void onError(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void onResume(Context context) {
		prefs(context).edit().putString("session", "resumed").commit();
	}

	public static void onPause(Context context) {
		prefs(context).edit().putString("session", "paused").commit();
	}
}
