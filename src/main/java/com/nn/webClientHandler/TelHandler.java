/*
 * Opens the dialer, not a direct call, for a tel link from the web view.
 */
package com.nn.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.nn.entity.Ad;

/*
 * This handler will just handle tel links
 */
public class TelHandler extends WebClientHandler {

	@Override
	public boolean handle(Context context, Ad ad, Uri uri, WebView view) {
		String uString = uri.toString();
		uString = uString.replace("//", "");
		Uri telUri = Uri.parse(uString);
		Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
		context.startActivity(intent);
		return true;
	}
}
