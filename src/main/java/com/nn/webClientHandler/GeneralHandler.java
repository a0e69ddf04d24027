package com.nn.webClientHandler;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.nn.entity.Ad;

/*
 * This handler will just take care of general webClicks
 */
public class GeneralHandler extends WebClientHandler {

	@Override
	public boolean handle(Context context, Ad ad, Uri uri, WebView view) {
		return false;
	}

}
