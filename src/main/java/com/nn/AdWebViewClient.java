/*
 * Watches the banner ad's WebView. After each page finishes, it passes a stored distance to the
 * page's getDistance script. Every link the page opens goes to a handler chosen by
 * WebClientHandlerFactory. Before a counted click on an ad, it marks the ad clicked and, when the
 * stored clicked-ad id differs, asks the AdView for a new ad.
 */
package com.nn;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nn.entity.Ad;
import com.nn.utils.VPLog;
import com.nn.webClientHandler.WebClientHandler;
import com.nn.webClientHandler.WebClientHandlerFactory;

final class AdWebViewClient extends WebViewClient {

	private Ad ad;
	private Context context;
	private AdView adView;
	int distance;
	String clickUrl;
	private boolean firstLoad = true;

	public AdWebViewClient(AdView adView, Ad ad, Context context,
			String clickUrl) {
		super();
		VPLog
				.i("AdDisplayWebViewClient", "AdDisplayWebViewClient");
		this.adView = adView;
		this.ad = ad;
		this.context = context;
		// -1 means no distance has been set, so onPageFinished sends nothing to the page.
		distance = -1;
		this.clickUrl = clickUrl;
	}

	void setDistance(int distance) {
		this.distance = distance;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		VPLog
				.i("AdDisplayWebViewClient", "onPageFinished");
		if (adView == null) {
			super.onPageFinished(view, url);
			return;
		}

		// With a distance of 250, the page runs getDistance('250').
		if (distance != -1)
			view.loadUrl(String.format("javascript:getDistance('%d')",
					distance));

		super.onPageFinished(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			Uri uri = Uri.parse(url);

			if ("vponcadstart".equalsIgnoreCase(uri
					.getScheme())) {
				WebClientHandler handler = WebClientHandlerFactory
						.createWebClientHandler(uri,
								AdDisplayWebChromeClient.class);
				return handler.handle(context, ad, uri, view);
			}
			// Every branch hands the same URI to the same kind of handler; they differ only in
			// whether handleClick runs first, which happens just for an existing ad whose click
			// status is false.
			if (ad == null) {
				WebClientHandler handler = WebClientHandlerFactory
						.createWebClientHandler(uri,
								AdDisplayWebChromeClient.class);
				return handler.handle(context, ad, uri, view);
			}

			if (ad.getClickStatus()) {
				WebClientHandler handler = WebClientHandlerFactory
						.createWebClientHandler(uri,
								AdDisplayWebChromeClient.class);

				return handler.handle(context, ad, uri, view);
			} else {
				handleClick(uri);
				WebClientHandler handler = WebClientHandlerFactory
						.createWebClientHandler(uri,
								AdDisplayWebChromeClient.class);
				return handler.handle(context, ad, uri, view);
			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		// Reached only when the factory cannot build a handler; returning true tells the WebView
		// the load is handled, so it does not open the URL itself.
		return true;
	}

	private void handleClick(Uri uri) {
		// new Boolean(String) is true only for "true" in any case; a missing "transient" parameter
		// (or a link such as tel: that has no query) counts as false, so the click is recorded.
		if (!(uri.isHierarchical() && new Boolean(uri.getQueryParameter("transient")))) {
			ad.setClicked();

			// 如果這次的广告點擊跟上次不同，就拿廣告.
			if (!getStoredAdId().equals(ad.getAdId())) {
				// An empty clickUrl asks for an ordinary ad; any other value is passed along with
				// the request.
				if ("".equals(clickUrl)) {
					adView.requestAd();
				} else {
					adView.requestAdWithExtra(clickUrl);
				}
			}

		}

	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	private String getStoredAdId() {
		// Same file and key that CrazyAdWebViewClient.saveClickState writes; returns an empty
		// string until an id has been saved.
		SharedPreferences prefs = context.getSharedPreferences(
				"vpon.crazyad.com", Context.MODE_PRIVATE);
		return prefs.getString("vponCrazyAdClickAdId", "");
	}
}
