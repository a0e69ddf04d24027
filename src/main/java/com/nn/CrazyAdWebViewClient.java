/*
 * Drives the crazy-ad activity's WebView. When a page finishes, it calls the page's crazyAdPlay
 * script with the escaped URL and then starts the page's video element. Each link the page opens
 * goes to a handler from WebClientHandlerFactory. Stop and prepared signals skip click handling.
 * Otherwise the first non-transient link saves a shared click state to preferences and reports the
 * click, and while that state stays 1, later links are handled without recording.
 */
package com.nn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nn.entity.Ad;
import com.nn.webClientHandler.WebClientHandler;
import com.nn.webClientHandler.WebClientHandlerFactory;

final class CrazyAdWebViewClient extends WebViewClient {

	private Ad ad;
	private Activity activity;
	private SharedPreferences prefs;

	public CrazyAdWebViewClient(Activity activity, Ad ad) {
		super();
		this.activity = activity;
		this.ad = ad;
		prefs = activity.getSharedPreferences("vpon.crazyad.com",
				Context.MODE_PRIVATE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Escaping keeps the URL from ending the single-quoted script argument early.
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

			// These control URLs go straight to their handler and are never counted as clicks.
			if ("stop".equalsIgnoreCase(uri.getHost())
					|| "vponcadstop"
							.equalsIgnoreCase(uri.getScheme())
					|| "cadPrepared".equalsIgnoreCase(uri.getHost())) {
				WebClientHandler handler = WebClientHandlerFactory
						.createWebClientHandler(uri, CrazyAdWebViewClient.class);
				Log.i("handler", handler.toString());

				return handler.handle(activity, ad, uri, view);
			}
			// The key is shared by all ads in the same preferences file and reads -1 when unset,
			// so once any click is saved, later links skip recordClick.
			if (getClickState() == 1) {
				WebClientHandler handler = WebClientHandlerFactory
						.createWebClientHandler(uri, CrazyAdWebViewClient.class);
				Log.i("handler", handler.toString());

				return handler.handle(activity, ad, uri, view);
			}
			{
				// Start record
				recordClick(uri);

				WebClientHandler handler = WebClientHandlerFactory
						.createWebClientHandler(uri, CrazyAdWebViewClient.class);
				Log.i("Crazy Ad WebViewClient", "crazy ad click: "
						+ getClickState());
				return handler.handle(activity, ad, uri, view);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return true;
	}

	private void recordClick(Uri uri) {

		if (!(uri.isHierarchical() && new Boolean(uri.getQueryParameter("transient")))) {
			saveClickState();
			// Save Crazy Ad Click.
			AdManager.getInstance(activity).reportAdClickAsync(ad.getAdId());

		}
	}

	private int getClickState() {
		return prefs.getInt("vponCrazyAdClick", -1);
	}

	private void saveClickState() {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("vponCrazyAdClick", 1);
		edit.putString("vponCrazyAdClickAdId", ad.getAdId());
		// commit writes synchronously, so the click state is on disk before the click is reported.
		edit.commit();
	}
}
