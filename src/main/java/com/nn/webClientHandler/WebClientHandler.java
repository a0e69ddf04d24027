/*
 * Base of the link handlers the factory creates; handle acts on one link URI.
 */
package com.nn.webClientHandler;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.nn.entity.Ad;

public abstract class WebClientHandler {
	public abstract boolean handle(Context context, Ad ad, Uri uri, WebView view);

}
