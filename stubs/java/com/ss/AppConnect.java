// Stand-in for the offer wall SDK: unpaid, its balance is 0 unless a test's own call sets it.
package com.ss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AppConnect {
	private static AppConnect sInstance;
	private static int sBalance;

	private final String mAppId;

	private AppConnect(String appId) {
		mAppId = appId;
	}

	public static AppConnect getInstance(String appId, String channel, Context context) {
		sInstance = new AppConnect(appId);
		return sInstance;
	}

	/** Before the app id is registered, or after finalize, the wall answers no balance. */
	public static AppConnect getInstance(Context context) {
		if (sInstance == null)
			sInstance = new AppConnect(null);
		return sInstance;
	}

	/** Only tests call this: it stands for points the user earned on the wall. */
	public static void setBalance(int points) {
		sBalance = points;
	}

	public void finalize() {
		if (sInstance == this)
			sInstance = null;
	}

	/** Callable from any thread (the game calls it from its GL thread): the wall opens on the UI thread. */
	public void showOffers(Context context) {
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Offers", Toast.LENGTH_LONG).show());
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		if (mAppId == null)
			notifier.getUpdatePointsFailed("not connected");
		else
			notifier.getUpdatePoints("points", sBalance);
	}

	public void spendPoints(int points, UpdatePointsNotifier notifier) {
		if (mAppId == null || points > sBalance) {
			notifier.getUpdatePointsFailed("cannot spend " + points);
		} else {
			sBalance -= points;
			notifier.getUpdatePoints("points", sBalance);
		}
	}
}
