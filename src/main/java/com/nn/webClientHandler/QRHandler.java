package com.nn.webClientHandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.nn.entity.Ad;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/*
 * This handler will only handle QR-code.
 */

public class QRHandler extends WebClientHandler {
	private static final String callbackFormat = "javascript:qrcodeDecodeCallback('%s')";
	private static QRReceiver receiver;
	private static WebView webView;

	@Override
	public boolean handle(Context context, Ad ad, Uri uri, WebView view) {
		// Checked before anything else, so neither branch runs with a null view or context.
		if (view==null || context == null)
			throw new IllegalArgumentException("view or context could not be null");
		webView = view;
		if ("decode".equalsIgnoreCase(uri.getHost())) {
			Intent intent = new Intent(view.getContext(),
					QRActivity.class);
			IntentFilter filter = new IntentFilter(QRActivity.PACK);
			if (receiver == null){
				receiver = new QRReceiver();
			}
			// Registered anew on each decode; the receiver removes itself on the first broadcast
			// it gets.
			context.registerReceiver(receiver, filter);
			context.startActivity(intent);
		} else if ("generate".equalsIgnoreCase(uri.getHost())) {
			try {
				Uri googleUri = Uri.parse("http://"
						+ URLDecoder.decode(uri.getQueryParameter("url"), "utf8"));	
				Intent intent = new Intent(Intent.ACTION_VIEW, googleUri);
				context.startActivity(intent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return true;
	}
	
	public void processWebView(String result){
		if (webView == null)
			throw new IllegalArgumentException("view or context could not be null");
		String callback = String.format(callbackFormat, escapeJsString(result));
		webView.loadUrl(callback);
	}

	private static String escapeJsString(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	public class QRReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters first, so one scan delivers at most one callback per registration.
			context.unregisterReceiver(receiver);
			String result = (String) intent.getExtras().get("result");
			Log.d("SDK", "the barcode result is ");
			Log.d("SDK", result);
			Toast.makeText(context, "Scan Result is " + result,
					Toast.LENGTH_LONG).show();
			processWebView(result);
		}
	}

}
