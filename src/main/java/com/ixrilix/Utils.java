package com.ixrilix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

/**
 * Helpers shared by the SDK.
 */
public final class Utils {
	/** Cached material whose name starts more than this long ago is downloaded again. */
	public static final long CACHE_MILLIS = 24 * 60 * 60 * 1000L;
	private static final Random random = new Random();

	public static String concatString(Object... parts) {
		StringBuilder builder = new StringBuilder();
		for (Object part : parts)
			builder.append(part);
		return builder.toString();
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String convertStreamToString(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = stream.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toString("utf-8");
	}

	/** Returns null when the stream can't be decoded. */
	public static Bitmap convertStreamToBitmap(InputStream stream) {
		try {
			return BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
			return null;
		}
	}

	/** Accepts null; close errors are logged (HttpUtil.closeStream). */
	public static void closeStream(Closeable stream) {
		HttpUtil.closeStream(stream);
	}

	private static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/** "wifi" or "mobile"; "" without a connection. */
	public static String getActiveNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null)
			return "";
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static boolean isWifiOrNotRoaming3G(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI
				|| (info.getType() == ConnectivityManager.TYPE_MOBILE && !info.isRoaming()));
	}

	/** The mobile network code of the operator; "" when unknown. */
	public static String getMnc(Context context) {
		String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkOperator();
		return operator != null && operator.length() > 3 ? operator.substring(3) : "";
	}

	/** Null when the device id may not be read. */
	public static String getIMEI(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static int GetRandomNumber() {
		return random.nextInt(Integer.MAX_VALUE);
	}

	/** Fills the list with the URLs of one track field (separated by |||), and only those. */
	public static void splitTrackUrl(String urls, LinkedList<String> list) {
		list.clear();
		for (String url : urls.split("\\|\\|\\|")) {
			if (url.trim().length() > 0)
				list.add(url.trim());
		}
	}

	public static String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** The name starts with its download time, yyyyMMddHHmmss; an unreadable name has timed out. */
	public static boolean isCachedFileTimeout(String fileName) {
		try {
			Date saved = new SimpleDateFormat("yyyyMMddHHmmss").parse(fileName.substring(0, 14));
			return System.currentTimeMillis() - saved.getTime() > CACHE_MILLIS;
		} catch (Exception e) {
			return true;
		}
	}

	/** Null when the asset is missing or can't be decoded. */
	public static Bitmap loadAssetsBitmap(Context context, String name) {
		InputStream stream = loadAssetsInputStream(context, name);
		Bitmap bitmap = convertStreamToBitmap(stream);
		closeStream(stream);
		return bitmap;
	}

	/** Null when the asset is missing. */
	public static InputStream loadAssetsInputStream(Context context, String name) {
		try {
			return context.getAssets().open(name);
		} catch (IOException e) {
			return null;
		}
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isExists(Resources resources, int id) {
		try {
			resources.getResourceName(id);
			return true;
		} catch (Resources.NotFoundException e) {
			return false;
		}
	}

	/** Shows the bitmap whole, centred in the view. */
	public static void setSuitableBitmap(ImageView view, Bitmap bitmap) {
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setImageBitmap(bitmap);
	}

	/** The opacity (0-255) becomes the colour's alpha. */
	public static void setWindowBackgroundColor(Window window, int color, int opacity) {
		window.setBackgroundDrawable(new ColorDrawable((opacity << 24) | (color & 0xffffff)));
	}
}
