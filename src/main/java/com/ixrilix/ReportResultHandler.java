/*
 * Turns a task result into a report: a non-null result is parsed as a long and sent by a
 * ReportTask launched with no listener.
 */
package com.ixrilix;

import android.content.Context;

final class ReportResultHandler implements TaskCallback {
	final ResultHandler host;
	private final Context context;
	private final AdConfig request;

	ReportResultHandler(ResultHandler host,
			Context context,
			AdConfig request) {
		this.host = host;
		this.context = context;
		this.request = request;
	}

	@Override
	public final void onResult(Object result) {
		if (result != null) {
			long value = Long.parseLong(result.toString());
			ReportTask task = new ReportTask(this, context, value, request);
			AdBootstrap.launch(task, null);
		}
	}
}
