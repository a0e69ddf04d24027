/*
 * Starts ShootActivity, passing the link's cookie query parameter as its "cookie" extra, and keeps
 * the view in webView. It returns false without starting anything when view or context is null.
 */
package com.nn.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.nn.entity.Ad;

public class ShootHandler extends WebClientHandler {
	protected WebView webView;

	@Override
	public boolean handle(Context context, Ad ad, Uri uri, WebView view) {

		if (view == null || context == null || view == null) {
			return false;
		}

		this.webView = view;

		String cookie = uri.getQueryParameter("cookie");
		Intent intent = new Intent(context,
		ShootActivity.class);
		intent.putExtra("cookie", cookie);
		context.startActivity(intent);

		return true;
	}
}
