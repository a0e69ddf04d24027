package com.nn.webClientHandler;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.nn.entity.Ad;
import com.nn.map.handler.MapHandlerFactory;

/*
 * This handler will just handle Google Map links
 */
public class GoogleMapHandler extends WebClientHandler {

	@Override
	public boolean handle(Context context, Ad ad, Uri uri, WebView view) {
		// The app's registered map handler, or the default one, opens the place.
		return MapHandlerFactory.instance().execute(context, uri.toString());
	}

}
