/*
 * Sends one measured time and the active network type to the configured report URL, ignoring every
 * failure and always returning null.
 */
package com.ixrilix;

import android.content.Context;

import java.net.URLEncoder;

final class ReportTask implements BackgroundTask {
	final ReportResultHandler parent;
	private final Context context;
	private final long timestamp;
	private final AdConfig request;

	ReportTask(ReportResultHandler parent,
			Context context, long time,
			AdConfig request) {
		this.parent = parent;
		this.context = context;
		this.timestamp = time;
		this.request = request;
	}

	@Override
	// 上报测得的反应时间和当前网络类型
	public final Object execute() {
		String net = Utils.getActiveNetworkType(context);
		String url;
		try {
			// For time 350 and network "WIFI", the args value is "350|||WIFI|||android", encoded
			// as "350%7C%7C%7CWIFI%7C%7C%7Candroid".
			url = Utils.concatString(
					request.getReportUrl(),
					"?args=",
					URLEncoder.encode(String.format("%s|||%s|||android", timestamp,
							net), "utf-8"));
			new HttpUtil(context).checkUrl(url);
		} catch (Exception e) {
			// 忽略上报服务的异常
		}
		return null;
	}
}
