/*
 * Decodes the url query parameter as UTF-8 and opens the result with an ACTION_VIEW intent. A link
 * with no url parameter makes URLDecoder throw NullPointerException, which this catch does not
 * cover; an UnsupportedEncodingException is only printed.
 */
package com.nn.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.nn.entity.Ad;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/*
 * This handler will just handle the market intent
 */
public class AndroidMarketHandler extends WebClientHandler {
	@Override
	public boolean handle(Context context, Ad ad, Uri uri, WebView view) {
		try {
			Uri detailUri = Uri.parse(URLDecoder.decode(
					uri.getQueryParameter("url"), "utf8"));
			Intent intent = new Intent(Intent.ACTION_VIEW, detailUri);
			context.startActivity(intent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}
}
