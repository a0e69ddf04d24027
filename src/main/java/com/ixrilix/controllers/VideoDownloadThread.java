package com.ixrilix.controllers;

import com.ixrilix.AdConstants;
import com.ixrilix.HttpUtil;
import com.ixrilix.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Downloads the video into AdConstants.videoDir under a name that starts with the download time,
 * then sends message 6 with {url, local path}. A failed download leaves no file and sends nothing.
 */
final class VideoDownloadThread extends Thread {
	private final VideoAdController controller;
	private final String url;

	VideoDownloadThread(VideoAdController controller, String url) {
		this.controller = controller;
		this.url = url;
	}

	@Override
	public final void run() {
		File dir = new File(AdConstants.videoDir);
		dir.mkdirs();
		File file = new File(dir, Utils.concatString(Utils.getNowTime("yyyyMMddHHmmss"), "video.tmp"));
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = HttpUtil.fetchStream(url);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[16 * 1024];
			for (int count; (count = in.read(buffer)) > 0;)
				out.write(buffer, 0, count);
			out.close();
			controller.sendMessage(6, new String[] { url, file.getAbsolutePath() });
		} catch (Exception e) {
			Utils.closeStream(out);
			file.delete();
		} finally {
			Utils.closeStream(in);
		}
	}
}
