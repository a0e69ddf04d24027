/*
 * Times one complete fetch of the configured request URL and returns the elapsed milliseconds as a
 * Long, or null if anything fails.
 */
package com.ixrilix;

import java.io.InputStream;

final class TimedFetchTask implements BackgroundTask {
	final ResultHandler host;
	private final AdConfig request;
	private final HttpUtil streams;

	TimedFetchTask(ResultHandler host, HttpUtil streams,
			AdConfig request) {
		this.host = host;
		this.streams = streams;
		this.request = request;
	}

	@Override
	// 这是一个异步计时器，若实测则返回反应时间，否则返回null
	public final Object execute() {
		long start;
		InputStream stream = null;
		start = System.currentTimeMillis();
		try {
			stream = streams.fetchStream(request.getRequestUrl());
			// The whole body is read so the time covers the download, not just opening the
			// connection.
			Utils.convertStreamToString(stream);
		} catch (Exception e) {
			return null;
		} finally {
			streams.closeStream(stream);
		}
		return System.currentTimeMillis() - start;
	}
	
}
