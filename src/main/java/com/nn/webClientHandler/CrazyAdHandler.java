/*
 * Handles the full-screen ad links. A "vponcadstart" link builds an intent for CrazyAdRun that
 * carries the decoded url and the ad's redirect pack fields, keeps it in fields, and loads the
 * page in an off-screen WebView. When that view reports 100% progress, startPendingActivity starts
 * the activity one second later. A "stop" host or a "vponcadstop" scheme instead sends the
 * "ExitVponCrazyAdApp" broadcast. new Handler() binds to the calling thread's Looper, so handle
 * must run on a thread that has one, such as the UI thread.
 */
package com.nn.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.nn.CrazyAdRun;
import com.nn.entity.Ad;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/*
 * This handler will handle the full screen ad, opening CrazyAdRun
 * once the ad page has loaded
 */
public class CrazyAdHandler extends WebClientHandler {

	/**
	 * Set by handle and read later by the delayed runnable in startPendingActivity, so one handler
	 * instance holds a single pending ad; a second start link within the delays replaces the
	 * context and intent the runnable will use.
	 */
	Context appContext = null;
	/**
	 * The view whose progress may trigger the start; startPendingActivity nulls it, so later 100%
	 * reports from the same view fail the view == webView test.
	 */
	WebView webView = null;
	Intent pendingIntent = null;
	@Override
	public boolean handle(final Context context, Ad ad, Uri uri, WebView view) {
		Log.i("Crazy", uri.getHost());
		if ("vponcadstart".equalsIgnoreCase(uri.getScheme())) {
			try {
				// A link without url reaches decode as null, which throws NullPointerException and
				// is not caught here.
				final String url = URLDecoder.decode(uri.getQueryParameter("url"),
						"utf8");

				final Intent intent = new Intent(context,
						CrazyAdRun.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);					
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("button", "hidden");
				bundle.putString("adId", ad.getAdId());
				// redirectPack related info
				bundle.putInt("adWidth", ad.getAdWidth());
				// ad and its redirect pack must both be non-null, or the first of these calls
				// throws.
				bundle.putString("AdRedirectPackAdId", ad.getAdRedirectPack()
						.getAdId());
				bundle.putString("AdRedirectPackCellId", ad
						.getAdRedirectPack().getCellId());
				bundle.putString("AdRedirectPackImei", ad.getAdRedirectPack()
						.getImei());
				bundle.putString("AdRedirectPackLac", ad
						.getAdRedirectPack().getLac());
				bundle.putString("AdRedirectPackLicensekey", ad
						.getAdRedirectPack().getLicensekey());
				bundle.putString("AdRedirectPackMcc", ad
						.getAdRedirectPack().getMcc());
				bundle.putString("AdRedirectPackMnc", ad
						.getAdRedirectPack().getMnc());
				bundle.putDouble("AdRedirectPackLat", ad
						.getAdRedirectPack().getLat());
				bundle.putDouble("AdRedirectPackLon", ad
						.getAdRedirectPack().getLon());

				intent.putExtras(bundle);
				appContext = context;
				pendingIntent = intent;
				
			
				webView = new WebView(context);
				// The page starts loading three seconds on, without holding up the UI thread.
				final WebView preload = webView;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						preload.loadUrl(url);
					}
				}, 3000);
				// The client is attached at once, before the delayed loadUrl runs, so the first
				// 100% report of the preload is never missed.
				webView.setWebChromeClient(new WebChromeClient() {
					
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						
						// Once: the preload is let go when the activity is started.
						if (newProgress == 100 && view == webView) {
							startPendingActivity();
						}
					}
					
					
				});
				

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else {
			if ("stop".equalsIgnoreCase(uri.getHost())
					|| "vponcadstop".equalsIgnoreCase(uri.getScheme())) {
				Log.i("CrazyAd close", "vponcad://stop");
				Intent intent = new Intent();
				intent.setAction("ExitVponCrazyAdApp");
				context.sendBroadcast(intent);
			}

		}
		return true;
	}

	/**
	 * Clears webView before posting, so repeated 100% reports start the activity only once. Any
	 * exception from startActivity, such as an activity missing from the manifest, is logged as a
	 * warning.
	 */
	private void startPendingActivity() {
		webView = null;
		// A second on, without holding up the UI thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					appContext.startActivity(pendingIntent);
				} catch (Exception we) {
					Log.w("Vpon CrazyAd Warning",
							"please add activity: Crazy Ad Run in androidManifest.xml");
				}
			}
		}, 1000);
		
	}
}
