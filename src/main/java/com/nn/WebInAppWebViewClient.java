/*
 * Runs the in-app browser's page and link callbacks. After each page finishes, it calls the page's
 * crazyAdPlay script with the escaped URL and starts the page's video element. Every link is
 * passed to a handler that WebClientHandlerFactory picks for the URI and this class, with no ad
 * attached.
 */
package com.nn;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nn.webClientHandler.WebClientHandler;
import com.nn.webClientHandler.WebClientHandlerFactory;

final class WebInAppWebViewClient extends WebViewClient {

	private Activity activity;

	public WebInAppWebViewClient(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		String jsStr = String.format("javascript:crazyAdPlay('%s')",
				escapeForScript(url));
		Log.i("WebInAppWebClient", jsStr);
		view.loadUrl(jsStr);
		view.loadUrl("javascript:document.getElementById('VponVideo').play();");
	}

	private static String escapeForScript(String value) {
		if (value == null)
			return "null";
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == ':' || c == '/'
					|| c == '.' || c == '-' || c == '_' || c == '?'
					|| c == '=' || c == '&') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	public void onLoadResource(WebView view, String url) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		Uri uri = Uri.parse(url);

		try {
			WebClientHandler handler = WebClientHandlerFactory
					.createWebClientHandler(uri, WebInAppWebViewClient.class);
			Log.i("handler", handler.toString());

			return handler.handle(activity, null, uri, view);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		// Reached only if the factory fails; returning true stops the WebView from loading the URL
		// itself.
		return true;
	}
}
