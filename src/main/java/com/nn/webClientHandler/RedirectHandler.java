package com.nn.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.nn.WebInApp;
import com.nn.entity.Ad;
import com.nn.utils.IOUtils;

/*
 * This handler will just handle the redirection of vpon
 */
public class RedirectHandler extends WebClientHandler {

	@Override
	public boolean handle(Context context, Ad ad, Uri uri, WebView view) {

		try {
			// 0 opens the link outside, 1 shows it in the app
			int webViewState;
			Uri redirectUri = null;

			if ("o".equalsIgnoreCase(uri.getQueryParameter("t"))) {
				webViewState = 0;
			} else {
				webViewState = 1;
			}

			// Without an ad the link is used unchanged, with no data or p added.
			if (ad != null) {
				redirectUri = uri
						.buildUpon()
						.appendQueryParameter(
								"data",
								IOUtils.instance().getRedirectPackCryptoString(
										ad.getAdRedirectPack()
												.toString())).build();
				redirectUri = redirectUri.buildUpon()
				.appendQueryParameter(
						"p",
						"01").build();
			} else {
				redirectUri = uri;
			}
			// A link without a query (and no ad to add one) gets no "?".
			String redirUrl = "http://"
					+ redirectUri.getHost().concat(
							redirectUri.getPath().concat(redirectUri.getQuery() == null ? "" : "?".concat(
									redirectUri.getQuery())));

			Log.i("redirUrl",
					redirUrl + ", webViewState:" + webViewState);

			switch (webViewState) {
			case 0:
				Intent gooutside = new Intent(Intent.ACTION_VIEW,
						Uri.parse(redirUrl));
				context.startActivity(gooutside);
				break;
			case 1:
				if (ad != null) {
					Intent intent = new Intent(context,
							WebInApp.class);
					Bundle bundle = new Bundle();
					bundle.putString( "url", redirUrl );
					bundle.putInt("adWidth", ad.getAdWidth());
					intent.putExtras(bundle);
					context.startActivity(intent);
					Log.i("start", "start：" + redirUrl );
				} else {
					// no ad object, fall back to a default width
					Log.d("SDK", "error/Debug no ad object found when redirect, may cause error");
					Intent intent = new Intent(context,
							WebInApp.class);
					Bundle bundle = new Bundle();
					bundle.putString( "url", redirUrl );
					bundle.putInt("adWidth", 360);
					intent.putExtras(bundle);
					context.startActivity(intent);					
				}

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}
}
