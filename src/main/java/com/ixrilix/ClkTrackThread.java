/*
 * Handler callback that passes each message's obj to a TaskCallback and swallows any exception,
 * including one from a null listener.
 */
package com.ixrilix;

import android.os.Handler;
import android.os.Message;

final class ClkTrackThread implements Handler.Callback {
	private final TaskCallback listener;

	ClkTrackThread(TaskCallback listener) {
		this.listener = listener;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		try {
			listener.onResult(msg.obj);
		} catch (Exception e) {
			// 忽略异步异常
		}
		return false;
	}
}
