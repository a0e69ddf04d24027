/*
 * Opens a web link. When parameter t equals o (any case), an outside ACTION_VIEW activity opens
 * it; otherwise WebInApp opens it sized by the ad's width. Without an ad the in-app case does
 * nothing. Any exception, such as a missing activity, is printed, and true is returned in every
 * case.
 */
package com.nn.webClientHandler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.nn.WebInApp;
import com.nn.entity.Ad;

/*
 * This handler will just handle web and map stuff
 */
public class WebAndMapHandler extends WebClientHandler{

	@Override
	public boolean handle(Context context, Ad ad, Uri uri, WebView view) {
		
		try {
			if ("o".equalsIgnoreCase(uri.getQueryParameter("t"))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			} else {
				if (ad != null) {
					Intent intent = new Intent(context,
							WebInApp.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", uri.toString());
					bundle.putInt("adWidth", ad.getAdWidth());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}

		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		
		return true;
	}

}
