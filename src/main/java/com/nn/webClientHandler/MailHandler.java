/*
 * Hands the mailto link unchanged to ACTION_SENDTO, so a mail app opens a draft to that address;
 * then it reports the link handled.
 */
package com.nn.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.nn.entity.Ad;

/*
 * This handler will just handle mail links
 */
public class MailHandler extends WebClientHandler {

	@Override
	public boolean handle(Context context, Ad ad, Uri uri, WebView view) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		context.startActivity(intent);
		return true;
	}

}
