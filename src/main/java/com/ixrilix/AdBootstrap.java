/*
 * Starts a TaskThread running the task, with a Handler whose callback passes message objects to
 * the listener.
 */
package com.ixrilix;

import android.os.Handler;

public final class AdBootstrap {

	public static void launch(BackgroundTask task, TaskCallback listener) {
		Handler handle = new Handler(new ClkTrackThread(listener));
		TaskThread thread = new TaskThread(task, handle);
		thread.start();
	}

}
